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

	/**
	 * Scrolls the least distance that brings content position contentY into view.
	 */
	public void scrollTo(int contentY) {
		if (contentY + scrollOffset > height) {
			scrollOffset = height - contentY;
		} else if (contentY + scrollOffset < 0) {
			scrollOffset = -contentY;
		}
	}
}
