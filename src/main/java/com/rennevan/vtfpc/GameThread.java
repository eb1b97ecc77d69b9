/*
 * Runs the native game engine on its own thread and turns its requests into calls on the Java
 * display, sound, menu and rescue-code classes. The static block loads the native library for the
 * current OS and bitness and allocates 32 rotating text buffers. run() starts the engine with
 * Pecvoy_main, then polls CheckCommandQueue, which returns a packed long: the low byte is a
 * command number and the other bytes are arguments. process_command decodes and dispatches that
 * command, reading any string from the buffer filled by the same poll. VBLTick is static and
 * separate from the polling loop; it hands pad state and the shared sprite and HUD buffers to the
 * engine through SignalVBL.
 */
package com.rennevan.vtfpc;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;


public class GameThread extends Thread {
	
    /**
     * Particle direction in degrees, indexed by two engine arguments in -1..1, each shifted by
     * one: the row comes from the first and the column from the second. For example, arguments 1
     * and 0 select row 2, column 1, giving 90, and -1 and -1 give -45.
     */
    private static final float [][] sParticleAngles = { { -45.0f, -90.0f, -135.0f},
                                                       {    0.0f,   0.0f,   180.0f},
                                                       {   45.0f,  90.0f,  135.0f},
                                                     };
	
	/**
	 * Runs once, when the class is first used, so the native methods below are linked before any
	 * of them is called. If a library can't be found, System.loadLibrary throws
	 * UnsatisfiedLinkError and the class fails to initialize.
	 */
	static
	{
		String archDataModel = System.getProperty("sun.arch.data.model");
		// This name is only logged; the loads below use their own names.
		String fullname = ("libpecvoy"+ archDataModel);

		Log.i("GT ","lib fullname from arch is " + fullname );

		String os = System.getProperty("os.name").toLowerCase();
		boolean linux;
		// Any os.name containing "nix" or "nux" counts as Linux. A name that is neither Linux nor
		// contains "os x" falls through to the Windows branch.
		linux = (os.indexOf( "nix") >=0 || os.indexOf( "nux") >=0);
		boolean osx = os.contains("os x");
		Log.i("GT ","os.name is " + os);

		if (linux)
		{
			
			// Only the value "64" picks the 64-bit library; any other value picks the 32-bit name.
			if (archDataModel.equals("64"))
				System.loadLibrary("pecvoy64");
			else
				System.loadLibrary("pecvoy");
		}
		else if (osx)
		{
			Log.i("GT ","loading OS X pecvoy library " );
			if (archDataModel.equals("64"))
				System.loadLibrary("pecvoy64");
			else
				System.loadLibrary("pecvoy");
		}
		else
		{
			// Windows: load the MinGW runtime dependencies before the engine library
			if (archDataModel.equals("64"))
			{
				System.loadLibrary("pthreadGC2-w64");
				System.loadLibrary("libpecvoy64");
			}
			else
			{
				System.loadLibrary("libgcc_s_dw2-1");
				System.loadLibrary("libpthread-2");
				System.loadLibrary("libstdc++-6");
				System.loadLibrary("mingwm10");   
				System.loadLibrary("libpecvoy");
			}
		}
		
		
		// 32 arrays of 128 bytes, matching NUMTEXTBUFFERS and TEXTBUFFERSIZE; run() hands one of
		// them to each CheckCommandQueue call.
		textbuffers = new byte[32][128];
	}  
	
	/**
	 * Set by run() once Pecvoy_main has returned.
	 */
	public static boolean pecvoy_inited = false;
	public native boolean CloseEngine();	
	/**
	 * When this is true at shutdown, run() skips CloseEngine; otherwise DidEmergencySave holds
	 * CloseEngine's result.
	 */
	public static boolean EMERGENCY_SAVE = false;
	public static boolean DidEmergencySave = false;

	public static native void NEWSignalVBL(int pad1, int pad2, int pad3,
			         byte datablock []);
	/**
	 * Returns a byte of flags; VBLTick tests its HUD_BG bit to decide whether the HUD cells need
	 * reprocessing.
	 */
	public static native byte SignalVBL(int pad1, int pad2, int pad3, boolean dashon,
			         short sprites[],
			         int [] hudlightdata,
			         byte[] hudDotsBuffer);

	public static native void MakeInvincible();
	
	public static native void XferLayout(byte laydata[]);
	public static native void XferLabel(char p_bytes[],int numpbytes);
	public static native void XferLabelString(String LabelString);
	public static native void LoadProcLayout(byte laydata[]);
	
