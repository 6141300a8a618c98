package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts fendelin.FendeLin headless in MicroEmulator before each test and ends its game loop
 * after it; the helpers press keys and read the screens' state.
 */
public abstract class Phone
{
	protected GameLoopCanvas canvas;

	@Before
	public void startMidlet() throws Exception
	{
		Headless.main(new String[] {"--usesystemclassloader", "fendelin.FendeLin"});
		// getCurrent() stays null until the MIDlet sets its canvas, so the assignment is repeated
		// on every poll.
		await("the MIDlet's canvas", () -> (canvas = (GameLoopCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent()) != null);
		waitFor(LanguageMenu.class);
	}

	@After
	public void stopMidlet()
	{
		// Ends the game loop so it does not keep running after the test.
		canvas.quit();
	}

	/** Chooses a language (0 English, 1 Polski), accepts the sound question and waits for the main menu. */
	protected void toMainMenu(int language)
	{
		// Polski is one step below English in the language menu.
		if (language == 1)
		{
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
		waitFor(SoundOptionScreen.class);
		press(Canvas.FIRE);
		waitFor(MainMenuScreen.class);
	}

	/** Steps the main menu down to an item and chooses it. */
	protected void choose(int item)
	{
		for (int i = 0; i < item; i++)
		{
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
	}

	/** Record 1 of a record store as an int. */
	protected static int readRecord(String store) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore(store, false);
		try
		{
			// readInt needs at least 4 bytes in record 1; openRecordStore with false throws if the
			// store does not exist.
			return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt();
		}
		finally
		{
			rs.closeRecordStore();
		}
	}

	/** Writes an int as record 1 of a record store, as the game writes its level progress. */
	protected static void writeRecord(String store, int value) throws Exception
	{
		// Big-endian, matching DataInputStream.readInt: 258 becomes 0, 0, 1, 2.
		byte[] data = {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
		RecordStore rs = RecordStore.openRecordStore(store, true);
		// Record IDs start at 1, so the first addRecord to an empty store creates record 1.
		if (rs.getNumRecords() == 0)
		{
			rs.addRecord(data, 0, 4);
		}
		else
		{
			rs.setRecord(1, data, 0, 4);
		}
		rs.closeRecordStore();
	}

	/** Puts a screen on the canvas and waits until the loop has loaded it. */
	protected void show(Screen next)
	{
		await("the loop to take " + next, () -> {
			// The loop clears pendingScreen after loading, so a screen handed on meanwhile is lost.
			if (screen() != next && get(canvas, "pendingScreen") == null)
			{
				canvas.setScreen(next);
			}
			return screen() == next && get(canvas, "pendingScreen") == null;
		});
	}

	/** Presses and releases a key by its raw code, as the phone's keypad does. */
	protected static void pressCode(int keyCode)
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
	}

	/** Waits until a field of an object holds a value. */
	protected static void waitUntil(Object target, String name, Object value)
	{
		await(name + " to be " + value, () -> value.equals(get(target, name)));
	}

	/** The texts the current screen draws. */
	protected Vector drawnTexts()
	{
		final Vector drawn = new Vector();
		// Only drawString is recorded; fills, colours and images are ignored.
		canvas.paint(new Graphics()
		{
			public void setColor(int rgb) {}
			public void fillRect(int x, int y, int w, int h) {}
			public void drawImage(Image image, int x, int y, int anchor) {}
			public void drawString(String text, int x, int y, int anchor)
			{
				drawn.addElement(text);
			}
		});
		return drawn;
	}

	/** The screen the game loop runs now. */
	protected Object screen()
	{
		return get(canvas, "currentScreen");
	}

	/** Waits until the loop runs a screen of the class and has loaded it. */
	protected Object waitFor(Class screenClass)
	{
		await("a loaded " + screenClass.getName(), () -> screenClass.isInstance(screen()) && get(canvas, "pendingScreen") == null);
		return screen();
	}

	/**
	 * Once the loop has seen the key up, holds a game key until the loop has handled it, then
	 * lets it go.
	 */
	protected void press(int gameKey)
	{
		// Canvas.DOWN is 6, giving bit 64 of the loop's key mask.
		int bit = 1 << gameKey;
		// Without seeing the key up first, a repeated press of the same key would not count as a
		// new press.
		waitForKeys(bit, 0);
		MIDletBridge.getGameCanvasKeyAccess(canvas).recordKeyPressed(canvas, gameKey);
		// Released only after the loop has read it, so the press cannot fall between two frames.
		waitForKeys(bit, bit);
		MIDletBridge.getGameCanvasKeyAccess(canvas).recordKeyReleased(canvas, gameKey);
	}

	private void waitForKeys(int bit, int value)
	{
		await("the game loop to read key " + bit, () -> (((Integer) get(KeyState.class, null, "prevKeys")).intValue() & bit) == value);
	}

	/** Waits up to 10 s, a few milliseconds at a time, for a condition. */
	protected static void await(String what, BooleanSupplier condition)
	{
		// Failing after 10 s keeps a stuck game loop from hanging the test.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("waited in vain for " + what);
			}
			sleep();
		}
	}

	protected static Object get(Object target, String name)
	{
		return get(target.getClass(), target, name);
	}

	/**
	 * Passing the class lets static fields be read with a null target, as with KeyState.prevKeys.
	 * getDeclaredField does not search superclasses.
	 */
	protected static Object get(Class type, Object target, String name)
	{
		try
		{
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	protected static void sleep()
	{
		try
		{
			Thread.sleep(5);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}
}
