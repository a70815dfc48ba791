package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import unnamed.GeomUtil;
import unnamed.TextInput;

/**
 * Invites a user to play the chosen game at a new table of the room entered, at a bet (request 7;
 * the wait box waits for the answer and its "Hủy" withdraws the invitation). The answer brings the
 * table once the user has come.
 */
public final class InviteScreen extends Screen {

	private static InviteScreen instance;

	private int invitee;
	private int bet;
	private String title = "";

	private InviteScreen() {
		// The bet prompt's text box, 6 px narrower than the screen and 17 px high.
		inputField = new TextInput(screenWidth() - 6, 17, GameCanvas.inputFont);
		inputField.attach(GameCanvas.canvas);
	}

	public static InviteScreen getInstance() {
		if (instance == null) {
			instance = new InviteScreen();
		}
		return instance;
	}

	public void setInvitee(int userId) {
		invitee = userId;
	}

	/** Back to the lowest bet of the game. */
	public void resetBet() {
		// Before any answer to request 2, betRange is {0, 0}, so the bet becomes 0.
		bet = GameCanvas.betLimits()[0];
	}

	public void setTitle(String text) {
		title = text;
	}

	public void refreshMenu() {
		if (!isPopupActive()) {
			setSoftKeys(1, 1, 1, "M\u1eddi", "Tr\u1edf v\u1ec1", "S\u1eeda");
		} else {
			super.refreshMenu();
		}
	}

	/** Fire changes the bet. */
	protected void onSelect() {
		showPrompt(TextField.NUMERIC, "Ti\u1ec1n c\u01b0\u1ee3c:", InputMode.BET_INPUT);
	}

	protected void onInputSubmit(String text) {
		try {
			// Spaces around the number are ignored; empty or non-numeric text keeps the previous
			// bet.
			bet = Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			// the bet stays as it was
		}
	}

	protected void onOptionKey() {
		// -1 marks the coming table as one to play at, not to watch.
		GameTable.watchedId = -1;
		// The argument order is: invitee, bet, game, room.
		GameCanvas.sendRequest(this, 7, true, new Object[] { new Integer(invitee), new Integer(bet),
				new Integer(GameCanvas.gameMode), new Integer(GameCanvas.currentRoomId) });
	}

	public void paint(Graphics g) {
		paintBackground(g);
		paintTitle(g, title);
		int y = headerHeight + 6;
		GameCanvas.textRenderer.drawString(g, "M\u1eddi ch\u01a1i " + GameTable.modeNameLong(GameCanvas.gameMode), 4, y,
				Graphics.LEFT | Graphics.TOP);
		g.setColor(0x9C4E00);
		g.fillRect(0, y + 22, screenWidth(), 22);
		GameCanvas.textRenderer.drawString(g, "Ti\u1ec1n c\u01b0\u1ee3c: " + GeomUtil.formatNumber(bet, '.') + "$", 4, y + 33,
				Graphics.LEFT | Graphics.VCENTER);
		paintSoftKeys(g);
		paintPopups(g);
	}
}
