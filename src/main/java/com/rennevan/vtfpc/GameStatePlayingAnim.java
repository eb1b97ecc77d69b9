package com.rennevan.vtfpc;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;

/**
 * GameState class for the base Playing State. Displays the main RPG stuff like map, items, HUD, etc.
 */
public class GameStatePlayingAnim extends GameStateAnim
{
	public static final String GAME_COPYRIGHT = "Copyright 2013, Example Studio & J. Doe";
	public static boolean SHOW_COPYRIGHT = true;
	public static long GAME_START = 0;
	private static Color sConfirmColor = Color.red;
	public static boolean sConfirming = false;
	public static final String sConfirmPrefix = "HIT ";
	/**
	 * Starts as "HIT A" and is replaced by setConfirmString when the attack key is remapped.
	 */
	public static String sConfirmKeyname = sConfirmPrefix + "A";
	public static int sConfirmLen = sConfirmKeyname.length();
	/**
	 * Flipped every CONFIRM_DELAY ms while sConfirming is set; it picks which message background
	 * is drawn.
	 */
	private static boolean sShowConfirm = false;
	private static long sLastConfirmToggle = 0;
	public static final int CONFIRM_DELAY = 500; //milliseconds
	private static Image sConfirmImage = null;

	/**
	 * Set by render. On wide screens it is the message window's right edge times 1.05; otherwise
	 * it is the screen width.
	 */
	public static int sConfirmRightBorder;
	/**
	 * Pixel width of thirty characters in the message font. It is measured once, while still 0,
	 * and used to centre the message text.
	 */
	public static int sMessageX;
	public static final String THIRTY_CHARS = "012345678901234567890123456789";
	static int sFIX = 0;

	public static void setConfirmString( String k )
	{
		sConfirmKeyname = sConfirmPrefix + k;
		sConfirmLen = sConfirmKeyname.length();
	}

	@Override
	public void initMe()
	{
	}

	@Override
	public void update( GameContainer gc, GameThread gt, long gametime )
	{
		if ( GAME_START == 0 )
		{
			GAME_START = System.currentTimeMillis();
		}
	}

