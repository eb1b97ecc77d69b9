/*
 * Base type for the game's full-screen animated states. Each subclass sets itself up in initMe,
 * advances its timers and fades in update, draws in render and reads keys in processKeys.
 */
package com.rennevan.vtfpc;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;

public abstract class GameStateAnim {

	protected static final boolean	DEBUG_WH	= false;

	/**
	 * Called once when the state starts: the banner loads its music and image here, while the
	 * demo-end screen does nothing.
	 */
	public abstract void initMe();

	public static void setDimensions(int pWidth, int pHeight) {

	}

	// -----------------------------------------------------------------------------
	// abstract per-frame update for each level.
	// -----------------------------------------------------------------------------
	public abstract void update(GameContainer pGc, GameThread pGt, long pGameTime);

	// -----------------------------------------------------------------------------
	// abstract render for each level.
	// -----------------------------------------------------------------------------
	public abstract void render(Graphics pG);

	// -----------------------------------------------------------------------------
	// abstract key monitor for each level.
	// -----------------------------------------------------------------------------
	public abstract void processKeys(GameThread pGt, Input pInput);

}
