package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Runs the game loop on its own thread at a fixed frame rate. Screen changes are queued and
 * applied by the loop thread, never by the caller.
 */
public final class GameLoopCanvas extends GameCanvas implements Runnable {
   
    private boolean running = true;
    private static int fps;
    private static int frameDelay;
    private Thread loopThread;
    private MIDlet midlet;
    public boolean paused;
    public LevelScreen keyHandler = null;
    private Screen currentScreen;
    private Screen pendingScreen;
    
    public GameLoopCanvas(boolean suppressKeyEvents, MIDlet midlet, int fps){
        super(suppressKeyEvents);
        this.midlet = midlet;
        GameLoopCanvas.fps = fps;
        // Integer division, so 30 fps gives 33 ms per frame. An fps of 0 throws
        // ArithmeticException here.
        frameDelay = 1000/fps;
    }

    public final void pause() 
    {
        paused = true;
    }

    public final void resume() 
    {
        paused = false;
        // Only the first resume starts the thread; later calls just clear the paused flag.
        if (loopThread == null) 
        {
            loopThread = new Thread(this);
            loopThread.start();
        }
    }
    
    public final void hideNotify()
    {
        //we can pause the thread!
        paused = true;
    }
    
    public final void showNotify()
    {
        paused = false;
    }
    
    public final void quit() 
    {
        running = false;
        midlet.notifyDestroyed();
    }

    public final void run()
    {
        try
        {
            while (running)
            {
                if (!paused)
                {
                    //check to see if we need to change screens
                    if (pendingScreen != null)
                    {
                        //unload the old screen
                        if (currentScreen != null)
                        {
                            // The old screen is unloaded before the new one loads, both on the
                            // loop thread, so update never runs during the swap.
                            currentScreen.unload();
                        }

                        //assign the new screen
                        currentScreen = pendingScreen;

                        //load the new screen
                        currentScreen.load();

                        //clear the pending screen
                        pendingScreen = null;
                    }

                    // Timing starts after any screen load, so load time is not counted against the
                    // frame.
                    long lastFrameTime = System.currentTimeMillis();
                    
                    //update screen
                    if (currentScreen != null)
                    {
                        currentScreen.update();
                    }

                    //paint screen
                    repaint();
                    
                    //Get the time we finished
                    long fin = System.currentTimeMillis();
                    //If we need to wait, then lets do it
                    if ((fin - lastFrameTime) < frameDelay)
                    {
                        try
                        {
                            // Sleeps the rest of the frame budget: with 50 ms frames and 12 ms of
                            // work it sleeps 38 ms. An overrunning frame gets no sleep.
                            Thread.sleep(frameDelay - (fin - lastFrameTime));
                        }
                        catch (InterruptedException e) { }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception from a screen ends the loop.
            System.out.println("App exception: " + e);
            e.printStackTrace();
            //a frozen loop leaves the game unusable, so the MIDlet ends
            quit();
        }
    }

    public final void paint(Graphics g)
    {
        if (currentScreen != null)
        {
            currentScreen.paint(g);
        }
    }
    
    public final void setScreen(Screen screen)
    {
        //store the new screen, as well as a reference
        //back to this display object
        screen.canvas = this;
        // The screen is only queued here. A second call before the loop picks it up replaces the
        // first, which is then never loaded.
        pendingScreen = screen;
    }
    
    /**
     * Keys go only to keyHandler, not to the current screen. A null handler drops them.
     */
    public final void keyPressed(int keyCode){
        if(null != keyHandler){
            keyHandler.handleKey(keyCode);
        }
    }

}
