package com.rennevan.vtfpc;

import java.util.ArrayList;
import java.util.List;

import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Music;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.SpriteSheet;
import org.newdawn.slick.fills.GradientFill;
import org.newdawn.slick.geom.RoundedRectangle;

/**
 * emulated tiler (display); background, graphics, text
 */

public class Hardware
{
	static public final boolean LOGGING = false;

    static public String DOCS = "F1 = Docs";
    static public String KEYS = "F2 = Settings";
    static public String DISPLAY = "F11 = Display";
    static public String FULLSCR = "F12 = Fullscreen";
    /**
     * Only measured, never drawn: half its width is added to the width of KEYS when
     * getStatsLocationsNON computes docslen, which leaves a margin at the right edge.
     */
    static public String INFO_MEASURE = "M";

    /**
     * Music id waiting to be played, or -1 for none; queueMOD sets it and LoadPlayQueuedMOD
     * consumes it and resets it to -1.
     */
    static public int sQueuedMOD = -1;
    /**
     * The music now looping, or null; it is stopped before a new one replaces it, and its volume
     * follows Settings.mMusicVolume.
     */
    static public Music sMusicObj = null;

	/**
	 * Cell size used to cut every sprite image into a SpriteSheet, both for item icons and for
	 * sprites built by TYPE_CREATESPRITE and TYPE_CLONESPRITE.
	 */
	static public final int SPRSHEET_TILE_WID = 32;
	static public final int SPRSHEET_TILE_HI = 32;

    /**
     * Bar height and per-rule bar length, both set from the screen height in GetBgsSprites and
     * rescaleBgsSprites; with a height of 720, sBarWidth is 10.08 and sRuleWidth is 36.
     */
    static public float sBarWidth;
    static public float sRuleWidth;
    static public float sBarWidthSkipper;

	static public final Color sStatsColor = new Color(255, 255, 161);
	static public final Color sStatsColorShadow = new Color(64, 64, 64);

    static public final Color sEggColor = new Color(32, 255, 32);

	/**
	 * Holds the same Color object as sStatsColor, so changing one object's components changes
	 * both.
	 */
	static public Color sDocColor = sStatsColor;

	/**
	 * Equals 1.625; ScaleX divided by it gives honeycombfactor, so a ScaleX of 3.25 gives a factor
	 * of 2, and ITX and ITY are scaled the same way.
	 */
	static public final float BASELINE_SCALE = 13.0f/8.0f;

	static public final boolean TOYROBOT = true;

	static public final boolean HACK_REALLY_MENU = true;

	static public final boolean USE_SCROLL_ACCUM = true;

	static public final boolean CLEAN_UP_INV_MENU = true;

	static public boolean STOP_PLAYER_FASTER = true;

    static public boolean DRAW_ITEM_ICONS = true;

    static public final int MENU_SCROLL_THRESHHOLD = 16; // scroll rate menus

    static public boolean MERGE_HUD_BGS = true;

    static public final boolean TRY_RGB565 = true;
    static public final boolean TRY_SCALED565 = true;

    static public boolean TRY_SKIPPING_TILED = false;

	static public final boolean PRE_ALLOCATE_HWREQUESTS = true;
	/**
	 * Size of the request ring in ReqArray; nextHWRequest wraps to slot 0 after slot 127.
	 */
	static public final int NUM_PREALLOC_REQS = 128;
	/**
	 * Index of the next ring slot to hand out; the constructor resets it to 0.
	 */
	static private int currReq = 0;
	/**
	 * The constructor allocates the array with empty slots and GetBgsSprites fills them, so
	 * requests can only be queued after both have run.
	 */
	static private HWRequest[] ReqArray;

	/**
	 * Starts equal to MENU_SCROLL_THRESHHOLD (16) but is a separate, changeable copy.
	 */
	static public int MENUSCROLL_DIV = MENU_SCROLL_THRESHHOLD; // scroll rate for menus

	static public final boolean FASTER = true;

	static public final boolean FULL_HW_SIM = false;

	static public final boolean BIGGER_FONT = true;

	static public void setCrowCommentPosition(int scheme)
	{
	}

	/**
	 * Empties sb and appends the first len chars, so the stat strings are rebuilt in reused
	 * buffers rather than in new char arrays each frame.
	 */
	static private void copyToStringBuffer(char[] chars, StringBuffer sb, int len)
	{
		sb.delete(0, sb.length());
		sb.append(chars, 0, len);
	}

	/**
	 * whichbutton is a bit index such as DS_A_BUTTON (0) to DS_LEFT_BUTTON (9); a press goes to
	 * PadNewpress and a release to PadReleased, and several calls before the next GetKeypads are
	 * ORed together.
	 */
	public static void SetButton(int whichbutton, boolean on)
	{
		synchronized(PADLOCK)
		{
			if(on)
				PadNewpress.ButtonBits |= (1 << whichbutton);
			else
				PadReleased.ButtonBits |= (1 << whichbutton);
		}
	}

	/**
	 * Builds a three-row text table of the up, right, down and left bits in newpress, held and
	 * released order, each shown as 1 or 0, for debug output.
	 */
	static public String GetPadsDump()
	{
	    String dump = "U R D L\n"
	            +  ((PadNewpress.ButtonBits & (1 << DS_UP_BUTTON)) != 0 ? 1 : 0) + " "
	            +  ((PadNewpress.ButtonBits & (1 << DS_RIGHT_BUTTON)) != 0 ? 1 : 0) + " "
	            +  ((PadNewpress.ButtonBits & (1 << DS_DOWN_BUTTON)) != 0 ? 1 : 0) + " "
	            +  ((PadNewpress.ButtonBits & (1 << DS_LEFT_BUTTON)) != 0 ? 1 : 0) + " - NewPress\n"
	            + ((PadHeld.ButtonBits & (1 << DS_UP_BUTTON)) != 0 ? 1 : 0) + " "
	            +  ((PadHeld.ButtonBits & (1 << DS_RIGHT_BUTTON)) != 0 ? 1 : 0) + " "
	            +  ((PadHeld.ButtonBits & (1 << DS_DOWN_BUTTON)) != 0 ? 1 : 0) + " "
	            +  ((PadHeld.ButtonBits & (1 << DS_LEFT_BUTTON)) != 0 ? 1 : 0) + " - Held\n"
	            + ((PadReleased.ButtonBits & (1 << DS_UP_BUTTON)) != 0 ? 1 : 0) + " "
	            +  ((PadReleased.ButtonBits & (1 << DS_RIGHT_BUTTON)) != 0 ? 1 : 0) + " "
	            +  ((PadReleased.ButtonBits & (1 << DS_DOWN_BUTTON)) != 0 ? 1 : 0) + " "
	            +  ((PadReleased.ButtonBits & (1 << DS_LEFT_BUTTON)) != 0 ? 1 : 0) + " - Released\n";

	    return(dump);
	}

	/**
	 * Reads PadHeld, which GetKeypads rewrites each call and which SetHeldButton, ClearHeldButton
	 * and the d-pad release methods also change.
	 */
	public static boolean CheckHeldButton(int whichbutton)
	{
		synchronized(PADLOCK)
		{
			return((PadHeld.ButtonBits & (1 << whichbutton)) != 0);
		}
	}
	public static void ClearHeldButton(int whichbutton)
	{
		synchronized(PADLOCK)
		{
			PadHeld.ButtonBits &= ~(1 << whichbutton);
		}
	}
	public static void SetHeldButton(int whichbutton)
	{
		synchronized(PADLOCK)
		{
			PadHeld.ButtonBits |= (1 << whichbutton);
		}
	}

	/**
	 * Drops only the four d-pad bits from this frame's newpresses; other buttons and the held and
	 * released sets are kept.
	 */
	public static void ClearDpad()
	{
		synchronized(PADLOCK)
		{
			PadNewpress.ButtonBits &= DPAD_CLEAR_MASK;
		}
	}
	/**
	 * Zeroes all three sets at once, so nothing pressed, held or released is reported by the next
	 * GetKeypads.
	 */
	public static void ClearPad()
	{
		synchronized(PADLOCK)
		{
			PadNewpress.ButtonBits = 0;
			PadHeld.ButtonBits = 0;
			PadReleased.ButtonBits = 0;
		}
	}

	/**
	 * Clears d-pad bits in the newpress and held sets; d-pad bits already in PadReleased are kept
	 * and still reported.
	 */
	public static void ClearDpadReleaseAndHeld()
    {
        synchronized(PADLOCK)
        {
            PadNewpress.ButtonBits &= DPAD_CLEAR_MASK;
            PadHeld.ButtonBits &= DPAD_CLEAR_MASK;
        }
    }

	// d-pad bits per quadrant: up 0x40, down 0x80, right 0x100, left 0x200
	private static final int[] quad_bits = {0, 0x40, 0x140, 0x100, 0x180, 0x80, 0x280, 0x200, 0x240};

	/**
	 * quad must be 0 to 8 (QUAD_NONE to QUAD_UPLEFT) to index quad_bits; the d-pad part of
	 * newpress is replaced while other buttons stay, e.g. QUAD_UPRIGHT (2) sets 0x140, up and
	 * right together.
	 */
	public static void SetQuad(int quad)
	{
		int quad_bitmask = quad_bits[quad];

		synchronized(PADLOCK)
		{
			PadNewpress.ButtonBits = (PadNewpress.ButtonBits & DPAD_CLEAR_MASK) | (quad_bitmask);
		}
	}

	/**
	 * Newpress gets the directions in the new quadrant but not the old, and released gets those in
	 * the old but not the new; moving UP (0x40) to UPRIGHT (0x140) presses 0x100 only, and UPRIGHT
	 * to RIGHT releases 0x40 only.
	 */
	public static void ChangeQuad(int quad, int last_quad)
	{
		int quad_bitmask = quad_bits[quad];
		int last_quad_bitmask = quad_bits[last_quad];

		synchronized(PADLOCK)
		{
			PadNewpress.ButtonBits = (PadNewpress.ButtonBits & DPAD_CLEAR_MASK) | (quad_bitmask & (~last_quad_bitmask));
			PadReleased.ButtonBits = (PadReleased.ButtonBits & DPAD_CLEAR_MASK) | ((~quad_bitmask) & (last_quad_bitmask));
		}
	}

	public static void QuadUp(int last_quad)
	{
		synchronized(PADLOCK)
		{
			// The released d-pad bits come from PadHeld and PadNewpress, not from last_quad. A
			// newpress just set by SetQuad stays, so GetKeypads sees it pressed and released, and
			// held d-pad bits are cleared, so no direction stays down.
			PadReleased.ButtonBits &= DPAD_CLEAR_MASK;
			PadReleased.ButtonBits |= (PadHeld.ButtonBits | PadNewpress.ButtonBits) & DPAD_MASK;

			PadHeld.ButtonBits &= DPAD_CLEAR_MASK;
		}
	}

	public static void KeybDPADUp()
	{
		synchronized(PADLOCK)
		{
			// Whatever d-pad direction was held becomes this frame's release, then newpress and
			// held d-pad bits are cleared.
			PadReleased.ButtonBits &= DPAD_CLEAR_MASK;
			PadReleased.ButtonBits |= PadHeld.ButtonBits & DPAD_MASK;

			PadNewpress.ButtonBits &= DPAD_CLEAR_MASK;
			PadHeld.ButtonBits &= DPAD_CLEAR_MASK;
		}

	}


	public static void DumpPads()
	{
	}

	/**
	 * @param pads per DS layout, pads[0] is buttons pressed this frame
	 */
	public static void GetKeypads(int[] pads)
	{
		// pads needs at least three entries; pads[1] is not reset here and must hold the previous
		// call's held mask, since the next steps update it rather than rebuild it.
		pads[0] = 0;
		pads[2] = 0;

		synchronized(PADLOCK)
		{
			pads[0] = PadNewpress.ButtonBits; // this frame's newpresses
			// XOR flips each bit that was newly pressed or released. With up held (0x40), right
			// pressed (0x100) and up released (0x40), the result is 0x100; a bit both pressed and
			// released in one frame flips twice and keeps its old state. The XOR expects a
			// newpress bit not to be held already and a released bit to be held.
			pads[1] ^= pads[0] ^ PadReleased.ButtonBits; // All buttons being held now

			// Copied back so CheckHeldButton and the d-pad release methods see the same held mask
			// as the caller.
			PadHeld.ButtonBits = pads[1];

			pads[2] = PadReleased.ButtonBits;

			// Newpress and released are emptied, so each press or release is reported by exactly
			// one GetKeypads call.
			PadNewpress.ButtonBits = 0;
			PadReleased.ButtonBits = 0;
		}
	}

	public void closedownplayer()
	{

	}

	/**
	 * Only logs the value; no volume is changed here.
	 */
	public static void SndSetVolume(int vol)
	{
		Log.i("HARDWARE", "Setting volume to " + vol);
	}

	/**
	 * Clears the menu flags and shows the touch buttons again; mStatsOn, mDashOn and DIAGButtonVis
	 * are not touched, so the HUD stats stay as they were.
	 */
	public static void MenuOff()
	{
		mMenuOn = false;
		mInventoryOn = false;
		mItemMenuOn = false;
		mStartMenuOn = false;
		mContinueMenuOn = false;
		mRescueMenuOn = false;
		mWeapInfoOn = false;
		mProceedMenuOn = false;
		mClearMenuOn = false;
		Hardware.mExplMenuOn = false;
		Hardware.mStatusMenuOn = false;
		Hardware.mRankingMenuOn = false;
		Hardware.mNoteworthyMenuOn = false;
		Hardware.mMenagerieMenuOn = false;

		PVEFC.AButtonVis = true;
		PVEFC.BButtonVis = true;
		PVEFC.XButtonVis = true;
		PVEFC.LButtonVis = true;
		PVEFC.DPADButtonVis = true;
		PVEFC.MAPButtonVis = true;
		PVEFC.VHButtonVis = true;
		PVEFC.CROWButtonVis = true;
		PVEFC.ROTATEButtonVis = true;
	}

	/**
	 * Turns drag distance into single menu steps: dy builds up in MenuY only while MenuIndex can
	 * still move that way, and once MenuY passes ±16 it resets to 0 and one up or down press and
	 * release is queued. Four drags of +5 give 5, 10, 15 and 20, and only the fourth moves down a
	 * row.
	 */
	public static void ScrollMenu(int dy)
	{
	    int buffer = MenuTop + (MenuTop >> 1);
	    if(buffer <= 1) buffer = 2;

		// up=-1
	    if((dy < 0 && MenuIndex > 0) || (dy > 0 && MenuIndex < MenuTop))
	    {
			// A negative dy means upward movement, matching the MenuIndex > 0 check above.
			MenuY += dy;

	        if(MenuY > MENU_SCROLL_THRESHHOLD)
	        {
	            MenuY = 0;
	            // SetQuad plus QuadUp leaves the direction both pressed and released in the same
	            // frame, so GetKeypads reports one tap and nothing stays held.
	            SetQuad(QUAD_DOWN);
	            QuadUp(QUAD_DOWN);
	        }
	        else if(MenuY < -MENU_SCROLL_THRESHHOLD)
	        {
	            MenuY = 0;
	            SetQuad(QUAD_UP);
	            QuadUp(QUAD_UP);
	        }
	    }
	}

    /**
     * Places the accumulator in the middle of the band for MenuIndex so that ScrollMenuAccum's
     * next division gives the current row back. With mHeight 480 and MenuTop 3 each row is 120
     * high, and MenuIndex 2 gives 240.
     */
    static public void SetScrollAccumulator()
    {
		int buffer;

		if(MenuTop < 1)
		{
			Log.i("HW", "**** WARNING SetScrollAccum **** MenuTop=" + MenuTop);
			// A MenuTop below 1 would make the row height the whole screen or divide by zero, so
			// half the height is used instead.
			buffer = mHeight / 2;
		}
		else buffer = mHeight / (MenuTop + 1);

        ScrollAccumulator = MenuIndex * buffer;
    }

