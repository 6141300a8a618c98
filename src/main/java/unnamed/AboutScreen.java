package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class AboutScreen extends Screen {
    /// Screen Overriden Methods ///
    
    /**
     * Draws the screen.
     */
    public final void paint(Graphics g) {
        // Draw the background
        g.setColor(0x000000);
        g.fillRect(0, 0, super.canvas.getWidth(), super.canvas.getHeight());

        // Draw the title
        g.drawImage(titleImage, super.canvas.getWidth() / 2, 10, Graphics.TOP | Graphics.HCENTER);

        // Draw the text        
        g.setColor(0x888888);
        g.drawString(Strings.get("Author") + " : John Doe", super.canvas.getWidth() / 2, 68, Graphics.BASELINE | Graphics.HCENTER);
        g.drawString(Strings.get("Graphics") + " : J. Smith", super.canvas.getWidth() / 2, 68 + 17, Graphics.BASELINE | Graphics.HCENTER);
        
        // Draw the blinking back to menu text
        if(frameCounter % 10 == 0) {
            blinkOn = !blinkOn;
            frameCounter = 0;
        }
        if(blinkOn) {
            // The text is anchored to the bottom edge of the canvas.
            g.drawString(Strings.get("BackToMenu"), super.canvas.getWidth() / 2, super.canvas.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Updates the screen.
     */
    public final void update() {
        // Update frame counter
        ++frameCounter;
        
        // Get the keys
        KeyState.poll(super.canvas);

        // If fire is pressed, leave the about screen
        if(KeyState.isPressed(GameCanvas.FIRE_PRESSED)) {
            // Return to main menu
            super.canvas.setScreen(new MainMenuScreen());
        }

        KeyState.updateKeys();
    }

    /**
     * Loads the assets.
     */
    public final void load() {
        // Load the title
        try {
            // Load title
            titleImage = Image.createImage("/Title.png");
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unloads the assets.
     */
    public final void unload() {
        titleImage = null;
    }
    
    
    /// Private Members ///
    
    // The image
    private Image titleImage;
    
    // The frame counter and on/off of blinking
    private int frameCounter = 0;
    private boolean blinkOn = true;
}
