/*
 * Shows a settings screen made of one fullscreen on/off row followed by one row per entry in
 * DispMode.sUSEFUL_DISPLAY_MODES, and lets the player move a highlight over those rows and change
 * the setting under it. All state is static: render recomputes the row count from the mode list,
 * and nextRow, prevRow and toggleSetting work on sCurrRow against that count. A chosen mode only
 * stores its width and height in Settings; nothing here applies it. Escape or F11 leaves for the
 * PLAYING state, and other keys go to DisplayModeKeyHandler.
 */
package com.rennevan.vtfpc;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;

public class GameStateDisplayModeAnim extends GameStateAnim {
	
	public GameStateDisplayModeAnim() {
	}

	@Override
	public void initMe() {
	}
	
	
	
	private static Color sHeaderColor = new Color(255,64,64);
	private static Color sHighlightColor = new Color(255, 240, 0, 128);

	private static Color sHighlightColorLight = new Color(255, 0, 0, 64);

	private static String sHeaderText = "Up/Down arrows = prev/next row, ESC=Back Out"
		+", Enter = change setting";
	private final static String ARROW ="[";
	/**
	 * Index of the highlighted row: 0 is the fullscreen toggle, and row k from 1 up stands for
	 * display mode k-1.
	 */
	private static int sCurrRow =0;
	
	
	private static boolean sPrefsLoaded = false;

	private static int NUM_UDISPMODES_ROWS;
	private static int NUM_SETTINGS_ROWS =1;
	/**
	 * Assigned only in render, so nextRow and prevRow wrap against the count from the latest
	 * render.
	 */
	private static int NUM_ROWS;

	
	public static void nextRow() {
		SFX.playSound(SFX.CHIRP_INDEX);
		sCurrRow++;
		if (sCurrRow>NUM_ROWS-1) sCurrRow=0;
		}
	
	public static void prevRow() {
		SFX.playSound(SFX.CHIRP_INDEX);
		sCurrRow--;
		if (sCurrRow<0) sCurrRow=NUM_ROWS-1;
		}
	
	
	
	public static void setKeymapping(int keymapping) {
	}
	
	
	public static void toggleSetting() {
		SFX.playSound(SFX.CHIRP_INDEX);
		// Rows below NUM_SETTINGS_ROWS are settings rows; with one settings row, only row 0 flips
		// the fullscreen checkbox.
		if (sCurrRow<NUM_SETTINGS_ROWS) { //Fullscreen mode toggle
			Settings.sFullscreen = Settings.sFullscreen.equals(Checkbox.OFF) ? Checkbox.ON : Checkbox.OFF;

		} else { //Choose a new Display Mode
			UsefulDisplayMode udm = 
				DispMode.sUSEFUL_DISPLAY_MODES.get( sCurrRow-1);
			Settings.sPrefWidth=udm.mWidth;
			Settings.sPrefHeight=udm.mHeight;
		}
	}
	@Override
	public void update(GameContainer gc, GameThread gt, long gametime) {
		if (!sPrefsLoaded) {
			sPrefsLoaded=true;
		}
	}

