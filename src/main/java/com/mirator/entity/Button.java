/*
 * A clickable entity with two sprite frames: frame 0 is drawn normally and frame 1 while the owner
 * has set hover. The owner tells buttons apart by bid.
 */
package com.mirator.entity;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

// Drawn in width x height at x, y; clicked in cwidth x cheight centred in that.
public class Button extends Entity {
	
	private BufferedImage[] image;
	private int bid;
	private int cwidth;
	private int cheight;
	private boolean hover;
	
	public Button(BufferedImage[] image, int bid, int width, int height, int x, int y) {
		// The short form makes the click area the same size as the drawn image.
		this(image, bid, width, height, width, height, x, y);
	}
	
	public Button(BufferedImage[] image, int bid, int width, int height, int cwidth, int cheight, int x, int y) {
		super(x, y, width, height);
		this.image = image;
		this.bid = bid;
		this.cwidth = cwidth;
		this.cheight = cheight;
	}
	
	public int getBID() { return bid; }
	public void setHover(boolean b) { hover = b; }
	
	public Rectangle getRectangle() {
		// Example: x 100, width 60 and cwidth 40 put the click area at 110, 40 pixels wide.
		// Entity.intersects uses this override, so collisions use the narrowed box too.
		return new Rectangle(x + (width - cwidth) / 2, y + (height - cheight) / 2, cwidth, cheight);
	}
	
	public void update() {}
	
	public void draw(Graphics2D g) {
		// The image array needs at least two frames once hover can be true.
		g.drawImage(image[hover ? 1 : 0], x, y, width, height, null);
	}

}
