/*
 * Runs a registration screen where the user builds a serial number one digit at a time, checks it
 * against a fixed value and records success in the "TDRegister" record store. Three display states
 * are used: 0 shows the entry menu, 1 a rejection message and 2 a thank-you, and load() jumps
 * straight to 2 when the store already holds exactly one record. Each frame update() polls keys,
 * moves a four-item cursor and acts on fire. A wrong serial starts a thread on run(), which waits
 * delayMillis and then asks the canvas for the main menu. Screen changes only store a pending
 * screen, which the game loop swaps in on its next pass.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class RegisterScreen extends Screen implements Runnable
{

    private Image titleImage;
    /**
     * Digits entered so far: starts empty, gains one character per fire on item 0 and loses its
     * last character per fire on item 1.
     */
    private String serialNumber;
    /**
     * Digit shown between the arrows, kept in 0..9 by wrapping in both directions.
     */
    private int currentDigit;
    /**
     * Selected menu item: 0 digit picker, 1 remove, 2 accept, 3 back, in the order paint draws
     * them.
     */
    private int cursor;
    /**
     * How long run() waits after a rejected serial before leaving; the constructor sets it to 2000
     * ms.
     */
    private long delayMillis;
    //0 for display
    private int state;
    public Thread timerThread;

    public final void paint(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        //draw the logo
        g.drawImage(titleImage, canvas.getWidth()/2, 10, Graphics.HCENTER | Graphics.TOP);
        //draw the rest of the text depending on state
        g.setColor(0x888888);
        // Each of the four items is drawn white when the cursor is on it and grey otherwise, so
        // item order here must match the cursor numbering.
        if (state == 0)
        {
            g.drawString("S/N : " + serialNumber, canvas.getWidth()/2, 60, Graphics.HCENTER | Graphics.TOP);
            setItemColor(0, g);
            g.drawString("< " + Integer.toString(currentDigit) + " >", canvas.getWidth()/2, 85, Graphics.HCENTER | Graphics.TOP);
            setItemColor(1, g);
            g.drawString(Strings.get("Remove"), canvas.getWidth()/2, 100, Graphics.HCENTER | Graphics.TOP);
            setItemColor(2, g);
            g.drawString(Strings.get("Accept"), canvas.getWidth()/2, 132, Graphics.HCENTER | Graphics.TOP);
            setItemColor(3, g);
            g.drawString(Strings.get("Back"), canvas.getWidth()/2, 150, Graphics.HCENTER | Graphics.TOP);
        }
        else if (state == 1)
        {
            g.drawString(Strings.get("WrongSN"), canvas.getWidth()/2, 60, Graphics.HCENTER | Graphics.TOP);
        }
        else if (state == 2)
        {
            g.drawString(Strings.get("BuyThank"), canvas.getWidth()/2, 60, Graphics.HCENTER | Graphics.TOP);
        }
    }

    private void setItemColor(final int optionIndex, final Graphics g)
    {
        if (cursor == optionIndex)
        {
            g.setColor(0xffffff);
        }
        else
        {
            g.setColor(0x888888);
        }
    }

    public final void update()
    {
        // Key state is refreshed before any isPressed check in this frame.
        KeyState.poll(canvas);
        
        if (state == 2)
        {
            //if they have registered then the fire key leaves this screen
            if (KeyState.isPressed(GameCanvas.FIRE_PRESSED))
            {
                //main menu
                canvas.setScreen(new MainMenuScreen());
            }
        }
        else
        {
            if (KeyState.isPressed(GameCanvas.DOWN_PRESSED))
            {
                //next option
		cursor ++;
		// Wraps past the last item: a cursor of 3 becomes 4, and 4 - 4 gives 0; the menu sound
		// plays only when no wrap happened.
		if (cursor >= 4)
                {
		    cursor = 4 - cursor;
		}
                else
                {
                    SoundManager.getInstance().playMenu();
                }
            }
            else if (KeyState.isPressed(GameCanvas.UP_PRESSED))
            {
                //prev option
                cursor --;
		// Wraps before the first item: -1 + 4 gives 3, again with no sound on the wrap.
		if (cursor < 0)
                {
		    cursor += 4;
		}
                else
                {
                    SoundManager.getInstance().playMenu();
                }
            }
            else if (KeyState.isPressed(GameCanvas.RIGHT_PRESSED))
            {
                //change digit
		if (cursor == 0)
                {
                    currentDigit ++;
                    if (currentDigit == 10)
                    {
                        currentDigit = 0;
                    }
                    SoundManager.getInstance().playMenu();
                }
            }
            else if (KeyState.isPressed(GameCanvas.LEFT_PRESSED))
            {
                //change digit
                if (cursor == 0)
                {
                    currentDigit --;
                    if (currentDigit == -1)
                    {
                        currentDigit = 9;
                    }
                    SoundManager.getInstance().playMenu();
                }
            }
            // This is a separate if rather than part of the direction chain, so fire and a
            // direction pressed in the same frame both take effect.
            if (KeyState.isPressed(GameCanvas.FIRE_PRESSED))
            {
                if (cursor == 0)
                {
                    serialNumber = serialNumber + Integer.toString(currentDigit);
                    SoundManager.getInstance().playMenu();
                }
                else if (cursor == 1)
                {
                    // Guards the substring call, which would get an end index of -1 on an empty
                    // serial.
                    if (serialNumber.length() != 0)
                    {
                        serialNumber = serialNumber.substring(0, serialNumber.length() - 1);
                    }
                }
                else if (cursor == 2)
                {
                    //check serial number
                    if (serialNumber.equals("505026542"))
                    {
                        // The state changes before the store is touched, so the thank-you shows
                        // even if the store cannot be opened.
                        state = 2;
                        //then write that we are registered
                        if (RecordStoreHelper.open("TDRegister", true))
                        {
                            // The record holds a single boolean; load() only counts records and
                            // never reads this value.
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            DataOutputStream dos = new DataOutputStream(baos);
                            try
                            {
                                dos.writeBoolean(true);
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            RecordStoreHelper.addRecord(baos);
                            //close persistence
                            RecordStoreHelper.close();
                        }
                    }
                    else
                    {
                        //wait a moment and then return to main
                        timerThread = new Thread(this);
                        // state becomes 1 so the rejection message is painted during the delay in
                        // run().
                        timerThread.start();
                        state = 1;
                    }
                }
                else if (cursor == 3)
                {
                    canvas.setScreen(new MainMenuScreen());
                }
            }
        }
        // Runs at the end of every path, including state 2, after all key checks for the frame.
        KeyState.updateKeys();
    }

    public final void load()
    {
        //check if we are registered
        if (RecordStoreHelper.open("TDRegister", false))
        {
            //get the record store size
            int recordCount = RecordStoreHelper.getRecordCount();
            // Only a count of exactly one marks the game as registered; zero or any other count
            // leaves the entry menu.
            if (recordCount == 1)
            {
                state = 2;
            }
            RecordStoreHelper.close();
        }
        //load the image
        try
        {
            // If loading fails the exception is printed and titleImage stays null.
            titleImage = Image.createImage("/Title.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public final void unload()
    {
        titleImage = null;
    }

    public RegisterScreen()
    {
        serialNumber = "";
        currentDigit = 0;
        cursor = 0;
        delayMillis = 2000;
        //0 for display
        state = 0;
    }

    /**
     * Even when the sleep is interrupted, the screen still switches to the main menu.
     */
    public final void run()
    {
        try
        {
            Thread.sleep(delayMillis);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        canvas.setScreen(new MainMenuScreen());
    }
}
