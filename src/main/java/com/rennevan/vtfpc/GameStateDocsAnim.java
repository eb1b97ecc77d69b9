/*
 * Shows a help screen: the fixed lines in sDocs are drawn over a dimmed background image and
 * scrolled smoothly while the up or down arrow is held. processKeys turns held keys and elapsed
 * time into a fixed-point scroll offset. render turns that offset into pixels, draws only the
 * lines on screen, and sets two stop flags from where the first and last lines landed; the next
 * processKeys reads those flags to stop scrolling past either end. Escape or F1, once released,
 * returns to the PLAYING state.
 */
package com.rennevan.vtfpc;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;

public class GameStateDocsAnim extends GameStateAnim {
	
	public GameStateDocsAnim() {
		
	}

	@Override
	public void initMe() {
	}
	
	
	private static Color sDarkColor = new Color(0,0,0,220);
	
	private static Color sHeaderColor = new Color(255,64,64);
	private static Color sHighlightColor = new Color(255, 240, 0, 128);


	private static String sHeaderText = 
			"Documentation and Controls  (use arrow keys to scroll, ESC/F1=Back to Game)";
	
	/**
	 * Pixel width of the header text, measured once on the first render and reused to center it.
	 */
	private static int sHeaderLen = 0;
	/**
	 * Both flags are rewritten on every render and read by processKeys, so scrolling stops based
	 * on the positions from the previous frame.
	 */
	private static boolean STOPDOWN = false;
	private static boolean STOPUP = false;
	/**
	 * Scroll offset in fixed point with 8 fractional bits; render shifts it right by 8 to get
	 * whole pixels.
	 */
	private static int sScrollFix = 0;
	private static long sLastTime = 0;
	
	/**
	 * Offset units added per millisecond of held key; 100/256 pixels per millisecond is about 390
	 * pixels per second.
	 */
	private static final int SCROLL_RATE = 100;
	
	
	private static Image sShroomArt;
	
