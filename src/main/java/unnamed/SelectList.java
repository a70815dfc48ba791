/*
 * Builds and draws a pop-up list of 26-pixel rows with an optional title bar, icons and one
 * highlighted row. Items stay in a Vector in insertion order. Inactive items keep their place
 * there but take no height, no painted row and no hit row, so a list index and an on-screen row
 * can differ. contentHeight counts the active rows, height is that value clamped to maxHeight, and
 * layoutItems centres the list and turns on scrolling when the content is taller than height.
 * Keyboard moves wrap around and skip inactive items.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameCanvas;

/**
 * Class dung de tao ra cac list select.
 * 
 */

public final class SelectList extends BaseScreen {

    private String title;
    private int itemPadding;
    /**
     * Set to the canvas height less 50 px. The visible height is never allowed past it.
     */
    private int maxHeight;
    /**
     * Only stored and returned, for the caller's own use.
     */
    private int tag;
    /**
     * Index into items that counts inactive entries too. A negative value makes getSelectedId
     * return -1.
     */
    public int selectedIndex = 0;
    private TextRenderer textRenderer;
    private Vector items = new Vector();

    public SelectList(String text, TextRenderer textFont, int w, int h, Canvas c) {
        super(0, 0);
        title = text;
        textRenderer = textFont;
        contentHeight = 0;
        height = 0;
        maxHeight = GameCanvas.canvas.getHeight() - 50;
        paddingY = 2;
        paddingX = 2;
        itemPadding = 5;
        width = w;
        canvas = c;

    }

    public final void clear() {
        items.removeAllElements();
        // selectedIndex and scrollOffset are left as they were.
        height = contentHeight = 0;
    }

    public final void addItem(int id, String text, Image img, boolean hidden) {
        addItemFull(id, text, img, -1, 0, hidden);
    }

    /**
     * A hidden item is added inactive, for setItemEnabled to show later. Only shown items grow
     * contentHeight by 26, as painting skips inactive rows. Height is clamped to maxHeight.
     * Example: 20 items give 520 px of content, and on a 320 px canvas the list shows 270 px.
     */
    public final void addItemFull(int id, String text, Image img, int frame, int frameCount, boolean hidden) {
        // The row's y is the content height before this item plus paddingY.
        items.addElement(new MenuEntry(id, text, img, frame, frameCount, !hidden, hidden, width - 3, 26,
                itemPadding, contentHeight + paddingY, 20));
        if (!hidden) {
            contentHeight += 26;
        }
        height = contentHeight;
        if (height > maxHeight) {
            height = maxHeight;
        }
    }

    public final void setItemText(int id, String text) {
        MenuEntry it = findItem(id);
        if (it != null) {
            it.title = text;
        }
    }

    public final boolean isItemEnabled(int id) {
        MenuEntry it = findItem(id);
        if (it == null) {
            return false;
        }
        return it.active;
    }

    public final void setItemEnabled(int id, boolean enabled) {
        MenuEntry it = findItem(id);
        // An unknown id gives a null entry here, so the id must exist.
        if (it.active == enabled) {
            return;
        }
        // active is cleared before moveSelection runs, so the search skips this item.
        it.active = enabled;
        if (!enabled) {
            if (selectedIndex >= 0) {
                MenuEntry cur = (MenuEntry) items.elementAt(selectedIndex);
                if (cur == it) {
                    moveSelection(true);
                }
            }
        }
        // Each change adds or removes one 26-pixel row and clamps height again. Position and
        // scrolling follow only after layoutItems runs again.
        if (enabled) {
            contentHeight += 26;
            height = contentHeight;
        } else {
            contentHeight -= 26;
            height = contentHeight;
        }
        if (height > maxHeight) {
            height = maxHeight;
        }
    }

    /**
     * Linear search, so with duplicate ids the first match wins.
     */
    private MenuEntry findItem(int id) {
        for (int i = 0; i < items.size(); i++) {
            MenuEntry it = (MenuEntry) items.elementAt(i);
            if (it.id == id) {
                return it;
            }
        }
        return null;
    }

    public final int getSelectedId() {
        if (selectedIndex >= 0) {
            MenuEntry it = (MenuEntry) items.elementAt(selectedIndex);
            return it.id;
        }
        return -1;
    }

    public final void selectById(int id) {
        for (int i = 0; i < items.size(); i++) {
            MenuEntry it = (MenuEntry) items.elementAt(i);
            if (it.id == id) {
                selectedIndex = i;
                return;
            }
        }
        // With no match the index falls back to 0, even if item 0 is inactive.
        selectedIndex = 0;
    }

    public final void selectFirstEnabled() {
        for (int i = 0; i < items.size(); i++) {
            MenuEntry it = (MenuEntry) items.elementAt(i);
            // An item must have both the active and enabled flags. If none does, index 0 is
            // chosen.
            if (it.active && it.enabled) {
                selectedIndex = i;
                return;
            }
        }
        selectedIndex = 0;
    }

