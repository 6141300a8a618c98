package unnamed;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * One boulder in the front layer, where 1 marks a boulder and 0 an empty cell; only cells with
 * wall tile 3 can be entered.
 */
public final class Boulder
{
	/**
	 * Boulder position in tile cells on the layers passed to fall and slide.
	 */
	private int col;
	private int row;
	private boolean moving;
	/**
	 * Set by fall when the boulder lands on the player; this class never clears it.
	 */
	public boolean crushedPlayer = false;
	
	public Boulder(int c, int r)
	{
		setPosition(c, r);
		moving = false;
	}
	
	private void setPosition(int c, int r)
	{
		col = c;
		row = r;
	}
	
	/**
	 * Moves at most one row per call and returns true only if the boulder moved. The player cell
	 * is pixels divided by sprite size, e.g. x 35 with width 16 is column 2.
	 */
	public final boolean fall(TiledLayer wall, TiledLayer boxes, Sprite player)
	{
		boolean moved = false;
		// The cell below must hold no boulder and have wall tile 3 before the boulder falls.
		if (boxes.getCell(col, row + 1) == 0 && wall.getCell(col, row + 1) == 3)
		{
			// The player stands directly under the boulder, so the boulder drops onto them only if it
			// was already falling.
			if (player.getX() / player.getWidth() == col && player.getY() / player.getHeight() == row + 1)
			{
				if (moving)
				{
					crushedPlayer = true;
					moved = true;
					
					// Drop the boulder
					boxes.setCell(col, row, 0);
					// Clearing the old cell before row changes keeps the boulder in exactly one
					// cell of the map.
					row++;
					boxes.setCell(col, row, 1);
					// Play sound
					SoundManager.getInstance().playRock();
				}
			}
			else
			{
				moved = true;
				
				// Drop the boulder
				boxes.setCell(col, row, 0);
				row++;
				boxes.setCell(col, row, 1);
				// Staying true lets the next call crush a player who steps into the cell below.
				moving = true;
				// One row above the bottom, the rock sound plays as the boulder lands.
				if (row == wall.getRows() - 2)
				{
					// Play sound
					SoundManager.getInstance().playRock();
				}
			}
		}
		else
		{
			// A boulder that was falling and is now stopped plays its landing sound once.
			if (moving)
			{
				// Play sound
				SoundManager.getInstance().playRock();
			}
			// A resting boulder never crushes; it must drop through at least one free row first.
			moving = false;
		}
		return moved;
	}
	
	public final void slide(TiledLayer wall, TiledLayer boxes, Sprite player)
	{
		// Only a boulder resting on another boulder slides sideways. It tries the right side first
		// and goes left only if the right is blocked.
		if (!moving && boxes.getCell(col, row + 1) == 1)
		{
			// Try to move to right
			boolean moved = false;
			// Both the side cell and the cell below it must be empty tile 3, and the player must
			// not stand in the target cell.
			if (boxes.getCell(col + 1, row + 1) == 0 && wall.getCell(col + 1, row + 1) == 3 && boxes.getCell(col + 1, row) == 0 && wall.getCell(col + 1, row) == 3 && (player.getX() / player.getWidth() != col + 1 || player.getY() / player.getHeight() != row))
			{
				boxes.setCell(col, row, 0);
				col++;
				boxes.setCell(col, row, 1);
				moved = true;
				
				// The next fall then counts as already falling: a player in the cell below is
				// crushed.
				moving = true;
			}
			
			// Try to move to left
			if (!moved)
			{
				// Reached only when the right side failed, so col is still the original column.
				if (boxes.getCell(col - 1, row + 1) == 0 && wall.getCell(col - 1, row + 1) == 3 && boxes.getCell(col - 1, row) == 0 && wall.getCell(col - 1, row) == 3 && (player.getX() / player.getWidth() != col - 1 || player.getY() / player.getHeight() != row))
				{
					boxes.setCell(col, row, 0);
					col--;
					boxes.setCell(col, row, 1);
					
					moving = true;
				}
			}
		}
	}
}
