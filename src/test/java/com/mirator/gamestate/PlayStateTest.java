/*
 * Each test builds a fresh manager, whose constructor creates the play state, after resetting the
 * play clock to zero, and then runs one update. The helpers paint the board in a fixed pattern,
 * run it until it is still, click by screen point or by gem, and read or set private state by
 * reflection. The screen points 350,40 (power menu), 525,30 (pause) and 595,30 (reset), and the
 * menu boxes, are where these tests expect the play screen's buttons to be.
 */
package com.mirator.gamestate;

import static org.junit.jupiter.api.Assertions.*;

import com.mirator.entity.Gem;
import com.mirator.entity.PlayerSave;
import com.mirator.handlers.Content;
import com.mirator.handlers.Keys;
import com.mirator.tilemap.TileMap;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BiPredicate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Drives the play state as the game panel does: input through Keys, then update(), then
// Keys.update(). Set-ups reach PlayState's private fields through field().
class PlayStateTest {
	
	GameStateManager gsm;
	PlayState ps;
	
	@BeforeEach
	void start() {
		// Starts each test with the elapsed time near zero, whatever earlier tests did to the
		// static clock.
		PlayerSave.setTime(0);
		gsm = new GameStateManager();
		// The manager's constructor has already made the PlayState, so the test fetches it from
		// the private field rather than building its own.
		ps = (PlayState) field(gsm, "currentState");
		update();
	}
	
	@Test
	void startDrawsAWholeFrameOfABoardWithMoves() {
		Gem gm = gems()[1][1];
		// Compares the centre pixel of the gem's 32-pixel sprite with the same point in a drawn
		// frame.
		assertEquals(Content.Gems[gm.getGemType()].getRGB(16, 16), draw().getRGB(gm.getx() + 16, gm.gety() + 16));
		// Opens the power menu and draws again, then checks that a fresh board offers at least
		// three moves.
		click(350, 40);
		draw();
		assertTrue((int) field(ps, "currentMoves") >= 3);
	}
	
	@Test
	void swapThatMatchesClearsTheLineAndRefills() {
		paint();
		// paint() never uses type 4. Two 4s in row 3 at columns 2 and 3, plus a 4 swapped up from
		// 4,4 into 3,4, make a line of three.
		gems()[3][2].setGemType(4);
		gems()[3][3].setGemType(4);
		Gem moved = gems()[4][4];
		Gem back = gems()[3][4];
		Gem above = gems()[2][2];
		moved.setGemType(4);
		clickGem(4, 4);
		clickGem(3, 4);
		assertTrue(moved.getSwap() && back.getSwap());
		// Allows up to 100 updates for the swap to land and the line to clear.
		for(int i = 0; i < 100 && gems()[3][2] != null; i++) update();
		assertNull(gems()[3][2]);
		assertNull(gems()[3][4]);
		// The gem that moved down stays in 4,4, because only row 3 matched.
		assertSame(back, gems()[4][4]);
		assertEquals(30, PlayerSave.getScore());
		settle();
		assertFalse(busy());
		// The gem above the cleared cell falls into it. The score is unchanged after settling,
		// because settle() repaints the board so that no new line forms.
		assertSame(above, gems()[3][2]);
		assertEquals(30, PlayerSave.getScore());
	}
	
	@Test
	void swapThatDoesNotMatchComesBack() {
		paint();
		Gem a = gems()[4][4];
		// In the painted pattern, 4,4 has type 2 and 4,5 has type 3. Swapping them forms no line,
		// so both travel back to where they started.
		Gem b = gems()[4][5];
		int x = a.getx();
		clickGem(4, 4);
		clickGem(4, 5);
		assertTrue(a.getSwap() && b.getSwap());
		settle();
		assertSame(a, gems()[4][4]);
		assertSame(b, gems()[4][5]);
		assertEquals(x, a.getx());
		assertEquals(0, PlayerSave.getScore());
	}
	
	@Test
	void runsOfFourAndFiveScoreAndGiveTokens() {
		paint();
		// Per these assertions, four in a row scores 70 and gives 1 token. Five in a column,
		// counted again from zero after init(), scores 120 and gives 4 tokens.
		for(int col = 0; col < 4; col++) gems()[3][col].setGemType(4);
		ps.matchGems();
		assertEquals(70, PlayerSave.getScore());
		assertEquals(1, PlayerSave.getToken());
		PlayerSave.init();
		paint();
		for(int row = 2; row < 7; row++) gems()[row][6].setGemType(5);
		ps.matchGems();
		assertEquals(120, PlayerSave.getScore());
		assertEquals(4, PlayerSave.getToken());
	}
	
