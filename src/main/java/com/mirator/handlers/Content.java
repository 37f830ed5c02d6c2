/*
 * Every image is a static field, so the first reference to Content reads them all from the
 * classpath. A missing or unreadable image stops class initialisation with a RuntimeException that
 * names its path. Sprite sheets come back as frame arrays, which other classes index by frame
 * number, for example Tiles[1] for goal tiles or Gems[type].
 */
package com.mirator.handlers;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

// The images, loaded once. A sheet is cut into frames of the given width, left to right.
public class Content {
	
	public static BufferedImage BlueSky = load("/Backgrounds/BlueSky.png");
	public static BufferedImage TopBarHUD = load("/HUD/TopBarHUD.png");
	public static BufferedImage TokenB = load("/HUD/TokenB.png");
	public static BufferedImage TokenS = load("/HUD/TokenS.png");
	public static BufferedImage[] Star = load("/HUD/Star.png", 40);
	public static BufferedImage[] StarFill = load("/HUD/StarFill.png", 132);
	public static BufferedImage[] PowerBox = load("/HUD/PowerBox.png", 60);
	public static BufferedImage[] CirclePauseButton = load("/HUD/CirclePauseButton.png", 60);
	public static BufferedImage[] CircleResetButton = load("/HUD/CircleResetButton.png", 60);
	public static BufferedImage PowerMenu = load("/HUD/PowerMenu.png");
	public static BufferedImage Hammer = load("/HUD/Hammer.png");
	public static BufferedImage Bomb = load("/HUD/Bomb.png");
	public static BufferedImage CrossArrows = load("/HUD/CrossArrows.png");
	public static BufferedImage RewindTime = load("/HUD/RewindTime.png");
	public static BufferedImage[] Gems = load("/Sprites/Gems.png", 32);
	public static BufferedImage[] Tiles = load("/Sprites/Tiles.png", 40);
	public static BufferedImage Lock = load("/Sprites/Lock.png");
	public static BufferedImage[] Explosion = load("/Sprites/Explosion.png", 30);
	
	public static BufferedImage load(String s) {
		try {
			// A missing resource gives a null stream, which ImageIO.read rejects with an
			// exception, so it ends up in the catch with the path attached.
			return ImageIO.read(Content.class.getResourceAsStream(s));
		}
		catch(Exception e) {
			throw new RuntimeException("Could not load " + s, e);
		}
	}
	
	public static BufferedImage[] load(String s, int w) {
		BufferedImage sheet = load(s);
		// Integer division drops any leftover strip: a 130-pixel sheet cut at 40 gives 3 frames,
		// and a sheet narrower than w gives an empty array.
		BufferedImage[] frames = new BufferedImage[sheet.getWidth() / w];
		for(int i = 0; i < frames.length; i++) {
			// Each frame spans the full sheet height. getSubimage shares its pixels with the
			// sheet.
			frames[i] = sheet.getSubimage(i * w, 0, w, sheet.getHeight());
		}
		return frames;
	}

}