	private static int sCurrRow = 0;
	/**
	 * Width in pixels to underline at the start of each line, or 0 for no underline; indexed like
	 * sDocs.
	 */
	private static int[] sUnderlines;
	
	
	/**
	 * A line starting with "@" is drawn as a horizontal rule instead of text; lines past the
	 * controls table with a colon get the text before it underlined.
	 */
	private static String[] sDocs = 
			{ 
		"CONTROLS",
		"",
		" Arrow keys: character movement",
		"  A: Attack/Talk/Select item in menus        B: Inventory Menu/Back Out",			
		"  F: Fire                                    D: Diagonal movement",			
		"  M: Map on/off                              R: Rotate",		
		"  G: Dash                                    X: Save/Revert",			
		" F1: Documentation                          F2: Key Mapping/Settings",			
	    "F11: Fullscreen Settings                   F12: Toggle window/fullscreen",			
		"",
		"Fire: fire equipped projectiles. After drinking a monster vial, the Fire ",
		"Button uses the monster's special attack.",
		" ",
		"Attack: attack monsters or talk to friendly NPCs. In inventory or menus, ",
		"this key selects an item.",
			" ",
			"Inventory: bring up Inventory menu system. Tap again to back out of ",
			"inventory system.",
			"",
			"Arrow keys: move character or move through menus. You can also use the",
			"numeric keypad (with NUM LOCK enabled) to move 8=UP,2=DOWN, 4=LEFT, 6=RIGHT,",
			"1,3,7 and 9 are the respective diagonal directions.",
		"",
			"Diagonal: hold down while using arrow keys to move diagonally, i.e. ",
			"D + UP ARROW + LEFT ARROW to move up-left.",
		"",
			"Rotate: hold down while using arrow keys to change direction without moving ",
			"and using a turn. In Inventory menu, the Rotate key also sorts items!",
		"",
			"Dash:  hold down while using arrow keys to dash along a hall or room in a ",
			"dungeon. You'll stop when you pass near an item, trap or monster. Also use ",
			"Dash Mode to \"move into\" an NPC to swap places with him/her.",
					" ",
			"Map: turns the semi-transparent map on/off. (In the overlay map, flashing ",
			"white dot=hero, yellow dot=NPC, red dot=monster, blue dot=item, ",
			"black dot=trap, blue square=exit)",
				"",
			"Save/Revert Button: save game and exit back to main menu. After drinking ",
			"a vial, this button also allows you to revert to \"human\" form. Exiting the ",
			"game with Escape will also auto-save your progress!",
			"",
			"Stats at top of screen: these list your current level (LV), ",
			"HP (Health Points), FULLNESS (how long before you need to eat), ",
			"and floor number in the current dungeon (Flr).",
			"",	
			"NEW RESCUE CODES (beta): Select \"Rescue\" in the Start Menu and you can",
			"generate a rescue request code for a recent defeat, send it to a friend",
			"in email, on a forum, etc. The rescuer can then enter the request code",
			"(it will be copied from the system clipboard), journey to meet you in",
			"the dungeon and talk to the fallen HERO to complete the rescue. A rescue",
			"code is then generated automatically (pasted to clipboard) which the",
			"brave rescuer can send back to you to enter and restore your game.",
			"",
			"RESCUE CAVEATS You can only generate rescue request codes for the most",
			"recent defeat in the following dungeons - Iya Gorge (main dungeon with",
			"The Cute Forest), The Path of No Return, The Vial Trial and The Bot Subplot.",
			"",
			"From version 2.2 you can hit F12 to toggle between window and fullscreen",
			"modes. When you save the game with Save/Revert or Escape + YES for quitting",
			"your screen preference will be saved and used the next time you launch the",
			"game! Currently fullscreen is supported for displays with at least 1280x800",
			"size. For displays with a smaller vertical pixel size (e.g. 1024x768), F12",
			"will switch to a larger window",
			"",
			"Also, from version 2.2.3 you can hit F11 to change settings for FULLSCREEN",
			"mode.",
			"@",
			"HINTS","",
			"Try the Training Dungeon first! (\"Training\" in the Starting Menu)",
			"In the Training Dungeon, the game will give you hints for how to use",
			"items you pick up, e.g. \"Try equipping it from the Inventory (INV)\".",
			"(INV) just means you should open the Inventory Menu with the B key, or",
			"whichever key you have mapped to the function.",
			"",
			"In the starting scene, in the Training Dungeon and when talking to NPCs",
			"the message window will show \"Hit A\". This means you should confirm",
			"by hitting the A key or whichever key you've mapped the function to.",
			"@",
			"SKIPPING INTRO CUT-SCENES",
			"",
			"You can hit the A key early in the two starting cut scenes to skip them.",
			"Well, just go through them more quickly...",
			"",
			"The first time you play the game, you'll see a short scene with the",
			"Crow. This scene will only be shown once assuming you enter a dungeon",
			"with \"Training\" or \"Go Forth\" from the Starting Menu and save your game.",
			"@",
			"DUNGEONS",
			"",
		    "Iya Gorge: this is the base dungeon in the game, ending with a boss fight.  ",
		    "The entrance is the mouth of the cave north of the building in the starting ",
		    "village. All items are already identified by default in this dungeon.",
		    "",
		    "Training Dungeon: if you're new to Mystery Dungeon style rogue-like games, ",
		    "try this out (select Training from the start menu). This is an easy dungeon ",
		    "with only a few floors.  When you pick up a new type of item, a little ",
		    "explanation will be given on how you can use it.  After clearing the dungeon ",
		    "you'll find yourself in the \"Wilderness Village\" ready to take on the more ",
		    "challenging dungeons.",
		    "",
		    "Strategy Dungeon: (unlocked after certain events) this is a dungeon with ",
		    "single-floor puzzles to solve (the goal is to get to the exit alive!). Try ",
	        "to solve all the puzzles and learn a few tricks with items along the way. ",
	        "Items and companions aren't allowed into the dungeon.",
		    "",
		    "The Path of No Return: (unlocked after certain events) this is the more ",
		    "classic Rogue style dungeon, with many items unidentified by default. ",
		    "No items or companions are allowed in with you. You start from level 1, ",
		    "empty-handed and try your best to survive. Test out unidentified items to ",
		    "see what effect they have, then label them with a name you choose. If you ",
		    "make it to the end of this dungeon, a surprise is in store!",
		    "",
		    "The Vial Trial: (unlocked after certain events) this is a specialty dungeon ",
		    "where you are tested on your ability to use vials to capture monsters, take ",
		    "on their form and use their special abilities and attacks (FIRE key) to ",
		    "survive and clear the dungeon.  ",
		    "",
		    "The Bot Subplot: (unlocked after certain events) this is a new experimental ",
		    "dungeon introducing a few new monsters and giving you a chance to get to ",
		    "know a certain hungry NPC.",
			 "",
			"Good luck! "};								
		
			
					/**
					 * The whole document is one row per string, and the row height is always the
					 * screen height divided by SCREEN_ROWS.
					 */
					private static int NUM_ROWS = sDocs.length;
					private static int SCREEN_ROWS = 24;
	
