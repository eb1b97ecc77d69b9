/*
 * Puts GameTest.sGameState on a screen, sends taps to whichever state is current, and checks the
 * static state in GameTest, Hardware, Settings and the screen classes. Each test starts on PLAYING
 * with the inventory and keyboard off, a fresh Settings, and GameTest.path pointing at a temporary
 * folder with a files directory, where saves on quit land. Private statics of the screen classes
 * are read and set by reflection.
 */
package com.rennevan.vtfpc;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;
import org.newdawn.slick.gui.TextField;
import org.newdawn.slick.util.ResourceLoader;

/**
 * The screens the Java side runs itself, driven by keys as the player presses them.
 */
public class ScreensTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final TestScreen.Keys keys = new TestScreen.Keys();
	private Graphics g;

	@BeforeClass
	public static void openScreen() throws Exception {
		TestScreen.open();
	}

	@Before
	public void playing() throws Exception {
		g = new Graphics(TestScreen.WIDTH, TestScreen.HEIGHT);
		GameTest.sGameState = GameStates.PLAYING;
		Hardware.mInventoryOn = false;
		GameTest.sKEYBOARD_ON = false;
		GameTest.path = folder.getRoot().getPath();
		new File(folder.getRoot(), "files").mkdir();
		GameTest.sSettings = new Settings();
	}

	/**
	 * GameTest.sGameState is read when the runnable runs, not when tap is called, so a tap that
	 * changes screens reaches the new screen on later calls.
	 */
	private void tap(int key) {
		keys.tap(key, () -> GameTest.sGameState.processKeys(null, keys));
	}

	/**
	 * Static fields only: get and set pass null as the object.
	 */
	private static Object field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	private static void setField(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	@Test
	public void anyKeyButVLeavesTheBanner() {
		GameTest game = new GameTest();
		GameTest.sGameState = GameStates.BANNER;
		GameStateBannerAnim.sEggState = EasterEggStates.NOTHING;
		GameStates.BANNER.mGameStateAnim.initMe();
		// V is the first key of the egg sequence, so it does not leave the banner; SPACE does, and
		// the switch is seen after the next render.
		game.keyPressed(Input.KEY_V, 'v');
		GameStates.BANNER.render(g);
		assertEquals(GameStates.BANNER, GameTest.sGameState);
		game.keyPressed(Input.KEY_SPACE, ' ');
		GameStates.BANNER.render(g);
		assertEquals(GameStates.PLAYING, GameTest.sGameState);
		game.keyReleased(Input.KEY_SPACE, ' ');
	}

	@Test
	public void vtfOnTheBannerMakesTheHeroInvincible() {
		GameTest.sGameState = GameStates.BANNER;
		GameStateBannerAnim.sEggState = EasterEggStates.NOTHING;
		tap(Input.KEY_V);
		tap(Input.KEY_T);
		// The doc color becomes the egg color object only on the third key, F.
		assertNotSame(Hardware.sEggColor, Hardware.sDocColor);
		tap(Input.KEY_F);
		assertEquals(EasterEggStates.GOT_EASTEREGG, GameStateBannerAnim.sEggState);
		assertSame(Hardware.sEggColor, Hardware.sDocColor);
		// the egg holds the banner against other keys
		GameTest.sKeyPressed = true;
		GameStates.BANNER.mGameStateAnim.initMe();
		GameStates.BANNER.render(g);
		assertEquals(GameStates.BANNER, GameTest.sGameState);
		GameTest.sKeyPressed = false;
		// out of order starts again
		assertEquals(EasterEggStates.NOTHING, EasterEggStates.GOT_V.nextState(Input.KEY_F));
	}

	@Test
	public void docsScrollAndGoBack() throws Exception {
		tap(Input.KEY_F1);
		assertEquals(GameStates.DOCS, GameTest.sGameState);
		GameStates.DOCS.render(g);
		GameStates.DOCS.processKeys(null, keys);
		// sScrollFix drops as the text scrolls down; the sleep gives the scroll some elapsed time
		// to act on.
		int before = (Integer) field(GameStateDocsAnim.class, "sScrollFix");
		keys.tap(Input.KEY_DOWN, () -> {
			try { Thread.sleep(20); } catch (InterruptedException e) { }
			GameStates.DOCS.processKeys(null, keys);
		});
		assertTrue((Integer) field(GameStateDocsAnim.class, "sScrollFix") < before);
		tap(Input.KEY_F1);
		assertEquals(GameStates.PLAYING, GameTest.sGameState);
		// opened again with an arrow held, the time away does not scroll the text
		Thread.sleep(50);
		tap(Input.KEY_F1);
		before = (Integer) field(GameStateDocsAnim.class, "sScrollFix");
		keys.tap(Input.KEY_DOWN, () -> GameStates.DOCS.processKeys(null, keys));
		assertEquals(before, field(GameStateDocsAnim.class, "sScrollFix"));
		tap(Input.KEY_ESCAPE);
		assertEquals(GameStates.PLAYING, GameTest.sGameState);
	}

	@Test
	public void keysScreenRemapsActionsAndChangesVolumes() throws Exception {
		tap(Input.KEY_F2);
		assertEquals(GameStates.KEYMAPPING, GameTest.sGameState);
		// Row 0 is the attack key; a key tapped on a row becomes that action's key and is stored
		// in Settings.sKeyPrefs at the row's index.
		setField(GameStateKeymappingAnim.class, "sCurrRow", 0);
		try {
			tap(Input.KEY_Q);
			assertEquals(Input.KEY_Q, KeyMap.KEY_ATTACK.mKey.mKeycode);
			assertEquals(Input.KEY_Q, Settings.sKeyPrefs[0]);
			assertEquals("HIT Q", GameStatePlayingAnim.sConfirmKeyname);
			// TAB moves to the next row, the inventory key.
			tap(Input.KEY_TAB);
			tap(Input.KEY_W);
			assertEquals(Input.KEY_W, KeyMap.KEY_INV.mKey.mKeycode);
			assertEquals(Input.KEY_W, Settings.sKeyPrefs[1]);
		} finally {
			// Restores the A and B keys the other tests map.
			KeyMap.KEY_ATTACK.mKey.mKeycode = Input.KEY_A;
			KeyMap.KEY_INV.mKey.mKeycode = Input.KEY_B;
		}
		// up from the first row wraps to the last, the SFX volume
		setField(GameStateKeymappingAnim.class, "sCurrRow", 0);
		tap(Input.KEY_UP);
		Settings.mSFXVolume = 0.5f;
		// Volumes step on a 0 to 10 scale: 0.5 reads as 5, RIGHT makes it 6 and two LEFTs 4;
		// setVolume clamps 12 to 10 and -1 to 0.
		tap(Input.KEY_RIGHT);
		assertEquals(6, Volume.VOLUME_SFX.getVolume());
		tap(Input.KEY_LEFT);
		tap(Input.KEY_LEFT);
		assertEquals(4, Volume.VOLUME_SFX.getVolume());
		Volume.VOLUME_SFX.setVolume(12);
		assertEquals(10, Volume.VOLUME_SFX.getVolume());
		Volume.VOLUME_SFX.setVolume(-1);
		assertEquals(0, Volume.VOLUME_SFX.getVolume());
		tap(Input.KEY_ESCAPE);
		assertEquals(GameStates.PLAYING, GameTest.sGameState);
	}

	@Test
	public void displayScreenSetsFullscreenAndResolution() throws Exception {
		new DispMode();
		for (UsefulDisplayMode m : DispMode.sUSEFUL_DISPLAY_MODES) {
			// Each listed mode is at least 800 wide and over 600 high, and no two share a name.
			assertTrue(m.mModeName, m.mWidth >= 800 && m.mHeight > 600);
			assertEquals(1, DispMode.sUSEFUL_DISPLAY_MODES.stream().filter(o -> o.mModeName.equals(m.mModeName)).count());
		}
		tap(Input.KEY_F11);
		assertEquals(GameStates.DISPMODING, GameTest.sGameState);
		GameStates.DISPMODING.render(g);
		setField(GameStateDisplayModeAnim.class, "sCurrRow", 0);
		Settings.sFullscreen = Checkbox.OFF;
		// Row 0 is the fullscreen checkbox, which ENTER flips; the row below is the resolution,
		// where RIGHT picks the first listed mode.
		tap(Input.KEY_ENTER);
		assertEquals(Checkbox.ON, Settings.sFullscreen);
		tap(Input.KEY_DOWN);
		tap(Input.KEY_RIGHT);
		UsefulDisplayMode first = DispMode.sUSEFUL_DISPLAY_MODES.get(0);
		assertEquals(first.mWidth, Settings.sPrefWidth);
		assertEquals(first.mHeight, Settings.sPrefHeight);
		tap(Input.KEY_F11);
		assertEquals(GameStates.PLAYING, GameTest.sGameState);
	}

	@Test
	public void f12TogglesFullscreenAndBack() throws Exception {
		tap(Input.KEY_F12);
		// F12 sets the SWITCH_MODE flag and the screen stays PLAYING.
		assertTrue(GameTest.SWITCH_MODE);
		assertEquals(GameStates.PLAYING, GameTest.sGameState);

		new DispMode();
		GameTest.SUPPORTS_12X8_WINDOW = true;
		GameTest.DISPLAY_MODE = GameTest.DisplayMode.BONUS;
		GameTest.font = FontLoader.loadFont(ResourceLoader.getResourceAsStream("data/forgotte.ttf"), 16);
		GameTest.sLabelBg = new org.newdawn.slick.Image("data/labelbg.png");
		Settings.sPrefWidth = DispMode.sCURR_DISPLAY_MODE_WIDTH;
		Settings.sPrefHeight = DispMode.sCURR_DISPLAY_MODE_HEIGHT;
		// changeDisplayMode is private, so it is invoked by reflection on a test container; with
		// 12x8 windows allowed and the preferred size equal to the display's, it goes from BONUS
		// to HUGE at DispMode's sizes and then back.
		TestScreen.Container app = new TestScreen.Container(keys);
		Method change = GameTest.class.getDeclaredMethod("changeDisplayMode", org.newdawn.slick.AppGameContainer.class);
		change.setAccessible(true);
		GameTest game = new GameTest();
		change.invoke(game, app);
		assertEquals(GameTest.DisplayMode.HUGE, GameTest.DISPLAY_MODE);
		assertEquals(DispMode.winx, GameTest.winx);
		assertEquals(DispMode.DRAW_ACROSS, GameTest.DRAW_ACROSS);
		change.invoke(game, app);
		assertEquals(GameTest.DisplayMode.BONUS, GameTest.DISPLAY_MODE);
		assertEquals(960, GameTest.winx);
		// Back in BONUS the display mode packs the 13 by 9 grid as 13 << 24 | 9 << 16.
		assertEquals(13 << 24 | 9 << 16, GameTest.sSettings.getDisplayMode());
	}

	@Test
	public void quitDialogRowsWrapAndYesSavesAndExits() throws Exception {
		tap(Input.KEY_ESCAPE);
		assertEquals(GameStates.QUITTING, GameTest.sGameState);
		tap(Input.KEY_ESCAPE);
		assertEquals(GameStates.PLAYING, GameTest.sGameState);
		tap(Input.KEY_ESCAPE);
		// NO is marked first; down wraps past the last row to YES and back
		tap(Input.KEY_DOWN);
		tap(Input.KEY_DOWN);
		tap(Input.KEY_ENTER);
		assertEquals(GameStates.PLAYING, GameTest.sGameState);
		tap(Input.KEY_ESCAPE);
		// UP from NO wraps to YES.
		tap(Input.KEY_UP);
		TestScreen.Container app = new TestScreen.Container(keys);
		GameTest.app = app;
		GameThread gt = new GameThread(GameTest.path);
		gt.start();
		Settings.mMusicVolume = 0.3f;
		// The game thread is passed to processKeys so that YES can stop it; the container stops
		// too and the 112-byte settings file is written.
		keys.tap(Input.KEY_ENTER, () -> GameTest.sGameState.processKeys(gt, keys));
		assertFalse(gt.isAlive());
		assertFalse(app.isRunning());
		assertEquals(112, new File(folder.getRoot(), "files/jsettings").length());
	}

	@Test
	public void closingTheWindowStopsTheEngineAndSaves() throws Exception {
		GameTest game = new GameTest();
		game.gt = new GameThread(GameTest.path);
		game.gt.start();
		// closeRequested returns true, letting the window close, after it has stopped the engine
		// thread and written the settings.
		assertTrue(game.closeRequested());
		assertFalse(game.gt.isAlive());
		assertEquals(112, Files.size(new File(folder.getRoot(), "files/jsettings").toPath()));
	}

	@Test
	public void labelFieldHandsItsTextOnAndCloses() throws Exception {
		GameTest game = new GameTest();
		GameTest.textin = new TextField(new TestScreen.Container(keys),
				FontLoader.loadFont(ResourceLoader.getResourceAsStream("data/forgotte.ttf"), 16), 0, 0, 200, 30, game);
		// With a 16-character limit, the typed label is cut to its first 16 characters, a very
		// long item.
		GameTest.textin.setMaxLength(16);
		new GameThread(".").process_command(GameThread.PALIB_CMD_OPENKEYBOARD, 0);
		assertTrue(GameTest.sKEYBOARD_ON);
		assertTrue(GameTest.textin.hasFocus());
		for (char c : "a very long item label".toCharArray())
			GameTest.textin.keyPressed(0, c);
		assertEquals("a very long item", GameTest.textin.getText());
		// ENTER hands the text to the listener, the GameTest, closes the keyboard and empties the
		// field.
		GameTest.textin.keyPressed(Input.KEY_ENTER, '\r');
		assertFalse(GameTest.sKEYBOARD_ON);
		assertEquals("", GameTest.textin.getText());

		// ESC with the inventory open closes it too
		new GameThread(".").process_command(GameThread.PALIB_CMD_OPENKEYBOARD, 0);
		Hardware.mInventoryOn = true;
		// ESC while typing with the inventory open closes the keyboard and stays on PLAYING rather
		// than opening the quit dialog.
		tap(Input.KEY_ESCAPE);
		assertFalse(GameTest.sKEYBOARD_ON);
		assertEquals(GameStates.PLAYING, GameTest.sGameState);
	}
}
