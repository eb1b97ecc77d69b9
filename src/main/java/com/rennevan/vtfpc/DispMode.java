/*
 * Sizes the playfield from the screen resolution in units of 80 screen pixels, which is one
 * 32-pixel cell scaled by the window factor of 2.5. The constructor reads the current desktop mode
 * and caps the cell counts at 16 by 10. It also collects the distinct available modes big enough
 * to list, sets GameTest's support flags, and calls setDisplayInfo to fill the shared static
 * sizes, scales and draw offsets. recalculateDispMode repeats the sizing from the preferred size
 * in Settings, and setFullscreenMode hands the draw counts to the engine and switches to
 * fullscreen. The constructor must run first, because later calls fall back to the desktop size it
 * records.
 */
package com.rennevan.vtfpc;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.SlickException;

public class DispMode {

    /**
     * Preset base sizes and draw counts; each base is a whole number of 32-pixel cells with draw
     * counts one larger, so DEFAULT is 8 by 6 cells drawn as 9 by 7, which is what setDisplayInfo
     * derives.
     */
    public enum DisplayMode
    {

    	DEFAULT (256, 192, 9, 7),
        BONUS   (384, 256, 13, 9),
        HUGE    (512, 320, 17, 11)
        ;

        DisplayMode(float DSBASEX, float DSBASEY, int DACROSS, int DDOWN)
        {
            DSBASEWIDTH = DSBASEX;
            DSBASEHEIGHT = DSBASEY;
            DRAW_ACROSS = DACROSS;
            DRAW_DOWN = DDOWN;
        }

        public float DSBASEWIDTH;
        public float DSBASEHEIGHT;

        public int DRAW_ACROSS, DRAW_DOWN;
    }

    	public static boolean SUPPORTS_1280X800 = false;
        public static boolean SUPPORTS_1024X768 = false;
    	public static boolean DOING_BORDERS = false;
    	/**
    	 * Set by setDisplayInfo to the cell counts times CELLSIZE.
    	 */
    	public static float DSBASEWIDTH,DSBASEHEIGHT;
    	public static int DRAW_ACROSS,DRAW_DOWN;


    	/**
    	 * Desktop size read in the constructor; used wherever a preferred size in Settings is
    	 * zero.
    	 */
    	public static int sCURR_DISPLAY_MODE_WIDTH;
    	public static int sCURR_DISPLAY_MODE_HEIGHT;
    	public static int sPOSSIBLE_CELLS_ACROSS;
    	public static int sPOSSIBLE_CELLS_DOWN;

    	public static float ScaleX = 0, ScaleY = 0;

        public static int screenwidth = 0;
        public static int screenheight = 0;

        public static final int CELLSIZE = 32;
    	public static final int MAX_CELLS_ACROSS = 16;
    	public static final int MAX_CELLS_DOWN = 10;

        public static int sFULL_CELLS_ACROSS;
        public static int sFULL_CELLS_DOWN;

        public static int DRAW_SHIFT_X = 0;
        public static int DRAW_SHIFT_Y = 0;

        public static List<UsefulDisplayMode> sUSEFUL_DISPLAY_MODES;

        public static final float WINFACTOR_NOBORDER_ZOOMED = 3.0f;
        public static final float WINFACTOR_NOBORDER_NORMAL = 2.5f;
        public static float WINFACTOR_NOBORDER =
        	WINFACTOR_NOBORDER_NORMAL;

        /**
         * Copied once at class load, so later changes to WINFACTOR_NOBORDER do not reach it and it
         * stays 2.5.
         */
        public static final float winfactor = WINFACTOR_NOBORDER;
        /**
         * Window size in pixels: base size times winfactor, which works out to 80 pixels per cell.
         */
        public static int winx, winy;

