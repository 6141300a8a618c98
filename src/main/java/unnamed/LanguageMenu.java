package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class LanguageMenu extends Screen {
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

        // Draw the menu items
        for(int i = 0; i < languages.length; ++i) {
            // Highlight the selected item
            g.setColor((selected == i) ? 0xffffff : 0x888888);
            // Each item is 18 pixels below the last. With two items the baselines are at 68 and
            // 86.
            g.drawString(languages[i], super.canvas.getWidth() / 2, 68 + i * 18, Graphics.BASELINE | Graphics.HCENTER);
        }
    }

    /**
     * Updates the screen.
     */
    public final void update() {
        // Get the keys
        KeyState.poll(super.canvas);

        // If down is pressed, move the highlight down
        if(KeyState.isPressed(GameCanvas.DOWN_PRESSED)) {
            // This wraps around. From the last item, pressing down goes back to 0.
            ++selected;
            if(selected >= languages.length) {
                // Wrap to beginning
                selected -= languages.length;
            }
        }
        // Otherwise, if up is pressed, move the highlight up
        else if(KeyState.isPressed(GameCanvas.UP_PRESSED)) {
            -- selected;
            // Pressing up from item 0 goes to the last item, languages.length - 1.
            if(selected <0) {
                // Move to last item
                selected += languages.length;
            }
        }
        // Otherwise, if fire is pressed, select the current option
        else if(KeyState.isPressed(GameCanvas.FIRE_PRESSED)) {
            String language = null;
            
            // Pick the language code
            if(selected == 0) {
                language = "en_GB";
            }
            else if(selected == 1) {
                language = "pl_PL";
            }
            
            // Set the language
            Strings.setLanguage(language);

            // Go to the next menu
            super.canvas.setScreen(new SoundOptionScreen());
        }

        KeyState.updateKeys();
    }

    /**
     * Loads the assets.
     */
    public final void load() {
        // Request full screen
        super.canvas.setFullScreenMode(true);
        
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
    
    // List of languages to provide a menu
    private String[] languages = {"English", "Polski"};
    
    // The image
    private Image titleImage;
    
    // The selected item
    private int selected = 0;
}
