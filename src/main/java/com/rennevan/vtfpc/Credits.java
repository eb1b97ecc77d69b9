/*
 * Plays two timed credit sequences, one group of lines at a time, as a static state machine driven
 * by repeated DrawCreditsText calls. Setting currstate to STATE_CREDITS or STATE_CREDITS_THANKS
 * starts a run. Each group scrolls up from the bottom while fading in, holds until its delay
 * passes, then scrolls on upward while fading out, after which currstate steps to the next
 * constant. The state and timing fields are static, so every instance shares them, and
 * InitDimensions must run before anything is drawn or advanced. Reaching either END value puts the
 * machine back to STATE_IDLE.
 */
package com.rennevan.vtfpc;

import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;

public class Credits {

/**
 * Current credits stage; STATE_IDLE makes DrawCreditsText return at once, and other values are
 * stepped by one, so each sequence's constants must stay consecutive.
 */
public static int currstate;

public static final int STATE_IDLE = 1;

/**
 * The first sequence runs from 71 to 76; stepping past STATE_CREDITS_FADE lands on
 * STATE_CREDITS_END, which resets to idle.
 */
public static final int STATE_CREDITS = 71;
public static final int STATE_CREDITS_MODPLUG = 72;
public static final int STATE_CREDITS_FONT = 73;
public static final int STATE_CREDITS_SDK = 74;
public static final int STATE_CREDITS_CROW = 75;
public static final int STATE_CREDITS_FADE = 76;
public static final int STATE_CREDITS_END = 77;

/**
 * The second sequence runs from 81 to 85; STATE_CREDITS_END2 plays the same role as
 * STATE_CREDITS_END.
 */
public static final int STATE_CREDITS_THANKS = 81;
public static final int STATE_CREDITS_FONT2 = 82;
public static final int STATE_CREDITS_SDK2 = 83;
public static final int STATE_CREDITS_CROW2 = 84;
public static final int STATE_CREDITS_FADE2 = 85;
public static final int STATE_CREDITS_END2 = 86;

private static final int RECAP_TOCK_PERIOD = 250;
private static final int GAME_SIZE= 120;
private static final int STAGE_TEXT_DELTA = 8;
private int mWidth,mHeight;
private boolean mDimensionsSet = false;
private int mStageY;
private Rect mTextBounds = new Rect();
public static long mGameScore;
public static String mMultString;
private long mCountUp;
private long mTicker;
private int mTockTicker;
public static int mCombos;
public static int mDroidsInCombo;
public static long mLastFreezePrintTime;
public static int mFreezeCountdown;
public static long mLastTimedPrintTime;
public static int mTimedCountdown;

private static final int CREDITS_SIZE = 30;
private static boolean mCreditsCentered;
/**
 * Game time of the last tick; zero means unset, so the next draw call takes the current time as
 * its base.
 */
public static long mLastCreditsTime;
/**
 * Ticks within the current phase; drives the scroll at four pixels per tick.
 */
public static int mCreditsTicker;
/**
 * Ticks within the current phase for the fade and for the phase-end test against delay times
 * CREDITS_FPS.
 */
public static int mCreditsAlphaTicker;
public static int mMusicFadeTicker;
/**
 * Milliseconds between ticks; the constructor replaces it in non-default display modes.
 */
public static long CREDITS_PERIOD = 25;
public static final float DELAY_FACTOR_GROW = 1.5f;
public static final float DELAY_FACTOR_GROW2 = 1.0f;
/**
 * Ticks per unit of delay; a group's scroll-in ends after delay times this many ticks.
 */
public static long CREDITS_FPS = 60;

