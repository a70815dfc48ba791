package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

/**
 * The hub after login. Its entries come with the parts they open.
 */
public final class MainMenu extends Screen {

	private static MainMenu instance;

	public static MainMenu getInstance() {
		if (instance == null) {
			instance = new MainMenu();
		}
		return instance;
	}

	public void paint(Graphics g) {
		paintBackground(g);
		paintTitle(g, GameCanvas.currentUser.displayName);
		paintSoftKeys(g);
		paintPopups(g);
	}
}