	@Test
	void locksBlockPicksAndGoWithAClear() {
		TileMap tm = (TileMap) field(ps, "tileMap");
		// Gem 8,1 is locked, so the click leaves it unselected.
		clickGem(8, 1);
		assertFalse(gems()[8][1].getSelected());
		paint();
		// A line across 8,0 to 8,2 removes the lock on 8,1 and empties that lock slot. The lock on
		// 8,3 lies outside the line and stays.
		for(int col = 0; col < 3; col++) gems()[8][col].setGemType(4);
		update();
		assertFalse(tm.getTileLocked(8, 1));
		assertNull(((Object[][]) field(ps, "locks"))[8][1]);
		assertTrue(tm.getTileLocked(8, 3));
	}
	
	@Test
	void clearingEveryGoalTileEndsTheStage() {
		TileMap tm = (TileMap) field(ps, "tileMap");
		int[][] goals = { {2, 2}, {2, 5}, {8, 3}, {8, 4} };
		// The four goal cells, the tiles with state 3 in this level. Removing them all at once
		// clears 2,2 but only unlocks 8,3, which stays a goal until a second removal.
		for(int[] g : goals) gems()[g[0]][g[1]].setRemove(true);
		update();
		assertFalse(tm.getTileLocked(8, 3));
		assertEquals(3, tm.getTileState(8, 3));
		assertEquals(1, tm.getTileState(2, 2));
		assertFalse((boolean) field(ps, "stageCompleted"));
		settle();
		gems()[8][3].setRemove(true);
		update();
		assertEquals(1, tm.getTileState(8, 3));
		assertTrue((boolean) field(ps, "stageCompleted"));
		int frame = (int) field(ps, "timeFrame");
		// Once the stage is complete, 5 seconds of play clock leave timeFrame unchanged, and board
		// clicks stop selecting.
		PlayerSave.setTime(PlayerSave.getTime() + 5000);
		settle();
		assertEquals(frame, field(ps, "timeFrame"));
		clickGem(4, 4);
		assertFalse(gems()[4][4].getSelected());
	}
	
	@Test
	void starTimerRunsOutAndFailsTheStage() {
		assertStars(0);
		for(int i = 0; i < 66; i++) {
			// Each 3.1-second jump is one step of timeFrame, so after 66 steps the stage fails and
			// the three stars switch to frame 1.
			PlayerSave.setTime(PlayerSave.getTime() + 3100);
			update();
		}
		assertEquals(66, field(ps, "timeFrame"));
		assertTrue((boolean) field(ps, "stageFailed"));
		assertStars(1);
		clickGem(4, 4);
		assertFalse(gems()[4][4].getSelected());
	}
	
	@Test
	void powerUpsButtonOpensAndClosesTheMenu() {
		click(350, 40);
		assertTrue((boolean) field(ps, "showPowerMenu"));
		click(350, 40);
		assertFalse((boolean) field(ps, "showPowerMenu"));
	}
	
	@Test
	void powersRemoveWhatTheySayForTheirTokens() {
		// Menu box 265,210 costs 3 and removes only the clicked gem for no score. Box 375,210
		// costs 5 and removes a diamond of radius 2 for 200 points. Box 265,320 costs 5 and
		// removes a cross with arms of 3 for 200 points.
		power(265, 210, 3, 0, (dr, dc) -> dr == 0 && dc == 0);
		power(375, 210, 5, 200, (dr, dc) -> Math.abs(dr) + Math.abs(dc) <= 2);
		power(265, 320, 5, 200, (dr, dc) -> dr == 0 && Math.abs(dc) <= 3 || dc == 0 && Math.abs(dr) <= 3);
		click(350, 40);
		click(265, 210);
		assertEquals(2, field(ps, "currentPower"));
		// A right click disarms the armed power.
		Keys.mouseSet(Keys.RIGHTCLICK, true);
		update();
		Keys.mouseSet(Keys.RIGHTCLICK, false);
		assertEquals(0, field(ps, "currentPower"));
	}
	
