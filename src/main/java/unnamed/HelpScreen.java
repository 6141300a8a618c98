package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class HelpScreen extends Screen {
    /// Screen Overriden Methods ///
    
    /**
     * Draws the screen.
     */
    public final void paint(Graphics g) {
        // Draw the background
        g.setColor(0x000000);
        // The whole canvas is cleared every frame before drawing.
        g.fillRect(0, 0, super.canvas.getWidth(), super.canvas.getHeight());

        // Draw the title
        g.drawImage(titleImage, super.canvas.getWidth() / 2, 10, Graphics.TOP | Graphics.HCENTER);

        // Draw the text panel
        textPanel.paint(g);
    }

    /**
     * Updates the screen.
     */
    public final void update() {
        // Get the keys
        KeyState.poll(super.canvas);

        // If down is pressed, scroll the text down
        if(KeyState.isPressed(GameCanvas.DOWN_PRESSED)) {
            textPanel.pageDown();
            SoundManager.getInstance().playMenu();
        }
        // Otherwise, if up is pressed, scroll the text up
        else if(KeyState.isPressed(GameCanvas.UP_PRESSED)) {
            textPanel.pageUp();
            SoundManager.getInstance().playMenu();
        }
        // Otherwise, if fire is pressed, leave the help
        else if(KeyState.isPressed(GameCanvas.FIRE_PRESSED)) {
            // Return to main menu
            super.canvas.setScreen(new MainMenuScreen());
        }

        // This runs at the end of every update, even after switching screens.
        KeyState.updateKeys();
    }

    /**
     * Loads the assets.
     */
    public final void load() {
        try {
            // Load title
            titleImage = Image.createImage("/Title.png");
            
            // Create the panel
            textPanel = new ScrollableTextBox(5, 38, super.canvas.getWidth() - 5, super.canvas.getHeight() - 2 - Font.getDefaultFont().getHeight());
            // The text panel is set up before wrapText, so the text is laid out with these
            // settings.
            textPanel.highlightEnabled = false;
            textPanel.hasBackground = true;
            textPanel.hasBorder = true;
            
            // Text
            textPanel.wrapText(Strings.get("HelpMsg"));
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unloads the assets.
     */
    public final void unload() {}
    
    
    /// Private Members ///
    
    // The images
    private Image titleImage;
    
    // Text box
    private ScrollableTextBox textPanel;
}
