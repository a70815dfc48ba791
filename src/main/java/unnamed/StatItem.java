/*
 * Shows a photo as a row, with its thumbnail centred and the comment count at the bottom right.
 * The thumbnail comes lazily from ImageCache on each paint until the cache has it. The row height
 * leaves room for the image, spacing and one text line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameCanvas;

/**
 * A photo as the target of its comments: the thumbnail and the comment count.
 */
public final class StatItem extends Row {

	private final boolean focusable;
	private final byte imageType;
	private final int photoId;
	private short count;
	private Image thumbnail;

	public StatItem(boolean focusable, byte imageType, int photoId) {
		this.focusable = focusable;
		this.imageType = imageType;
		this.photoId = photoId;
	}

	public final void paint(Graphics g, int x, int y, int w, int h, boolean focused) {
		// -1 makes paintFrame skip its left picture, so only the centred thumbnail is drawn.
		paintFrame(g, y, w, h, focused, -1, imageType);
		if (thumbnail == null) {
			thumbnail = ImageCache.getInstance().getImage(photoId, imageType);
		}
		if (thumbnail != null) {
			g.drawImage(thumbnail, w >> 1, y + UiAssets.smallSpacing, Graphics.HCENTER | Graphics.TOP);
		}
		// A count of 0 draws no text, though the row still keeps that line's height.
		if (count > 0) {
			GameCanvas.textRenderer.drawString(g, count + " bình luận", w - UiAssets.sidePadding,
					y + h - UiAssets.smallSpacing, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	public final boolean isFocusable() {
		return focusable;
	}

	public final int getRowHeight() {
		// Second value ImageCache gives for the image type, plus spacing above and below and one
		// text line for the count.
		return ImageCache.getImageSize(imageType)[1] + 2 * UiAssets.smallSpacing + GameCanvas.textRenderer.getHeight();
	}

	public final int getId() {
		return photoId;
	}

	public final short getCount() {
		return count;
	}

	public final void setCount(short count) {
		this.count = count;
	}
}
