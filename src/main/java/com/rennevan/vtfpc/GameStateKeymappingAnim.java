/*
 * Runs the settings screen for remapping keys and setting volumes. The screen is one list of rows:
 * the key bindings come first and the volume controls follow. A single static cursor, sCurrRow, is
 * shared by the static methods that move it and change the selected row. The first update copies
 * saved key preferences into the live bindings. processKeys returns to the playing state when ESC
 * or F2 is released and passes every other key to KeymappingHandler. render draws the background,
 * key and function names, volume digits and bars, and a highlight over the cursor row.
 */
package com.rennevan.vtfpc;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;

/**
 * GameState class for drawing the KeyMapping.
 */
public class GameStateKeymappingAnim extends GameStateAnim
{
	/**
	 * Used for the "KEY" label, the header text and the volume hint.
	 */
	private static Color sHeaderColor = new Color( 255, 64, 64 );
	private static Color sHighlightColor = new Color( 255, 240, 0, 128 );
	/**
	 * Translucent fill that render lays over the current row.
	 */
	private static Color sHighlightColorLight = new Color( 255, 0, 0, 64 );
	
	/**
	 * Header Text
	 */
	private static String sHeaderText = "Function        TAB=next row, ESC/F2=Back to Game, Tap a key to remap";
	private static String sVolumeText = "Right/Left arrow = raise/lower volume";
	
	/**
	 * Cursor row, from 0 to NUM_ROWS - 1. Rows below NUM_KEY_ROWS are key bindings; any higher row
	 * indexes sVolumes after NUM_KEY_ROWS is subtracted from it.
	 */
	private static int sCurrRow = 0;
	/**
	 * Set by the first update after it loads the preferences, so the copy runs only once.
	 */
	private static boolean sKeyPrefsLoaded = false;
	/**
	 * The order of this array fixes both the on-screen row order and the matching index into
	 * Settings.sKeyPrefs.
	 */
	public static KeyMap[] sKeys = { KeyMap.KEY_ATTACK, KeyMap.KEY_INV, KeyMap.KEY_TOGGLEMAP, KeyMap.KEY_DASH,
			KeyMap.KEY_DIAG, KeyMap.KEY_FIRE, KeyMap.KEY_ROTATE, KeyMap.KEY_REVERT };
	private static int NUM_KEY_ROWS = sKeys.length;
	
