/*
 * Builds a list row from an author picture, title, body text, optional photo, comment and like
 * counters and a subtitle, and paints it when asked. The body is wrapped once into a TextLabel
 * whose width comes from the canvas width less a margin percentage. computeHeight sets the row
 * height in the constructor and again when the like count changes, and paint uses that height to
 * place the subtitle and the bottom line. Pictures are fetched lazily from the image cache during
 * paint, or can be supplied through setAvatar and setPhoto.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameCanvas;

/** Self-painting list row: icon, title, wrapped body text, optional picture, counters and a subtitle. */
public final class ListItem implements ListHost {
	private String title;
	private String likeText;
	private byte type;
	private TextLabel textBox;
	private int avatarId;
	private short likeCount;
	private Image avatar;
	private Image photo;
	private String subtitle;
	private short commentCount;
	private String commentText;
	/**
	 * Cached pixel height of the row; it must be recomputed whenever the body, the photo's
	 * presence or a counter changes.
	 */
	private int height;
	public int wallOwnerId;
	public int authorId;
	public int id;
	public int albumId;
	public int photoId;

	public ListItem(int id, int authorId, int wallOwnerId, String title, String body, int photoId, short likeCount, short commentCount, int avatarId, String subtitle, int albumId, byte type) {
		this.likeCount = 0;
		this.likeText = "";
		this.commentCount = 0;
		this.commentText = "";
		this.id = id;
		this.authorId = authorId;
		this.wallOwnerId = wallOwnerId;
		this.title = title;
		// For example, with marginPercent 20 on a 240-px canvas, the width is 80 * 240 / 100 - 4 =
		// 188 px.
		int contentWidth = (100 - UiAssets.marginPercent) * GameCanvas.canvas.getWidth() / 100 - 4;
		this.textBox = new TextLabel(contentWidth, 0, Graphics.TOP | Graphics.LEFT, GameCanvas.textRenderer);
		this.textBox.setText(body);
		this.textBox.setPosition(0, 0);
		this.avatarId = avatarId;
		this.likeCount = likeCount;
		// The counter text is formatted here once instead of on every paint.
		this.likeText = String.valueOf(likeCount);
		this.commentCount = commentCount;
		this.commentText = String.valueOf(commentCount);
		this.photoId = photoId;
		this.subtitle = subtitle;
		this.albumId = albumId;
		this.type = type;
		this.computeHeight();
	}

	/**
	 * The left column holds the avatar with the counters below it. The right column, starting at
	 * avatarSize + sidePadding, holds the title, the body and then the photo.
	 */
	public final void paint(Graphics g, int x, int y, int w, int h, boolean focused) {
		if (focused) {
			g.setColor(UiAssets.shadowColor);
			g.fillRect(0, y, w, h);
		}

		if (this.avatarId != -1) {
			// Kind 1 is asked for the avatar and kind 2 for the photo. A null result is fetched
			// again on the next paint.
			if (this.avatar == null) {
				this.avatar = ImageCache.getInstance().getImage(this.avatarId, (byte)1);
			}

			if (this.avatar != null) {
				g.drawImage(this.avatar, 0, y, Graphics.TOP | Graphics.LEFT);
			}
		}

		// The counters stack below the avatar, one rowHeight apart. The like row moves up into the
		// first slot when there are no comments.
		int currentY = y + UiAssets.avatarSize + UiAssets.smallSpacing;
		if (this.commentCount > 0) {
			if (UiAssets.blogIconSmall != null) {
				GeomUtil.drawFrame(g, 0, currentY, Graphics.TOP | Graphics.LEFT, UiAssets.blogIconSmall, UiAssets.iconComment, UiAssets.smallIconFrames);
			}

			GameCanvas.textRenderer.drawString(g, this.commentText, 0 + UiAssets.rowHeight, currentY, Graphics.TOP | Graphics.LEFT);
			currentY += UiAssets.rowHeight;
		}

		if (this.likeCount > 0) {
			if (UiAssets.blogIconSmall != null) {
				GeomUtil.drawFrame(g, 0, currentY, Graphics.TOP | Graphics.LEFT, UiAssets.blogIconSmall, UiAssets.iconLike, UiAssets.smallIconFrames);
			}

			GameCanvas.textRenderer.drawString(g, this.likeText, 0 + UiAssets.rowHeight, currentY, Graphics.TOP | Graphics.LEFT);
		}

		GameCanvas.titleFont.drawString(g, this.title, 0 + UiAssets.avatarSize + UiAssets.sidePadding, y, Graphics.TOP | Graphics.LEFT);
		this.textBox.paintAt(g, 0 + UiAssets.avatarSize + UiAssets.sidePadding, y + UiAssets.iconSize + UiAssets.smallSpacing);
		if (this.photoId != -1) {
			if (this.photo == null) {
				this.photo = ImageCache.getInstance().getImage(this.photoId, (byte)2);
			}

			if (this.photo != null) {
				g.drawImage(this.photo, 0 + UiAssets.avatarSize + UiAssets.sidePadding, y + UiAssets.iconSize + UiAssets.smallSpacing + this.textBox.getHeight() + UiAssets.smallSpacing, Graphics.TOP | Graphics.LEFT);
			}
		}

		// The subtitle is right-aligned 12 px in from the row's right edge and sits iconSize +
		// bottomGap above the bottom, in the space computeHeight reserves for it.
		GameCanvas.textRenderer.drawString(g, this.subtitle, w + 0 - 12, y + this.height - UiAssets.iconSize - UiAssets.bottomGap, Graphics.TOP | Graphics.RIGHT);
		g.setColor(UiAssets.borderColor);
		// The separator runs along the row's last pixel row across the full canvas width, not just
		// w.
		g.drawLine(0, y + this.height - 1, 0 + GameCanvas.canvas.getWidth(), y + this.height - 1);
	}