	/**
	 * Rows are equal bands of mHeight / (MenuTop + 1). dy is added and clamped, the target row is
	 * the accumulator divided by the band height, and when it differs from MenuIndex a single up
	 * or down tap is queued. Only one step is sent per call, so a large jump takes several calls.
	 * Example: bands of 120, accumulator 240 at row 2, dy +130 gives 370, row 3, one step down.
	 */
	static public void ScrollMenuAccum(int dy)
	{
	    int buffer;

		if(MenuTop < 1)
		{
			Log.i("HW", "**** WARNING **** MenuTop=" + MenuTop);
			buffer = mHeight / 2;
		}
		else buffer = mHeight / (MenuTop + 1);

        ScrollAccumulator += dy;

        // Below 0 it pins to 0; above buffer * (MenuTop + 1) it pins to buffer * MenuTop, the
        // start of the last row, e.g. 360 for bands of 120 and MenuTop 3.
        if(ScrollAccumulator < 0) ScrollAccumulator = 0;
        else if(ScrollAccumulator > buffer * (MenuTop + 1)) ScrollAccumulator = buffer * MenuTop; // overshoots bottom but stays

		int sdy;

		// With no valid MenuTop the row is the accumulator divided by 2, not by the half-screen
		// band used above.
		if(MenuTop < 1)
			sdy = ScrollAccumulator / 2;
		else sdy = ScrollAccumulator / buffer;

		if(sdy != MenuIndex)
		{
			if(sdy > MenuIndex)
			{
				SetQuad(QUAD_DOWN);
				QuadUp(QUAD_DOWN);
			}
			else
			{
				SetQuad(QUAD_UP);
				QuadUp(QUAD_UP);
			}
		}
    }

	/**
	 * Stores the highlight position and size used by the text draw methods, and the index and last
	 * row that the scroll methods test against.
	 */
	static public void SetMenuRow(int x, int row, int value, int top, int width)
	{
	    MenuX = x;
		MenuWidth = width;
	    MenuRow = row; // row
	    MenuIndex = value;
	    MenuTop = top;
	}

	/**
	 * Scroll state is reset on each call. Flags set here stay on until MenuOff, TurnOffMenu or a
	 * TYPE_RESETBG request clears them; ANDOKMENU and unknown types only reset the scroll values.
	 */
	static public void TurnOnMenu(int menutype)
	{
		ScrollAccumulator = 0; // default, overriden elsewhere
		CurrScrollStart = 0;
		// Several menu types switch others off so only one background draws. The TYPE_MENUTEXT
		// case in ProcessRequest keeps a similar table, where ANDCLEARMENU also sets mInventoryOn
		// and mStatsOn is left alone.
		switch(menutype)
		{
			case ANDINVMENU:
				mInventoryOn = true;
				break;
			case ANDITEMMENU:
				mItemMenuOn = true;
				break;
			case ANDWEAPINFO:
				mWeapInfoOn = true;
				break;
			case ANDSTARTMENU:
				mInventoryOn = true;
				mStartMenuOn = true;
                mStatsOn = false;
				break;
			case ANDPROCEEDMENU:
				mProceedMenuOn = true;
				mInventoryOn = false;
				break;
			case ANDEXPLMENU:
				mExplMenuOn = true;
				mInventoryOn = false;
				mWeapInfoOn = false;
				mItemMenuOn = false;
				break;
			case ANDSTATUSMENU:
				mStatusMenuOn = true;
				mInventoryOn = false;
				mWeapInfoOn = false;
				mExplMenuOn = false;
				mItemMenuOn = false;
				break;
			case ANDRANKINGMENU:
				mRankingMenuOn = true;
				break;
			case ANDNOTEWORTHYMENU:
				mNoteworthyMenuOn = true;
				break;
			case ANDCONTINUEMENU:
				mInventoryOn = true;
				mContinueMenuOn = true;
                mStatsOn = false;
				break;
			case ANDMENAGERIEMENU:
				mMenagerieMenuOn = true;
				PVEFC.AButtonVis = false; // turn all this off too when these menus about
				PVEFC.XButtonVis = false;
				PVEFC.LButtonVis = false;
				PVEFC.MAPButtonVis = false;
				PVEFC.DIAGButtonVis = false;
				PVEFC.VHButtonVis = false;
				PVEFC.CROWButtonVis = false;
				PVEFC.ROTATEButtonVis = false;
				break;
			case ANDCLEARMENU:
				mClearMenuOn = true;
				break;
			case ANDRESCUEMENU:
				mInventoryOn = true;
				mStartMenuOn = true;
                mStatsOn = false;
				mRescueMenuOn = true;
				break;
			default:
				break;
		}
	}

	/**
	 * Only five menu types are switched off here; the others, such as inventory, start and
	 * continue, are cleared only by MenuOff or TYPE_RESETBG.
	 */
	static public void TurnOffMenu(int menutype)
	{
		switch(menutype)
		{
			case ANDITEMMENU:
				mItemMenuOn = false;
				break;
			case ANDSTATUSMENU:
				mStatusMenuOn = false;
				break;
			case ANDRANKINGMENU:
				mRankingMenuOn = false;
				break;
			case ANDNOTEWORTHYMENU:
				mNoteworthyMenuOn = false;
				break;
			case ANDMENAGERIEMENU:
				mMenagerieMenuOn = false;
				break;
			default:
				break;
		}
	}

	/**
	 * Accepts -31 to 0, where 0 is off and lower is darker; values outside that range are ignored
	 * and the old level stays.
	 */
	public static void SetBrightness(int level)
	{
		if(level >= -31 && level <= 0)
			mBrightness = level;
	}

	public static int getBrightness()
	{
		return(mBrightness);
	}

	/**
	 * Creates the 64x64 fade image once and fills it black; later calls do nothing while
	 * sFadeImage is set.
	 */
	private static void initImages()
	{
		if(sFadeImage == null)
		{
			try
			{
				sFadeImage = new Image(64, 64);
			}
			catch (SlickException e)
			{
				e.printStackTrace();
			}
			Graphics gfx = null;
			try
			{
				gfx = sFadeImage.getGraphics();
			}
			catch (SlickException e)
			{
				e.printStackTrace();
			}

			if(gfx != null)
			{
				gfx.setColor(Color.black);
				gfx.fillRect(0, 0, sFadeImage.getWidth(), sFadeImage.getHeight());
			}
		}
	}

	/**
	 * Repaints the existing fade image black, so it needs initImages to have created sFadeImage
	 * first.
	 */
	private static void reFill()
	{
		Graphics gfx = null;
		try
		{
			gfx = sFadeImage.getGraphics();
		}
		catch (SlickException e)
		{
			e.printStackTrace();
		}
		if(gfx != null)
		{
			gfx.setColor(Color.black);
			gfx.fillRect(0, 0, sFadeImage.getWidth(), sFadeImage.getHeight());
		}
	}

	/**
	 * Level 0 draws nothing. Otherwise the overlay alpha is -level / 30: -15 gives 0.5, and -30
	 * and -31 both give 1.0, full black over the whole display mode.
	 */
	public static void DrawBrightness(Graphics g)
	{
		if(mBrightness < 0)
		{
			if(mBrightness < -30)
			{
				// fadeColor is shared with DrawFade, which sets its own alpha each time it draws.
				fadeColor.a = 1.0f;
			}
			else
				fadeColor.a = (-mBrightness*1.0f)/30.0f;
			g.setColor(fadeColor);
			g.fillRect(0, 0, DispMode.sCURR_DISPLAY_MODE_WIDTH, DispMode.sCURR_DISPLAY_MODE_HEIGHT);
		}
	}

	public static void DrawTextAndroid(Graphics g)
	{
		int iconcode = 0;
		int iconframe = 0;

		if(mInventoryOn || mExplMenuOn || mItemMenuOn || mProceedMenuOn || mStatusMenuOn ||
           mMenagerieMenuOn || mMenuOn || ScrollCredits)
		{
			if(!mRankingMenuOn && !mNoteworthyMenuOn && !mMenagerieMenuOn && !mExplMenuOn) // goofy HACK
			{
				// MenuOn sets MenuRow to -1, which keeps the highlight hidden until a real row is
				// set.
				if(MenuRow > 0) // index, not quantity
				{
					if(mStartMenuOn || mContinueMenuOn)
					{
						if(mStatusMenuOn)
						{
							g.pushTransform();
							g.translate(10, 8);
							g.scale(0.65f, 0.9f);
							g.setColor(Color.yellow);
							// The width multiplier TextHighlightReduceWidthFactor is 4 / screen
							// width, so the box shrinks to a thin marker scaled by MenuWidth.
							g.drawRect(MenuX*8*ScaleX, MenuRow*8*1.2f*ScaleY,
								MenuWidth*8*ScaleX*TextHighlightReduceWidthFactor, 8*0.8f*ScaleY);

							g.popTransform();
						}
						else
						{
							g.pushTransform();
							g.scale(0.65f, 0.9f);
							g.setColor(Color.yellow);
							g.drawRect(MenuX*8*ScaleX, MenuRow*8*1.2f*ScaleY,
									MenuWidth*8*ScaleX*TextHighlightReduceWidthFactor, 8*0.8f*ScaleY);
							g.popTransform();
						}
					}
					else
					{
						g.pushTransform();
						g.translate(40, 72);
						g.scale(0.7f, 1.0f);

						g.drawRect(MenuX*8*ScaleX, MenuRow*8*1.2f*ScaleY,
							MenuWidth*8*ScaleX*TextHighlightReduceWidthFactor, 8*1.2f*ScaleY);
						g.popTransform();
					}
				}
			}

			// Lines stay null until a TYPE_CLEARTEXT, TYPE_RESETBG or TYPE_OUTPUTTEXT request
			// fills them.
			for(int i = 0; i < NUM_TEXT_LINES; i++)
			{
				if(TextLines[i] != null)
				{
					if(mStartMenuOn || mContinueMenuOn)
					{
						g.pushTransform();
						g.scale(0.7f, 0.9f);
						g.translate(0, -20);
						g.drawString(TextLines[i], 0, (int)(1.2f*(i + 1)*8*ScaleY));
						g.popTransform();
					}
					else if(mMenagerieMenuOn)
					{
						if(PVEFC.LANG_LOCALE == PVEFC.LANG_LOCALE_JA && i >= 17 && i <= 18)
						{
							if(i == 17) {
								g.drawString(TextLines[i], -8, 				1.2f*(i + 1)*8*ScaleY);
							}
							else
							{
								g.drawString(TextLines[i], -8, 				1.2f*(i + 1)*8*ScaleY);
							}
						}
						else
						{
							if(i == 17) {
								g.drawString(TextLines[i], 0, 				1.2f*(i + 1)*8*ScaleY);
							}
							else
							{
								g.drawString(TextLines[i], 0, 				1.2f*(i + 1)*8*ScaleY);
							}
						}
					}
					else if (ScrollCredits)
					{
						// Credits scroll by moving the whole text block up by CreditsY, which
						// ProcessHWBuffer takes from background 0's y scroll.
						g.pushTransform();
						g.translate(0, -(CreditsY*ScaleY));
						g.drawString(TextLines[i], 0, 1.2f*(i + 1)*8*ScaleY);

						g.popTransform();
					}
					else
					{
						g.pushTransform();

                        // The ranking line is drawn twice: once clipped to the left strip 176
                        // units wide, and once shifted left, shrunk to 0.8 and clipped to the
                        // 80-unit strip to its right, so one string shows in two columns at two
                        // sizes.
                        if(mRankingMenuOn)
                        {
                            g.translate(40, 72);
                            g.scale(0.7f, 1.0f);

                            g.pushTransform();
                            g.setClip(0, 0, (int)(176 * ScaleX), (int)(192 * ScaleY));
                            g.drawString(TextLines[i], 0, 1.2f*(i + 1)*8*ScaleY);
                            g.popTransform();

                            g.pushTransform();
                            g.translate(-64 * ScaleX, 8*ScaleY);
                            g.scale(0.8f, 0.8f);
                            g.setClip((int)(176 * ScaleX), 0, (int)(80 * ScaleX), (int)(192 * ScaleY));
                            g.drawString(TextLines[i], 0, 1.2f*(i + 1)*8*ScaleY);
                            g.popTransform();
                        }
						else
                        {
                            g.translate(40, 72);
                            g.scale(0.7f, 1.0f);

                            g.drawString(TextLines[i], 0, 1.2f*(i + 1)*8*ScaleY);
                        }

						g.popTransform();
					}
				}
			}

			g.pushTransform();
			g.translate(30, 64);
			g.scale(0.7f, 1.0f);

            // This extra transform is pushed only for ranking or noteworthy screens and popped
            // further down under the same test, so the two flags must not change while this method
            // runs.
            if(mRankingMenuOn)
            {
                g.pushTransform();
                g.scale(0.75f, 0.8f);
                g.translate(0, 20);
            }
            else if(mNoteworthyMenuOn)
            {
                g.pushTransform();
                g.scale(0.75f, 0.6f);
                g.translate(0, 30);
            }

			for(int i = 0; i < NUM_INV_TEXT_LINES; i++)
			{
				if(InvTextLines[i] != null)
				{
					if(!DRAW_ITEM_ICONS)
						g.drawString(InvTextLines[i], 16, 1.2f*(i + 1)*8*ScaleY);
					else
					{
						g.pushTransform();

						g.translate(10, 8);

						// Empty lines are skipped, since codePointAt(0) would fail on them.
						if(InvTextLines[i].length() > 0)
						{
                            // The first code point doubles as the item icon code; below 32 the
                            // rest of the line, kept in InvTextLinesJustText, is drawn as text and
                            // the icon sprite is drawn beside it.
                            iconcode = InvTextLines[i].codePointAt(0);
                            // codes below 32 are item icons
                            if(iconcode < 32)
                            {
                                g.pushTransform();

                        		g.translate(0, -20);

                                g.drawString(InvTextLinesJustText[i], 32*honeycombfactor,
                                        1.2f*(i + 1)*8*ScaleY);

                                g.popTransform();

                                ItemIcon.mXPos = (int)(16*honeycombfactor);
                                ItemIcon.mYPos = (int)(1.2f*i*8*ScaleY + 4);
                                // Icon frames are offset by 2 from the code, so code 5 shows frame
                                // 3.
                                iconframe = iconcode - 2;

                                ItemIcon.setFrames(iconframe, iconframe);
                                ItemIcon.Update(System.currentTimeMillis());
                                ItemIcon.drawMe(g);
                            }
                			else g.drawString(InvTextLines[i],16*honeycombfactor, 1.2f*(i + 1)*8*ScaleY);
						}

						g.popTransform();
					}
				}
			}

            if(mRankingMenuOn || mNoteworthyMenuOn)
                g.popTransform();

			g.popTransform();
		}
	}

    /**
     * Lays text on a grid of mHeight / 24 rows and columns of 55% of mWidth over 32; with 720 by
     * 1280 that is 30-pixel rows and 22-pixel columns. Only the first 22 of the 24 text lines are
     * drawn, as the loop uses the inventory line count.
     */
    static public void DrawTextWindows(Graphics g)
    {
        int iconcode = 0;
        int iconframe = 0;
        int shiftright = 10;
        int texthi = mHeight / NUM_TEXT_LINES;
        int textwid = (int)((mWidth * 0.55f)/NUM_INV_CHARS_ACROSS);


        if(mInventoryOn || mExplMenuOn || mItemMenuOn || mProceedMenuOn || mStatusMenuOn ||
           mMenagerieMenuOn || mMenuOn || ScrollCredits)
        {
            if(!mRankingMenuOn && !mNoteworthyMenuOn && !mMenagerieMenuOn && !mExplMenuOn) // goofy HACK
            {
                if(MenuRow > 0) // index, not quantity
                {
                    // The arrow sits at four times the grid position, e.g. MenuX 1 and MenuRow 2
                    // with 22 by 30 cells gives (98, 240).
                    GameTest.arrow.setPosition(4 * MenuX * textwid + shiftright,
                                               4 * MenuRow * texthi);
                    g.pushTransform();
                    GameTest.arrow.drawMe(g);
                    g.popTransform();
                }
            }

            g.setColor(Color.white);
            for(int i = 0; i < NUM_INV_TEXT_LINES; i++)
            {
                if(TextLines[i] != null && TextLines[i].length() > 0)
                {
                    g.pushTransform();
                    if(mMenagerieMenuOn)
                    {
                        g.translate(GameTest.screenwidth/5, 0);
                        g.scale(1.4f, 1.2f);
                    }
                    else if(!mRankingMenuOn && !mNoteworthyMenuOn)
                        g.scale(1.4f, 1.0f);
                    else g.scale(0.9f, 0.9f);

                    if(mMenagerieMenuOn)
                    {
                        if(i == 17) g.setColor(CharmHdrPaint);
                        else g.setColor(Color.white);
                        // Menagerie lines are cut to 32 chars; TextLines are filled to 48 chars by
                        // the request handlers, so the cut does not run past the end.
                        g.drawString(TextLines[i].substring(0, 32), shiftright, i * texthi);
                    }
                    else g.drawString(TextLines[i], shiftright, i * texthi);

                    g.popTransform();
                }
            }

            g.setColor(Color.white);
            for(int i = 0; i < NUM_INV_TEXT_LINES; i++)
            {
                if(InvTextLines[i] != null && InvTextLines[i].length() > 0)
                {
                    // Lines whose first code point is below 32 carry an item icon; its frame is
                    // the code minus 2, drawn at x 32 with the text at 48.
                    iconcode = InvTextLines[i].codePointAt(0);

                    if(iconcode < 32)
                    {
                        g.pushTransform();

                        g.scale(1.4f, 1.0f);
                        g.drawString(InvTextLinesJustText[i], 48, i*texthi);

                        g.popTransform();

                        ItemIcon.mXPos = 32;
                        ItemIcon.mYPos = i * texthi  + 0;
                        iconframe = iconcode - 2;

                        ItemIcon.setFrames(iconframe, iconframe);
                        ItemIcon.Update(System.currentTimeMillis());
                        ItemIcon.drawMe(g);
                    }
                    else
                    {
                        g.pushTransform();
                        if(!mRankingMenuOn && !mNoteworthyMenuOn) g.scale(1.4f, 1.0f);
                        else {g.scale(0.8f, 0.68f);}
                        g.drawString(InvTextLines[i], 32,i*texthi);
                        g.popTransform();
                    }
                }
            }
        }
    }



