package unnamed;

/**
 * Mode 8 (Xì dách): no rules of its own are in the client, so the table is the server-driven betting
 * table of GameTableScreen (deal, bets, folds, each seat's result).
 */
public final class ModeEightScreen extends GameTableScreen {
	private static ModeEightScreen instance;

	public static ModeEightScreen getInstance() {
		if (instance == null) {
			instance = new ModeEightScreen();
		}
		return instance;
	}

	/**
	 * Frees the card images and drops the instance, so the next getInstance builds a fresh table.
	 */
	public static void releaseModeResources() {
		Card.releaseImages();
		instance = null;
	}
}
