/*
 * Draws one background layer with Slick2D in one of three modes. A plain image is stretched into
 * the screen rectangle mRect. A HUD map is a 64×48 surface repainted each frame from mHUDArray,
 * which ProcessHUDcellsOptimized fills from the shared bit buffer HUDnewlightbuffer. A tiled layer
 * is built from a vertical strip of square tiles and the 64×48 byte layout that LoadLayout reads
 * into layoutData. Each Load method sets mBitmap, mRect and the flags mActive, mTiledBg and
 * mTiledType, which Draw reads to pick the mode, and the Scroll methods move mRect or the tiled
 * origin mX/mY.
 */
package com.rennevan.vtfpc;

import java.io.IOException;
import java.io.InputStream;

import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.util.ResourceLoader;

public class Background {
	public static final Color COLOR_TRANSPARENT = new Color(0, 0, 0, 0);
	public static final int HUD_DRAW_ACROSS = 32;
	public static final int HUD_DRAW_DOWN = 24;
	/**
	 * HUDLAYOUTSIZE equals HUD_DRAW_ACROSS times HUD_DRAW_DOWN (32 × 24 = 768).
	 */
	public static final int HUDLAYOUTSIZE = 768;

	/**
	 * mRect is the screen-pixel destination that Draw stretches a non-tiled image into.
	 */
	private Rect mRect, mWindowRect;
	private int mWidth, mHeight;
	/**
	 * mX and mY are the scroll origin in base (unscaled) pixels, and HonedDrawTiled reads them to
	 * find the first visible cell.
	 */
	private int mX, mY, mLastX, mLastY;

	private static boolean mTEMPcelltoggle = false;
	private static long lasttiledtime = 0;

	/**
	 * Ratio of screen size to the base resolution, used to turn base pixels into screen pixels.
	 */
	private float mScaleX;
	private float mScaleY;
	
	// for scaling tiled bitmaps
	private float widscale, hiscale;
	
	// stuff for tiled backgrounds
	private int mTiledWidth, mTiledHeight;
	/**
	 * Reused for every tile drawn, so drawing allocates no rectangles.
	 */
	private Rect mTiledSrcRect, mTiledDestRect;
	/**
	 * Draw counts are cells drawn per row and per column; cell counts are the layout size that
	 * columns and rows wrap around.
	 */
	private int mDraw_Across, mDraw_Down, mCells_Across, mCells_Down;
	
	/**
	 * TYPE9X7 is set for 32-pixel tile strips, TYPE32X24 marks the HUD, and 0 marks a plain image.
	 */
	public static final int TYPE9X7 = 1;
	public static final int TYPE32X24 = 2;
	public int mTiledType;
	
	public Image mBitmap;
	public Image mBitmapBackup;
	/**
	 * Both hold one value per HUD cell: mHUDArray is row-major (x + y*width) and mHUDBackup is
	 * indexed [x][y].
	 */
	public int[] mHUDArray;
	public int[][] mHUDBackup;
	public Image mBitmap565;
	public Image mBitmapScaled;
	/**
	 * Height copies width because tiles are square and stacked vertically in the strip.
	 */
	private int mScaledTiledWidth, mScaledTiledHeight;
	public boolean mActive;		// bg is active
	public boolean mTiledBg;	// is tiled bg
	/**
	 * Index into layout_res_ids, which must be set before LoadLayout runs.
	 */
	public static int mSTATICLayout;

	// STATIC declares
	public static int mSTATICCurrNumReplacements;
	public static final int NUM_REPLACEMENTS = 8;
	/**
	 * Parallel arrays: entry i pairs a cell with a tile, for up to NUM_REPLACEMENTS entries.
	 */
	public static int[] mSTATICReplaceCell = new int[NUM_REPLACEMENTS];
	public static int[] mSTATICReplaceTile = new int[NUM_REPLACEMENTS];

	// layout data: 64 across x 48 down cells, one byte each
	public static final int CELLS_ACROSS = 64;
	public static final int CELLS_DOWN = 48;
	/**
	 * 64 × 48 = 3072 cells, one byte each.
	 */
	public static final int LAYOUTSIZE = 3072;
	private static InputStream layoutInStream;
	/**
	 * Shared by every instance, and HonedDrawTiled reads it directly.
	 */
	public static byte[] layoutData = new byte[LAYOUTSIZE];
	private static int layoutsize;

