/*
 * A comment row in a list shows an avatar thumbnail, a wrapped text box and a right-aligned
 * button. It keeps one focus position that is 0 for the text box and 1 for the button. `paint`,
 * `moveFocus`, `onPointerPressed` and `getFocusedItem` all read or change that position, so keys,
 * taps and drawing agree on which child is highlighted. The thumbnail is fetched lazily from
 * `ImageCache` on first paint, unless `setThumbnail` supplies it first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameCanvas;

public final class CommentItem implements ListHost {

    private int id = 0;
    private int itemHeight;
    private int avatarId;
    private Image thumbnail = null;
    private WrappedTextBox textBox;
    private TextButton commentButton;
    private int focusIndex;

    public CommentItem(int id, int avatarId) {
        // The text box takes the row width left after the margin percentage, 12 pixels and the
        // side padding. On a 240-pixel canvas with the defaults, that is 80*240/100 = 192, then
        // 192 - 12 - 4 = 176.
        int wrapWidth = ((100 - UiAssets.marginPercent)
                * GameCanvas.canvas.getWidth() / 100)
                - 12 - UiAssets.sidePadding;
        textBox = new WrappedTextBox(wrapWidth, 32, GameCanvas.textFont);
        commentButton = new TextButton(70, 22);
        commentButton.setLabel("Bình luận");
        this.avatarId = avatarId;
        // The row height adds two small spacings, the text box height, the button height and one
        // line spacing. With the 22-pixel button and the defaults, that is 6 + 22 + 5 = 33 plus
        // the text box height.
        itemHeight = 2 * UiAssets.smallSpacing
                + textBox.getHeight()
                + commentButton.getHeight()
                + UiAssets.lineSpacing;
        focusIndex = 0;
    }

    public final void paint(Graphics graphics, int x, int y, int width,
            int height, boolean selected) {
        // A selected row is filled across the width and height the list passes in, before anything
        // else is drawn over it.
        if (selected) {
            graphics.setColor(UiAssets.shadowColor);
            graphics.fillRect(0, y, width, height);
        }
        if (avatarId != -1) {
            // The cache is asked only while no thumbnail is held, so a null result is retried on
            // the next paint.
            if (thumbnail == null) {
                thumbnail = ImageCache.getInstance().getImage(
                        avatarId, (byte) 1);
            }
            if (thumbnail != null) {
                graphics.drawImage(thumbnail, 0, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Only the child at `focusIndex` receives the selected flag. The x offset keeps the text
        // clear of the avatar column.
        textBox.paintAt(graphics, 0 + UiAssets.avatarSize + UiAssets.sidePadding,
                y + UiAssets.smallSpacing,
                focusIndex == 0 ? selected : false);
        // The button's right edge lines up with the text box's right edge, and its bottom sits one
        // line spacing above the row's bottom.
        commentButton.paintButton(graphics, 0 + UiAssets.avatarSize + UiAssets.sidePadding
                + textBox.getWidth() - commentButton.getWidth(), y + itemHeight
                - commentButton.getHeight() - UiAssets.lineSpacing, Graphics.TOP | Graphics.LEFT,
                focusIndex == 1 ? selected : false);
        graphics.setColor(UiAssets.borderColor);
        // The separator is drawn on the row's last pixel line, so it stays inside `itemHeight`.
        graphics.drawLine(0, y + itemHeight - 1, 0
                + GameCanvas.canvas.getWidth(), y
                + itemHeight - 1);
    }

    public final boolean isFocusable() {
        return true;
    }

    /**
     * Returns id, which starts at 0 and is never changed here, so the id is always 0.
     */
    public final int getId() {
        return id;
    }

    public final void update(long l) {
    }

    public final void onShow() {
    }

    public final int getRowHeight() {
        return itemHeight;
    }

    /**
     * With `apply` false this only asks whether focus can move. It returns false at the ends
     * (forward from 1, backward from 0) and changes nothing. With `apply` true, a move from 0
     * forward sets focus to 1 and repaints.
     */
    public final boolean moveFocus(boolean next, boolean apply) {
        if (next) {
            if (focusIndex == 1) {
                return false;
            }
        } else if (focusIndex == 0) {
            return false;
        }
        if (apply) {
            if (next) {
                focusIndex++;
            } else {
                focusIndex--;
            }
            GameCanvas.requestRepaint();
        }
        return true;
    }

    public final int getFocusIndex() {
        return focusIndex;
    }

    /**
     * Focus 0 yields the text box and focus 1 the button; any other value yields null.
     */
    public final Action getFocusedItem() {
        Action action = null;
        if (focusIndex == 0) {
            action = textBox;
        } else if (focusIndex == 1) {
            action = commentButton;
        }
        return action;
    }

    public final WrappedTextBox getTextBox() {
        return textBox;
    }

    /**
     * This hit-tests the text box and then the button, with `top` as the row's top. It moves focus
     * to the child hit and returns its index, or returns -1 and leaves focus unchanged. The button
     * rectangle is measured from `right` minus 12.
     */
    public final int onPointerPressed(int x, int y, int extra, int top,
            int right) {
        if (GeomUtil.contains(x, y, 0 + UiAssets.avatarSize
                + UiAssets.sidePadding, top + UiAssets.smallSpacing,
                textBox.getWidth(), textBox.getHeight())) {
            focusIndex = 0;
            return 0;
        }
        if (GeomUtil.contains(x, y, right
                - commentButton.getWidth() - 12, top + itemHeight
                - commentButton.getHeight() - UiAssets.lineSpacing,
                commentButton.getWidth(), commentButton.getHeight())) {
            focusIndex = 1;
            return 1;
        }
        return -1;
    }

    public final void setThumbnail(Image thumbnail) {
        this.thumbnail = thumbnail;
    }
}
