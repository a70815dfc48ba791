/*
 * Vertical list whose rows are each as tall as their item reports. Painting, hit testing,
 * scrolling and the visible range all walk the items from the top, summing getRowHeight().
 * Direction input first goes to the selected item's moveFocus, and the selection moves only when
 * the item does not take it. setSelectedIndex calls the item's onShow and then the listener, then
 * scrolls the row into place. Items must implement both ListHost and ItemFocus, since they are
 * cast to each. Scroll and visibility state live in BaseList fields.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;

/**
 * List whose rows have varying heights: each item is a ListHost and its getRowHeight() value is
 * used as that row's pixel height.
 */
public class ItemList extends BaseList {

    public ItemList(int width, int height, Canvas canvas) {
        super(width, height, -1, canvas);
    }

    /**
     * Recomputes total content height from the row heights, scrolls back to the top and resets the
     * selection to the first item; an empty or null list clears selection to -1 and turns scrolling
     * off.
     */
    public final void updateLayout() {
        int totalHeight;
        scrollOffset = 0;
        scrollPos = 0;
        if (items == null || items.size() == 0) {
            firstVisible = 0;
            visibleCount = 0;
            selectedIndex = -1;
            setContentHeight(0);
            scrollable = false;
        } else {
            selectedIndex = 0;
            totalHeight = 0;
            int count = items.size();
            for (int i = 0; i < count; i++) {
                totalHeight += ((ListHost) items.elementAt(i)).getRowHeight();
            }
            setContentHeight(totalHeight);
            // When the content does not scroll, every item counts as visible from the first.
            // Otherwise updateVisibleRange works out the range each time the list is painted or
            // hit-tested.
            if (!scrollable) {
                firstVisible = 0;
                visibleCount = items.size();
            }
        }
    }