	public native int  Pecvoy_main(String dir, int t, boolean skipintro, boolean jumpintogame,
			boolean autosave, int language);
	/**
	 * Fills the given buffer with up to bpb bytes of text and returns a packed command; run()
	 * treats a zero low byte as no command.
	 */
	public native long CheckCommandQueue(byte buffers[],int bpb);
	public static native void SetAutoSave(boolean b);
	public static native void SetLanguageOnTheFly( int language );
	public static native void SetDisplayModeOnTheFly( int numdisplaymode );
	public static native void ReleaseHUDdotsbuffer();
	public static native boolean RescuesSupported(String rescuids);
	public static native void RescueSetInfo(int rescuworld, int rescuef);
	public static native void RescueReValidate();

	public static void SetEngineAutoSave(boolean uh)
	{
		SetAutoSave(uh);
	}
	
	public static boolean UNUSE_SPRITE_BITMAPS = false;
	
	/**
	 * Timestamp text that the engine sends with PALIB_CMD_RESCUE_TIMESTAMP_TEXT; it is passed to
	 * the request-code and rescue-code builds and checks.
	 */
	public static String sRESCUE_TIMESTAMP;
	
	
	/**
	 * Command numbers carried in the low byte of CheckCommandQueue's result. process_command
	 * switches on them, and a value with no case there is ignored.
	 */
	public static final int PALIB_CMD_WAITFORVBL = 1;
	
	public static final int PALIB_CMD_LOADBG = 2;
	public static final int PALIB_CMD_RESETBG = 3;
	public static final int PALIB_CMD_LOADPLAYMOD = 4;	
	public static final int PALIB_CMD_BGSCROLLXY = 5;
	
	public static final int PALIB_CMD_CREATESPRITE = 6;	
	public static final int PALIB_CMD_SETSPRITEXY = 7;
	public static final int PALIB_CMD_STARTSPRITEANIM = 8;	
	public static final int PALIB_CMD_SETSPRITEFRAME = 9;
	public static final int PALIB_CMD_SETSPRITEHFLIP = 10;
	public static final int PALIB_CMD_SETSPRITEPRIO = 11;
	
	public static final int PALIB_CMD_SETLAYOUT = 12;
	public static final int PALIB_CMD_REPLACETILE = 13;
	public static final int PALIB_CMD_LOADTILEDBG = 14;
	
	public static final int PALIB_CMD_PLAYSOUND = 15;
	public static final int PALIB_CMD_CLONESPRITE = 16;
	public static final int PALIB_CMD_OUTPUTTEXT = 17;
	
	public static final int PALIB_CMD_MESSAGEON = 18;
	public static final int PALIB_CMD_MESSAGEOFF = 19;
	public static final int PALIB_CMD_OUTPUTMESSAGE = 20;
	public static final int PALIB_CMD_CLEARTEXT = 21;
	public static final int PALIB_CMD_MYORINMAPTILE = 22;	
	public static final int PALIB_CMD_LOADHUDBG = 23; 
	public static final int PALIB_CMD_DEACTIVATEBG = 24;
	
	public static final int PALIB_CMD_MENUON = 25;
	public static final int PALIB_CMD_MENUOFF = 26;
    public static final int PALIB_CMD_MENUTEXT = 27;
	public static final int PALIB_CMD_SETMENUROW = 28;
	public static final int PALIB_CMD_TURNONMENU = 29;
	public static final int PALIB_CMD_TURNOFFMENU = 30;

	
	public static final int PALIB_CMD_HIDEBG = 31;
	public static final int PALIB_CMD_SHOWBG = 32;

	public static final int PALIB_CMD_BUTTONS = 33;

	public static final int PALIB_CMD_SETBRIGHTNESS = 34;

	public static final int PALIB_CMD_BUTTONSON = 35;
	public static final int PALIB_CMD_BUTTONSOFF = 36;
	public static final int PALIB_CMD_DELETESPRITE = 37;
	
	public static final int PALIB_CMD_OPENKEYBOARD = 38;
	public static final int PALIB_CMD_RESETSPRITESYS = 39;
	public static final int PALIB_CMD_DELETEBG = 40;
	public static final int PALIB_CMD_STATSON = 41;
	public static final int PALIB_CMD_STATSOFF = 42;
	public static final int PALIB_CMD_LOADUNSCALEDBG = 43;
	public static final int PALIB_CMD_SNDSETVOLUME = 44;
	public static final int PALIB_CMD_FADERECT = 45;
	public static final int PALIB_CMD_CROWCOMMENT = 46;
	public static final int PALIB_CMD_CONFIRMDIALOG = 47;
	public static final int PALIB_CMD_SHOWCREDITSONE = 48;
	public static final int PALIB_CMD_SHOWCREDITSTWO = 49;
	
	public static final int PALIB_CMD_BEADWAVE = 55;
	public static final int PALIB_CMD_FOULBREATH = 56;
	public static final int PALIB_CMD_PUMMEL = 57;
	public static final int PALIB_CMD_CLEARKEYS = 60;
	