	public static long mStartCreditsTime;

/**
 * These are fixed at class load from the starting period of 25, giving 4/25 = 0.16 and 8/25 =
 * 0.32, so the constructor's later change to CREDITS_PERIOD does not alter them.
 */
public static final float tickerrate = (4.0f/CREDITS_PERIOD);
public static final float alpharate = (8.0f/CREDITS_PERIOD);
/**
 * Each group supplies lines, a line count, a size and a delay; the count must not exceed the array
 * length, because the draw loop indexes the array by it.
 */
public static final int CREDITS_TEXT_LINES = 2;
public static final int CREDITS_TEXT_SIZE = 30;
public static final float CREDITS_TEXT_DELAY = 3.0f;
public static final String CREDITS_TEXT[] = { "Coding by",
										"wren" };
public static final int MODPLUG_TEXT_LINES = 3;
public static final int MODPLUG_TEXT_SIZE = 30;
public static final float MODPLUG_TEXT_DELAY = 3.0f;
public static final String MODPLUG_TEXT[] = { "Thanks to the",
										"people behind PAlib",
									   "and libmodplug." };
public static final int FONT_TEXT_LINES = 2;
public static final int FONT_TEXT_SIZE = 30;
public static final float FONT_TEXT_DELAY = 3.0f;
public static final String FONT_TEXT[] = { "And to ",
										"Quiet Helper." };
public static final int SDK_TEXT_LINES = 5;
public static final int SDK_TEXT_SIZE = 22;
public static final float SDK_TEXT_DELAY = 3.5f;
public static final String SDK_TEXT[] = { "Also thanks to Sam from the Sample Site",
										"for creating Planet Cute.",
										" ",
										 "\"PlanetCute\" and \"2D Circle Graphic Archive\"",
										 "art by Sam Roe, artsite.example"};
public static final int CROW_TEXT_LINES = 5;
public static final int CROW_TEXT_SIZE = 25;
public static final float CROW_TEXT_DELAY = 4.0f;
public static final String CROW_TEXT[] = { "All other code,",
										"graphics and music",
										"copyright 2013",
										"Example Studio",
										"and J.Q. Sample (wren)" };
/**
 * The FADE groups hold only empty lines, so their states draw nothing and only wait out their
 * delay before the sequence ends.
 */
public static final int FADE_TEXT_LINES = 2;
public static final int FADE_TEXT_SIZE = 10;
public static final float FADE_TEXT_DELAY = 4.0f;
public static final String FADE_TEXT[] = { "",
										"" };
public static final int THANKS_TEXT_LINES = 2;
public static final int THANKS_TEXT_SIZE = 50;
public static final float THANKS_TEXT_DELAY = 5.5f;
public static final String THANKS_TEXT[] = { "Thanks for",
										"playing!" };
public static final int FONT2_TEXT_LINES = 2;
public static final int FONT2_TEXT_SIZE = 28;
public static final float FONT2_TEXT_DELAY = 5.5f;
public static final String FONT2_TEXT[] = { "Thanks again to ",
										"Quiet Helper." };
public static final int SDK2_TEXT_LINES = 5;
public static final int SDK2_TEXT_SIZE = 25;
public static final float SDK2_TEXT_DELAY = 6.5f;
public static final String SDK2_TEXT[] = { "And last but not least to",
										"Sam for creating inspiring",
										"graphics and for generously",
										"allowing coders to",
										"use them." };
public static final int CROW2_TEXT_LINES = 3;
public static final int CROW2_TEXT_SIZE = 30;
public static final float CROW2_TEXT_DELAY = 8.5f;
public static final String CROW2_TEXT[] = { "See you in the",
										"dungeons!",
										"- wren"
		};
public static final int FADE2_TEXT_LINES = 2;
public static final int FADE2_TEXT_SIZE = 10;
public static final float FADE2_TEXT_DELAY = 4.0f;
public static final String FADE2_TEXT[] = { "",
										"" };

public static int mCPUSCALEFIXED;

