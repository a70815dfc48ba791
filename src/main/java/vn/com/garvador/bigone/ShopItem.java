package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageCache;
import unnamed.ItemFocus;
import unnamed.UiAssets;

/**
 * An item of the shop with a picture the server sends (image id = the item's id), which stays
 * until releaseImage.
 */
abstract class ShopItem implements ItemFocus {
	private final int id;
	private final byte imageType;
	private Image image;

	ShopItem(int id, byte imageType) {
		this.id = id;
		this.imageType = imageType;
	}

	final int getId() {
		return id;
	}

	final void releaseImage() {
		image = null;
	}

	/** Draws the picture once the image cache has it (it asks the server for it until then). */
	final void paintImage(Graphics g, int x, int y, int anchor) {
		// Asked for again on every paint until the cache has it; then kept until releaseImage.
		if (image == null) {
			image = ImageCache.getInstance().getImage(id, imageType);
		}
		if (image != null) {
			g.drawImage(image, x, y, anchor);
		}
	}

	/** A list row: the picture (imageSize wide) at the left, then title in bold over the line. */
	final void paintRow(Graphics g, int x, int y, int w, int h, boolean selected, int imageSize, String title,
			String line) {
		if (selected) {
			g.setColor(UiAssets.shadowColor);
			g.fillRect(x, y, w, h);
		}
		paintImage(g, x + 2, y + (h >> 1), Graphics.LEFT | Graphics.VCENTER);
		// The picture starts at x + 2, so text begins 4 pixels past an imageSize-wide picture;
		// imageSize 32 gives x + 38.
		int textX = x + imageSize + 6;
		// Title at the top edge of the row, line at its bottom edge.
		GameCanvas.boldFont.drawString(g, title, textX, y + 2, Graphics.LEFT | Graphics.TOP);
		GameCanvas.textRenderer.drawString(g, line, textX, y + h - 2, Graphics.LEFT | Graphics.BOTTOM);
	}

	public final boolean isFocusable() {
		return true;
	}

	public final void onShow() {
	}

	public final void update(long dt) {
	}
}
