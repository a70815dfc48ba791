/*
 * A form for creating a table in the current room: up and down move a highlighted row, fire edits
 * the bet or password through a prompt or flips the play-against-machine flag, and the left soft
 * key sends request 16 with bet, password and a 1/0 machine flag. getInstance keeps one lazily
 * made instance, and onShow resets every field each time it is shown.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import unnamed.GeomUtil;
import unnamed.TextInput;

/**
 * The form that creates a table (request 16) in the room entered: its bet, its password, and for
 * the games the machine plays, a game against the machine. The answer brings the table.
 */
public final class CreateRoomScreen extends Screen {

	private static CreateRoomScreen instance;

	private int row;
	private int bet;
	private String password = "";
	private boolean vsMachine;

	private CreateRoomScreen() {
		inputField = new TextInput(screenWidth() - 6, 17, GameCanvas.inputFont);
		inputField.attach(GameCanvas.canvas);
	}

	public static CreateRoomScreen getInstance() {
		if (instance == null) {
			instance = new CreateRoomScreen();
		}
		return instance;
	}

	public void onShow() {
		row = 0;
		// The bet starts at the first entry of betLimits().
		bet = GameCanvas.betLimits()[0];
		password = "";
		vsMachine = false;
		super.onShow();
	}

	private int rowCount() {
		// The machine row exists only for modes with a machine opponent; handleKey and paint both
		// use this count.
		return GameTable.hasMachineOpponent(GameCanvas.gameMode) ? 3 : 2;
	}

	public void refreshMenu() {
		if (!isPopupActive()) {
			setSoftKeys(1, 1, 1, "T\u1ea1o b\u00e0n", "Tr\u1edf v\u1ec1", "S\u1eeda");
		} else {
			super.refreshMenu();
		}
	}

	public void handleKey(int action) {
		if (action == 0) {
			// Adding rowCount before subtracting keeps the remainder non-negative: with 3 rows, up
			// from row 0 gives (0+3-1)%3 = 2, the last row.
			row = (row + rowCount() - 1) % rowCount();
		} else if (action == 1) {
			row = (row + 1) % rowCount();
		}
	}

	protected void onSelect() {
		if (row == 0) {
			showPrompt(TextField.NUMERIC, "Ti\u1ec1n c\u01b0\u1ee3c:", InputMode.BET_INPUT);
		} else if (row == 1) {
			showPrompt(TextField.ANY, "M\u1eadt kh\u1ea9u:", InputMode.PASSWORD);
		} else {
			vsMachine = !vsMachine;
		}
	}

	protected void onInputSubmit(String text) {
		if (inputMode == InputMode.PASSWORD) {
			password = text;
		} else {
			try {
				// Text that is not a number, such as "abc", leaves the previous bet in place.
				bet = Integer.parseInt(text.trim());
			} catch (NumberFormatException e) {
				// the bet stays as it was
			}
		}
	}

	/** The left soft key creates the table. */
	protected void onOptionKey() {
		// With watchedId -1, the game start judges the side from the current user's id rather than
		// a watched player's.
		GameTable.watchedId = -1;
		GameCanvas.sendRequest(this, 16, true,
				new Object[] { new Integer(bet), password, new Integer(vsMachine ? 1 : 0) });
	}

	public void paint(Graphics g) {
		paintBackground(g);
		paintTitle(g, "T\u1ea1o b\u00e0n " + GameTable.modeNameLong(GameCanvas.gameMode));
		String[] texts = { "Ti\u1ec1n c\u01b0\u1ee3c: " + GeomUtil.formatNumber(bet, '.') + "$",
				"M\u1eadt kh\u1ea9u: " + (password.length() == 0 ? "kh\u00f4ng" : "***"),
				"Ch\u01a1i v\u1edbi m\u00e1y: " + (vsMachine ? "C\u00f3" : "Kh\u00f4ng") };
		// texts always holds three lines, but only rowCount() are drawn, so the machine line stays
		// hidden when the mode has no machine opponent.
		for (int i = 0; i < rowCount(); i++) {
			int y = headerHeight + 4 + i * 22;
			if (i == row) {
				g.setColor(0x9C4E00);
				g.fillRect(0, y, screenWidth(), 22);
			}
			GameCanvas.textRenderer.drawString(g, texts[i], 4, y + 11, Graphics.LEFT | Graphics.VCENTER);
		}
		paintSoftKeys(g);
		paintPopups(g);
	}
}
