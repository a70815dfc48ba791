package unnamed;

/**
 * Mode 9 (Liêng): no rules of its own are in the client, so the table is the server-driven betting
 * table of GameTableScreen (deal, bets, folds, each seat's result).
 */
public final class ModeNineScreen extends GameTableScreen {
	private static ModeNineScreen instance;

	public static ModeNineScreen getInstance() {
		if (instance == null) {
			instance = new ModeNineScreen();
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
