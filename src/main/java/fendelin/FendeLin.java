package fendelin;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameLoopCanvas;
import unnamed.LanguageMenu;

/**
 * This is the application's main entry point. MIDlet starts up here.
 */
public class FendeLin extends MIDlet {
    // The application's canvas
    private GameLoopCanvas canvas;
    
    /**
     * Constructs the MIDlet, which prepares the application canvas.
     */
    public FendeLin() {
        super();
        
        // The language menu comes first so that a language is set in Strings before any screen
        // looks up translated text.
        canvas = new GameLoopCanvas(false, this, 30);
        canvas.setScreen(new LanguageMenu());
    }
    
    /**
     * Called when the MIDlet should start or resume its activity.
     */
    public void startApp() {
        // Set the application's current display to be the canvas and resume
        // its game loop.
        Display.getDisplay(this).setCurrent(canvas);
        // The canvas is made current before its loop resumes. startApp also runs again after a
        // pause, so this is also what restarts the loop.
        canvas.resume();
    }

    /**
     * Called when the MIDlet should pause its activity.
     */
    public void pauseApp() {
        // Pause the canvas's game loop.
        canvas.pause();
    }

    /**
     * Called when the MIDlet is ready to be destroyed.
     */
    public void destroyApp(boolean unconditional) { /* ignore */ }
}
