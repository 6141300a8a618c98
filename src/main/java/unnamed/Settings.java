/*
 * Global sound switch read by SoundManager and toggled by SoundOptionScreen.
 */
package unnamed;

public final class Settings
{
	private Settings()
	{
	}
	
	public static boolean soundEnabled = true;
}
