/*
 * Maps each game state to one screen object, built once when the enum is initialized, and forwards
 * render and key handling for that state to it.
 */
package com.rennevan.vtfpc;

import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;

public enum GameStates
{
	BANNER(new GameStateBannerAnim()),
	PLAYING(new GameStatePlayingAnim()),
	DOCS(new GameStateDocsAnim()),
	KEYMAPPING(new GameStateKeymappingAnim()),
	LABELING(new GameStateLabelingAnim()),
	QUITTING(new GameStateQuittingAnim()),
	DISPMODING(new GameStateDisplayModeAnim()),
	DEMOENDING(new GameStateDemoEndAnim()),
	;
	GameStateAnim mGameStateAnim;
	GameStates(GameStateAnim ga)
	{
		this.mGameStateAnim = ga;
	}
	public void render(Graphics g)
	{
		mGameStateAnim.render(g);
	}
	public void processKeys(GameThread gt, Input input)
	{
		mGameStateAnim.processKeys(gt,input);
	}

	public static void setDimensions(int wid, int hi)
	{
	}
}
