/*
 * A two-state toggle with display name and boolean; nextCheckbox cycles OFF→ON→OFF.
 */
package com.rennevan.vtfpc;

public enum Checkbox {
	OFF("OFF",false),
	ON("ON",true);
	
	public boolean mEnabled;
	public String mName;
	public int mOrd;
	
	Checkbox(String name, boolean en) {
		mName = name;
		mEnabled = en;
		mOrd = ordinal();
	}
	
	public Checkbox nextCheckbox() {
		return values()[(ordinal()+1) % values().length];
	}
}
