package unnamed;

/**
 * List contract for hosts whose rows are focusable items.
 */
public interface ListHost extends ItemFocus {
    int getId();

    int getRowCount();

    boolean applyOptions(boolean forward, boolean submit);

    int getSelectionIndex();

    Action getCurrentItem();

    int resolveKey(int gameAction, int y, int width, int height, int padding);
}
