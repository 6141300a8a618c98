/*
 * Holds three parallel arrays (keys, English texts and Polish texts) and one static field that
 * points at the text array in use. setLanguage switches that field, and get finds a key's index by
 * a linear scan and returns the text at that index. The field starts on English, so get returns
 * English until setLanguage picks Polish.
 */
package unnamed;

/**
 * The texts that screens draw, in English and in Polish. Each text stands at the same index as
 * its key.
 */
public final class Strings
{
	/**
	 * Each of the three arrays holds 31 entries, matched index for index. A new key needs its
	 * texts at the same position in ENGLISH and POLISH, or get returns a neighbour's text or runs
	 * past the end.
	 */
	private static final String[] KEYS = {
		"Remove", "Accept", "Back", "WrongSN", "BuyThank", "SoundsEnabled", "Yes", "No",
		"ResetLevels", "NewGame", "Load", "Options", "Help", "Credits", "Register", "Exit",
		"SoundQuestion", "HelpMsg", "Author", "Graphics", "BackToMenu", "Level", "Locked",
		"NotInDemo", "RegisterAt", "LookMode", "LevelUnlocked", "PlayerKilled", "BackToGame",
		"Save", "Restart"
	};
	
	private static final String[] ENGLISH = {
		"Remove", "Accept", "Back", "Wrong serial number", "Thank you for buying", "Sounds", "Yes",
		"No", "Reset levels", "New game", "Load", "Options", "Help", "Credits", "Register", "Exit",
		"Sound",
		"Arrows move the dwarf and dig through the dirt. Collect all the gold to unlock the next "
			+ "level. Boulders fall and rising blocks climb into dug cells: never stand right "
			+ "under a falling boulder or above a rising block. Fire on a teleporter takes you to "
			+ "its pair. * opens the game menu. # toggles look mode, where the arrows move the "
			+ "view and fire centres it again.",
		"Author", "Graphics", "Back to menu", "Level", "Locked", "Not in demo", "Register at",
		"Look mode", "Level unlocked", "You were killed", "Back to game", "Save", "Restart"
	};
	
	private static final String[] POLISH = {
		"Usuń", "Akceptuj", "Wstecz", "Błędny numer seryjny", "Dziękujemy za zakup", "Dźwięki",
		"Tak", "Nie", "Resetuj poziomy", "Nowa gra", "Wczytaj", "Opcje", "Pomoc", "Autorzy",
		"Rejestracja", "Wyjście", "Dźwięk",
		"Strzałki poruszają krasnoludem i kopią ziemię. Zbierz całe złoto, aby odblokować "
			+ "kolejny poziom. Głazy spadają, a bloki wznoszą się do wykopanych pól: nie stój "
			+ "tuż pod spadającym głazem ani nad wznoszącym się blokiem. Ogień na teleporterze "
			+ "przenosi do jego pary. * otwiera menu gry. # włącza tryb podglądu, w którym "
			+ "strzałki przesuwają widok, a ogień znowu go wyśrodkowuje.",
		"Autor", "Grafika", "Powrót do menu", "Poziom", "Zablokowany", "Nie w demo",
		"Zarejestruj na", "Tryb podglądu", "Poziom odblokowany", "Zginąłeś", "Powrót do gry",
		"Zapisz", "Od nowa"
	};
	
	/**
	 * Static, so one setLanguage call changes the text for every screen from its next get onward.
	 */
	private static String[] texts = ENGLISH;
	
	private Strings()
	{
	}
	
	/**
	 * "pl_PL" chooses Polish; any other language English.
	 */
	public static void setLanguage(String language)
	{
		// The constant is the receiver, so a null language is not dereferenced and falls to
		// English.
		texts = "pl_PL".equals(language) ? POLISH : ENGLISH;
	}
	
	public static String get(String key)
	{
		// The first matching key wins. With 31 keys, a lookup costs at most 31 string compares.
		for (int i = 0; i < KEYS.length; i++)
		{
			if (KEYS[i].equals(key))
			{
				return texts[i];
			}
		}
		// An unknown or null key comes back unchanged, so a missing text shows its key instead of
		// failing. For example, get("Score") returns "Score".
		return key;
	}
}
