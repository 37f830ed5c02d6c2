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

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Drives the play state as the game panel does: input through Keys, then update(), then
// Keys.update(). Set-ups reach PlayState's private fields through field().
class PlayStateTest {
	
	GameStateManager gsm;
	PlayState ps;
	
	@BeforeEach
	void start() {
		PlayerSave.setTime(0);
		gsm = new GameStateManager();
		ps = (PlayState) field(gsm, "currentState");
		update();
	}
	
	@Test
	void startDrawsAWholeFrameOfABoardWithMoves() {
		Gem gm = gems()[1][1];
		assertEquals(Content.Gems[gm.getGemType()].getRGB(16, 16), draw().getRGB(gm.getx() + 16, gm.gety() + 16));
		click(350, 40);
		draw();
		assertTrue((int) field(ps, "currentMoves") >= 3);
	}
	
	@Test
	void clearingEveryGoalTileEndsTheStage() {
		TileMap tm = (TileMap) field(ps, "tileMap");
		int[][] goals = { {2, 2}, {2, 5}, {8, 3}, {8, 4} };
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
			PlayerSave.setTime(PlayerSave.getTime() + 3100);
			update();
		}
		assertEquals(66, field(ps, "timeFrame"));
		assertTrue((boolean) field(ps, "stageFailed"));
		assertStars(1);
		clickGem(4, 4);
		assertFalse(gems()[4][4].getSelected());
	}
	
	// Every gem takes a type by its cell, in a pattern with no line and no move.
	void paint() {
		Gem[][] gems = gems();
		for(int row = 0; row < gems.length; row++) {
			for(int col = 0; col < gems[row].length; col++) {
				if(gems[row][col] != null) gems[row][col].setGemType(row % 2 * 2 + col % 2);
			}
		}
	}
	
	// Runs the game until the board is full and still, painted so that no new line forms.
	void settle() {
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
				if(tm.getTileState(row, col) != 0 && (gm == null || gm.getSwap())) busy = true;
			}
		}
		return busy;
	}
	
	void assertStars(int frame) {
		BufferedImage image = draw();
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
		Keys.mouseSet(Keys.LEFTCLICK, true);
		update();
		Keys.mouseSet(Keys.LEFTCLICK, false);
		update();
	}
	
	void clickGem(int row, int col) {
		Gem gm = gems()[row][col];
		click(gm.getx() + 16, gm.gety() + 16);
	}
	
	// Reads, or with a value sets, a private field.
	static Object field(Object o, String name, Object... value) {
		try {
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
