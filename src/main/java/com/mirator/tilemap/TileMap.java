/*
 * loadMap() must run before init(), which needs the row and column counts, and both must run
 * before any cell query or draw. Both grids are indexed [row][col]. Screen positions come from the
 * board offset that init() computes plus col or row times tileSize. convert() and setTileLocked()
 * are the only changes made after loading.
 */
package com.mirator.tilemap;

import com.mirator.handlers.Content;
import com.mirator.main.GamePanel;

import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

// The board. A map file holds the columns, the rows, a row of tile states per board row (0 no
// tile, 1 plain tile, 3 goal tile), then a row of locks per board row (1 locked).
public class TileMap {
	
	private static final int TOPBAR = 80;
	
	private int tileSize;
	private int numRows;
	private int numCols;
	private int[][] map;
	private int[][] locks;
	private int x;
	private int y;
	
	public TileMap(int tileSize) {
		this.tileSize = tileSize;
	}
	
	public void loadMap(String s) {
		try(BufferedReader br = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(s)))) {
			// The column count comes first and the row count second. A missing line makes
			// readLine() return null, and the failure is rethrown with the map's path.
			numCols = Integer.parseInt(br.readLine().trim());
			numRows = Integer.parseInt(br.readLine().trim());
			map = new int[numRows][];
			locks = new int[numRows][];
			for(int row = 0; row < numRows; row++) map[row] = readRow(br);
			for(int row = 0; row < numRows; row++) locks[row] = readRow(br);
		}
		catch(Exception e) {
			throw new RuntimeException("Could not load map " + s, e);
		}
	}
	
	private int[] readRow(BufferedReader br) throws IOException {
		// The line is trimmed and split on runs of whitespace. Tokens past numCols are ignored,
		// and too few tokens throw an exception, which loadMap() wraps.
		String[] tokens = br.readLine().trim().split("\\s+");
		int[] row = new int[numCols];
		for(int col = 0; col < numCols; col++) row[col] = Integer.parseInt(tokens[col]);
		return row;
	}
	
	// Centres the board across the screen, in the space below the top bar.
	public void init() {
		// An 8 by 9 board of 40-pixel tiles gives x = (640 - 320) / 2 = 160 and y = 80 + (480 - 80
		// - 360) / 2 = 100.
		x = (GamePanel.WIDTH - numCols * tileSize) / 2;
		y = TOPBAR + (GamePanel.HEIGHT - TOPBAR - numRows * tileSize) / 2;
	}
	
	public int getNumRows() { return numRows; }
	public int getNumCols() { return numCols; }
	public int getTileSize() { return tileSize; }
	public int getTileX(int row, int col) { return x + col * tileSize; }
	public int getTileY(int row, int col) { return y + row * tileSize; }
	public int getTileState(int row, int col) { return map[row][col]; }
	/**
	 * Setting the state to 1 turns a goal tile (3) into a plain tile, so it is drawn with the
	 * plain image from then on.
	 */
	public void convert(int row, int col) { map[row][col] = 1; }
	public boolean getTileLocked(int row, int col) { return locks[row][col] == 1; }
	public void setTileLocked(int row, int col, boolean b) { locks[row][col] = b ? 1 : 0; }
	
	// New gems enter where the cell above has no tile.
	public boolean getTileSpawn(int row, int col) {
		// Row 0 always spawns. Cell 1,0 spawns when cell 0,0 has no tile.
		return row == 0 || map[row - 1][col] == 0;
	}
	
	public void draw(Graphics2D g) {
		for(int row = 0; row < numRows; row++) {
			for(int col = 0; col < numCols; col++) {
				// Goal tiles use frame 1 and every other non-zero state uses frame 0. Cells with
				// state 0 are not drawn, so the background shows through.
				if(map[row][col] != 0) g.drawImage(Content.Tiles[map[row][col] == 3 ? 1 : 0], getTileX(row, col), getTileY(row, col), null);
			}
		}
	}

}