	public static final int PALIB_CMD_MAKEREQUESTCODE = 70;
	public static final int PALIB_CMD_MAKERESCUECODE = 71;
	public static final int PALIB_CMD_ACCEPTRESCUECODE = 72;
	public static final int PALIB_CMD_GET_NEW_TIMESTAMP = 73;
	

	public static final int PALIB_CMD_RESCUE_TIMESTAMP_TEXT = 74;

	public static final int PALIB_CMD_GET_CODE_INPUT = 75;

	
	public static final int PALIB_CMD_DEACTIVATESPRITE = 80;
	
	/**
	 * Bit in SignalVBL's result that makes VBLTick reprocess the HUD cells of background 1.
	 */
	private static final int HUD_BG = 1;
	
	
	private static final int NUMTEXTBUFFERS = 32;
	private static final int TEXTBUFFERSIZE = 128;
	public static byte [][] textbuffers;
	
	public static final boolean USE_CHARS_FOR_STRINGS = false;
	
	public static String textString;
    
    public static final int NUM_TEXTCHARS_ARRAYS = 1;
    private static int currtextCharsArray;
    public static char [][] textChars = new char[NUM_TEXTCHARS_ARRAYS][32];
    
    
    public static final int NUM_LABEL_CHARS = 20;
    public static char  [] labelbuffer = new char[NUM_LABEL_CHARS];

	/**
	 * Both are volatile so that a CloseDown call from another thread is seen by the loops in
	 * run(). playing ends the inner loop and running ends the outer one.
	 */
	private volatile boolean playing = true;
	private volatile boolean running = true;
		
	File path;	
	String pathname;
		
	public GameThread(String pathn) {
		pathname = pathn;		

	}
	
	/**
	 * Timestamp.toString gives "yyyy-mm-dd hh:mm:ss" plus a fraction. The fraction is cut at the
	 * dot and replaced by ".101", giving 19 + 4 characters. A result longer than 49 characters is
	 * swapped for a fixed string.
	 */
	private String getTimestamp()
	{
	       Date date = new Date();
	 
	       Timestamp ts = new Timestamp(date.getTime());
	       String stamp = ts.toString();
	   	   int s = 0;
	   	   int e = stamp.indexOf(".", s);
	   	   stamp = stamp.substring(s,e) + ".101";
		   if (stamp.length() > 49)
			   stamp = "2013-08-05 09:10:51.101";
		   return(stamp);
	}	

