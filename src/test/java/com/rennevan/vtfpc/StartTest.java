package com.rennevan.vtfpc;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The game started as the README starts it, in a folder of its own, until the game thread calls
 * the engine.
 */
public class StartTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Starts GameTest.main and returns its output up to the engine call. */
	private List<String> start(String... props) throws Exception {
		new File(folder.getRoot(), "files").mkdir();
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-Djava.library.path=" + System.getProperty("java.library.path"));
		for (String p : props)
			cmd.add(p);
		cmd.add("-cp");
		cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		cmd.add(GameTest.class.getName());
		Process game = new ProcessBuilder(cmd).directory(folder.getRoot()).redirectErrorStream(true).start();
		// a start that hangs is ended, so the read below finishes
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				game.destroyForcibly();
			}
		}, 90000);
		List<String> lines = new ArrayList<String>();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(game.getInputStream()))) {
			String line;
			while ((line = out.readLine()) != null) {
				lines.add(line);
				if (line.startsWith("Calling Pecvoy_main()"))
					break;
			}
		} finally {
			game.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
		return lines;
	}

	@Test
	public void startOpensTheWindowMakesTheFilesAndCallsTheEngine() throws Exception {
		File files = new File(folder.getRoot(), "files");
		List<String> out = start();
		String last = out.get(out.size() - 1);
		assertTrue(String.join("\n", out), last.startsWith("Calling Pecvoy_main() with language=0x"));
		// the display lists a 960x640 mode or more: a BONUS window, its 13x9 grid passed on
		assertTrue(out.contains("...BONUS window size at start!"));
		assertTrue(out.contains("screen wid, hi -> 960,640"));
		assertEquals("0xd090001", last.substring(last.indexOf("0x")));
		assertTrue(out.contains("SFX LOADED ALL SOUND FX!"));

		byte[] save = Files.readAllBytes(new File(files, "savestate.sav").toPath());
		assertEquals(768, save.length);
		assertEquals("DUM", new String(save, 0, 3));
		byte[] history = Files.readAllBytes(new File(files, "history.sav").toPath());
		assertEquals(768, history.length);
		assertEquals(0, history[0]);
		assertEquals(768, new File(files, "wrehouse1.sav").length());
		assertEquals(112, new File(files, "jsettings").length());

		// an existing save is left as it is
		Files.write(new File(files, "history.sav").toPath(), new byte[] { 1, 2, 3 });
		GameTest.path = folder.getRoot().getPath();
		GameTest.CreateSaveFile("history.sav");
		assertEquals(3, new File(files, "history.sav").length());
	}

	@Test
	public void japaneseStartLoadsTheJapaneseFontAndLanguage() throws Exception {
		List<String> out = start("-Duser.language=ja");
		assertTrue(out.contains("GT language is ja"));
		String last = out.get(out.size() - 1);
		assertEquals("0x2", last.substring(last.indexOf("0x")));
	}
}
