/*
 * Shows a quit confirmation menu over a dimmed promo image and acts on the chosen row. processKeys
 * reads the arrow keys, ENTER and ESC through the shared InputHandler flags and moves the static
 * sCurrRow, which render then uses to place the highlight bar. Picking a row whose mValue is true
 * stops the game thread, saves the settings and exits the app; otherwise, or on ESC,
 * GameTest.sGameState goes back to PLAYING. Row state and cached text widths are static, so they
 * persist across visits to this menu.
 */
package com.rennevan.vtfpc;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;

public class GameStateQuittingAnim extends GameStateAnim {
	private static Color sDarkColor = new org.newdawn.slick.Color(0,0,0,180);
	private static Color sHeaderColor = new org.newdawn.slick.Color(255,64,64);
	private static Color sHighlightColor = new org.newdawn.slick.Color(255,240,0,96);

	private static String sHeaderText = "Quit game?  Arrow Keys=next/previous row, ENTER=select choice, ESC=Back to Game";
	private static int sHeaderLen=0;
	/**
	 * Starts at 1, and goes back to 1 when ESC leaves, so CHOICE_NO, the second entry, is
	 * preselected when the menu opens.
	 */
	private static int sCurrRow=1;
	private static int [] sLengths; // lengths of all choice's strings

	public static Choices [] sChoices = {
		Choices.CHOICE_YES,
		Choices.CHOICE_NO,
	};

	private static int NUM_ROWS = sChoices.length;


	@Override
	public void initMe() {
	}
	/**
	 * Wraps past the last row back to row 0: with two rows, row 1 becomes 2, which is over
	 * NUM_ROWS-1, so it goes to 0. prevRow wraps the other way.
	 */
	public static void nextRow() { SFX.playSound(SFX.CHIRP_INDEX); sCurrRow++; if(sCurrRow > NUM_ROWS-1)sCurrRow= 0; }
	public static void prevRow() { SFX.playSound(SFX.CHIRP_INDEX); sCurrRow--; if(sCurrRow < 0) sCurrRow = NUM_ROWS-1;}

	@Override
	public void update(GameContainer gc, GameThread gt, long gametime) {
	}
	/**
	 * Stops the game thread before the settings are saved, so the file is written after that
	 * thread has finished; join is retried until it returns without an InterruptedException.
	 */
	private void quitGame(GameThread gt)
	{
		if (gt != null)
		{
			Hardware.SetBrightness(-30);
			Log.i("GAME ","CLOSING DOWN gameThread");
			gt.CloseDown(); // tell it we're quitting

			boolean retry = true;
			while (retry) {
				try {
					gt.join(); // wait for gt to join (close down)
					Log.i("GAME ","gameThread join()ed");
					retry = false;
				}
				catch(InterruptedException e) { }
			}
		}

		FileOutputStream fout=null;
		try {
				// If the file can't be opened, fout stays null, the settings are not saved, and
				// the app still exits.
				fout = new FileOutputStream(GameTest.path+"/files/jsettings");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fout != null) {
			DataOutputStream fdataout = new DataOutputStream(fout);
			GameTest.sSettings.writeSettingsToFile(fdataout);
			try {
				fdataout.close();
				fout.close();
			} catch (IOException e) { e.printStackTrace(); }
		}

		GameTest.app.exit();

	}