	// Arms the power in the menu box at x, y, clicks gem 4,3 first one token short, then with cost.
	void power(int x, int y, int cost, int score, BiPredicate<Integer, Integer> removed) {
		settle();
		paint();
		PlayerSave.init();
		// With one token short, the click on 4,3 changes nothing and the power stays armed. One
		// more token then triggers it and spends everything.
		PlayerSave.addToken(cost - 1);
		click(350, 40);
		click(x, y);
		clickGem(4, 3);
		assertFalse(busy());
		assertNotEquals(0, field(ps, "currentPower"));
		PlayerSave.addToken(1);
		clickGem(4, 3);
		for(int row = 0; row < 9; row++) {
			for(int col = 0; col < 8; col++) {
				// Checks every cell against the power's shape centred on 4,3. The two end cells of
				// row 0 are left out of the check.
				if(row > 0 || col % 7 != 0) assertEquals(removed.test(row - 4, col - 3), gems()[row][col] == null, row + "," + col);
			}
		}
		assertEquals(0, PlayerSave.getToken());
		assertEquals(score, PlayerSave.getScore());
		assertEquals(0, field(ps, "currentPower"));
	}
	
	@Test
	void rewindTurnsTheClockBackForEightTokens() {
		PlayerSave.addToken(7);
		PlayerSave.setTime(60000);
		field(ps, "prevTime", 60000L);
		field(ps, "timeFrame", 20);
		click(350, 40);
		// Box 375,320 does nothing with 7 tokens. With 8 it takes timeFrame from 20 to 10 and the
		// clock from 60 s to about 30 s, spends all 8 tokens and closes the menu.
		click(375, 320);
		assertEquals(20, field(ps, "timeFrame"));
		assertEquals(7, PlayerSave.getToken());
		PlayerSave.addToken(1);
		click(375, 320);
		assertEquals(10, field(ps, "timeFrame"));
		assertEquals(30000, PlayerSave.getTime(), 1000);
		assertEquals(0, PlayerSave.getToken());
		assertFalse((boolean) field(ps, "showPowerMenu"));
	}
	
	@Test
	void pauseStopsTheGemsAndTheClock() throws Exception {
		paint();
		clickGem(4, 4);
		clickGem(4, 5);
		// Pausing during a swap freezes the gem's x. P unpauses. A second pause held for 500 ms
		// leaves the play clock within 200 ms of where it stopped.
		click(525, 30);
		assertTrue((boolean) field(ps, "paused"));
		int x = gems()[4][4].getx();
		update();
		assertEquals(x, gems()[4][4].getx());
		key(Keys.P);
		assertFalse((boolean) field(ps, "paused"));
		key(Keys.P);
		long time = PlayerSave.getTime();
		Thread.sleep(500);
		key(Keys.P);
		assertFalse((boolean) field(ps, "paused"));
		assertEquals(time, PlayerSave.getTime(), 200);
	}
	
	@Test
	void resetAndEscapeStartOver() {
		Object board = field(ps, "gems");
		PlayerSave.setTime(200000);
		field(ps, "timeFrame", 66);
		field(ps, "stageFailed", true);
		field(ps, "updateTime", false);
		// After a failed stage, reset gives a new board and puts timeFrame back to 0. Clicks
		// select again, and a 3.1-second jump counts one step. Escape then replaces the whole
		// state.
		click(595, 30);
		assertNotSame(board, field(ps, "gems"));
		assertTrue((int) field(ps, "currentMoves") >= 3);
		assertEquals(0, field(ps, "timeFrame"));
		clickGem(4, 4);
		assertTrue(gems()[4][4].getSelected());
		PlayerSave.setTime(PlayerSave.getTime() + 3100);
		update();
		assertEquals(1, field(ps, "timeFrame"));
		key(Keys.ESCAPE);
		assertNotSame(ps, field(gsm, "currentState"));
	}
	
	@Test
	void qAddsOneTokenAPress() {
		key(Keys.Q);
		// The first key() call gives one token. Setting Q down again after it was released gives a
		// second. Setting it down while it is still down latches no press, so the total is 2.
		Keys.keySet(Keys.Q, true);
		update();
		Keys.keySet(Keys.Q, true);
		update();
		Keys.keySet(Keys.Q, false);
		assertEquals(2, PlayerSave.getToken());
	}
	
