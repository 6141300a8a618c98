/*
 * Sound settings screen with two items: a Yes/No line whose Fire flips the global sound switch at
 * once, and Accept, which only moves on to the splash screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Ekran ustawień dźwięku
 * 
 */
public final class SoundOptionScreen extends Screen
{
	private Image titleImage;
	
	/**
	 * Starts on Accept, so an immediate Fire leaves the setting unchanged.
	 */
	private int selected = 1;
	
	public final void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.drawImage(titleImage, canvas.getWidth() / 2, 10, Graphics.HCENTER | Graphics.TOP);
		
		setItemColor(0, g);
		g.drawString(Settings.soundEnabled ? Strings.get("SoundQuestion") + " : " + Strings.get("Yes") : Strings.get("SoundQuestion") + " : " + Strings.get("No"), canvas.getWidth() / 2, 68, Graphics.HCENTER | Graphics.BASELINE);

		setItemColor(1, g);
		g.drawString(Strings.get("Accept"), canvas.getWidth() / 2, 86, Graphics.HCENTER | Graphics.BASELINE);
	}
	
	private void setItemColor(int itemID, Graphics g)
	{
		int color = selected == itemID ? 0xffffff : 0x888888;
		g.setColor(color);
	}
	
	public final void update()
	{
		KeyState.poll(canvas);
		if (KeyState.isPressed(GameCanvas.DOWN_PRESSED))
		{
			selected++;
			// Two items wrap: down from 1 gives 2 - 2 = 0, and up from 0 gives 2 + -1 = 1.
			if (selected >= 2)
			{
				selected = 2 - selected; // RESET
			}
		}
		else if (KeyState.isPressed(GameCanvas.UP_PRESSED))
		{
			selected--;
			if (selected < 0)
			{
				selected = 2 + selected;
			}
		}
		// Tested even after an arrow key on the same frame, so it acts on the newly highlighted
		// item.
		if (KeyState.isPressed(GameCanvas.FIRE_PRESSED))
		{
			if (selected == 0)
			{
				Settings.soundEnabled = !Settings.soundEnabled;
			}
			else if (selected == 1)
			{
				canvas.setScreen(new SplashScreen());
			}
		}
		KeyState.updateKeys();
	}
	
	public final void load()
	{
		try
		{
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
}
