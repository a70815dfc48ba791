package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A cell of a GridList: it paints itself in the cell's box.
 */
public interface Cell {

	/**
	 * The box is the cell's own; selected asks for the selected look.
	 */
	void paint(Graphics g, int x, int y, int width, int height, boolean selected);
}
