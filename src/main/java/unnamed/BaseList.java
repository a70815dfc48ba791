package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;

/**
 * A scrolling list of rows of one height; each row is an ItemFocus that paints itself. Up and
 * down (keys 221/222) move the selection, a tap selects a row and a second tap on it returns its
 * index. A screen sets it as its content.
 */
public class BaseList extends BaseScreen implements StateCallback {

	/**
	 * Every element must be an ItemFocus; paintItems and selectionChanged cast them.
	 */
	protected Vector items;
	/**
	 * -1 means no selection; otherwise an index into items.
	 */
	protected int selectedIndex = -1;
	/** The first row painted and how many rows are painted from it. */
	protected int firstVisible;
	protected int visibleCount;
	/** Top of the scroll bar's thumb. */
	protected int scrollPos;
	protected int rowHeight;
	protected Listener listener;

	public BaseList(int width, int height, int rowHeight, Canvas canvas) {
		super(width, height);
		this.rowHeight = rowHeight;
		this.canvas = canvas;
	}

	/** Sets the row height. */
	public final void setRowHeight(int rowHeight) {
		// Content height is not recomputed here; call updateLayout afterwards.
		this.rowHeight = rowHeight;
	}

	public final void setListener(Listener listener) {
		this.listener = listener;
	}

	public final void setItems(Vector items) {
		// Not measured here; call updateLayout before painting.
		this.items = items;
	}

	public final Object getItem(int index) {
		return items.elementAt(index);
	}

	public final Object getSelectedItem() {
		if (items == null || selectedIndex < 0 || selectedIndex >= items.size()) {
			return null;
		}
		return items.elementAt(selectedIndex);
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	/** Back to the top with the first row selected. */
	public final void reset() {
		// The listener is not told, and the content height is kept.
		scrollOffset = 0;
		scrollPos = 0;
		selectedIndex = items == null || items.size() == 0 ? -1 : 0;
	}

	protected int rowCount() {
		return items.size();
	}

	/** Measures the rows after setItems; the first row is selected, or none in an empty list. */
	public void updateLayout() {
		scrollOffset = 0;
		scrollPos = 0;
		if (items == null || items.size() == 0) {
			selectedIndex = -1;
			setContentHeight(0);
		} else {
			selectedIndex = 0;
			setContentHeight(rowCount() * rowHeight);
		}
		updateVisibleRange();
	}

	protected void updateVisibleRange() {
		if (items == null) {
			firstVisible = 0;
			visibleCount = 0;
			return;
		}
		firstVisible = -scrollOffset / rowHeight;
		// The two extra rows cover the partial rows at top and bottom. Example: height 100,
		// rowHeight 30 and scrollOffset -45 give firstVisible 1 and at most 5 rows.
		visibleCount = Math.min(rowCount() - firstVisible, height / rowHeight + 2);
	}

	public void paintItems(Graphics g) {
		if (items == null) {
			return;
		}
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		// Clipped to the box so partial rows stay inside it; the caller's clip is restored at the
		// end.
		g.clipRect(x, y, width, height);
		updateVisibleRange();
		for (int i = firstVisible; i < firstVisible + visibleCount; i++) {
			((ItemFocus) items.elementAt(i)).paint(g, x, y + scrollOffset + i * rowHeight, width, rowHeight,
					i == selectedIndex);
		}
		if (scrollable) {
			g.setColor(UiAssets.borderColor);
			// Drawn only when scrollable, so contentHeight is above height and above zero. Thumb
			// length: a box 100 high over 400 of content gives 25.
			g.fillRect(x + width - 2, y + scrollPos, 2, height * height / contentHeight);
		}
		g.setClip(cx, cy, cw, ch);
	}

	/** Up (221) and down (222) move the selection. */
	public boolean handleKeyAction(int keyCode) {
		if (keyCode == 221) {
			moveSelection(false);
		} else if (keyCode == 222) {
			moveSelection(true);
		} else {
			return false;
		}
		return true;
	}

	/** The first tap on a row selects it and returns -1; a tap on the selected row returns its index. */
	public int getItemAt(int px, int py) {
		if (items == null || !GeomUtil.contains(px, py, x, y, width, height)) {
			return -1;
		}
		// py is at least y and scrollOffset is never positive here, so row is not negative.
		int row = (py - y - scrollOffset) / rowHeight;
		if (row >= items.size()) {
			return -1;
		}
		if (row == selectedIndex) {
			return row;
		}
		setSelectedIndex(row);
		GameCanvas.requestRepaint();
		return -1;
	}

	public void moveSelection(boolean forward) {
		int next = selectedIndex + (forward ? 1 : -1);
		// Stops at either end; there is no wrap-around.
		if (items == null || next < 0 || next >= items.size()) {
			return;
		}
		selectedIndex = next;
		selectionChanged();
		alignScroll(forward);
	}

	public void setSelectedIndex(int index) {
		// Clearing does not notify the listener.
		if (index == -1 || items == null || items.size() == 0) {
			selectedIndex = -1;
			return;
		}
		// An index past the end is ignored and the selection kept.
		if (index >= items.size()) {
			return;
		}
		// Taken from the old index; it decides which edge of the row alignScroll brings into view.
		boolean forward = index >= selectedIndex;
		selectedIndex = index;
		selectionChanged();
		alignScroll(forward);
	}

	/** Tells the selected row and the listener. */
	protected void selectionChanged() {
		((ItemFocus) items.elementAt(selectedIndex)).onShow();
		if (listener != null) {
			listener.onSelect(selectedIndex);
		}
	}

	/** Scrolls the selected row into view: its bottom when moving forward, else its top. */
	public void alignScroll(boolean forward) {
		if (scrollable) {
			int top = selectedIndex * rowHeight;
			// Forward aligns the row's bottom with the box bottom; backward aligns its top with
			// the box top.
			scrollTo(forward ? top + rowHeight : top);
		}
		clampScroll();
	}

	/** Keeps the content inside the box and places the scroll bar's thumb. */
	protected final void clampScroll() {
		if (!scrollable) {
			scrollOffset = 0;
			scrollPos = 0;
			return;
		}
		// Keeps scrollOffset within height - contentHeight .. 0.
		if (scrollOffset > 0) {
			scrollOffset = 0;
		} else if (scrollOffset < height - contentHeight) {
			scrollOffset = height - contentHeight;
		}
		// Example: height 100, contentHeight 400 and scrollOffset -150 put the thumb at 37.
		scrollPos = -scrollOffset * height / contentHeight;
	}

	/** The list's own timers; ItemList runs the selected row's. */
	public void animate(long dt) {
	}

	public final boolean handleKey(int keyCode) {
		return handleKeyAction(keyCode);
	}

	public final int hitTest(int px, int py) {
		return getItemAt(px, py);
	}

	public final void update(long dt) {
		animate(dt);
	}

	/** Presses come through hitTest. */
	public final void onPointer(int px, int py) {
	}
}
