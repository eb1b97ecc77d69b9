/*
 * Turns Tab, arrow and Enter presses on the display-mode screen into row moves and setting toggles
 * on GameStateDisplayModeAnim. Each key has a flag in InputHandler that is set while the key is
 * down. The action runs on the frame the key comes back up, so a held key acts only once.
 * processKeys must run every frame to catch each release, and the flags are static fields that
 * other screens also read and write.
 */
package com.rennevan.vtfpc;

import org.newdawn.slick.Input;

public class DisplayModeKeyHandler {

	private static int[]			sKeysToScan =
	{ Input.KEY_SPACE, Input.KEY_ENTER, Input.KEY_SEMICOLON, Input.KEY_APOSTROPHE, Input.KEY_COMMA, Input.KEY_PERIOD, Input.KEY_SLASH, Input.KEY_F3, Input.KEY_F4, Input.KEY_F5, Input.KEY_F6, Input.KEY_F7, Input.KEY_F8,
			Input.KEY_F9, Input.KEY_F10, };

	// returns the first held key from sKeysToScan, or KEY_BACK if none is held
	private static int scanKeys(Input pInput) {

		final int length = sKeysToScan.length;
		int keyvalue = Input.KEY_BACK;

		// Keys are checked in array order, so when several are held the earliest one wins: Space
		// and Enter held together give Space.
		for (int i = 0; i < length; i++) {

			if (pInput.isKeyDown(sKeysToScan[i])) {

				keyvalue = sKeysToScan[i];
				break;
			}
		}
		return keyvalue;
	}

	public static void processKeys(Input pInput) {

		if (InputHandler.STATE_TAB) {

			// A key that is pressed and released between two frames is never seen down, so it sets
			// no flag and triggers nothing.
			if (pInput.isKeyDown(Input.KEY_TAB) == false) {
				InputHandler.STATE_TAB = false;
				GameStateDisplayModeAnim.nextRow();
			}

		} else if (pInput.isKeyDown(Input.KEY_TAB)) {
			InputHandler.STATE_TAB = true;
		}

		if (InputHandler.STATE_DPAD_UP) {

			if (pInput.isKeyDown(Input.KEY_UP) == false) {

				InputHandler.STATE_DPAD_UP = false;
				GameStateDisplayModeAnim.prevRow();
			}

		} else if (pInput.isKeyDown(Input.KEY_UP)) {
			InputHandler.STATE_DPAD_UP = true;
		}

		if (InputHandler.STATE_DPAD_DOWN) {

			if (pInput.isKeyDown(Input.KEY_DOWN) == false) {
				InputHandler.STATE_DPAD_DOWN = false;
				// Tab and Down both move to the next row, and Up moves back one.
				GameStateDisplayModeAnim.nextRow();
			}

		} else if (pInput.isKeyDown(Input.KEY_DOWN)) {
			InputHandler.STATE_DPAD_DOWN = true;
		}

		if (InputHandler.STATE_DPAD_LEFT) {

			if (pInput.isKeyDown(Input.KEY_LEFT) == false) {
				InputHandler.STATE_DPAD_LEFT = false;
				// Left, Right and Enter all make the same toggle call, so the direction pressed
				// makes no difference.
				GameStateDisplayModeAnim.toggleSetting();
			}

		} else if (pInput.isKeyDown(Input.KEY_LEFT)) {
			InputHandler.STATE_DPAD_LEFT = true;
		}

		if (InputHandler.STATE_DPAD_RIGHT) {

			if (pInput.isKeyDown(Input.KEY_RIGHT) == false) {
				InputHandler.STATE_DPAD_RIGHT = false;
				GameStateDisplayModeAnim.toggleSetting();
			}

		} else if (pInput.isKeyDown(Input.KEY_RIGHT)) {
			InputHandler.STATE_DPAD_RIGHT = true;
		}

		if (InputHandler.STATE_ENTER) {

			if (pInput.isKeyDown(Input.KEY_ENTER) == false) {
				InputHandler.STATE_ENTER = false;
				GameStateDisplayModeAnim.toggleSetting();
			}

		} else if (pInput.isKeyDown(Input.KEY_ENTER)) {
			InputHandler.STATE_ENTER = true;
		}

	}
}