	@Override
	public void processKeys(GameThread gt, Input input) {
	// Each key acts on release: a press sets its InputHandler flag, and the action runs on the
	// first call that sees the key up with the flag still set.
	if (InputHandler.STATE_ESC) {
		if (!input.isKeyDown(Input.KEY_ESCAPE)) {
			InputHandler.STATE_ESC = false;
			GameTest.sGameState = GameStates.PLAYING;
			// Resets to the preselected row and returns, so no other key is handled in the same
			// call.
			sCurrRow = 1;
			return;
		}
	}
	else {
		if (input.isKeyDown(Input.KEY_ESCAPE)) {
			InputHandler.STATE_ESC=true;
		}
	}
	if (InputHandler.STATE_DPAD_UP) {if (!input.isKeyDown(Input.KEY_UP)) { InputHandler.STATE_DPAD_UP=false;prevRow();}}
	else	{if (input.isKeyDown(Input.KEY_UP))	{InputHandler.STATE_DPAD_UP=true;} }
	if (InputHandler.STATE_DPAD_DOWN) {if (!input.isKeyDown(Input.KEY_DOWN)) {InputHandler.STATE_DPAD_DOWN=false;nextRow();}}
	else {if (input.isKeyDown(Input.KEY_DOWN))	{InputHandler.STATE_DPAD_DOWN=true;}}

	if (InputHandler.STATE_ENTER){if (!input.isKeyDown(Input.KEY_ENTER)){ InputHandler.STATE_ENTER=false;
			// A true mValue quits; a false one just resumes play.
			if (sChoices[sCurrRow].mValue)
			{
				quitGame(gt);
			}
			else
			{
				GameTest.sGameState = GameStates.PLAYING;
			}
		}
	}
	else {if (input.isKeyDown(Input.KEY_ENTER)){InputHandler.STATE_ENTER = true;} }
	}


	private void buildLengths(Graphics g)
	{
		sLengths = new int [sChoices.length];
		for (int i=0;i<sLengths.length;i++)
		{
			sLengths[i] = g.getFont().getWidth(sChoices[i].mString);
		}
	}
	@Override
	public void render(Graphics g) {
		// Row height in pixels: with a screenheight of 600 and two rows, 600/(2*12) = 25. The
		// first row starts one row down, below the header bar, and its text is shifted a further
		// 25/5 = 5.
		int	texthi = GameTest.screenheight / (2*(NUM_ROWS+10));
		int offsety = texthi;

		float ttf_shift=0;
		int cx=0;

		if (sLengths == null) { buildLengths(g); }

		ttf_shift = offsety/5f;
		if (GameTest.DOING_BORDERS) {
			g.translate(GameTest.DRAW_SHIFT_X,0);
		}
		// The promo image is loaded on the first render and drawn from the next one on; if loading
		// fails, it is retried every frame.
		if (GameTest.sShroomPromo == null)
		{
			try {GameTest.sShroomPromo = new Image("data/shroompromo.png");
			} catch (SlickException e) {
				e.printStackTrace();
			}
		}
		else {
			g.drawImage(GameTest.sShroomPromo,0,0,GameTest.screenwidth,GameTest.screenheight,0,0,GameTest.sShroomPromo.getWidth(),GameTest.sShroomPromo.getHeight());
		}
		g.setColor(sDarkColor);
		g.fillRect(0,0,GameTest.screenwidth,GameTest.screenheight);
		g.pushTransform();
		g.setColor(org.newdawn.slick.Color.white);
		for (int i=0;i<NUM_ROWS;i++) {
			if (sLengths != null)
			{
				// Centers each choice using the widths cached by buildLengths.
				cx = GameTest.screenwidth/2-sLengths[i]/2;
			}
			g.drawString(sChoices[i].mString,cx,i*texthi+offsety + ttf_shift);
		}
		g.setColor(org.newdawn.slick.Color.black);
		// Black bar one row high, behind the header text.
		g.fillRect(0,0,GameTest.screenwidth,texthi);
		g.setColor(sHeaderColor);
		if (sHeaderLen == 0) {
			sHeaderLen = g.getFont().getWidth(sHeaderText);
		}
		cx = GameTest.screenwidth/2-sHeaderLen/2;
		g.drawString(sHeaderText,cx,texthi/4);


		g.popTransform();
		g.setColor(sHighlightColor);
		// The bar spans 45% to 55% of the width on the current row. It uses offsety without
		// ttf_shift, so with texthi 25, row 1 is boxed from y 50 to 75 while its text starts at
		// 55.
		g.fillRect(GameTest.screenwidth*0.45f,sCurrRow*texthi+offsety,GameTest.screenwidth*0.1f,texthi);
	}
}
