/*
 * Shows the opening banner: it loops music, scrolls a scaled image to the left and fades the
 * screen in and then out. It hands over to the PLAYING state on a key press or after BANNER_TIME
 * milliseconds. Scroll and fade positions are fixed point with 8 fraction bits and are read with
 * >> 8. processKeys watches for V, T, F typed in order and, once the sequence is complete, makes
 * the hero invincible.
 */
package com.rennevan.vtfpc;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;
import org.newdawn.slick.Music;
import org.newdawn.slick.SlickException;

public class GameStateBannerAnim extends GameStateAnim {

	public static final String		BANNER_COPYRIGHT	= "Concept Art Copyright 2013, Mossbrook Art Studio";
	public static final String		BANNER_DEMOTEXT		= "Voyage to Farland Demo";
	public static int				sDemoLen					= 0;

	public static EasterEggStates	sEggState				= EasterEggStates.NOTHING;
	private boolean					STATE_V					= false;
	private boolean					STATE_T					= false;
	private boolean					STATE_F					= false;

	private static Color			sHeaderColor			= new Color(255, 64, 64);
	private static Color			sHighlightColor		= new Color(255, 240, 0, 128);

	private static String			sHeaderText				= "Documentation and Controls  (use arrow keys to scroll, ESC/F1=Back to Game)";

	private static boolean			STOPDOWN					= false;
	private static boolean			STOPUP					= false;

	private static long				sLastTime				= 0;
	private static int				sCurrRow					= 0;

	private static int				SCREEN_ROWS				= 24;

	private static final int		BANNER_TIME				= 8000;

	private static final float		faderate					= 1f;
	/**
	 * This is -30 in the 8-bit fixed point (-30 * 256 = -7680), so fadefix >> 8 runs from -30 up
	 * to 0 at full brightness.
	 */
	private static final int		FADELIMIT				= -7680;
	private static int				fadefix					= FADELIMIT;

	private static int				sign						= +1;
	private static long				sStartTime;

	private static Image				sBanner;
	private static final float		scrollrate				= 38f;
	// horizontal banner offset, fixed point with 8 fraction bits
	private static int				scrollfix;
	private static Rect				sDest;
	private static int				brightness;

	public void initMe() {

		sStartTime = System.currentTimeMillis();
		Music ms = null;

		try {
			ms = new Music("data/raw/banner.xm");
		} catch (SlickException e) {
			e.printStackTrace();
		}

		if (ms != null) {
			ms.loop();
		}

		try {
			sBanner = new Image("data/shmonsters.png");
		} catch (SlickException e) {
			e.printStackTrace();
		}

		sLastTime = sStartTime;

		if (sBanner != null) {
			int hi = GameTest.screenheight;
			// The banner starts a fifth of the way across the screen: on an 800-pixel screen that
			// is 160 << 8 = 40960.
			scrollfix = (GameTest.screenwidth / 5) << 8;
			float scale = (0.75f * hi) / sBanner.getHeight();
			int offsety = (int) (GameTest.screenheight * 0.12f);
			sDest = new Rect(0, offsety, (int) (scale * sBanner.getWidth()), (int) (scale * sBanner.getHeight()) + offsety);

		}
		brightness = -30;

	}

	public void update(GameContainer gc, GameThread gt, long gametime) {

		long delta = gametime - sLastTime;

		// At 38 units per millisecond the banner moves 38/256 of a pixel each ms, about 148 pixels
		// per second.
		scrollfix -= delta * scrollrate;

		fadefix += sign * (delta * faderate);

		// Setting sign to 0 stops the fade-in at 0. At 1 unit per ms, a full fade-in from -7680
		// would take 7680 ms.
		if (fadefix >= 0 && sign > 0) {
			sign = 0;
		}

		// From 4800 ms (60% of 8000) onward, sign is forced to -2 on every frame, so the fade-out
		// wins. fadefix is then about -2880 and reaches the -7680 floor about 2400 ms later.
		if ((gametime - sStartTime) > (BANNER_TIME * 0.60)) {
			sign = -2;
		}

		if (fadefix < FADELIMIT) {
			fadefix = FADELIMIT;
		}

		Hardware.SetBrightness(fadefix >> 8);

		sLastTime = gametime;

	}

	public void processKeys(GameThread pGt, Input pInput) {

		// Each letter is armed only while the egg is in the state that expects it, and it advances
		// the state on release, so the letters must come in order.
		if (STATE_V) {

			if (pInput.isKeyDown(Input.KEY_V) == false) {
				STATE_V = false;
				sEggState = sEggState.nextState(Input.KEY_V);
			}

		} else if (sEggState.equals(EasterEggStates.NOTHING) && pInput.isKeyDown(Input.KEY_V)) {
			STATE_V = true;
		}

		if (STATE_T) {

			if (pInput.isKeyDown(Input.KEY_T) == false) {
				STATE_T = false;
				sEggState = sEggState.nextState(Input.KEY_T);
			}

		} else if (sEggState.equals(EasterEggStates.GOT_V) && pInput.isKeyDown(Input.KEY_T)) {
			STATE_T = true;
		}

		if (STATE_F) {

			if (pInput.isKeyDown(Input.KEY_F) == false) {
				STATE_F = false;
				sEggState = sEggState.nextState(Input.KEY_F);
			}

		} else if (sEggState.equals(EasterEggStates.GOT_T) && pInput.isKeyDown(Input.KEY_F)) {
			STATE_F = true;
		}

		// This is checked every frame, so MakeHeroInvincible is called again on each frame once
		// the sequence is complete.
		if (sEggState.equals(EasterEggStates.GOT_EASTEREGG)) {
			GameThread.MakeHeroInvincible();
		}

	}

	public void render(Graphics g) {

		g.setColor(Color.black);
		g.fillRect(0, 0, GameTest.screenwidth, GameTest.screenheight);
		if (sBanner != null) {
			g.drawImage(sBanner, sDest.left + (scrollfix >> 8), sDest.top, sDest.right + (scrollfix >> 8), sDest.bottom, 0, 0, sBanner.getWidth(), sBanner.getHeight());
		}

		if (GameTest.font != null) {
			g.setColor(Color.lightGray);
			g.setFont(GameTest.font);

			int cx = GameTest.screenwidth / 2 - g.getFont().getWidth(BANNER_COPYRIGHT) / 2;
			int cy = GameTest.screenheight - GameTest.screenheight / 32;
			g.drawString(BANNER_COPYRIGHT, cx, cy);
		}

		Hardware.DrawBrightness(g);
		// leave the banner on a key press or once it has run its time
		if (GameTest.sKeyPressed && sEggState.equals(EasterEggStates.NOTHING) || (System.currentTimeMillis() - sStartTime) > BANNER_TIME) {
			GameTest.sGameState = GameStates.PLAYING;
		}

	}

}
