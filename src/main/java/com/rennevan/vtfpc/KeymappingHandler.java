/*
 * Reads the keyboard once per call to drive the key-mapping screen. Tab and the down arrow move to
 * the next row, the up arrow moves to the previous row, and left or right steps a volume down or
 * up by one. Each of these fires when the key is released. The shared InputHandler flags remember
 * that the key was down on an earlier call, so holding it fires only once. After the arrows, any
 * held letter, space, punctuation or F3–F10 key is passed to
 * GameStateKeymappingAnim.setKeymapping.
 */
package com.rennevan.vtfpc;

import org.newdawn.slick.Input;

public class KeymappingHandler {
	/**
	 * Order matters, since scanKeys returns the first held key in this array. With both A and Z
	 * held, A is returned.
	 */
	private static int[] sKeysToScan = { Input.KEY_A, Input.KEY_B, Input.KEY_C, Input.KEY_D, Input.KEY_E,
			Input.KEY_F, Input.KEY_G, Input.KEY_H, Input.KEY_I, Input.KEY_J, Input.KEY_K, Input.KEY_L, Input.KEY_M,
			Input.KEY_N, Input.KEY_O, Input.KEY_P, Input.KEY_Q, Input.KEY_R, Input.KEY_S, Input.KEY_T, Input.KEY_U,
			Input.KEY_V, Input.KEY_W, Input.KEY_X, Input.KEY_Y, Input.KEY_Z, Input.KEY_SPACE,

			Input.KEY_ENTER, Input.KEY_SEMICOLON, Input.KEY_APOSTROPHE, Input.KEY_COMMA, Input.KEY_PERIOD,
			Input.KEY_SLASH,

			Input.KEY_F3, Input.KEY_F4, Input.KEY_F5, Input.KEY_F6,
			Input.KEY_F7, Input.KEY_F8, Input.KEY_F9, Input.KEY_F10

	};

	// returns the first scanned key held down, or KEY_BACK (backspace) when none is
	private static int scanKeys(final Input input) {
		int len = sKeysToScan.length;
		// Backspace is not in sKeysToScan, so KEY_BACK can never be a real result.
		int foundkey = Input.KEY_BACK;
		for (int i = 0 ;i < len ;i++ ) {
			if (input.isKeyDown(sKeysToScan[i])) {
				foundkey = sKeysToScan[i];
				break;
			}
		}
		return foundkey;
	}

	public static void processKeys(final Input thisInput) {
		if(InputHandler.STATE_TAB) {
			if(!thisInput.isKeyDown(Input.KEY_TAB)) {
				InputHandler.STATE_TAB=false;
				GameStateKeymappingAnim.nextRow();
			}
		} else {
			if(thisInput.isKeyDown(Input.KEY_TAB)) {
				InputHandler.STATE_TAB=true;
			}
		}

		// Each of these blocks follows the Tab pattern: the flag is set while the key is down, and
		// it is cleared, with the action, on the first call that sees the key up.
		if(InputHandler.STATE_DPAD_UP) {
			if(!thisInput.isKeyDown(Input.KEY_UP)) {
				InputHandler.STATE_DPAD_UP=false;
				GameStateKeymappingAnim.prevRow();
			}
		} else {
			if(thisInput.isKeyDown(Input.KEY_UP)) {
				InputHandler.STATE_DPAD_UP=true;
			}
		}

		if(InputHandler.STATE_DPAD_DOWN) {
			if(!thisInput.isKeyDown(Input.KEY_DOWN)) {
				InputHandler.STATE_DPAD_DOWN=false;
				GameStateKeymappingAnim.nextRow();
			}
		} else {
			if(thisInput.isKeyDown(Input.KEY_DOWN)) {
				InputHandler.STATE_DPAD_DOWN=true;
			}
		}

		if(InputHandler.STATE_DPAD_LEFT) {
			if(!thisInput.isKeyDown(Input.KEY_LEFT)) {
				InputHandler.STATE_DPAD_LEFT=false;
				GameStateKeymappingAnim.setVolume(-1);
			}
		} else {
			if(thisInput.isKeyDown(Input.KEY_LEFT)) {
				InputHandler.STATE_DPAD_LEFT=true;
			}
		}

		if(InputHandler.STATE_DPAD_RIGHT) {
			if(!thisInput.isKeyDown(Input.KEY_RIGHT)) {
				InputHandler.STATE_DPAD_RIGHT=false;
				GameStateKeymappingAnim.setVolume(1);
			}
		} else {
			if(thisInput.isKeyDown(Input.KEY_RIGHT)) {
				InputHandler.STATE_DPAD_RIGHT=true;
			}
		}

		// Unlike the arrows, this fires on every call while a key stays held, so a held key goes
		// to setKeymapping again on each call.
		final int s= scanKeys(thisInput);
		if (s!=Input.KEY_BACK) {
			GameStateKeymappingAnim.setKeymapping(s);
		}
	}


}
