/*
 * Walks the menus from the language menu shown at startup, checking which screen class the loop
 * runs and reading private fields by reflection. Main menu items run 0 New game, 1 Load, 2
 * Options, 3 Help, 4 Credits, 5 Register, and Exit is reached by UP from the top item.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenusTest extends Phone
{
	@Test
	public void startsOnLanguageMenuThenSoundQuestionSplashAndMainMenu()
	{
		// FIRE on the first item picks English.
		press(Canvas.FIRE);
		waitFor(SoundOptionScreen.class);
		press(Canvas.FIRE);
		waitFor(SplashScreen.class);
		waitFor(MainMenuScreen.class);
	}

	@Test
	public void polskiMakesTheMenusPolish()
	{
		toMainMenu(1);
		Vector drawn = drawnTexts();
		// drawnTexts collects every string one paint of the current screen draws.
		assertTrue(drawn.toString(), drawn.contains("Nowa gra") && drawn.contains("Wyjście"));
		assertFalse(drawn.contains("New game"));
	}

	@Test
	public void optionsToggleSoundAndResetLevelsToOne() throws Exception
	{
		toMainMenu(0);
		writeRecord("TDELevels", 3);

		// In Options, the first item toggles sound on each FIRE. The second resets the progress to
		// 1 and returns to the main menu.
		choose(2);
		waitFor(OptionsScreen.class);
		press(Canvas.FIRE);
		assertFalse(Settings.soundEnabled);
		press(Canvas.FIRE);
		assertTrue(Settings.soundEnabled);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		waitFor(MainMenuScreen.class);
		assertEquals(1, readRecord("TDELevels"));
	}

	@Test
	public void helpPagesDownAndUpAndFireGoesBack()
	{
		toMainMenu(0);
		choose(3);
		HelpScreen help = (HelpScreen) waitFor(HelpScreen.class);
		Object box = get(help, "textPanel");
		press(Canvas.DOWN);
		assertEquals(1, get(box, "currentPage"));
		press(Canvas.UP);
		assertEquals(0, get(box, "currentPage"));
		press(Canvas.FIRE);
		waitFor(MainMenuScreen.class);
	}

	/**
	 * The timeout makes a wrap loop that never places the long word fail rather than hang.
	 */
	@Test(timeout = 10000)
	public void helpBoxPutsAWordWiderThanTheBoxOnALineOfItsOwn()
	{
		ScrollableTextBox box = new ScrollableTextBox(0, 0, 60, 100);
		box.wrapText("Dig teleporters");
		// The short word keeps its trailing space, and the word wider than 60 pixels gets a line
		// of its own.
		assertEquals(Arrays.asList("Dig ", "teleporters"), box.lines);
	}

	@Test
	public void creditsAndBack()
	{
		toMainMenu(0);
		choose(4);
		waitFor(AboutScreen.class);
		press(Canvas.FIRE);
		waitFor(MainMenuScreen.class);
	}

	@Test
	public void wrongSerialShowsWrongSerialAndReturnsToMainMenu() throws Exception
	{
		toMainMenu(0);
		choose(5);
		RegisterScreen register = (RegisterScreen) waitFor(RegisterScreen.class);
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals("1", get(register, "serialNumber"));
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		// state 1 is the wrong-serial step, after which the screen returns to the main menu
		// without creating TDRegister.
		assertEquals(1, get(register, "state"));
		waitFor(MainMenuScreen.class);
		// listRecordStores returns null when no store exists, so both cases are checked.
		String[] stores = RecordStore.listRecordStores();
		assertFalse(stores != null && Arrays.asList(stores).contains("TDRegister"));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception
	{
		toMainMenu(0);
		press(Canvas.UP);
		press(Canvas.FIRE);
		Thread loop = (Thread) get(canvas, "loopThread");
		// Waits up to 10 s for the game loop thread to end after Exit.
		loop.join(10000);
		assertFalse(loop.isAlive());
	}

	@Test
	public void loadWithoutASavedGameStaysOnTheMenu()
	{
		toMainMenu(0);
		choose(1);
		// No pending screen means Load queued no switch.
		assertNull(get(canvas, "pendingScreen"));
		assertTrue(screen() instanceof MainMenuScreen);
	}
}
