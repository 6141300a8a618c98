/*
 * Turns the canvas key bitmask into one-frame presses: call poll first each frame, then isPressed,
 * then updateKeys last.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

public final class KeyState
{
	private static int prevKeys = 0;
	private static int keyStates = 0;
	
	private KeyState()
	{
	}
	
	public static void poll(GameCanvas canvas)
	{
		keyStates = canvas.getKeyStates();
	}

	public static boolean isPressed(int keyCode)
	{
		return (keyStates & keyCode) != 0 && (prevKeys & keyCode) == 0;
	}
	
	public static void updateKeys()
	{
		prevKeys = keyStates;
	}
}
