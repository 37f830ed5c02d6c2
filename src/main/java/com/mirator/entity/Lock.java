/*
 * A fixed 40 by 40 lock sprite; update() leaves it unchanged.
 */
package com.mirator.entity;

import com.mirator.handlers.Content;

import java.awt.Graphics2D;

public class Lock extends Entity {
	
	public Lock(int x, int y) {
		super(x, y, 40, 40);
	}
	
	public void update() {}
	
	public void draw(Graphics2D g) {
		g.drawImage(Content.Lock, x, y, null);
	}

}
