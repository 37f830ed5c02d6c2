/*
 * Base of the screens that GameStateManager drives, each frame calling update() and then draw().
 * gsm is left for subclasses to set.
 */
package com.mirator.gamestate;

import java.awt.Graphics2D;

public abstract class GameState {
	
	protected GameStateManager gsm;
	
	public abstract void init();
	public abstract void update();
	public abstract void draw(Graphics2D g);

}
