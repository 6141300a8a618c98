/*
 * Logo screen that draws the logo centred on black and, from a background thread, switches to the
 * main menu after 2000 ms; update does nothing.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Ekran przedstawiający logo
 * 
 */
public final class SplashScreen extends Screen implements Runnable
{
	private long delay = 2000;
	public Thread thread;
	public Image image;
	
	public final void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0,canvas.getWidth(), canvas.getHeight());
		g.drawImage(image, canvas.getWidth() / 2, canvas.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	}
	
	public final void update()
	{
	}
	
	public final void run()
	{
		try
		{
			Thread.sleep(delay);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		// Reached even when the sleep is interrupted, so the menu still follows.
		canvas.setScreen(new MainMenuScreen());
	}
	
	public final void load()
	{
		thread = new Thread(this);
		thread.start();
		// Builds the shared sound players while the logo is showing.
		SoundManager.getInstance();
		try
		{
			image = Image.createImage("/Logo.png");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public final void unload()
	{
		image = null;
	}
}
