package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One line of text in a form, as wide and tall as the text; it never takes focus.
 */
public final class Label extends Action {

	private String text;
	private final TextRenderer font;

	public Label(String text, TextRenderer font) {
		this.text = text;
		this.font = font;
		width = font.stringWidth(text);
		height = font.getHeight();
	}

	public final void setText(String text) {
		this.text = text;
		// Only the width follows the text. The height stays one line.
		width = font.stringWidth(text);
	}

	public final void paintAt(Graphics g, int dx, int dy) {
		// Drawn at its position offset by the form's dx, dy.
		font.drawString(g, text, x + dx, y + dy, Graphics.LEFT | Graphics.TOP);
	}
}