        public DispMode() {

        	org.lwjgl.opengl.DisplayMode dm = Display.getDisplayMode();

            sCURR_DISPLAY_MODE_WIDTH = dm.getWidth();
            sCURR_DISPLAY_MODE_HEIGHT = dm.getHeight();

            System.out.println("------------------------------------------------------------------------");
            System.out.println("current DisplayMode is "+sCURR_DISPLAY_MODE_WIDTH+"x"+sCURR_DISPLAY_MODE_HEIGHT);
            System.out.println("------------------------------------------------------------------------");


            // Whole 80-pixel cells that fit; 1920x1080 gives 24 by 13, which the next lines cap to
            // 16 by 10.
            sPOSSIBLE_CELLS_ACROSS = sCURR_DISPLAY_MODE_WIDTH/80;
            sPOSSIBLE_CELLS_DOWN = sCURR_DISPLAY_MODE_HEIGHT/80;

            System.out.println("can do "+
            		sPOSSIBLE_CELLS_ACROSS+"x"+sPOSSIBLE_CELLS_DOWN+
            		" 80 pixel cells at this resolution...");
            System.out.println("------------------------------------------------------------------------");

            sFULL_CELLS_ACROSS = sPOSSIBLE_CELLS_ACROSS > MAX_CELLS_ACROSS ? MAX_CELLS_ACROSS : sPOSSIBLE_CELLS_ACROSS;
            sFULL_CELLS_DOWN = sPOSSIBLE_CELLS_DOWN > MAX_CELLS_DOWN ? MAX_CELLS_DOWN : sPOSSIBLE_CELLS_DOWN;

            System.out.println("limiting to "+sFULL_CELLS_ACROSS+"x"+sFULL_CELLS_DOWN+" cells to enforce 16x10 max");
            System.out.println("------------------------------------------------------------------------");

            sUSEFUL_DISPLAY_MODES = new ArrayList<UsefulDisplayMode>();
            org.lwjgl.opengl.DisplayMode[] modes = null;
            // On failure the stack trace is printed and modes stays null, so the list stays empty
            // and no flag is set, but sizing still goes ahead below.
            try {
				modes = Display.getAvailableDisplayModes();
			} catch (LWJGLException e1) {
				e1.printStackTrace();
			}
            if (modes!=null)
            {
                System.out.println("------------------------------------------------------------------------");

                UsefulDisplayMode udm;

                for (int i = 0; i < modes.length; i++) {
                	org.lwjgl.opengl.DisplayMode current = modes[i];
                	int cw = current.getWidth();
                	int ch = current.getHeight();

            			if (cw==1280 && ch==800)
            			{
            				// These flags belong to GameTest, not to this class's similarly named
            				// fields, and this loop only ever sets them to true.
            				GameTest.SUPPORTS_1280X800 = true;
            			}
            			if (cw>=GameTest.BONUS_WINDOW_WIDTH && ch>=GameTest.BONUS_WINDOW_HEIGHT)
            			{
            				GameTest.SUPPORTS_12X8_WINDOW = true;
            			}

                	// Height must be over 600, so 800x600 itself is not listed.
                	if (cw>=800 && ch>600)
                	{

                		int size = sUSEFUL_DISPLAY_MODES.size();
                		boolean addme = true;
                		// skip resolutions already in the list
                		for (int j=0;j<size;j++)
                		{
                			udm = sUSEFUL_DISPLAY_MODES.get(j);
                			if (cw == udm.mWidth && ch == udm.mHeight)
                			{
                				addme = false;
                			}
                			// Setting j to size ends the scan at the first match, so each width
                			// and height pair is listed once, however many available modes share
                			// it.
                			if (!addme)	j = size;
                		}

                		if (addme)
                		{
                			udm = new UsefulDisplayMode(cw, ch);
                			sUSEFUL_DISPLAY_MODES.add(udm);
                			System.out.println("found mode "+current.getWidth()+"x"+current.getHeight());
                		}

                	}
                }
                System.out.println("------------------------------------------------------------------------");
            }

            setDisplayInfo(sFULL_CELLS_ACROSS, sFULL_CELLS_DOWN);


        }

        /**
         * Redoes the cell sizing from the preferred size in Settings instead of the desktop; a
         * preference of 1366x768 gives 17 by 9 cells, capped to 16 by 9.
         */
        public static void recalculateDispMode()
        {
        	int prefwid = Settings.sPrefWidth;
        	int prefhi = Settings.sPrefHeight;

        	// invalid setting? go with current
        	if ((prefwid == 0) || (prefhi == 0))
        	{
        		prefwid = sCURR_DISPLAY_MODE_WIDTH;
        		prefhi = sCURR_DISPLAY_MODE_HEIGHT;
        		System.out.println("OVERRIDING PREFERRED DISPLAY MODE SETTINGS SINCE THEY ARE INVALID (ONE OR MORE = 0)");
        	}

            System.out.println("------------------------------------------------------------------------");
            System.out.println(" recalculating display settings according to preferred mode of "+prefwid+"x"+prefhi);


            sPOSSIBLE_CELLS_ACROSS = prefwid/80;
            sPOSSIBLE_CELLS_DOWN = prefhi/80;

            System.out.println("can do "+
            		sPOSSIBLE_CELLS_ACROSS+"x"+sPOSSIBLE_CELLS_DOWN+
            		" 80 pixel cells at this resolution...");
            System.out.println("------------------------------------------------------------------------");

            sFULL_CELLS_ACROSS = sPOSSIBLE_CELLS_ACROSS > MAX_CELLS_ACROSS ? MAX_CELLS_ACROSS : sPOSSIBLE_CELLS_ACROSS;
            sFULL_CELLS_DOWN = sPOSSIBLE_CELLS_DOWN > MAX_CELLS_DOWN ? MAX_CELLS_DOWN : sPOSSIBLE_CELLS_DOWN;

            System.out.println("limiting to "+sFULL_CELLS_ACROSS+"x"+sFULL_CELLS_DOWN+" cells to enforce 16x10 max");
            System.out.println("------------------------------------------------------------------------");

            setDisplayInfo(sFULL_CELLS_ACROSS, sFULL_CELLS_DOWN);


        }

