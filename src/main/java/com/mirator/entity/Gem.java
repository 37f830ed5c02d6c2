/*
 * A gem slides toward a destination point by at most moveSpeed pixels on each axis per update.
 * swap() exchanges cells and destinations between two gems, and getSwap() stays true until the gem
 * has arrived. getWait() is true only while the gem is still above its target. The type indexes
 * Content.Gems.
 */
package com.mirator.entity;

import com.mirator.handlers.Content;

import java.awt.Color;
import java.awt.Graphics2D;

public class Gem extends Entity {
	
	private static final Color SELECTED = new Color(255, 255, 255, 120);
	
	private int gemType;
	private int row;
	private int col;
	private int destx;
	private int desty;
	private int moveSpeed = 4;
	private boolean selected;
	
	public Gem(int x, int y, int row, int col) {
		super(x, y, 32, 32);
		this.row = row;
		this.col = col;
		destx = x;
		desty = y;
		// Math.random() is below 1, so the type is 0 to 6.
		gemType = (int) (Math.random() * 7);
	}
	
	public int getGemType() { return gemType; }
	public void setGemType(int i) { gemType = i; }
	public int getRow() { return row; }
	public int getCol() { return col; }
	public boolean getSelected() { return selected; }
	public void setSelected(boolean b) { selected = b; }
	public boolean getSwap() { return x != destx || y != desty; }
	public boolean getWait() { return y < desty; }
	
	// The two gems exchange cells and move to each other's place.
	public void swap(Gem other) {
		// This gem's own values are saved first, because the first call overwrites them before the
		// other gem receives them.
		int r = row;
		int c = col;
		int dx = destx;
		int dy = desty;
		swap(other.destx, other.desty, other.row, other.col);
		other.swap(dx, dy, r, c);
	}
	
	public void swap(int x, int y, int row, int col) {
		destx = x;
		desty = y;
		this.row = row;
		this.col = col;
	}
	
	public void update() {
		// The step is clamped on both sides. A gap of 10 is covered in steps of 4, 4 and 2,
		// landing exactly with no overshoot.
		x += Math.max(-moveSpeed, Math.min(moveSpeed, destx - x));
		y += Math.max(-moveSpeed, Math.min(moveSpeed, desty - y));
	}
	
	public void draw(Graphics2D g) {
		g.drawImage(Content.Gems[gemType], x, y, null);
		if(selected) {
			// A translucent white wash over the whole 32 by 32 box marks the selection.
			g.setColor(SELECTED);
			g.fillRect(x, y, width, height);
		}
	}

}
