/*
 * Draws a rectangle of text lines split into fixed-size pages, with an optional background,
 * border, page arrows and a highlighted line. Callers add text through wrapText, which breaks a
 * string into lines that fit the inner width using the default font and appends them to the lines
 * vector. pageUp and pageDown move currentPage, and paint draws only the slice of lines for that
 * page. lineHeight and linesPerPage are fixed in the constructor, so later changes to the public
 * paddings do not change how many lines a page holds. The page count is cached and recomputed only
 * after wrapText resets it. The arrow sprite is static and shared by every box.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ScrollableTextBox
{
    public int left;
    public int top;
    public int right;
    public int bottom;
    private int backgroundColor;
    public boolean hasBackground;
    private int borderColor;
    public boolean hasBorder;
    private int textColor;
    public boolean highlightEnabled;
    /**
     * Index within the current page, not within lines; pageUp moves it to the new page's last line
     * and pageDown to its first.
     */
    private int selectedLine;
    private int selectedColor;
    /**
     * Despite the name, this is only the fill colour of the selection bar behind the highlighted
     * line.
     */
    private int normalColor;
    private boolean showSelectionBar;
    /**
     * Entries are Strings or null; a null entry, added by wrapText(null), takes a line's height
     * but draws nothing.
     */
    public Vector lines = new Vector();
    //0 and 3 draw left aligned, 1 and 2 centered; 2 and 3 also center vertically
    private int alignment;
    //used to save cycles
    private int pageCount;
    //space at top and bottom for arrows
    public int topPadding = 10;
    public int bottomPadding = 10;
    public int leftPadding = 5;
    public int rightPadding = 5;
    //which page we are on
    private int currentPage = 0;
    private boolean showVerticalArrows = true;
    private boolean showHorizontalArrows = false;
    //the arrow sprite
    private static Sprite arrowSprite = null;

    public ScrollableTextBox(int left, int top, int right, int bottom)
    {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        backgroundColor = 0x111111;
        borderColor = 0x888888;
        textColor = 0x888888;
        hasBackground = false;
        hasBorder = false;
        alignment = 0;
        highlightEnabled = false;
        selectedLine = 0;
        selectedColor = 0xffffff;
        normalColor = 0x333333;
        showSelectionBar = false;
        lineHeight = Font.getDefaultFont().getHeight();
        // Example: top 0, bottom 100 and paddings of 10 leave 80 pixels, so a 16-pixel font gives
        // 80/16 = 5 lines per page.
        linesPerPage = (bottom - top - topPadding - bottomPadding)/lineHeight;
        pageCount = -1;
        // The sprite is loaded once for all boxes; after a failed load it stays null and the next
        // constructor tries again.
        if (arrowSprite == null)
        {
            try
            {
                //load the sprite
                arrowSprite = new Sprite(Image.createImage("/arrows.png"), 8, 8);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Working values for paint kept as fields; getPageLineCount also overwrites pageStart, pageEnd
     * and pageLineCount.
     */
    private int lineHeight;
    private int linesPerPage;
    private int pageStart;
    private int pageEnd;
    private int pageLineCount;
    private int drawY;
    private int lineInPage;
    private String currentLine;
    private int lineIndex;

    public final void paint(Graphics g)
    {
        if (hasBackground)
        {
            g.setColor(backgroundColor);
            g.fillRect(left, top, right - left, bottom - top);
        }
        if (hasBorder)
        {
            g.setColor(borderColor);
            g.drawRect(left, top, right - left, bottom - top);
        }
        g.setColor(textColor);
        
        //lines to draw
        pageStart = currentPage * linesPerPage;
        // Example: page 2 with 5 lines per page covers indices 10 to 14, and the end is clipped to
        // lines.size() on a short last page.
        pageEnd = pageStart + linesPerPage;
        if (pageEnd > lines.size())
        {
            pageEnd = lines.size();
        }
        //page line count
        pageLineCount = pageEnd - pageStart;
        
        //the first line we are going to draw at
        drawY = top + topPadding;
        //nudge lines up if drawing centered, so the block of lines sits around the middle of the box
        if (alignment == 2 || alignment == 3)
        {
            // Example: top 0, bottom 100, three 16-pixel lines gives 50 - 16 - 8 = 26, so lines
            // fill 26 to 74 around the middle at 50. With an even count the block sits half a line
            // above centre.
            drawY = (top + (bottom - top)/2 - (pageLineCount/2)*lineHeight - lineHeight/2);
        }
        
        //draw the arrows
        if (showVerticalArrows)
        {
            //up arrow
            if (pageStart != 0)
            {
                //we are not on the first page - draw arrow
                //up arrow
                arrowSprite.setFrame(2);
                // Subtracting 4, half of the 8-pixel frame width, centres the arrow horizontally.
                arrowSprite.setPosition(left + (right - left)/2 - 4, top + 2);
                arrowSprite.paint(g);
            }
            //down arrow
            if (pageEnd < lines.size())
            {
                //we are not on the last page - draw remaining arrow
                arrowSprite.setFrame(3);
                arrowSprite.setPosition(left + (right - left)/2 - 4, bottom - 10);
                arrowSprite.paint(g);
            }
        }
        if (showHorizontalArrows)
        {
            if (pageStart != 0)
            {
                //we are not on the first page - draw arrow
                //left arrow
                arrowSprite.setFrame(0);
                arrowSprite.setPosition(left + 2, top + (bottom - top)/2 - 4);
                arrowSprite.paint(g);
            }
            //right arrow
            if (pageEnd < lines.size())
            {
                //we are not on the last page - draw remaining arrow
                arrowSprite.setFrame(1);
                arrowSprite.setPosition(right - 10, top + (bottom - top)/2 - 4);
                arrowSprite.paint(g);
            }
        }

        // Counts lines within the page so it can be compared with selectedLine.
        lineInPage = 0;
        for (lineIndex = pageStart; lineIndex < pageEnd; lineIndex++)
        {
            // With highlighting off, every line keeps the textColor set before the arrows were
            // drawn.
            if (highlightEnabled)
            {
                if (lineInPage == selectedLine)
                {
                    if (showSelectionBar)
                    {
                        //fill it in
                        g.setColor(normalColor);
                        g.fillRect(left + leftPadding, drawY, (right - left) - leftPadding - rightPadding, lineHeight);
                    }
                    g.setColor(selectedColor);
                }
                else
                {
                    g.setColor(textColor);
                }
            }
            currentLine = (String)lines.elementAt(lineIndex);
            if (currentLine != null)
            {
                //draw aligned
                if (alignment == 0 || alignment == 3)
                {
                    //left alignment
                    g.drawString(currentLine, left + leftPadding, drawY, Graphics.TOP | Graphics.LEFT);
                }
                else if (alignment == 1 || alignment == 2)
                {
                    //center alignment
                    g.drawString(currentLine, left + (right - left)/2, drawY, Graphics.TOP | Graphics.HCENTER);
                }
            }
            // drawY advances even for null lines, so blank entries still take up a row.
            drawY = drawY + lineHeight;
            lineInPage++;
        }
    }

    /**
     * Returns true when the text was split over several lines or was null. Spaces are separate
     * tokens that are appended like words, so a line may end with a space or the next line may
     * start with one. Each pass either appends a token or flushes the current line; after a flush
     * the builder is empty, so the next token is always appended and the loop always advances.
     */
    public final boolean wrapText(String line)
    {
        boolean wrapped = false;
        if (line != null)
        {
            StringBuffer builder = new StringBuffer();
            int index = 0;
            Font f = Font.getDefaultFont();
            while (index < line.length())
            {
                int wordLen = measureWordLength(index, line);
                String word = line.substring(index, index + wordLen);
                //a word wider than the box goes alone on a line of its own
                if (builder.length() == 0 || f.stringWidth(builder.toString()) + f.stringWidth(word) <= right - left - leftPadding - rightPadding)
                {
                    //no wordwrap yet
                    //set the line
                    builder.append(word);
                    index = index + wordLen;
                }
                else
                {
                    //wrapped
                    wrapped = true;
                    //gotta wordwrap
                    lines.addElement(builder.toString());
                    builder.setLength(0);
                }
            }
            // The last partial line is always added, so an empty string adds one empty line and
            // returns false.
            lines.addElement(builder.toString());
        }
        else
        {
            wrapped = true;
            //add the blank line to Vector
            lines.addElement(null);
        }
        //invalidate page count
        pageCount = -1;
        return wrapped;
    }

    /**
     * Returns the length of the token at index: a run of non-space characters, or 1 for a space.
     * For "ab cd" it gives 2 at index 0, 1 at index 2 and 2 at index 3.
     */
    private static int measureWordLength(int index, String line)
    {
        int wordLen = 0;
        for (int i = index; i < line.length(); i++)
        {
            if (line.charAt(i) == ' ')
            {
                if (wordLen == 0)
                {
                    wordLen++;
                }
                break;
            }
            else
            {
                wordLen++;
            }
        }
        return wordLen;
    }

    public final void pageUp()
    {
        if (currentPage > 0)
        {
            currentPage--;
            // Uses the already decremented currentPage, so the selection lands on the last line of
            // the page just moved to.
            selectedLine = getPageLineCount() - 1;
        }
    }

    public final void pageDown()
    {
        // With 11 lines and 5 per page there are 3 pages, so pageDown stops once currentPage
        // reaches 2.
        if (currentPage < getPageCount() - 1)
        {
            currentPage++;
            selectedLine = 0;
        }
    }

    private int getPageCount()
    {
        if (pageCount == -1)
        {
            // Counts one page, plus one more for each full page's worth of lines beyond the first.
            // Example with 5 per page: 0 to 5 lines give 1 page, 10 lines give 2 and 11 lines give
            // 3.
            pageCount = 1;
            //number of lines per page
            for (int i = linesPerPage; i < lines.size(); i += linesPerPage)
            {
                pageCount++;
            }
        }
        return pageCount;
    }

    private int getPageLineCount()
    {
        // Uses the same page bounds as paint, so both agree on how many lines the current page
        // holds.
        pageStart = currentPage * linesPerPage;
        pageEnd = pageStart + linesPerPage;
        if (pageEnd > lines.size())
        {
            pageEnd = lines.size();
        }
        //page line count
        pageLineCount = pageEnd - pageStart;
        return pageLineCount;
    }
}
