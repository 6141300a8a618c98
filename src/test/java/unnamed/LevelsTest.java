/*
 * Drives levels through Phone's key helpers and reads LevelScreen's private fields by reflection.
 * The tests cover digging, gold, falling boulders, rising blocks, teleporters, look mode, the
 * in-level menu and the level progress held as record 1 of "TDELevels". Most tests write a
 * progress value first, and the level select then opens on that level. A cell is 16 pixels, so
 * tile coordinates come from dividing sprite positions by 16.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Test;

public class LevelsTest extends Phone
{
	/**
	 * Tile index of a dug cell in backLayer. Undug dirt reads 1 there, as after a restart.
	 */
	private static final int DUG = 3;
	/**
	 * Gold tile in frontLayer, where 0 is an empty cell.
	 */
	private static final int GOLD = 2;
	private static final int BLOCK = 4;

	/** Writes the level progress, opens level select from the main menu and starts its level. */
	private LevelScreen startLevel(int unlocked) throws Exception
	{
		// The progress is written before New game (item 0) is chosen, so the level select opens on
		// level unlocked and FIRE starts it.
		toMainMenu(0);
		writeRecord("TDELevels", unlocked);
		choose(0);
		waitFor(LevelSelectScreen.class);
		press(Canvas.FIRE);
		return (LevelScreen) waitFor(LevelScreen.class);
	}

	private static int cell(LevelScreen level, String layer, int x, int y)
	{
		// getCell gives the tile index at column x, row y.
		return ((TiledLayer) get(level, layer)).getCell(x, y);
	}

	private static String playerCell(LevelScreen level)
	{
		Sprite player = (Sprite) get(level, "playerSprite");
		// Pixel position over the 16-pixel cell size. For example, a sprite at 32,16 gives "2,1".
		return player.getX() / 16 + "," + player.getY() / 16;
	}

	/** Chooses an item of the in-level menu that * opens. */
	private void menu(LevelScreen level, int item)
	{
		// The star is not a game key, so it goes in as a raw code. Waiting for inMenu makes the
		// DOWN presses move the menu cursor rather than the player. Items are 0 back to game, 1
		// save, 2 load, 3 restart, 4 back to menu.
		pressCode(Canvas.KEY_STAR);
		waitUntil(level, "inMenu", Boolean.TRUE);
		for (int i = 0; i < item; i++)
		{
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
	}

	/** All gold is taken: level select opens on the level the progress store unlocks. */
	private void assertClearedAndUnlocked(LevelScreen level, int unlocked) throws Exception
	{
		// remainingGoals reaching 0 means every gold tile was taken.
		assertEquals(0, get(level, "remainingGoals"));
		LevelSelectScreen select = (LevelSelectScreen) waitFor(LevelSelectScreen.class);
		assertEquals(unlocked, readRecord("TDELevels"));
		assertEquals(unlocked, get(select, "level"));
	}

	@Test
	public void levelSelectStartsOnlyUnlockedLevelsOfTheDemo()
	{
		toMainMenu(0);
		choose(0);
		LevelSelectScreen select = (LevelSelectScreen) waitFor(LevelSelectScreen.class);
		press(Canvas.RIGHT);
		// With no progress record, only level 1 is open, so one step right shows level 2 as locked
		// and FIRE leaves the select screen in place.
		assertTrue(drawnTexts().contains("Level : 2/25 (Locked)"));
		press(Canvas.FIRE);
		assertSame(select, screen());
		// Four more steps go from level 2 to 6, past the demo's five levels.
		for (int i = 0; i < 4; i++)
		{
			press(Canvas.RIGHT);
		}
		assertTrue(drawnTexts().contains("Level : 6/25 (Not in demo)"));
		press(Canvas.FIRE);
		assertSame(select, screen());
		// Five steps left go from 6 back to 1. Its levelIndex is 0, so the index is zero based.
		for (int i = 0; i < 5; i++)
		{
			press(Canvas.LEFT);
		}
		press(Canvas.FIRE);
		assertEquals(0, get(waitFor(LevelScreen.class), "levelIndex"));
	}

	@Test
	public void clearingLevelOneUnlocksLevelTwo() throws Exception
	{
		LevelScreen level = startLevel(1);
		// A wall blocks the way down, so the player stays on the start cell 1,1.
		press(Canvas.DOWN);
		assertEquals("wall below the start", "1,1", playerCell(level));
		// The first step right moves the player to 2,1 and turns its dirt into a dug cell. The
		// second step takes the gold at 3,1, leaving one of level 1's two gold tiles.
		press(Canvas.RIGHT);
		assertEquals(DUG, cell(level, "backLayer", 2, 1));
		press(Canvas.RIGHT);
		assertEquals(1, get(level, "remainingGoals"));
		assertEquals(0, cell(level, "frontLayer", 3, 1));
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.RIGHT);
		press(Canvas.RIGHT);
		assertClearedAndUnlocked(level, 2);
	}

	@Test
	public void fallingBoulderKillsThePlayerAndUnlocksNothing() throws Exception
	{
		LevelScreen level = startLevel(2);
		// Level 2 has a boulder at 4,1. One step down sets it falling, it lands at 4,3 and kills
		// the player. The loop then goes back to level select by itself, and the progress stays 2.
		assertEquals(1, cell(level, "frontLayer", 4, 1));
		press(Canvas.DOWN);
		waitFor(LevelSelectScreen.class);
		assertEquals(Boolean.TRUE, get(level, "playerDead"));
		assertEquals(1, cell(level, "frontLayer", 4, 3));
		assertEquals(2, readRecord("TDELevels"));
	}

	@Test
	public void blockRisesIntoDugCellAndTeleporterMovesToItsPair() throws Exception
	{
		LevelScreen level = startLevel(3);
		// Right, left, left ends on 1,3, so the player digs 3,3, steps back out, and the block
		// below at 3,4 rises into the dug cell.
		press(Canvas.RIGHT);
		press(Canvas.LEFT);
		press(Canvas.LEFT);
		assertEquals(BLOCK, cell(level, "frontLayer", 3, 3));
		assertEquals(0, cell(level, "frontLayer", 3, 4));
		assertEquals("1,3", playerCell(level));
		// Fire on the teleporter at 1,3 moves the player to its pair at 6,6.
		press(Canvas.FIRE);
		assertEquals("6,6", playerCell(level));
	}

	@Test
	public void demoUnlocksNothingPastLevelFive() throws Exception
	{
		// Level 5 is the demo's last. Eight steps right and two down collect all its gold, yet the
		// progress stays 5 and the select stays on level 5.
		LevelScreen level = startLevel(5);
		for (int i = 0; i < 8; i++)
		{
			press(Canvas.RIGHT);
		}
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		assertClearedAndUnlocked(level, 5);
	}

	@Test
	public void lookModeShiftsTheViewAndFireCentresIt() throws Exception
	{
		LevelScreen level = startLevel(4);
		Object view = get(level, "layerManager");
		// viewX lives in layerManager's own class, so it is read through the class-and-target form
		// of get.
		int centred = ((Integer) get(view.getClass(), view, "viewX")).intValue();
		pressCode(Canvas.KEY_POUND);
		waitUntil(level, "lookMode", Boolean.TRUE);
		// In look mode, right shifts the view one 16-pixel cell while the player stays on 2,5.
		press(Canvas.RIGHT);
		assertEquals(centred + 16, get(view.getClass(), view, "viewX"));
		assertEquals("2,5", playerCell(level));
		press(Canvas.FIRE);
		assertEquals(centred, get(view.getClass(), view, "viewX"));
		pressCode(Canvas.KEY_POUND);
		waitUntil(level, "lookMode", Boolean.FALSE);
	}

	@Test
	public void inLevelMenuSavesLoadsRestartsAndExits() throws Exception
	{
		LevelScreen level = startLevel(1);
		menu(level, 0);
		assertEquals(Boolean.FALSE, get(level, "inMenu"));
		// Moves to 2,1 before saving, so the save holds one dug cell and both gold tiles.
		press(Canvas.RIGHT);
		menu(level, 1);
		// Takes the gold at 3,1 after saving. Load (item 2) then restores remainingGoals to 2 and
		// the gold tile.
		press(Canvas.RIGHT);
		assertEquals(1, get(level, "remainingGoals"));
		menu(level, 2);
		assertEquals("2,1", playerCell(level));
		assertEquals(GOLD, cell(level, "frontLayer", 3, 1));
		assertEquals(DUG, cell(level, "backLayer", 2, 1));
		assertEquals(2, get(level, "remainingGoals"));
		// Restart puts back the level's start: player at 1,1 and undug dirt at 2,1.
		menu(level, 3);
		assertEquals("1,1", playerCell(level));
		assertEquals(1, cell(level, "backLayer", 2, 1));
		menu(level, 4);
		waitFor(MainMenuScreen.class);
		// Main menu item 1 is Load. It restores the game saved earlier in the level, after the
		// level was left.
		choose(1);
		level = (LevelScreen) waitFor(LevelScreen.class);
		assertEquals(0, get(level, "levelIndex"));
		assertEquals("2,1", playerCell(level));
	}

	@Test
	public void levelsFromTwentyOneLoadFromLittleEndianFilesAndRestart()
	{
		toMainMenu(0);
		for (int n = 21; n <= 25; n++)
		{
			// Built directly, bypassing level select and its locks. show waits until the loop has
			// loaded it.
			LevelScreen level = new LevelScreen(n);
			show(level);
			assertTrue(((TiledLayer) get(level, "backLayer")).getColumns() >= 20);
			assertTrue(((Integer) get(level, "remainingGoals")).intValue() > 0);
		}
		LevelScreen level = new LevelScreen(21);
		show(level);
		press(Canvas.RIGHT);
		// One step right digs 7,15. Restart (item 3) then returns the player to 6,15 and the dirt
		// to 7,15.
		assertEquals(DUG, cell(level, "backLayer", 7, 15));
		menu(level, 3);
		assertEquals("6,15", playerCell(level));
		assertEquals(1, cell(level, "backLayer", 7, 15));
	}
}
