package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list row that is painted and selected as a whole: it has no parts to focus and no timers.
 * It keeps the picture at its left (an avatar, a cover), which the cache gives once it has come.
 */
public abstract class Row implements ListHost {

	protected Image picture;

	/** The selection background, the picture (id of the cache type; -1 none) at the left, the line under the row. */
	protected final void paintFrame(Graphics g, int y, int w, int h, boolean focused, int pictureId, byte type) {
		if (focused) {
			g.setColor(UiAssets.shadowColor);
			g.fillRect(0, y, w, h);
		}
		// The cache is asked only until it returns a picture. After that the picture is kept, so a
		// later pictureId is not picked up.
		if (picture == null && pictureId != -1) {
			picture = ImageCache.getInstance().getImage(pictureId, type);
		}
		if (picture != null) {
			g.drawImage(picture, 0, y + UiAssets.smallSpacing, Graphics.LEFT | Graphics.TOP);
		}
		g.setColor(UiAssets.borderColor);
		// The line is drawn last, on the row's bottom pixel, so it stays above the selection
		// background.
		g.drawLine(0, y + h - 1, w, y + h - 1);
	}

	public boolean isFocusable() {
		return true;
	}

	public final void update(long dt) {
	}

	public final void onShow() {
	}

	public final boolean moveFocus(boolean forward, boolean apply) {
		return false;
	}

	public final int getFocusIndex() {
		return -1;
	}

	public final Action getFocusedItem() {
		return null;
	}

	public final int onPointerPressed(int px, int py, int x, int y, int width) {
		return -1;
	}
}
