/*
 * Runs the screen shown when the demo's level cap is reached. The first render marks the save file
 * as unusable. Each frame then draws a promo image, a dark header strip, the choice rows and the
 * header text, and finishes with the brightness overlay, while update fades the screen in.
 * Releasing Enter, tracked through the flag shared in InputHandler, closes the game thread, waits
 * for it to end and exits the app.
 */
package com.rennevan.vtfpc;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.fills.GradientFill;
import org.newdawn.slick.geom.Rectangle;

public class GameStateDemoEndAnim extends GameStateAnim {

	private static Color			sHeaderColor			= new Color(255, 32, 32);
	private static Color			sHeaderShadowColor	= Color.white;

	private static Color			sHighlightColor		= new Color(0, 0, 0, 128);
	private static String			sHeaderText				= "The Voyage to Farland Demo limits the Hero to level 5, hit ENTER to quit.";
	private static int			sHeaderLen				= 0;
	private static boolean		SULLIED					= false;

	private FileInputStream		fin						= null;
	private FileOutputStream	fout						= null;
	private byte[]					createbuffer			= null;

	private static GradientFill	sDarkGradient;
	private static Rectangle	sHeaderRect;

	private static int			sCurrRow					= 1;
	private static long			sLastTime				= 0;
	private static final float	faderate					= 2f;
	private static final int	FADELIMIT				= -7680;
	private static int			fadefix					= FADELIMIT;

	private static int			sign						= +1;
	private static long			sStartTime;

	public static Choices[]		sChoices					=
	{ Choices.CHOICE_DEMOEND, };
	private static int			NUM_ROWS					= sChoices.length;

	public void initMe() {
		// no-op
	}

	/**
	 * Moves the highlighted row with wraparound and plays a chirp. With one choice, row 0 goes to
	 * 1 and wraps back to 0.
	 */
	public static void nextRow() {

		SFX.playSound(SFX.CHIRP_INDEX);
		sCurrRow++;

		if (sCurrRow > NUM_ROWS - 1) {
			sCurrRow = 0;
		}
	}

	public static void prevRow() {

		SFX.playSound(SFX.CHIRP_INDEX);
		sCurrRow--;

		if (sCurrRow < 0) {
			sCurrRow = NUM_ROWS - 1;
		}
	}

	public void update(GameContainer pGc, GameThread pGt, long pTimeDiff) {

		// The first call seeds sLastTime so that the first delta is 0 rather than the whole
		// timestamp.
		if (sLastTime == 0) {
			sLastTime = pTimeDiff;
		}

		long delta = pTimeDiff - sLastTime;

		// At 2 units per ms, the fade from -7680 to 0 takes 3840 ms. sign is never made negative
		// here, so this screen only fades in.
		fadefix += sign * (delta * faderate);

		if (fadefix >= 0 && sign > 0) {
			sign = 0;
		}

		if (fadefix < FADELIMIT) {
			fadefix = FADELIMIT;
		}

		Hardware.SetBrightness(fadefix >> 8);

		sLastTime = pTimeDiff;
	}

	private void quitGame(GameThread pGt) {

		if (pGt != null) {
			Hardware.SetBrightness(-30);

			Log.i("GAME ", "CLOSING DOWN gameThread");
			pGt.CloseDown();

			boolean retry = true;
			// join is retried after each interruption, so the app exits only after the game thread
			// has ended.
			while (retry) {
				try {
					pGt.join();
					Log.i("GAME ", "gameThread join()ed");
					retry = false;
				} catch (InterruptedException e) {
				}
			}

		}

		GameTest.app.exit();
	}

	public void processKeys(GameThread pGt, Input pInput) {

		if (InputHandler.STATE_ENTER) {

			if (pInput.isKeyDown(Input.KEY_ENTER) == false) {
				InputHandler.STATE_ENTER = false;
				quitGame(pGt);
			}

		} else if (pInput.isKeyDown(Input.KEY_ENTER)) {
			InputHandler.STATE_ENTER = true;
		}

	}

