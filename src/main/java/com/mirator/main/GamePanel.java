/*
 * Runs the game on its own thread. Each frame updates the state manager, clears the Keys presses,
 * draws into an off-screen image, copies that image to the panel and then sleeps for the rest of
 * the frame. The AWT listeners only feed Keys, so input reaches the game through its press
 * latches. The loop starts once the panel is given a native peer in addNotify().
 */
package com.mirator.main;

import com.mirator.gamestate.GameStateManager;
import com.mirator.handlers.Keys;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class GamePanel extends JPanel implements Runnable, KeyListener, MouseListener, MouseMotionListener {
	
	public static final int WIDTH = 640;
	public static final int HEIGHT = 480;
	
	private Thread thread;
	private int FPS = 60;
	/**
	 * 1000 / 60 in integer arithmetic is 16 ms, so the loop runs at most about 62 frames a second.
	 */
	private long targetTime = 1000 / FPS;
	
	private BufferedImage image;
	private Graphics2D g;
	private GameStateManager gsm;
	
	public GamePanel() {
		setPreferredSize(new Dimension(WIDTH, HEIGHT));
		setFocusable(true);
		requestFocus();
	}
	
	public void addNotify() {
		super.addNotify();
		// The null check keeps a second addNotify() from adding the listeners twice or starting a
		// second loop.
		if(thread == null) {
			addKeyListener(this);
			addMouseListener(this);
			addMouseMotionListener(this);
			thread = new Thread(this);
			thread.start();
		}
	}
	
	public void run() {
		image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		g = image.createGraphics();
		gsm = new GameStateManager();
		
		while(true) {
			long start = System.nanoTime();
			gsm.update();
			// Presses are cleared after the state has read them, not before, so each press is seen
			// in exactly one update.
			Keys.update();
			gsm.draw(g);
			// The frame is drawn with getGraphics() outside the paint cycle. The result is null
			// before the panel is displayable, and that frame is then skipped.
			Graphics g2 = getGraphics();
			if(g2 != null) {
				g2.drawImage(image, 0, 0, null);
				g2.dispose();
			}
			// A frame that took 5 ms waits 11 more. A frame that overran still sleeps 1 ms.
			long wait = targetTime - (System.nanoTime() - start) / 1000000;
			try {
				Thread.sleep(Math.max(wait, 1));
			}
			catch(InterruptedException e) {
				// Interruption ends the loop, and with it the thread.
				return;
			}
		}
	}
	
	public void keyTyped(KeyEvent e) {}
	public void keyPressed(KeyEvent e) { Keys.keySet(e.getKeyCode(), true); }
	public void keyReleased(KeyEvent e) { Keys.keySet(e.getKeyCode(), false); }
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {
		// The position is recorded with the press, so a click with no earlier move still lands
		// where it happened.
		Keys.setMousePosition(e.getX(), e.getY());
		Keys.mouseSet(e.getButton(), true);
	}
	public void mouseReleased(MouseEvent e) { Keys.mouseSet(e.getButton(), false); }
	public void mouseMoved(MouseEvent e) { Keys.setMousePosition(e.getX(), e.getY()); }
	public void mouseDragged(MouseEvent e) { Keys.setMousePosition(e.getX(), e.getY()); }

}
