/*
 * Pairs an action's label with the index of its default button. The eight constants are the
 * default indices that ControllerButtonMap passes in, each used once.
 */
package com.rennevan.vtfpc;

public class ControllerButton {
	public static final int CONTROLLERBTN_DEFAULT_ATTACK = 0;
	public static final int CONTROLLERBTN_DEFAULT_INV = 1;
	public static final int CONTROLLERBTN_DEFAULT_DIAG = 2;
	public static final int CONTROLLERBTN_DEFAULT_ROTATE = 3;
	public static final int CONTROLLERBTN_DEFAULT_FIRE = 4;
	public static final int CONTROLLERBTN_DEFAULT_DASH = 5;
	public static final int CONTROLLERBTN_DEFAULT_REVERT = 6;
	public static final int CONTROLLERBTN_DEFAULT_TOGGLEMAP = 7;
	
	public String mText;
	public int mBtnIndex;	// default button index (CONTROLLERBTN_DEFAULT_*)

	public ControllerButton(String t, int index) {
		mText = t;
		mBtnIndex = index;
	}
}
