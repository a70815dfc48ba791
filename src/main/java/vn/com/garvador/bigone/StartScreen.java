/*
 * Shows a two-entry SelectList with ids 0 and 1, drawn under the header image. Directions go
 * straight to the list. Fire opens LoginScreen for id 0 and RegisterScreen for any other id. No
 * content widget is set, so keys and pointer events reach only this list and the soft-key bar.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.SelectList;

/**
 * The offline first screen: log in or register.
 */
public final class StartScreen extends Screen {

	private static StartScreen instance;

	private final SelectList entries;

	private StartScreen() {
		entries = new SelectList("", GameCanvas.textRenderer, 120, 0, GameCanvas.canvas);
		entries.addItem(0, "\u0110\u0103ng nh\u1eadp", null, false);
		entries.addItem(1, "\u0110\u0103ng k\u00fd", null, false);
		entries.layoutItems();
	}

	public static StartScreen getInstance() {
		if (instance == null) {
			instance = new StartScreen();
		}
		return instance;
	}

	public void paint(Graphics g) {
		paintBackground(g);
		g.drawImage(GameCanvas.headerImage, screenWidth() >> 1, entries.y - 1, Graphics.HCENTER | Graphics.BOTTOM);
		entries.paintItems(g);
		paintSoftKeys(g);
		paintPopups(g);
	}

	public void refreshMenu() {
		// Only the centre key is set, whether or not a popup is open.
		setSoftKeys(-1, -1, 1, "", "", "Ch\u1ecdn");
	}

	protected void onSelect() {
		// The check uses the entry's id, not its row position.
		if (entries.getSelectedId() == 0) {
			GameCanvas.showScreen(LoginScreen.getInstance(), 2);
		} else {
			GameCanvas.showScreen(RegisterScreen.getInstance(), 2);
		}
	}

	public void handleKey(int action) {
		entries.handleNav(action);
	}

	/**
	 * Tapping a row only selects it. A tap elsewhere goes to the base, where the bottom 20 px bar
	 * maps its middle third to fire, which opens the selected entry.
	 */
	public void handlePointer(int x, int y) {
		int row = entries.itemAt(x, y);
		if (row != -1) {
			entries.selectedIndex = row;
		} else {
			super.handlePointer(x, y);
		}
	}
}
