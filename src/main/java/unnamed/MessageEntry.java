/*
 * Draws one inbox row with a fixed height: the frame, the sender's name in bold, the time
 * right-aligned on the same line, and the subject under them. Only an unread message (readState 0)
 * shows its subject in bold.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameCanvas;

/**
 * An inbox row: the sender's avatar and name, the subject (bold while unread) and the time.
 */
public final class MessageEntry extends Row {

	private final int id;
	private final int senderId;
	private final String senderName;
	private final String subject;
	private final String time;
	/** 0 unread, 1 read. */
	public byte readState;

	public MessageEntry(int id, int senderId, String senderName, String subject, String content, String time,
			byte readState) {
		this.id = id;
		this.senderId = senderId;
		this.senderName = senderName;
		this.subject = subject;
		this.time = time;
		this.readState = readState;
	}

	public final void paint(Graphics g, int x, int y, int w, int h, boolean focused) {
		paintFrame(g, y, w, h, focused, senderId, (byte) 1);
		int tx = UiAssets.avatarSize + UiAssets.sidePadding;
		int ty = y + UiAssets.smallSpacing;
		GameCanvas.boldFont.drawString(g, senderName, tx, ty, Graphics.LEFT | Graphics.TOP);
		// Right-aligned against the row's right padding, level with the name.
		GameCanvas.textRenderer.drawString(g, time, w - UiAssets.sidePadding, ty, Graphics.RIGHT | Graphics.TOP);
		(readState == 0 ? GameCanvas.boldFont : GameCanvas.textRenderer).drawString(g, subject, tx,
				ty + GameCanvas.boldFont.getHeight(), Graphics.LEFT | Graphics.TOP);
	}

	public final int getRowHeight() {
		// Two bold lines or the avatar, whichever is taller, plus spacing: bold 14 gives 28, so an
		// avatar of 32 wins and the row is 32 + 2*2 = 36.
		return Math.max(2 * GameCanvas.boldFont.getHeight(), UiAssets.avatarSize) + 2 * UiAssets.smallSpacing;
	}

	public final int getId() {
		return id;
	}

	public final int getSenderId() {
		return senderId;
	}

	public final String getSenderName() {
		return senderName;
	}

	public final String getSubject() {
		return subject;
	}

	/**
	 * Sets the picture field inherited from Row.
	 */
	public final void setAvatar(Image avatar) {
		picture = avatar;
	}
}