	public static Volume[] sVolumes = { Volume.VOLUME_MUSIC, Volume.VOLUME_SFX };
	public static final String[] VOLUME_STRINGS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };

	private static int NUM_VOLUME_ROWS = sVolumes.length;
	/**
	 * 8 key rows plus 2 volume rows gives 10 rows, which also sets the row height in render.
	 */
	private static int NUM_ROWS = NUM_KEY_ROWS + NUM_VOLUME_ROWS;
	
	@Override
	public void initMe()
	{
	}
	
	/**
	 * Wraps past the last row, so on row 9 the cursor goes back to 0.
	 */
	public static void nextRow()
	{
		SFX.playSound( SFX.CHIRP_INDEX );
		sCurrRow++;
		if ( sCurrRow > NUM_ROWS - 1 )
		{
			sCurrRow = 0;
		}
	}

	/**
	 * Wraps below zero, so on row 0 the cursor goes to row 9.
	 */
	public static void prevRow()
	{
		SFX.playSound( SFX.CHIRP_INDEX );
		sCurrRow--;
		if ( sCurrRow < 0 )
		{
			sCurrRow = NUM_ROWS - 1;
		}
	}
	
	/**
	 * Ignored while the cursor is on a volume row. The live keycode and the saved preference are
	 * written together so they stay equal. Remapping the attack key also updates the prompt the
	 * playing state shows.
	 */
	public static void setKeymapping( int keymapping )
	{
		if ( sCurrRow < NUM_KEY_ROWS )
		{
			sKeys[sCurrRow].mKey.mKeycode = keymapping;
			Settings.sKeyPrefs[sCurrRow] = keymapping;
			
			if ( sKeys[sCurrRow].equals( KeyMap.KEY_ATTACK ) )
			{
				GameStatePlayingAnim.setConfirmString( Input.getKeyName( keymapping ) );
			}
		}
	}
	
	/**
	 * Only acts on volume rows: row 8 maps to sVolumes[0] and row 9 to sVolumes[1]. render uses
	 * each volume as an index into VOLUME_STRINGS, so a volume has to stay within 0 to 10.
	 */
	public static void setVolume( int volume_delta )
	{
		if ( sCurrRow >= NUM_KEY_ROWS )
		{
			SFX.playSound( SFX.CHIRP_INDEX );
			int vol = sVolumes[ sCurrRow-NUM_KEY_ROWS ].getVolume();
			vol += volume_delta; 
			sVolumes[ sCurrRow-NUM_KEY_ROWS ].setVolume( vol );
		}
	}

	@Override
	public void update( GameContainer gc, GameThread gt, long gametime )
	{
		if ( !sKeyPrefsLoaded )
		{
			for ( int i = 0; i < NUM_KEY_ROWS; i++ )
			{
				// A stored value of 0 counts as no saved preference, so the built-in keycode is
				// saved first and then copied back unchanged.
				if ( Settings.sKeyPrefs[i] == 0 )
					Settings.sKeyPrefs[i] = sKeys[i].mKey.mKeycode;
				sKeys[i].mKey.mKeycode = Settings.sKeyPrefs[i];

			}
			sKeyPrefsLoaded = true;
			return;
		}

	}

	@Override
	public void processKeys( GameThread gt, Input input )
	{
		// Should be able to navigate keys.
		if ( InputHandler.STATE_ESC )
		{
			// Acts on release. A frame with ESC down sets the flag, and a later frame with ESC up
			// clears it and switches to PLAYING.
			if ( !input.isKeyDown( Input.KEY_ESCAPE ) )
			{
				InputHandler.STATE_ESC = false;
				// Back to Playing State
				GameTest.sGameState = GameStates.PLAYING;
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

		if ( InputHandler.STATE_F2 )
		{
			// Same press-then-release pattern as ESC, here for F2.
			if ( !input.isKeyDown( Input.KEY_F2 ) )
			{
				InputHandler.STATE_F2 = false;
				// Back to Playing State
				GameTest.sGameState = GameStates.PLAYING;
				return;
			}
		}
		else
		{
			if ( input.isKeyDown( Input.KEY_F2 ) )
			{
				InputHandler.STATE_F2 = true;
			}
		}
		
		// Reached only on frames where neither ESC nor F2 was released.
		KeymappingHandler.processKeys( input );
	}

	@Override
	public void render( Graphics g )
	{
		// Splits the screen height into 20 bands, so a 600-pixel screen gives 30-pixel rows.
		// offsety leaves the first band for the header.
		int texthi = GameTest.screenheight / ( 2*NUM_ROWS );
		int textwid = GameTest.screenwidth;
		int offsety = texthi;

		float ttf_shift = 0;        
        int barhi = texthi/2;
		int casehi = (int)(texthi * .75f);
        // ttf_shift is still 0 at this point. With texthi 30: barhi 15, casehi 22, baroffy
        // 15-7+30=38 and caseoffy 15-11+30=34, which gives bargap 4. The bar therefore sits 4
        // pixels inside its outline.
        int baroffy = (int) ((offsety + ttf_shift) / 2.0f) - barhi/2 + offsety;
        int caseoffy = (int) ((offsety + ttf_shift) / 2.0f) - casehi/2 + offsety;
        int bargap = (baroffy - caseoffy);

		//Draw Keys
		ttf_shift = ( offsety / 3.0f );
		// With borders on, everything after this is shifted right by DRAW_SHIFT_X.
		if ( GameTest.DOING_BORDERS )
		{
			g.translate( GameTest.DRAW_SHIFT_X, 0.0f );
		}
        
        g.setColor( Color.black );
        
        // Load the background on first use, draw it afterwards
        if( GameTest.sGhostBeetle == null ) {
        	// On the first frame the image is only loaded and nothing is drawn. If loading fails,
        	// the field stays null and the load is tried again on the next frame.
        	try {
				GameTest.sGhostBeetle = new Image( "data/ghost_beetle.png" );
			} catch (SlickException e) {
				e.printStackTrace();
			}
        	
        } else
        {
        	// Stretches the whole image to cover the screen.
        	g.drawImage( 
    				GameTest.sGhostBeetle, 
    				0, 0, GameTest.screenwidth,
    				GameTest.screenheight, 0, 0,
    				GameTest.sGhostBeetle.getWidth(),
    				GameTest.sGhostBeetle.getHeight() );
        }
        
        // Pairs with the popTransform after the volume loop, which undoes the column translate
        // below.
        g.pushTransform();
        g.setColor( Color.white );
		g.setLineWidth( 1 );
	    // Separator under the header band.
	    g.drawLine( 0, texthi * 0.93f, GameTest.screenwidth, texthi * 0.93f );

        // KEY
        g.setColor( sHeaderColor );
        g.drawString( "KEY", textwid / 64, texthi/4 );
        g.setColor( Color.white );

        int i;
        for( i=0; i<NUM_KEY_ROWS; ++i )
        {
            // Key names go in the left column, one per row starting at offsety.
            g.drawString( Input.getKeyName( sKeys[i].mKey.mKeycode ), textwid / 32, ( i * texthi ) + offsety + ttf_shift );
        }
        
        // line
        g.drawLine( 0, ( ( NUM_KEY_ROWS + 1 ) * texthi ), GameTest.screenwidth, ( ( NUM_KEY_ROWS + 1 ) * texthi ) );

        // volumes
        for ( i = 0; i < NUM_VOLUME_ROWS; ++i )
        {
            // Volume names go in the same left column, on rows 8 and 9.
            g.drawString( sVolumes[i].mName, 0, ( ( i + NUM_KEY_ROWS ) * texthi ) + offsety + ttf_shift );
        }
        
        // line
        g.drawLine( 0, ( ( NUM_ROWS+1 ) * texthi ), GameTest.screenwidth, ( ( NUM_ROWS+1 ) * texthi ) );
        
        // Moves the function-name column an eighth of the screen width to the right.
        g.translate( GameTest.screenwidth / 8, 0 );
        g.setColor( sHeaderColor );
        g.drawString( sHeaderText, 0, texthi/4 );
        
        // Function names
        g.setColor( Color.white );

        for( i=0; i<NUM_KEY_ROWS; ++i )
        {
            g.drawString( sKeys[i].mKey.mText, 0, ( i * texthi ) + offsety + ttf_shift );
        }
        
        // Draw the volume text
        for ( i = 0; i < NUM_VOLUME_ROWS; i++ )
        {
        	int vol = sVolumes[i].getVolume();
        	// Volume digit drawn to the right of the function column.
        	g.drawString( VOLUME_STRINGS[vol], textwid / 32, ( ( i + NUM_KEY_ROWS ) * texthi ) + offsety + ttf_shift );
        	// Draw the bar
            g.pushTransform();
            // Pushed and popped per row, so this shift applies only to the bar.
            g.translate( GameTest.winx / 12, 0 );
            g.setColor( Color.green );
            // The outline covers the full 10 steps of textwid/32 plus bargap on each side, and the
            // fill covers vol steps. With an 800-pixel width and volume 7, the outline is 258
            // pixels and the fill 175.
            g.drawRect( -bargap, ( i + NUM_KEY_ROWS ) * (float) texthi + caseoffy, 10 * textwid / 32 + 2 * bargap, casehi );
            g.fillRect( 0, ( i + NUM_KEY_ROWS ) * (float) texthi + baroffy, vol * textwid / 32, barhi );
            g.popTransform();
            g.setColor( Color.white );

        }
        
        g.popTransform();
        
        // ARROWS
        g.pushTransform();
        g.setColor( sHeaderColor );
        int volwid = g.getFont().getWidth( sVolumeText );
        // Right-aligned on the first volume row with a margin of textwid/64.
        g.drawString( sVolumeText, GameTest.screenwidth - volwid - textwid / 64, ( 0 + NUM_KEY_ROWS ) * texthi + offsety + ttf_shift);
        g.popTransform();
        
        
               
        // Draw the box
        g.setColor( sHighlightColorLight );
        // Row r starts at r*texthi + offsety, the same position used for the text rows.
        g.fillRect( 0, ( sCurrRow * texthi ) + offsety, GameTest.screenwidth, texthi );
	}
	
}