    public final void paintItems(Graphics g) {
        // Saves the caller's clip so it can be restored afterwards, because clipRect only narrows
        // the current clip.
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();

        g.clipRect(x, y, width, height);

        // drawY starts at the list top shifted by scrollOffset, then adds the heights of the rows
        // above firstVisible. With offset -30, 25-pixel rows and firstVisible 1, the first painted
        // row starts at y-5.
        int drawY = y + scrollOffset;
        updateVisibleRange();
        for (int i = 0; i < firstVisible; i += 1) {
            drawY += ((ListHost) items.elementAt(i)).getRowHeight();
        }
        // The size check stops painting if visibleCount runs past the end. Rows are drawn at x 0,
        // not at the list's x.
        for (int i = 0; i < visibleCount && items.size() > i + firstVisible; ++i) {
            ListHost itemHost = ((ListHost) items.elementAt(i + firstVisible));
            itemHost.paint(g, 0, drawY, width, itemHost.getRowHeight(), selectedIndex == i + firstVisible);
            drawY += itemHost.getRowHeight();
        }

        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /**
     * Key codes 221 to 224 map to directions 0 to 3. Up and down always report the key as handled,
     * while 2 and 3 report whether the selected item took it.
     */
    public final boolean handleKeyAction(int keyCode) {
        switch (keyCode) {
            case 221:
                this.handleDirection(0);
                break;
            case 222:
                this.handleDirection(1);
                break;
            case 223:
                return this.handleDirection(2);
            case 224:
                return this.handleDirection(3);
            default:
                return false;
        }
        return true;
    }

    /**
     * Returns an index only for a tap on a focusable row that was already selected, after passing
     * the press to that item. A first tap selects the row, requests a repaint and returns -1. Taps
     * outside the list, or on a non-focusable row, also return -1.
     */
    public final int getItemAt(int px, int py) {
        if (!GeomUtil.contains(px, py, x, y, width, height)) {
            return -1;
        }
        int drawY = y + scrollOffset;
        updateVisibleRange();
        for (int i = 0; i < firstVisible; i += 1) {
            drawY += ((ListHost) items.elementAt(i)).getRowHeight();
        }
        for (int i = 0; i < visibleCount; ++i) {
            ListHost itemHost = ((ListHost) items.elementAt(i + firstVisible));
            if (GeomUtil.contains(px, py, 0, drawY, width, itemHost.getRowHeight())) {
                if (itemHost.isFocusable()) {
                    int selected = selectedIndex;
                    setSelectedIndex(i + firstVisible);
                    if (selected == i + firstVisible) {
                        itemHost.onPointerPressed(px, py, 0, drawY, width);

                        return i + firstVisible;
                    }
                    GameCanvas.requestRepaint();
                    return -1;
                }
            }
            drawY += itemHost.getRowHeight();
        }
        return -1;
    }

    public final boolean handleDirection(int direction) {
        switch (direction) {
            case 0:
                // Direction 0 moves backward and 1 forward, through moveSelection.
                moveSelection(false);
                break;
            case 1:
                moveSelection(true);
                break;
            default:
                // Directions 2 and 3 move the focus inside the selected item, 3 forward; this reads
                // items at selectedIndex, which must be valid whenever the list is non-empty.
                if (items == null || items.size() <= 0) {
                    return false;
                }
                ListHost itemHost = ((ListHost) items.elementAt(selectedIndex));
                if (itemHost.moveFocus(direction == 3, true)) {
                    return true;
                }
                return false;
        }
        return true;
    }

    /**
     * Same dispatch as handleDirection, but passes false to moveFocus as a second argument.
     */
    public final boolean canHandleDirection(int direction) {
        switch (direction) {
            case 0:
            case 1:
                return true;
            default:
                if (items == null || items.size() <= 0) {
                    return false;
                }
                ListHost itemHost = ((ListHost) items.elementAt(selectedIndex));
                if (itemHost.moveFocus(direction == 3, false)) {
                    return true;
                }
                return false;
        }
    }

    public final void moveSelection(boolean forward) {
        if (items == null || items.size() == 0) {
            return;
        }
        // The selected item gets the first chance to move focus inside itself. Only when it
        // refuses does BaseList change the selected row. An empty list does nothing.
        ListHost itemHost = ((ListHost) items.elementAt(selectedIndex));
        if (!itemHost.moveFocus(forward, true)) {
            super.moveSelection(forward);
        }
    }

    /**
     * Sums the heights above the selected row. Moving forward scrolls to that row's bottom edge,
     * otherwise to its top. With rows of 20 and 30 and index 2 selected, the top is 50.
     * clampScroll then keeps the offset in range.
     */
    public final void alignScroll(boolean moveForward) {
        int scrollPixels, i;
        if (scrollable) {
            scrollPixels = 0;
            for (i = 0; i < selectedIndex; ++i) {
                scrollPixels += ((ListHost) items.elementAt(i)).getRowHeight();
            }
            if (moveForward) {
                scrollTo(scrollPixels + ((ListHost) items.elementAt(selectedIndex)).getRowHeight());
            } else {
                scrollTo(scrollPixels);
            }
        }
        clampScroll();
    }

    /**
     * Finds the first item inside the viewport and how many items fit in it.
     */
    protected final void updateVisibleRange() {
        if (!scrollable) {
            return;
        }
        int count = items.size();
        // startY is how far the content is scrolled past the top. firstVisible becomes the first
        // row whose bottom edge lies beyond it: with 20-pixel rows and offset -25, row 0 ends at
        // 20 and row 1 at 40, so firstVisible is 1.
        int startY = -scrollOffset;
        firstVisible = 0;
        int drawY = 0;
        if (startY >= 0) {
            for (int i = 0; i < count; ++i) {
                drawY += ((ListHost) items.elementAt(i)).getRowHeight();
                if (drawY > startY) {
                    firstVisible = i;
                    break;
                }
            }
            if (firstVisible < 0) {
                firstVisible = 0;
            }
        }
        drawY = 0;
        visibleCount = items.size();
        // Heights are summed from the row after firstVisible until they exceed the list height,
        // and the row that crosses is included in the count. With 30-pixel rows, height 80 and
        // firstVisible 0, the sums are 30, 60, 90, giving visibleCount 4. If the sum never exceeds
        // the height, the count stays at the full size, and the clamp below trims it.
        for (int i = firstVisible + 1; i < count; ++i) {
            drawY += ((ListHost) items.elementAt(i)).getRowHeight();
            if (drawY > height) {
                visibleCount = i - firstVisible + 1;
                break;
            }
        }
        if (firstVisible + visibleCount > items.size()) {
            visibleCount = items.size() - firstVisible;
        }
    }

    public final void setSelectedIndex(int newIndex) {
        int scrollPixels, i, oldIndex;
        // -1 or an empty list clears the selection, and an index past the end is ignored. An
        // in-range index fires onShow and the listener even when it equals the current selection.
        if (newIndex == -1 || items == null || items.size() == 0) {
            selectedIndex = -1;
            return;
        } else if (newIndex >= items.size()) {
            return;
        }
        oldIndex = selectedIndex;
        selectedIndex = newIndex;
        ((ItemFocus) items.elementAt(selectedIndex)).onShow();
        if (listener != null) {
            listener.onSelect(newIndex);
        }
        if (scrollable) {
            scrollPixels = 0;
            // Moving down, or staying, sums the heights through the new row so its bottom edge is
            // the target. Moving up leaves out the new row so its top is the target. With 20-pixel
            // rows, moving 1 to 2 scrolls to 60, and moving 3 to 2 scrolls to 40.
            for (i = 0; i <= newIndex; ++i) {
                if (oldIndex <= selectedIndex || i != newIndex) {
                    scrollPixels += ((ListHost) items.elementAt(i)).getRowHeight();
                }
            }
            scrollTo(scrollPixels);
        }
    }

    /** Under the list's lock, which the screens hold while they refill the list from a reply. */
    public final synchronized void animate(long dt) {
        // After the base animation, only the selected item is updated, so selectedIndex must be
        // valid whenever the list is non-empty.
        super.animate(dt);
        if (items == null || items.size() == 0) {
            return;
        }
        ((ItemFocus) items.elementAt(selectedIndex)).update(dt);
    }
}
