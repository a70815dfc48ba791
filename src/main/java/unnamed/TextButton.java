/*
 * A labelled push button draws a framed image, switching to a second image when focused, with its
 * label centred on it. `paintButton` turns the anchor into a top-left corner and clips to the
 * button while drawing. It restores the caller's clip afterwards, so nothing outside the button's
 * rectangle is touched. `paint` and `paintAt` reuse the stored position and focus, and `setActive`
 * shows or hides the button and turns input on or off with it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;

public final class TextButton extends Action {

    private String label;

    public TextButton(int width, int height) {
        this.width = width;
        // The height is always 22, whatever height the caller passes.
        this.height = 22;
        focusable = true;
        clickable = true;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void paintButton(Graphics graphics, int x, int y,
            int anchor, boolean focused) {
        // A hidden button draws nothing and leaves the clip unchanged.
        if (!visible) {
            return;
        }
        int left = x;
        int top = y;
        // The anchor places the whole button, frame and label.
        if ((anchor & Graphics.HCENTER) > 0) {
            // With `HCENTER`, x names the button's middle: a 70-pixel button at x = 100 starts at
            // 65. With `RIGHT`, x names its right edge, so it starts at 30.
            left = x - (width >> 1);
        } else if ((anchor & Graphics.RIGHT) > 0) {
            left = x - width;
        }
        if ((anchor & Graphics.VCENTER) > 0) {
            top = y - (height >> 1);
        } else if ((anchor & Graphics.BOTTOM) > 0) {
            top = y - height;
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The caller's clip is saved first and restored at the end. Without that, drawing after
        // the button would stay clipped to its rectangle.
        graphics.clipRect(left, top, width, height);
        if (!focused) {
            GeomUtil.drawFrame(graphics, left, top, GameCanvas.buttonImage, width,
                    7, 7);
        } else {
            GeomUtil.drawFrame(graphics, left, top, GameCanvas.buttonFocusedImage, width,
                    7, 7);
        }
        GameCanvas.textFont.drawString(graphics, label, left + (width >> 1), top
                + (height >> 1), Graphics.VCENTER | Graphics.HCENTER);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void paint(Graphics graphics) {
        paintButton(graphics, x, y, anchor, focused);
    }

    public final void paintAt(Graphics graphics, int dx, int dy) {
        paintButton(graphics, x + dx, y + dy, anchor, focused);
    }

    /**
     * Visibility, focusability and clickability change together, so an inactive button neither
     * draws nor takes focus or taps.
     */
    public final void setActive(boolean active) {
        this.visible = active;
        focusable = active;
        clickable = active;
    }
}