	/**
	 * Resets the shared state to idle and, outside the default display mode, rescales the tick
	 * period and tick rate from GameTest.DSBASEHEIGHT.
	 */
	public Credits()
	{
		super();
		currstate = STATE_IDLE;
		mTockTicker = 0;
		mCreditsCentered = false;
		mLastCreditsTime = 0;
		mCreditsTicker = 0;
		mCreditsAlphaTicker = 0;
		mMusicFadeTicker = 0;
		mStartCreditsTime = 0;

		if (!GameTest.DISPLAY_MODE.equals(GameTest.DisplayMode.DEFAULT))
		{
			// With DSBASEHEIGHT 320 the period becomes (long)(1000/(40*1.667)) = 15 ms and
			// CREDITS_FPS becomes (int)(40*1.25*1.5) = 75.
			CREDITS_PERIOD = (long)(1000.0f/ (40*(GameTest.DSBASEHEIGHT*1.0f/192)));
			CREDITS_FPS = (int)(40*((GameTest.DSBASEHEIGHT*.75f)/192)*DELAY_FACTOR_GROW);
		}
	}

/**
 * Records the screen size and puts the stage line at half the height, so 480 gives mStageY 240;
 * until this runs, DrawCreditsText neither draws nor advances.
 */
public void InitDimensions(int width, int height)
	{
		mWidth = width;
		mHeight = height;
		mStageY = height>>1;
		mDimensionsSet = true;
		mTicker = mCountUp = 0;
	}


	/**
	 * Draws through GameTest's shared font; the alpha carried in the color is how the fades reach
	 * the screen.
	 */
	private static void g_drawString(String s, float x, float y, Color c)
{
		GameTest.mainfont_ttf.drawString(x,y, s, c);
}

