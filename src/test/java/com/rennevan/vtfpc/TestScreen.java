package com.rennevan.vtfpc;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.Input;

/**
 * Test helper: a GL window, the Hardware the game builds in init, and a keyboard the tests press.
 */
public class TestScreen {

	public static final int WIDTH = 640, HEIGHT = 480;

	/** An Input whose keys are held down and let up by the test. */
	public static class Keys extends Input {
		private final Set<Integer> down = new HashSet<Integer>();

		public Keys() {
			super(HEIGHT);
		}

		@Override
		public boolean isKeyDown(int code) {
			return down.contains(code);
		}

		/** Presses the key for one poll of handler, then lets it up for another. */
		public void tap(int code, Runnable handler) {
			down.add(code);
			handler.run();
			down.remove(code);
			handler.run();
		}
	}

	/** A container whose input is the test's keyboard, as GameTest's label field needs. */
	public static class Container extends AppGameContainer {
		public Container(Input keys) throws Exception {
			super(new GameTest());
			input = keys;
		}

		public boolean isRunning() {
			return running();
		}
	}

	private static boolean open = false;

	/** Opens the window once and lays out Hardware as GameTest.init does for the DEFAULT mode. */
	public static void open() throws Exception {
		if (!open) {
			Display.setDisplayMode(new DisplayMode(WIDTH, HEIGHT));
			Display.create();
			GameTest.DSBASEWIDTH = 256;
			GameTest.DSBASEHEIGHT = 192;
			GameTest.DRAW_ACROSS = 9;
			GameTest.DRAW_DOWN = 7;
			GameTest.winx = GameTest.screenwidth = WIDTH;
			GameTest.winy = GameTest.screenheight = HEIGHT;
			GameTest.arrow = new AnimatedSprite(1f, 1f);
			new Hardware();
			Hardware.GetBgsSprites(WIDTH, HEIGHT);
			new SFX().InitSFX();
			open = true;
		}
	}

	/** Packs a command as the engine does: cmd in bits 0-7, arg1..arg7 in the bytes above. */
	public static long pack(int cmd, int... args) {
		long p = cmd & 0xFF;
		for (int i = 0; i < args.length; i++)
			p |= (long) (args[i] & 0xFF) << (8 * (i + 1));
		return p;
	}
}