	/**
	 * Moves through sDocs rows with wraparound; render draws by scroll offset and does not use
	 * sCurrRow.
	 */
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
	
	
	@Override
	public void update(GameContainer gc, GameThread gt, long gametime) {
	}

	@Override
	public void processKeys(GameThread gt, Input input) {
		
		// Escape acts on release, like F1 below; leaving also zeroes sLastTime so the next visit
		// starts a new time base.
		if (InputHandler.STATE_ESC) {
			if (!input.isKeyDown(Input.KEY_ESCAPE) ) {
				InputHandler.STATE_ESC=false;
				GameTest.sGameState = GameStates.PLAYING;
				sLastTime = 0;
				return;
		
			}
		} else if (input.isKeyDown(Input.KEY_ESCAPE) ) {
			InputHandler.STATE_ESC=true;
		}
		
		if (InputHandler.STATE_F1) {
			if (!input.isKeyDown(Input.KEY_F1) ) {
				InputHandler.STATE_F1=false;
				GameTest.sGameState = GameStates.PLAYING;
				sLastTime = 0;
				return;
		
			}
		} else if (input.isKeyDown(Input.KEY_F1) ) {
			InputHandler.STATE_F1=true;
		}
		long currtime = System.currentTimeMillis();
		// The first call of a visit seeds the clock, so time spent away does not scroll the text.
		if (sLastTime == 0) sLastTime = currtime;
		
		// Up raises the offset and moves the text down, until the first line has dropped below the
		// header band.
		if (input.isKeyDown(Input.KEY_UP) && !STOPDOWN) {
			
			// Elapsed time sets the distance, so speed does not depend on frame rate; e.g. 16 ms
			// held gives 1600 units, which is 6 pixels after the shift in render.
			sScrollFix += (currtime-sLastTime) *SCROLL_RATE;
			}
		// Down lowers the offset and moves the text up, until the last line has risen above row
		// 20.
		if (input.isKeyDown(Input.KEY_DOWN) && !STOPUP) {
			sScrollFix -= (currtime-sLastTime) *SCROLL_RATE;
			}
		// Updated after both checks so the next call measures only the time since this one.
		sLastTime=currtime;
	}

	/**
	 * Fills sUnderlines from the current font; it needs a Graphics, so render calls it once on its
	 * first pass.
	 */
	private void buildUnderlines(Graphics g) {
		sUnderlines = new int[sDocs.length];
		for (int i=0;i<sUnderlines.length;i++) {
			String[] subs = sDocs[i].split(":");
			// The first nine lines are the controls table, whose colons separate key names and are
			// skipped. split drops trailing empty pieces, so a line that only ends in a colon gets
			// no underline.
			if ((subs.length>1) && (i>8)) {
				sUnderlines[i] = g.getFont().getWidth(subs[0]);				
			} else
				sUnderlines[i] = 0;
		}
	}
	