	public void DrawCreditsText(Graphics g, final long gametime, final int which)
	{
		int i, displacement, offset;

		if (currstate == STATE_IDLE)
		{
			return;
		}

		String[] currtext = null;
		int currtextlines = 0;
		int currtextsize = 0;
		float currtextdelay = 0.0f;
		int alpha = 0;
		final int texthi = GameTest.mainfont_ttf.getHeight();

		if (mDimensionsSet)
		{

			// A zero base marks a fresh phase; re-basing here stops the first tick from counting
			// all elapsed game time.
			if (mLastCreditsTime == 0)
			{
				mLastCreditsTime = gametime;
			}

			// At most one tick per call, and only once more than the period has passed, so slow
			// frames make the credits run slower.
			if (gametime-mLastCreditsTime>CREDITS_PERIOD)
			{
				mLastCreditsTime = gametime;
				mCreditsTicker++;
				mCreditsAlphaTicker++;
			}



			switch (currstate)
			{
			case STATE_CREDITS:
				currtext = CREDITS_TEXT;
				currtextlines = CREDITS_TEXT_LINES;
				currtextsize = CREDITS_TEXT_SIZE;
				currtextdelay = CREDITS_TEXT_DELAY;
				break;
			case STATE_CREDITS_MODPLUG:
				currtext = MODPLUG_TEXT;
				currtextlines = MODPLUG_TEXT_LINES;
				currtextsize = MODPLUG_TEXT_SIZE;
				currtextdelay = MODPLUG_TEXT_DELAY;
				break;
			case STATE_CREDITS_FONT:
				currtext = FONT_TEXT;
				currtextlines = FONT_TEXT_LINES;
				currtextsize = FONT_TEXT_SIZE;
				currtextdelay = FONT_TEXT_DELAY;
				break;
			case STATE_CREDITS_SDK:
				currtext = SDK_TEXT;
				currtextlines = SDK_TEXT_LINES;
				currtextsize = SDK_TEXT_SIZE;
				currtextdelay = SDK_TEXT_DELAY;
				break;
			case STATE_CREDITS_CROW:
				currtext = CROW_TEXT;
				currtextlines = CROW_TEXT_LINES;
				currtextsize = CROW_TEXT_SIZE;
				currtextdelay = CROW_TEXT_DELAY;
				break;
			case STATE_CREDITS_FADE:
				currtext = FADE_TEXT;
				currtextlines = FADE_TEXT_LINES;
				currtextsize = FADE_TEXT_SIZE;
				currtextdelay = FADE_TEXT_DELAY;
				break;
			case STATE_CREDITS_THANKS:
				currtext = THANKS_TEXT;
				currtextlines = THANKS_TEXT_LINES;
				currtextsize = THANKS_TEXT_SIZE;
				currtextdelay = THANKS_TEXT_DELAY;
				break;
			case STATE_CREDITS_FONT2:
				currtext = FONT2_TEXT;
				currtextlines = FONT2_TEXT_LINES;
				currtextsize = FONT2_TEXT_SIZE;
				currtextdelay = FONT2_TEXT_DELAY;
				break;
			case STATE_CREDITS_SDK2:
				currtext = SDK2_TEXT;
				currtextlines = SDK2_TEXT_LINES;
				currtextsize = SDK2_TEXT_SIZE;
				currtextdelay = SDK2_TEXT_DELAY;
				break;
			case STATE_CREDITS_CROW2:
				currtext = CROW2_TEXT;
				currtextlines = CROW2_TEXT_LINES;
				currtextsize = CROW2_TEXT_SIZE;
				currtextdelay = CROW2_TEXT_DELAY;
				break;
			case STATE_CREDITS_FADE2:
				currtext = FADE2_TEXT;
				currtextlines = FADE2_TEXT_LINES;
				currtextsize = FADE2_TEXT_SIZE;
				currtextdelay = FADE2_TEXT_DELAY;
				break;
			}

				// Minus half the line count times the line height: five lines of height 20 give
				// -(20*2) = -40, the resting offset that ends the scroll-in.
				displacement = -(texthi*(currtextlines>>1));

				// text scrolls up from the bottom until centred, then scrolls off the top
				if (!mCreditsCentered)
				{
					// Starts one screen height below and rises four pixels per tick; with mHeight
					// 480, tick 100 gives 80 and tick 130 would give -40, held at displacement.
					offset = mHeight - (mCreditsTicker<<2);
					if (offset< displacement)	offset =displacement;

					// Fades in at two alpha steps per tick, reaching the 255 cap after 128 ticks.
					alpha = (mCreditsAlphaTicker<<1);
					if (alpha>255)	alpha=255;
				}
				else
				{
					// Starting from displacement keeps the text where the scroll-in stopped, since
					// the ticker was just reset to zero; it then rises until it is a full screen
					// height up.
					offset = displacement - (mCreditsTicker<<2);
					if (offset< -mHeight)	offset = -mHeight;

					// Fades out at eight per tick, so the text is fully transparent by tick 32,
					// where 255 - 256 clamps to 0.
					alpha = 255-(mCreditsAlphaTicker<<3);
					if (alpha<0)	alpha=0;
				}

				// The top line sits above the stage line by half the lines' height with integer
				// halving, so three lines start one line height above mStageY.
				int currY = mStageY - ((currtextlines>>1) * texthi);

				for (i=0;i<currtextlines;i++)
				{

					g.setColor(Color.white);

					int textlen = GameTest.mainfont_ttf.getWidth(currtext[i]);
					// Centres each line across GameTest.screenwidth; width 640 and a 101-pixel
					// line give 320 - 50 = 270.
					int cx = GameTest.screenwidth / 2 - textlen / 2;

					g_drawString(currtext[i], cx, currY+offset, new Color(255, 255, 255, alpha));

					// Line pitch is the font height plus a quarter of it, so a height of 20 gives
					// 25 pixels.
					currY+=texthi+(texthi>>2);

				}




		if (!mCreditsCentered)
		{
			// Scroll-in ends after delay times CREDITS_FPS ticks, for example 3.0 * 60 = 180;
			// resetting the tickers and the time makes the scroll-out start from zero.
			if (mCreditsAlphaTicker>(currtextdelay * CREDITS_FPS))
			{
				mLastCreditsTime = 0;
				mCreditsTicker = 0;
				mCreditsAlphaTicker = 0;
				mCreditsCentered = true;
			}
		}
		else
		{
			// Scroll-out lasts half as long, for example 90 ticks for a 3.0 delay, before the next
			// state.
			if (mCreditsAlphaTicker>(currtextdelay * CREDITS_FPS/2.0f))
			{

				mLastCreditsTime = 0;
				mCreditsTicker = 0;
				mCreditsAlphaTicker = 0;
				mCreditsCentered = false;
				// Landing on an END value returns the machine to idle, so the next call draws
				// nothing.
				currstate++;
				if (currstate == STATE_CREDITS_END || currstate == STATE_CREDITS_END2)
				{
				//reset
				currstate = STATE_IDLE;
				}

			}
		}

	}

}//DrawCreditsText

}//EOC
