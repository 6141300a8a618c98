package unnamed;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class BoxPusher
{
	/**
	 * Box position in tile cells on the layers passed to push and moveSideways.
	 */
	private int col;
	private int row;
	private boolean moving;
	public boolean finished = false;
	
	public BoxPusher(int c, int r)
	{
		setPosition(c, r);
		moving = false;
	}
	
	private void setPosition(int c, int r)
	{
		col = c;
		row = r;
	}
	
	public final boolean push(TiledLayer wall, TiledLayer boxes, Sprite player)
	{
		boolean pushed = false;
		// The cell below must hold no box and have wall tile 3 before the box falls.
		if (boxes.getCell(col, row + 1) == 0 && wall.getCell(col, row + 1) == 3)
		{
			// The player stands directly under the box, so the box drops onto them only if it was
			// already falling.
			if (player.getX() / player.getWidth() == col && player.getY() / player.getHeight() == row + 1)
			{
				if (moving)
				{
					finished = true;
					pushed = true;
					
					// Push the box
					boxes.setCell(col, row, 0);
					row++;
					boxes.setCell(col, row, 1);
					// Play sound
					SoundManager.getInstance().playRock();
				}
			}
			else
			{
				pushed = true;
				
				// Push the box
				boxes.setCell(col, row, 0);
				row++;
				boxes.setCell(col, row, 1);
				moving = true;
				// One row above the bottom, the rock sound plays as the box lands.
				if (row == wall.getRows() - 2)
				{
					// Play sound
					SoundManager.getInstance().playRock();
				}
			}
		}
		else
		{
			// A box that was falling and is now stopped plays its landing sound once.
			if (moving)
			{
				// Play sound
				SoundManager.getInstance().playRock();
			}
			moving = false;
		}
		return pushed;
	}
	
	public final void moveSideways(TiledLayer wall, TiledLayer boxes, Sprite player)
	{
		// Only a box resting on another box slides sideways. It tries the right side first and
		// goes left only if the right is blocked.
		if (!moving && boxes.getCell(col, row + 1) == 1)
		{
			// Try to move to right
			boolean pushed = false;
			// Both the side cell and the cell below it must be empty tile 3, and the player must
			// not stand in the target cell.
			if (boxes.getCell(col + 1, row + 1) == 0 && wall.getCell(col + 1, row + 1) == 3 && boxes.getCell(col + 1, row) == 0 && wall.getCell(col + 1, row) == 3 && (player.getX() / player.getWidth() != col + 1 || player.getY() / player.getHeight() != row))
			{
				boxes.setCell(col, row, 0);
				col++;
				boxes.setCell(col, row, 1);
				pushed = true;
				
				moving = true;
			}
			
			// Try to move to left
			if (!pushed)
			{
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
