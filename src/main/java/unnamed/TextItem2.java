/*
 * Paints a fixed-height list row and does nothing else: it can take focus as a row but has no
 * inner focus, pointer handling or animation. setImage can replace or clear the image it caches.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameCanvas;

/**
 * List row that shows a title with an optional image loaded lazily, and an icon at the right edge
 * chosen by status.
 */
public final class TextItem2 implements ListHost {
	public int id;
	public byte status;
	private int height;
	private byte flags;
	private Image image = null;
	public String title;
	public byte mode;
	private int imageId;

	public TextItem2(int id, String title, int imageId, byte flags, byte status, byte mode) {
		this.id = id;
		this.title = title;
		this.imageId = imageId;
		this.flags = flags;
		// Row height is fixed at UiAssets.avatarSize and is returned by getRowHeight.
		height = UiAssets.avatarSize;
		this.status = status;
		this.mode = mode;
	}

	@Override
	public final void paint(Graphics g, int x, int y, int w, int h, boolean selected) {
		if (selected) {
			g.setColor(UiAssets.shadowColor);
			g.fillRect(0, y, w, h);
		}
		if (imageId != -1) {
			// While the cache returns null, the lookup is tried again on every paint; once an
			// image arrives it is kept in the field.
			if (image == null) {
				image = ImageCache.getInstance().getImage(imageId, (byte) 1);
			}
			if (image != null)
				g.drawImage(image, 0, y, Graphics.TOP | Graphics.LEFT);
		}
		GameCanvas.textRenderer.drawString(g, title, 0 + UiAssets.menuGap + UiAssets.sidePadding, y, Graphics.TOP | Graphics.LEFT);
		// status picks the frame drawn from GameCanvas.statusIcons, placed 25 px from the right
		// edge and centred on the row.
		GeomUtil.drawFrame(g, w + 0 - 25, y + (h >> 1), Graphics.VCENTER | Graphics.LEFT, GameCanvas.statusIcons, status, 5);
		g.setColor(UiAssets.borderColor);
		// The separator uses the fixed height rather than h, and spans the full canvas width
		// rather than w.
		g.drawLine(0, y + height - 1, 0 + GameCanvas.canvas.getWidth(), y + height - 1);
	}

	@Override
	public final boolean isFocusable() {
		return true;
	}

	@Override
	public final int getId() {
		return id;
	}

	@Override
	public final void update(long delta) {
	}

	@Override
	public final void onShow() {
	}

	@Override
	public final int getRowHeight() {
		return height;
	}

	@Override
	public final boolean moveFocus(boolean forward, boolean apply) {
		return false;
	}

	@Override
	public final int getFocusIndex() {
		// -1 means the row has no inner control to focus.
		return -1;
	}

	@Override
	public final Action getFocusedItem() {
		return null;
	}

	@Override
	public final int onPointerPressed(int px, int py, int x, int y, int width) {
		return -1;
	}

	public final void setImage(Image img) {
		image = img;
	}

	/**
	 * flags is stored only to be returned here; paint does not read it.
	 */
	public final byte getFlags() {
		return flags;
	}
}
