package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Word-wrapped text with no frame. The anchor given at construction places the lines inside the
 * label; a height of 0 makes the label as tall as its text.
 */
public final class TextLabel extends Action {

	private final TextRenderer font;
	private final Vector lines = new Vector();
	private final boolean autoHeight;

	public TextLabel(int width, int height, int anchor, TextRenderer font) {
		this.width = width;
		this.height = height;
		this.anchor = anchor;
		this.font = font;
		// This is decided once: only a label built with height 0 resizes on setText.
		autoHeight = height == 0;
	}

	public final void setText(String text) {
		WrappedTextBox.wrapText(lines, text, font, width);
		if (autoHeight) {
			height = getTextHeight();
		}
	}

	public final void paintAt(Graphics g, int dx, int dy) {
		paint(g, x + dx, y + dy, Graphics.LEFT | Graphics.TOP);
	}

	public final int getTextHeight() {
		return lines.size() * font.getHeight();
	}

	/**
	 * Paints the label with its anchor point (anchor: Graphics bits) at x, y.
	 */
	public final void paint(Graphics g, int x, int y, int anchor) {
		// First move x, y from the caller's anchor point to the label's top-left corner.
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= height >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		}
		// Then place the lines by the label's own anchor. Example: width 100 with HCENTER moves x
		// 50 right, where each line is drawn centred.
		int hAlign = this.anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
		if ((hAlign & Graphics.HCENTER) != 0) {
			x += width >> 1;
		} else if ((hAlign & Graphics.RIGHT) != 0) {
			x += width;
		}
		if ((this.anchor & Graphics.VCENTER) != 0) {
			// Text taller than the box gives a negative offset, so lines start above the box.
			y += (height - getTextHeight()) >> 1;
		} else if ((this.anchor & Graphics.BOTTOM) != 0) {
			y += height - getTextHeight();
		}
		int n = lines.size();
		for (int i = 0; i < n; i++) {
			font.drawString(g, (String) lines.elementAt(i), x, y, hAlign | Graphics.TOP);
			y += font.getHeight();
		}
	}
}
