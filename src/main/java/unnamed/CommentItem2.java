/*
 * Builds a comment row whose height is fixed once, in the constructor, from the wrapped comment
 * text. paint then draws the row frame, the bold author name, the wrapped text and, only when
 * there are likes, a like icon and count under the text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameCanvas;

/**
 * A comment row: the author's avatar, name and wrapped text, and the like count.
 */
public final class CommentItem2 extends Row {

	public final int id;
	public final int authorId;
	private final String author;
	private final TextLabel text;
	private final String likeText;
	private final byte kind;
	private final int height;

	public CommentItem2(int id, int authorId, String author, String content, short likeCount, int timestamp, byte kind) {
		this.id = id;
		this.authorId = authorId;
		this.author = author;
		this.kind = kind;
		// Null when the count is zero or below, which makes paint skip the like line; a count of 3
		// gives "3".
		likeText = likeCount > 0 ? String.valueOf(likeCount) : null;
		// Wrap width is the screen minus the avatar column and padding on both sides, e.g. 240 -
		// 32 - 2*4 = 200.
		text = new TextLabel(GameCanvas.canvas.getWidth() - UiAssets.avatarSize - 2 * UiAssets.sidePadding, 0, Graphics.TOP | Graphics.LEFT,
				GameCanvas.textRenderer);
		text.setText(content);
		// One rowHeight is kept for the like line even when likeText is null.
		int h = GameCanvas.boldFont.getHeight() + text.getHeight() + UiAssets.rowHeight;
		// The row is at least avatar-tall, plus spacing above and below: name 14 + text 28 +
		// rowHeight 16 = 58, so a 32 avatar gives 58 + 2*2 = 62.
		height = Math.max(h, UiAssets.avatarSize) + 2 * UiAssets.smallSpacing;
	}

	public final void paint(Graphics g, int x, int y, int w, int h, boolean focused) {
		// The frame is painted first so the text lands on top of it.
		paintFrame(g, y, w, h, focused, authorId, (byte) 1);
		int tx = UiAssets.avatarSize + UiAssets.sidePadding;
		int ty = y + UiAssets.smallSpacing;
		GameCanvas.boldFont.drawString(g, author, tx, ty, Graphics.LEFT | Graphics.TOP);
		ty += GameCanvas.boldFont.getHeight();
		text.paint(g, tx, ty, Graphics.LEFT | Graphics.TOP);
		if (likeText != null) {
			// The like line sits straight under the wrapped text, in the space the constructor
			// reserved.
			ty += text.getHeight();
			if (UiAssets.blogIconSmall != null) {
				GeomUtil.drawFrame(g, tx, ty, Graphics.LEFT | Graphics.TOP, UiAssets.blogIconSmall, UiAssets.iconLike,
						UiAssets.smallIconFrames);
			}
			// The count is shifted one rowHeight right to clear the icon, and it is drawn even
			// when the icon strip is null.
			GameCanvas.textRenderer.drawString(g, likeText, tx + UiAssets.rowHeight, ty, Graphics.LEFT | Graphics.TOP);
		}
	}

	public final int getRowHeight() {
		return height;
	}

	public final int getId() {
		return id;
	}

	/** 1 when the author is already the user's friend. */
	public final byte getState() {
		// Returns the kind byte given to the constructor, unchanged.
		return kind;
	}

	/** Drops the avatar (null), which the next paint fetches again. */
	public final void setAvatar(Image avatar) {
		picture = avatar;
	}
}
