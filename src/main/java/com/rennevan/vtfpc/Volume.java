/*
 * Defines the music and SFX volumes, each reading and writing its Settings field on a 0–10 scale.
 */
package com.rennevan.vtfpc;

public enum Volume {
	VOLUME_MUSIC(VolumeEntry.VOLUME_ENTRY_MUSIC, "Music Volume"), VOLUME_SFX(VolumeEntry.VOLUME_ENTRY_SFX, "SFX Volume");

	String mName;
	int mOrd;
	enum VolumeEntry {
		VOLUME_ENTRY_MUSIC, VOLUME_ENTRY_SFX,
	}

	VolumeEntry mVolEntry;

	Volume(final VolumeEntry ve, final String name) {
		mVolEntry = ve;
		mName = name;
		mOrd = this.ordinal();
	}

	/**
	 * Wraps around, so VOLUME_SFX.nextVolume() returns VOLUME_MUSIC.
	 */
	public Volume nextVolume() {
		return values()[(this.ordinal() + 1) % values().length];
	}

	public int getVolume() {
		int vol = 10;
		if  (this.mVolEntry.equals(VolumeEntry.VOLUME_ENTRY_MUSIC)) {
			// The cast truncates, so 0.75 gives 7.
			vol = (int)(Settings.mMusicVolume * 10.0f);
		} else {
			vol = (int)(Settings.mSFXVolume * 10.0f);
		}
		return vol;
	}

	/**
	 * Clamps to 0–10 and stores a tenth, so 12 stores 1.0. Only the music entry notifies Hardware.
	 */
	public void setVolume(final int newvol) {
		int nv=newvol;
		if (nv>10) nv=10;
		if (nv<0) nv=0;
		if  (this.mVolEntry.equals(VolumeEntry.VOLUME_ENTRY_MUSIC)) {
			Settings.mMusicVolume = nv/10.0f;
			Hardware.setNewMusicVolume();

		} else {
			Settings.mSFXVolume =  nv /10.0f;
		}
	}





}
