/*
 * Collision is box against box: intersects() compares the two getRectangle() results. A subclass
 * that narrows its rectangle, as Button does, therefore narrows its collisions as well.
 */
package com.mirator.entity;

import java.awt.Rectangle;

// Position, size and remove flag shared by the things drawn on the play screen.
public class Entity {
	
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected boolean remove;
	
	public Entity(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public int getx() { return x; }
	public int gety() { return y; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public boolean getRemove() { return remove; }
	public void setRemove(boolean b) { remove = b; }
	
	public Rectangle getRectangle() {
		return new Rectangle(x, y, width, height);
	}
	
	public boolean intersects(Entity o) {
		// Boxes that only share an edge do not intersect. A 1 by 1 box, like the Mouse, counts
		// only when its pixel lies inside the other box.
		return getRectangle().intersects(o.getRectangle());
	}

}
