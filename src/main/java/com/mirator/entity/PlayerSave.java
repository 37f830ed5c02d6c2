/*
 * Static score, token count and play clock shared by the whole game. The clock is stored as a
 * start instant: getTime() is the milliseconds elapsed since then, and setTime(t) moves the start
 * so that elapsed time reads t. For example, setTime(5000) puts the start 5000 ms in the past.
 */
package com.mirator.entity;

public class PlayerSave {
	
	private static int score;
	private static int token;
	// The play clock runs from when this class loads; init() leaves it running.
	private static long startTime = System.currentTimeMillis();
	
	public static void init() {
		score = 0;
		token = 0;
	}
	
	public static int getScore() { return score; }
	public static void addScore(int i) { score += i; }
	public static int getToken() { return token; }
	public static void addToken(int i) { token += i; }
	
	public static long getTime() {
		return System.currentTimeMillis() - startTime;
	}
	
	public static void setTime(long t) {
		startTime = System.currentTimeMillis() - t;
	}

}
