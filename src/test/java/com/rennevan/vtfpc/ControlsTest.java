/*
 * Feeds keys through KeyboardHandler.processKeys and buttons through Hardware.SetButton, then
 * reads the engine's three pad words with Hardware.GetKeypads. As the asserts show, pads[1] holds
 * the bits down at the frame, pads[0] also keeps a press let go before the frame, and pads[2] gets
 * the bits released. Hardware and GameTest are static, so each test starts with cleared pads, the
 * inventory and keyboard off, and the PLAYING state.
 */
package com.rennevan.vtfpc;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.newdawn.slick.Input;

/**
 * Keys to pad bits: KeyboardHandler and the play screen set buttons, GetKeypads hands them to the
 * engine once per frame.
 */
public class ControlsTest {

	private final TestScreen.Keys keys = new TestScreen.Keys();
	private final int[] pads = new int[3];

	@BeforeClass
	public static void openScreen() throws Exception {
		TestScreen.open();
	}

	@Before
	public void clearPads() {
		Hardware.ClearPad();
		Hardware.mInventoryOn = false;
		GameTest.sKEYBOARD_ON = false;
		GameTest.sGameState = GameStates.PLAYING;
	}

	private void poll() {
		KeyboardHandler.processKeys(keys);
	}

	@Test
	public void pressHoldAndReleaseReachTheEngine() {
		keys.tap(Input.KEY_NUMPAD9, () -> {
			poll();
			Hardware.GetKeypads(pads);
			if (keys.isKeyDown(Input.KEY_NUMPAD9)) {
				// NUMPAD9 sets bits 6 and 8, the bits UP and RIGHT map to in the table below.
				assertEquals(1 << 6 | 1 << 8, pads[0]);
				assertEquals(1 << 6 | 1 << 8, pads[1]);
			}
		});
		assertEquals(0, pads[0]);
		assertEquals(0, pads[1]);
		assertEquals(1 << 6 | 1 << 8, pads[2]);

		// press and release between two frames both arrive
		Hardware.SetButton(0, true);
		Hardware.SetButton(0, false);
		Hardware.GetKeypads(pads);
		assertEquals(1, pads[0]);
		assertEquals(1, pads[2]);
		assertEquals(0, pads[1]);
	}

	@Test
	public void actionKeysMapToButtonsAndDash() {
		int[][] keyBits = { { Input.KEY_A, 0 }, { Input.KEY_B, 1 }, { Input.KEY_X, 2 }, { Input.KEY_R, 3 },
				{ Input.KEY_F, 4 }, { Input.KEY_D, 5 }, { Input.KEY_UP, 6 }, { Input.KEY_DOWN, 7 },
				{ Input.KEY_RIGHT, 8 }, { Input.KEY_LEFT, 9 } };
		for (int[] kb : keyBits) {
			keys.tap(kb[0], this::poll);
			Hardware.GetKeypads(pads);
			assertEquals("key " + kb[0], 1 << kb[1], pads[0]);
		}
		keys.tap(Input.KEY_G, () -> {
			poll();
			assertEquals(keys.isKeyDown(Input.KEY_G), Hardware.mDashOn);
		});
	}

	@Test
	public void mapTogglesOnRelease() {
		boolean was = GameTest.mapon;
		keys.tap(Input.KEY_M, () -> {
			poll();
			// M flips mapon only after release; while the key is held the old value stays.
			assertEquals(keys.isKeyDown(Input.KEY_M) ? was : !was, GameTest.mapon);
		});
	}

	@Test
	public void escapeWithTheInventoryOpenActsAsB() {
		Hardware.mInventoryOn = true;
		// With the inventory open, ESC goes in as button B, bit 1, and the state stays PLAYING,
		// where ESC alone would open the quit dialog.
		keys.tap(Input.KEY_ESCAPE, () -> GameStates.PLAYING.processKeys(null, keys));
		Hardware.GetKeypads(pads);
		assertEquals(1 << 1, pads[0]);
		assertEquals(1 << 1, pads[2]);
		assertEquals(GameStates.PLAYING, GameTest.sGameState);
	}
}
