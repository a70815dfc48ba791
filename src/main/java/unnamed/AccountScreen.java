/*
 * Shows one user's account on a single shared screen instance. setAccount stores the user and
 * builds the title and text lines, and paint draws those lines beside the avatar. The avatar is
 * taken from the ImageCache on a paint after setAccount.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.Screen;

/**
 * A user's account (the reply to request 69): avatar, nick, name, level, money, wins and points.
 * The screen that asks sets itself as the previous screen first.
 */
public final class AccountScreen extends Screen {

	private static AccountScreen instance;

	/** The user shown. */
	public int userId;
	private String title = "";
	private String[] lines = new String[0];
	private int avatarId = -1;
	private Image avatar;

	public static AccountScreen getInstance() {
		if (instance == null) {
			instance = new AccountScreen();
		}
		return instance;
	}

	public void setAccount(int userId, String nick, String displayName, byte avatarId, byte level, int coins,
			int victories, int points) {
		this.userId = userId;
		this.avatarId = avatarId;
		// Drops the previous user's picture so that the next paint fetches the one for the new
		// avatarId.
		avatar = null;
		title = "T\u00e0i kho\u1ea3n: " + nick;
		lines = new String[] { "Nick: " + nick, "T\u00ean: " + displayName, "C\u1ea5p: " + level,
				"Ti\u1ec1n: " + GeomUtil.formatNumber(coins, '.') + "$", "Th\u1eafng: " + victories,
				"\u0110i\u1ec3m: " + points };
	}

	public void refreshMenu() {
		if (!isPopupActive()) {
			setSoftKeys(-1, 1, "", "Tr\u1edf v\u1ec1");
		} else {
			super.refreshMenu();
		}
	}

	public void paint(Graphics g) {
		paintBackground(g);
		paintTitle(g, title);
		// The avatar is fetched lazily and kept once non-null; while the cache returns null, every
		// paint asks again, and -1 means there is no avatar.
		if (avatar == null && avatarId != -1) {
			avatar = ImageCache.getInstance().getImage(avatarId, (byte) 1);
		}
		if (avatar != null) {
			g.drawImage(avatar, 4, headerHeight + 4, Graphics.LEFT | Graphics.TOP);
		}
		int y = headerHeight + 4;
		for (int i = 0; i < lines.length; i++) {
			// Text starts right of the avatar column, and each line moves y down by the font
			// height plus 2 pixels.
			GameCanvas.textRenderer.drawString(g, lines[i], UiAssets.avatarSize + 10, y, Graphics.LEFT | Graphics.TOP);
			y += GameCanvas.textRenderer.getHeight() + 2;
		}
		paintSoftKeys(g);
		paintPopups(g);
	}
}
