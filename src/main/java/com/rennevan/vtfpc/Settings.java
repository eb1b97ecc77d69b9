/*
 * Keeps user settings in static fields, writes them to a DataOutputStream and reads them back in
 * the same fixed binary order. The first int is a format tag. Reading stops after the core fields
 * when the tag is below TAG_VERSION_2_2, and after the key preferences when it is below
 * TAG_VERSION_2_2_3, so older files leave the later fields at their current values. All fields are
 * static, so constructing a new instance resets the volumes, CPU use, tag, preferred size and
 * fullscreen for everyone. It does not reset the key preferences, display mode or mR fields.
 */
package com.rennevan.vtfpc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Settings {
	public static float mMusicVolume = 0.75f;
	public static float mSFXVolume = 0.75f;
	public static boolean mFullCPUuse = true;
	public static boolean mR1;
	public static boolean mR2;
	/**
	 * Written and read as a raw int; neither method here interprets its bits.
	 */
	public static int sDisplayMode = 512;
	public static int mR4;

	public static final int TAG_VERSION_1_0 = 3; // original version - assume 1.0 save file format
	public static final int TAG_VERSION_2_2 = 4;
	public static final int TAG_VERSION_2_2_3 = 5; // add windowed mode, and resolution 
	public static int mTag;

	/**
	 * This count fixes how many ints the key-preference block takes in the file. Changing it
	 * shifts every later field for files already written.
	 */
	public static final int NUM_KEY_PREFS = 20;
	public static int[] sKeyPrefs = new int[NUM_KEY_PREFS];


	public static int sPrefWidth;
	public static int sPrefHeight;
	public static final String sFULLSCREEN_TEXT = "Fullscreen Mode";
	public static Checkbox sFullscreen;

	public Settings() {
		mMusicVolume = 0.75f;
		mSFXVolume = 0.75f;
		mFullCPUuse = true;
		mTag = TAG_VERSION_2_2_3;
		sPrefWidth = 0;
		sPrefHeight = 0;
		sFullscreen = Checkbox.OFF;
	}


	public void setDisplayMode(final int mode) {
		sDisplayMode = mode;
	}

	public int getDisplayMode() {
		return
				sDisplayMode;
	}

	/**
	 * The write order here is the file format and must match readSettingsFromFile exactly. Each
	 * write has its own try, so an IOException on one field is printed and the next write is still
	 * attempted. The tag is always written as the newest version.
	 */
	public void writeSettingsToFile(final DataOutputStream settingsFile_out) {
		mTag = TAG_VERSION_2_2_3;
		try {
			settingsFile_out.writeInt(mTag);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			settingsFile_out.writeFloat(mMusicVolume);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			settingsFile_out.writeFloat(mSFXVolume);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			settingsFile_out.writeBoolean(mFullCPUuse);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			settingsFile_out.writeBoolean(mR1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			settingsFile_out.writeBoolean(mR2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			settingsFile_out.writeInt(sDisplayMode);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			settingsFile_out.writeInt(mR4);
		} catch (IOException e) {
			e.printStackTrace();
		}

		for (int i = 0 ;i < sKeyPrefs.length ; i++ ) {
			try {
				settingsFile_out.writeInt(sKeyPrefs[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			settingsFile_out.writeInt(sPrefWidth);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			settingsFile_out.writeInt(sPrefHeight);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Needs sFullscreen to be set, as the constructor or a read does.
			settingsFile_out.writeBoolean(sFullscreen.mEnabled);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Overwrites the static fields in file order. An IOException on one field keeps that field's
	 * old value, and reading goes on with the next. The key-preference loop is the exception: it
	 * stops at the first failure and leaves later entries unchanged.
	 */
	public void readSettingsFromFile(final DataInputStream settingsFile_in) {
		try {
			mTag = settingsFile_in.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mMusicVolume = settingsFile_in.readFloat();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mSFXVolume = settingsFile_in.readFloat();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mFullCPUuse = settingsFile_in.readBoolean();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mR1 = settingsFile_in.readBoolean();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mR2 = settingsFile_in.readBoolean();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			sDisplayMode = settingsFile_in.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mR4 = settingsFile_in.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A tag-3 file ends here, so the key preferences, preferred size and fullscreen keep their
		// current values.
		if (mTag < TAG_VERSION_2_2) return;
		for (int i=0;i<sKeyPrefs.length; i++) {
			try {
				sKeyPrefs[i] = settingsFile_in.readInt();
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}

		// A tag-4 file carries key preferences but no size or fullscreen.
		if (mTag < TAG_VERSION_2_2_3) return;

		try {
			sPrefWidth = settingsFile_in.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			sPrefHeight = settingsFile_in.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			final boolean fullscr = settingsFile_in.readBoolean();
			// Maps the stored boolean back to the Checkbox constant, mirroring the write of
			// sFullscreen.mEnabled.
			sFullscreen = fullscr?Checkbox.ON:Checkbox.OFF;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


}
