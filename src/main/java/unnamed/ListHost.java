/*
 * Extends ItemFocus with id, row height, focus movement, focused-item lookup and pointer-press
 * handling for a list.
 */
package unnamed;

public interface ListHost extends ItemFocus {
    int getId();

    int getRowHeight();

    boolean moveFocus(boolean forward, boolean apply);

    int getFocusIndex();

    Action getFocusedItem();

    int onPointerPressed(int px, int py, int x, int y, int width);
}
