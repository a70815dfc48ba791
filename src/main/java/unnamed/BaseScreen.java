package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Base of the scrolling widgets: a positioned box whose content scrolls by scrollOffset.
 */
public class BaseScreen {

	public int x;
	public int y;
	public int width;
	public int height;
	protected int contentHeight;
	protected int paddingX;
	protected int paddingY;
	/**
	 * Zero or negative: how far the content is shifted up.
	 */
	protected int scrollOffset;
	protected boolean scrollable;
	protected Canvas canvas;

	public BaseScreen(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int getY() {
		return y;
	}

	/** The content scrolls when it is taller than the box. */
	public final void setHeight(int height) {
		this.height = height;
		// Both setters recompute scrollable, so height and content height may be set in either
		// order.
		scrollable = contentHeight > height;
	}

	public final void setContentHeight(int contentHeight) {
		this.contentHeight = contentHeight;
		scrollable = contentHeight > height;
	}

	public void update(long delta) {
	}

	/** Returns -1 when (px, py) is outside the box, 0 otherwise. */
	public int hitTest(int px, int py) {
		return GeomUtil.contains(px, py, x, y, width, height) ? 0 : -1;
	}

	/**
	 * No bounds are checked here.
	 */
	public final void shiftScroll(int dy) {
		scrollOffset += dy;
	}

	/**
	 * Scrolls the least distance that brings content position contentY into view.
	 */
	public void scrollTo(int contentY) {
		if (contentY + scrollOffset > height) {
			// Below the box: contentY is placed on the bottom edge.
			scrollOffset = height - contentY;
		} else if (contentY + scrollOffset < 0) {
			// Above the box: contentY is placed on the top edge.
			scrollOffset = -contentY;
		}
	}
}
