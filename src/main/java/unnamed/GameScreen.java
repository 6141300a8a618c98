package unnamed;

/**
 * A screen that reads its canvas as display; setScreen hands it on under both names.
 */
public abstract class GameScreen extends Screen
{
	public GameLoopCanvas display;
}
