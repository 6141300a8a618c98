/*
 * Main menu of seven items in a left-aligned column 18 px apart, the selected one drawn white and
 * the rest grey. update moves the highlight with wrap-around and, on Fire, switches the canvas to
 * the matching screen, resumes a game when save data exists, or quits.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Ekran menu głównego
 * 
 */
public final class MainMenuScreen extends Screen
{
	private Image titleImage;
	private Image dwarfImage;
	
	/**
	 * Index of the highlighted item, 0 to 6, matching the ids passed to setItemColor in paint.
	 */
	private int selected = 0;
	
	public final void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.drawImage(titleImage, canvas.getWidth() / 2, 10, Graphics.HCENTER | Graphics.TOP);
		// The dwarf sits 5 px from the right edge and 23 px from the bottom, above the line drawn
		// along the bottom edge.
		g.drawImage(dwarfImage, canvas.getWidth() - 5, canvas.getHeight() - 5 - 18, Graphics.RIGHT | Graphics.BOTTOM);

		setItemColor(0, g);
		g.drawString(Strings.get("NewGame"), 5, 60, Graphics.LEFT | Graphics.TOP);

		setItemColor(1, g);
		g.drawString(Strings.get("Load"), 5, 78, Graphics.LEFT | Graphics.TOP);

		setItemColor(2, g);
		g.drawString(Strings.get("Options"), 5, 96, Graphics.LEFT | Graphics.TOP);

		setItemColor(3, g);
		g.drawString(Strings.get("Help"), 5, 114, Graphics.LEFT | Graphics.TOP);

		setItemColor(4, g);
		g.drawString(Strings.get("Credits"), 5, 132, Graphics.LEFT | Graphics.TOP);

		setItemColor(5, g);
		g.drawString(Strings.get("Register"), 5, 150, Graphics.LEFT | Graphics.TOP);

		setItemColor(6, g);
		g.drawString(Strings.get("Exit"), 5, 168, Graphics.LEFT | Graphics.TOP);

		g.setColor(0x888888);
		g.drawString("www.studio.example", canvas.getWidth() / 2, canvas.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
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
			// Down from 6 wraps to 7 - 7 = 0; the menu sound plays only on moves that do not wrap.
			if (selected >= 7)
			{
				selected = 7 - selected; // RESET
			}
			else
			{
				// Grajek dżwięku migotającego
				SoundManager.getInstance().playMenu();
			}
		}
		else if (KeyState.isPressed(GameCanvas.UP_PRESSED))
		{
			selected--;
			if (selected < 0)
			{
				// Up from 0 wraps to 7 + -1 = 6, again without the sound.
				selected = 7 + selected;
			}
			else
			{
				// Grajek dżwięku migotającego
				SoundManager.getInstance().playMenu();
			}
		}
		else if (KeyState.isPressed(GameCanvas.FIRE_PRESSED))
		{
			if (selected == 0)
			{
				// Passing false means no level counts as completed, so the selection screen saves
				// no unlock and ignores the 1.
				canvas.setScreen(new LevelSelectScreen(false, 1));
			}
			else if (selected == 1)
			{
				// Only if has save data it should continue!
				if (SaveData.hasSaveData())
				{
					// Without save data, Fire on Load does nothing.
					canvas.setScreen(new LevelScreen());
				}
			}
			else if (selected == 2)
			{
				canvas.setScreen(new OptionsScreen());
			}
			else if (selected == 3)
			{
				canvas.setScreen(new HelpScreen());
			}
			else if (selected == 4)
			{
				canvas.setScreen(new AboutScreen());
			}
			else if (selected == 5)
			{
				canvas.setScreen(new RegisterScreen());
			}
			else if (selected == 6)
			{
				canvas.quit();
			}
		}
		// Kept last so each isPressed check compares this frame's keys with the previous frame's.
		KeyState.updateKeys();
	}
	
	public final void load()
	{
		try
		{
			titleImage = Image.createImage("/Title.png");
			dwarfImage = Image.createImage("/Dwarf.png");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public final void unload()
	{
		titleImage = null;
		dwarfImage = null;
	}
}
