package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A grid of Cells, filled row by row and centred in its box. The arrow keys (221..224) move the
 * focus, wrapping round at the ends unless setWrapAround(false). The listener (a Selectable) hears
 * each focus move and paints its part after the cells.
 */
public final class GridList extends BaseList {

	private final int cellWidth;
	private int columns;
	private boolean wrapAround = true;

	public GridList(int width, int height, int cellWidth, int cellHeight, Canvas canvas) {
		super(width, height, cellHeight, canvas);
		this.cellWidth = cellWidth;
		// At least one column, even when a cell is wider than the grid.
		columns = Math.max(1, width / cellWidth);
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setWrapAround(boolean wrapAround) {
		this.wrapAround = wrapAround;
	}

	protected int rowCount() {
		// Rounded up: 7 cells in 3 columns take 3 rows.
		return (items.size() + columns - 1) / columns;
	}

	private int left() {
		// The columns are centred: width 176 with 3 cells of 50 leaves 13 on each side.
		return x + (width - columns * cellWidth) / 2;
	}

	public void paintItems(Graphics g) {
		if (items != null) {
			int cx = g.getClipX();
			int cy = g.getClipY();
			int cw = g.getClipWidth();
			int ch = g.getClipHeight();
			// Cells are clipped to the grid's box, and the caller's clip is restored afterwards.
			g.clipRect(x, y, width, height);
			for (int i = 0; i < items.size(); i++) {
				((Cell) items.elementAt(i)).paint(g, left() + i % columns * cellWidth,
						y + scrollOffset + i / columns * rowHeight, cellWidth, rowHeight, i == selectedIndex);
			}
			g.setClip(cx, cy, cw, ch);
		}
		// The listener paints after the clip is restored, so its drawing is not cut to the grid.
		if (listener != null) {
			((Selectable) listener).drawContent(g);
		}
	}

	/**
	 * Up/down move a row, left/right a cell; past an end the focus wraps round, or stays and the key
	 * is not taken (a TabPanel then opens the next tab).
	 */
	public boolean handleKeyAction(int keyCode) {
		if (items == null || items.size() == 0 || keyCode < 221 || keyCode > 224) {
			return false;
		}
		// 221 up and 222 down move a whole row; 223 left and 224 right move one cell.
		int step = keyCode == 221 ? -columns : keyCode == 222 ? columns : keyCode == 223 ? -1 : 1;
		int next = selectedIndex + step;
		if (next < 0 || next >= items.size()) {
			if (!wrapAround) {
				return false;
			}
			// Wrapping goes to the last or first cell, not the same column.
			next = step < 0 ? items.size() - 1 : 0;
		}
		setSelectedIndex(next);
		return true;
	}

	public int getItemAt(int px, int py) {
		int col = (px - left()) / cellWidth;
		int i = (py - y - scrollOffset) / rowHeight * columns + col;
		// left() and y are checked here because integer division rounds toward zero, so a point
		// just left of or above the grid still gives column or row 0.
		if (items == null || px < left() || col >= columns || py < y || py >= y + height || i >= items.size()) {
			return -1;
		}
		// A tap on the focused cell returns its index. A tap on another cell only moves the focus
		// and returns -1.
		if (i == selectedIndex) {
			return i;
		}
		setSelectedIndex(i);
		return -1;
	}

	protected void selectionChanged() {
		if (listener != null) {
			listener.onSelect(selectedIndex);
		}
	}

	public void alignScroll(boolean forward) {
		if (scrollable) {
			int top = selectedIndex / columns * rowHeight;
			// Going forward scrolls to the bottom of the focused row, otherwise to its top.
			scrollTo(forward ? top + rowHeight : top);
		}
		clampScroll();
	}
}