    /**
     * Draws through the main TrueType font in white rather than through g's current font.
     */
    static private void g_drawString(String s, float x, float y) {
        GameTest.mainfont_ttf.drawString(x, y, s, Color.white);
    }
    /**
     * Ignores x and centers the string horizontally on the screen: with a width of 1280 and a
     * 300-pixel string it starts at 490.
     */
    static private void g_drawStringWithColorCtr(String s, float x, float y, Color c) {
        int wid = GameTest.mainfont_ttf.getWidth(s);

        GameTest.mainfont_ttf.drawString(GameTest.screenwidth/2 - wid/2, y, s, c);
    }
    static private void gspecial_drawString(String s, float x, float y) {
        GameTest.specialfont_ttf.drawString(x, y, s, Color.white);
    }

    /**
     * Same layout as DrawTextWindows but with TrueType fonts, a 50% width column grid and offsets
     * taken from window and screen size. Menagerie lines are centered and colored by row, ranking
     * and noteworthy lines use the special font, and other lines use the main font.
     */
    static public void DrawTextWindowsTTF(Graphics g)
    {
        int iconcode = 0;
        int iconframe = 0;
		// MenuX 0 and 1 both map to 0.5, and from 2 up the arrow moves one extra column, so MenuX
		// 2 gives 3 and MenuX 5 gives 6.
		float local_menuX = MenuX < 2 ? MenuX - 0.5f : MenuX + 1; // goofy HACK too!
		if(MenuX < 1) local_menuX = 0.5f;

        int shiftright = (int)(0.03f*GameTest.winx);
        int texthi = mHeight / NUM_TEXT_LINES;
        int textwid = (int)((mWidth * 0.5f)/NUM_INV_CHARS_ACROSS);
        int iconx = 2*textwid + textwid/4;
        // Icon-line text starts 7% of the window width in for the HUGE display mode and 7.5%
        // otherwise.
        float invoffset = GameTest.DISPLAY_MODE.equals(GameTest.DisplayMode.HUGE) ?
				0.07f*GameTest.winx : 0.075f*GameTest.winx;

        int ranknote_hdrx;
        int ranknote_bodyx;

        // Header and body x for the ranking and noteworthy screens: both 6.25% of the screen width
        // in the default mode, otherwise 5% and 6%.
        if (GameTest.DISPLAY_MODE.equals(GameTest.DisplayMode.DEFAULT))
        {
			ranknote_hdrx = (int) (GameTest.screenwidth * 0.0625f);
			ranknote_bodyx = (int) (GameTest.screenwidth * 0.0625f);
        } else {
			ranknote_hdrx = (int) (GameTest.screenwidth * 0.05f);
			ranknote_bodyx = (int) (GameTest.screenwidth * 0.06f);
		}

        if(mInventoryOn || mExplMenuOn || mItemMenuOn || mProceedMenuOn || mStatusMenuOn ||
           mMenagerieMenuOn || mMenuOn || ScrollCredits)
        {
            if(!mRankingMenuOn && !mNoteworthyMenuOn && !mMenagerieMenuOn && !mExplMenuOn) // goofy HACK
            {
                if(MenuRow > 0) // index, not quantity
                {
                    // The arrow's x is the adjusted column times the column width, and its y is
                    // MenuRow times the row height.
                    GameTest.arrow.mXPos = (int)(local_menuX * textwid);
                    GameTest.arrow.mYPos = MenuRow * texthi;
                    g.pushTransform();
                    GameTest.arrow.drawMe(g);
                    g.popTransform();
                }
            }

            g.setColor(Color.white);
            for(int i = 0; i < NUM_INV_TEXT_LINES; i++)
            {
                if(TextLines[i] != null && TextLines[i].length() > 0)
                {
                    g.pushTransform();
					// Every menagerie line drops by 1/40 of the screen height, and lines from 17
					// on drop a further 1/10 to leave a gap above the lower block.
					if(mMenagerieMenuOn) g.translate(0, GameTest.screenheight/40);
                    if(mMenagerieMenuOn)
                    {
                        if (i >= 17) g.translate(0, GameTest.screenheight / 10);

                        if(i == 17)
                        {
                            g_drawStringWithColorCtr(TextLines[i].substring(0, 32), shiftright, i * texthi, CharmHdrPaint);
                        }
                        else if(i == 2)
                        {
                            if(TextLines[i].contains("FOE"))
                                g_drawStringWithColorCtr(TextLines[i].substring(0, 32), shiftright, i * texthi, Color.red);
                            else
                                g_drawStringWithColorCtr(TextLines[i].substring(0, 32), shiftright, i * texthi, Color.white);
                        }
                        else
                        {
                            g_drawStringWithColorCtr(TextLines[i].substring(0, 32), shiftright, i * texthi, Color.white);
                        }
                    }
                    else if(!mRankingMenuOn && !mNoteworthyMenuOn)
                    {
                        g_drawString(TextLines[i], shiftright, i * texthi);
                    }
                    else
                    {
                        // Ranking and noteworthy lines shift slightly left and up before drawing
                        // with the special font at the header x.
                        g.translate(-(GameTest.screenwidth/25), -GameTest.screenheight/200);
                        if(TextLines[i] != null) gspecial_drawString(TextLines[i], ranknote_hdrx, i*texthi);
                    }

                    g.popTransform();
                }
            }
            g.setColor(Color.white);
            for(int i = 0; i < NUM_INV_TEXT_LINES; i++)
            {
                if(InvTextLines[i] != null && InvTextLines[i].length() > 0)
                {
                    iconcode = InvTextLines[i].codePointAt(0);

                    // Icon lines draw the text after the icon code at invoffset and the icon
                    // sprite at iconx, which is 2.25 columns in.
                    if(iconcode < 32)
                    {
                        g.pushTransform();
                        g_drawString(InvTextLinesJustText[i], invoffset, i*texthi);
                        g.popTransform();

                        ItemIcon.mXPos = iconx;
                        ItemIcon.mYPos = i * texthi  + 0;
                        iconframe = iconcode - 2;
                        ItemIcon.setFrames(iconframe, iconframe);
                        ItemIcon.Update(System.currentTimeMillis());
                        ItemIcon.drawMe(g);
                    }
                    else
                    {
                        g.pushTransform();
                        // Lines without an icon use the main font at x 48, or the special font at
                        // the body x for ranking and noteworthy screens.
                        if (!mRankingMenuOn && !mNoteworthyMenuOn) g_drawString(InvTextLines[i], 48, i*texthi);
                        else
                        {
                            g.translate(-GameTest.screenwidth/30, 0);
                            gspecial_drawString(InvTextLines[i], ranknote_bodyx, i * texthi);
                        }
                        g.popTransform();
                    }
                }
            }
        }
    }

    /**
     * Same structure as DrawTextWindows with every scale at 1.0 except the 0.9 used for ranking
     * and noteworthy text lines.
     */
    static public void DrawTextWindowsUNUSED(Graphics g)
    {
        int iconcode = 0;
        int iconframe = 0;
        int shiftright = 10;
        int texthi = mHeight / NUM_TEXT_LINES;
        int textwid = (int)((mWidth * 0.55f)/NUM_INV_CHARS_ACROSS);

        if(mInventoryOn || mExplMenuOn || mItemMenuOn || mProceedMenuOn || mStatusMenuOn ||
           mMenagerieMenuOn || mMenuOn || ScrollCredits)
        {
            if(!mRankingMenuOn && !mNoteworthyMenuOn && !mMenagerieMenuOn && !mExplMenuOn) // goofy HACK
            {
                if(MenuRow > 0) // index, not quantity
                {
                    GameTest.arrow.setPosition(4 * MenuX * textwid + shiftright,
                                               4 * MenuRow * texthi);
                    g.pushTransform();
                    GameTest.arrow.drawMe(g);
                    g.popTransform();
                }
            }

            g.setColor(Color.white);
            for(int i = 0; i < NUM_INV_TEXT_LINES; i++)
            {
                if(TextLines[i] != null && TextLines[i].length() > 0)
                {
                    g.pushTransform();
                    if(mMenagerieMenuOn)
                    {
                        g.translate(GameTest.screenwidth/5, 0);
                        g.scale(1.0f, 1.0f);
                    }
                    else if(!mRankingMenuOn && !mNoteworthyMenuOn)
                        g.scale(1.0f, 1.0f);
                    else g.scale(0.9f, 0.9f);

                    if(mMenagerieMenuOn)
                    {
                        if(i == 17) g.setColor(CharmHdrPaint);
                        else g.setColor(Color.white);
                        g.drawString(TextLines[i].substring(0, 32), shiftright, i * texthi);
                    }
                    else g.drawString(TextLines[i], shiftright, i * texthi);

                    g.popTransform();
                }
            }

            g.setColor(Color.white);
            for(int i = 0; i < NUM_INV_TEXT_LINES; i++)
            {
                if(InvTextLines[i] != null && InvTextLines[i].length() > 0)
                {
                    iconcode = InvTextLines[i].codePointAt(0);

                    if(iconcode < 32)
                    {
                        g.pushTransform();

                        g.scale(1.0f, 1.0f);
                        g.drawString(InvTextLinesJustText[i], 48, i*texthi);

                        g.popTransform();
                        ItemIcon.mXPos =  32;
                        ItemIcon.mYPos = i * texthi  + 0;
                        iconframe = iconcode - 2;

                        ItemIcon.setFrames(iconframe, iconframe);
                        ItemIcon.Update(System.currentTimeMillis());
                        ItemIcon.drawMe(g);
                    }
                    else
                    {
                        g.pushTransform();

                        if(!mRankingMenuOn && !mNoteworthyMenuOn) g.scale(1.0f, 1.0f);
                        else g.scale(1.0f, 1.0f);

                        g.drawString(InvTextLines[i], 32,i*texthi);

                        g.popTransform();
                    }
                }
            }
        }
    }

	/**
	 * Draws the menu backgrounds at their native image size under fixed translate and scale steps,
	 * in the order inventory, item, weapon info, proceed, clear, explanation and status.
	 */
	public static void DrawMenuBgsAndroid(Graphics g)
	{
		// This outer transform is skipped for the start and continue menus, and the pop at the end
		// of the method uses the same test, so the flags must not change in between.
		if(!mStartMenuOn && !mContinueMenuOn)
		{
			g.pushTransform();
			g.translate(30, 72);
			g.scale(0.72f, 1.0f);
		}

		// The inventory background is picked in three ways: the start menu scales it down by 0.5
		// and 0.8, the continue menu uses its own image with a wider scale for Japanese, and any
		// other menu draws it shifted by (10, 8).
		if(mInvMenuBg != null && mInventoryOn)
		{
			if(mStartMenuOn)
			{
				g.pushTransform();

				g.scale(0.5f, 0.8f);
				g.scale(GameTest.winfactor, GameTest.winfactor);
				g.drawImage(mInvMenuBg, mInvMenuRect.left, mInvMenuRect.top);

				g.popTransform();
			}
			else if(mContinueMenuOn)
			{
				g.pushTransform();
                if(PVEFC.LANG_LOCALE == PVEFC.LANG_LOCALE_JA)
                    g.scale(0.96f, 0.9f);
				else g.scale(0.9f, 0.9f);
				g.drawImage(mContMenuBg, mContMenuRect.left, mContMenuRect.top);

				g.popTransform();
			}
			else
			{
				// overall menu shift
				g.pushTransform();
				g.translate(10, 8);
				g.scale(GameTest.winfactor, GameTest.winfactor);
				g.drawImage(mInvMenuBg, mInvMenuRect.left, mInvMenuRect.top);
				g.popTransform();
			}
		}

		if(mItemMenuBg != null && mItemMenuOn)
		{
			g.pushTransform();
			g.translate(16, 0);
			g.drawImage(mItemMenuBg, mItemMenuRect.left, mItemMenuRect.top);
			g.popTransform();
		}

		if(mWeapInfoBg != null && mWeapInfoOn)
		{
			g.drawImage(mWeapInfoBg, mWeapInfoRect.left, mWeapInfoRect.top);
		}

		if(mProceedMenuBg != null && mProceedMenuOn)
		{
			g.pushTransform();
			g.translate(17, 0);
			g.drawImage(mProceedMenuBg, mProceedMenuRect.left, mProceedMenuRect.top);
			g.popTransform();
		}
		// The clear menu reuses the proceed background, shifted left by 98 times honeycombfactor.
		if(mProceedMenuBg != null && mClearMenuOn)
		{
			g.pushTransform();
			g.translate(-98 * honeycombfactor, 0);
			g.drawImage(mProceedMenuBg, mProceedMenuRect.left, mProceedMenuRect.top);
			g.popTransform();
		}
		if(mExplMenuBg != null && mExplMenuOn)
		{
			g.pushTransform();
			g.translate(10, 8);
			g.drawImage(mExplMenuBg, mExplMenuRect.left, mExplMenuRect.top);
			g.popTransform();
		}
		if(mStatusMenuBg != null && mStatusMenuOn)
		{
			g.pushTransform();
			g.translate(10, 8);
			g.drawImage(mStatusMenuBg, mStatusMenuRect.left, mStatusMenuRect.top);
			g.popTransform();
		}

		if(!mStartMenuOn && !mContinueMenuOn) g.popTransform();
	}

	/**
	 * Stretches each active background over the whole mWidth by mHeight area; they are drawn in a
	 * fixed order, so later ones cover earlier ones, and the ranking line overlay comes last.
	 */
	public static void DrawMenuBgsWindows(Graphics g)
	{
		if(mInvMenuBg != null && mInventoryOn)
		{
			if(mStartMenuOn)
			{
				// The start menu picks its variant by GameTest.SUPPORTS_RESCUES, and the rescue
				// image is drawn over it when mRescueMenuOn is set.
				if(GameTest.SUPPORTS_RESCUES) {
					g.drawImage(mStartMenuWRescueBg, 0, 0, mWidth, mHeight, 0, 0,  // dest top/bot, src top/bot
							mStartMenuWRescueBg.getWidth(), mStartMenuWRescueBg.getHeight());
				}
				else
				{
					g.drawImage(mStartMenuBg, 0, 0, mWidth, mHeight, 0, 0,  // dest top/bot, src top/bot
							mStartMenuBg.getWidth(), mStartMenuBg.getHeight());
				}

				if(mRescueMenuOn) {
					g.drawImage(mRescueMenuBg, 0, 0, mWidth, mHeight, 0, 0,
							mRescueMenuBg.getWidth(), mRescueMenuBg.getHeight());
				}
			}
			else if(mContinueMenuOn)
			{
				g.drawImage(mContMenuBg, 0, 0, mWidth, mHeight, 0, 0,
					mContMenuBg.getWidth(), mContMenuBg.getHeight());
			}
			else if(mRankingMenuOn)
			{
				g.drawImage(mRankRankBg, 0, 0, mWidth, mHeight, 0, 0,
					mInvMenuBg.getWidth(), mInvMenuBg.getHeight());
			}
			else if(mNoteworthyMenuOn)
			{
				g.drawImage(mRankNoteBg, 0, 0, mWidth, mHeight, 0, 0,
						mInvMenuBg.getWidth(), mInvMenuBg.getHeight());
			}
			else
			{
				g.drawImage(mInvMenuBg, 0, 0, mWidth, mHeight, 0, 0,
						mInvMenuBg.getWidth(), mInvMenuBg.getHeight());
			}
		}

		if(mItemMenuBg != null && mItemMenuOn)
		{
			g.drawImage(mItemMenuBg, 0, 0, mWidth, mHeight, 0, 0,
					mItemMenuBg.getWidth(), mItemMenuBg.getHeight());
		}

		if(mWeapInfoBg != null && mWeapInfoOn)
		{
			g.drawImage(mWeapInfoBg, 0, 0, mWidth, mHeight, 0, 0,
					mWeapInfoBg.getWidth(), mWeapInfoBg.getHeight());
		}

		if(mProceedMenuBg != null && mProceedMenuOn)
		{
			g.drawImage(mProceedMenuBg, 0, 0, mWidth, mHeight, 0, 0,
					mProceedMenuBg.getWidth(), mProceedMenuBg.getHeight());
		}
		if(mProceedMenuBg != null && mClearMenuOn)
		{
			g.drawImage(mProceedMenuBg, 0, 0, mWidth, mHeight, 0, 0,
					mProceedMenuBg.getWidth(), mProceedMenuBg.getHeight());
		}
		if(mExplMenuBg != null && mExplMenuOn)
		{
			g.drawImage(mExplMenuBg, 0, 0, mWidth, mHeight, 0, 0,
					mExplMenuBg.getWidth(), mExplMenuBg.getHeight());
		}
		if(mStatusMenuBg != null && mStatusMenuOn)
		{
			g.drawImage(mStatusMenuBg, 0, 0, mWidth, mHeight, 0, 0,
					mStatusMenuBg.getWidth(), mStatusMenuBg.getHeight());
		}

		// The line overlay is drawn over the inventory background on ranking and noteworthy
		// screens.
		if(mRankNoteMenuLineBg  != null && (mRankingMenuOn || mNoteworthyMenuOn))
		{
			g.drawImage(mRankNoteMenuLineBg, 0, 0, mWidth, mHeight, 0, 0,
					mRankNoteMenuLineBg.getWidth(), mRankNoteMenuLineBg.getHeight());
		}
	}