	@Override
	public void render(Graphics g) {
		
		// Row height is a fixed share of the screen; e.g. 768 pixels gives 32, and an underline 22
		// pixels below each baseline.
		int texthi = GameTest.screenheight/SCREEN_ROWS;
		//Scale underline with texthi
		int uline_offset = (int)(texthi * .7f);
		int textwid = GameTest.screenwidth;
		int offsety = texthi;
		int curry = 0;
		int scrolly = sScrollFix>>8;
		if (sUnderlines==null) buildUnderlines(g); 
		if (GameTest.DOING_BORDERS) g.translate(GameTest.DRAW_SHIFT_X,0);
		
		// The background loads on the first render that finds it missing, so that frame shows only
		// the dark fill.
		if (GameTest.sShroomPromo==null) {
		try {
			GameTest.sShroomPromo = new Image("data/shroompromo.png");
		} catch (SlickException e) {
			e.printStackTrace();
		}} else {
			g.drawImage(GameTest.sShroomPromo, 
					0,0,	//use offsets?
					GameTest.screenwidth, GameTest.screenheight,
					0, 0, // offsets
					GameTest.sShroomPromo.getWidth(),
					GameTest.sShroomPromo.getHeight());
		}	
		
		// A black fill with alpha 220 dims the background so the text stays readable.
		g.setColor(sDarkColor);
		g.fillRect(0,0,GameTest.screenwidth,GameTest.screenheight);
		
	
	g.pushTransform();

	float huge_shift = 0;
	// In HUGE mode, the content is shifted right by half the space left over after the base width
	// is scaled by winfactor, which centers it in the window.
	if (GameTest.DISPLAY_MODE.equals(GameTest.DisplayMode.HUGE))		{
			huge_shift = (GameTest.winx-
			(GameTest.DisplayMode.BONUS.DSBASEWIDTH*GameTest.winfactor))/2.0f;
		
	}
	
	g.pushTransform();
	// The inner transform holds the centering shift and is popped before the header is drawn.
	if (huge_shift>0) g.translate(huge_shift,0);
	
	g.setColor(Color.white);
	STOPUP=false;
	STOPDOWN=false;
	for (int i=0;i< NUM_ROWS;i++) {
		curry = i*texthi + scrolly;
		// Only lines between one row above the top and the bottom edge are drawn; the stop checks
		// below still run for every line.
		if (curry <= GameTest.screenheight && curry >= -texthi) {
		if (sDocs[i].startsWith("@")) {
			g.pushTransform();
			g.setLineWidth(1);
			// The rule's right end is pulled in by twice the centering shift so the line keeps
			// equal margins after the translate.
			g.drawLine(
					textwid/32,	curry+offsety+texthi/4,
					GameTest.screenwidth-(textwid/32)-2*huge_shift,curry+offsety+texthi/4);
			g.popTransform();
		} else
		g.drawString(sDocs[i], 
				textwid/32,curry+offsety);
			// This check also runs for "@" rows, which have no colon and so always have width 0.
			if (sUnderlines!=null) {
				if (sUnderlines[i]!=0) {
					g.pushTransform();
					g.setLineWidth(1);
					g.drawLine(
							textwid/32,	curry+offsety+uline_offset,
							textwid/32+sUnderlines[i],curry+offsety+uline_offset);
					g.popTransform();
				}
			}
		}
		if (i==NUM_ROWS-1) {
			// Blocks further Down scrolling once the last line is above row 20 of the 24 rows.
			if (curry<20*texthi) STOPUP=true;
		}
		if (i==0) {
			// Blocks further Up scrolling once the first line has moved more than one row below
			// its resting place.
			if (curry>texthi) STOPDOWN=true;
		}
	}
	g.popTransform();
	
	g.setColor(Color.black);
	// The black band hides text scrolled under the header row before the header is drawn on top of
	// it.
	g.fillRect(0,0,GameTest.screenwidth, texthi);
		g.setColor(sHeaderColor);
		
	
	if (sHeaderLen==0) sHeaderLen = g.getFont().getWidth(sHeaderText);
	
	int cx =  GameTest.screenwidth/2 -sHeaderLen/2 ;
	
	g.drawString(sHeaderText, cx, texthi/4);

	
	// Pops the outer transform pushed before the centering shift.
	g.popTransform();
		
	}
}
