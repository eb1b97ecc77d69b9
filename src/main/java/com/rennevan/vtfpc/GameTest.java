/*
 * Boots and runs a Slick2D game. main resolves the working directory, makes sure the save and
 * settings files exist under files/, and picks a window or fullscreen layout from the saved
 * settings. It then starts an AppGameContainer around this BasicGame, and Slick calls init once
 * and then update and render every frame. init loads particle systems, sprites and fonts and
 * starts GameThread; update advances particles, sprites and the current GameStates entry; render
 * draws that state, the credits and the label text field. Most state is public static fields
 * shared with other classes, and flags such as SWITCH_MODE and REMAKE_TEXTIN let other code ask
 * update to change the display or rebuild the text field on the next frame.
 */
package com.rennevan.vtfpc;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.lwjgl.LWJGLException;
import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.BasicGame;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.SpriteSheet;
import org.newdawn.slick.TrueTypeFont;
import org.newdawn.slick.gui.AbstractComponent;
import org.newdawn.slick.gui.ComponentListener;
import org.newdawn.slick.gui.TextField;
import org.newdawn.slick.opengl.renderer.Renderer;
import org.newdawn.slick.particles.ParticleIO;
import org.newdawn.slick.particles.ParticleSystem;
import org.newdawn.slick.util.ResourceLoader;

public class GameTest extends BasicGame implements ComponentListener
{
	
	/**
	 * Each constant pairs a base logical resolution with the number of tiles drawn across and
	 * down: DEFAULT is 256x192 with a 9x7 grid, BONUS 384x256 with 13x9, HUGE 512x320 with 17x11.
	 * setDisplayInfo copies the selected constant's values into the static DSBASEWIDTH,
	 * DSBASEHEIGHT, DRAW_ACROSS and DRAW_DOWN fields.
	 */
	public enum DisplayMode{
        DEFAULT(256, 192, 9, 7),
        BONUS(384, 256, 13, 9),
        HUGE(512, 320, 17, 11);   
		
		public float DSBASEWIDTH, DSBASEHEIGHT;
		public int DRAW_ACROSS, DRAW_DOWN;
		DisplayMode(float b_width, float b_height, int dr_across, int dr_down)
		{
		    DSBASEWIDTH = b_width;
		    DSBASEHEIGHT = b_height;
		    DRAW_ACROSS = dr_across;
		    DRAW_DOWN = dr_down;
		};
	};

	public static final boolean GAMERSGATE = false;
	public static final String VOYAGE_APPDATA_DIR_NAME = "voyagetofarland";
	public static final boolean DEMODEMO = false;
	/**
	 * Reset to false at the start of init.
	 */
	public static boolean ENDDEMO = false;
	public static final boolean FIX_HITA = true;
	public static final boolean NEW_CONFIRM = true;

	/**
	 * Milliseconds of frame delta summed by update. While it stays below UPDATE_PARTICLE_TIMER,
	 * UPDATE_PARTICLES is true and both particle systems advance every frame. After that they
	 * advance only while beadwaveon or foulbreathon is set.
	 */
	public static long PARTICLE_PRIME = 0;
	public static long UPDATE_PARTICLE_TIMER = 2000;
	public static boolean UPDATE_PARTICLES = false;
	public static boolean SUPPORTS_RESCUES = false;

	public static final boolean USE_DISPMODE = true;
	/**
	 * Created first thing in main, before any DispMode static calls.
	 */
	public static DispMode sDispMode;
	public static boolean SUPPORTS_1280X800 = false;
	public static boolean SUPPORTS_12X8_WINDOW = false;
	public static final boolean ALLOW_NON_9X7 = true;
	public static final boolean ALLOW_FULL_SCREEN = false;
	public static final boolean FULL_FULLSCREEN = true;
	public static boolean DOING_BORDERS = false;
	/**
	 * Set by main for Linux fullscreen starts, and read by update, which clears it and runs
	 * changeDisplayMode. render draws nothing while it is set.
	 */
	public static boolean SWITCH_MODE = false;
	public static DisplayMode DISPLAY_MODE = DisplayMode.DEFAULT;

	public static final boolean FAST_FOR_VIDEO = false;
	public static final boolean SLOW_ANIM_FOR_VIDEO = false;
	public static final boolean STATS_OPTIMIZATION = true;
	
	public static final String TITLE_FULL = "Voyage to Farland";
	public static final String TITLE_DEMO = "Voyage to Farland Demo";
	public static final String GAME_TITLE = 
			DEMODEMO ? TITLE_DEMO : TITLE_FULL;
	public static final boolean GRADLINE = true;
	public static final boolean DO_MIST = false;
	public static final boolean DO_PUMMEL = false;
	public static final boolean SILENCE_MODS = false;
	public static final int FAST_FRAME_RATE = 120;
	public static final int NORMAL_FRAME_RATE = 60;
	/**
	 * Both video flags are false, so this is 60.
	 */
	public static int TARGET_FRAME_RATE = (FAST_FOR_VIDEO || SLOW_ANIM_FOR_VIDEO) ?
			FAST_FRAME_RATE : NORMAL_FRAME_RATE;

	public static Image sShroomPromo;
	public static Image sGhostBeetle; 
	
	public static final boolean LOOK_FOR_JFONTS = false;
	public static boolean FOUND_JFONTS = false;
	public static final String USER_LANG_JA = "ja";
	Font awtfont;

