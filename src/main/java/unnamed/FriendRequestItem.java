/*
 * Shows a friend-request message with the sender's name as a list row, with an optional avatar on
 * the left and a border line at the bottom. The row height is fixed at construction and the avatar
 * is fetched lazily during paint. The row accepts focus but ignores keys and pointer input and has
 * no inner items.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FriendRequestItem implements ListHost {

	public FriendRequestItem(int userId, int status, String senderName,
			int avatarId) {
		avatar = null;
		this.userId = userId;
		this.avatarId = avatarId;
		// The text wraps to the canvas width minus marginPercent percent and 4 pixels.
		label = new TextLabel(
				(100 - UiAssets.marginPercent)
						* vn.com.garvador.bigone.GameCanvas.canvas
								.getWidth() / 100 - 4, 0, Graphics.TOP | Graphics.LEFT,
				vn.com.garvador.bigone.GameCanvas.textRenderer);
		label.setText("Bạn nhận được yêu cầu kết bạn từ " + senderName);
		label.setPosition(0, 0);
		// Row height is smallSpacing, plus the taller of avatar and text, plus lineSpacing.
		if (UiAssets.avatarSize > label.getHeight())
			height = UiAssets.smallSpacing + UiAssets.avatarSize + UiAssets.lineSpacing;
		else
			height = UiAssets.smallSpacing + label.getHeight() + UiAssets.lineSpacing;
	}

	public final void paint(Graphics g, int absX, int absY, int absW, int absH,
			boolean focused) {
		if (focused) {
			g.setColor(UiAssets.shadowColor);
			g.fillRect(0, absY, absW, absH);
		}
		if (avatarId != -1) {
			// The image is requested on each paint until the cache returns one; setAvatar can also
			// supply it directly.
			if (avatar == null) {
				avatar = ImageCache.getInstance().getImage(avatarId,
						(byte) 1);
			}
			if (avatar != null)
				g.drawImage(avatar, 0, absY, Graphics.TOP | Graphics.LEFT);
		}
		label.paintAt(g, 0 + UiAssets.avatarSize + UiAssets.sidePadding, absY
				+ UiAssets.smallSpacing);
		g.setColor(UiAssets.borderColor);
		// Drawn on the row's last pixel line, across the full canvas width.
		g.drawLine(0, absY + height - 1, 0
				+ vn.com.garvador.bigone.GameCanvas.canvas.getWidth(), absY
				+ height - 1);
	}

	public final void update(long time) {
	}

	public final void onShow() {
	}

	public final int getRowHeight() {
		return height;
	}

	public final int getFocusIndex() {
		return -1;
	}

	public final Action getFocusedItem() {
		return null;
	}

	public final boolean isFocusable() {
		return true;
	}

	public final boolean moveFocus(boolean forward, boolean apply) {
		return false;
	}

	public final int onPointerPressed(int px, int py,
			int x, int y, int width) {
		return -1;
	}

	public final int getId() {
		return userId;
	}

	public final void setAvatar(Image avatar) {
		this.avatar = avatar;
	}

	private Image avatar;
	private int userId;
	private int avatarId;
	private int height;
	private TextLabel label;
}
