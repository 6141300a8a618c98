/*
 * Lazily builds one shared set of sound players. The constructor picks the first supported format
 * among AMR-WB, AMR and WAV, then creates and realizes three players from bundled resources. Each
 * play method starts its player unless sound is switched off, setup failed, or that player is
 * already playing.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager
{
	private Player goldPlayer;
	private Player rockPlayer;
	private Player menuPlayer;
	private static SoundManager instance;
	/**
	 * False when no format is supported or creating or realizing a player threw; every play method
	 * then returns at once.
	 */
	private boolean ready;

	private SoundManager()
	{
		try
		{
			// Set before creation. If a player throws, the catch blocks set it false again.
			ready = true;
			// Only the first matching branch builds players, so the order of these checks sets
			// which format is preferred.
			if (AudioSupport.isAmrWbSupported())
			{
				goldPlayer = Manager.createPlayer(SoundManager.class.getResourceAsStream("/gold.awb"), "audio/amr-wb");
				rockPlayer = Manager.createPlayer(SoundManager.class.getResourceAsStream("/rock.awb"), "audio/amr-wb");
				menuPlayer = Manager.createPlayer(SoundManager.class.getResourceAsStream("/menu.awb"), "audio/amr-wb");
				goldPlayer.realize();
				rockPlayer.realize();
				menuPlayer.realize();
			}
			else if (AudioSupport.isAmrSupported())
			{
				goldPlayer = Manager.createPlayer(SoundManager.class.getResourceAsStream("/gold.amr"), "audio/amr");
				rockPlayer = Manager.createPlayer(SoundManager.class.getResourceAsStream("/rock.amr"), "audio/amr");
				menuPlayer = Manager.createPlayer(SoundManager.class.getResourceAsStream("/menu.amr"), "audio/amr");
				goldPlayer.realize();
				rockPlayer.realize();
				menuPlayer.realize();
			}
			else if (AudioSupport.isWavSupported())
			{
				goldPlayer = Manager.createPlayer(SoundManager.class.getResourceAsStream("/gold.wav"), "audio/x-wav");
				rockPlayer = Manager.createPlayer(SoundManager.class.getResourceAsStream("/rock.wav"), "audio/x-wav");
				menuPlayer = Manager.createPlayer(SoundManager.class.getResourceAsStream("/menu.wav"), "audio/x-wav");
				goldPlayer.realize();
				rockPlayer.realize();
				menuPlayer.realize();
			}
			else
			{
				ready = false;
			}
		}
		catch (MediaException e)
		{
			ready = false;
			e.printStackTrace();
		}
		catch (IOException e)
		{
			ready = false;
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized so two first calls from different threads cannot build two instances.
	 */
	public static synchronized SoundManager getInstance()
	{
		if (instance == null)
		{
			instance = new SoundManager();
		}
		return instance;
	}
	
	public final void playRock()
	{
		if (!Settings.soundEnabled || !ready)
		{
			return;
		}

		try
		{
			// A call while the sound is still playing is ignored rather than restarted; prefetch
			// readies the realized player before start.
			if (rockPlayer.getState() != Player.STARTED)
			{
				rockPlayer.prefetch();
				rockPlayer.start();
			}
		}
		catch (MediaException e)
		{
		}
	}
	
	public final void playGold()
	{
		if (!Settings.soundEnabled || !ready)
		{
			return;
		}

		try
		{
			// Same rule as playRock: no restart while playing, and media errors are dropped.
			if (goldPlayer.getState() != Player.STARTED)
			{
				goldPlayer.prefetch();
				goldPlayer.start();
			}
		}
		catch (MediaException e)
		{
		}
	}
	
	public final void playMenu()
	{
		if (!Settings.soundEnabled || !ready)
		{
			return;
		}

		try
		{
			if (menuPlayer.getState() != Player.STARTED)
			{
				menuPlayer.prefetch();
				menuPlayer.start();
			}
		}
		catch (MediaException e)
		{
		}
	}
}