	public static final boolean TEST_SMALLER = false;
	public static final boolean USE_MAINFONT = true;
	public static final boolean USE_SCALEFONT = false;
	public static final boolean FILTERED = true;
	public static final boolean TRY_STATES = true;
	public static final boolean USE_ARROW = true;
	public static final boolean INVINCIBLE = false;
	/**
	 * update and render both delegate to whichever state this holds; it begins at the banner.
	 */
	public static GameStates sGameState = GameStates.BANNER;
	public static AppGameContainer app;
	public static boolean REMAKE_TEXTIN = false;
	public static TextField textin;
	public static org.newdawn.slick.Font mainfont;
	public static org.newdawn.slick.Font mainfont_crow;
	public static TrueTypeFont mainfont_ttf;
	public static TrueTypeFont specialfont_ttf;
	public static org.newdawn.slick.Font messagefont;
	public static float MAINFONTSIZE = 15f;
	public static org.newdawn.slick.Font font;
	public static org.newdawn.slick.Font demofont;
	
	public static org.newdawn.slick.Font sfont = null;
	public static boolean sKEYBOARD_ON = false;
	public static String sLabelstring = null;
	public static String LABELHDR = "ENTER ITEM LABEL";
	public static Image sLabelBg = null;
	/**
	 * Centre of the label background and the text field's anchor. Both are derived from
	 * screenwidth: cx is 13/16 of it and cy is 1/8 of it, so a 960-pixel-wide screen gives cx 780
	 * and cy 120.
	 */
	public static int cx = 0; 
	public static int cy = 0; 

	public static final String RESCUE_REQUEST_HDR = "RESCUE REQUEST CODE";
	public static String RESCUE_REQUEST_CODE = "";

	Credits credits;

	public static final boolean USE_BORDER = false;
	public static final boolean DEBUG_TILING = false;
	
	public static final int CELLSIZE = 32;
	
	public static final float DSBASEWIDTH_9X7 = 256;
	public static final float DSBASEHEIGHT_9X7 = 192;
	public static final float DSBASEWIDTH_12X8 = 384;
	public static final float DSBASEHEIGHT_12X8 = 256;
	public static float DSBASEWIDTH;
	public static float DSBASEHEIGHT;
	public static final float WINFACTOR_BORDER = 1.5f;
	public static final float WINFACTOR_NOBORDER_9X7 = 3.0f;
	public static final float WINFACTOR_NOBORDER_12X8 = 2.5f;
	/**
	 * With 2.5, the BONUS window below comes to 960x640.
	 */
	public static float WINFACTOR_NOBORDER = WINFACTOR_NOBORDER_12X8;
	public static float BONUS_WINDOW_WIDTH = WINFACTOR_NOBORDER * DisplayMode.BONUS.DSBASEWIDTH;
	public static float BONUS_WINDOW_HEIGHT = WINFACTOR_NOBORDER * DisplayMode.BONUS.DSBASEHEIGHT;
	public static float MAX_MESSAGE_WIN_WIDTH = 960f;
	/**
	 * USE_BORDER is false, so this takes WINFACTOR_NOBORDER's value at class initialisation, 2.5.
	 * Because it is final, later writes to WINFACTOR_NOBORDER do not change it.
	 */
	public static final float winfactor = USE_BORDER ?
			WINFACTOR_BORDER : WINFACTOR_NOBORDER;

	/**
	 * Evaluates to 2.5/3, about 0.833.
	 */
	public static final float fontfactor = GAMERSGATE ?
			winfactor*1.05f : (USE_BORDER ? winfactor*1.05f : winfactor/3f);
	/**
	 * Without a border this is (int)(2.5*4*32) = 320. bordery gets the same value.
	 */
	public static final int borderx = USE_BORDER ? (GAMERSGATE ? 136 : 75)*CELLSIZE
					: (int)(winfactor*4f*CELLSIZE);
	public static final int bordery = USE_BORDER ? (GAMERSGATE ? 97 : 60)*CELLSIZE
					: (int)(winfactor*4f*CELLSIZE);
	/**
	 * DSBASEWIDTH and DSBASEHEIGHT are still 0 at class initialisation, so winx, winy, DRAW_WIDTH
	 * and DRAW_HEIGHT start at 0. winx and winy become real sizes once setDisplayInfo or
	 * migrateSetDisplayInfo runs in main.
	 */
	public static int winx = (int)(winfactor*DSBASEWIDTH);
	public static int winy = (int)(winfactor*DSBASEHEIGHT);
	public static int DRAW_ACROSS;
	public static int DRAW_DOWN;
	public static int DRAW_WIDTH = winx;
	public static int DRAW_HEIGHT = winy;
	public static int DRAW_SHIFT_X = 0;
	public static int DRAW_SHIFT_Y = 0;

	/**
	 * Loaded in init from data/system.xml. update advances it during the priming period or while
	 * beadwaveon is set.
	 */
	public static ParticleSystem fire;
	public static boolean beadwaveon = false;
	public static float beadwave_angle = 120f;
	/**
	 * Loaded in init from data/smoke.xml. update advances it during the priming period or while
	 * foulbreathon is set.
	 */
	public static ParticleSystem foul;
	public static boolean foulbreathon = false;
	public static float foulbreath_angle = 120f;
	public static int foulbreathx = 0;
	public static int foulbreathy = 0;
	public static ParticleSystem mist;
	public static ParticleSystem pummel;
	public static boolean pummelon = false;
	public static final int PUMMEL_TOP = 800;
	public static float pummel_timer = 600f;
	public static float pummel_dir = -3f;
	public static float pummel_scale = 0.75f;

	GameThread gt;
	Hardware hw;
	SFX sfx;
	boolean called_pecvoy = false;
	boolean debugging = false;
	float ba = 1f;

	public static SpriteSheet arrow_sheet = null;
	public static AnimatedSprite arrow = null;
	Background bg = null;
	Background tilebg = null;
	public static boolean mapon = true;
	
