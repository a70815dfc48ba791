/*
 * Grid cell that draws one image of type 8 from ImageCache and outlines itself when selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCell implements Cell {
    private int imageId = -1;
    private int slot;
    private Image image = null;

    public ImageCell(int slot, int imageId) {
        this.slot = slot;
        this.imageId = imageId;
    }

    /**
     * The image is fetched lazily and kept once found; while the cache returns null, each paint
     * asks again. An id of -1 paints no image. Selection draws two nested rectangles for a
     * two-pixel frame.
     */
    public void paint(Graphics g, int x, int y, int w, int h, boolean selected) {
        if (imageId != -1) {
            if (image == null) {
                image = ImageCache.getInstance().getImage(imageId, (byte) 8);
            }
            if (image != null) {
                g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (selected) {
            g.setColor(UiAssets.shadowColor);
            g.drawRect(x + 1, y + 1, w - 2, h - 2);
            g.drawRect(x, y, w, h);
        }
    }

    public int getSlot() {
        return slot;
    }

    public int getImageId() {
        return imageId;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }
}