	/**
	 * Draws the F1 and F2 hints, then the HP, fullness, floor and level strings and the two bars
	 * while mStatsOn is set. With shadow true everything is drawn in the dark shadow color, offset
	 * left and down, and the bars are skipped, so the bars come only from the pass with shadow
	 * false.
	 */
	public static void DrawStats(Graphics g, boolean shadow)
	{
        if (GameStateBannerAnim.sEggState.equals(EasterEggStates.GOT_EASTEREGG))
			g.setColor(sEggColor);
        else
			g.setColor(sStatsColor);

		// The shadow offset is pushed here and popped after the two hints, so it covers only them.
		if(shadow)
		{
			g.pushTransform();
			Color statpaint = sStatsColorShadow;
			g.translate(-1, 1);
			g.setColor(statpaint);
		}
		// always runs regardless
		if(infox == 0) getStatsLocationsNON(g);
        // Positions are worked out from the current font when infox is 0, which rescaleBgsSprites
        // sets, so the layout is measured again on the first draw after a resize.
        g.drawString(DOCS, infox, hpy - sBarWidth);
		g.drawString(KEYS, infox, fully - sBarWidth);

		if (shadow) g.popTransform();

		// The color chosen above stays on g, so the hints match the stats' color unless the shadow
		// pass overrides it.
		if(mStatsOn)
		{
			Color statpaint;
			// HP turns red at a quarter of the maximum or below: with mHPmax 40, 10 HP is red and
			// 11 is not.
			if(mHP > (mHPmax>>2))
				statpaint = sStatsColor;
			else
				statpaint = Color.red;

			if(shadow)
			{
				statpaint = sStatsColorShadow;
			}

			g.pushTransform();
			g.setColor(statpaint);

			if(shadow)
			{
				g.translate(-1.5f, 1);
			}

			// Strings are rebuilt from the StringBuffers only when ProcessHWBuffer saw a value
			// change; otherwise the last strings are reused.
			if(sHP_redo || sHPmax_redo) sHPstring = mHPsb.toString();
			if(sFULLNESS_redo) sFULLstring = mFULLsb.toString();
			if(sFloor_redo) sFloorstring = mFloorsb.toString();
			if(sLevel_redo) sLVstring = mLVsb.toString();

			if(sHPstring != null) g.drawString(sHPstring, hpx, hpy - sBarWidth); // from mHPchars
			if(sFULLstring != null) g.drawString(sFULLstring, hpx, fully - sBarWidth);
			if(sFloorstring != null) g.drawString(sFloorstring, floorx, hpy - sBarWidth);

			if(sLVstring != null) g.drawString(sLVstring, lvx, hpy - sBarWidth);

			float bw = g.getLineWidth();

			// Bars are drawn as a red full-length track with a gradient bar over it whose length
			// follows the value, each a RoundedRectangle rebuilt only when its length changes.
			if(!shadow)
			{
				float HPpercent;

				// HP length is in rule units: with 5 rules, 30 of 40 HP gives 3.75 rules, and with
				// sRuleWidth 36 that is 135 pixels of a 180-pixel track.
				HPpercent = (float) mNumHPRules * mHP / mHPmax;
				float startx = hpbarx;
				float lengthx = HPpercent*sRuleWidth;
				float maxx = startx + mNumHPRules * sRuleWidth;

				g.setLineWidth(sBarWidth);
				g.setAntiAlias(true);

				float barscale = 1.0f;
				// The red track is drawn only when the bar is not full.
				if(maxx != startx + lengthx)
				{
					g.setColor(mHPRedPaint);

					// Shapes are cached and rebuilt only when their length changes, so a steady
					// value allocates nothing per frame.
					if(maxx - startx != sHPredlen)
					{
						sHPredlen = maxx - startx;
						sHPRedRndRect = new RoundedRectangle(0, 0, sHPredlen, sBarWidth, 25*barscale);
					}
					g.pushTransform();
					g.translate(startx, hbary);
					if (sHPRedRndRect != null) g.fill(sHPRedRndRect, sHPRedGrad);
					g.popTransform();
				}

				g.setColor(mHPBluePaint);

				if(lengthx != sHPbluelen)
				{
					sHPbluelen = lengthx;
					sHPBlueRndRect = new RoundedRectangle(0, 0, sHPbluelen, sBarWidth, 25*barscale);
				}

				g.pushTransform();
				g.translate(startx, hbary);
				// A zero length, such as 0 HP, skips the blue bar and leaves only the track.
				if(sHPBlueRndRect != null && sHPbluelen > 0) g.fill(sHPBlueRndRect, sHPBlueGrad);
				g.popTransform();

				startx = hpbarx;
				// Fullness always uses a 4-rule track and mFULLNESS is a percentage: 50% with
				// sRuleWidth 36 fills 72 of 144 pixels.
				lengthx = 4*sRuleWidth*mFULLNESS/100;
				maxx = startx + 4*sRuleWidth;

				if(maxx != startx + lengthx)
				{
					g.setColor(mHPRedPaint);

					if(maxx - startx != sFULLredlen)
					{
						sFULLredlen = maxx - startx;
						sFULLRedRndRect = new RoundedRectangle(0, 0, sFULLredlen, sBarWidth, 25*barscale);
					}
					g.pushTransform();
					g.translate(startx, fbary);
					if (sFULLRedRndRect != null) g.fill(sFULLRedRndRect, sFULLRedGrad);
					g.popTransform();
				}

				g.setColor(mFULLBluePaint);

				if(lengthx != sFULLcyanlen)
				{
					sFULLcyanlen = lengthx;
					sFULLCyanRndRect = new RoundedRectangle(0, 0, sFULLcyanlen, sBarWidth, 25*barscale);
				}

				g.pushTransform();
				g.translate(startx, fbary);
				if(sFULLCyanRndRect != null && sFULLcyanlen > 0) g.fill(sFULLCyanRndRect, sFULLCyanGrad);
				g.popTransform();
			}

			// Restores the line width saved before the bars, since g is shared with later drawing.
			g.setLineWidth(bw);
			g.popTransform();
		}
	}

	/**
	 * Places the stats by fractions of the screen size. On a 1280 by 720 screen hpx is 384, hpbarx
	 * 524.8, hpy 11.25, fully 28.125, floorx 960 and lvx 160.
	 */
	static private void getStatsLocationsNON(Graphics g) // non scaled since TTF stateful
	{
		hpx = GameTest.screenwidth*0.30f;
		hpbarx = GameTest.screenwidth*0.41f;
		// docslen is measured only when a Graphics is given; rescaleBgsSprites passes null and
		// then zeroes infox so DrawStats measures again with the real font.
		if (g != null) {
            docslen = g.getFont().getWidth(KEYS) + g.getFont().getWidth(INFO_MEASURE) / 2;
            System.out.println("docslen is " + docslen);
        }

        // The hints are right-aligned by starting docslen pixels from the right edge.
        infox = GameTest.screenwidth - docslen;
        System.out.println("screenwidth is " + GameTest.screenwidth);
        System.out.println("infox is " + infox);

        // The bar tops sit 4 pixels above their text baselines.
        hpy = GameTest.screenheight/64.0f;
		fully = hpy*2.5f;
		hbary = hpy-4;
		fbary = fully-4;
		floorx = GameTest.screenwidth*0.75f;
		lvx = GameTest.screenwidth*0.125f;

	}

	/**
	 * Places the stats from the DS layout scale factors instead of screen fractions.
	 */
	static private void getStatsLocations(Graphics g)
	{
		hpx = 120*honeycombfactor;
		hpbarx = 105*ScaleX;
		hpy = 12*honeycombfactor;
		fully = hpy*2 - 4;
		hbary = hpy-4;
		fbary = fully-4;

		// These assignments replace the four before them, and all four are then raised by 10. With
		// honeycombfactor 2 the final values are hpy 10, fully 26, hbary 7.5 and fbary 22.
		hpy = 10*honeycombfactor;
		fully = hpy*2 - 4;
		hbary = hpy-2.5f;
		fbary = fully-4;

		floorx = ScaleX*190;
		infox = floorx + 75;
		lvx = 56*honeycombfactor;

		int lift = 10;
		hpy -= lift;
		fully -= lift;
		hbary -= lift;
		fbary -= lift;
	}

	/**
	 * Sets up everything that depends on the display size: bar sizes and gradients, the four
	 * backgrounds, scale factors, item icons, sprites, sprite bitmaps, the request ring and the
	 * menu images. It must run after the constructor, which allocates the arrays filled here.
	 */
	public static void GetBgsSprites(int wid, int hi)
	{
		mWidth = wid;
		mHeight = hi;

		// Bar sizes come from the screen height, not from hi, so they follow
		// GameTest.screenheight.
		sBarWidth = GameTest.screenheight*1.4f/100.0f;
		sBarWidthSkipper = sBarWidth*0.9f;
		sRuleWidth = GameTest.screenheight*0.05f;
		sHPBlueGrad = new GradientFill(50, 0, new Color(32, 32, 255), 50, sBarWidth, new Color(0, 0, 64));
		sHPRedGrad = new GradientFill(50, 0, new Color(255, 32, 32), 50, sBarWidth, new Color(64, 0, 0));
		sFULLCyanGrad = new GradientFill(50, 0, Color.cyan, 50, sBarWidth, new Color(0, 64, 64));
		sFULLRedGrad = new GradientFill(50, 0, new Color(255, 32, 32), 50, sBarWidth, new Color(64, 0, 0));

		// Each background is sized to the display; HUDdotsbg is built only when the HUD is not
		// merged into them.
		Bgs[0] = new Background(wid, hi);
		Bgs[1] = new Background(wid, hi);
		Bgs[2] = new Background(wid, hi);
		Bgs[3] = new Background(wid, hi);
		if(!MERGE_HUD_BGS)
		HUDdotsbg = new Background(wid, hi);

		try {
			TransparentTestBit = new Image("data/transparent.png");
		} catch (SlickException e) {
			e.printStackTrace();
		}

		ScaleX = wid/256.0f;
		ScaleY = hi/192.0f;

		// The scale is the display size over the base DS size; these values replace the pair just
		// above.
		ScaleX = wid/GameTest.DSBASEWIDTH;
		ScaleY = hi/GameTest.DSBASEHEIGHT;

		System.out.println("HW ScaleX=" + ScaleX);
		System.out.println("HW ScaleY=" + ScaleY);

		// ITX, ITY and honeycombfactor share the BASELINE_SCALE divisor, so they scale with the
		// display.
		ITX = 10.0f * ScaleX/BASELINE_SCALE;
		ITY = 8.0f * ScaleY/BASELINE_SCALE;
		honeycombfactor = ScaleX/BASELINE_SCALE;
		// Multiplied by MenuWidth * 8 * ScaleX in DrawTextAndroid, which turns the highlight width
		// into a few pixels.
		TextHighlightReduceWidthFactor = 4.0f/wid; // always 4 width pixels

		if(DRAW_ITEM_ICONS)
		{
			// The icon sheet is cut into 32-pixel cells, and the icon is rescaled by the display
			// size over 256 by 192 rather than over the base size used for ScaleX.
			ItemIcon = new AnimatedSprite(ScaleX, ScaleY);
			try
			{
				mItemIconBit = new FilterableImage("data/itemicons_withrobotparts.png", Image.FILTER_NEAREST);
			} catch (SlickException e)
			{
				e.printStackTrace();
			}
			SpriteSheet sheet = new SpriteSheet(mItemIconBit, SPRSHEET_TILE_WID, SPRSHEET_TILE_HI);
			ItemIcon.Initialize(sheet, mItemIconBit, 0, 0, 1, 254, false);
			ItemIcon.rescale(1.0f*wid/256.0f, 1.0f*hi/192.0f);
		}

		for(int i = 0; i < NUM_SPRITES; i++)
		{
			Sprites[i] = new AnimatedSprite(ScaleX, ScaleY);
		}

		for(int i = 0; i < NUM_SPR_BITMAPS; i++)
		{
			sprBits[i] = new SpriteBitmap(i);
		}

		// Fills the ring used by nextHWRequest with reusable request objects; the constructor
		// leaves these slots empty.
		for(int i = 0; i < NUM_PREALLOC_REQS; i++)
		{
			ReqArray[i] = new HWRequest();
		}

		// Bubble and text heights of the old crow comment, in DS units scaled to the display.
		CrowCommentBubbleY = (int)(103*ScaleY);
		CrowCommentY = (int)(113*ScaleY);

		try
		{
			mMessageBg = new Image("data/messageimg.png");
		}
		catch (SlickException e1)
		{
			e1.printStackTrace();
		}
		try
		{
			mMessageHitABg = new Image("data/messageimg_hita.png");
		}
		catch (SlickException e1)
		{
			e1.printStackTrace();
		}
		try
		{
			mStartMenuBg = new Image("data/startmenubg.png");
		}
		catch (SlickException e1)
		{
			e1.printStackTrace();
		}
		try
		{
			mStartMenuWRescueBg = new Image("data/startmenuwrescuebg.png");
		}
			catch (SlickException e1)
		{
			e1.printStackTrace();
		}

		try
		{
			mInvMenuBg = new Image("data/invmenubg.png");

		}
		catch (SlickException e1)
		{
			e1.printStackTrace();
		}
		// The rect is the image size times the scale; DrawMenuBgsAndroid draws from its left and
		// top.
		mInvMenuRect = new Rect((int)(0*ScaleX), (int)(0*ScaleY),
				(int)((0 + mInvMenuBg.getWidth())*ScaleX), (int)((0 + mInvMenuBg.getHeight())*ScaleY)); // right is width not right

		try
		{
			mRankRankBg = new Image("data/rankrankbg.png");

		}
		catch (SlickException e1)
		{
			e1.printStackTrace();
		}
		try
		{
			mRankNoteBg = new Image("data/ranknotebg.png");

		}
		catch (SlickException e1)
		{
			e1.printStackTrace();
		}
		try
		{
			mRankNoteMenuLineBg = new Image("data/ranknoteline_big.png");
		}
		catch (SlickException e1)
		{
			e1.printStackTrace();
		}


		try
		{
			mContMenuBg = new Image("data/contmenubg.png");

		}
		catch (SlickException e1)
		{
			e1.printStackTrace();
		}
		mContMenuRect = new Rect((int)(0*ScaleX), (int)(0*ScaleY),
				(int)((0 + mContMenuBg.getWidth())*ScaleX), (int)((0 + mContMenuBg.getHeight())*ScaleY));

		try
		{
			mRescueMenuBg = new Image("data/rescuemenubg.png");

		}
		catch (SlickException e1)
		{
			e1.printStackTrace();
		}

		try
		{
			mItemMenuBg = new Image("data/itemmenubg.png");

		}
		catch (SlickException e1)
		{
			e1.printStackTrace();
		}
		mItemMenuRect = new Rect((int)(0*ScaleX), (int)(0*ScaleY),
				(int)((0 + mItemMenuBg.getWidth())*ScaleX), (int)(0 + mItemMenuBg.getHeight()*ScaleY));

		try
		{
			mWeapInfoBg = new Image("data/weapinfobg.png");

		}
		catch (SlickException e1)
		{
			e1.printStackTrace();
		}
		mWeapInfoRect = new Rect((int)(0*ScaleX), (int)(0*ScaleY),
				(int)((0 + mWeapInfoBg.getWidth())*ScaleX), (int)((0 + mWeapInfoBg.getHeight())*ScaleY));

		try
		{
			mProceedMenuBg = new Image("data/proceedmenubg.png");

		}
		catch (SlickException e1)
		{
			e1.printStackTrace();
		}
		mProceedMenuRect = new Rect((int)(0*ScaleX), (int)(0*ScaleY),
				(int)((0 + mProceedMenuBg.getWidth())*ScaleX), (int)((0 + mProceedMenuBg.getHeight())*ScaleY));


		try
		{
			mExplMenuBg = new Image("data/explmenubg.png");

		}
		catch (SlickException e1)
		{
			e1.printStackTrace();
		}
		mExplMenuRect = new Rect((int)(0*ScaleX), (int)(0*ScaleY),
				(int)((0 + mExplMenuBg.getWidth())*ScaleX), (int)(0 + mExplMenuBg.getHeight()*ScaleY));

		try
		{
			mStatusMenuBg = new Image("data/statusmenubg.png");

		}
		catch (SlickException e1)
		{
			e1.printStackTrace();
		}
		mStatusMenuRect = new Rect((int)(0*ScaleX), (int)(0*ScaleY),
				(int)((0 + mStatusMenuBg.getWidth())*ScaleX), (int)(0 + mStatusMenuBg.getHeight()*ScaleY));

		try
		{
			mCrowCommentBubbleBit = new Image("data/crowcommentbubble.png");
		}
		catch (SlickException e1)
		{
			e1.printStackTrace();
		}
		try
		{

			sStoneTile = new FilterableImage("data/stonetile2.png", Image.FILTER_NEAREST);
		}
		catch (SlickException e1)
		{
			e1.printStackTrace();
		}


	}

