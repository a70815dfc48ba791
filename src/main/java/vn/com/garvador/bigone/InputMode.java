package vn.com.garvador.bigone;

/**
 * What a screen's text prompt is for (Screen.inputMode), so its onInputSubmit knows what to do
 * with the text.
 */
public final class InputMode {

	/** A sum of money to transfer to the selected user. */
	public static final int AMOUNT = 1;
	/** The password of the table to join. */
	public static final int PASSWORD = 2;
	/** Why the selected user is reported. */
	public static final int REPORT = 3;
	/** A game table's bet, chat line and table password. */
	public static final int BET_INPUT = 4;
	/**
	 * The chat line and the table password prompts of a game table.
	 */
	public static final int CHAT_INPUT = 5;
	public static final int PASSWORD_INPUT = 6;
	/** A table game's bet prompt while playing. */
	public static final int PLAYING = 7;
	/** A new name for an album, the name of a new album, a file name for a saved photo. */
	public static final int RENAME = 8;
	public static final int NEW_ALBUM = 9;
	public static final int FILE_NAME = 10;

	/**
	 * A holder of constants only; never instantiated.
	 */
	private InputMode() {
	}
}
