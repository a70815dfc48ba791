/*
 * Draws a bordered single-line text box that is 18 pixels high and 6 pixels wider than its text;
 * the border is grey without focus and orange with it. setText resizes the box and sets a dirty
 * flag, which stays set until clearDirty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextField extends Action {

	public TextField(String text, TextRenderer font) {
		this.text = text;
		this.font = font;
		focusable = true;
		editable = true;
		height = 18;
		width = font.stringWidth(text) + 6;
		dirty = false;
	}

	private void drawField(Graphics g, int x, int y, int align, boolean focus) {
		// The caller's clip is saved and restored, so text wider than the box is cut off without
		// affecting later drawing.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(x, y, width, height);
		if (!focus) {
			g.setColor(0x5f5f5f);
			g.drawRect(x, y, width - 1, height - 1);
		} else {
			g.setColor(0xe95711);
			g.drawRect(x, y, width - 1, height - 1);
		}
		font.drawString(g, text, x + 4, y + 1, align);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public final void paint(Graphics g) {
		if (!visible)
			return;
		drawField(g, x, y, align, focused);
	}

	public final void paintAt(Graphics g, int x, int y) {
		drawField(g, this.x + x, this.y + y, align, focused);
	}

	public final void setText(String text) {
		this.text = text;
		width = font.stringWidth(text) + 6;
		dirty = true;
	}

	public final void clearDirty(boolean globalClear) {
		dirty = false;
	}

	public final boolean isDirty() {
		return dirty;
	}

	private String text;
	private TextRenderer font;
	private boolean dirty;
}
