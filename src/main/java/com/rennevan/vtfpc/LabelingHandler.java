/*
 * Turns keyboard input into label editing. Tab and the right arrow move to the next column, and
 * the left arrow and Backspace move to the previous one. Each fires once when the key is released,
 * tracked through the shared InputHandler flags. Letters and space are then scanned for a release
 * and passed to GameStateLabelingAnim.enterLetter, so holding a letter enters it once.
 */
package com.rennevan.vtfpc;

import org.newdawn.slick.Input;

public class LabelingHandler {

	private static int[] sKeysToScan = { Input.KEY_A, Input.KEY_B, Input.KEY_C, Input.KEY_D, Input.KEY_E,
			Input.KEY_F, Input.KEY_G, Input.KEY_H, Input.KEY_I, Input.KEY_J, Input.KEY_K, Input.KEY_L, Input.KEY_M,
			Input.KEY_N, Input.KEY_O, Input.KEY_P, Input.KEY_Q, Input.KEY_R, Input.KEY_S, Input.KEY_T, Input.KEY_U,
			Input.KEY_V, Input.KEY_W, Input.KEY_X, Input.KEY_Y, Input.KEY_Z, Input.KEY_SPACE
	};

	/**
	 * sKeysDown[i] records that sKeysToScan[i] was seen down and not yet released. It persists
	 * across calls and is what lets scanKeys detect a release.
	 */
	private static boolean[] sKeysDown = new boolean[sKeysToScan.length];
	// returns the last scanned key released since the previous call, or KEY_TAB when none was
	private static int scanKeys(final Input input) {
		int len = sKeysToScan.length;
		// Tab is not in sKeysToScan, so KEY_TAB can never be a real result.
		int foundkey = Input.KEY_TAB;
		// If several keys are released between two calls, all their flags clear but only the last
		// in array order is returned. For example, A and B released together return B.
		for (int i = 0 ;i < len ;i++ ) {
			if (input.isKeyDown(sKeysToScan[i])) {
				sKeysDown[i]=true;
			}
			if (sKeysDown[i] && !input.isKeyDown(sKeysToScan[i])) {
				sKeysDown[i] = false;
				foundkey = sKeysToScan[i];
			}
		}
		return foundkey;
	}

	public static void processKeys(final Input thisInput) {
		if(InputHandler.STATE_TAB) {
			if(!thisInput.isKeyDown(Input.KEY_TAB)) {
				InputHandler.STATE_TAB = false;
				GameStateLabelingAnim.nextCol();
			}
		} else {
			if(thisInput.isKeyDown(Input.KEY_TAB)) {
				InputHandler.STATE_TAB=true;
			}
		}

		if(InputHandler.STATE_DPAD_RIGHT) {
			if(!thisInput.isKeyDown(Input.KEY_RIGHT)) {
				InputHandler.STATE_DPAD_RIGHT=false;
				GameStateLabelingAnim.nextCol();
			}
		} else {
			if(thisInput.isKeyDown(Input.KEY_RIGHT)) {
				InputHandler.STATE_DPAD_RIGHT=true;
			}
		}

		if(InputHandler.STATE_DPAD_LEFT) {
			if(!thisInput.isKeyDown(Input.KEY_LEFT)) {
				InputHandler.STATE_DPAD_LEFT=false;
				GameStateLabelingAnim.prevCol();
			}
		} else {
			if(thisInput.isKeyDown(Input.KEY_LEFT)) {
				InputHandler.STATE_DPAD_LEFT=true;
			}
		}

		// Backspace only moves back one column, the same as the left arrow; nothing here erases a
		// letter.
		if(InputHandler.STATE_BACKSPACE) {
			if(!thisInput.isKeyDown(Input.KEY_BACK)) {
				InputHandler.STATE_BACKSPACE=false;
				GameStateLabelingAnim.prevCol();
			}
		} else {
			if(thisInput.isKeyDown(Input.KEY_BACK)) {
				InputHandler.STATE_BACKSPACE=true;
			}
		}


		final int s= scanKeys(thisInput);
		if (s!=Input.KEY_TAB) {
			// Space enters a space; other keys enter the first character of the key's name.
			GameStateLabelingAnim.enterLetter(s == Input.KEY_SPACE ? ' ' : Input.getKeyName(s).charAt(0));
		}

	}






}
