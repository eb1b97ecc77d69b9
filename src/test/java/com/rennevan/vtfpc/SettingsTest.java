/*
 * Writes settings with Settings.writeSettingsToFile and reads them back through
 * GameTest.CreateSettingsFile, which makes the file when it is missing and loads it when present.
 * Older layouts go to readSettingsFromFile as streams built by file(), which writes the fields in
 * the order the reader takes them, the leading tag deciding how far it reads.
 */
package com.rennevan.vtfpc;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Settings written at quit are read back at the next start; older files as far as they go.
 */
public class SettingsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static byte[] file(int tag, int keys, boolean tail) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(tag);
		out.writeFloat(0.2f);
		out.writeFloat(0.9f);
		out.writeBoolean(true);
		out.writeBoolean(false);
		out.writeBoolean(false);
		// The display mode word, 13 << 24 | 9 << 16, the value getDisplayMode gives for a BONUS
		// window.
		out.writeInt(0x0D090000);
		out.writeInt(0);
		for (int i = 0; i < keys; i++)
			out.writeInt(100 + i);
		if (tail) {
			out.writeInt(1280);
			out.writeInt(800);
			out.writeBoolean(true);
		}
		return bytes.toByteArray();
	}

	@Test
	public void settingsWrittenAtQuitAreReadAtTheNextStart() throws IOException {
		GameTest.path = folder.getRoot().getPath();
		new File(folder.getRoot(), "files").mkdir();
		GameTest.CreateSettingsFile();
		// 112 bytes is what file builds with twenty keys and the tail: 23 bytes of fixed fields,
		// 80 of keys and 9 of tail.
		assertEquals(112, new File(folder.getRoot(), "files/jsettings").length());

		Settings.mMusicVolume = 0.3f;
		Settings.mSFXVolume = 1.0f;
		Settings.sKeyPrefs[0] = 16;
		Settings.sPrefWidth = 1280;
		Settings.sPrefHeight = 800;
		Settings.sFullscreen = Checkbox.ON;
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(GameTest.path + "/files/jsettings"))) {
			GameTest.sSettings.writeSettingsToFile(out);
		}
		// Clearing key 0 makes the 16 checked below come from the file alone.
		Settings.sKeyPrefs[0] = 0;
		GameTest.CreateSettingsFile();
		assertEquals(0.3f, Settings.mMusicVolume, 0f);
		assertEquals(1.0f, Settings.mSFXVolume, 0f);
		assertEquals(16, Settings.sKeyPrefs[0]);
		assertEquals(1280, Settings.sPrefWidth);
		assertEquals(800, Settings.sPrefHeight);
		assertEquals(Checkbox.ON, Settings.sFullscreen);
		// init puts the stored mapping in force through the keys screen's first update
		GameStates.KEYMAPPING.mGameStateAnim.update(null, null, 0);
		assertEquals(16, KeyMap.KEY_ATTACK.mKey.mKeycode);
	}

	@Test
	public void olderFilesAreReadAsFarAsTheyGo() throws IOException {
		Settings s = new Settings();
		Settings.sKeyPrefs[0] = 7;
		// A 1.0 file has no key list, so key 0 keeps the 7 set before.
		s.readSettingsFromFile(new DataInputStream(new ByteArrayInputStream(file(Settings.TAG_VERSION_1_0, 0, false))));
		assertEquals(0.2f, Settings.mMusicVolume, 0f);
		assertEquals(0x0D090000, s.getDisplayMode());
		assertEquals(7, Settings.sKeyPrefs[0]);

		s = new Settings();
		// A 2.2 file reads twenty keys, the last being 100 + 19 = 119, and has no size or
		// fullscreen, which come out 0 and OFF.
		s.readSettingsFromFile(new DataInputStream(new ByteArrayInputStream(file(Settings.TAG_VERSION_2_2, 20, false))));
		assertEquals(0.9f, Settings.mSFXVolume, 0f);
		assertEquals(119, Settings.sKeyPrefs[19]);
		assertEquals(0, Settings.sPrefWidth);
		assertEquals(Checkbox.OFF, Settings.sFullscreen);

		// a file cut short in the key list keeps the keys it did not reach
		Settings.sKeyPrefs[10] = 55;
		// Five keys, then the end of the stream: keys 0 to 4 take 100 to 104, and key 10 keeps 55.
		s.readSettingsFromFile(new DataInputStream(new ByteArrayInputStream(file(Settings.TAG_VERSION_2_2, 5, false))));
		assertEquals(104, Settings.sKeyPrefs[4]);
		assertEquals(55, Settings.sKeyPrefs[10]);

		s.readSettingsFromFile(new DataInputStream(new ByteArrayInputStream(file(Settings.TAG_VERSION_2_2_3, 20, true))));
		assertEquals(1280, Settings.sPrefWidth);
		assertEquals(Checkbox.ON, Settings.sFullscreen);
	}
}