	/**
	 * Updates size-dependent state after a window change without reloading images: gradients,
	 * background and sprite scales, text factors and stat positions are recomputed. Bar height
	 * here follows GameTest.winy instead of the screen height.
	 */
	public static void rescaleBgsSprites(int wid, int hi)
	{
		mWidth = wid;
		mHeight = hi;

		sBarWidth = GameTest.winy*1.4f/100.0f;
		sBarWidthSkipper = sBarWidth*0.9f;
		sRuleWidth = GameTest.screenheight*0.05f;
		sHPBlueGrad = new GradientFill(50, 0, new Color(32, 32, 255), 50, sBarWidth, new Color(0, 0, 64));
		sHPRedGrad = new GradientFill(50, 0, new Color(255, 32, 32), 50, sBarWidth, new Color(64, 0, 0));
		sFULLCyanGrad = new GradientFill(50, 0, Color.cyan, 50, sBarWidth, new Color(0, 64, 64));
		sFULLRedGrad = new GradientFill(50, 0, new Color(255, 32, 32), 50, sBarWidth, new Color(64, 0, 0));

		// Only the four backgrounds and the sprites are rescaled here; menu images are drawn
		// stretched or from their rects.
		Bgs[0].rescale(wid, hi);
		Bgs[1].rescale(wid, hi);
		Bgs[2].rescale(wid, hi);
		Bgs[3].rescale(wid, hi);

		ScaleX = wid/GameTest.DSBASEWIDTH;
		ScaleY = hi/GameTest.DSBASEHEIGHT;
		System.out.println("rescale HW ScaleX=" + ScaleX);
		System.out.println("rescale HW ScaleY=" + ScaleY);

		ITX = 10.0f * ScaleX/BASELINE_SCALE;
		ITY = 8.0f * ScaleY/BASELINE_SCALE;
		honeycombfactor = ScaleX/BASELINE_SCALE;
		TextHighlightReduceWidthFactor = 4.0f/wid; // always 4 width pixels

		for(int i = 0; i < NUM_SPRITES; i++)
		{
			Sprites[i].rescale(ScaleX, ScaleY);
		}

		// No Graphics is passed, so docslen keeps its old value; zeroing CROW_COMMENT_SIZE and
		// infox makes the crow comment and DrawStats measure again with the current font.
		getStatsLocationsNON(null);
        CROW_COMMENT_SIZE = 0;
        infox = 0;
	}


    /**
     * Background images by resource id; the resid byte given to LoadBg, LoadUnscaledBg, LoadHUDBg
     * and LoadTiledBg indexes this list, so ids depend on the order.
     */
    private static final String[] bg_res_ids = {
            "data/farlandtitlex.png",
            "data/trainingtitlex.png",
            "data/strategytitlex.png",
            "data/cuteforesttitlex.png",
            "data/darkforesttitlex.png",
            "data/twilightstreamtitlex.png",
            "data/redforesttitlex.png",
            "data/starrynighttitlex.png",
            "data/birchforesttitlex.png",
            "data/cavernstitlex.png",
            "data/bosscaverntitlex.png",
            "data/pathnoreturntitlex.png",
            "data/castletitlex.png",
            "data/vialtrialtitlex.png",

            "data/peculiarvoyagetitle.png",
            "data/escapefromcutetitle4.png",

            "data/hudbg.png",
            "data/wave.png",
            "data/fogcircle8.png",
            "data/darkcircle.png",

			"data/wildernesstiles.png",
            "data/wilderness_villa_tiles.png",
			"data/thatchedhamlettiles.png",
			"data/trainingtiles2.png",
            "data/forestcutetiles.png",
            "data/darkforesttiles2.png",
            "data/rivergorgetiles_new.png",
            "data/forestcuteredtiles.png",

            "data/starrynighttiles.png",
            "data/birchforestdarktiles.png",

            "data/cavernstiles2.png",
            "data/catacombstiles.png",

            "data/thornfieldtiles.png",
            "data/autumnforesttilesnew.png",

            "data/snowtiles.png",
            "data/uglaketiles.png",

            "data/sicktrainingtiles.png",
            "data/lanterntiles.png",
            "data/ruinstiles.png",

            "data/castletiles2.png",

            "data/newintrobg.png",
            "data/newintrobg.png",
            "data/newintrobg.png",
            "data/newnoretovwbg.png",
            "data/newintrobg.png",
            "data/newintrobg.png",
            "data/newintrobg.png",
            "data/newintrobg.png",
            "data/newintrobg.png",
            "data/newintrobg.png",
            "data/newintrobg.png",
            "data/newintrofg.png",
            "data/newintrofgtop.png",
            "data/witchscene.png",
            "data/newintrobg.png",
            "data/plaque.png",
            "data/menagerieframe2.png"

            ,"data/peculiartitlemask.png"

            ,"data/hiddendungeontiles.png"

            ,"data/hiddenmeadowtiles.png"

            ,"data/hiddenalpinemeadowtiles.png"
    };

    /**
     * Index of the effects sheet in spr_res_ids, marked 64 in that list.
     */
    public static final int FX_SPR_INDEX = 64;

    public static final int FX_SPR = 3;

    /**
     * Sprite images by position; CreateSprite ids, FX_SPR_INDEX and the HUD dot indices 76 to 78
     * all rely on this order, so new entries belong at the end.
     */
    public static final String[] spr_res_ids = {

            "data/herocutewalknewvanqx.png",
            "data/heroattack8dirsx.png",
            "data/herocuteeatingx.png",
            "data/herocutereadingx.png",
            "data/slingshot_8dirsx.png",
            "data/owllv1x.png",
            "data/owllv2x.png",
            "data/strategystonex.png",
            "data/boyx.png",
            "data/twingirlx.png",
            "data/warehousegirlx.png",
            "data/outcastmaskboyx.png",
            "data/pinksisterfullx.png",

				   "data/obalv1x.png",
				   "data/obalv2x.png",
				   "data/obalv3x.png",

            "data/maskboylv1.png",
            "data/maskboylv2.png",
            "data/maskboylv3.png",

            "data/shinyboylv1x.png",
            "data/shinyboylv2x.png",
            "data/shinyboylv3x.png",

            "data/boxmanlv1x.png",
            "data/boxmanlv2x.png",
            "data/boxmanlv3x.png",

            "data/catapultnewlv1.png",
            "data/catapultnewlv2.png",
            "data/catapultnewlv3.png",

            "data/sparkdroidlv1.png",
            "data/sparkdroidlv2.png",
            "data/sparkdroidlv3.png",

            "data/hornetfulllv1.png",
            "data/hornetfulllv2.png",
            "data/hornetfulllv3.png",

            "data/ghostlv1.png",
            "data/ghostlv2.png",
            "data/ghostlv3.png",

            "data/akaonilv1.png",
            "data/akaonilv2.png",
            "data/akaonilv3.png",

            "data/yukionnalv1.png",
            "data/yukionnalv2.png",
            "data/yukionnalv3.png",

            "data/nosferatunewlv1.png",
            "data/nosferatunewlv2.png",
            "data/nosferatunewlv3.png",

				   "data/viperbeetlelv1x.png",
				   "data/viperbeetlelv2.png",
				   "data/viperbeetlelv3.png",

				   "data/menuarrow.png",
				   "data/zzz.png",

            //Items with icons
            "data/weaponx.png",
            "data/shieldx.png",
            "data/herbx.png",
            "data/cookiex.png",
            "data/beadx.png",
            "data/steelballx.png",
            "data/pouchx.png",
            "data/raftx.png",
            "data/vialx.png",
            "data/fullvialx.png",
            "data/scrollx.png",
            "data/arrowsx.png",
            "data/ouch.png",
            "data/fx_new2.png", // 64 = FX_SPR_INDEX
				    "data/spark.png",
				    "data/powerup.png",
				    "data/tethered.png",
				    "data/sickened.png",
				    "data/fatboy.png",
				    "data/hands.png",
				    "data/rps_backdrop.png",
				    "data/triptrapx.png",
				    "data/tethertrapx.png",
				    "data/seesawtrapx.png",
				    "data/somnatrapx.png",

            //HUD dots
            "data/hudherodot.png", // 76 = HW_HERO_HUD_INDEX
            "data/hudfriendlydot.png",
            "data/hudexitdot.png",

            "data/harpy_equipped_8dirs.png",
            "data/cricket_equipped_8dirs.png",
            "data/sickle_equipped_8dirs.png",
            "data/tomahawk_equipped_8dirs.png",

            "data/woodenshield_equipped_8dirs.png",
            "data/beetleshield_equipped_8dirs.png",
            "data/steelshield_equipped_8dirs.png",
            "data/titanshield_equipped_8dirs.png",

            "data/raft_equipped_8dirs.png",
            "data/wavesprite.png",

            "data/toyrobot.png",
            "data/toyrobotheadx.png",
            "data/toyrobotbodyx.png",

            "data/evilbot1.png",
            "data/evilbot2.png",
            "data/evilbot3.png"
    };


    /**
     * Music files by id from queueMOD. Id 0 holds a placeholder, and loading it fails, so
     * LoadPlayQueuedMOD ends with no music playing.
     */
    private static final String[] mod_res_ids = {
			"0", // index 0 means no music
			"data/raw/autumn2.xm",
			"data/raw/birch2.xm",
			"data/raw/birchforest.xm",
			"data/raw/bosstime5.xm",
			"data/raw/castle.xm",
			"data/raw/caverns2.xm",
			"data/raw/cavernsnoretvol.xm",
			"data/raw/darkrivg.xm",
			"data/raw/gameover.xm",
			"data/raw/intromusicfancy4_dl.xm",
			"data/raw/lanternmarsh.xm",
			"data/raw/letithappen4.xm",
			"data/raw/menagerie2.xm",
			"data/raw/pecriver.xm",
			"data/raw/peculiar_training.xm",
			"data/raw/peculiarbells3loud.xm",
			"data/raw/peculiardrums2test.xm",
			"data/raw/peculiarmemory2.xm",
			"data/raw/pecwilderness.xm",
			"data/raw/pv_efc.xm",
			"data/raw/romp2.xm",
			"data/raw/ruinsnew.xm",
			"data/raw/savemusic.xm",
			"data/raw/snow.xm",
			"data/raw/starry2.xm",
			"data/raw/story_mod.xm",
			"data/raw/strategy.xm",
			"data/raw/thornfield.xm",
			"data/raw/uglake.xm",
			"data/raw/withwitch.xm",
			"data/raw/xmonsthouse.xm"
    };

    /**
     * The HUD dot methods read and draw into Bgs[1], so the HUD bitmap is expected in that slot.
     */
    static public Background[] Bgs;
    static public Background HUDdotsbg;

    static public AnimatedSprite ItemIcon;

    private static Image mItemIconBit;

    /**
     * 0 is off and -31 is darkest, kept in range by SetBrightness.
     */
    static private int mBrightness = 0; // off

	/**
	 * Fade rectangle in DS units, scaled by ScaleX and ScaleY in DrawFade; FadeAlpha runs 0 to 255
	 * while FadeOn is set.
	 */
	static public short Fadeleft, Fadetop,
		Faderight, Fadebottom;
	static public boolean FadeOn;
	static public int FadeAlpha;

	/**
	 * All fields set here are static, so building another instance replaces the shared arrays,
	 * pads and menu flags for the whole program.
	 */
	public Hardware()
	{
		reqlist = new ArrayList<HWRequest>();

		Bgs = new Background[NUM_BGS];
		Sprites = new AnimatedSprite[NUM_SPRITES];
		sprBits = new SpriteBitmap[NUM_SPR_BITMAPS];
		ReqArray = new HWRequest[NUM_PREALLOC_REQS];

		currReq = 0;

		// One 48-char buffer per text line; TYPE_OUTPUTTEXT inserts into these and copies the
		// result into TextLines.
		TextLineBuffers = new StringBuffer[NUM_TEXT_LINES];
		for(int i = 0; i < NUM_TEXT_LINES; i++)
		{
			TextLineBuffers[i] = new StringBuffer(NUM_CHARS_ACROSS);
		}
		TextLines = new String[NUM_TEXT_LINES];

		InvTextLines = new String[NUM_INV_TEXT_LINES];
		InvTextLinesJustText = new String[NUM_INV_TEXT_LINES];
		StatsPaint = Color.white;

		StatsRedPaint = Color.red;

		CrowCommentPaint = Color.white;

		HighlightPaint = Color.yellow;

		MessageOn = false;
		CrowCommentOn = false;
		CrowCommentCntDown = 0;

		MessageLines = new String[NUM_MESSAGE_LINES];
		MessageTextPaint = Color.white;

		CharmHdrPaint = Color.green;

		// Each pad holds one bit set: presses this frame, buttons held, and releases this frame.
		PadNewpress = new Pad();
		PadHeld = new Pad();
		PadReleased = new Pad();
		PadTemp = new Pad();

		// may be unused...prevent npe
		mHPBluePaint = Color.blue;
		sHPBlueGrad = new GradientFill(50, 0, Color.blue, 50, 10, new Color(0, 0, 64));
		mHPRedPaint = Color.red;
		sHPRedGrad = new GradientFill(50, 0, Color.red, 50, 10, new Color(64, 0, 0));
		mFULLBluePaint = new Color(0, 204, 204);
		sFULLCyanGrad = new GradientFill(50, 0, Color.cyan, 50, 10, new Color(0, 64, 64));
		sFULLRedGrad = new GradientFill(50, 0, Color.cyan, 50, 10,  new Color(0, 64, 64));

		// Lengths start at 1000 so the first DrawStats sees a change and builds each bar shape.
		sHPredlen = 1000.0f;
		sHPbluelen = 1000.0f;
		sFULLredlen = 1000.0f;
		sFULLcyanlen = 1000.0f;

		mHPBluePaint2 = Color.blue.darker();
		mHPRedPaint2 = Color.red.darker();
		mFULLBluePaint2 = new Color(0, 159, 159);

		mHPBluePaint3 = mHPBluePaint2.darker();
		mHPRedPaint3 = mHPRedPaint2.darker();
		mFULLBluePaint3 = new Color(0, 108, 108);

		// Writes the fixed prefixes; ProcessHWBuffer writes digits after them from mHPPOS,
		// mFULLPOS, mLVPOS and mFLOORPOS on.
		mHPchars[0] = 'H';
		mHPchars[1] = 'P';
		mHPchars[2] = ':';
		mHPchars[3] = ' ';
		copyToStringBuffer(mHPchars, mHPsb, 4);

		mFULLchars[0] = 'F';
		mFULLchars[1] = 'U';
		mFULLchars[2] = 'L';
		mFULLchars[3] = 'L';
		mFULLchars[4] = ':';
		mFULLchars[5] = ' ';
		copyToStringBuffer(mFULLchars, mFULLsb, 6);

		mLVchars[0] = 'L';
		mLVchars[1] = 'V';
		mLVchars[2] = ':';
		mLVchars[3] = ' ';
		copyToStringBuffer(mLVchars, mLVsb, 4);

		mFloorchars[0] = 'F';
		mFloorchars[1] = 'l';
		mFloorchars[2] = 'r';
		mFloorchars[3] = ':';
		mFloorchars[4] = ' ';
		copyToStringBuffer(mFloorchars, mFloorsb, 5);

		mInventoryOn = false;

		mStatsOn = false;

		mMenuOn = false;

		mDashOn = false;
		mInvincibleOn = false;

		mItemMenuOn = false;
		mStartMenuOn = false;
		mContinueMenuOn = false;
		mRescueMenuOn = false;
		mWeapInfoOn = false;
		mProceedMenuOn = false;
		mExplMenuOn = false;
		mStatusMenuOn = false;
		mRankingMenuOn = false;
		mNoteworthyMenuOn = false;
		mMenagerieMenuOn = false;
		mClearMenuOn = false;
		mConfirmDialogColorOn = false;

		FadeOn = false;

		ScrollAccumulator = 0;
		CurrScrollStart = 0;
	}

