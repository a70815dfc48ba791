package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture in a box of fixed size: the image centred in the box, or an empty frame while there
 * is none; a focused box has a light frame.
 */
public final class ImageBox {

	private final int width;
	private final int height;
	private Image image;

	public ImageBox(int width, int height, Image image) {
		this.width = width;
		this.height = height;
		this.image = image;
	}

	public final Image getImage() {
		return image;
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	/** Paints the box with its top-left corner at x, y. */
	public final void paint(Graphics g, int x, int y, boolean focused) {
		if (image != null) {
			// Centred on the box. An image larger than the box overflows it.
			g.drawImage(image, x + (width >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER);
		}
		g.setColor(focused ? 0xFFFFFF : UiAssets.borderColor);
		// width - 1 and height - 1 keep the frame inside the box.
		g.drawRect(x, y, width - 1, height - 1);
	}
}
