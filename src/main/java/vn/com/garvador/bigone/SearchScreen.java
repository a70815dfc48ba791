/*
 * A nick search screen whose text prompt opens when the screen is shown and again on the left soft
 * key. A submitted non-empty nick is sent as request 25.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import unnamed.TextInput;

/**
 * Search by nick: the prompt opens with the screen, its text goes out as request 25, whose reply
 * shows the results in SearchResultScreen.
 */
public final class SearchScreen extends Screen {

	private static SearchScreen instance;

	private SearchScreen() {
		// inputField must exist before showPrompt, which clears it and opens it.
		inputField = new TextInput(screenWidth() - 6, 17, GameCanvas.inputFont);
		inputField.attach(GameCanvas.canvas);
		inputField.setMaxLength(20);
	}

	public static SearchScreen getInstance() {
		if (instance == null) {
			instance = new SearchScreen();
		}
		return instance;
	}

	/**
	 * No call to super is needed, because showPrompt already refreshes the soft keys.
	 */
	public void onShow() {
		showPrompt(TextField.ANY, "Nick:", 0);
	}

	public void refreshMenu() {
		if (!isPopupActive()) {
			setSoftKeys(1, 1, "T\u00ecm", "Tr\u1edf v\u1ec1");
		} else {
			super.refreshMenu();
		}
	}

	protected void onOptionKey() {
		showPrompt(TextField.ANY, "Nick:", 0);
	}

	protected void onInputSubmit(String nick) {
		// Empty text sends nothing; the screen stays with its search and back keys.
		if (nick.length() > 0) {
			GameCanvas.sendRequest(this, 25, true, new Object[] { nick });
		}
	}

	public void paint(Graphics g) {
		paintBackground(g);
		paintTitle(g, "T\u00ecm ki\u1ebfm");
		paintSoftKeys(g);
		paintPopups(g);
	}
}
