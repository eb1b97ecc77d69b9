package com.rennevan.vtfpc;

import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.util.ClasspathLocation;
import org.newdawn.slick.util.ResourceLoader;
import org.newdawn.slick.util.ResourceLocation;

/**
 * Engine commands through GameThread.process_command and Hardware.ProcessRequest, as the game
 * thread and the render thread run them.
 */
public class EngineCommandTest {

	private static GameThread gt;

	@BeforeClass
	public static void openScreen() throws Exception {
		TestScreen.open();
		gt = new GameThread(".");
	}

	@Before
	public void resetBackgrounds() {
		run(GameThread.PALIB_CMD_RESETBG);
	}

	private static void run(int cmd, int... args) {
		gt.process_command(TestScreen.pack(cmd, args), 0);
		Hardware.ProcessRequest();
	}

	/** A text command: the text goes in the poll's buffer and its length in arg3. */
	private static void text(int cmd, String text, int arg1, int arg2, int arg4) {
		byte[] bytes = text.getBytes();
		System.arraycopy(bytes, 0, GameThread.textbuffers[0], 0, bytes.length);
		run(cmd, arg1, arg2, bytes.length, arg4);
	}

	@Test
	public void spritesAndBackgroundsFollowTheEngine() {
		// X 300 = 0x012C in arg3/arg4, Y 40 in arg5/arg6
		run(GameThread.PALIB_CMD_CREATESPRITE, 5, 8, 0x2C, 0x01, 40, 0);
		AnimatedSprite spr = Hardware.Sprites[5];
		assertTrue(spr.mActive);
		assertEquals((int) (2.5f * 300), spr.mXPos);
		assertEquals((int) (2.5f * 40), spr.mYPos);
		run(GameThread.PALIB_CMD_SETSPRITEXY, 5, -16, -1, 20, 0);
		assertEquals((int) (2.5f * -16), spr.mXPos);
		run(GameThread.PALIB_CMD_CLONESPRITE, 6, 5);
		assertEquals(8, Hardware.Sprites[6].mEngineResID);
		run(GameThread.PALIB_CMD_SETSPRITEPRIO, 6, 2);
		assertEquals(2, Hardware.Sprites[6].mPriority);
		run(GameThread.PALIB_CMD_DELETESPRITE, 6);
		assertFalse(Hardware.Sprites[6].mActive);

		run(GameThread.PALIB_CMD_SETLAYOUT, 0);
		run(GameThread.PALIB_CMD_REPLACETILE, 0, 0x2C, 0x01, 5);
		assertEquals(5, Background.layoutData[300]);
		run(GameThread.PALIB_CMD_LOADTILEDBG, 2, 20);
		assertTrue(Hardware.Bgs[2].mTiledBg);
		assertEquals(Background.TYPE9X7, Hardware.Bgs[2].mTiledType);
		run(GameThread.PALIB_CMD_LOADBG, 3, 18);
		run(GameThread.PALIB_CMD_HIDEBG, 3);
		assertFalse(Hardware.Bgs[3].mActive);
		run(GameThread.PALIB_CMD_SHOWBG, 3);
		assertTrue(Hardware.Bgs[3].mActive);
		run(GameThread.PALIB_CMD_DELETEBG, 3);
		assertNull(Hardware.Bgs[3].mBitmap);
		run(GameThread.PALIB_CMD_RESETBG);
		assertFalse(Hardware.Bgs[2].mActive);
	}

	@Test
	public void signedAndSixteenBitArguments() throws Exception {
		run(GameThread.PALIB_CMD_BEADWAVE, 1, -1, 1);
		assertTrue(GameTest.beadwaveon);
		assertEquals(-135f, GameTest.beadwave_angle, 0f);
		// a direction out of range keeps the last angle
		run(GameThread.PALIB_CMD_BEADWAVE, 0, 2, 0);
		assertFalse(GameTest.beadwaveon);
		assertEquals(-135f, GameTest.beadwave_angle, 0f);

		// x 272 = 0x0110, y 16, facing (1, 0)
		run(GameThread.PALIB_CMD_FOULBREATH, 1, 0x10, 0x01, 16, 0, 1, 0);
		assertEquals((int) (272 * GameTest.winfactor) + (int) (16 * GameTest.winfactor), GameTest.foulbreathx);
		assertEquals(90f, GameTest.foulbreath_angle, 0f);

		run(GameThread.PALIB_CMD_FADERECT, 64, 0, 32, 96, 100);
		assertTrue(Hardware.FadeOn);
		assertEquals(55, Hardware.FadeAlpha);
		// edges past 127 on the 256-wide screen are unsigned
		run(GameThread.PALIB_CMD_FADERECT, 200, 0, 40, 96, 100);
		assertEquals(200, Hardware.Fadeleft);
		assertEquals(240, Hardware.Faderight);
		run(GameThread.PALIB_CMD_FADERECT, 0, 0, 0, 0, 127);
		assertFalse(Hardware.FadeOn);

		// scroll -2 in x, 300 in y
		run(GameThread.PALIB_CMD_LOADBG, 3, 18);
		run(GameThread.PALIB_CMD_BGSCROLLXY, 3, -2, -1, 0x2C, 0x01);
		Field rect = Background.class.getDeclaredField("mRect");
		rect.setAccessible(true);
		Rect r = (Rect) rect.get(Hardware.Bgs[3]);
		assertEquals(5, r.left);
		assertEquals(-750, r.top);
	}

