package unnamed;

/**
 * Mode 7 (3 Cây): no rules of its own are in the client, so the table is the server-driven betting
 * table of GameTableScreen (deal, bets, folds, each seat's result).
 */
public final class ModeSevenScreen extends GameTableScreen {
	private static ModeSevenScreen instance;

	public static ModeSevenScreen getInstance() {
		if (instance == null) {
			instance = new ModeSevenScreen();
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
