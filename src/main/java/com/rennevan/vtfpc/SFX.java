/*
 * Loads a fixed list of Ogg files into Slick Sound objects and plays them by index. The sound pool
 * is static and shared by all instances. InitSFX must run before playSound, because playSound
 * indexes the pool that InitSFX fills. Volume is taken from the current SFX setting on each
 * playSound call.
 */
package com.rennevan.vtfpc;

import java.io.InputStream;
import java.util.HashMap;

import org.newdawn.slick.SlickException;
import org.newdawn.slick.Sound;

public class SFX {

	public static final boolean INIT_IN_BACKGROUND = false;
	public static boolean mALARM_ON = false;

	// global alarm timer
	private static int mAlarmEndFrame = 0;

	public boolean mReady = false;

	private static float mVolumeScale = 0;
	
	public static final int TOCK_TIME=72;

	public static final int MAX_STREAMS=2;
	public static int eating;

	private HashMap<Integer, Integer> mSoundMap;

	private static InputStream sfxfileInStream;
	private static int sfxsize;

	/**
	 * Matches the position of chirp.ogg in snd_ids, counting from 0.
	 */
	public static final int CHIRP_INDEX = 26;

	/**
	 * A sound's index in this array is its ID for playSound. Inserting or reordering entries
	 * changes which sound every caller gets and breaks CHIRP_INDEX.
	 */
	private static final String[] snd_ids = { 
		"data/raw/whoosh.ogg", "data/raw/outcast_att.ogg", "data/raw/owl_att.ogg","data/raw/hornet_spec_att.ogg",
		"data/raw/hornet_att.ogg", "data/raw/boxman_att.ogg", "data/raw/shiny_att.ogg",
		"data/raw/maskboy_unmask_att.ogg", "data/raw/maskboy_att.ogg", "data/raw/eviloba_att.ogg",
		"data/raw/meanoba_att.ogg", "data/raw/ghost_att.ogg", "data/raw/nosferatu_att.ogg",
		"data/raw/nosferatu_spec_att.ogg", "data/raw/yukionna_att.ogg", "data/raw/catapult_att.ogg",
		"data/raw/catapult_melee_att.ogg", "data/raw/pink_att.ogg","data/raw/viperhiss.ogg",
		"data/raw/owl_screech.ogg", "data/raw/sparksnd.ogg", "data/raw/powerup.ogg",
		"data/raw/gust.ogg", "data/raw/sick.ogg", "data/raw/grumble.ogg",
		"data/raw/eating.ogg", "data/raw/chirp.ogg", "data/raw/vwoop.ogg",
		"data/raw/vwoop_reverse.ogg", "data/raw/reading.ogg", "data/raw/drop.ogg",
		"data/raw/tear.ogg", "data/raw/zzz.ogg", "data/raw/breath.ogg",
		"data/raw/equip.ogg", "data/raw/healthup.ogg", "data/raw/tether.ogg",
		"data/raw/levelup_new2.ogg", "data/raw/hungry.ogg", "data/raw/sort.ogg",
		"data/raw/pickup.ogg", "data/raw/nop.ogg", "data/raw/beadbell.ogg",
		"data/raw/openscroll.ogg", "data/raw/monster_levelup.ogg", "data/raw/heaven_weapon.ogg",
		"data/raw/whitenoise.ogg", "data/raw/pop.ogg", "data/raw/bless_success.ogg",
		"data/raw/bless_failure.ogg", "data/raw/pummel.ogg", "data/raw/bomb.ogg",
		"data/raw/hiss.ogg", "data/raw/woohoo.ogg", "data/raw/loft.ogg",
		"data/raw/creepy.ogg", "data/raw/warp.ogg", "data/raw/bleep.ogg",
		"data/raw/hit.ogg", "data/raw/whiff.ogg","data/raw/magnetic_att.ogg"};

	private static Sound pool_ids[];

	public void InitSFX() {
		// A file that fails to load leaves its slot null and the loop moves on. The log line below
		// prints either way.
		pool_ids = new Sound[snd_ids.length];	
		for (int i = 0 ; i < snd_ids.length ; i++) {
			try {
				pool_ids[i] = new Sound(snd_ids[i]);
			} catch (SlickException e) {
				e.printStackTrace();
			}
		}
		Log.i("SFX ","LOADED ALL SOUND FX!");
	}

	public static void playSound(final int ID) {
		// The setting's 0.0–1.0 range maps to 0.0–0.25 here, so the default 0.75 plays at 0.1875.
		// Pitch stays at 1.0.
		mVolumeScale = (Settings.mSFXVolume*0.25f); 
		pool_ids[ID].play(1.0f, mVolumeScale);
	}
}
