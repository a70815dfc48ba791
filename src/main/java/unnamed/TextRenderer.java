package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text font over the phone's lcdui Font. It also takes VCENTER as an anchor, and a null string
 * draws nothing.
 */
public final class TextRenderer {

	private final Font font;

	public TextRenderer(int style) {
		font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM);
	}

	public final void drawString(Graphics g, String text, int x, int y, int anchor) {
		if (text == null) {
			return;
		}
		g.setFont(font);
		if ((anchor & Graphics.VCENTER) != 0) {
			// lcdui drawString does not accept VCENTER, so it becomes TOP with y raised by half
			// the font height.
			anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
			y -= font.getHeight() >> 1;
		}
		// A missing horizontal or vertical bit becomes LEFT or TOP, since lcdui rejects an anchor
		// with only one of them.
		if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
			anchor |= Graphics.LEFT;
		}
		if ((anchor & (Graphics.TOP | Graphics.BASELINE | Graphics.BOTTOM)) == 0) {
			anchor |= Graphics.TOP;
		}
		// Text is always white; any colour a caller set is overwritten.
		g.setColor(0xFFFFFF);
		g.drawString(text, x, y, anchor);
	}

	/** Draws text cut to at most maxWidth pixels. */
	public final void draw(Graphics g, String text, int x, int y, int maxWidth, int anchor) {
		if (text != null && font.stringWidth(text) > maxWidth) {
			int n = text.length();
			// Characters are dropped until the rest plus .. fits. If even .. alone is too wide,
			// only .. is drawn.
			while (n > 0 && font.substringWidth(text, 0, n) + font.stringWidth("..") > maxWidth) {
				n--;
			}
			text = text.substring(0, n) + "..";
		}
		drawString(g, text, x, y, anchor);
	}

	/** Draws the characters begin..end-1 of text. */
	public final void drawSubstring(Graphics g, StringBuffer text, int begin, int end, int x, int y, int anchor) {
		drawString(g, text.toString().substring(begin, end), x, y, anchor);
	}

	public final int stringWidth(String text) {
		return font.stringWidth(text);
	}

	/** The width of the characters begin..end-1 of text. */
	public final int substringWidth(StringBuffer text, int begin, int end) {
		// lcdui takes a start and a length: begin 2, end 5 measures 3 characters.
		return font.substringWidth(text.toString(), begin, end - begin);
	}

	public final int charWidth(char ch) {
		return font.charWidth(ch);
	}

	public final int getHeight() {
		return font.getHeight();
	}
}
