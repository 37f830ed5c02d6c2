/*
 * Entry point. It puts a GamePanel in a window that cannot be resized, packs the window to the
 * panel's preferred 640 by 480, centres it on screen and shows it. Closing the window exits the
 * program.
 */
package com.mirator.main;

import javax.swing.JFrame;

public class Game {
	
	public static void main(String[] args) {
		JFrame window = new JFrame("Match Three");
		window.setContentPane(new GamePanel());
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		window.setResizable(false);
		window.pack();
		window.setLocationRelativeTo(null);
		window.setVisible(true);
	}

}
