package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row of a BaseList: it paints itself in the row's box and runs its own timers while selected.
 */
public interface ItemFocus {

	/**
	 * Draws the row in the box given, with the selection shown by selected.
	 */
	void paint(Graphics g, int x, int y, int width, int height, boolean selected);

	boolean isFocusable();

	/** Called when the row takes the selection. */
	void onShow();

	/** The selected row's timers; dt is in ms. */
	void update(long dt);
}