	public final boolean isFocusable() {
		return true;
	}

	public final void update(long millis) {
	}

	public final void onShow() {
	}

	/**
	 * Returns the row's pixel height.
	 */
	public final int getRowHeight() {
		return this.height;
	}

	public final boolean moveFocus(boolean forward, boolean apply) {
		return false;
	}

	public final int getFocusIndex() {
		return -1;
	}

	public final int getId() {
		return this.id;
	}

	public final byte getType() {
		return this.type;
	}

	public final Action getFocusedItem() {
		return null;
	}

	public final int onPointerPressed(int px, int py, int x, int y, int width) {
		return -1;
	}

	public final void setAvatar(Image avatar) {
		this.avatar = avatar;
	}

	public final void setPhoto(Image photo) {
		this.photo = photo;
	}

	/**
	 * A change to or from zero adds or removes a counter row on the left, so the height is
	 * computed again.
	 */
	public final void setLikeCount(short likeCount) {
		this.likeCount = likeCount;
		this.likeText = String.valueOf(likeCount);
		this.computeHeight();
	}

	/** Recomputes the row height from the body text, the optional picture and the counters. */
	private void computeHeight() {
		// Base height is the title slot, the body and the subtitle slot, with smallSpacing between
		// them and bottomGap at the end.
		this.height = UiAssets.iconSize + UiAssets.smallSpacing + this.textBox.getHeight() + UiAssets.smallSpacing + UiAssets.iconSize + UiAssets.bottomGap;
		if (this.photoId != -1) {
			// The photo's height is taken from the cache's fixed size for kind 2, not from a
			// loaded image, so the height is known before the photo arrives.
			short[] sizes = ImageCache.getImageSize((byte)2);
			this.height += sizes[1] + UiAssets.smallSpacing;
		}

		// The floor makes sure the avatar and counter column fits. For example, with avatarSize
		// 32, smallSpacing 2 and rowHeight 16, both counters give 32 + 2 + 18 + 18 = 70.
		int minHeight = UiAssets.avatarSize + UiAssets.smallSpacing;
		if (this.commentCount > 0) {
			minHeight += UiAssets.rowHeight + UiAssets.smallSpacing;
		}

		if (this.likeCount > 0) {
			minHeight += UiAssets.rowHeight + UiAssets.smallSpacing;
		}

		if (this.height < minHeight) {
			this.height = minHeight;
		}

	}

	public final short getLikeCount() {
		return this.likeCount;
	}
}