	public void render(Graphics g) {

		// SULLIED is static, so the save file is rewritten only once per run, on the first frame
		// drawn.
		if (SULLIED == false) {
			SULLIED = true;
			InvalidateSaveFile("savestate.sav");
		}

		// With one choice, the row height is screenheight / 22: 30 pixels on a 660-pixel screen,
		// with text shifted down a further quarter of that (7.5).
		int texthi = GameTest.screenheight / (2 * (NUM_ROWS + 10));
		int textwid = GameTest.screenwidth;
		int offsety = texthi;
		float ttf_shift = 0.0f;

		ttf_shift = offsety / 4f;

		// The promo image is loaded on first use and is not drawn on the frame that loads it. If
		// loading fails it stays null and is tried again on the next frame.
		if (GameTest.sShroomPromo == null) {
			try {
				GameTest.sShroomPromo = new Image("data/shroompromo.png");
			} catch (SlickException e) {
				e.printStackTrace();
			}
		} else {

			g.drawImage(GameTest.sShroomPromo, 0, 0, GameTest.screenwidth, GameTest.screenheight, 0, 0, GameTest.sShroomPromo.getWidth(), GameTest.sShroomPromo.getHeight());

		}

		if (sHeaderRect == null) {
			sHeaderRect = new Rectangle(0, 0, GameTest.screenwidth, texthi);
		}

		if (sDarkGradient == null) {
			sDarkGradient = new GradientFill(50, 0, new Color(0, 0, 0, 256), 50, texthi, new Color(0, 0, 0, 128));
		}

		if (sHeaderRect != null && sDarkGradient != null) {
			g.fill(sHeaderRect, sDarkGradient);
		}
		g.pushTransform();

		g.setColor(Color.white);
		for (int i = 0; i < NUM_ROWS; i++) {
			// Row i is drawn at i * texthi + offsety + ttf_shift, so the first row starts one text
			// height down, below the header strip.
			g.drawString(sChoices[i].mString, textwid / 32, (i) * texthi + offsety + ttf_shift);
		}

		if (sHeaderLen == 0) {
			// The width is measured once, with the font in use on the first render, and reused to
			// center the header.
			sHeaderLen = g.getFont().getWidth(sHeaderText);
		}
		int cx = GameTest.screenwidth / 2 - sHeaderLen / 2;

		g.setColor(sHeaderShadowColor);
		g.drawString(sHeaderText, cx, texthi / 4);

		g.popTransform();

		Hardware.DrawBrightness(g);
	}

	public void InvalidateSaveFile(String pSaveName) {
		// Overwrites the named file under GameTest.path/files with 768 bytes. For savestate.sav
		// the first three bytes come from "DUM"; for any other name they are zero, and all the
		// bytes after them are zero.
		String filepath = GameTest.path + "/files/" + pSaveName;

		boolean retry = true;
		int tries = 0;

		while (retry) {
			++tries;

			if (createbuffer == null) {
				createbuffer = new byte[768];
				for (int i = 0; i < createbuffer.length; ++i) {
					createbuffer[i] = 0;
				}
			}

			if (pSaveName.equals("savestate.sav")) {
				// mark the save as a dummy so it is no longer loadable
				String usa_str = "DUM";
				byte[] usa = usa_str.getBytes();

				createbuffer[0] = usa[0];
				createbuffer[1] = usa[1];
				createbuffer[2] = usa[2];
			} else {
				createbuffer[0] = 0;
				createbuffer[1] = 0;
				createbuffer[2] = 0;
			}
			try {
				fout = new FileOutputStream(filepath);
				DataOutputStream fdataout = new DataOutputStream(fout);
				try {
					fdataout.write(createbuffer);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				try {
					fdataout.close();
					// Only a successful close ends the loop. A failed write is just printed, and
					// the call still counts as done if the close then succeeds.
					retry = false;

				} catch (IOException e1) {
					e1.printStackTrace();
					if (tries > 10)
						retry = false;
				}
			} catch (FileNotFoundException e1) {
				Log.i("FILE", "Can't create file:" + pSaveName);
				// tries is counted before each attempt, so the retries stop after the 11th failed
				// try.
				if (tries > 10)
					retry = false;
			}
		}
	}

}
