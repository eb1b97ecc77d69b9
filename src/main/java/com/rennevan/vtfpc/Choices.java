/*
 * Three dialog choices, each pairing a boolean with a label; QUIT also counts as true.
 */
package com.rennevan.vtfpc;

public enum Choices {
	CHOICE_YES(true,"YES"),
	CHOICE_NO(false,"NO"),
	CHOICE_DEMOEND(true,"QUIT");

	boolean mValue;
	String mString;
	int mOrd;
	Choices(boolean val, String str) {
		mValue = val;
		mString = str;
		mOrd = ordinal();
	}
}
