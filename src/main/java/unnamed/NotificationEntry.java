/*
 * Shows one notification as a list row. The constructor stores the fields and calls refresh.
 * refresh wraps the text into a label as wide as the screen less the avatar and both side
 * paddings, in bold while readState is 0. paint draws the frame with the sender's avatar (cache
 * type 1) at the left, then the label to its right.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;

/**
 * A notification row: the avatar of the user it comes from and its wrapped text, bold while
 * unread.
 */
public final class NotificationEntry extends Row {

	private final int id;
	private final boolean focusable;
	private final byte type;
	private final byte subType;
	private final int userId;
	private final int objectId;
	private final String text;
	private byte readState;
	private TextLabel label;
	private int height;

	public NotificationEntry(int id, boolean focusable, byte type, byte subType, int userId, int objectId, String text,
			byte readState) {
		this.id = id;
		this.focusable = focusable;
		this.type = type;
		this.subType = subType;
		this.userId = userId;
		this.objectId = objectId;
		this.text = text;
		this.readState = readState;
		refresh();
	}

	/** Lays the text out again in the font of the read state. */
	public final void refresh() {
		// Height 0 lets the label grow to as many lines as the wrapped text needs.
		label = new TextLabel(GameCanvas.canvas.getWidth() - UiAssets.avatarSize - 2 * UiAssets.sidePadding, 0, Graphics.TOP | Graphics.LEFT,
				readState == 0 ? GameCanvas.boldFont : GameCanvas.textRenderer);
		label.setText(text);
		// The row is as tall as the taller of text and avatar, plus spacing above and below, so a
		// one-line notification still fits its avatar.
		height = Math.max(label.getHeight(), UiAssets.avatarSize) + 2 * UiAssets.smallSpacing;
	}

	public final void paint(Graphics g, int x, int y, int w, int h, boolean focused) {
		paintFrame(g, y, w, h, focused, userId, (byte) 1);
		label.paint(g, UiAssets.avatarSize + UiAssets.sidePadding, y + UiAssets.smallSpacing, Graphics.LEFT | Graphics.TOP);
	}

	public final boolean isFocusable() {
		return focusable;
	}

	public final int getRowHeight() {
		return height;
	}

	public final int getId() {
		return id;
	}

	public final byte getType() {
		return type;
	}

	public final byte getSubType() {
		return subType;
	}

	public final int getUserId() {
		return userId;
	}

	public final int getObjectId() {
		return objectId;
	}

	public final byte getReadState() {
		return readState;
	}

	/**
	 * Only stores the value; the font changes once refresh is called again.
	 */
	public final void setReadState(byte readState) {
		this.readState = readState;
	}
}