	// for the HUD display
	// 64 across x 48 down cells * 1 bit each = 3072 bits = 96 ints
	public static final int NUM_INTS_HUD_BUFFER = 96;
	/**
	 * Bit b of int k stands for HUD cell k*32 + b, counted row by row, 64 cells to a row.
	 */
	public static int[] HUDnewlightbuffer = new int[NUM_INTS_HUD_BUFFER];
	public static final int HUDCOLOR = 1;
	public static final int HUDTRANSPARENT = 0;
	/**
	 * A set cell paints semi-transparent blue (alpha 128), and a clear cell paints nothing.
	 */
	public static final Color HUDCOLORColor = new Color(32, 32, 255, 128);
	public static final Color HUDTRANSPARENTColor = new Color(0, 0, 0, 0);

	/**
	 * An index outside this array makes LoadLayout throw ArrayIndexOutOfBoundsException.
	 */
	private static String[] layout_res_ids = {"data/raw/trn0", "data/raw/trn3", "data/raw/trn1", "data/raw/trn2",
			"data/raw/strat1", "data/raw/strat2", "data/raw/strat3", "data/raw/strat4", "data/raw/strat5",
			"data/raw/strat6", "data/raw/strat7", "data/raw/strat8", "data/raw/wn7", "data/raw/wv3", "data/raw/wrhse1",
			"data/raw/th1", "data/raw/th2", "data/raw/thg1", "data/raw/far1", "data/raw/fc1", "data/raw/fc2",
			"data/raw/fc3", "data/raw/fc4", "data/raw/fc5", "data/raw/fc6", "data/raw/df1", "data/raw/df2",
			"data/raw/df3", "data/raw/df4", "data/raw/rg1npc", "data/raw/rg2npc", "data/raw/rg3npc", "data/raw/rg4npc",
			"data/raw/rg6npc", "data/raw/rg5npc", "data/raw/sn1", "data/raw/sn2", "data/raw/sn3", "data/raw/sn4",
			"data/raw/bfd3", "data/raw/bfd2", "data/raw/cv1", "data/raw/cv2", "data/raw/cv3", "data/raw/bcv5",
			"data/raw/frcv", "data/raw/cat1", "data/raw/cat2", "data/raw/cat3", "data/raw/cat4", "data/raw/cat5",
			"data/raw/tf1", "data/raw/tf2", "data/raw/tf3", "data/raw/tf4", "data/raw/tf5", "data/raw/tf6",
			"data/raw/af1", "data/raw/af2", "data/raw/snow10", "data/raw/snow09", "data/raw/snow08", "data/raw/uglake1",
			"data/raw/uglake2", "data/raw/uglake3", "data/raw/sicktrn1", "data/raw/sicktrn2", "data/raw/sicktrn3",
			"data/raw/rns1", "data/raw/rns2", "data/raw/rns3", "data/raw/rns4", "data/raw/castle1", "data/raw/castle2",
			"data/raw/castle3", "data/raw/castle4", "data/raw/castle5", "data/raw/castle6", "data/raw/hd1",
			"data/raw/hd2", "data/raw/hd3", "data/raw/hd4", "data/raw/hd5", "data/raw/hd6"};