	static public void ClearText()
	{
		// Requests only queue here. Nothing changes until ProcessRequest runs TYPE_CLEARTEXT, and
		// the same holds for the other queue methods, each with its own type code.
		HWRequest newreq = nextHWRequest();
		newreq.Init(HWRequest.TYPE_CLEARTEXT);

		synchronized(REQLOCK)
		{
			// The list is changed only while holding REQLOCK, which ProcessRequest holds while
			// draining it.
			reqlist.add(newreq);
		}
	}

	/**
	 * bg indexes Bgs (0 to 3) and resid indexes bg_res_ids; the image loads only when
	 * ProcessRequest runs.
	 */
	public static void LoadBg(byte bg, byte resid)
	{
		HWRequest newreq = nextHWRequest();
		newreq.Init(HWRequest.TYPE_LOADBG, bg, resid);

		synchronized(REQLOCK)
		{
			reqlist.add(newreq);
		}
	}

    /**
     * Same as LoadBg, but the image goes through LoadUnscaledBgBitmap.
     */
    public static void LoadUnscaledBg(byte bg, byte resid)
    {
        HWRequest newreq = nextHWRequest();
        newreq.Init(HWRequest.TYPE_LOADUNSCALEDBG, bg, resid);

        synchronized(REQLOCK)
        {
            reqlist.add(newreq);
        }
    }

    /**
     * Loads a HUD image into background bg and resets the last HUD dot positions when processed.
     */
    public static void LoadHUDBg(byte bg, byte resid)
    {
        HWRequest newreq = nextHWRequest();
        newreq.Init(HWRequest.TYPE_LOADHUDBG, bg, resid);

        synchronized(REQLOCK)
        {
            reqlist.add(newreq);
        }
    }

	/**
	 * Sets a scroll through the queue; ProcessHWBuffer also scrolls every background from
	 * sprbgbuffer each frame.
	 */
	public static void BgScrollXY(byte bg, short x, short y)
	{
		HWRequest newreq = nextHWRequest();
		newreq.Init(HWRequest.TYPE_BGSCROLLXY, bg, x, y);

		synchronized(REQLOCK)
		{
			reqlist.add(newreq);
		}
	}

	/**
	 * When processed, resets all backgrounds, stops credit scrolling, clears all text and switches
	 * most menus off.
	 */
	public static void ResetBgSys()
	{
		HWRequest newreq = nextHWRequest();
		newreq.Init(HWRequest.TYPE_RESETBG);

		synchronized(REQLOCK)
		{
			reqlist.add(newreq);
		}
	}

	/**
	 * sprbitid picks the sprite bitmap and is also stored in the sprite as its resource id, which
	 * a later CloneSprite reads.
	 */
	static public void CreateSprite(byte spr, byte sprbitid, short x, short y)
	{
		HWRequest newreq = nextHWRequest();
		newreq.Init(HWRequest.TYPE_CREATESPRITE, spr, sprbitid, x, y);

		synchronized(REQLOCK)
		{
			reqlist.add(newreq);
		}
	}

	/**
	 * spr is the sprite built and target the one copied; the copy gets target's bitmap and is
	 * parked at x = mWidth, off the right edge.
	 */
	static public void CloneSprite(byte spr, byte target)
	{
		HWRequest newreq = nextHWRequest();
		newreq.Init(HWRequest.TYPE_CLONESPRITE, spr, target);

		synchronized(REQLOCK)
		{
			reqlist.add(newreq);
		}
	}


	public static void SetSpriteXY(byte spr, short x, short y)
	{
		HWRequest newreq = nextHWRequest();
		newreq.Init(HWRequest.TYPE_SETSPRITEXY, spr, x, y);

		synchronized(REQLOCK)
		{
			reqlist.add(newreq);
		}
	}

	/**
	 * Plays frames start to stop at fps frames per second once processed.
	 */
	public static void StartSpriteAnim(byte spr, byte start, byte stop, byte fps)
	{
		HWRequest newreq = nextHWRequest();
		newreq.Init(HWRequest.TYPE_STARTSPRITEANIM, spr, start, stop, fps);

		synchronized(REQLOCK)
		{
			reqlist.add(newreq);
		}
	}

	/**
	 * Shows a single frame by giving it as both the first and last frame of the animation.
	 */
	static public void SetSpriteFrame(byte spr, byte frame)
	{
		HWRequest newreq = nextHWRequest();
		newreq.Init(HWRequest.TYPE_SETSPRITEFRAME, spr, frame);

		synchronized(REQLOCK)
		{
			reqlist.add(newreq);
		}
	}

	public static void SetSpriteHFlip(byte spr, byte flag)
	{
		HWRequest newreq = nextHWRequest();
		newreq.Init(HWRequest.TYPE_SETSPRITEHFLIP, spr, flag);

		synchronized(REQLOCK)
		{
			reqlist.add(newreq);
		}
	}

	/**
	 * y is the inventory line index, and menutype switches on menu flags when processed; the first
	 * char of textstr is the icon code.
	 */
	public static void MenuText(byte x, byte y, String textstr, byte menutype)
	{
		HWRequest newreq = nextHWRequest();
		newreq.Init(HWRequest.TYPE_MENUTEXT, x, y, textstr, menutype);

		synchronized(REQLOCK)
		{
			reqlist.add(newreq);
		}
	}

	/**
	 * y picks one of the 24 text lines and x the column, 0 to 48, where the text is inserted.
	 */
	public static void OutputText(byte x, byte y, String textstr)
	{
		HWRequest newreq = nextHWRequest();
		newreq.Init(HWRequest.TYPE_OUTPUTTEXT, x, y, textstr);

		synchronized(REQLOCK)
		{
			reqlist.add(newreq);
		}
	}

	public static void OutputText(byte x, byte y, char[] textchars)
	{
		HWRequest newreq = nextHWRequest();
		newreq.Init(HWRequest.TYPE_OUTPUTTEXT, x, y, textchars);

		synchronized(REQLOCK)
		{
			reqlist.add(newreq);
		}
	}

	/**
	 * Starts the scrolling crow comment when processed.
	 */
	public static void CrowComment(String textstr)
	{
		HWRequest newreq = nextHWRequest();
		newreq.Init(HWRequest.TYPE_CROWCOMMENT, 0, 0, textstr, 0);

		synchronized(REQLOCK)
		{
			reqlist.add(newreq);
		}
	}

	/**
	 * y picks one of the 3 message lines, which the text replaces.
	 */
	public static void OutputMessage(byte x, byte y, String textstr)
	{
		HWRequest newreq = nextHWRequest();
		newreq.Init(HWRequest.TYPE_OUTPUTMESSAGE, x, y, textstr);

		synchronized(REQLOCK)
		{
			reqlist.add(newreq);
		}
	}

	/**
	 * Loads the image with nearest filtering and hands it to the background as tiles.
	 */
	public static void LoadTiledBg(byte bg, byte resid)
	{
		HWRequest newreq = nextHWRequest();
		newreq.Init(HWRequest.TYPE_LOADTILEDBG, bg, resid);

		synchronized(REQLOCK)
		{
			reqlist.add(newreq);
		}
	}

	/**
	 * Replaces any earlier register buffer with a new zeroed one.
	 */
	public static void AllocateRegBuffer(int size)
	{
		ENGregisters = new byte[size];
	}

	/**
	 * Writes the decimal digits of i so that the last digit lands at index + offset and returns
	 * the digit count, which callers add to their write position. The width is 1 for 1 to 9, 2 for
	 * 10 to 99 and 3 above that. Example: i = 40, index 5 gives offset 1, '4' at 5 and '0' at 6,
	 * and returns 2.
	 */
	public static int mygetChars(int i, int index, char[] buf)
	{
		// Zero is handled first because the digit loop stops when i reaches 0 and would write
		// nothing.
		if(i == 0)
		{
			buf[index] = '0';
			return(1);
		}

		if(i == Integer.MIN_VALUE) {
			System.arraycopy("-2147483648".toCharArray(),
					0,
					buf,
					0,
					buf.length);
		}

		int offset = 0;

		if(i > 99) offset = 2;
		else if(i > 9) offset = 1;

		// Digits go right to left from the far end, so the number ends at charPos.
		int charPos = index + offset;

		char sign = 0;

		if (i < 0) {
			sign = '-';
			i = -i;
			index--;
		}

		// digits are written right to left
		while (index > 0 && i > 0)
		{
			int q = i / 10;
			int r = i - (q << 1) - (q << 3); // i - q*10
			buf[charPos--] = (char) ('0' + r);
			i = q;
			index--;
		}

		if (sign != 0) {
			buf[charPos--] = sign;
		}

		return (offset + 1);
	}

	/**
	 * Reads the frame data in sprbgbuffer: 128 sprite records of 4 shorts (x, y, one unread short,
	 * rotation and scale), then 4 background records from short 512 (x scroll, y scroll, flag),
	 * then the stats record at 528 (HP, max HP, rules and fullness, level and floor). Sprite and
	 * background positions are applied, and the stat strings and redo flags are rebuilt.
	 */
	public static void ProcessHWBuffer()
	{
		// must have synchronized valid data with both ScaleX and ScaleY before this call
		float scalex = Sprites[0].mScaleX;
		float scaley = Sprites[0].mScaleY;

		int position = 0;

		for(int i = 0; i < NUM_SPRITES; i++)
		{
			AnimatedSprite CurrSpr = Sprites[i];
			// Sprite i's record starts at 4 * i, so sprite 3 uses shorts 12 to 15.
			int offset = i*SHORTS_PER_STRUCT;

			if(CurrSpr.mActive)
			{
				scalex = CurrSpr.mScaleX;
				scaley = CurrSpr.mScaleY;

				// Positions in the buffer are DS units and become pixels through each sprite's own
				// scale.
				CurrSpr.mXPos = (int)(sprbgbuffer[offset] * scalex);
				CurrSpr.mYPos = (int)(sprbgbuffer[offset + 1] * scaley);

				short sbshort = sprbgbuffer[offset + 3];
				// The low byte is the rotation and the high byte the scale; masking before the
				// shift keeps the scale at 0 to 255 even though the short is signed.
				CurrSpr.mSpriteRotation = (sbshort & 0xff);
				CurrSpr.mSpriteScale = ((sbshort & 0xff00) >> 8) ;
			}
		}

		for(int i = 0; i < NUM_BGS; i++)
		{
			// Background i's record starts at 4 * (128 + i), so background 0 uses short 512.
			int offset = (i + NUM_SPRITES)*SHORTS_PER_STRUCT;

			Bgs[i].ScrollXY(sprbgbuffer[offset], sprbgbuffer[offset + 1]);

			// Only background 0 carries a flag. Value 2 starts credit scrolling, with CreditsY
			// taken from its y scroll. Nothing here turns it off; the TYPE_RESETBG request does.
			if(i == 0)
			{
				if(sprbgbuffer[offset + 2] == 2)
				{
					ScrollCredits = true;
					CreditsY = sprbgbuffer[offset + 1];
				}
			}
		}

		int offset = (NUM_SPRITES + NUM_BGS)*SHORTS_PER_STRUCT; // 528

		// The values from the last frame are kept so the redo flags below can tell whether each
		// string changed.
		sHP = mHP;
		sHPmax = mHPmax;
		sFULLNESS = mFULLNESS;
		sLevel = mLevel;

		if(sFloor != -1)
			sFloor = mFloor;

		// These two shorts become the HP text "HP:" plus HP, a slash and max; with mHPPOS 3, HP 5
		// and max 40 the text reads "HP:5/40", overwriting the constructor's space.
		mHP  = sprbgbuffer[offset];
		mHPmax = sprbgbuffer[offset + 1];

		position = mHPPOS;
		position += mygetChars(mHP, position, mHPchars);

		mHPchars[position] = mSlashChar;
		position++;
		position += mygetChars(mHPmax, position, mHPchars);
		mHPlen = position;

		copyToStringBuffer(mHPchars, mHPsb, mHPlen);

		// The high byte is the base rule count and the low byte the fullness percentage: 0x0532
		// gives 5 rules and 50%.
		mNumHPRules = ((sprbgbuffer[offset + 2] & 0xff00) >> 8);

		mFULLNESS  = sprbgbuffer[offset + 2] & 0xff;

		position = mFULLPOS;
		position += mygetChars(mFULLNESS, position, mFULLchars);

		mFULLchars[position] = mPercentChar;
		position++;
		mFULLlen = position;

		copyToStringBuffer(mFULLchars, mFULLsb, mFULLlen);

		// Floor is the low byte and level the high byte of the last short, so both range 0 to 255.
		mFloor = sprbgbuffer[offset + 3] & 0xff;

		position = mFLOORPOS;
		position += mygetChars(mFloor, position, mFloorchars);

		mFloorlen = position;

		copyToStringBuffer(mFloorchars, mFloorsb, mFloorlen);

		mLevel =  ((sprbgbuffer[offset + 3] & 0xff00) >> 8);

		position = mLVPOS;

		position += mygetChars(mLevel, position, mLVchars);

		mLevellen = position;

		copyToStringBuffer(mLVchars, mLVsb, mLevellen);

		// DrawStats rebuilds only the strings whose flags are set here.
		sHP_redo = (sHP != mHP);
		sHPmax_redo = (sHPmax != mHPmax);
		sFULLNESS_redo = (sFULLNESS != mFULLNESS);
		sFloor_redo = (sFloor != mFloor);
		sLevel_redo = (sLevel != mLevel);

		// Every 4 levels add a rule, capped at 10: 5 rules at level 9 become 7.
		mNumHPRules += mLevel >> 2;

		if(mNumHPRules > 10) mNumHPRules = 10;

	}

	public static void ProcessHUDdotsbuffer()
	{
		;
	}

	/**
	 * Restores the HUD pixels under dots that moved since last frame, using Bgs[1]'s backup of the
	 * HUD image, and records each dot's current position. Each dot has 4 bytes in huddotsbuffer:
	 * x, y, type and a visible flag.
	 */
	public static void EraseHUDdotspixels()
	{
		int x = 0, y = 0;
		int oldx = 0, oldy = 0;
		// With no backup nothing is erased and no positions are recorded.
		boolean backupOK = Bgs[1].mHUDBackup != null; // can happen on shutdown when Graphics disappear

		if(Bgs[1].mBitmap != null && backupOK)
		{
			Graphics gf = null;
			try {
				gf = Bgs[1].mBitmap.getGraphics();
			} catch (SlickException e) {
				e.printStackTrace();
			}

			for(int i = 0; i < NUM_HUDDOT_SPRITES; i++)
			{
				int offset = i*HUDDOT_BYTES_PER_STRUCT;
				oldx = huddotslastX[i];
				oldy = huddotslastY[i];
				x = huddotsbuffer[offset];
				y = huddotsbuffer[offset + 1];

				// Only old positions inside the 64 by 48 HUD, excluding row and column 0, are
				// restored, and only when the dot moved.
				if(oldx > 0 && oldx < 64 && oldy > 0 && oldy < 48 &&
						(oldx != x || oldy != y))
				{
					if(gf != null)
					{
						// The backup cell type picks the pixel color: transparent or the HUD
						// color.
						switch(Bgs[1].mHUDBackup[oldx][oldy])
						{
							case Background.HUDTRANSPARENT:
								gf.setColor(Background.HUDTRANSPARENTColor);
								break;
							case Background.HUDCOLOR:
								gf.setColor(Background.HUDCOLORColor);
								break;
							default:
								break;
						}
						gf.fillRect(oldx, oldy, 1f, 1f);
					}
				}

				// Positions are recorded even for dots that did not move. TYPE_LOADHUDBG resets them
				// to 0, which the check above skips.
				huddotslastX[i] = (byte) x;
				huddotslastY[i] = (byte) y;
			}

		}
	}

