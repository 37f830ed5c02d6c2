/*
 * update() copies the pointer and the left-button press from Keys. It must therefore run before
 * Keys.update() clears presses in the same frame; clicked then holds for that one update.
 */
package com.mirator.entity;

import com.mirator.handlers.Content;
import com.mirator.handlers.Keys;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

// The pointer: a point that knows whether the left button went down in this update, and which
// power is armed (0 none, 1 hammer, 2 bomb, 3 cross arrows), whose icon it draws.
public class Mouse extends Entity {
	
	/**
	 * The index follows type, and slot 0 stays empty because draw() skips type 0.
	 */
	private static final BufferedImage[] ICONS = { null, Content.Hammer, Content.Bomb, Content.CrossArrows };
	
	private boolean clicked;
	private int type;
	
	public Mouse() {
		// A 1 by 1 box, so intersects() tests the single pointer pixel.
		super(0, 0, 1, 1);
	}
	
	public void update() {
		x = Keys.getMouseX();
		y = Keys.getMouseY();
		clicked = Keys.isMousePressed(Keys.LEFTCLICK);
	}
	
	public boolean getClicked() { return clicked; }
	public void setType(int i) { type = i; }
	
	public void draw(Graphics2D g) {
		if(type != 0) g.drawImage(ICONS[type], x, y, null);
	}

}
