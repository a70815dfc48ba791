package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GeomUtil;
import unnamed.ImageCache;
import unnamed.ItemFocus;
import unnamed.UiAssets;

/**
 * A user the user popup acts on, and a row of the search results: avatar, nick, a line of info and
 * the status icon (status 0 offline, 1 and 4 free to invite, 2 playing at a table to join, 3 at a
 * table to watch).
 */
public final class ItemEntry implements ItemFocus {

	public int id;
	public String name;
	public byte status;
	/** The game mode of the user's table, sent with a join. */
	public byte mode;
	public boolean hasPassword;
	/** Bit 1: already a friend; bit 2: already a contact. */
	public int permissions;
	/** The avatar, loaded on first paint. */
	public Image avatar;
	private int avatarId = -1;
	private String info = "";

	public ItemEntry() {
	}

	public ItemEntry(int id, String name, byte status, byte mode, byte hasPassword, int avatarId, int permissions,
			String info, byte level, byte flags) {
		this.id = id;
		this.name = name;
		this.status = status;
		this.mode = mode;
		// Any nonzero byte counts as a password.
		this.hasPassword = hasPassword != 0;
		this.avatarId = avatarId;
		this.permissions = permissions;
		this.info = info;
	}

	public void paint(Graphics g, int x, int y, int width, int height, boolean selected) {
		if (selected) {
			g.setColor(UiAssets.shadowColor);
			g.fillRect(x, y, width, height);
		}
		// The cache is asked only while no avatar is held, so an avatar not yet available is asked
		// for again at each paint.
		if (avatar == null && avatarId != -1) {
			avatar = ImageCache.getInstance().getImage(avatarId, (byte) 1);
		}
		if (avatar != null) {
			g.drawImage(avatar, x, y + 1, Graphics.LEFT | Graphics.TOP);
		}
		// The text starts after the avatar's width even when no avatar is drawn, so all rows line
		// up.
		int textX = x + UiAssets.avatarSize + UiAssets.sidePadding;
		GameCanvas.boldFont.drawString(g, name, textX, y + 1, Graphics.LEFT | Graphics.TOP);
		GameCanvas.textRenderer.drawString(g, info, textX, y + 1 + GameCanvas.boldFont.getHeight(),
				Graphics.LEFT | Graphics.TOP);
		// status is the frame index in the 5-frame strip, so it must be 0 to 4. The icon sits 25
		// px from the right edge.
		GeomUtil.drawFrame(g, x + width - 25, y + (height >> 1), Graphics.LEFT | Graphics.VCENTER,
				GameCanvas.statusIcons, status, 5);
		g.setColor(UiAssets.borderColor);
		// A separator on the row's last pixel line.
		g.drawLine(x, y + height - 1, x + width, y + height - 1);
	}

	public boolean isFocusable() {
		return true;
	}

	public void onShow() {
	}

	public void update(long dt) {
	}
}
