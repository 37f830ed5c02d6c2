package com.mirator.gamestate;

import static org.junit.jupiter.api.Assertions.*;

import com.mirator.entity.Gem;
import com.mirator.entity.PlayerSave;
import com.mirator.handlers.Content;
import com.mirator.handlers.Keys;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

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