	@Override
	public void processKeys(GameThread gt, Input input) {
		
		// Escape acts on release: the frame it goes down sets the flag, and the first frame after
		// release clears it, switches to PLAYING and returns before DisplayModeKeyHandler sees the
		// input.
		if (InputHandler.STATE_ESC) {
			if (!input.isKeyDown(Input.KEY_ESCAPE) ) {
				InputHandler.STATE_ESC=false;
				GameTest.sGameState = GameStates.PLAYING;
				return;
		
			}
		} else if (input.isKeyDown(Input.KEY_ESCAPE) ) {
			InputHandler.STATE_ESC=true;
		}
		// F11 follows the same press-then-release pattern as Escape.
		if (InputHandler.STATE_F11) {
			if (!input.isKeyDown(Input.KEY_F11) ) {
				InputHandler.STATE_F11=false;
				GameTest.sGameState = GameStates.PLAYING;
				return;
		
			}
		} else if (input.isKeyDown(Input.KEY_F11) ) {
			InputHandler.STATE_F11=true;
		}
		DisplayModeKeyHandler.processKeys(input);
	}

	
	@Override
	public void render(Graphics g) {
		if (DispMode.sUSEFUL_DISPLAY_MODES!=null) {
			NUM_UDISPMODES_ROWS = DispMode.sUSEFUL_DISPLAY_MODES.size();
			NUM_ROWS = NUM_UDISPMODES_ROWS +NUM_SETTINGS_ROWS;
		}
		
		
		
		// Row height is half the screen split among the rows, capped at a twentieth of it; e.g. an
		// 800-pixel screen with 5 rows gives 80, capped to 40.
		int texthi = GameTest.screenheight/(2*NUM_ROWS);

		if (texthi > GameTest.screenheight/20) texthi = GameTest.screenheight/20;
		int offsety = texthi;
		float ttf_shift =0;
		int halfwidth = GameTest.screenwidth/2;
		int buffer = GameTest.screenwidth/32;
		

		// Text is pushed down a third of a row so it sits inside each row's band.
		ttf_shift = offsety/3.0f;
	
			if (GameTest.DOING_BORDERS) g.translate(GameTest.DRAW_SHIFT_X,0);
			
			g.setColor(Color.black);
			// The background loads on the first render that finds it missing, so that frame draws
			// no image; later frames stretch it over the whole screen.
			if (GameTest.sGhostBeetle==null) {
				try {
					GameTest.sGhostBeetle = new Image("data/ghost_beetle.png");
				} catch (SlickException e) {
					e.printStackTrace();
				}
			} else {
	
				g.drawImage(GameTest.sGhostBeetle, 
						0, 0,	//use offsets?
						GameTest.screenwidth, GameTest.screenheight,
						0, 0, // offsets
						GameTest.sGhostBeetle.getWidth(),
						GameTest.sGhostBeetle.getHeight());
			}
			g.pushTransform();

			g.setColor(Color.white);
			g.setLineWidth(1);
			g.drawLine(0,texthi*.93f,GameTest.screenwidth,texthi*.93f);

			g.setColor(Color.white);

			for (int i=0;i<NUM_SETTINGS_ROWS;i++) {
				int tw =  g.getFont().getWidth(Settings.sFULLSCREEN_TEXT);
				// Labels are right-aligned to end one buffer width left of the screen's center;
				// values start one buffer width right of it.
				g.drawString(Settings.sFULLSCREEN_TEXT,
						halfwidth-(buffer+tw), 
						i*texthi+offsety+ttf_shift);
			}
			g.drawLine(0,(NUM_SETTINGS_ROWS+1)*texthi,GameTest.screenwidth,(NUM_SETTINGS_ROWS+1)*texthi);

			for (int i=0;i<NUM_UDISPMODES_ROWS;i++) {
				int tw =  g.getFont().getWidth(
					DispMode.sUSEFUL_DISPLAY_MODES.get(i).mModeName);
				g.drawString(DispMode.sUSEFUL_DISPLAY_MODES.get(i).mModeName,
						halfwidth-(buffer+tw), 
						(i+NUM_SETTINGS_ROWS)*texthi+offsety+ttf_shift);
			}
			g.drawLine(0,(NUM_ROWS+1)*texthi,GameTest.screenwidth,(NUM_ROWS+1)*texthi);
			
			int tw =  g.getFont().getWidth(sHeaderText);
			g.setColor(sHeaderColor);
			g.drawString(sHeaderText, halfwidth - tw/2, texthi/4);
			
			g.setColor(Color.white);
		
			
			for (int i=0;i<NUM_SETTINGS_ROWS;i++) {
			tw = g.getFont().getWidth(Settings.sFullscreen.mName);
			g.drawString(Settings.sFullscreen.mName, 
					halfwidth+buffer,i*texthi+offsety+ttf_shift);
			}
			for (int i=0;i<NUM_UDISPMODES_ROWS;i++) {
				UsefulDisplayMode udm = DispMode.sUSEFUL_DISPLAY_MODES.get(i); 
			// The ARROW marks the mode whose size matches the stored preferred width and height.
			if ((Settings.sPrefWidth==udm.mWidth)
				&& (Settings.sPrefHeight==udm.mHeight)) {
				tw = g.getFont().getWidth(ARROW);
				g.drawString(ARROW, 
						halfwidth+buffer,(i+NUM_SETTINGS_ROWS)*texthi+offsety+ttf_shift);
				
			}
			}
			g.popTransform();
			g.setColor(sHighlightColorLight);
			// The highlight is drawn last, over the text, covering the band of the current row.
			g.fillRect(0,sCurrRow*texthi+offsety,GameTest.screenwidth,texthi);		
		
	}
}
