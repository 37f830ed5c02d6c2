/*
 * A fixed 30 by 40 animation whose frame index is count / DELAY.
 */
package com.mirator.entity;

import com.mirator.handlers.Content;

import java.awt.Graphics2D;

// Shows each frame for a few updates, once through, then asks to be removed.
public class Explosion extends Entity {
	
	private static final int DELAY = 3;
	private int count;
	
	public Explosion(int x, int y) {
		super(x, y, 30, 40);
	}
	
	public void update() {
		count++;
		// With DELAY 3 and five frames, it flags removal at count 15. The owner must drop it
		// before drawing it again, because frame 15 / 3 = 5 is past the array.
		if(count >= Content.Explosion.length * DELAY) remove = true;
	}
	
	public void draw(Graphics2D g) {
		g.drawImage(Content.Explosion[count / DELAY], x, y, null);
	}

}