    public final void paintItems(Graphics g) {
        if (items.size() <= 0) {
            return;
        }
        int rowY = y;
        // The title bar is drawn in the 20 px above y, outside the list's own height.
        if (title.length() > 0) {
            g.setColor(0x883D3D);
            g.fillRect(x, y - 20, width, 20);
            g.setColor(0xA0A0A0);
            g.drawRect(x, y - 20, width, 20);
            GameCanvas.boldFont.drawString(g, title, x + (width >> 1), y - 10,
                    Graphics.VCENTER | Graphics.HCENTER);
        }
        g.setColor(0x202020);
        // The caller's clip is saved so it can be restored after the list is drawn.
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();
        g.setClip(x, y, width + 1, height + 1);
        g.fillRect(x, y, width, height);
        g.setColor(0xA0A0A0);
        g.drawRect(x, y, width, height - 1);
        // Rows are clipped 2 px inside the top and bottom border, so scrolled rows do not draw
        // over it.
        g.setClip(x, y + 2, width, height - 4);

        // Paint list
        for (int i = 0; i < items.size(); i++) {
            MenuEntry it = (MenuEntry) items.elementAt(i);
            if (it == null) {
                continue;
            }
            // Only active items advance rowY, so the rows stack without gaps, and scrollOffset
            // shifts them all together.
            if (it.active) {
                paintItem(g, i, x + 1, rowY + scrollOffset);
                rowY += 26;
            }
        }
        g.setClip(oldX, oldY, oldW, oldH);
    }

    /**
     * Fills the highlight when index is selectedIndex, then draws the icon. A frame of -1 draws
     * the whole image and any other value draws one frame of a strip. With an icon, the text
     * starts 28 px further right.
     */
    private void paintItem(Graphics g, int index, int itemX, int itemY) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        MenuEntry it = (MenuEntry) items.elementAt(index);
        if (index == selectedIndex) {
            g.setColor(0x9C4E00);
            g.fillRect(itemX + 1, itemY, it.width, 26);
        }
        if (it.active) {
            if (it.icon != null) {
                if (it.frame == -1) {
                    g.drawImage(it.icon, itemX + it.indent, itemY + 13, Graphics.LEFT | Graphics.VCENTER);
                } else {
                    GeomUtil.drawFrame(g, itemX + it.indent, itemY + 13, Graphics.LEFT | Graphics.VCENTER,
                            it.icon, it.frame, it.frameCount);
                }
                textRenderer.drawString(g, it.title, itemX + it.indent + 28, itemY + 13,
                        Graphics.LEFT | Graphics.VCENTER);
            } else {
                textRenderer.drawString(g, it.title, itemX + it.indent, itemY + 13,
                        Graphics.LEFT | Graphics.VCENTER);
            }
        }
    }

    /**
     * Walks the active rows in the same order and offsets as paintItems, so a pointer position
     * maps to the row drawn there. A miss returns -1.
     */
    public final int itemAt(int mx, int my) {
        if (items.size() <= 0) {
            return -1;
        }
        int rowY = y;
        for (int i = 0; i < items.size(); i++) {
            MenuEntry it = (MenuEntry) items.elementAt(i);
            if (it == null) {
                continue;
            }
            if (it.active) {
                // The row index returned is a list index, not an id.
                if (GeomUtil.contains(mx, my, x, rowY + scrollOffset, width, 26)) {
                    GameCanvas.requestRepaint();
                    return i;
                }
                rowY += 26;
            }
        }
        return -1;
    }

    /**
     * Action 0 moves up and 1 moves down. Any other value is ignored.
     */
    public final void handleNav(int action) {
        switch (action) {
            case 0:
                moveSelection(false);
                break;

            case 1:
                moveSelection(true);
                break;

            default:
                break;
        }
    }

    /**
     * Steps from selectedIndex, wrapping from the last item to the first and back, until it
     * reaches an active item.
     */
    private void moveSelection(boolean down) {
        boolean done = false;
        int i = selectedIndex;
        while (!done) {
            if (down) {
                i++;
                if (i == items.size()) {
                    i = 0;
                }
            } else {
                i--;
                if (i < 0) {
                    i = items.size() - 1;
                }
            }
            MenuEntry it = (MenuEntry) items.elementAt(i);
            if (it.active) {
                if (scrollable) {
                    // The direction is recomputed from the indexes, so a wrap from the bottom to
                    // the top scrolls up. Going down passes the row's bottom edge (its offset +
                    // 26) to scrollTo and going up passes its top. Example: moving from item 9 to
                    // item 0 scrolls to 0.
                    down = selectedIndex < i;
                    if (down) {
                        scrollTo(offsetOf(i) + 26);
                    } else {
                        scrollTo(offsetOf(i));
                    }
                }
                selectedIndex = i;
                GameCanvas.requestRepaint();
                done = true;
            }
        }
    }

    public final void layoutItems() {
        // The shift binds looser than the minus, so x is (canvasWidth - width) / 2. Example:
        // canvas 240 and width 200 give x = 20.
        setPosition(canvas.getWidth() - width >> 1, canvas.getHeight() - height >> 1);
        scrollOffset = 0;
        if (height < contentHeight) {
            scrollable = true;
        } else {
            scrollable = false;
        }
    }

    public final void setTag(int value) {
        tag = value;
    }

    public final int getTag() {
        return tag;
    }

    /**
     * Adds 26 for each active item before index, which gives that item's top within the content.
     * Example: items 0 and 2 active and item 1 inactive make offsetOf(3) = 52.
     */
    private int offsetOf(int index) {
        int offset = 0;
        for (int i = 0; i < index; i++) {
            MenuEntry it = (MenuEntry) items.elementAt(i);
            if (it.active) {
                offset += 26;
            }
        }
        return offset;
    }

}