	@Override
	public void processKeys( GameThread gt, Input input )
	{
		// Pressing ESC with the inventory open presses B, unless the on-screen keyboard is open,
		// and marks ESC_FOR_B. On release, that mark makes ESC release B or close the keyboard
		// instead of quitting.
		if ( InputHandler.STATE_ESCAPE )
		{
			if ( !input.isKeyDown( Input.KEY_ESCAPE ) )
			{
				InputHandler.STATE_ESCAPE = false;
				if ( InputHandler.ESC_FOR_B )
				{
					InputHandler.ESC_FOR_B = false;
					if ( GameTest.sKEYBOARD_ON )
					{
						// If the keyboard was open at the press, no B press was sent, so the
						// release only closes it.
						GameTest.closeKeyboard();
					}
					else
					{
						// emulate B press!
						Hardware.SetButton( Hardware.DS_B_BUTTON, false );
					}
				}
				else
				{
					// Releasing ESC outside the inventory case moves to QUITTING.
					GameTest.sGameState = GameStates.QUITTING;
				}
				return;
			}
		}
		else
		{
			if ( input.isKeyDown( Input.KEY_ESCAPE ) )
			{
				InputHandler.STATE_ESCAPE = true;
				if ( Hardware.mInventoryOn )
				{
					if ( !GameTest.sKEYBOARD_ON )
					{
						// emulate B press!
						Hardware.SetButton( Hardware.DS_B_BUTTON, true );
					}
					InputHandler.ESC_FOR_B = true;
				}
			}
		}
		if ( InputHandler.STATE_F1 )
		{
			if ( !input.isKeyDown( Input.KEY_F1 ) )
			{
				InputHandler.STATE_F1 = false;
				// The F1, F2, F11 and F12 releases each return early, so KeyboardHandler is
				// skipped on the frame a state changes.
				GameTest.sGameState = GameStates.DOCS;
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
		if ( InputHandler.STATE_F2 )
		{
			if ( !input.isKeyDown( Input.KEY_F2 ) )
			{
				InputHandler.STATE_F2 = false;
				GameTest.sGameState = GameStates.KEYMAPPING;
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
		if ( InputHandler.STATE_F11 )
		{
			if ( !input.isKeyDown( Input.KEY_F11 ) )
			{
				InputHandler.STATE_F11 = false;
				GameTest.sGameState = GameStates.DISPMODING;
				return;
			}
		}
		else
		{
			if ( input.isKeyDown( Input.KEY_F11 ) )
			{
				InputHandler.STATE_F11 = true;
			}
		}

		if ( InputHandler.STATE_F12 )
		{
			if ( !input.isKeyDown( Input.KEY_F12 ) )
			{
				InputHandler.STATE_F12 = false;
				// F12 sets a flag instead of changing state.
				GameTest.SWITCH_MODE = true;
				return;
			}
		}
		else
		{
			if ( input.isKeyDown( Input.KEY_F12 ) )
			{
				InputHandler.STATE_F12 = true;
			}
		}

		KeyboardHandler.processKeys( input );
	}

	/**
	 * Render the map affecting particle emitters
	 */
	private void handleParticles( Graphics g )
	{
		if ( GameTest.beadwaveon )
		{
			// RENDER THE BEADWAVE SHIELD
			g.pushTransform();
			// The shield is centred on the screen and rotated by its current angle.
			g.translate( ( GameTest.screenwidth >> 1 ), ( GameTest.screenheight >> 1 ) );
			g.rotate( 0, 0, GameTest.beadwave_angle );
			GameTest.fire.render();
			g.popTransform();
		}
		if ( GameTest.foulbreathon )
		{
			// RENDER FOUL_BREATH
			g.pushTransform();
			g.translate( GameTest.foulbreathx, GameTest.foulbreathy );
			g.rotate( 0, 0, GameTest.foulbreath_angle );
			GameTest.foul.render();
			g.popTransform();
		}
	}

	@Override
	public void render( Graphics g )
	{
		// Always true after the push below, so the outer transform is popped at the end.
		boolean NEED_POP = false;

		// Before we start, let's enable the crop if needed
		g.pushTransform();
		NEED_POP = true;
		g.clearClip();

		if ( GameTest.DOING_BORDERS )
		{
			// With borders on, drawing is clipped to the game window and moved to its offset.
			g.setClip( GameTest.DRAW_SHIFT_X, GameTest.DRAW_SHIFT_Y, GameTest.winx, GameTest.winy );
			g.translate( GameTest.DRAW_SHIFT_X, GameTest.DRAW_SHIFT_Y );
		}

		// Priority 3 is drawn first, so lower numbers end up on top. Sprites of each priority are
		// drawn right after that priority's layer.
		for ( int prio = 3; prio >= 0; prio-- )
		{
			if ( prio == 1 )
			{
				// if layer 1 holds the HUD map, disable clipping completely
				if ( Hardware.Bgs[prio].mTiledType == Background.TYPE32X24 )
				{
					// The HUD map layer draws unclipped, and the clip is set again right after
					// this layer.
					g.clearClip();
				}

			}

			// The HUD map layer 1 (TYPE32X24) is drawn only while the map is on and no menu is open.
			// All other layers are always drawn.
			if ( prio != 1 || ( ( Hardware.Bgs[prio].mTiledType != Background.TYPE32X24 || GameTest.mapon ) && ( Hardware.Bgs[prio].mTiledType != Background.TYPE32X24 || !Hardware.mMenuOn ) ) )
			{
				// Layer 1 of type TYPE32X24 is drawn only when mapon is true and no menu is open.
				// Every other layer always draws.
				Hardware.Bgs[prio].Draw( g );
			}
			// Now re-set the clip if we need to
			if ( prio == 1 )
			{
				if ( GameTest.DOING_BORDERS )
				{
					g.setClip( GameTest.DRAW_SHIFT_X, GameTest.DRAW_SHIFT_Y, GameTest.winx, GameTest.winy );
				}
			}
			int i;
			// Walks sprites from the highest index down, so lower-indexed sprites of the same
			// priority land on top.
			for ( i = Hardware.NUM_SPRITES - 1; i >= 0; --i )
			{
				AnimatedSprite CurrSpr = Hardware.Sprites[i];
				if ( CurrSpr.mActive && CurrSpr.mPriority == prio )
				{
					if ( CurrSpr.mXPos < GameTest.screenwidth )
					{
						// Don't draw Pit Flags if you're not in the map screen;
						// Don't draw spritegrid if we're not in map screen.
						boolean skipit = false;
						if ( CurrSpr.mXPos >= GameTest.screenwidth )
						{
							skipit = true;
						}
						else
						{
							// Priority-0 sprites whose resource id lies between the hero and exit
							// HUD indexes are hidden unless the map is on.
							if ( CurrSpr.mPriority == 0 && CurrSpr.mEngineResID >= Hardware.HW_HERO_HUD_INDEX && CurrSpr.mEngineResID <= Hardware.HW_EXIT_HUD_INDEX && !GameTest.mapon )
							{
								skipit = true;
							}
						}
						if ( !skipit )
						{
							// Keeps any transform done by drawMe from leaking into the next
							// sprite.
							g.pushTransform();
							CurrSpr.drawMe( g );
							g.popTransform();
						}

					}
				}
			}
		}

		// Draw any Menu Windows
		{
			// Menu Backgrounds (Put under Sprites)
			Hardware.DrawMenuBgsWindows( g );
		}

		// Draw any Text Windows
		Hardware.DrawTextWindowsTTF( g );
		if ( GameTest.DOING_BORDERS )
		{
			// Everything from the message window onward draws over the borders.
			g.clearClip();
		}
		//Message window
		if ( Hardware.MessageOn )
		{
			if ( !Hardware.mMenuOn )
			{
				g.pushTransform();

				// The message window is never wider than MAX_MESSAGE_WIN_WIDTH px
				if ( GameTest.screenwidth > GameTest.MAX_MESSAGE_WIN_WIDTH )
				{
					if ( sShowConfirm )
					{
						// The hit-A background is shown while the blink is in its on phase.
						g.drawImage( Hardware.mMessageHitABg, ( GameTest.screenwidth / 2 ) - ( GameTest.MAX_MESSAGE_WIN_WIDTH / 2.0f ), 0.0f,
								( GameTest.screenwidth / 2 ) + ( GameTest.MAX_MESSAGE_WIN_WIDTH / 2.0f ), GameTest.screenheight, 0.0f, 0.0f, Hardware.mMessageBg.getWidth(),
								Hardware.mMessageBg.getHeight() );
					}
					else
					{
						g.drawImage( Hardware.mMessageBg, ( GameTest.screenwidth / 2 ) - ( GameTest.MAX_MESSAGE_WIN_WIDTH / 2.0f ), 0.0f,
								( GameTest.screenwidth / 2 ) + ( GameTest.MAX_MESSAGE_WIN_WIDTH / 2.0f ), GameTest.screenheight, 0.0f, 0.0f, Hardware.mMessageBg.getWidth(),
								Hardware.mMessageBg.getHeight() );
					}
					// With a 1280 screen and an 800 maximum, this gives (640+400)*1.05 = 1092.
					sConfirmRightBorder = (int) ( ( ( GameTest.screenwidth / 2 ) + ( GameTest.MAX_MESSAGE_WIN_WIDTH / 2.0f ) ) * 1.05f );
				}
				else
				{
					if ( sShowConfirm )
					{
						g.drawImage( Hardware.mMessageHitABg, 0.0f, 0.0f, GameTest.screenwidth, GameTest.screenheight, 0.0f, 0.0f, Hardware.mMessageBg.getWidth(),
								Hardware.mMessageBg.getHeight() );
					}
					else
					{
						g.drawImage( Hardware.mMessageBg, 0.0f, 0.0f, GameTest.screenwidth, GameTest.screenheight, 0.0f, 0.0f, Hardware.mMessageBg.getWidth(),
								Hardware.mMessageBg.getHeight() );
					}
					sConfirmRightBorder = GameTest.screenwidth;
				}

				g.setColor( Color.white );
				// Message lines are placed 5% of the screen height apart, starting at 83.5% of the
				// height.
				float yoff = ( GameTest.screenheight * 0.05f );
				g.setFont( GameTest.messagefont );
				if ( sMessageX == 0 )
				{
					sMessageX = g.getFont().getWidth( THIRTY_CHARS );
				}
				// Centres a thirty-character-wide block horizontally.
				g.translate( ( GameTest.screenwidth / 2 - ( sMessageX / 2 ) ), GameTest.screenheight * 0.835f );
				if ( Hardware.MessageTextPaint != null )
				{
					if ( Hardware.MessageLines[0] != null )
					{
						g.drawString( Hardware.MessageLines[0], 0.0f, 0.0f );
					}
					if ( Hardware.MessageLines[1] != null )
					{
						g.drawString( Hardware.MessageLines[1], 0.0f, yoff );
					}
					if ( Hardware.MessageLines[2] != null )
					{
						g.drawString( Hardware.MessageLines[2], 0.0f, ( 2.0f * yoff ) );

					}
				}
				// Restores the main font for the drawing that follows.
				g.setFont( GameTest.mainfont );
				g.popTransform();
			}
		}
	
		// Draw Stats
		Hardware.DrawStats( g, true );
		// Draw Health
		Hardware.DrawStats( g, false );
		// Draw Crow Commentary
		Hardware.DrawCrowComment( g );
		// Finish with Brightness (HACKISH)
		Hardware.DrawBrightness( g );

		// Finish with Fade if necessary
		if ( Hardware.FadeOn )
		{
			Hardware.DrawFade( g );
		}

		// Queue up any tunes
		Hardware.LoadPlayQueuedMOD();

		if ( sConfirming )
		{
			long currtime = System.currentTimeMillis();
			// With a 500 ms delay, the background switches about twice a second.
			if ( ( currtime - sLastConfirmToggle ) > CONFIRM_DELAY )
			{
				sLastConfirmToggle = currtime;
				sShowConfirm = !( sShowConfirm );
			}
		}

		if ( SHOW_COPYRIGHT )
		{
			if ( GameTest.font != null )
			{
				g.setColor( Color.lightGray );
				g.setFont( GameTest.font );
				// Centred horizontally, one thirty-second of the screen height above the bottom.
				int cx = ( GameTest.screenwidth / 2 ) - ( g.getFont().getWidth( GAME_COPYRIGHT ) / 2 );
				int cy = GameTest.screenheight - ( GameTest.screenheight / 32 );
				g.drawString( GAME_COPYRIGHT, cx, cy );
			}

			if ( ( System.currentTimeMillis() - GAME_START ) > 4000 )
			{
				SHOW_COPYRIGHT = false;
			}
		}

		// Particle rendering affecting the map
		handleParticles( g );

		if ( NEED_POP )
		{
			// Pops the transform pushed at the top of render.
			g.popTransform();
		}

	}//end render
}
