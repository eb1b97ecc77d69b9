/*
 * Edits an item label one character at a time, using a fixed character buffer, a wrapping cursor
 * column, and a string rebuilt from the buffer after every edit. processKeys resets the buffer
 * whenever sInited is false, so each visit starts fresh. Releasing ESC or F1 leaves without
 * keeping the label, and releasing ENTER calls GameThread.TransferLabel before leaving. All other
 * keys go to LabelingHandler. render draws the instructions, the label and an underline cursor.
 */
package com.rennevan.vtfpc;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;

/**
 * Game State for Labeling items
 */
public class GameStateLabelingAnim extends GameStateAnim
{

	/**
	 * Header Text Color
	 */
	private static Color sHeaderColor = new Color( 255, 64, 64 );
	private static Color sHighlightColor = new Color( 255, 240, 0, 128 );

	/**
	 * The cursor wraps within these 16 columns. The buffer holds 64 characters, so positions 16 to
	 * 63 stay spaces but are still part of the string.
	 */
	public static final int NUM_LETTERS = 16;
	private static final int NUM_CHARS = 64;

	public static char[] sLabelchars = new char[NUM_CHARS];
	public static final String DEFAULTLABEL = "ITEM";
	/**
	 * Stays "ITEM" until the first edit. After that it is the whole 64-character buffer, trailing
	 * spaces included.
	 */
	public static String sLabelstring = DEFAULTLABEL;
	/**
	 * Cleared by leaveState, which forces processKeys to reinitialize on the next visit.
	 */
	public static boolean sInited = false;

	private static int sCurrCol = 0;
	private static final String sInfo = "Type a label for this item, followed by ENTER";

	@Override
	public void initMe()
	{
		sLabelstring = DEFAULTLABEL;
		sCurrCol = 0;
		for ( int i = 0; i < NUM_CHARS; i++ )
		{
			sLabelchars[i] = ' ';
		}
		sInited = true;
	}

	/**
	 * Wraps from column 15 back to 0.
	 */
	public static void nextCol()
	{
		SFX.playSound( SFX.CHIRP_INDEX );
		sCurrCol++;
		if ( sCurrCol > ( NUM_LETTERS - 1 ) )
		{
			sCurrCol = 0;
		}
	}

	public static void prevCol()
	{
		SFX.playSound( SFX.CHIRP_INDEX );
		sCurrCol--;
		if ( sCurrCol < 0 )
		{
			sCurrCol = NUM_LETTERS - 1;
		}
	}

	/**
	 * Blanks the character under the cursor, not the one before it, and then steps back. At column
	 * 0 nothing is blanked and the cursor wraps to 15.
	 */
	public static void backspace()
	{
		if ( sCurrCol > 0 )
		{
			sLabelchars[sCurrCol] = ' ';
			sLabelstring = new String( sLabelchars );
		}
		prevCol();
	}

	/**
	 * Overwrites and advances the cursor. After column 15 it wraps, so a 17th character overwrites
	 * the first.
	 */
	public static void enterLetter( char c )
	{
		sLabelchars[sCurrCol] = c;
		sLabelstring = new String( sLabelchars );
		nextCol();
	}

	@Override
	public void update( GameContainer gc, GameThread gt, long gametime )
	{
	}

	private void leaveState()
	{
		GameStateLabelingAnim.sInited = false;
		// Back to Playing State
		GameTest.sGameState = GameStates.PLAYING;
	}

	@Override
	public void processKeys( GameThread gt, Input input )
	{
		if ( !sInited )
		{
			initMe();
		}

		if ( InputHandler.STATE_ESC )
		{
			// Acts on release, using the same press-then-release flag as the other states.
			if ( !input.isKeyDown( Input.KEY_ESCAPE ) )
			{
				InputHandler.STATE_ESC = false;
				leaveState();
				return;
			}
		}
		else
		{
			if ( input.isKeyDown( Input.KEY_ESCAPE ) )
			{
				InputHandler.STATE_ESC = true;
			}
		}
		if ( InputHandler.STATE_F1 )
		{
			// Released F1 leaves like ESC, without transferring the label.
			if ( !input.isKeyDown( Input.KEY_F1 ) )
			{
				InputHandler.STATE_F1 = false;
				leaveState();
				return;
			}
		}
		else
		{
			if ( input.isKeyDown( Input.KEY_F1 ) )
			{
				InputHandler.STATE_F1 = true;
			}
		}

		if ( InputHandler.STATE_ENTER )
		{
			// Released ENTER transfers the label and then leaves. There is no return, so
			// LabelingHandler still sees this frame's input.
			if ( !input.isKeyDown( Input.KEY_ENTER ) )
			{
				InputHandler.STATE_ENTER = false;
				// move to Playing State
				GameThread.TransferLabel();
				leaveState();
			}
		}
		else
		{
			if ( input.isKeyDown( Input.KEY_ENTER ) )
			{
				InputHandler.STATE_ENTER = true;
			}
		}

		LabelingHandler.processKeys( input );
	}

	@Override
	public void render( Graphics g )
	{
		// Gives 32 rows and 32 columns, so a 640-pixel width makes textwid 20.
		int texthi = GameTest.screenheight / 32;
		int textwid = GameTest.screenwidth / 32;
		int offsety = texthi;

		g.setColor( Color.black );
		// Blanks a strip four rows tall so the label area is readable over the game screen.
		g.fillRect( 0, 0.0f, GameTest.screenwidth, texthi*4 );
		g.pushTransform();

		// Instructions
		g.setColor( sHeaderColor );
		g.drawString( sInfo, textwid / 2, 0.0f );

		// Label row
		g.setColor( Color.white );
		g.drawString( sLabelstring, textwid, texthi + offsety );

		// Cursor line below
		g.setColor( Color.yellow );
		float bw = g.getLineWidth();
		g.setLineWidth( 1.0f );
		// Spans from textwid+(col-1)*textwid to textwid+col*textwid. With column 3 and textwid 20,
		// the line runs from 60 to 80.
		g.drawLine( textwid + ( sCurrCol - 1 ) * ( textwid ), texthi + 2 * offsety, textwid + sCurrCol * ( textwid ), texthi + 2 * offsety );
		// Restores the line width that was set before this method.
		g.setLineWidth( bw );

		g.popTransform();
	}
}