	// reads the current layout's cell data and hands it to the game thread
	public static void LoadLayout() {
		// Closes the previous layout's stream so only one is held open at a time.
		if (layoutInStream != null) {
			try {
				layoutInStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		layoutInStream = ResourceLoader.getResourceAsStream(layout_res_ids[mSTATICLayout]);
		try {
			// Reads until LAYOUTSIZE bytes or the end of the stream, however few bytes a single
			// read returns. layoutsize keeps the count, and bytes past a short file's end keep the
			// previous layout's values.
			layoutsize = layoutInStream.readNBytes(layoutData, 0, LAYOUTSIZE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs even after a failed read, so the game thread gets whatever layoutData holds.
		GameThread.TransferLayout();
	}

	public Background(int wid, int hi) {
		mRect = new Rect();
		mWindowRect = new Rect();
		
		mWidth = wid;
		mHeight = hi;
		mX = 0;
		mY = 0;
		mRect.left = 0; mRect.top = 0;
		mRect.right = mRect.left + wid;
		mRect.bottom = mRect.top + hi;

		mWindowRect.left = 0;
		mWindowRect.top = 0;
		mWindowRect.right = (int)GameTest.DSBASEWIDTH;
		mWindowRect.bottom = (int)GameTest.DSBASEHEIGHT;
		
		// For example, a screen three times the base width gives mScaleX = 3.0.
		mScaleX = wid/GameTest.DSBASEWIDTH;
		mScaleY = hi/GameTest.DSBASEHEIGHT;

		mActive = false;
		mTiledBg = false;
		
		mTiledSrcRect = new Rect();
		mTiledDestRect = new Rect();
	}
	
	/**
	 * Rebuilds sizes after a window change. mRect always resets to the full screen, but
	 * widscale/hiscale reset only for 64- or 256-wide images; other images keep their earlier
	 * extent.
	 */
	public void rescale(int wid, int hi) {
		mWidth = wid;
		mHeight = hi;

		mWindowRect.left = 0;
		mWindowRect.top = 0;
		mWindowRect.right = (int)GameTest.DSBASEWIDTH;
		mWindowRect.bottom = (int)GameTest.DSBASEHEIGHT;

		mRect.left = 0; mRect.top = 0;
		mRect.right = mWidth;
		mRect.bottom = mHeight;

		mScaleX = wid/GameTest.DSBASEWIDTH;
		mScaleY = hi/GameTest.DSBASEHEIGHT;
				
		int bitwidth = 0;
		if (mBitmap != null) {
			bitwidth = mBitmap.getWidth();
		}
		
		if ( (mBitmap != null) &&
			 (bitwidth == 64 || bitwidth == 256) ) {
			widscale = 1.0f;
			hiscale = 1.0f;
			widscale *= mWidth;
			hiscale *= mHeight;
		}

		// mBitmap must be the tile strip here; ResetBg and the other loaders clear TYPE9X7, so
		// only a tiled load leads into this branch.
		if (mTiledType == TYPE9X7) {
			mDraw_Across = GameTest.DRAW_ACROSS;
			mDraw_Down = GameTest.DRAW_DOWN;
			// The scaled strip and tile size follow the new scale, as in LoadTiledBgBitmap.
			mBitmapScaled = mBitmap.getScaledCopy((int)(mBitmap.getWidth()*mScaleX),(int)(mBitmap.getHeight()*mScaleY));
			mBitmapScaled.clampTexture();
			mScaledTiledWidth = mBitmapScaled.getWidth();
			mScaledTiledHeight = mScaledTiledWidth;
		}
	}
	
	/**
	 * x and y are base pixels. The rectangle keeps its widscale × hiscale size and shifts by the
	 * scaled offset: with scale 3, x = 10 and widscale 768, left = -30 and right = 738.
	 */
	public void ScrollXY(int x, int y) {
		mX = x;
		mY = y;

		mRect.left = -(int)(x * mScaleX);
		mRect.top = -(int)(y * mScaleY);
		mRect.right = (int)(widscale - x * mScaleX);
		mRect.bottom = (int)(hiscale - y * mScaleY);
	}
	
	/**
	 * Unlike ScrollXY, these put x and y into mRect unscaled as screen pixels, with the rectangle
	 * exactly mWidth by mHeight.
	 */
	public void ScrollX(int x) {
		mX = x;
		mRect.left = x; mRect.right = x + mWidth;
	}

	public void ScrollY(int y) {
		mY = y;
		mRect.top = y; mRect.bottom = y + mHeight;
	}

	public void DumpRect() {
		Log.i("BACKGROUND", "mRect is " + mRect.left + "," + mRect.top + " - " + mRect.right + "," + mRect.bottom);
	}

	/**
	 * Sizes the destination in proportion to the image against a 256×192 base. A 512-wide image on
	 * a 768-wide screen gives widscale = 2 × 768 = 1536, so it extends past the screen for
	 * scrolling.
	 */
	public void LoadBgBitmap(Image bit, int origwidth, int origheight) {
		mBitmap = bit;
		widscale = bit.getWidth();
		hiscale = bit.getHeight();
		widscale /= 256.0f;
		hiscale /= 192.0f;
		widscale *= mWidth;
		hiscale *= mHeight;
		mRect.left = 0; mRect.top = 0;
		mRect.right = (int)widscale;
		mRect.bottom = (int)hiscale;

		mActive = true;
		mTiledBg = false;
		mTiledType = 0;
	}

    /**
     * The getWidth/getHeight values are overwritten at once, so the destination is always exactly
     * the screen size.
     */
    public void LoadUnscaledBgBitmap(Image bit, int origwidth, int origheight) {
		mBitmap = bit;
		widscale = bit.getWidth();
		hiscale = bit.getHeight();
		widscale = mWidth;
		hiscale = mHeight;
		mRect.left = 0; mRect.top = 0;
		mRect.right = (int)widscale;
		mRect.bottom = (int)hiscale;

		mActive = true;
		mTiledBg = false;
		mTiledType = 0;
	}
	
	/**
	 * Replaces mBitmap with a new 64×48 surface; the image passed in only sets the array sizes.
	 * Arrays are allocated on the first call and only cleared afterwards, so bit must have the
	 * same dimensions on every call.
	 */
	public void LoadHUDBitmap(Image bit) {
		mBitmap = null;
		try {
			// One surface pixel per HUD cell; nearest filtering keeps each cell a sharp block when
			// Draw stretches it.
			mBitmap = new FilterableImage(64,48,Image.FILTER_NEAREST);
		} catch (SlickException e) {
			e.printStackTrace();
		}
		final int wid = bit.getWidth();
		final int hi = bit.getHeight();
		if (mHUDBackup == null) {
			mHUDArray = new int[wid * hi];
			mHUDBackup = new int[wid][hi];
		}
		else {	// reuse array
			for (int y = 0; y < hi; y++)
				for (int x = 0; x < wid; x++) {
					mHUDArray[x + (y * wid)] = HUDTRANSPARENT;				
					mHUDBackup[x][y] = HUDTRANSPARENT;
				}
		}
		widscale = bit.getWidth();
		hiscale = bit.getHeight();
		widscale = mWidth;
		hiscale = mHeight;

		mRect.left = 0; mRect.top = 0;
		mRect.right = mWidth;
		mRect.bottom = mHeight;

		mActive = true;
		mTiledBg = false;
		// TYPE32X24 lets ProcessHUDcellsOptimized act and makes HonedDrawTiled return early.
		mTiledType = TYPE32X24;
	}

	public void ProcessHUDcells() {
	}
	
	/**
	 * Clears the surface, then paints each pixel from mHUDArray[y*wid + x], so mHUDArray needs at
	 * least wid*hi entries. The colour is set only when it changes, and any value other than the
	 * two constants reuses the previous colour.
	 */
	public void reDoHUDArray() {
		final int wid = mBitmap.getWidth();
		final int hi = mBitmap.getHeight();
		Graphics gf = null;
		Color lastcolor = null;
		try {
			 gf = mBitmap.getGraphics();
		} catch (SlickException e) { e.printStackTrace(); }
		int ix = 0;
		if (gf != null) {
			gf.clear();
			for (int y = 0; y < hi; y++)
				for (int x = 0; x < wid; x++) {
					ix = y*wid + x;
					switch (mHUDArray[ix]) {
					case HUDCOLOR:
						// A reference comparison is enough because only the two constant Color
						// objects are ever assigned.
						if (lastcolor != HUDCOLORColor) {
							lastcolor = HUDCOLORColor;
							gf.setColor(lastcolor);
						}
						break;
					case HUDTRANSPARENT:
						if (lastcolor != HUDTRANSPARENTColor) {
							lastcolor = HUDTRANSPARENTColor;
							gf.setColor(lastcolor);
						}
						break;
					}
					gf.fillRect(x,y,1,1);
				}
		}
	}
	
	/**
	 * Only sets cells and never clears them, so a lit cell stays lit until LoadHUDBitmap clears
	 * the arrays. For example, int 3, bit 5 gives yy = 96 + 5 = 101, row bity = 101 >> 6 = 1 and
	 * column bitx = 101 - 64 = 37.
	 */
	public void ProcessHUDcellsOptimized() {
		if (mBitmap == null) return;
		
		int bitoffset = 0;
		
		// for each 32-bit int in HUDnewlightbuffer
		if (mBitmap != null && mTiledType == TYPE32X24) {
			for (int roomint = 0; roomint < NUM_INTS_HUD_BUFFER; roomint++) {
				if (HUDnewlightbuffer[roomint] != 0) {
					int bit = 0;
					int shiftedbit = 0x00000001;
					// The mask reaches 0x80000000 at bit 31; it is negative as an int, but the &
					// test still works.
					for (; bit < 32; bit++) {
						if ((HUDnewlightbuffer[roomint] & shiftedbit) != 0) {
							// buffer is 3072 bits long
							// each row should be 64 bits long
							int yy = bitoffset + bit;
							int bity = yy >> 6;
							int bitx = yy - (bity << 6);
							mHUDArray[yy] = HUDCOLOR;
							mHUDBackup[bitx][bity] = HUDCOLOR;
						}
						shiftedbit<<=1;
					}
				}
				// Advances even for all-zero ints, so bit positions stay aligned with cell
				// indexes.
				bitoffset += 32;
			}
		}
	}

	/**
	 * bit is a vertical strip of square tiles, each as wide as the image. Only a 32-wide strip
	 * sets the draw counts, the layout size and TYPE9X7; for other widths these keep their
	 * previous values.
	 */
	public void LoadTiledBgBitmap(Image bit, Image bit565, int origwidth, int origheight) {
		mBitmap = bit;
		mBitmap565 = bit565;
		mX = 0; mY = 0;
		mLastX = 0; mLastY = 0;
		widscale = bit.getWidth();
		hiscale = bit.getHeight();
		mBitmapScaled = bit.getScaledCopy((int)(bit.getWidth()*mScaleX),(int)(bit.getHeight()*mScaleY));
		// Clamping keeps sampling at a tile's edge from wrapping to the far side of the texture.
		mBitmapScaled.clampTexture();
		mScaledTiledWidth = mBitmapScaled.getWidth();
		mScaledTiledHeight = mScaledTiledWidth;
		mTiledWidth = bit.getWidth();
		mTiledHeight = mTiledWidth;

		if (mTiledWidth == 32) {		// if new-style 32x24 tiled layout
			mDraw_Across = GameTest.DRAW_ACROSS;
			mDraw_Down = GameTest.DRAW_DOWN;
			mCells_Across = CELLS_ACROSS;
			mCells_Down = CELLS_DOWN;
			mTiledType = TYPE9X7;
		}

		// Works out to the strip's pixel size times mScaleX/mScaleY.
		widscale /= GameTest.DSBASEWIDTH;
		hiscale /= GameTest.DSBASEHEIGHT;
		widscale *= mWidth;
		hiscale *= mHeight;
		
		mRect.left = 0; mRect.top = 0;
		mRect.right = (int)widscale;
		mRect.bottom = (int)hiscale;
		mTiledSrcRect.top = 0;
		mTiledSrcRect.bottom = mTiledHeight;
		mTiledSrcRect.left = 0;
		mTiledSrcRect.right = mTiledWidth;
		mActive = true;
		mTiledBg = true;
	}
	
	/**
	 * Clearing mHUDBackup makes the next LoadHUDBitmap allocate fresh arrays; the static layout
	 * data is kept.
	 */
	public void ResetBg() {
		mBitmap = null;
		mActive = false;
		mTiledBg = false;
		mTiledType = 0;
		mBitmap565 = null;
		mBitmapScaled = null;
		mBitmapBackup = null;
		mHUDArray = null;
		mHUDBackup = null;
	}
	
	/**
	 * Holds this instance's lock while reading the fields. A 64-wide image is treated as the HUD
	 * and repainted from mHUDArray before the whole image is stretched into mRect.
	 */
	public void Draw(Graphics g) {
		synchronized (this) {
			if (mActive && mBitmap != null) {
				if (mTiledBg) HonedDrawTiled();
				else {
					if (mBitmap.getWidth() == 64) {	// HUD display
						reDoHUDArray();
						Hardware.EraseHUDdotspixels();
						Hardware.SetHUDdotspixels();
					}
					g.drawImage(mBitmap,mRect.left,mRect.top,mRect.right,mRect.bottom,
							0, 0,mBitmap.getWidth(),mBitmap.getHeight());
				}
			}
		}
	}
	
	/**
	 * Finds the top-left 32-pixel cell from mX/mY and draws mDraw_Down rows of mDraw_Across tiles,
	 * wrapping over the 64×48 layout. For example, mX = 70 gives tlcellx = 2 and pixincellx = 64 -
	 * 70 = -6, so with scale 3 the first column starts at -18.
	 */
	private void HonedDrawTiled() {
		if (mTiledType == TYPE32X24 || mBitmap == null) return;
		int xc, yc, tlcellx, tlcelly, adjY;
		int layoffset, shiftx, pixincellx, pixincelly;
		int fudge = 0;

		// byte data from scroll layer
		byte[] layData = layoutData;
		final int totalcells = (mCells_Across*mCells_Down);

		int tile;
		tlcellx = mX >> 5;
		adjY = mY;
		
		// The shift rounds down, so mY = -10 gives tlcelly = -1 + 48 = 47, adjY = 1526 and
		// pixincelly = 1504 - 1526 = -22.
		if (mY < 0) {
			tlcelly = (mY >> 5) + mCells_Down; // beginning with first needed cell in layout
			adjY += mCells_Down << 5;	// change to positive
		}
		else tlcelly = mY >> 5;	// beginning with first needed cell in layout, 0-47
		
		pixincellx = (tlcellx << 5) - mX;	// between -31 and 0
		if (mY < 0) pixincelly = (tlcelly << 5) - adjY;
		else pixincelly = (tlcelly << 5) - mY;
		// The step per cell in screen pixels, truncated to an int: scale 2.5 × 32 = 80.
		int deltax = (int)(mScaleX*mTiledWidth);
		int deltay = (int)(mScaleY*mTiledHeight);
		int scaledxpos;
		int scaledypos = (int)(mScaleY*pixincelly);
		
		// layoffset starts at the first row's index and wraps once; this is enough because tlcelly
		// is 0–47 and the draw height is within one layout.
		for (yc = tlcelly, layoffset = tlcelly * mCells_Across; yc < (tlcelly+mDraw_Down); yc++) {
			// LayOffset START of the line of chars
			if (layoffset >= totalcells)
				layoffset -= totalcells;
			// The column index wraps once into 0–63, which covers tlcellx from -64 to 127.
			for (xc = tlcellx, scaledxpos = (int)(mScaleX*pixincellx); xc < (tlcellx+mDraw_Across); xc++) {
				shiftx = xc;
				if (shiftx < 0)
					shiftx += mCells_Across;
				else if (shiftx >= mCells_Across)
					shiftx -= mCells_Across;
				
				// Layout bytes are 1-based tile numbers, and the result selects a row of the
				// strip.
				tile = layData[layoffset+shiftx] - 1;

				// Selects that tile's row in the scaled strip: tile 3 with scaled height 96 starts
				// at 288. The left edge stays 0 from LoadTiledBgBitmap.
				mTiledSrcRect.top = tile * mScaledTiledHeight;
				mTiledSrcRect.right = mScaledTiledWidth;
				mTiledSrcRect.bottom = mTiledSrcRect.top + mScaledTiledHeight;
				mTiledDestRect.left = scaledxpos;
				mTiledDestRect.top = scaledypos;
				mTiledDestRect.right = scaledxpos + mScaledTiledWidth;
				mTiledDestRect.bottom = scaledypos + mScaledTiledHeight;
				
				mBitmapScaled.draw(mTiledDestRect.left,mTiledDestRect.top,
							mTiledDestRect.right,mTiledDestRect.bottom+fudge,
							mTiledSrcRect.left,mTiledSrcRect.top+fudge,
							mTiledSrcRect.right,mTiledSrcRect.bottom);

				scaledxpos += deltax;	// adjust destination position
			}
			layoffset += mCells_Across;
			scaledypos += deltay;
		}
	}
}