		/**
		 * Fills each zero preference separately from the desktop size, so a stored width with a
		 * zero height keeps its width.
		 */
		public static void setPreferredDispMode()
        {

        	if (Settings.sPrefWidth == 0)
        	{
        		Settings.sPrefWidth = sCURR_DISPLAY_MODE_WIDTH;
        		System.out.println(" *** PREFERRED DISP MODE SEEMS TO BE UNSET - SETTING WIDTH TO "+Settings.sPrefWidth);
        	}
        	if (Settings.sPrefHeight == 0)
        	{
        		Settings.sPrefHeight = sCURR_DISPLAY_MODE_HEIGHT;
        		System.out.println(" *** PREFERRED DISP MODE SEEMS TO BE UNSET - SETTING HEIGHT TO "+Settings.sPrefHeight);
        	}

        }

        /**
         * Derives every shared size from the cell counts; for 16 by 10 cells that is a base of
         * 512x320, a window of 1280x800 and draw counts of 17 by 11.
         */
        public static void setDisplayInfo(int cellsx, int cellsy)
        {

        	DSBASEWIDTH = cellsx*CELLSIZE;
        	DSBASEHEIGHT = cellsy*CELLSIZE;

        	winx = (int)(winfactor*DSBASEWIDTH);
            winy = (int)(winfactor*DSBASEHEIGHT);

            DRAW_ACROSS = cellsx+1;
        	DRAW_DOWN = cellsy+1;
        	// Borders are marked on for every size.
        	DOING_BORDERS = true;


        	int prefwid = Settings.sPrefWidth;
        	int prefhi = Settings.sPrefHeight;

        	// invalid setting? go with current
        	if ((prefwid == 0) || (prefhi == 0))
        	{
        		prefwid = sCURR_DISPLAY_MODE_WIDTH;
        		prefhi = sCURR_DISPLAY_MODE_HEIGHT;
        		System.out.println("OVERRIDING PREFERRED DISPLAY MODE SETTINGS SINCE THEY ARE INVALID (ONE OR MORE = 0)");
        	}


        	// Centres the window in the preferred size, so 1920x1080 around a 1280x800 window
        	// gives shifts of 320 and 140. When the cell counts came from this same size, the
        	// window is 80 pixels per cell and cannot exceed it, so the shifts stay zero or above.
        	DRAW_SHIFT_X = (prefwid - winx)/2;
    		DRAW_SHIFT_Y = (prefhi - winy)/2;

            screenwidth = winx;
            screenheight = winy;
            // Using the same factor on both axes keeps the cells square.
            ScaleX = winfactor;
            ScaleY = winfactor;

            System.out.println("screen wid, hi -> "+winx+","+winy);
            System.out.println("Scale X,Y -> "+ScaleX+","+ScaleY);
            System.out.println("------------------------------------------------------------------------");


        }

        /**
         * Packs the draw counts into PVEFC.LANG_LOCALE and switches the container to fullscreen at
         * the preferred size, or at the desktop size if either preference is zero; setDisplayInfo
         * must already have set DRAW_ACROSS and DRAW_DOWN.
         */
        public static void setFullscreenMode(AppGameContainer app)
        {

        	System.out.println("Passing dimensions of "+DRAW_ACROSS+","+DRAW_DOWN+" to engine");
        	System.out.println("------------------------------------------------------------------------");
        	// OR only adds bits, so bits left by an earlier call stay set; the shift amounts come
        	// from PVEFC.
        	PVEFC.LANG_LOCALE |= ((DRAW_ACROSS<<PVEFC.DISPLAY_MODE_WIDTH_SHIFT) | (DRAW_DOWN<<PVEFC.DISPLAY_MODE_HEIGHT_SHIFT));

            try {
            	int prefwid = Settings.sPrefWidth;
            	int prefhi = Settings.sPrefHeight;

            	// invalid setting? go with current
            	if ((prefwid == 0) || (prefhi == 0))
            	{
            		prefwid = sCURR_DISPLAY_MODE_WIDTH;
            		prefhi = sCURR_DISPLAY_MODE_HEIGHT;
            		System.out.println("OVERRIDING PREFERRED DISPLAY MODE SETTINGS SINCE THEY ARE INVALID (ONE OR MORE = 0)");
            	}
            	// The third argument asks for fullscreen; a SlickException is printed and not
            	// rethrown.
            	app.setDisplayMode(prefwid, prefhi, true);
            } catch (SlickException e) {
				e.printStackTrace();
			}


        }

}
