/*
 * The panel's listeners write through keySet, mouseSet and setMousePosition. The game loop reads
 * through the getters and then calls update() once per frame. down holds the live state, while
 * pressed latches each up-to-down change until the next update().
 */
package com.mirator.handlers;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

// Input as the panel's listeners report it. A key or button counts as pressed in the first update
// after it went down, even when it is already up again; update() clears the presses.
public class Keys {
	
	public static final int ESCAPE = KeyEvent.VK_ESCAPE;
	public static final int P = KeyEvent.VK_P;
	public static final int Q = KeyEvent.VK_Q;
	public static final int LEFTCLICK = MouseEvent.BUTTON1;
	public static final int RIGHTCLICK = MouseEvent.BUTTON3;
	
	private static boolean[] keyDown = new boolean[256];
	private static boolean[] keyPressed = new boolean[256];
	private static boolean[] mouseDown = new boolean[4];
	private static boolean[] mousePressed = new boolean[4];
	private static int mousex;
	private static int mousey;
	
	public static void keySet(int i, boolean b) {
		set(keyDown, keyPressed, i, b);
	}
	
	public static void mouseSet(int i, boolean b) {
		set(mouseDown, mousePressed, i, b);
	}
	
	private static void set(boolean[] down, boolean[] pressed, int i, boolean b) {
		// Codes outside the table are dropped: key codes 256 and above, and mouse buttons above 3.
		if(i < 0 || i >= down.length) return;
		// Only a change from up to down latches a press. Repeated press events while a key is held
		// add no second press.
		if(b && !down[i]) pressed[i] = true;
		down[i] = b;
	}
	
	public static void setMousePosition(int x, int y) {
		mousex = x;
		mousey = y;
	}
	
	public static int getMouseX() { return mousex; }
	public static int getMouseY() { return mousey; }
	
	public static boolean isKeyPressed(int i) {
		// No range check here, so callers pass codes below 256, as the constants above are.
		return keyPressed[i];
	}
	
	public static boolean isMousePressed(int i) {
		return mousePressed[i];
	}
	
	public static void update() {
		Arrays.fill(keyPressed, false);
		Arrays.fill(mousePressed, false);
	}

}