	public static void toggleMap() {
		mapon = !mapon;
	}
	
	int rotation = 0;
	int sscale = 0;
	int frameinc = 0;
	int frameg = 0;
	
	long gametime = 0L;
	float x = 400;
	float y = 300;
	float scale = 1f;
	public static float sMenuBgScale = 1f;
	int bgx = 0;
	int bgy = 0;
	
	public static float ScaleX = 0;
	public static float ScaleY = 0;
	public static int screenwidth = 0;
	public static int screenheight = 0;

	public static String path;
	public static String savefile_path;
	public static String fallenfile_path;
	public static String rescuefile_path;

    /**
     * Static streams and a 768-byte buffer shared by every CreateSaveFile call. The buffer is
     * allocated on first need and reused afterwards.
     */
    private static FileInputStream fin = null;
    private static FileOutputStream fout = null;
    private static byte[] createbuffer = null;
    
    
	public static Settings sSettings;
	
	/**
	 * Set by keyPressed and cleared by any key release. With two keys held, releasing one clears
	 * it.
	 */
	public static boolean sKeyPressed = false;
    public GameTest() 
    {                
    	super(GAME_TITLE);    	
    }
    
    public void keyPressed(int key, char c) {
    	// the V key on the banner screen does not count as a key press
    	if( !sGameState.equals(GameStates.BANNER) || key != Input.KEY_V ) {
    		sKeyPressed = true;
    	}
    	super.keyPressed(key, c);
    }

    public void keyReleased(int key, char c) {
		sKeyPressed = false;
    	super.keyReleased(key, c);
    }

