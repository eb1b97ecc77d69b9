/*
 * Holds global game switches and constants as static fields read and set elsewhere: intro and
 * startup flags, the sprite pack path prefix, language codes, the display-mode bit layout and
 * per-button visibility flags.
 */
package com.rennevan.vtfpc;

public class PVEFC {
	/**
	 * SpriteBitmap puts this prefix in front of sprite file names and tries that path first.
	 */
	public static final String PACK1="pack1/";

	public static boolean SkipIntro = false; // should intro be shown?
	public static boolean JumpIntoGame = false; // go directly into the game without going through the main menu.

	public static boolean AutoSave = true;

	public static boolean QuickStart = true;
	public static final boolean FORCE_QUICK_START = true;
	public static final boolean SHOW_QUICK_START_ON_HDPI = true;
	public static final boolean SATISFY_AMZN = true;
	public static boolean BACKED_OUTOF_STARTMENU = false;


	public static final boolean OPTIMIZE_HUD = true;
	public static final int LANG_LOCALE_EN = 1;
	public static final int LANG_LOCALE_JA = 2;
	/**
	 * DEMO (0x100), GRID_BONUS (0x200) and GRID_HUGE (0x400) each sit in a separate bit above the
	 * language codes 1 and 2. GRID_DEFAULT is 0 and adds no bit.
	 */
	public static final int LANG_LOCALE_DEMO = 256;
	public static final int LANG_LOCALE_GRID_DEFAULT = 0;
	public static final int LANG_LOCALE_GRID_BONUS = 0x200;
	public static final int LANG_LOCALE_GRID_HUGE = 0x400;

	// DISPLAY_MODE bit manipulations:
	// bits 24-31 set width
	// bits 16-23 set height

	public static final int DISPLAY_MODE_WIDTH_SHIFT = 24;
	public static final int DISPLAY_MODE_HEIGHT_SHIFT = 16;
	/**
	 * Width is (mode & DISPLAY_MODE_WIDTH_MASK) >>> 24, using >>> because this mask is negative as
	 * an int. Height is (mode & DISPLAY_MODE_HEIGHT_MASK) >> 16, so 0x05030000 holds width field 5
	 * and height field 3.
	 */
	public static final int DISPLAY_MODE_WIDTH_MASK = 0xff000000;
	public static final int DISPLAY_MODE_HEIGHT_MASK = 0x00ff0000;

	public static int LANG_LOCALE = PVEFC.LANG_LOCALE_EN; // default to english


	/**
	 * Visibility flags for on-screen buttons, all false until set elsewhere.
	 */
	public static boolean AButtonVis;
	public static boolean BButtonVis;
	public static boolean XButtonVis;
	public static boolean LButtonVis;
	public static boolean DPADButtonVis;
	public static boolean DIAGButtonVis;
	public static boolean MAPButtonVis;
	public static boolean VHButtonVis;
	public static boolean ROTATEButtonVis;
	public static boolean CROWButtonVis;

}