	/**
	 * Paints one pixel per visible dot into Bgs[1] at an x from 1 to 63, using its type's color;
	 * dots of other types are skipped. It runs as two passes so monsters are painted after items
	 * and traps.
	 */
	public static void SetHUDdotspixels()
	{
		int x = 0, y = 0;

		if(Bgs[1].mBitmap != null)
		{
			Graphics gf = null;
			try {
				gf = Bgs[1].mBitmap.getGraphics();
			} catch (SlickException e) {
				e.printStackTrace();
			}

			// items and traps first so monsters are drawn on top
			for(int i = 0; i < NUM_HUDDOT_SPRITES; i++)
			{
				int offset = i*HUDDOT_BYTES_PER_STRUCT;
				x = huddotsbuffer[offset];
				y = huddotsbuffer[offset + 1];

				if(x > 0 && x < 64 && huddotsbuffer[offset + 3] != 0)
				{
					switch(huddotsbuffer[offset + 2])
					{
						case HUDTYPE_ITEM:
							gf.setColor(mHUDITEMCOLOR);
							gf.fillRect(x, y, 1f, 1f);
							break;
						case HUDTYPE_TRAP:
							gf.setColor(mHUDTRAPCOLOR);
							gf.fillRect(x, y, 1f, 1f);
							break;
						default:
							break;
					}
				}
			}
			// Second pass for monsters only, so their red pixel wins where a monster shares a cell
			// with an item or trap.
			for(int i = 0; i < NUM_HUDDOT_SPRITES; i++)
			{
				int offset = i*HUDDOT_BYTES_PER_STRUCT;
				x = huddotsbuffer[offset];
				y = huddotsbuffer[offset + 1];

				if(x > 0 && x < 64 && huddotsbuffer[offset + 3] != 0)
				{
					switch(huddotsbuffer[offset + 2])
					{
						case HUDTYPE_MONSTER:
							gf.setColor(mHUDMONSTCOLOR);
							gf.fillRect(x, y, 1f, 1f);
							break;
						default:
							break;
					}
				}
			}
		}
	}

	static public float ITX, ITY;

	/**
	 * Display pixels per DS unit on each axis, set by GetBgsSprites and rescaleBgsSprites.
	 */
	static public float ScaleX, ScaleY;
	static public float honeycombfactor;
	static private final char mSlashChar = '/';
	static private final char mPercentChar = '%';

	static private int mWidth;
	static private int mHeight;

	public static final int SPRITE_HEIGHT = 32;
	public static final int SPRITE_WIDTH = 32;

	/**
	 * Every record in sprbgbuffer is 4 shorts wide, for sprites, backgrounds and the stats record
	 * alike.
	 */
	static public final int SHORTS_PER_STRUCT = 4;

	/**
	 * 128 sprites, 4 backgrounds and the stats record, at 4 shorts each, give 532.
	 */
	static public short[] sprbgbuffer = new short[532]; // (NUM_SPRITES + NUM_BGS + 1) * SHORTS_PER_STRUCT

	static public byte[] ENGregisters;

	static public final int NUM_HUDDOT_SPRITES = 128;
	static public final int HUDDOT_BYTES_PER_STRUCT = 4;

	/**
	 * 128 dots of 4 bytes; huddotslastX and huddotslastY keep each dot's position from the last
	 * erase pass.
	 */
	static public byte[] huddotsbuffer;
	static public byte[] huddotslastX = new byte[NUM_HUDDOT_SPRITES];
	static public byte[] huddotslastY = new byte[NUM_HUDDOT_SPRITES];

	/**
	 * The HUD dot buffer is sized at class load, before any instance exists.
	 */
	static
	{
		Log.i("HARDWARE", "allocating 512 bytes for huddotsbuffer");
		huddotsbuffer = new byte[NUM_HUDDOT_SPRITES*HUDDOT_BYTES_PER_STRUCT];
	}

	/**
	 * Bit positions in the pad bit sets; the d-pad uses bits 6 to 9.
	 */
	static public final int DS_A_BUTTON=0;
	static public final int DS_B_BUTTON=1;
	static public final int DS_X_BUTTON=2;
	static public final int DS_Y_BUTTON=3;
	static public final int DS_L_BUTTON=4;
	static public final int DS_R_BUTTON=5;
	static public final int DS_UP_BUTTON=6;
	static public final int DS_DOWN_BUTTON=7;
	static public final int DS_RIGHT_BUTTON=8;
	static public final int DS_LEFT_BUTTON=9;

	/**
	 * Menu type codes for TurnOnMenu, TurnOffMenu and MenuText.
	 */
	public static final int       ANDINVMENU = 1;
	public static final int       ANDITEMMENU = 2;
	public static final int		ANDWEAPINFO = 3;
	public static final int       ANDSTARTMENU = 4;
	public static final int 	ANDPROCEEDMENU = 5;
	public static final int       ANDOKMENU = 6;
	public static final int	ANDEXPLMENU = 7;
	public static final int	ANDSTATUSMENU = 8;
	public static final int  	ANDRANKINGMENU = 9;
	public static final int  	ANDNOTEWORTHYMENU = 10;
	public static final int  	ANDCONTINUEMENU = 11;
	public static final int  	ANDMENAGERIEMENU = 12;
	public static final int  	ANDCLEARMENU = 13;
	public static final int  	ANDRESCUEMENU = 14;

	/**
	 * REQLOCK guards reqlist and PADLOCK guards the three pad bit sets.
	 */
	static public Object REQLOCK = new Object();
	static public Object PADLOCK = new Object();

	/**
	 * Indexes into quad_bits and QUAD_NAMES, clockwise from up.
	 */
	public static final int QUAD_NONE = 0;
	public static final int QUAD_UP = 1;
	public static final int QUAD_UPRIGHT = 2;
	public static final int QUAD_RIGHT = 3;
	public static final int QUAD_DOWNRIGHT = 4;
	public static final int QUAD_DOWN = 5;
	public static final int QUAD_DOWNLEFT = 6;
	public static final int QUAD_LEFT = 7;
	public static final int QUAD_UPLEFT = 8;

	public static final String[] QUAD_NAMES = {"NONE", "UP", "UP-RIGHT", "RIGHT", "DOWN-RIGHT", "DOWN", "DOWN-LEFT", "LEFT", "UP-LEFT"};

	/**
	 * Bits 6 to 9 give 0x3C0; DPAD_CLEAR_MASK keeps every other button when ANDed in.
	 */
	public static final int DPAD_MASK = 	((1 << DS_UP_BUTTON)
											| (1 << DS_RIGHT_BUTTON)
											| (1 << DS_DOWN_BUTTON)
											| (1 << DS_LEFT_BUTTON));
	public static final int DPAD_CLEAR_MASK = ~DPAD_MASK;

	private boolean playing = true;
	private boolean running = true;

	/**
	 * Stat text and bar positions in pixels, set by getStatsLocationsNON; infox at 0 makes
	 * DrawStats compute them again.
	 */
	static public float hpx;
	static public float hpbarx;
	static public float hpy;
	static public float fully;
	static public float hbary;
	static public float fbary;
	static public float lvx;
	static public float floorx;
	static public float infox;
	static public int docslen;

	static public final int NUM_STATS = 1;
	/**
	 * Starts at 1 because DrawStats divides by it for the HP bar and the red threshold.
	 */
	static public int mHPmax = 1;
	static public int mHP;
	static public int mNumHPRules;
	static public int mFULLNESSmax = 1;
	static public int mFULLNESS;
	static public int mFloor = -1;
	static public int mLevel;
	static public boolean mStatsOn = false;

	// values shown last frame, used to skip rebuilding the stat strings
	static public int sHPmax = -1;
	static public int sHP = -1;
	static public int sFULLNESSmax = -1;
	static public int sFULLNESS = -1;
	static public int sFloor = -1;
	static public int sLevel = -1;
	/**
	 * All start true so the first DrawStats builds every string.
	 */
	static public boolean sHPmax_redo = true;
	static public boolean sHP_redo = true;
	static public boolean sFULLNESS_redo = true;
	static public boolean sFloor_redo = true;
	static public boolean sLevel_redo = true;
	static public String sHPstring;
	static public String sLVstring;
	static public String sFULLstring;
	static public String sFloorstring;

	/**
	 * Index in each char array where the digits start; each sits on the last char of its prefix,
	 * which the digits overwrite.
	 */
	public static final int mHPPOS = 3;
	public static final int mLVPOS = 3;
	public static final int mFULLPOS = 5;
	public static final int mFLOORPOS = 4;

	/**
	 * Reused per frame by copyToStringBuffer so the stat text does not allocate new arrays.
	 */
	static public StringBuffer mStatBuff = new StringBuffer(8);
	static public char[] mHPchars = new char[32];
	static public int mHPlen;
	static public char[] mLVchars = new char[16];
	static public int mLevellen;
	static public char[] mFULLchars = new char[32];
	static public int mFULLlen;
	static public char[] mFloorchars = new char[16];
	static public int mFloorlen;

	static public StringBuffer mHPsb = new StringBuffer(48);
	static public StringBuffer mLVsb = new StringBuffer(48);
	static public StringBuffer mFULLsb = new StringBuffer(48);
	static public StringBuffer mFloorsb = new StringBuffer(48);

	/**
	 * fadeColor is shared by DrawBrightness and DrawFade, and each sets its alpha before use.
	 */
	static public Image sFadeImage = null;
	static public Color fadeColor = new Color(0, 0, 0, 0);

	static public final int NUM_BGS = 4;

	static public Image sStoneTile;

	/**
	 * Set by background 0's flag in ProcessHWBuffer and cleared only by TYPE_RESETBG.
	 */
	static public boolean ScrollCredits = false;
	static public int CreditsY;

	static public Image TransparentTestBit;

	/**
	 * HUD dot colors at alpha 140, so the map still shows through.
	 */
	static public final Color mHUDMONSTCOLOR = new Color(255, 0, 0, 140);
	static public final Color mHUDTRAPCOLOR = new Color(0, 0, 0, 140);
	static public final Color mHUDITEMCOLOR = new Color(0, 255, 255, 140);

	/**
	 * Dot type codes read from byte 2 of each HUD dot record.
	 */
	static public final int HUDTYPE_MONSTER = 2;
	static public final int HUDTYPE_ITEM = 3;
	static public final int HUDTYPE_TRAP = 5;

	static public final int NUM_SPRITES = 128;
	static public final int NUM_SPR_BITMAPS = 95;

	// indices into spr_res_ids
	static public final int HW_HERO_HUD_INDEX = 76;
	static public final int HW_NPC_HUD_INDEX = 77;
	static public final int HW_EXIT_HUD_INDEX = 78;

	static public AnimatedSprite[] Sprites;
	static public SpriteBitmap[] sprBits;

	static private Image  tempBitmap;
	static private Image  tempBitmap565;
	/**
	 * FIFO list of queued requests, appended by the queue methods and emptied from the front by
	 * ProcessRequest.
	 */
	static private List<HWRequest> reqlist;
	static private HWRequest tempreq;

	/**
	 * The text grid is 24 lines of 48 chars; inventory lines are 22 of 32.
	 */
	public static final int NUM_TEXT_LINES = 24;
	public static final int NUM_CHARS_ACROSS = 48;

	public static final int NUM_INV_TEXT_LINES = NUM_TEXT_LINES - 2;
	public static final int NUM_INV_CHARS_ACROSS = 32;

	public static String[] InvTextLines;
	public static String[] InvTextLinesJustText;

	static public StringBuffer[] TextLineBuffers;
	static public String[] TextLines;

	/**
	 * 48 spaces, one full text line; inserting it then cutting to 48 blanks a line.
	 */
	static public CharSequence cleartext = "                                                ";
	static public CharSequence blanktext = "                                "; // different length to distinguish from above

	static public boolean mInventoryOn = false;
	static private Image mRankNoteMenuLineBg;

	static public Image mMessageBg;
	static public Image mMessageHitABg;

	static private Image mStartMenuBg;
	static private Image mStartMenuWRescueBg;
	static private Image mInvMenuBg;
	static private Image mRankRankBg;
	static private Image mRankNoteBg;
	static private Rect mInvMenuRect;
	static private Image mContMenuBg;
	static private Rect mContMenuRect;
	static private Image mRescueMenuBg;
	static private Image mItemMenuBg;
	static private Rect mItemMenuRect;
	static private Image mWeapInfoBg;
	static private Rect mWeapInfoRect;
	static private Image mProceedMenuBg;
	static private Rect mProceedMenuRect;
	static private Image mExplMenuBg;
	static private Rect mExplMenuRect;
	static private Image mStatusMenuBg;
	static private Rect mStatusMenuRect;

	static private Image mCrowCommentBubbleBit;
	static private int CrowCommentBubbleY;
	static private int CrowCommentY;

	/**
	 * Multiplied by 128 when a comment starts, so the counter begins at 512000 draw calls.
	 */
	static private final int CROW_COMMENT_START_COUNT = 4000;

	public static boolean mMenuOn = false;
	public static boolean mDashOn = false;
	public static boolean mInvincibleOn = false;
	public static int mEasterEggInvincibleCntr = 0;
	public static boolean mItemMenuOn = false;
	public static boolean mStartMenuOn = false;
	public static boolean mContinueMenuOn = false;
	public static boolean mRescueMenuOn = false;
	public static boolean mWeapInfoOn = false;
	public static boolean mProceedMenuOn = false;
	public static boolean mExplMenuOn = false;
	public static boolean mStatusMenuOn = false;
	public static boolean mRankingMenuOn = false;
	public static boolean mNoteworthyMenuOn = false;
	public static boolean mMenagerieMenuOn = false;
	public static boolean mClearMenuOn = false;
	public static boolean mConfirmDialogColorOn = false;

	private static Rect TextBounds = new Rect();

	/**
	 * Set to 4 / display width in GetBgsSprites and rescaleBgsSprites.
	 */
	static public float TextHighlightReduceWidthFactor;
	static public Color StatsPaint;
	static public Color StatsRedPaint;

	static public Color CrowCommentPaint;
	static public String CrowCommentStr;
	static public boolean CrowCommentOn;
	static public int CrowCommentCntDown;
	static public final String LONGEST_CROW_COMMENT = "The Horror...";
	/**
	 * Width of LONGEST_CROW_COMMENT in the crow font, measured on first draw and reset to 0 on
	 * rescale.
	 */
	static public int CROW_COMMENT_SIZE = 0;

	static public Color HighlightPaint;
	static public Color CharmHdrPaint;
	static public Color MessageTextPaint;

	static public boolean MessageOn;
	static public final int NUM_MESSAGE_LINES = 3;
	static public String[] MessageLines;

	static public final int NUM_PADS = 3;
	static public Pad PadNewpress;
	static public Pad PadHeld;
	static public Pad PadReleased;

	static private Pad PadTemp;
	/**
	 * MenuY builds drag distance for ScrollMenu, and ScrollAccumulator does the same for
	 * ScrollMenuAccum.
	 */
	static public int MenuY, MenuRow, MenuX, MenuWidth, MenuIndex, MenuTop, ScrollAccumulator, CurrScrollStart;

	static public Color mHPBluePaint;
	static public Color mHPRedPaint;
	static public Color mFULLBluePaint;

	static public GradientFill sHPBlueGrad;
	static public GradientFill sHPRedGrad;
	static public GradientFill sFULLCyanGrad;
	static public GradientFill sFULLRedGrad;
	static public RoundedRectangle sHPBlueRndRect;
	static public RoundedRectangle sHPRedRndRect;
	static public RoundedRectangle sFULLCyanRndRect;
	static public RoundedRectangle sFULLRedRndRect;
	/**
	 * Cached bar lengths; each shape is rebuilt only when its length differs from these.
	 */
	static public float sHPredlen;
	static public float sHPbluelen;
	static public float sFULLredlen;
	static public float sFULLcyanlen;

	static public Color mHPBluePaint2;
	static public Color mHPRedPaint2;
	static public Color mFULLBluePaint2;
	static public Color mHPBluePaint3;
	static public Color mHPRedPaint3;
	static public Color mFULLBluePaint3;