    /**
     * Slick calls this once, after main has already sized the window. The order matters: the scale
     * values and sprites are set up before GameThread starts, the fonts are built from winx, which
     * main fixed, and the text field needs the font.
     */
    public void init(GameContainer container) throws SlickException     
    {   
    	ENDDEMO = false;
        Input input = container.getInput();
        input.disableKeyRepeat();
    	try
		{
			// Particle definitions load relative to the working directory. A failure turns into a
			// SlickException and aborts startup.
			fire = ParticleIO.loadConfiguredSystem("data/system.xml");			
			foul = ParticleIO.loadConfiguredSystem("data/smoke.xml");

		} catch(IOException e)
		{
			throw new SlickException("Failed to load particle systems", e);
		}       
    	int hi = container.getHeight();
    	int wid = container.getWidth();
    	// In HUGE mode the window size comes from DispMode, and screenwidth and the scale factors
    	// keep the values migrateSetDisplayInfo copied in main. Otherwise they are taken from the
    	// container: a 640x480 DEFAULT window over a 256x192 base gives ScaleX and ScaleY of 2.5.
    	if( DISPLAY_MODE.equals(DisplayMode.HUGE) ) { 
    		wid = DispMode.winx;
    		hi = DispMode.winy;
    	}
    	else {
    		screenwidth = wid;
    		screenheight = hi;
    		ScaleX = wid/DSBASEWIDTH;
    		ScaleY = hi/DSBASEHEIGHT;
    		System.out.println("screen wid, hi -> "+wid+","+hi);
    		System.out.println("Scale X,Y -> "+ScaleX+","+ScaleY);
    	}
        gametime = System.currentTimeMillis();
        sfx = new SFX();
        sfx.InitSFX();
        Image arrowimg = new Image("data/menuarrow_win.png");
        arrow_sheet = new SpriteSheet(arrowimg, 64, 64);
        // The arrow art is scaled relative to a 2048x1536 reference. A 960x640 window gives
        // factors of 0.46875 and about 0.4167.
        arrow = new AnimatedSprite(1f*wid/2048f,1f*hi/1536f);
		arrow.Initialize(arrow_sheet, arrowimg, 0, 1, 3, 255, true);
        String language = System.getProperty("user.language");
        Log.i("GT ", "language is "+language);
        
    	// For a Japanese locale, forgotte.ttf is loaded both as an AWT font and as a Slick font.
    	// Only a loaded AWT font sets FOUND_JFONTS and switches the locale constant.
    	if( language.equals(USER_LANG_JA) ) {
    		mainfont = null;
    		try {
				awtfont = Font.createFont(java.awt.Font.TRUETYPE_FONT, ResourceLoader.getResourceAsStream("data/forgotte.ttf"));
			} catch (FontFormatException e2) {
				e2.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
    		try {
				mainfont = FontLoader.loadFont(ResourceLoader.getResourceAsStream("data/forgotte.ttf"),20);
			} catch (FontFormatException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
    		if( awtfont != null ) {
				FOUND_JFONTS = true;
				PVEFC.LANG_LOCALE = PVEFC.LANG_LOCALE_JA;
    		}
    	}
    	// The game thread gets the working directory main stored in path. It is started only after
    	// Hardware has built its background sprites for this window size.
    	gt = new GameThread(path);
    	hw = new Hardware();
    	Hardware.GetBgsSprites(wid, hi);
    	gt.start();
        sGameState.mGameStateAnim.initMe();
        // Its first update puts the stored key mapping in force before play starts.
        GameStates.KEYMAPPING.mGameStateAnim.update(container, gt, gametime);
		credits = new Credits();
		// Uses screenwidth and screenheight, which in HUGE mode were copied from DispMode rather
		// than set in the block above.
		credits.InitDimensions(screenwidth,screenheight);
		{
			try {
                        System.out.println("--------------------------------------------------");
                        float master_font_factor, special_font_factor;
                        // The main factor is 38.4 in both branches; only the special font differs,
                        // 56 above 1000 pixels and 52 otherwise. With winx 960 the main TTF is 25
                        // point and the special one about 18.5.
                        if( DispMode.sCURR_DISPLAY_MODE_WIDTH > 1000 ) {
                                master_font_factor = 38.4f;
                                special_font_factor = 56f;
                                System.out.println("master_font_factor for ttf font is "+master_font_factor);
                        }
                        else {
                                master_font_factor = 38.4f;
                                special_font_factor = 52f;
                                System.out.println("master_font_factor for ttf font is "+master_font_factor);
                        }
                        System.out.println("--------------------------------------------------");
    				InputStream inputStream	= ResourceLoader.getResourceAsStream("data/modenine.ttf");
    				 
					Font awtFont 		= Font.createFont(Font.TRUETYPE_FONT, inputStream);
					inputStream.close();
		            Font mainAwtFont 		= awtFont.deriveFont(
						winx/master_font_factor
		            		);
		   
		            mainfont_ttf = new TrueTypeFont(mainAwtFont, false);
		            Font specialAwtFont 		= awtFont.deriveFont(
						winx/special_font_factor
		            		);			            
		            
		            specialfont_ttf = new TrueTypeFont(specialAwtFont, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
    	// Clears any font loaded in the Japanese branch. If loading below fails, mainfont stays
    	// null.
    	mainfont = null;
		{
			try {
				// Sizes come out as 15*2.5/factor. A factor of 3 gives (int)12.5 = 12 and a factor
				// of 2 gives 18. mainfont_crow is 15*5 = 75. messagefont divides by factor minus
				// 0.5, giving 15 or 25.
				int fonttweak = (int)(MAINFONTSIZE);
				float master_font_factor = 3f;
                // Widths above 1200 and above 1000 both choose 2, and anything narrower chooses 3.
                if( DispMode.sCURR_DISPLAY_MODE_WIDTH > 1200 ) {
                                master_font_factor = 2f;
                                System.out.println("master_font_factor is "+master_font_factor);
                }
                else if( DispMode.sCURR_DISPLAY_MODE_WIDTH > 1000 ) {
                                master_font_factor = 2f;
                                System.out.println("master_font_factor is "+master_font_factor);
                }
                else {
                	master_font_factor = 3f;
                	System.out.println("master_font_factor is "+master_font_factor);
                }
                System.out.println("--------------------------------------------------");
				mainfont = FontLoader.loadFont(
						ResourceLoader.getResourceAsStream("data/modenine.ttf")
						,(int)(fonttweak*((WINFACTOR_NOBORDER)/master_font_factor)));
				mainfont_crow = FontLoader.loadFont(
						ResourceLoader.getResourceAsStream("data/modenine.ttf")
						,(int)(fonttweak*((WINFACTOR_NOBORDER)*2)));
				messagefont = FontLoader.loadFont(
						ResourceLoader.getResourceAsStream("data/modenine.ttf")
						,(int)(fonttweak*((WINFACTOR_NOBORDER)/(master_font_factor-0.5f))));
			} catch (FontFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    	font = null;
		{
			try {
				// 20*(2.5/3) truncates to 16 and the demo font's 40*(2.5/3) to 33.
				font = FontLoader.loadFont(
						ResourceLoader.getResourceAsStream("data/forgotte.ttf")
						,(int)(20f*(WINFACTOR_NOBORDER/3f)));
				demofont = FontLoader.loadFont(
						ResourceLoader.getResourceAsStream("data/forgotte.ttf")
						,(int)(40f*(WINFACTOR_NOBORDER/3f)));
			} catch (FontFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		sLabelBg = new Image("data/labelbg.png");
        // The text field is built only when this font loaded. If it failed, textin stays null, and
        // update and render skip the field.
        if( font != null ) {
        	int w = 0;
        	int h = 0;
        	final float reduce = 0.3f;
        	final float shrink = 0.85f;
        	int lw = sLabelBg.getWidth();
        	int lh = sLabelBg.getHeight();
        	if(sLabelBg != null) {
	        	// The field is 85% of the label background's width, and 30% of its height minus a
	        	// sixteenth of it. A 400x160 background gives 340x38. The field is centred
	        	// horizontally on cx, and its top sits on cy.
	        	w = (int)(shrink*lw);
	        	h = (int)(reduce*lh) - lh/16;
        	}
        	cx = screenwidth * 13 / 16;
        	cy = screenwidth /8;
            textin = new TextField(container
            		,font
            		,cx-w/2
            		,cy
            		,w
            		,h
            		,this);
            textin.setBackgroundColor(Color.blue);
            textin.setBorderColor(Color.yellow);
            textin.setTextColor(Color.white);
            // Entry is capped at 16 characters. Passing this as listener makes componentActivated,
            // and so closeKeyboard, run when the field fires its listener.
            textin.setMaxLength(16);
        }
    }

    /**
     * Rebuilds the text field with the same geometry init uses, from the current cx, cy and font.
     * update calls it when REMAKE_TEXTIN is set, so the rebuild happens on the game loop.
     */
    private void remakeTextin(GameContainer container) {
    	int w = 0;
    	int h = 0;
    	final float reduce = 0.3f;
    	final float shrink = 0.85f;
    	int lw = sLabelBg.getWidth();
    	int lh = sLabelBg.getHeight();
    	if(sLabelBg != null) {
        	w = (int)(shrink*lw);
        	h = (int)(reduce*lh) - lh/16;
    	}
        textin = new TextField(container
        		,font
        		,cx-w/2
        		,cy
        		,w
        		,h
        		,this);
        textin.setBackgroundColor(Color.blue);
        textin.setBorderColor(Color.yellow);
        textin.setTextColor(Color.white);
        textin.setMaxLength(16);
    }
    

    /**
     * Derives every window and scale value from DISPLAY_MODE. For BONUS: winx 960, winy 640, a
     * 13x9 grid and ScaleX and ScaleY of 2.5. The draw shift centres the window on the current
     * display mode, so a 1280-wide display gives DRAW_SHIFT_X of (1280-960)/2 = 160.
     */
    private static void setDisplayInfo() {
		DSBASEWIDTH = DISPLAY_MODE.DSBASEWIDTH;
		DSBASEHEIGHT = DISPLAY_MODE.DSBASEHEIGHT;
		winx = (int) (winfactor * DSBASEWIDTH);
		winy = (int) (winfactor * DSBASEHEIGHT);
		System.out.println("DSBASEWIDTH, HEIGHT -> " + DSBASEWIDTH + "," + DSBASEHEIGHT);
		System.out.println("winfactor -> " + winfactor);
		System.out.println("screen wid, hi -> " + winx + "," + winy);

		DRAW_ACROSS = DISPLAY_MODE.DRAW_ACROSS;
		DRAW_DOWN = DISPLAY_MODE.DRAW_DOWN;
		System.out.println("DRAW_ACROSS DRAW_DOWN -> "+DRAW_ACROSS+","+DRAW_DOWN);
		// Only HUGE turns borders on.
		DOING_BORDERS = DISPLAY_MODE.equals(DisplayMode.HUGE);
		DRAW_SHIFT_X = (DispMode.sCURR_DISPLAY_MODE_WIDTH - winx) / 2;
		DRAW_SHIFT_Y = (DispMode.sCURR_DISPLAY_MODE_HEIGHT - winy) / 2;
		System.out.println("DOING BORDERS -> " + DOING_BORDERS);
		System.out.println("DRAW_SHIFT_X _Y -> " + DRAW_SHIFT_X + "," + DRAW_SHIFT_Y);
		screenwidth = winx;
		screenheight = winy;
		ScaleX = winx / DSBASEWIDTH;
		ScaleY = winy / DSBASEHEIGHT;
		System.out.println("screen wid, hi -> " + winx + "," + winy);
		System.out.println("Scale X,Y -> " + ScaleX + "," + ScaleY);
    }

    /**
     * Copies the layout wholesale from DispMode instead of computing it.
     * DispMode.recalculateDispMode must run first, as it does in changeDisplayMode and in main.
     */
    private static void migrateSetDisplayInfo() {
		DSBASEWIDTH = DispMode.DSBASEWIDTH;
		DSBASEHEIGHT = DispMode.DSBASEHEIGHT;
		winx = DispMode.winx;
		winy = DispMode.winy;

		DRAW_ACROSS = DispMode.DRAW_ACROSS;
		DRAW_DOWN = DispMode.DRAW_DOWN;
		DOING_BORDERS = DispMode.DOING_BORDERS;
		DRAW_SHIFT_X = DispMode.DRAW_SHIFT_X;
		DRAW_SHIFT_Y = DispMode.DRAW_SHIFT_Y;
		screenwidth = winx;
		screenheight = winy;
		ScaleX = DispMode.ScaleX;
		ScaleY = DispMode.ScaleY;
    }

    /**
     * When migrate is true, the caller has already copied the values with migrateSetDisplayInfo,
     * so they are not recomputed from DISPLAY_MODE. The rest re-fits sprites, fonts and the text
     * field to the new winx and winy.
     */
    private void rescaleDisplay(AppGameContainer app, boolean migrate) {
    	if(!migrate) {
    		setDisplayInfo();
    	}
    	Hardware.rescaleBgsSprites(winx, winy);
    	// Same 2048x1536 reference as init, so the arrow keeps its proportion of the window.
    	arrow.rescale(1f*winx/2048f,1f*winy/1536f);
    	// Item icons are scaled against the 256x192 base resolution.
    	Hardware.ItemIcon.rescale(1f*winx/256f,1f*winy/192f);
    	
		try {
    		InputStream inputStream	= ResourceLoader.getResourceAsStream("data/modenine.ttf");
    		 
			Font awtFont 		= Font.createFont(Font.TRUETYPE_FONT, inputStream);
			inputStream.close();
	            // Unlike init, the special font always uses 52 here, whatever the display width.
	            Font mainAwtFont 		= awtFont.deriveFont(winx/38.4f);
	   
	            mainfont_ttf = new TrueTypeFont(mainAwtFont, false);
	            
	            Font specialAwtFont 		= awtFont.deriveFont(winx/52f);
	            
	            specialfont_ttf = new TrueTypeFont(specialAwtFont, false);
		            
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Recomputed because screenwidth has just changed. The text field below is placed from
		// these values.
		cx = screenwidth * 13 / 16;
        cy = screenwidth /8;
    	int w = 0;
    	int h = 0;
    	final float reduce = 0.3f;
    	final float shrink = 0.85f;
    	int lw = sLabelBg.getWidth();
    	int lh = sLabelBg.getHeight();
    	if(sLabelBg != null) {
        	w = (int)(shrink*lw);
        	h = (int)(reduce*lh) - lh/16;
    	}
        textin = new TextField(app
        		,font
        		,cx-w/2
        		,cy
        		,w
        		,h
        		,this);
        textin.setBackgroundColor(Color.blue);
        textin.setBorderColor(Color.yellow);
        textin.setTextColor(Color.white);
        textin.setMaxLength(16);
        
    	// While the start menu is open, the B button is marked pressed in both InputHandler and
    	// Hardware.
    	if(Hardware.mStartMenuOn) {
    		InputHandler.STATE_B = true;
    		Hardware.SetButton(Hardware.DS_B_BUTTON,true);
    	}
    }
    
    /**
     * Toggles between windowed and fullscreen. DEFAULT or BONUS goes to HUGE; HUGE goes back to
     * BONUS if 12x8 windows are supported, otherwise to DEFAULT.
     */
    private void changeDisplayMode(AppGameContainer app) throws SlickException, LWJGLException {
		DisplayMode dm = null;
		if( DISPLAY_MODE == DisplayMode.BONUS || DISPLAY_MODE == DisplayMode.DEFAULT) {
			dm = DisplayMode.HUGE;
		}
		else {
			if( SUPPORTS_12X8_WINDOW ) {
				dm = DisplayMode.BONUS;
			}
			else {
				dm = DisplayMode.DEFAULT;
			}
		}
        DISPLAY_MODE = dm;
		
		// The DispMode values are copied before rescaleDisplay runs because it reads winx and
		// winy. Fullscreen is set last, once everything is sized.
		if( DISPLAY_MODE == DisplayMode.HUGE ) {
    		DispMode.recalculateDispMode();
			migrateSetDisplayInfo();
			rescaleDisplay(app, true);
			DispMode.setFullscreenMode(app);
			
			// Packs the grid size into one int using the PVEFC shift constants so the game thread
			// can apply it.
			int mode = DispMode.DRAW_ACROSS << PVEFC.DISPLAY_MODE_WIDTH_SHIFT | DispMode.DRAW_DOWN << PVEFC.DISPLAY_MODE_HEIGHT_SHIFT;
			
			GameThread.SetDisplayModeOnTheFly(mode);
		}
		else {
			rescaleDisplay(app, false);
			int mode = DRAW_ACROSS << PVEFC.DISPLAY_MODE_WIDTH_SHIFT | DRAW_DOWN << PVEFC.DISPLAY_MODE_HEIGHT_SHIFT;
			// Only the windowed branch stores the mode in sSettings. Windowed changes are saved on
			// close; the HUGE branch does not change the stored mode.
			sSettings.setDisplayMode(mode);
			app.setDisplayMode(winx, winy, false);
			GameThread.SetDisplayModeOnTheFly(mode);
		}

    }
    
    /**
     * Slick calls this when the window is asked to close, and returning true lets it close. The
     * game thread is stopped before settings are written.
     */
    public boolean closeRequested() {
		System.out.println("**********************************************************");
		System.out.println("*****   GAME CLOSE REQUESTED   ***************************");
		System.out.println("**********************************************************");

        if(gt != null)
        {
        	Hardware.SetBrightness(-30);
        	Log.i("GAME ","CLOSING DOWN gameThread");
        	gt.CloseDown();
        	boolean retry = true;
        	// Retries join after each interrupt, so the close waits until the game thread has
        	// ended.
        	while(retry)
        	{
        		try{
        			gt.join();
        			Log.i("GAME ","gameThread join()ed");
        			retry = false;
        		}catch(InterruptedException e)
        		{
        		}
        	}
        }
		FileOutputStream fout = null;
		try {
			// Same file CreateSettingsFile reads at startup, so settings changed during play are
			// what the next launch loads.
			fout = new FileOutputStream(path+"/files/jsettings");
		} catch (FileNotFoundException e3) {
			e3.printStackTrace();
		}
		// If the file cannot be opened, settings are not saved, but the window still closes.
		if (fout == null) return true;
        DataOutputStream fdataout = new DataOutputStream(fout);
        
    	sSettings.writeSettingsToFile(fdataout);
		try {
			fdataout.close();
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
    }
    
    /**
     * Runs each frame in this order: pending display and text field requests, text input,
     * particles, the current game state and its keys, hardware requests, sprite animation, then
     * the game thread tick.
     */
    public void update(GameContainer gc, int delta) throws SlickException 
    {
    	if( TRY_STATES ) {
	    	// The display switch is handled before anything else in the frame so the rest of the
	    	// update already sees the new sizes.
	    	if(SWITCH_MODE)
	    	{
	    		SWITCH_MODE = false;
	    		System.out.println("**********************************************************");
	    		System.out.println("*****   SWITCHING DISPLAY MODE ***************************");
	    		System.out.println("**********************************************************");
            		

	    		AppGameContainer app = (AppGameContainer) gc;
	    		try {
	    			changeDisplayMode(app);
	    		} catch (LWJGLException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    	if(REMAKE_TEXTIN)
	    	{
	    		REMAKE_TEXTIN = false;
	    		remakeTextin(gc);
	    	}
    	}
        Input input = gc.getInput();
        if( TRY_STATES ) {
        	// The text field is fed input only while the label keyboard is showing.
        	if(sKEYBOARD_ON && textin != null)
        	{
	    		textin.setInput(input);
        	}
        }
    	// For example, with 16 ms frames priming lasts about 125 frames, since 125*16 = 2000.
    	if( PARTICLE_PRIME < UPDATE_PARTICLE_TIMER )
    	{
    		PARTICLE_PRIME += delta;
    		UPDATE_PARTICLES = true;
    	}
    	else
    	{
    		UPDATE_PARTICLES = false;
    	}
    		
    	if(UPDATE_PARTICLES || beadwaveon)
    	{
    		fire.update(delta);
    	}
    	if(UPDATE_PARTICLES || foulbreathon)
    	{
    		foul.update(delta);
    	}
    	if( TRY_STATES ) {
	    	// Refreshed so the state animation sees the current time. processKeys runs after that
	    	// update.
	    	gametime = System.currentTimeMillis();
	    	sGameState.mGameStateAnim.update(gc, gt, gametime);
	    	sGameState.processKeys(gt,input);
    	}
    	if( STATS_OPTIMIZATION ) {
    		Hardware.ProcessRequest();
    	}
    	// Taken again after the state and hardware work so sprite animation runs from the latest
    	// time.
    	gametime = System.currentTimeMillis();
        // Assumes Hardware.Sprites holds NUM_SPRITES non-null entries.
        for(int i=0;i<Hardware.NUM_SPRITES;i++)
        {
        	AnimatedSprite CurrSpr = Hardware.Sprites[i];
        	if(CurrSpr.mActive)
        	{
        		CurrSpr.Update(gametime);
        	}
        }
        arrow.Update(gametime);
    	// The game thread is not ticked while the banner is showing.
    	if( !SLOW_ANIM_FOR_VIDEO && !sGameState.equals(GameStates.BANNER) ) {
        	GameThread.VBLTick(true);
    	}
    }
 
    /**
     * Draws the current state with mainfont and the credits on top, then the label background,
     * field and header when the keyboard is on. It draws nothing during a pending display switch.
     */
    public void render(GameContainer container, Graphics g) throws SlickException     
    {   
    	if( TRY_STATES ) {
	    	
			if(SWITCH_MODE)
	    	{
				return;
	    	}
	    	if( FOUND_JFONTS ) {
	    		g.setFont(mainfont);
	    		// Draws a fixed test string in the Japanese font.
	    		g.drawString("good day!", 60.0f, 60.0f);
	    	}
	    	g.setFont(mainfont);
	        sGameState.render(g);
			gametime = System.currentTimeMillis();
			credits.DrawCreditsText(g, gametime, 0);
	
	        if( sKEYBOARD_ON ) {
	        	if( textin != null ) {
				int lw = sLabelBg.getWidth();
				int lh = sLabelBg.getHeight();
		        
				if(sLabelBg != null) {
					// The background image is centred on (cx, cy).
					g.drawImage(sLabelBg, cx-lw/2, cy-lh/2);
				}
	        		textin.render(container, g);

	        		org.newdawn.slick.Font f = g.getFont();
				Color c = g.getColor();
				g.setColor(Color.white);
				// The header sits one twenty-fourth of the screen height above the field, 26
				// pixels on a 640-high window.
				g.drawString(LABELHDR, textin.getX(), textin.getY()-screenheight/24);
				g.setFont(font);
				g.setFont(f);
				g.setColor(c);
	        	}
	        }
    	}
    }

    /**
     * Main Method 
     */
    public static void main(String[] args) 
    {
    	// Runs before the container exists. It prepares paths and files, loads settings and
    	// chooses the window layout, because the fullscreen choice needs the stored settings.
    	sDispMode = new DispMode();
        File directory = new File(".");
        try {
            // Every file path below is built from this directory. If resolving it fails, path
            // stays null.
            path = directory.getCanonicalPath();
            System.out.println("Current directory's canonical path: " + path);
            String abspath = directory.getAbsolutePath();
            System.out.println("Current directory's absolute  path: " + abspath);
        } catch (Exception e) {
            System.out.println("Exceptione is =" + e.getMessage());
        }
    	// Makes sure each save file exists before Rescue and the game thread use them.
    	CreateSaveFile("savestate.sav");
    	CreateSaveFile("history.sav");
    	CreateSaveFile("wrehouse1.sav");
    	// Settings must be loaded here, because Settings.sFullscreen is read below to choose the
    	// start mode.
    	CreateSettingsFile();
    	savefile_path = path + "/files/savestate.sav";
    	fallenfile_path = path + "/files/fallen0.sav";
    	rescuefile_path = path + "/files/rescue0.sav";
    	Rescue.setFilePaths(savefile_path, fallenfile_path, rescuefile_path);
		System.out.println("**********************************************************");
		System.out.println("*****   STARTING THE GAME      ***************************");
		System.out.println("**********************************************************");
	
		// The preferred display mode is chosen before the layout decision and any recalculation.
		DispMode.setPreferredDispMode();
	
        try 
        {                         
	        // The line renderer is configured before the container is created.
	        Renderer.setLineStripRenderer(Renderer.QUAD_BASED_LINE_STRIP_RENDERER);
	        Renderer.getLineStripRenderer().setLineCaps(true);
	        
        	app = new AppGameContainer(new GameTest());
		// Linux with fullscreen enabled still falls into the windowed BONUS branch, because the
		// fullscreen branch needs a non-Linux OS. SWITCH_MODE then makes the first update switch
		// to HUGE.
		if( SUPPORTS_12X8_WINDOW ) {
			String os = System.getProperty("os.name").toLowerCase();
			// Linux is recognised by "nix" or "nux" in the lower-cased OS name.
			boolean linux = (os.indexOf("nix") >= 0) || (os.indexOf("nux") >= 0);
			if( linux && Settings.sFullscreen.mEnabled ) {
				System.out.println("...fullscreen for linux, so will switch to fullscreen later!");
				SWITCH_MODE = true;
			}
			if( Settings.sFullscreen.mEnabled && !linux ) {
				DISPLAY_MODE = DisplayMode.HUGE;
				DispMode.recalculateDispMode();
				DispMode.setFullscreenMode(app);
				// Copied after setFullscreenMode so the static layout matches DispMode's
				// recalculated values.
				migrateSetDisplayInfo();
				System.out.println("...non linux, fullscreen mode at start!");
			}
			else {
				DISPLAY_MODE = DisplayMode.BONUS;
				setDisplayInfo();
                // pack the draw grid size into the upper bits of the locale word
                PVEFC.LANG_LOCALE |= (DRAW_ACROSS << PVEFC.DISPLAY_MODE_WIDTH_SHIFT | DRAW_DOWN << PVEFC.DISPLAY_MODE_HEIGHT_SHIFT);
				app.setDisplayMode(winx,winy,false);
				System.out.println("...BONUS window size at start!");
			}
		}
		else {
			// Without 12x8 support the game starts in a DEFAULT window, which is 640x480 at the
			// 2.5 factor.
			DISPLAY_MODE = DisplayMode.DEFAULT;
			setDisplayInfo();

			app.setDisplayMode(winx,winy,false);
		}
        	app.setTargetFrameRate(TARGET_FRAME_RATE);
        	app.setShowFPS(false);
        	app.setVSync(true);
        	// Forces the process to exit when the container closes.
        	app.setForceExit(true);
        	app.setIcons(new String[] { "data/icon32x32.png"
        			, "data/icon24x24.png"
        			, "data/icon16x16.png"
        	});
	        // Blocks here running the game loop; init, update and render are called from inside
	        // it.
	        app.start();
        } 
        catch (SlickException e) 
        {
                e.printStackTrace();
        }
    }

    /**
     * Opens the named file only to check that it exists. If it is missing, writes 768 bytes: zeros
     * with "DUM" in the first three bytes for savestate.sav, and all zeros for the others. Once
     * the write and close succeed, the loop ends without reopening the file. Failed creations
     * retry, and the loop gives up once tries passes 10.
     */
    public static void CreateSaveFile(String name) {
            boolean retry = true;
            int tries = 0;
            while (retry) {
                    tries++;
                    try {
                            fin = new FileInputStream(path + "/files/" + name);
                            retry = false;
                    } catch (FileNotFoundException e3) {
                            if (createbuffer == null) {
                                    createbuffer = new byte[768];
                                    for (int i = 0; i < 768; i++) {
                                            createbuffer[i] = 0;
                                    }
                            }
							// The buffer is shared across calls, so the first three bytes are set
							// explicitly every time and a header from an earlier call does not
							// leak into another file.
							if(name.equals("savestate.sav")) {
								createbuffer[0] = (byte) 'D';
								createbuffer[1] = (byte) 'U';
								createbuffer[2] = (byte) 'M';
							}
							else {
								createbuffer[0] = 0;
								createbuffer[1] = 0;
								createbuffer[2] = 0;
							}
                            try {
                                    fout = new FileOutputStream(path + "/files/" + name);

                                    // Closing this DataOutputStream also closes the underlying
                                    // FileOutputStream.
                                    DataOutputStream fdataout = new DataOutputStream(fout);

                                    try {
                                            fdataout.write(createbuffer);
                                    } catch (IOException ex) {
                                            ex.printStackTrace();
                                    }
                                    try {
                                            fdataout.close();
                                            retry = false;
                                    } catch (IOException e) {
                                            e.printStackTrace();
                                            if (tries > 10) {
                                                    retry = false;
                                            }
                                    }
                            } catch (FileNotFoundException e) {
                                    Log.i("FILE", "Can't create file:" + name);
                                    if (tries > 10) {
                                            retry = false;
                                    }
                            }
                    }
            }
            if (fin != null) {
                    {
                            try {
                                    fin.close();
                            } catch (IOException e) {
                                    e.printStackTrace();
                            }
                    }
            }
    }
    
    /**
     * Starts from a fresh Settings. If files/jsettings is missing, its defaults are written and
     * the loop tries again, so the new file is then opened and read back. Either way, startup
     * reads settings from disk when any file can be made. It gives up after more than 100 failed
     * creations.
     */
    public static void CreateSettingsFile() {
    	sSettings = new Settings();

        FileInputStream fin = null;
        FileOutputStream fout = null;
        boolean retry = true;
        int tries = 0;
        while (retry) {
                tries++;
                try {
                        fin = new FileInputStream(path + "/files/jsettings");
                        retry = false;
                } catch (FileNotFoundException e3) {
                        try {
                                fout = new FileOutputStream(path + "/files/jsettings");

                                DataOutputStream fdataout = new DataOutputStream(fout);

                                sSettings.writeSettingsToFile(fdataout);
                                try {
                                        fdataout.close();
                                } catch (IOException e) {
                                        e.printStackTrace();
                                }
                        } catch (FileNotFoundException e) {
                                Log.i("FILE", "Can't create settings file...");
                                if (tries > 100) {
                                        retry = false;
                                }
                        }
                }
        }
        // fin is null only when the loop gave up, and then sSettings keeps its defaults.
        if (fin != null) {
            DataInputStream mSettingsInStream = new DataInputStream(fin);

            sSettings.readSettingsFromFile(mSettingsInStream);
                {
                        try {
                                mSettingsInStream.close();
                        } catch (IOException e) {
                                e.printStackTrace();
                        }

                        try {
                                fin.close();
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                }
        }
	}
    
    /**
     * Hands the typed label to the game thread. sLabelstring is set just before
     * GameThread.TransferLabel and cleared right after. The field is then emptied, unfocused and
     * set to stop accepting input, and the keyboard overlay turns off. textin must exist.
     */
    public static void closeKeyboard() {
    	if( TRY_STATES ) {
    		sLabelstring = textin.getText();
    		GameThread.TransferLabel();
    		sLabelstring = null;
    		textin.setText("");
    		textin.setAcceptingInput(false);
    		textin.setFocus(false);
    		sKEYBOARD_ON = false;
    	}
	}

	/**
	 * Slick invokes this for the text field registered in init, so activating the field finishes
	 * label entry.
	 */
	public void componentActivated(AbstractComponent source) {
		closeKeyboard();
	}
}