	@Test
	public void aLayoutIsReadWholeFromAStreamThatGivesOneByteARead() {
		ResourceLoader.removeAllResourceLocations();
		ResourceLoader.addResourceLocation(new ResourceLocation() {
			public URL getResource(String ref) {
				return new ClasspathLocation().getResource(ref);
			}

			public InputStream getResourceAsStream(String ref) {
				return new FilterInputStream(new ClasspathLocation().getResourceAsStream(ref)) {
					public int read(byte[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, 1));
					}

					public int available() {
						return 0;
					}
				};
			}
		});
		try {
			Arrays.fill(Background.layoutData, (byte) 0);
			run(GameThread.PALIB_CMD_SETLAYOUT, 0);
			for (byte cell : Background.layoutData)
				assertEquals(1, cell);
		} finally {
			ResourceLoader.removeAllResourceLocations();
			ResourceLoader.addResourceLocation(new ClasspathLocation());
		}
	}

	@Test
	public void withBordersEveryClipStartsBelowTheTopBorder() {
		List<Integer> clipTops = new ArrayList<Integer>();
		Graphics g = new Graphics(TestScreen.WIDTH, TestScreen.HEIGHT) {
			public void setClip(int x, int y, int w, int h) {
				clipTops.add(y);
				super.setClip(x, y, w, h);
			}
		};
		run(GameThread.PALIB_CMD_LOADTILEDBG, 1, 20);
		// nothing that needs the game's fonts or particle systems
		Hardware.MessageOn = Hardware.CrowCommentOn = GameTest.beadwaveon = GameTest.foulbreathon = false;
		GameTest.DOING_BORDERS = true;
		GameTest.DRAW_SHIFT_X = 16;
		GameTest.DRAW_SHIFT_Y = 24;
		try {
			GameStates.PLAYING.render(g);
		} finally {
			GameTest.DOING_BORDERS = false;
			GameTest.DRAW_SHIFT_X = GameTest.DRAW_SHIFT_Y = 0;
		}
		assertEquals(Arrays.asList(24, 24), clipTops);
	}

	@Test
	public void textIsInsertedCutAndCleared() {
		text(GameThread.PALIB_CMD_OUTPUTTEXT, "Hi", 5, 3, 0);
		assertEquals("     Hi", Hardware.TextLines[3].substring(0, 7));
		assertEquals(Hardware.NUM_CHARS_ACROSS, Hardware.TextLines[3].length());
		// inserted in front, the old text moves right
		text(GameThread.PALIB_CMD_OUTPUTTEXT, "ab", 0, 3, 0);
		assertEquals("ab     Hi", Hardware.TextLines[3].substring(0, 9));
		text(GameThread.PALIB_CMD_OUTPUTTEXT, "0123456789012345678901234567890123456789012345678901", 0, 4, 0);
		assertEquals(48, Hardware.TextLines[4].length());
		run(GameThread.PALIB_CMD_CLEARTEXT);
		assertEquals("", Hardware.TextLines[3].trim());

		text(GameThread.PALIB_CMD_OUTPUTMESSAGE, "Hello there", 0, 1, 0);
		assertEquals("Hello there", Hardware.MessageLines[1]);
		run(GameThread.PALIB_CMD_MESSAGEON);
		run(GameThread.PALIB_CMD_CONFIRMDIALOG);
		assertTrue(Hardware.MessageOn);
		assertTrue(GameStatePlayingAnim.sConfirming);
		text(GameThread.PALIB_CMD_CROWCOMMENT, "Caw", 0, 0, 0);
		assertEquals("Caw", Hardware.CrowCommentStr);
		assertTrue(Hardware.CrowCommentOn);
	}

	@Test
	public void menusShowRowsIconsAndTheArrow() {
		run(GameThread.PALIB_CMD_MENUON);
		assertTrue(Hardware.mMenuOn);
		text(GameThread.PALIB_CMD_MENUTEXT, "\u0002Sickle", 2, 2, Hardware.ANDINVMENU);
		assertTrue(Hardware.mInventoryOn);
		assertEquals("Sickle", Hardware.InvTextLinesJustText[2]);
		text(GameThread.PALIB_CMD_MENUTEXT, "", 2, 3, Hardware.ANDINVMENU);
		assertEquals(".....", Hardware.InvTextLinesJustText[3]);
		run(GameThread.PALIB_CMD_SETMENUROW, 1, 3, 1, 4, 12);
		assertEquals(3, Hardware.MenuRow);
		assertEquals(1, Hardware.MenuIndex);
		run(GameThread.PALIB_CMD_TURNONMENU, Hardware.ANDRESCUEMENU);
		assertTrue(Hardware.mStartMenuOn && Hardware.mRescueMenuOn);
		assertFalse(Hardware.mStatsOn);
		run(GameThread.PALIB_CMD_MENUOFF);
		assertFalse(Hardware.mMenuOn || Hardware.mInventoryOn || Hardware.mStartMenuOn || Hardware.mRescueMenuOn);
	}

	@Test
	public void musicLoopsAtMusicVolumeAndSoundsAtAQuarter() throws Exception {
		Settings.mMusicVolume = 0.4f;
		run(GameThread.PALIB_CMD_LOADPLAYMOD, 3);
		Hardware.LoadPlayQueuedMOD();
		assertNotNull(Hardware.sMusicObj);
		assertTrue(Hardware.sMusicObj.playing());
		assertEquals(0.4f, Hardware.sMusicObj.getVolume(), 0.001f);
		Volume.VOLUME_MUSIC.setVolume(7);
		assertEquals(0.7f, Hardware.sMusicObj.getVolume(), 0.001f);

		Settings.mSFXVolume = 0.8f;
		run(GameThread.PALIB_CMD_PLAYSOUND, 26);
		Field scale = SFX.class.getDeclaredField("mVolumeScale");
		scale.setAccessible(true);
		assertEquals(0.2f, scale.getFloat(null), 0.001f);
	}

	@Test
	public void creditPagesRunInTurn() {
		Hardware.MessageOn = true;
		run(GameThread.PALIB_CMD_SHOWCREDITSONE);
		assertEquals(Credits.STATE_CREDITS, Credits.currstate);
		assertFalse(Hardware.MessageOn);
		run(GameThread.PALIB_CMD_SHOWCREDITSTWO);
		assertEquals(Credits.STATE_CREDITS_THANKS, Credits.currstate);
	}

	@Test
	public void statsStringsAndTheRulesCap() {
		short[] b = Hardware.sprbgbuffer;
		int stats = (Hardware.NUM_SPRITES + Hardware.NUM_BGS) * Hardware.SHORTS_PER_STRUCT;
		b[stats] = 42;
		b[stats + 1] = 120;
		b[stats + 2] = (short) (9 << 8 | 75);
		b[stats + 3] = (short) (9 << 8 | 3);
		Hardware.ProcessHWBuffer();
		assertEquals("HP:42/120", Hardware.mHPsb.toString());
		assertEquals("FULL:75%", Hardware.mFULLsb.toString());
		assertEquals("LV:9", Hardware.mLVsb.toString());
		assertEquals("Flr:3", Hardware.mFloorsb.toString());
		// 9 rules plus 9 >> 2 is 11, capped at 10
		assertEquals(10, Hardware.mNumHPRules);
	}

	@Test
	public void hudLightBitsLightMapCells() {
		run(GameThread.PALIB_CMD_LOADHUDBG, 1, 16);
		Background hud = Hardware.Bgs[1];
		assertEquals(Background.TYPE32X24, hud.mTiledType);
		// bit 5 of int 3 is cell 101: row 1, column 37
		Background.HUDnewlightbuffer[3] = 1 << 5;
		hud.ProcessHUDcellsOptimized();
		assertEquals(Background.HUDCOLOR, hud.mHUDBackup[37][1]);
		assertEquals(Background.HUDCOLOR, hud.mHUDArray[101]);
		assertEquals(Background.HUDTRANSPARENT, hud.mHUDArray[100]);
		Background.HUDnewlightbuffer[3] = 0;
	}
}
