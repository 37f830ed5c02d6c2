/*
 * Runs one match-three level: init builds a board from a tile map, update advances selection,
 * matching, removal, refilling, power-ups and a timer each frame, and draw paints the result. The
 * flags swaping, shouldCheck, shouldFill and gemWait carry state between these phases. Because of
 * them, matchGems waits for swaps to finish, fillSpace waits for explosions, and checkSelected
 * waits for both. Gems are only marked with setRemove; the gem scan in update deletes them, spawns
 * explosions and unlocks or converts tiles. Score, tokens and elapsed time live in PlayerSave.
 */
package com.mirator.gamestate;

import com.mirator.audio.AudioPlayer;
import com.mirator.entity.Button;
import com.mirator.entity.Explosion;
import com.mirator.entity.Gem;
import com.mirator.entity.Lock;
import com.mirator.entity.Mouse;
import com.mirator.entity.PlayerSave;
import com.mirator.handlers.Content;
import com.mirator.handlers.Keys;
import com.mirator.main.GamePanel;
import com.mirator.tilemap.TileMap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class PlayState extends GameState {
	
	private TileMap tileMap;
	private Mouse mouse;
	/**
	 * Both grids use the tile map's row and column indexing; null means no gem or no lock in that
	 * cell.
	 */
	private Gem[][] gems;
	private Lock[][] locks;
	/**
	 * The two gems of the player's last swap. They are kept until the swap animation ends, so
	 * update can swap them back if no match resulted.
	 */
	private Gem tempGem;
	private Gem tempGem2;
	private ArrayList<Explosion> explosions;
	private ArrayList<Button> buttons;
	private Color pause;
	/**
	 * Star timer step from 0 to 66; the stage fails at 66, and draw uses the step to pick the
	 * StarFill image.
	 */
	private int timeFrame = 0;
	private double timeLimit = 200.0;
	/**
	 * Seconds per timer step: 200 / 66 ≈ 3.03, so 66 steps span the 200-second limit.
	 */
	private double timeSwitch = timeLimit/66;
	/**
	 * PlayerSave time, in milliseconds, at the last timer step.
	 */
	private long prevTime;
	/**
	 * Cleared once the stage ends, which freezes the timer steps and the time value.
	 */
	boolean updateTime = true;
	private int time;
	private long pausedStartTime;
	private long pausedElapsed;
	/**
	 * 0 means no power is armed; otherwise it holds 2, 3 or 5, the menu button IDs for hammer,
	 * bomb and cross arrows.
	 */
	private int currentPower = 0;
	private boolean showPowerMenu = false;
	/**
	 * Number of adjacent swaps that would create a match, as last counted by checkForMoves.
	 */
	private int currentMoves = 0;
	/**
	 * Set in the gem scan when any gem reports getWait. While set, fillSpace does not spawn at the
	 * top row and pulls gems down instead.
	 */
	private boolean gemWait = false;
	private boolean swaped = false;
	private boolean swaping = false;
	private boolean shouldCheck = false;
	private boolean shouldFill = false;
	/**
	 * Alternates match sounds between the two handles that init loads from the same clip.
	 */
	private boolean soundMatch = true;
	private boolean paused = false;
	private boolean stageCompleted = false;
	private boolean stageFailed = false;
	
	
	public PlayState(GameStateManager gsm) {
		this.gsm = gsm;
		init();
	}
	
	public void init() {
		
		tileMap = new TileMap(40);
		tileMap.loadMap("/Maps/World-1/Level-2.map");
		tileMap.init();
		pause = new Color(0,0,0,120);
		PlayerSave.init();
		mouse = new Mouse();
		gems = new Gem[tileMap.getNumRows()][tileMap.getNumCols()];
		locks = new Lock[tileMap.getNumRows()][tileMap.getNumCols()];
		explosions = new ArrayList<Explosion>();
		buttons = new ArrayList<Button>();
		// IDs 2 to 5 are the menu entries (2 hammer, 3 bomb, 4 rewind, 5 cross arrows), 1 opens
		// the menu, 6 pauses and 7 resets; update and draw dispatch on these IDs.
		Button b = new Button(Content.PowerBox,1, 60, 60, 320, 10);
		buttons.add(b);
		Button b2 = new Button(Content.PowerBox,2, 60, 60, 235, 180);
		buttons.add(b2);
		Button b3 = new Button(Content.PowerBox,5, 60, 60, 235, 290);
		buttons.add(b3);
		Button b4 = new Button(Content.PowerBox,3, 60, 60, 345, 180);
		buttons.add(b4);
		Button b5 = new Button(Content.PowerBox,4, 60, 60, 345, 290);
		buttons.add(b5);
		Button b6 = new Button(Content.CirclePauseButton,6,60,40,55,35,495,10);
		buttons.add(b6);
		Button b7 = new Button(Content.CircleResetButton,7,60,40,55,35,565,10);
		buttons.add(b7);
		
		currentMoves = 0;
		
		timeFrame = 0;
		prevTime = PlayerSave.getTime();
		updateTime = true;
		stageFailed = false;
		stageCompleted = false;
		
		// Rebuilds the whole board until checkForMoves finds at least three possible moves;
		// currentMoves was zeroed above, so the loop runs at least once.
		while(currentMoves <= 2){
		
			for(int row = 0; row<tileMap.getNumRows(); row++) {
				for(int col = 0; col<tileMap.getNumCols(); col++) {
					if(tileMap.getTileState(row, col)!= 0) {
						boolean clear = false;
						// Rerolls this gem until the whole board has no three-in-a-row, so a level
						// never starts with a match. The +4 insets the gem inside its tile.
						while(!clear) {
							gems[row][col] = new Gem(tileMap.getTileX(row, col)+4, tileMap.getTileY(row, col)+4, row, col);
							if(!checkMatch()){
								clear = true;
							}
						}
					}
					if(tileMap.getTileLocked(row, col)) {
						locks[row][col] = new Lock(tileMap.getTileX(row, col),tileMap.getTileY(row, col));
					}
				}
			}
			
			checkForMoves();
		
		}
		
		AudioPlayer.load("/SFX/Match.mp3", "match");
		AudioPlayer.load("/SFX/Match.mp3", "match2");
		
	}
	
	public void update() {
		
		// Input is handled even while paused, so the P key can unpause.
		handleInput();
		
		if(!paused) {
			
			checkSelected();
			
			if(shouldCheck && !swaping) {
				matchGems();
			}
		
			// shouldFill still holds last frame's value here, which is true only if no explosions
			// were left then.
			if(shouldFill) fillSpace();
			
			// These flags are assumed for this frame and then cleared by the gem scan. A state-3
			// tile keeps the stage open, even while empty; a swapping gem blocks checks and clicks.
			stageCompleted = true;
			shouldCheck = true;
			swaping = false;
			gemWait = false;
			
			for(int row = 0; row<tileMap.getNumRows(); row++) {
				for(int col = 0; col<tileMap.getNumCols(); col++) {
					Gem gm = gems[row][col];
					if(gm != null) {
						if(gm.getRemove()) {
							// The state check runs before the unlock. A locked state-3 tile is
							// therefore only unlocked by its first removal and converted by a
							// later one.
							if(tileMap.getTileState(row, col) == 3 && !tileMap.getTileLocked(row, col)) tileMap.convert(row, col);
							if(tileMap.getTileLocked(row, col)){
								tileMap.setTileLocked(row, col, false);
								locks[row][col].setRemove(true);
							}
							Explosion ex = new Explosion(gm.getx()+1, gm.gety()-4);
							explosions.add(ex);
							gems[row][col] = null;
							// Filling waits until every explosion has finished; the check after the
							// explosion loop turns it back on once the list is empty.
							shouldFill = false;
						}
						else {
							gm.update();
							if(gm.getWait()) gemWait = true;
							if(gm.getSwap()) {
								shouldCheck = false;
								swaping = true;
							}
						}	
					}
					if(tileMap.getTileState(row, col) == 3) {
						stageCompleted = false;
					}
				}
			}
			
			// Runs once the swap animation has ended. With no match on the board, the two cells
			// are animated back and exchanged in the array.
			if(!swaping && tempGem != null && tempGem2 != null) {
				if(!checkMatch()) {
					int trow = tempGem.getRow();
					int tcol = tempGem.getCol();
					int trow2 = tempGem2.getRow();
					int tcol2 = tempGem2.getCol();
					gems[trow][tcol].swap(gems[trow2][tcol2]);
					gems[trow][tcol] = gems[trow2][tcol2];
					gems[trow2][tcol2] = tempGem;
					tempGem = null;
					tempGem2 = null;
				}
				else {
					tempGem = null;
					tempGem2 = null;
				}
			}
			
			for(int i = 0; i<buttons.size(); i++) {
				Button b = buttons.get(i);
				b.update();
				if(b.intersects(mouse)) {
					b.setHover(true);
					// Menu entries react only while the menu is open. Picking hammer, bomb or
					// cross arrows arms the power and changes the cursor; tokens are paid later,
					// on use, in checkSelected.
					if(mouse.getClicked() && showPowerMenu) {
						if(b.getBID() == 2) {
							currentPower = 2;
							mouse.setType(1);
							showPowerMenu = false;
						}
						else if(b.getBID() == 3) {
							currentPower = 3;
							mouse.setType(2);
							showPowerMenu = false;
						}
						else if(b.getBID() == 4) {
							// Rewind pays 8 tokens up front and moves the clock back 30 seconds,
							// clamped at 0. It steps the timer back by 30 / 3.03 ≈ 9.9, and the
							// int compound assignment truncates, so step 20 becomes 10.
							if(PlayerSave.getToken() >= 8) {
								PlayerSave.setTime(PlayerSave.getTime()-30*1000);
								if(PlayerSave.getTime() < 0) PlayerSave.setTime(0);
								prevTime = PlayerSave.getTime();
								timeFrame -= 30/timeSwitch;
								if(timeFrame < 0) timeFrame = 0;
								PlayerSave.addToken(-8);
								showPowerMenu = false;
							}
						}
						else if(b.getBID() == 5) {
							currentPower = 5;
							mouse.setType(3);
							showPowerMenu = false;
						}
						unselectAll();
					}
					// Button 1 is handled in the same frame as the block above. Clicking it while
					// the menu is open deselects gems there and then closes the menu here.
					if(mouse.getClicked()) {
						if(b.getBID() == 1) {
							showPowerMenu = !showPowerMenu;
						}
						else if (b.getBID() == 6) {
							// Only records the pause start; unpausing and subtracting the paused
							// time happen through the P key in handleInput.
							paused = true;
							pausedStartTime = System.nanoTime();
						}
						else if (b.getBID() == 7) {
							// Reset rebuilds the board, restarts the move count and the star timer,
							// and clears a failed or completed stage.
							init();
						}
					}
				}
				else b.setHover(false);
			}
			
			// Locks marked by the gem scan are dropped here; the others keep animating.
			for(int row = 0; row<tileMap.getNumRows(); row++) {
				for(int col = 0; col<tileMap.getNumCols(); col++) {
					Lock lk = locks[row][col];
					if(lk != null){
						if(lk.getRemove()){
							locks[row][col] = null;
						}
						else lk.update();
					}
				}
			}
			
			// Stepping i back after a removal keeps the next explosion from being skipped.
			for(int i = 0; i<explosions.size(); i++) {
				explosions.get(i).update();
				if(explosions.get(i).getRemove()) {
					explosions.remove(i);
					i--;
				}
			}
			
			if(explosions.size() == 0) {
				shouldFill = true;
			}
			
			// Each timeSwitch × 1000 ms of PlayerSave time adds one step, capped at 66, where the
			// stage fails.
			if(PlayerSave.getTime()-prevTime >= timeSwitch*1000 && updateTime) {
				prevTime = PlayerSave.getTime();
				timeFrame++;
				if(timeFrame > 66) timeFrame = 66;
				if(timeFrame == 66) stageFailed = true;
			}
				
			// Recounts moves unless gems are moving while filling is allowed.
			if(!swaping || !shouldFill) checkForMoves();
			
			if(updateTime) time = (int) PlayerSave.getTime()/1000;
			
			// Ending the stage stops the clock and leaves swaping true. That keeps checkSelected
			// and matchGems idle at the start of every following frame.
			if(stageFailed) {
				updateTime = false;
				swaping = true;
			}
			
			if(stageCompleted) {
				updateTime = false;
				swaping = true;
			}
			
		}
	}
	
	public void draw(Graphics2D g) {
		
		g.drawImage(Content.BlueSky, 0, 0, null);
		
		tileMap.draw(g);
		
		g.setColor(Color.blue);
		
		// Outlines the gem under the cursor with a 2-pixel margin before the gems themselves are
		// drawn.
		for(int row = 0; row<tileMap.getNumRows(); row++) {
			for(int col = 0; col<tileMap.getNumCols(); col++) {
				Gem gm = gems[row][col];
				if(gm == null) continue;
				if(gm.intersects(mouse)) {
					g.drawRect(gm.getx()-2, gm.gety()-2, gm.getWidth()+4, gm.getHeight()+4);
				}
			}
		}
		
		for(int row = 0; row<tileMap.getNumRows(); row++) {
			for(int col = 0; col<tileMap.getNumCols(); col++) {
				Gem gm = gems[row][col];
				if(gm != null) gm.draw(g);
			}
		}
		
		for(int row = 0; row<tileMap.getNumRows(); row++) {
			for(int col = 0; col<tileMap.getNumCols(); col++) {
				Lock lk = locks[row][col];
				if(lk != null) lk.draw(g);
			}
		}
		
		for(int i = 0; i<explosions.size(); i++) {
			explosions.get(i).draw(g);
		}
		
		g.drawImage(Content.TopBarHUD, 0, 0, null);
		g.drawImage(Content.TokenB, 385, 20, null);
	
		// The first star is lost at frame 66, the second at frame 45 and the third at frame 23.
		if(timeFrame < 66) g.drawImage(Content.Star[0], 160, 15, null);
			else g.drawImage(Content.Star[1], 160, 15, null);
		if(timeFrame < 45) g.drawImage(Content.Star[0], 210, 15, null);
			else g.drawImage(Content.Star[1], 210, 15, null);	
		if(timeFrame < 23) g.drawImage(Content.Star[0], 260, 15, null);
			else g.drawImage(Content.Star[1], 260, 15, null);
		// timeFrame is clamped to 0–66, so it can index the star fill image directly.
		g.drawImage(Content.StarFill[timeFrame], 160, 60, null);
		
		g.setColor(Color.white);
		g.setFont(gsm.pixelFont22);
		g.drawString("WORLD 1-1", 10, 48);
		g.drawString("x "+PlayerSave.getToken(), 430, 48);
		g.setFont(gsm.pixelFont20);
		gsm.drawCenteredString("Score : " + PlayerSave.getScore(),550,60,g);
		
		// The open menu draws every button and the token prices: 3 for the hammer, 5 for the bomb,
		// 5 for cross arrows and 8 for rewind.
		if(showPowerMenu) {
			g.drawImage(Content.PowerMenu,200, 160,null);
			
			g.drawImage(Content.TokenS, 273, 250, null);
			g.drawImage(Content.TokenS, 273, 360, null);
			g.drawImage(Content.TokenS, 383, 250, null);
			g.drawImage(Content.TokenS, 383, 360, null);
			g.setFont(gsm.pixelFont16);
			gsm.drawCenteredString("3 x ", 260, 261, g);
			gsm.drawCenteredString("5 x ", 260, 371, g);
			gsm.drawCenteredString("5 x ", 370, 261, g);
			gsm.drawCenteredString("8 x ",370 ,371, g);
			for(int i = 0; i<buttons.size(); i++) {
				buttons.get(i).draw(g);
			}
			g.drawImage(Content.Hammer,245,190,null);
			g.drawImage(Content.Bomb,355,190,null);
			g.drawImage(Content.CrossArrows,245,300,null);
			g.drawImage(Content.RewindTime,355,300,null);
		}
		else {
			// With the menu closed, only the menu, pause and reset buttons are drawn.
			for(int i = 0; i<buttons.size(); i++) {
				Button b = buttons.get(i);
				if(b.getBID() == 6 || b.getBID() == 1 || b.getBID() == 7) b.draw(g);
			}
		}
			
		g.setFont(gsm.pixelFont14);
		gsm.drawCenteredString("Power",350,35,g);
		gsm.drawCenteredString("Ups",350,50,g);
		
		if(stageFailed) gsm.drawCenteredString("GAME OVER", 320, 240, g);
		
		if(stageCompleted) gsm.drawCenteredString("Stage Completed!", 320, 240, g);
		
		// Dims the whole panel with the semi-transparent black from init.
		if(paused) {
			g.setColor(pause);
			g.fillRect(0, 0, GamePanel.WIDTH, GamePanel.HEIGHT);
			
		}
		
		// The cursor is drawn last, so it stays on top of every overlay.
		mouse.draw(g);
		
	}
	
	/**
	 * Scans rows, then columns, marks matched gems for removal and awards points. Every start
	 * position is tested, so a run of four is also found from its second gem: 40 points and 1
	 * token from the first start plus 30 points from the second gives 70 points and 1 token.
	 */
	public void matchGems() {
		for(int row = 0; row<tileMap.getNumRows(); row++) {
			for(int col = 0; col<tileMap.getNumCols(); col++) {
				if(col + 2 < tileMap.getNumCols() && gems[row][col] != null && gems[row][col+1] != null && gems[row][col+2] != null) {
					if(gems[row][col].getGemType() == gems[row][col+1].getGemType()
					&& gems[row][col].getGemType() == gems[row][col+2].getGemType()) {
						// A fourth gem of the same type adds 10 points and 1 token; a fifth adds
						// another 10 points and 2 tokens.
						if(col+3 < tileMap.getNumCols() && gems[row][col+3] != null &&
							   gems[row][col].getGemType() == gems[row][col+3].getGemType()) {
							if(col+4 < tileMap.getNumCols() && gems[row][col+4] != null &&
								   gems[row][col].getGemType() == gems[row][col+4].getGemType()) {
								gems[row][col+4].setRemove(true);
								PlayerSave.addScore(10);
								PlayerSave.addToken(2);
							}
							gems[row][col+3].setRemove(true);
							PlayerSave.addScore(10);
							PlayerSave.addToken(1);
						}
						gems[row][col].setRemove(true);
						gems[row][col+1].setRemove(true);
						gems[row][col+2].setRemove(true);
						PlayerSave.addScore(30);
						if(soundMatch) AudioPlayer.play("match",1.0);
						else AudioPlayer.play("match2",1.0);
						soundMatch = !soundMatch;
						
					}
				}
			}
		}
		
		for(int col = 0; col<tileMap.getNumCols(); col++) {
			for(int row = 0; row<tileMap.getNumRows(); row++) {
				if(row + 2 < tileMap.getNumRows() && gems[row][col] != null && gems[row+1][col] != null && gems[row+2][col] != null) {
					if(gems[row][col].getGemType() == gems[row+1][col].getGemType()
					&& gems[row][col].getGemType() == gems[row+2][col].getGemType()) {
						if(row+3 < tileMap.getNumRows() && gems[row+3][col] != null &&
							   gems[row][col].getGemType() == gems[row+3][col].getGemType()) {
							if(row+4 < tileMap.getNumRows() && gems[row+4][col] != null &&
								   gems[row][col].getGemType() == gems[row+4][col].getGemType()) {
								gems[row+4][col].setRemove(true);
								PlayerSave.addScore(10);
								PlayerSave.addToken(2);
								
							}
							gems[row+3][col].setRemove(true);
							PlayerSave.addScore(10);
							PlayerSave.addToken(1);
						}
						gems[row][col].setRemove(true);
						gems[row+1][col].setRemove(true);
						gems[row+2][col].setRemove(true);
						PlayerSave.addScore(30);
						if(soundMatch) AudioPlayer.play("match",1.0);
						else AudioPlayer.play("match2",1.0);
						soundMatch = !soundMatch;
					}
				}
			}
		}
	}
	
	/**
	 * Only reads the grid and reports whether any three same-type gems line up horizontally or
	 * vertically. This lets init and checkForMoves test trial layouts without marking anything.
	 */
	public boolean checkMatch() {
		boolean match = false;
		for(int row = 0; row<tileMap.getNumRows(); row++) {
			for(int col = 0; col<tileMap.getNumCols(); col++) {
				if(col + 2 < tileMap.getNumCols() && gems[row][col] != null && gems[row][col+1] != null && gems[row][col+2] != null) {
					if(gems[row][col].getGemType() == gems[row][col+1].getGemType()
					&& gems[row][col].getGemType() == gems[row][col+2].getGemType()) {
						match = true;	
					}
				}
			}
		}
		for(int col = 0; col<tileMap.getNumCols(); col++) {
			for(int row = 0; row<tileMap.getNumRows(); row++) {
				if(row + 2 < tileMap.getNumRows() && gems[row][col] != null && gems[row+1][col] != null && gems[row+2][col] != null) {
					if(gems[row][col].getGemType() == gems[row+1][col].getGemType()
					&& gems[row][col].getGemType() == gems[row+2][col].getGemType()) {
						match = true;
					}
				}
			}
		}
		return match;
	}
	
	public void fillSpace() {
		// Walks each column from the bottom row up. A gap left by a gem pulled down is therefore
		// reached later in the same pass and filled from higher up or by a spawn.
		for(int col = tileMap.getNumCols()-1; col >= 0; col --) {
			int z = 0;
			for(int row = tileMap.getNumRows()-1; row >= 0; row--) {
				if(tileMap.getTileState(row, col) != 0 && !tileMap.getTileLocked(row, col) && gems[row][col] == null) {
					if(row == 0 && !gemWait) {
						// A new gem starts one tile above its cell and then animates down into
						// place.
						gems[row][col] = new Gem(tileMap.getTileX(row, col)+4, tileMap.getTileY(row, col)+4-tileMap.getTileSize(), row, col);
						// With no move left, it tries types 0 to 5 and keeps the first one for
						// which checkForMoves counts a move (setting i to 6 ends the loop). If
						// none works, it uses a random type from 1 to 6.
						if(currentMoves <= 0){
							for(int i = 0; i<6; i++) {
								gems[row][col].setGemType(i);
								checkForMoves();
								if(currentMoves >= 1) i = 6;
							}
							if(currentMoves <= 0) {
								int randomInt = (int)(Math.random()*6+ 1);
								gems[row][col].setGemType(randomInt);
							}
						}
					gems[row][col].swap(gems[row][col].getx(), gems[row][col].gety()+tileMap.getTileSize(), row, col);
					}
					else if (!tileMap.getTileSpawn(row, col) || gemWait) {
						// pull the nearest gem above down into this empty tile
						z = 1;
						// A gem above on a locked tile ends the search without moving anything, so
						// locked tiles hold their gems in place.
						while (row-z >= 0) {
							if(gems[row-z][col] != null) {
								if(!tileMap.getTileLocked(row, col) && !tileMap.getTileLocked(row-z, col)) {
									gems[row-z][col].swap(tileMap.getTileX(row, col)+4, tileMap.getTileY(row, col)+4, row, col);
									gems[row][col] = gems[row-z][col];
									gems[row-z][col] = null;
									swaping = true;
								}
								break;
							}
							z++;
						}
					}
					else {
						// A spawn tile below the top row gets a new gem, as on the top row, when
						// no gem is waiting.
						gems[row][col] = new Gem(tileMap.getTileX(row, col)+4, tileMap.getTileY(row, col)+4-tileMap.getTileSize(), row, col); 
						if(currentMoves <= 0){
							for(int i = 0; i<6; i++) {
								gems[row][col].setGemType(i);
								checkForMoves();
								if(currentMoves >= 1) i = 6;
							}
							if(currentMoves <= 0) {
								int randomInt = (int)(Math.random()*6+ 1);
								gems[row][col].setGemType(randomInt);
							}
						}
						gems[row][col].swap(gems[row][col].getx(), gems[row][col].gety()+tileMap.getTileSize(), row, col);
					}
				}
			}
		}
	}
		
	public void checkSelected() {
		
		// Clearing swaped only on release makes each press count once.
		if(!mouse.getClicked()) swaped = false;
		for(int row = 0; row<tileMap.getNumRows(); row++) {
			for(int col = 0; col<tileMap.getNumCols(); col++) {
				Gem gm = gems[row][col];
				// Clicks are ignored while a swap animates, explosions are pending or checks are
				// suspended. The break only leaves the column loop, but each later row breaks at
				// once as well.
				if(swaped || swaping || !shouldFill || !shouldCheck) break;
				if(gm != null && mouse.getClicked() && gm.intersects(mouse) && !swaped && !tileMap.getTileLocked(row, col)) {
					// swaped stays set until the button is released (cleared at the top of this
					// method), so one held click acts only once.
					swaped = true;
					// Clicking toggles the gem's selection. A selected gem in one of the four
					// adjacent cells triggers the swap, and gems outside those cells are
					// deselected.
					if(currentPower == 0 && !showPowerMenu){
						if(!gm.getSelected()) gm.setSelected(true);
						else gm.setSelected(false);
						for(int row2 = 0; row2<tileMap.getNumRows(); row2++) {
							for(int col2 = 0; col2<tileMap.getNumCols(); col2++) {
								Gem gm2 = gems[row2][col2];
								if(gm2 == null || gm2 == gm) continue;
								if((row2 == row && col2 == col+1)
									|| row2 == row && col2 == col-1 
									|| col2 == col && row2 == row+1 
									|| col2 == col && row2 == row-1 ) {
									if(gm2.getSelected()) {
										gm.swap(gm2);
										gems[row][col] = gm2;
										gems[row2][col2] = gm;
										// Remembered so update can undo the swap if it made no
										// match.
										tempGem = gm;
										tempGem2 = gm2;
										gm.setSelected(false);
										gm2.setSelected(false);
										shouldCheck = false;
										swaping = true;
										break;
									}
								}
								else {
									gm2.setSelected(false);
								}
							}
						}
					}
					else if(currentPower == 2){ 
						// Without enough tokens the click does nothing and the power stays armed.
						if(PlayerSave.getToken() >= 3) {
							gm.setRemove(true);
							PlayerSave.addToken(-3);
							mouse.setType(0);
							currentPower = 0;
						}
					}
					else if(currentPower == 3){ 
						if(PlayerSave.getToken() >= 5) {
							int r = gm.getRow();
							int c = gm.getCol();
							// diamond-shaped blast around the clicked gem
							for(int i = -2; i<3; i++) {
								for(int j = -2; j<3; j++) {
									if(r+i < tileMap.getNumRows() && c+j < tileMap.getNumCols() && r+i >= 0 && c+j >= 0) {
										Gem gm2 = gems[r+i][c+j];
										if(gm2 != null) {
											// These four skips drop the cells where |i| or |j| is
											// 2 off the centre lines. That leaves the 13 cells
											// with |i| + |j| ≤ 2.
											if(i == -2 && j != 0) continue;
											if(i == 2 && j != 0) continue;
											if(i != 0 && j == -2) continue;
											if(i != 0 && j == 2) continue;
											gems[r+i][c+j].setRemove(true);
										}
									}
								}
							}
							PlayerSave.addScore(200);
							PlayerSave.addToken(-5);
							mouse.setType(0);
							currentPower = 0;
						}
					}
					else if(currentPower == 5){
						if(PlayerSave.getToken() >= 5) {
							int r = gm.getRow();
							int c = gm.getCol();
							// Marks up to three cells each way along the clicked gem's column and
							// row. The centre is marked twice, so at most 13 gems are removed.
							for(int i = -3; i<4; i++) {
									if(r+i < tileMap.getNumRows() && r+i >= 0 && gems[r+i][c] != null) gems[r+i][c].setRemove(true);
							}
							for(int i = -3; i<4; i++) {
								if(c+i < tileMap.getNumCols() && c+i >= 0 && gems[r][c+i] != null) gems[r][c+i].setRemove(true);
							}
							PlayerSave.addScore(200);
							PlayerSave.addToken(-5);
							mouse.setType(0);
							currentPower = 0;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Clears the selection on every gem; called after clicks on the open power menu and on a right
	 * click.
	 */
	public void unselectAll() {
		for(int row = 0; row<tileMap.getNumRows(); row++) {
			for(int col = 0; col<tileMap.getNumCols(); col++) {
				Gem gm = gems[row][col];
				if(gm != null) gm.setSelected(false);
			}
		}
	}
	
	// counts the adjacent swaps that would produce a match
	public void checkForMoves() {
		// Each unlocked neighbouring pair is exchanged in the array only, tested with checkMatch
		// and restored, so the grid is unchanged afterward.
		currentMoves = 0;
		for(int row = 0; row<tileMap.getNumRows(); row++) {
			for(int col = 0; col<tileMap.getNumCols()-1; col++) {
				Gem gm = gems[row][col];
				if(gm != null && !tileMap.getTileLocked(row, col)){
					Gem gm2 = gems[row][col+1];
					if(gm2 != null && !tileMap.getTileLocked(row, col+1)) {
						gems[row][col] = gm2;
						gems[row][col+1] = gm;
						if(checkMatch()) currentMoves++;
						gems[row][col] = gm;
						gems[row][col+1] = gm2;
					}
				}
			}
		}
		for(int col = 0; col<tileMap.getNumCols(); col++) {
			for(int row = 0; row<tileMap.getNumRows()-1; row++) {
				Gem gm = gems[row][col];
				if(gm != null && !tileMap.getTileLocked(row, col)){
					Gem gm2 = gems[row+1][col];
					if(gm2 != null && !tileMap.getTileLocked(row+1, col)) {
						gems[row][col] = gm2;
						gems[row+1][col] = gm;
						if(checkMatch()) currentMoves++;
						gems[row][col] = gm;
						gems[row+1][col] = gm2;
					}
				}
			}
		}
	}
	
	public void handleInput() {
		mouse.update();
		// Escape switches the manager to state 0.
		if(Keys.isKeyPressed(Keys.ESCAPE)) gsm.setState(0);
		if(Keys.isKeyPressed(Keys.P)) {
			paused = !paused;
			if(paused) pausedStartTime = System.nanoTime();
			else {
				// The paused nanoseconds are converted to milliseconds and taken off PlayerSave
				// time, so the timer skips the pause.
				pausedElapsed = System.nanoTime() - pausedStartTime;
				PlayerSave.setTime(PlayerSave.getTime()-pausedElapsed/1000000);
			}
		}
		// A right click disarms any power, restores the normal cursor and drops all selections.
		if(Keys.isMousePressed(Keys.RIGHTCLICK)) {
			currentPower = 0;
			mouse.setType(0);
			unselectAll();
		}
		// Each Q press adds one token.
		if(Keys.isKeyPressed(Keys.Q)) {
			PlayerSave.addToken(1);
		}
	}

}