	/**
	 * Each pass through the loop polls once. The buffer index advances after every poll, whether
	 * or not a command came back. So process_command reads the buffer filled by that same poll,
	 * and that buffer is not handed out again for the next 31 polls.
	 */
	public void run() {

		int whichbuffer = 0;
		
		Log.i("GAMETHREAD","SkipIntro is " + PVEFC.SkipIntro);
		System.out.println("Calling Pecvoy_main() with language=0x"+
				Integer.toHexString(PVEFC.LANG_LOCALE));
		// Starts the engine with the data directory, the clock in milliseconds cut to an int, and
		// the start options; polling begins only after this returns.
		Pecvoy_main(pathname,(int)System.currentTimeMillis(),
					PVEFC.SkipIntro, PVEFC.JumpIntoGame, PVEFC.AutoSave, PVEFC.LANG_LOCALE);
		
		pecvoy_inited = true;
		
		// Sends a fresh timestamp to the engine and records whether rescue codes are supported.
		GameTest.SUPPORTS_RESCUES = RescuesSupported(getTimestamp());

		while(running) {
			while(playing) {
				
				long packed_command;
	            
				// Poll the engine; each call may fill the next rotating text buffer
				packed_command = CheckCommandQueue(textbuffers[whichbuffer],TEXTBUFFERSIZE);
				// Only the low byte is tested. For example, 0x0F07 carries command 7
				// (PALIB_CMD_SETSPRITEXY) with arg1 15 and is processed.
				if( (packed_command & 0x000000FF) != 0)
				{
					process_command(packed_command,whichbuffer);
				}
				else
				{
				
		            try
					{
						// This pauses the polling thread. An interrupt is only logged, and polling
						// goes on.
						sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}				
				}
				
				   
 			    // After buffer 31 the index wraps back to 0.
 			    whichbuffer++;
                if (whichbuffer >= NUMTEXTBUFFERS)
                	whichbuffer=0;
			}
		}
		
		// The loops end only once CloseDown has cleared both flags; the engine close and the 300
		// ms pause follow only when EMERGENCY_SAVE is false.
		if (!EMERGENCY_SAVE)
		{
			DidEmergencySave = CloseEngine();
			if (DidEmergencySave)
				Log.i("GAMETHREAD","Engine did an AUTO save");
			else
				Log.i("GAMETHREAD","Engine did NOT do AUTO save");
			
			try
			{
				sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Splits the packed value into a command and seven byte arguments: arg1 to arg3 are bits 8-31
	 * and arg4 to arg7 are bits 32-63. Each is a signed byte, so an engine value of 200 arrives as
	 * -56. Cases that need wider values rebuild them from the packed bits.
	 */
	public void process_command(long pack, int buffernum)
	{
	     // Low byte is the command, the remaining bytes of the packed value are its arguments
	     byte cmd = (byte)  (pack & 0x000000FF);
	     byte arg1 = (byte) ((pack & 0x0000FF00) >> 8);
	     byte arg2 = (byte) ((pack & 0x00FF0000) >> 16);
	     byte arg3 = (byte) ((pack & 0xFF000000) >> 24);
	     
		// The upper 32 bits, from which arg4 to arg7 are taken.
		long halfpack = (pack >> 32) & 0xFFFFFFFF;
		
	     byte arg4 = (byte) (halfpack & 0x000000FF);
	     byte arg5 = (byte) ((halfpack & 0x0000FF00) >> 8);
	     byte arg6 = (byte) ((halfpack & 0x00FF0000) >> 16);
	     byte arg7 = (byte) ((halfpack & 0xFF000000) >> 24);
	     
	    
		switch(cmd)
		{	
		// Marks the keyboard as open; if the text input exists, it also lets it accept typing and
		// gives it focus.
		case PALIB_CMD_OPENKEYBOARD:
			GameTest.sKEYBOARD_ON = true;
			if (GameTest.textin != null)
			{
				GameTest.textin.setAcceptingInput(true);
				GameTest.textin.setFocus(true);
			}
			break;
			
		case PALIB_CMD_BEADWAVE:
           {
	            if (arg1 != 0)
	                GameTest.beadwaveon = true;
	            else
	                GameTest.beadwaveon = false;
	            // The on flag above is set even when a direction is out of range. Arguments
	            // outside -1..1 leave the previous angle in place, and this check also keeps the
	            // table index in bounds.
	            if (arg2 < -1 || arg2 > 1 || arg3 < -1 || arg3 > 1)
                    break;
                GameTest.beadwave_angle = sParticleAngles[arg2 + 1][arg3 + 1];
	            break;
           }
		case PALIB_CMD_SHOWCREDITSONE:
           {
	            Hardware.MessageOn = false;
	            Credits.currstate = Credits.STATE_CREDITS;
	            break;
           }
		case PALIB_CMD_SHOWCREDITSTWO:
           {
	            Hardware.MessageOn = false;
	            Credits.currstate = Credits.STATE_CREDITS_THANKS;
	            break;
           }
		case PALIB_CMD_FOULBREATH:
           {
	            if (arg1 != 0)
	                GameTest.foulbreathon = true;
	            else
	                GameTest.foulbreathon = false;

	            int xi,xi1,xi2;
	            // x is a 16-bit unsigned value with arg2 as its low byte and arg3 as its high
	            // byte; arg2 0x10 and arg3 0x01 give 0x0110 = 272. y is built the same way from
	            // arg4 and arg5.
	            xi1 = (arg2 & 0x000000FF);
	            xi2 = (arg3 << 8) & 0x0000FF00;
	            xi = xi1 | xi2;
	            
	            
	            int yi,yi1,yi2;
	            yi1 = (arg4 & 0x000000FF);
	            yi2 = (arg5 << 8) & 0x0000FF00;
	            yi = yi1 | yi2; 
	            
	            
	            	            
	            // Scales engine coordinates by winfactor and adds 16 scaled units; with winfactor
	            // 2, an xi of 272 becomes 544 + 32 = 576.
	            GameTest.foulbreathx = (int) (xi * GameTest.winfactor) + ((int) (16.0f * GameTest.winfactor));
	            GameTest.foulbreathy = (int) (yi * GameTest.winfactor) + ((int) (16.0f * GameTest.winfactor));
	            
	             // The same range check as the bead wave, with arg6 and arg7 as the direction.
	             if (arg6 < -1 || arg6 > 1 || arg7 < -1 || arg7 > 1)
	                 break;
	                
	             GameTest.foulbreath_angle = sParticleAngles[arg6 + 1][arg7 + 1];
	            break;
           }
		case PALIB_CMD_SETBRIGHTNESS:
		   {
			   Hardware.SetBrightness(arg1);
			   break;
		   }
		   case PALIB_CMD_LOADBG:
		   {
			   Hardware.LoadBg( arg1, arg2);   
			   break;
		   }
		   case PALIB_CMD_DELETEBG:
		   {
			   // Holds the background's monitor during the reset, so other code that synchronizes
			   // on the same object can't run alongside a half-finished reset.
			   synchronized (Hardware.Bgs[arg1]) {
				   Hardware.Bgs[arg1].ResetBg();
			   }
			   break;
		   }
		   case PALIB_CMD_STATSON:
		   {
			   Hardware.mStatsOn = true;
			   break;
		   }
		   case PALIB_CMD_STATSOFF:
		   {
			   Hardware.mStatsOn = false;
			   break;
		   }
		   case PALIB_CMD_LOADUNSCALEDBG:
		   {
			   Hardware.LoadUnscaledBg( arg1, arg2);   
			   break;
		   }
		   case PALIB_CMD_BUTTONSON:
		   {
				PVEFC.AButtonVis = true;
				PVEFC.BButtonVis = true;
				// The X button is shown only when arg1 is 1. The diagonal button is left as it was
				// here, though BUTTONSOFF hides it.
				if (arg1 == 1) 
					PVEFC.XButtonVis = true;
				else
					PVEFC.XButtonVis = false;
				PVEFC.LButtonVis = true;
				PVEFC.DPADButtonVis = true;
				PVEFC.MAPButtonVis = true;
				PVEFC.VHButtonVis = true;
				PVEFC.CROWButtonVis = true;
				PVEFC.ROTATEButtonVis = true;
			   break;
		   }
		   case PALIB_CMD_BUTTONSOFF:
		   {
				PVEFC.AButtonVis = false;
				PVEFC.BButtonVis = false;
				PVEFC.XButtonVis = false;
				PVEFC.LButtonVis = false;
				PVEFC.DPADButtonVis = false;
				PVEFC.MAPButtonVis = false;
				PVEFC.DIAGButtonVis = false;
				PVEFC.VHButtonVis = false;
				PVEFC.CROWButtonVis = false;
				PVEFC.ROTATEButtonVis = false;
			   break;
		   }
		   case PALIB_CMD_RESETBG:
		   {
			   Hardware.ResetBgSys();
			   break;
		   }
		   case PALIB_CMD_LOADHUDBG:
		   {
			   Hardware.LoadHUDBg(arg1, arg2);   
			   break;
		   }
		   case PALIB_CMD_DEACTIVATEBG:
		   {
			   Hardware.Bgs[arg1].mActive = false;
			   break;
		   }
		   case PALIB_CMD_PLAYSOUND:
		   {
			   SFX.playSound(arg1);
			   break;
		   }
		   case PALIB_CMD_SNDSETVOLUME:
		   {
			   Hardware.SndSetVolume(arg1);
			   break;
		   }
		   case PALIB_CMD_BGSCROLLXY:
		   {
		       // The casts to short keep bits 16-31 for X (arg2 low, arg3 high) and bits 32-47 for
		       // Y (arg4 low, arg5 high). Both are signed, in -32768..32767.
		       short X = (short)((pack & 0xFFFF0000) >> 16);
		       short Y = (short)(halfpack & 0x0000FFFF);					
		       Hardware.BgScrollXY( arg1, X, Y);
			   break;			   
		   }
		   case PALIB_CMD_CREATESPRITE:
		   {
			   // X is bits 24-39: arg3 low and arg4 high.
			   short X = (short)((pack & 0xFF000000) >> 24);
			   // Y comes from bits 40-55: arg5 is the low byte and arg6 the high byte.
			   short Y = (short)((halfpack & 0x00FFFF00) >> 8);
		       Hardware.CreateSprite( arg1, arg2, X, Y);
			   break;			   
		   }
		   case PALIB_CMD_CLONESPRITE:
		   {
		       Hardware.CloneSprite( arg1, arg2);
			   break;			   
		   }
		   case PALIB_CMD_SETSPRITEXY:
		   {
		       // X and Y are decoded the same way as for PALIB_CMD_BGSCROLLXY.
		       short X = (short)((pack & 0xFFFF0000) >> 16);
		       short Y = (short)(halfpack & 0x0000FFFF);					
		       Hardware.SetSpriteXY( arg1, X, Y);
			   break;			   
		   }
		   case PALIB_CMD_DELETESPRITE:
		   {
		       // The sprite's bitmap is released only when UNUSE_SPRITE_BITMAPS is set.
		       Hardware.Sprites[arg1].DeActivate(); 
		   	if (UNUSE_SPRITE_BITMAPS)
			   Hardware.sprBits[Hardware.Sprites[arg1].mEngineResID].UnUseBitmap();
			   break;
		   }
		   case PALIB_CMD_RESETSPRITESYS:
		   {
			   // Deactivates every one of the NUM_SPRITES slots, then asks the JVM to run garbage
			   // collection.
			   for (int i = 0; i < Hardware.NUM_SPRITES; i++)
			   {
				   Hardware.Sprites[i].DeActivate();
				   if (UNUSE_SPRITE_BITMAPS)
					   Hardware.sprBits[Hardware.Sprites[i].mEngineResID].UnUseBitmap();
			   }
			   System.gc();
			   break;
		   }
		   case PALIB_CMD_DEACTIVATESPRITE:
		   {
		       Hardware.Sprites[arg1].DeActivate();  
			   break;			   
		   }
		   case PALIB_CMD_LOADPLAYMOD:
		   {
			   Hardware.queueMOD(arg1);
			   break;
		   }
		   case PALIB_CMD_STARTSPRITEANIM:
		   {
		       Hardware.StartSpriteAnim( arg1, arg2, arg3, arg4);
			   break;
		   }
		   case PALIB_CMD_SETSPRITEFRAME:
		   {
		       Hardware.SetSpriteFrame( arg1, arg2);
			   break;
		   }
		   case PALIB_CMD_SETSPRITEHFLIP:
		   {
		       Hardware.SetSpriteHFlip( arg1, arg2);
			   break;
		   }
		   case PALIB_CMD_SETSPRITEPRIO:
		   {
		   		int sprnum = arg1;
		   		Hardware.Sprites[sprnum].mPriority = arg2;
			   break;
		   }
		   case PALIB_CMD_MESSAGEON:
		   {
			   Hardware.MessageOn = true;
			   break;
		   }
		   case PALIB_CMD_MESSAGEOFF:
		   {
			   Hardware.MessageOn = false;
			   break;
		   }
		   case PALIB_CMD_OUTPUTMESSAGE:
		   {
			   // The message text is the first arg3 bytes of the buffer filled by this command's
			   // poll, decoded with the platform default charset.
			   textString = new String(textbuffers[buffernum], 0, arg3);
			   Hardware.OutputMessage( arg1, arg2, textString);
			   break;
		   }
		   case PALIB_CMD_CROWCOMMENT:
		   {
			   // The text is read the same way as for PALIB_CMD_OUTPUTMESSAGE.
			   textString = new String(textbuffers[buffernum], 0, arg3);
			   Hardware.CrowComment(textString);
			   break;
		   }
		   case PALIB_CMD_CONFIRMDIALOG:
		   {
			   // Turns on the dialog colour on the display side and the confirming flag of the
			   // playing state.
			   Hardware.mConfirmDialogColorOn = true;
			   GameStatePlayingAnim.sConfirming = true;

			   break;
		   }
			
		   case PALIB_CMD_OUTPUTTEXT:
		   {
			   textString = new String(textbuffers[buffernum], 0, arg3);
			   Hardware.OutputText( arg1, arg2, textString);
			   break;
		   }
	       case PALIB_CMD_FADERECT:
	       {
	    	   int fx, fy, fwidth, fheight;
	    	   float alphaf;
	  	       fx = 0; fy = 0;
	  	       // arg5 is a signed byte, so only 127 passes this test. It switches the fade off and
	  	       // leaves the rectangle unchanged.
	  	       if (arg5 >= 127)
	  	       {
	  	    	   Hardware.FadeOn = false;
	  	    	   break;
	  	       }
	  		   // Unsigned, so edges and sizes up to 255 reach across the 256-wide screen.
	  		   fx = arg1 & 0xFF;
	  		   fy = arg2 & 0xFF;
	  		   fwidth = arg3 & 0xFF;
	  		   fheight = arg4 & 0xFF;

	  		   // Scale from the DS screen size (256x192) to the base display size
	  		   Hardware.Fadeleft = (short) (fx * (GameTest.DSBASEWIDTH/256.0f));
	  		   Hardware.Fadetop = (short) (fy * (GameTest.DSBASEHEIGHT/192.0f));
	  		   Hardware.Faderight = (short) ((fx + fwidth) * (GameTest.DSBASEWIDTH/256.0f));
	  		   Hardware.Fadebottom = (short) ((fy + fheight) * (GameTest.DSBASEHEIGHT/192.0f));

	  		  // Alpha falls by 2 for each step of arg5: 0 gives 255, 64 gives 127 and 126 gives 3.
	  		  alphaf = arg5;
	  		  Hardware.FadeAlpha = (int) (255-
	  				   (2 * alphaf));


	  		   Hardware.FadeOn = true;

	          break;
	       }
		   case PALIB_CMD_MENUON:
		   {
			   Hardware.MenuOn();
			   break;
		   }
		   case PALIB_CMD_MENUOFF:
		   {
			   Hardware.MenuOff();
			   System.gc();
			   break;
		   }
		   case PALIB_CMD_MENUTEXT:
		   {
			   // The text is read the same way as for PALIB_CMD_OUTPUTMESSAGE; arg4 is passed on
			   // as the fourth argument of MenuText.
			   textString = new String(textbuffers[buffernum], 0, arg3);
			   Hardware.MenuText( arg1, arg2, textString, arg4);
			   break;
		   }
		   case PALIB_CMD_CLEARTEXT:
		   {
			   Hardware.ClearText();
			   break;
		   }
		   case PALIB_CMD_SETLAYOUT:
		   {
			   // Selects layout arg1, loads it, and then resets the replacement count to zero.
			   Background.mSTATICLayout = arg1;
			   Background.LoadLayout();
			   Background.mSTATICCurrNumReplacements = 0;
			   break;
		   }
		   case PALIB_CMD_REPLACETILE:
		   {
			   // The cell index is bits 16-31 (arg2 low, arg3 high) and the new tile value is
			   // arg4. The changed layoutData is passed to the engine when PALIB_CMD_LOADTILEDBG
			   // calls LoadProcessedLayout.
			   short cell = (short)((pack & 0xFFFF0000) >> 16);
			   Background.layoutData[cell] = arg4;
			   break;
		   }
		   case PALIB_CMD_LOADTILEDBG:
		   {
			   // Sends the current layout to the engine before the tiled background is loaded.
			   LoadProcessedLayout();
			   Hardware.LoadTiledBg( arg1, arg2);
			   break;
		   }
		   case PALIB_CMD_SETMENUROW:
		   {
			 Hardware.SetMenuRow( arg1, 
					 			  arg2, 
					 			  arg3, 
					 			  arg4, 
					 			  arg5);
			   break;
		   }
		   case PALIB_CMD_TURNONMENU:
		   {
			 Hardware.TurnOnMenu( arg1);
			 break;
		   }
		   case PALIB_CMD_TURNOFFMENU:
		   {
			 Hardware.TurnOffMenu( arg1);
			 break;
		   }	
		   case PALIB_CMD_HIDEBG:
		   {
			   Hardware.Bgs[arg1].mActive = false;
			   break;
		   }
		   case PALIB_CMD_SHOWBG:
		   {
			   Hardware.Bgs[arg1].mActive = true;
			   break;
		   }	
		   case PALIB_CMD_CLEARKEYS:
		   {
			   Hardware.ClearPad();
			   break;
		   }
		   case PALIB_CMD_MAKEREQUESTCODE:
		   {
			   Log.i("GAMETHREAD","GOT MakeRequestCode command! canberescued=" + 
		                arg1 + " world=" + arg2 + " floor=" + arg3);
			   // Builds the request code from world arg2 and floor arg3 with the stored timestamp.
			   // The accept path below makes the same call with false.
			   Rescue.buildRequestCode(arg2,arg3, sRESCUE_TIMESTAMP, true);
			   break;
		   }
		   case PALIB_CMD_MAKERESCUECODE:
		   {
			   Log.i("GAMETHREAD","GOT MakeRescueCode command!");
			   Rescue.buildRescueCode();
			   break;
		   }
		   case PALIB_CMD_ACCEPTRESCUECODE:
		   {
			   Log.i("GAMETHREAD","GOT AcceptRescueCode command! canberescued=" + 
		                arg1 + " world=" + arg2 + " floor=" + arg3);

                 	   Rescue.buildRequestCode(arg2,arg3, sRESCUE_TIMESTAMP, false);
			   
		       // Reads the code from the system clipboard. If the clipboard holds no string or
		       // can't be read, the exception is printed and RESCUE_REQUEST_CODE keeps its
		       // previous value.
		       Clipboard aclpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
		       String acode;
		       
		       try {
		    	GameTest.RESCUE_REQUEST_CODE = (String) aclpbrd.getData(DataFlavor.stringFlavor);
			
		       } catch (UnsupportedFlavorException e) {
			e.printStackTrace();
		       } catch (IOException e) {
			e.printStackTrace();
		       }
		       
		       acode = GameTest.RESCUE_REQUEST_CODE;
		       System.out.println("GOT RESCUE CODE FROM CLIPBOARD "+ acode);
		       
		       // On success the engine is told to revalidate; otherwise the crow shows an error.
		       // In both cases the text input is then flagged for rebuilding.
		       if (Rescue.acceptRescueCode( arg2, arg3, sRESCUE_TIMESTAMP,acode))
		       
		    		  {
		    	   			System.out.println("INTERNAL DEFEAT CODE VERIFIED");
		    	   			RescueReValidate();
		    	  	   }
		       else
		    	   		{
		    	   	Hardware.CrowComment("Invalid Code...");
		    		System.out.println("INTERNAL DEFEAT CODE *NOT* VERIFIED!!!");
		    	   		}
		    	   
		       GameTest.REMAKE_TEXTIN = true;
 			   break;
		   }
		
		   case PALIB_CMD_GET_NEW_TIMESTAMP:
		   {
			   // Sends a fresh timestamp to the engine; unlike in run(), the result is not stored.
			   RescuesSupported(getTimestamp());
			   break;
		   }
		   case PALIB_CMD_RESCUE_TIMESTAMP_TEXT:
		   {
			   // Stores the engine's rescue timestamp, read from the first arg3 bytes of this
			   // poll's buffer.
			   sRESCUE_TIMESTAMP = new String(textbuffers[buffernum],0,arg3);
			   Log.i("GAMETHREAD","***** GOT RESCUE TIMESTAMP STRING " +
			   		   sRESCUE_TIMESTAMP);
			   break;
		   }
		case PALIB_CMD_GET_CODE_INPUT:
		{
			   Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();

			      try {
			    GameTest.RESCUE_REQUEST_CODE = (String) clpbrd.getData(DataFlavor.stringFlavor);
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
				String code;
				int codelen;
				String showtext;
				
		       code = GameTest.RESCUE_REQUEST_CODE;
		       // A 40-character code is shown as 12 + 3 + 12 = 27 characters; codes of 30 or fewer
		       // are shown whole.
		       codelen = code.length();
			   // Long codes are shown shortened to their first and last 12 characters
			   if (codelen > 30)
				   showtext = code.substring(0, 12) + 
				   	"..." +
				   	code.substring(codelen - 12, codelen);
			   else
				   showtext = code;
			   Hardware.MenuText((byte) 2, (byte) 12, showtext, (byte) Hardware.ANDINVMENU);
		    	   			System.out.println("GOT CODE FROM CODEIN " + code);
		    	   			// A verified code sends Rescue's world and floor to the engine; in
		    	   			// both cases the text input is then flagged for rebuilding.
		    	   			if (Rescue.verifyRequestCode(code))
		    	   			{
		    	   				Hardware.CrowComment("Code Verified!");
		    	   				RescueSetInfo(Rescue.sRescueWorld,Rescue.sRescueFloor);
		    	   			}
		    	   			else
		    	   				Hardware.CrowComment("Invalid Code...");
					
		    	   	   			GameTest.REMAKE_TEXTIN = true;
		    	   			break;
		}
		}
	}
	
	
	/**
	 * Clears both loop flags. run() finishes its current poll, leaves both loops and closes the
	 * engine unless EMERGENCY_SAVE is set.
	 */
	public void CloseDown()
	{
		playing = false;
		running = false;
	}

	/**
	 * Fills pads with the three pad values. Only while the shared sprite buffer exists does it
	 * signal the engine with the pads, the dash state and the sprite, HUD light and HUD dot
	 * buffers, then process the hardware buffer. With MERGE_HUD_BGS set, it reprocesses background
	 * 1's HUD cells when SignalVBL set HUD_BG, and releases the dot buffer on every such tick.
	 */
	public static void VBLTick(boolean drawDotsCells) {
	     byte HUDflag = 0x00;

	Hardware.GetKeypads(pads);
		    if (pads[0] != 0)
    		{
    		}
	    	if( Hardware.sprbgbuffer != null)
	    	{
	    		
	    	    HUDflag = SignalVBL(pads[0], pads[1], pads[2],
	    	             Hardware.mDashOn,
	    	             Hardware.sprbgbuffer,
	    	             Background.HUDnewlightbuffer,
	    	             Hardware.huddotsbuffer);
	    	
			Hardware.ProcessHWBuffer();

			if (Hardware.MERGE_HUD_BGS && ((HUDflag & HUD_BG) != 0))
			    Hardware.Bgs[1].ProcessHUDcellsOptimized ();

			if (Hardware.MERGE_HUD_BGS)
				ReleaseHUDdotsbuffer();
		}
	}

	
	/**
	 * Makes the hero invincible in the engine and switches sDocColor to sEggColor.
	 */
	public static void MakeHeroInvincible()
	{
		MakeInvincible();
		Hardware.sDocColor = Hardware.sEggColor;
	}

	public static void SetLanguageAfterInit(int newlang) {
		// Only languages 1 and 2 are passed to the engine; any other value is ignored.
		if ((newlang >= 1)
				&& (newlang <= 2))
		{
			SetLanguageOnTheFly(newlang);
		}
	}
	
	public static void TransferLayout()
	{
		XferLayout(Background.layoutData);
		
	}

	/**
	 * Sends GameTest's current label string to the engine.
	 */
	public static void TransferLabel()
	{
		XferLabelString(GameTest.sLabelstring);
	}
	
	public static void LoadProcessedLayout()
	{
		LoadProcLayout(Background.layoutData);
	}

	/**
	 * Three pad values, filled by Hardware.GetKeypads at the start of each VBLTick and passed on
	 * to SignalVBL.
	 */
	public static int[] pads = new int[3];

}
