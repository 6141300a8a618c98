/*
 * Shows a level picker with Load and Back items and keeps the highest unlocked level as one int
 * record in the TDELevels store. The constructor reads that level, raises it by one when the level
 * just finished was the last unlocked one, and saves it. update moves the highlight and the level
 * number and switches screens, while paint also shows a registration hint. The cap on unlocking is
 * 5 unless a TDRegister store holds exactly one record, which raises it to 25.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class LevelSelectScreen extends Screen
{
	private Image titleImage;
	
	private int selected = 0;
	private int level;
	/**
	 * Highest level the player may start, read from record 1 of TDELevels; stays 1 if nothing can
	 * be read.
	 */
	private int unlockedLevel = 1;
	private int maxLevel = 25;
	/**
	 * Unlock cap; below maxLevel in the demo, so the picker can show levels that can never be
	 * unlocked.
	 */
	private int demoLevel = 5;

	public LevelSelectScreen(boolean levelCompleted, int playedLevel)
	{
		// Określenie maksymalnego levelu na podstawie wersji gry
		try
		{
			if (RecordStoreHelper.open("TDRegister", false))
			{
				// Na pełną wersję czekały wszystkie 25. levele!
				if (RecordStoreHelper.getRecordCount() == 1)
				{
					demoLevel = 25;
				}
				RecordStoreHelper.close();
			}

			RecordStore recordStore = RecordStore.openRecordStore("TDELevels", true);
			
			// A fresh store gets one record holding 1, the starting unlockedLevel, so loadLevel
			// has a record to read.
			if (recordStore.getNumRecords() == 0)
			{
				// Create levels data
				createLevelRecord(recordStore, unlockedLevel);
	        }
	        
			// Get level
			unlockedLevel = loadLevel(recordStore);
	        
			// Example with cap 5: unlocked 3 and level 3 finished saves 4; finishing level 2, or
			// finishing 5 at the cap, saves nothing.
			if (levelCompleted)
			{
				// Check if completed level was last unlocked
				if (playedLevel == unlockedLevel)
				{
					// Must check if level is maxed out, if is don't increase level!
					if (unlockedLevel != maxLevel && unlockedLevel != demoLevel)
					{
						// Save level only if successfully completed
						unlockedLevel++;
						saveLevel(recordStore, unlockedLevel);
					}
				}
			}
			recordStore.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		level = unlockedLevel;
	}

	public final void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.drawImage(titleImage, canvas.getWidth() / 2, 10, Graphics.HCENTER | Graphics.TOP);
		
		setItemColor(0, g);
		// Three labels: levels up to unlockedLevel are plain, those up to demoLevel say Locked,
		// higher ones say NotInDemo. With cap 5 and unlocked 2, level 2 is plain, 4 is Locked and
		// 7 is NotInDemo.
		g.drawString(level <= unlockedLevel ? Strings.get("Level") + " : " + level + "/" + maxLevel : level <= demoLevel ? Strings.get("Level") + " : " + level + "/" + maxLevel + " (" + Strings.get("Locked") + ")" : Strings.get("Level") + " : " + level + "/" + maxLevel + " (" + Strings.get("NotInDemo") + ")", canvas.getWidth() / 2, 68, Graphics.HCENTER | Graphics.BASELINE);

		setItemColor(1, g);
		g.drawString(Strings.get("Load"), canvas.getWidth() / 2, 86, Graphics.HCENTER | Graphics.BASELINE);

		setItemColor(2, g);
		g.drawString(Strings.get("Back"), canvas.getWidth() / 2, 104, Graphics.HCENTER | Graphics.BASELINE);
		
		// W wersji demo pojawia się info na temat zarejestrowania!
		if (RecordStoreHelper.open("TDRegister", false))
		{
			// The hint shows when TDRegister opens with no records, and also through the else
			// branch when it cannot be opened, either because it is missing or because
			// RecordStoreHelper already holds another store.
			if (RecordStoreHelper.getRecordCount() == 0)
			{
				g.setColor(0x888888);
				g.drawString(Strings.get("RegisterAt"), canvas.getWidth() / 2, 130, Graphics.HCENTER | Graphics.BASELINE);
				g.drawString("www.studio-register.example", canvas.getWidth() / 2, 148, Graphics.HCENTER | Graphics.BASELINE);
			}
			RecordStoreHelper.close();
		}
		else
		{
			g.setColor(0x888888);
			g.drawString(Strings.get("RegisterAt"), canvas.getWidth() / 2, 130, Graphics.HCENTER | Graphics.BASELINE);
			g.drawString("www.studio-register.example", canvas.getWidth() / 2, 148, Graphics.HCENTER | Graphics.BASELINE);
		}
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
			// Three items wrap: down from 2 gives 3 - 3 = 0, and up from 0 gives 3 + -1 = 2.
			if (selected >= 3)
			{
				selected = 3 - selected; // RESET
			}

			// Grajek dżwięku migotającego
			SoundManager.getInstance().playMenu();
		}
		else if (KeyState.isPressed(GameCanvas.UP_PRESSED))
		{
			selected--;
			if (selected < 0)
			{
				selected = 3 + selected;
			}

			// Grajek dżwięku migotającego
			SoundManager.getInstance().playMenu();
		}
		else if (KeyState.isPressed(GameCanvas.RIGHT_PRESSED))
		{
			if (selected == 0)
			{
				// Zmienia level, ale tylko do maksymalnego
				level++;
				// Level is clamped to 1..maxLevel; the menu sound plays only when the number
				// actually changed.
				if (level > maxLevel)
				{
					level = maxLevel;
				}
				else
				{
					// Grajek dżwięku migotającego
					SoundManager.getInstance().playMenu();
				}
			}
		}
		else if (KeyState.isPressed(GameCanvas.LEFT_PRESSED))
		{
			if (selected == 0)
			{
				level--;
				if (level < 1)
				{
					level = 1;
				}
				else
				{
					// Grajek dżwięku migotającego
					SoundManager.getInstance().playMenu();
				}
			}
		}
		// Not chained to the arrow keys, so Fire on the same frame as a move acts on the newly
		// highlighted item.
		if (KeyState.isPressed(GameCanvas.FIRE_PRESSED))
		{
			if (selected == 0)
			{
				if (level <= unlockedLevel)
				{
					canvas.setScreen(new LevelScreen(level));
				}
			}
			else if (selected == 1)
			{
				// Only if has save data it should continue!
				if (SaveData.hasSaveData())
				{
					canvas.setScreen(new LevelScreen());
				}
			}
			else if (selected == 2)
			{
				canvas.setScreen(new MainMenuScreen());
			}
		}
		// Must run after every isPressed above so the next frame compares against this one.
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
	
    /**
     * Overwrites record 1 with the level as a 4-byte big-endian int; on failure the error is
     * dropped and the old value stays.
     */
    private static void saveLevel(RecordStore recordStore, int levelToSave)
    {
		try
		{
	    	ByteArrayOutputStream	recelem	= new ByteArrayOutputStream();
			DataOutputStream		dos		= new DataOutputStream(recelem);
			
			dos.writeInt(levelToSave);
			dos.flush();
			
			byte[] recdata = recelem.toByteArray();
			recordStore.setRecord(1, recdata, 0, recdata.length);
			recelem.close();
			dos.close();
		}
		catch (Exception e)
		{
			e.toString();
		}
    }
    
    /**
     * Appends the level as a 4-byte record; only called on an empty store, so it becomes the
     * record 1 that loadLevel and saveLevel use.
     */
    private static void createLevelRecord(RecordStore recordStore, int levelValue)
    {
		try
		{
	    	ByteArrayOutputStream	recelem	= new ByteArrayOutputStream();
			DataOutputStream		dos		= new DataOutputStream(recelem);
			
			dos.writeInt(levelValue);
			dos.flush();
			
			byte[] recdata = recelem.toByteArray();
			recordStore.addRecord(recdata, 0, recdata.length);
			recelem.close();
			dos.close();
		}
		catch (Exception e)
		{
			e.toString();
		}
    }
    
    private static int loadLevel(RecordStore r)
    {
    	int levelValue = 1;
		try
		{
			byte[] recdata = new byte [50];
			// The stream wraps recdata before getRecord fills it, which works because both use the
			// same array; only the first 4 bytes are read.
			ByteArrayInputStream bais = new ByteArrayInputStream(recdata);
			DataInputStream dis = new DataInputStream(bais);

			r.getRecord(1, recdata, 0);
			levelValue = dis.readInt();
			
			bais.close();
			dis.close();
		}
		catch (Exception e)
		{
    		e.toString();		
		}
		return levelValue;
    }
}