	@Test
	void refillOnABoardWithNoMovesMakesOne() {
		paint();
		ps.checkForMoves();
		assertEquals(0, field(ps, "currentMoves"));
		// The painted board has no moves. The refill into 0,6, which is painted type 0, arrives as
		// type 1 and creates one.
		gems()[0][6].setRemove(true);
		update();
		for(int i = 0; i < 100 && gems()[0][6] == null; i++) update();
		assertEquals(1, gems()[0][6].getGemType());
		assertTrue((int) field(ps, "currentMoves") >= 1);
	}
	
	@Test
	void tileMapReadsTheLevel() {
		TileMap tm = new TileMap(40);
		tm.loadMap("/Maps/World-1/Level-2.map");
		tm.init();
		assertEquals(9, tm.getNumRows());
		assertEquals(8, tm.getNumCols());
		assertEquals(0, tm.getTileState(0, 0));
		assertEquals(1, tm.getTileState(1, 1));
		assertEquals(3, tm.getTileState(8, 3));
		assertTrue(tm.getTileLocked(8, 3));
		assertFalse(tm.getTileLocked(7, 3));
		assertTrue(tm.getTileSpawn(1, 0));
		assertFalse(tm.getTileSpawn(1, 1));
		// 160 and 100 come from TileMap.init() centring 8 by 9 tiles of 40 pixels below the
		// 80-pixel top bar.
		assertEquals(160, tm.getTileX(0, 0));
		assertEquals(100, tm.getTileY(0, 0));
	}
	
	// Every gem takes a type by its cell, in a pattern with no line and no move.
	void paint() {
		Gem[][] gems = gems();
		for(int row = 0; row < gems.length; row++) {
			for(int col = 0; col < gems[row].length; col++) {
				// Types cycle 0,1 on even rows and 2,3 on odd rows, so types 4 and above never
				// appear. The tests use those types to plant lines.
				if(gems[row][col] != null) gems[row][col].setGemType(row % 2 * 2 + col % 2);
			}
		}
	}
	
	// Runs the game until the board is full and still, painted so that no new line forms.
	void settle() {
		// Repaints before every update so that refills cannot form lines. It gives up after 2000
		// updates.
		for(int i = 0; i < 2000 && busy(); i++) {
			paint();
			update();
		}
	}
	
	boolean busy() {
		TileMap tm = (TileMap) field(ps, "tileMap");
		boolean busy = !((List<?>) field(ps, "explosions")).isEmpty();
		for(int row = 0; row < tm.getNumRows(); row++) {
			for(int col = 0; col < tm.getNumCols(); col++) {
				Gem gm = gems()[row][col];
				// The board is busy while any explosion is listed, or while any cell with a tile
				// is empty or holds a gem that is still moving.
				if(tm.getTileState(row, col) != 0 && (gm == null || gm.getSwap())) busy = true;
			}
		}
		return busy;
	}
	
	void assertStars(int frame) {
		BufferedImage image = draw();
		// Checks pixel 20,21 of the given star frame against stars drawn at x 160, 210 and 260,
		// with their tops at y 15.
		for(int x = 160; x <= 260; x += 50) assertEquals(Content.Star[frame].getRGB(20, 21), image.getRGB(x + 20, 36));
	}
	
	Gem[][] gems() {
		return (Gem[][]) field(ps, "gems");
	}
	
	void update() {
		gsm.update();
		Keys.update();
	}
	
	BufferedImage draw() {
		BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_ARGB);
		gsm.draw(image.createGraphics());
		return image;
	}
	
	void click(int x, int y) {
		Keys.setMousePosition(x, y);
		// The press and the release fall in separate updates, as they would with real input
		// arriving through the panel.
		Keys.mouseSet(Keys.LEFTCLICK, true);
		update();
		Keys.mouseSet(Keys.LEFTCLICK, false);
		update();
	}
	
	void clickGem(int row, int col) {
		Gem gm = gems()[row][col];
		// Aims at the gem's centre, 16 pixels into its 32-pixel box.
		click(gm.getx() + 16, gm.gety() + 16);
	}
	
	void key(int k) {
		Keys.keySet(k, true);
		update();
		Keys.keySet(k, false);
	}
	
	// Reads, or with a value sets, a private field.
	static Object field(Object o, String name, Object... value) {
		try {
			// getDeclaredField looks only at the object's own class, so the field must be declared
			// there and not inherited. When a value is given, it is set first and then read back.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			if(value.length > 0) f.set(o, value[0]);
			return f.get(o);
		}
		catch(ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

}
