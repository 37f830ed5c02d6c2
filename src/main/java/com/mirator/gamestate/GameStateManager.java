/*
 * Owns the current screen and passes each frame's update and draw to it. The constructor selects
 * state 0, so update() and draw() always have a state. The class also holds shared bold monospaced
 * fonts and a text-centring helper.
 */
package com.mirator.gamestate;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

public class GameStateManager {
	
	public Font pixelFont14 = new Font(Font.MONOSPACED, Font.BOLD, 14);
	public Font pixelFont16 = new Font(Font.MONOSPACED, Font.BOLD, 16);
	public Font pixelFont20 = new Font(Font.MONOSPACED, Font.BOLD, 20);
	public Font pixelFont22 = new Font(Font.MONOSPACED, Font.BOLD, 22);
	
	private GameState currentState;
	
	public GameStateManager() {
		setState(0);
	}
	
	// PlayState is the only state, so setting it again starts the stage over.
	public void setState(int state) {
		// Any other number leaves the current state as it is.
		if(state == 0) currentState = new PlayState(this);
	}
	
	public void update() {
		currentState.update();
	}
	
	public void draw(Graphics2D g) {
		currentState.draw(g);
	}
	
	public void drawCenteredString(String s, int x, int y, Graphics2D g) {
		FontMetrics fm = g.getFontMetrics();
		// Centres horizontally on x and vertically on y by placing the baseline half of ascent
		// minus descent below y. With ascent 14 and descent 4, the baseline lands at y + 5.
		g.drawString(s, x - fm.stringWidth(s) / 2, y + (fm.getAscent() - fm.getDescent()) / 2);
	}

}
