package unnamed;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * A block whose column and row are kept as tile cells. In the block map, 4 marks a block and 0
 * marks no block. The block moves by rewriting its own cell in that map.
 */
public final class RisingBlock {
    /// Constructors ///
    
    public RisingBlock(int startX, int startY) {
        // The block starts at rest, so it never crushes a digger directly above it on its first
        // step.
        setPosition(startX, startY);
        rising = false;
    }


    /// Methods ///
    
    /**
     * Tries to make the block rise the empty distance of one block.
     * @param tile1 The background tile map.
     * @param tile2 The block tile map.
     * @param digger The sprite for the digger.
     * @return True if it rose, false otherwise.
     */
    public final boolean rise(TiledLayer tile1, TiledLayer tile2, Sprite digger) {
        // Value in return
        boolean result = false;
        
        // If the block is free to go upward
        if((tile2.getCell(column, row - 1) == 0) && (tile1.getCell(column, row - 1) == 3)) {
            // If the digger is on the square it would rise into
            if((digger.getX() / digger.getWidth() == column) && ((digger.getY() / digger.getHeight()) == row - 1)) {
                // But if we're already rising, we'll just end up hitting the digger, but still rising
                if(rising) {
                    // crushedPlayer is only ever set true here and is never cleared by this class.
                    crushedPlayer = result = true;
                    // Rise, sort of. We may not be moving BUT it will appear so since we're rising and setting our position.
                    tile2.setCell(column, row, 0);
                    // The old cell is emptied before row changes, so the block is never drawn in
                    // two cells.
                    --row;
                    // The block now holds the digger's cell.
                    tile2.setCell(column, row, 4);
                    
                    // Rock sound!
                    SoundManager.getInstance().playRock();
                }
            }
            // If it's not blocked by the digger, all is normal!
            else {
                result = true;
                
                // Keep rising until we're stopped
                tile2.setCell(column, row, 0);
                --row;
                tile2.setCell(column, row, 4);

                // Are we rising yet?
                rising = true;

                // Do we have to tell the player that the block is rising?
                if(row == 1) {
                    // Rock sound as the block reaches row 1, besides the one played when it stops.
                    SoundManager.getInstance().playRock();
                }
            }
        }
        // If the block simply cannot rise any further, it has stopped
        else {
            // Play a sound if we were rising
            if(rising) {
                // The sound plays once, when a rising block stops; a resting block stays silent.
                SoundManager.getInstance().playRock();
            }
            
            // No longer rising
            rising = false;
        }
        
        // True only when the row changed.
        return result;
    }

    /**
     * Slides a resting block sideways off another block when the space
     * beside it is free and not occupied by the digger.
     * @param tile1 The background tile map.
     * @param tile2 The block tile map.
     * @param digger The sprite for the digger.
     */
    public final void slide(TiledLayer tile1, TiledLayer tile2, Sprite digger) {
        // A block that is still rising never slides. Its rise must stop first.
        if(!rising) {
            // A block only slides while it is resting on another block.
            if((tile2.getCell(column, row - 1) == 4)) {
                // Has anything been done?
                boolean done = false;

                // Check the right
                if((tile2.getCell(column + 1, row - 1) == 0) && (tile1.getCell(column + 1, row - 1) == 3) && (tile2.getCell(column + 1, row) == 0) && (tile1.getCell(column + 1, row) == 3) && !((digger.getX() / digger.getWidth() == column + 1) && (digger.getY() / digger.getHeight() == row))) {
                    // The target cell must be free, and so must the cell above it, so the block
                    // can rise from there next.
                    tile2.setCell(column, row, 0);
                    ++column;
                    // done keeps the left test below from checking cells around the new column.
                    tile2.setCell(column, row, 4);
                    
                    // Done.
                    done = true;
                    
                    // We're now rising!
                    rising = true;
                }
                // Check the left
                if(!done && (tile2.getCell(column - 1, row - 1) == 0) && (tile1.getCell(column - 1, row - 1) == 3) && (tile2.getCell(column - 1, row) == 0) && (tile1.getCell(column - 1, row) == 3) && !((digger.getX() / digger.getWidth() == column - 1) && (digger.getY() / digger.getHeight() == row))) {
                    tile2.setCell(column, row, 0);
                    --column;
                    // rising makes the next rise call crush a digger in the cell above the new
                    // position.
                    tile2.setCell(column, row, 4);
                    
                    // We're now rising!
                    rising = true;
                }
            }
        }
    }
    
    /**
     * Sets the position of the block.
     * @param x The column.
     * @param y The row.
     */
    private void setPosition(int x, int y) {
        column = x;
        row = y;
    }

    /// Private Members ///
    
    // Row and column members
    private int row, column;
    
    // Whether the block is currently rising
    private boolean rising;
    
    
    // Whether the block has risen into the digger
    public boolean crushedPlayer = false;
}