	/**
	 * Applies every queued request in order while holding REQLOCK, so queue calls on other threads
	 * wait until the list is empty. A later request for the same object overrides an earlier one
	 * in the same batch.
	 */
	static public void ProcessRequest()
	{
		synchronized(REQLOCK)
		{
			while(reqlist != null && reqlist.size() > 0)
			{
				// Removing from the front keeps requests in the order they were queued.
				tempreq =  reqlist.remove(0);

				switch(tempreq.mType)
				{
                case HWRequest.TYPE_LOADBG:
					try {
						// A failed load leaves tempBitmap null, since it is cleared after each
						// use, so no old image is reused.
						tempBitmap = new Image(bg_res_ids[tempreq.arg2]);
					} catch (SlickException e) {
						e.printStackTrace();
					}

                    Bgs[tempreq.arg1].LoadBgBitmap(tempBitmap, (short) 0, (short) 0);
                    tempBitmap = null;

                    break;
                    case HWRequest.TYPE_BGSCROLLXY:
					Bgs[tempreq.arg1].ScrollXY(tempreq.arg2, tempreq.arg3);
					break;
                    case HWRequest.TYPE_CREATESPRITE:
                    {
						// The sprite takes the bitmap for arg2 and keeps arg2 as its resource id,
						// which TYPE_CLONESPRITE reads back.
						Image img = sprBits[tempreq.arg2].UseBitmap();
						SpriteSheet sheet = new SpriteSheet(img, SPRSHEET_TILE_WID, SPRSHEET_TILE_HI);
						Sprites[tempreq.arg1].Initialize(sheet, img, 0, 0,
							6, tempreq.arg2, false);
						Sprites[tempreq.arg1].setPosition(tempreq.arg3, tempreq.arg4);
						break;
                    }
                    case HWRequest.TYPE_SETSPRITEXY:
					Sprites[tempreq.arg1].setPosition(tempreq.arg2, tempreq.arg3);
					break;

                    case HWRequest.TYPE_STARTSPRITEANIM:
					Sprites[tempreq.arg1].setFramesAndStart(tempreq.arg2, tempreq.arg3);
					Sprites[tempreq.arg1].setFPS(tempreq.arg4);
					break;

                    case HWRequest.TYPE_SETSPRITEFRAME:
					Sprites[tempreq.arg1].setFramesAndStart(tempreq.arg2, tempreq.arg2);
					break;

                    case HWRequest.TYPE_SETSPRITEHFLIP:
					Sprites[tempreq.arg1].setHFlip(tempreq.arg2);
					break;

                    case HWRequest.TYPE_OUTPUTTEXT:
                    {
					// Growing the buffer to 48 lets insert take any column up to 48, since an
					// insert past the end would throw.
					TextLineBuffers[tempreq.arg2].setLength(NUM_CHARS_ACROSS);
					if(PVEFC.LANG_LOCALE == PVEFC.LANG_LOCALE_JA)
					{
						if(tempreq.arg1 == 21 && tempreq.arg2 == 2 &&
								tempreq.textstr.charAt(0) == 'Y' &&
								tempreq.textstr.charAt(1) == 'e' &&
								tempreq.textstr.charAt(2) == 's' &&
								tempreq.textstr.charAt(3) == '?')
						{
							String trimmed = TextLineBuffers[tempreq.arg2].toString().trim();
							int tlen = trimmed.length();
							tlen >>= 1;

							tempreq.arg1 -= tlen;
						}

						if(tempreq.arg1 == 21 && tempreq.arg2 == 3 &&
								tempreq.textstr.charAt(0) == 'N' &&
								tempreq.textstr.charAt(1) == 'o' &&
								tempreq.textstr.charAt(2) == '?')
						{
							String trimmed = TextLineBuffers[tempreq.arg2].toString().trim();
							int tlen = trimmed.length();
							tlen >>= 1;

							if(tlen == 0)
								tempreq.arg1++;
							else tempreq.arg1 -= tlen;
						}
					}
					// Insert pushes the old text right instead of overwriting it, and the cut back
					// to 48 drops what falls off: "Yes?" at 21 in a blank line fills columns 21 to
					// 24.
					TextLineBuffers[tempreq.arg2].insert(tempreq.arg1, tempreq.textstr);
					TextLineBuffers[tempreq.arg2].setLength(NUM_CHARS_ACROSS); // cut menu lines etc off
					TextLines[tempreq.arg2] = TextLineBuffers[tempreq.arg2].toString();
					break;
                    }
                    case HWRequest.TYPE_OUTPUTMESSAGE:
					MessageLines[tempreq.arg2] = tempreq.textstr;
					break;

                    case HWRequest.TYPE_LOADTILEDBG:
					tempBitmap565 = null;

					try
					{
						tempBitmap = new FilterableImage(bg_res_ids[tempreq.arg2], Image.FILTER_NEAREST);
					} catch (SlickException e)
					{
						e.printStackTrace();
					}

                    Bgs[tempreq.arg1].LoadTiledBgBitmap(tempBitmap, tempBitmap565, (short) 0, (short) 0);
                    tempBitmap = null;

                    break;

                    case HWRequest.TYPE_CLONESPRITE:
                    {
					// Parked at the right edge until a position request arrives.
					Sprites[tempreq.arg1].mXPos = mWidth; // offscreen until a real position is set

					// Uses the bitmap of the source sprite's resource id, so the source must have
					// been created first.
					Image img = sprBits[Sprites[tempreq.arg2].mEngineResID].UseBitmap();
					SpriteSheet sheet = new SpriteSheet(img, SPRSHEET_TILE_WID, SPRSHEET_TILE_HI);
					Sprites[tempreq.arg1].Initialize(sheet, img, 0, 0,
						6, Sprites[tempreq.arg2].mEngineResID, false);
					break;
                    }
                    case HWRequest.TYPE_CLEARTEXT:
					// Every text line becomes 48 spaces and every inventory line is cleared, so
					// their draw loops skip them.
					for(int ee = 0; ee < NUM_TEXT_LINES; ee++)
					{
						TextLineBuffers[ee].insert(0, cleartext);
						TextLineBuffers[ee].setLength(NUM_CHARS_ACROSS);
						TextLines[ee] = TextLineBuffers[ee].toString();
					}
					for(int ee = 0; ee < NUM_INV_TEXT_LINES; ee++)
					{
						InvTextLines[ee] = null;
						InvTextLinesJustText[ee] = null;
					}
					break;

                    case HWRequest.TYPE_LOADHUDBG:
                        try {
                            tempBitmap = new Image(bg_res_ids[tempreq.arg2]);
                        } catch (SlickException e) {
                            e.printStackTrace();
                        }

                        Bgs[tempreq.arg1].LoadHUDBitmap(tempBitmap);
                        tempBitmap = null;

                        // Last dot positions are zeroed so EraseHUDdotspixels does not restore
                        // pixels of the old HUD into the new one.
                        for(int ee = 0; ee < NUM_HUDDOT_SPRITES; ee++)
                        {
                            huddotslastX[ee] = 0;
                            huddotslastY[ee] = 0;
                        }

                        if(!MERGE_HUD_BGS)
                        {
                            HUDdotsbg.LoadHUDBitmap(tempBitmap);
                            tempBitmap = null;
                        }

                        // Requests a collection after freeing the previous background image.
                        System.gc();
                        break;

                    case HWRequest.TYPE_MENUTEXT:
					switch(tempreq.arg3)
					{
						case ANDINVMENU:
							mInventoryOn = true;
							break;
						case ANDITEMMENU:
							mItemMenuOn = true;
							break;
						case ANDWEAPINFO:
							mWeapInfoOn = true;
							break;
						case ANDSTARTMENU:
							mInventoryOn = true;
							mStartMenuOn = true;
							break;
						case ANDPROCEEDMENU:
							mProceedMenuOn = true;
							mInventoryOn = false;
							break;
						case ANDEXPLMENU:
							mExplMenuOn = true;
							mInventoryOn = false;
							mWeapInfoOn = false;
							mItemMenuOn = false;
							break;
						case ANDSTATUSMENU:
							mStatusMenuOn = true;
							mInventoryOn = false;
							mWeapInfoOn = false;
							mExplMenuOn = false;
							mItemMenuOn = false;
							break;
						case ANDCONTINUEMENU:
							mInventoryOn = true;
							mContinueMenuOn = true;
							break;
						case ANDCLEARMENU:
							mClearMenuOn = true;
							mInventoryOn = true;
							break;
						case ANDRESCUEMENU:
							mInventoryOn = true;
							mStartMenuOn = true;
							mRescueMenuOn = true;
							break;
						default:
							break;
					}

					// The full line, icon code included, goes to InvTextLines; the text after it
					// goes to InvTextLinesJustText, or "....." when there is only the code.
					InvTextLines[tempreq.arg2] = tempreq.textstr;
					// first char is the icon code
					if(tempreq.textstr.length() > 1)
						InvTextLinesJustText[tempreq.arg2] = tempreq.textstr.substring(1);
					else InvTextLinesJustText[tempreq.arg2] = ".....";
					break;

				case HWRequest.TYPE_LOADUNSCALEDBG:
					try
					{
						tempBitmap = new Image(bg_res_ids[tempreq.arg2]);
					} catch (SlickException e)
					{
						e.printStackTrace();
					}

                    Bgs[tempreq.arg1].LoadUnscaledBgBitmap(tempBitmap, (short) 0, (short) 0);
                    tempBitmap = null;

                    break;

                    case HWRequest.TYPE_CROWCOMMENT:
					// The countdown sets both how long CrowCommentOn stays set and, in
					// DrawCrowComment, how far the text has slid.
					CrowCommentStr = tempreq.textstr.substring(0);
					CrowCommentOn = true;
					CrowCommentCntDown = CROW_COMMENT_START_COUNT * 128;

					break;

                    // Resets the backgrounds, credits, text and most menu flags; ranking,
                    // noteworthy and menagerie flags are left for TurnOffMenu or MenuOff.
                    case HWRequest.TYPE_RESETBG:
                        Bgs[0].ResetBg();
                        Bgs[1].ResetBg();
                        Bgs[2].ResetBg();
                        Bgs[3].ResetBg();

                        ScrollCredits = false;
                        CreditsY = 0;
                        if(!MERGE_HUD_BGS) HUDdotsbg.ResetBg();

						for(int ee = 0; ee < NUM_TEXT_LINES; ee++)
						{
							TextLineBuffers[ee].insert(0, cleartext);
							TextLineBuffers[ee].setLength(NUM_CHARS_ACROSS);
							TextLines[ee] = TextLineBuffers[ee].toString();
						}
						for(int ee = 0; ee < NUM_INV_TEXT_LINES; ee++)
						{
							InvTextLines[ee] = null;
							InvTextLinesJustText[ee] = null;
						}

						mInventoryOn = false;
						mItemMenuOn = false;
						mStartMenuOn = false;
						mContinueMenuOn = false;
						mRescueMenuOn = false;
						mWeapInfoOn = false;
						mProceedMenuOn = false;
						mExplMenuOn = false;
						mStatusMenuOn = false;
						mClearMenuOn = false;
                        System.gc();
                        break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * Hands out the ring slots in turn, wrapping after 128; the 129th request since the last wrap
	 * gets slot 0 back.
	 */
	public static HWRequest nextHWRequest()
	{
		if(currReq >= NUM_PREALLOC_REQS) currReq = 0; // assumes a request is consumed before its slot is reused

		return(ReqArray[currReq++]);
	}

    /**
     * Only the last id queued before LoadPlayQueuedMOD runs is played.
     */
    public static void queueMOD(byte mod_id)
    {
        sQueuedMOD = mod_id;
    }

    /**
     * Applies the current setting to the music already playing; with no music nothing happens.
     */
    public static void setNewMusicVolume()
    {
        if(sMusicObj != null)
        {
            sMusicObj.setVolume(Settings.mMusicVolume);
        }
    }

	/**
	 * Plays a queued id by stopping the old music, loading the file for that id and looping it at
	 * the current volume; with nothing queued it does nothing.
	 */
	public static void LoadPlayQueuedMOD()
	{
		if(sQueuedMOD != -1)
		{
            int save = sQueuedMOD;

            // Cleared before loading, so a failed load is not retried on every call.
            sQueuedMOD = -1;

			// The old music stops first, so id 0 (no music) or a failed load leaves silence.
			if (sMusicObj != null) sMusicObj.stop();
			Music ms = null;
			try {
				ms = new Music(mod_res_ids[save]);
			} catch (SlickException e) {
				e.printStackTrace();
			}

            // Set even when loading failed, so a failed load leaves no music object.
            sMusicObj = ms;

            if(ms != null)
            {
                ms.loop();
                ms.setVolume(Settings.mMusicVolume);
            }
		}
	}

	/**
	 * Opens the generic menu and shows only the buttons a menu uses.
	 */
	public static void MenuOn()
	{
		mMenuOn = true;

		MenuY = 0;
		// A row of -1 hides the highlight until SetMenuRow gives a row of 1 or more.
		MenuRow = -1;

		PVEFC.AButtonVis = true;
		PVEFC.BButtonVis = true;
		PVEFC.XButtonVis = false;
		PVEFC.LButtonVis = false;
		PVEFC.DPADButtonVis = true;
		PVEFC.MAPButtonVis = false;
		PVEFC.DIAGButtonVis = false;
		PVEFC.VHButtonVis = true;
		PVEFC.CROWButtonVis = true;
		PVEFC.ROTATEButtonVis = true;
	}

	/**
	 * Dims a rectangle given in DS units: FadeAlpha 128 gives alpha 0.502, and a rectangle from 0
	 * to 256 with ScaleX 5 is 1280 pixels wide.
	 */
	public static void DrawFade(Graphics g)
	{
		if(FadeOn)
		{
			fadeColor.a = FadeAlpha/255.0f;
			g.setColor(fadeColor);

			g.fillRect(Fadeleft*ScaleX, Fadetop*ScaleY, (Faderight - Fadeleft)*ScaleX,
                (Fadebottom - Fadetop)*ScaleY);
		}
	}

	/**
	 * Slides the comment in from the right edge at a fifth of the screen height. After n draws x
	 * is width - (n / 128) * (width + comment width): with width 1280 and comment width 200, n =
	 * 64 puts it at 540 and n = 128 puts it just off the left edge.
	 */
	public static void DrawCrowComment(Graphics g)
	{
		if(CrowCommentOn)
		{
			// Counts down once per draw; the flag drops when it reaches 0, long after the text has
			// left the screen.
			CrowCommentCntDown--;

			if(CrowCommentCntDown < 1)
			{
				CrowCommentOn = false;
			}

			// The number of draws since the comment started, divided by 128.
			float cntdown_unfixed = (CROW_COMMENT_START_COUNT * 128 - CrowCommentCntDown)/128.0f;

			if(CrowCommentStr != null && mCrowCommentBubbleBit != null)
			{
				g.pushTransform();
				g.setFont(GameTest.mainfont_crow);

				g.setColor(CrowCommentPaint);

				// Measured once with the crow font; rescaleBgsSprites zeroes it so it is measured
				// again after a resize.
				if(CROW_COMMENT_SIZE == 0) CROW_COMMENT_SIZE = g.getFont().getWidth(LONGEST_CROW_COMMENT);

				g.translate(GameTest.screenwidth - cntdown_unfixed*(GameTest.screenwidth + CROW_COMMENT_SIZE),
						GameTest.screenheight/5.0f);
				g.drawString(CrowCommentStr, 0, 0);

				g.popTransform();
				// Restores the main font, since the crow font was set on the shared Graphics.
				g.setFont(GameTest.mainfont);
			}
		}
	}

	/**
	 * Draws the comment over a bubble image at fixed heights instead of sliding it, with the same
	 * countdown.
	 */
	public static void DrawCrowCommentOLD(Graphics g)
	{
		if(CrowCommentOn)
		{
			CrowCommentCntDown--;

			if(CrowCommentCntDown < 1)
			{
				CrowCommentOn = false;
			}

			if(CrowCommentStr != null && mCrowCommentBubbleBit != null)
			{
				// The bubble sits at 103 DS units down and the text 20 pixels above 113 DS units,
				// both scaled by ScaleY.
				g.drawImage(mCrowCommentBubbleBit, 0.0f, CrowCommentBubbleY, null);

					g.pushTransform();
					g.setColor(CrowCommentPaint);
					g.translate(0, -20);
					g.drawString(CrowCommentStr, 10, CrowCommentY);
				g.popTransform();
			}
		}
	}

	public static void MarkCellForRedraw(int x, int y)
	{

	}

}
