package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.TextLabel;

/**
 * The message (id -1) or yes/no question shown over a screen. The left soft key and fire answer
 * "yes" (or close a message), the right soft key "no". A "yes" runs the action of the id with
 * the args given to setArgs.
 */
public final class DialogBox {

	final int id;
	final Screen parent;
	/**
	 * Stays null until setArgs is called.
	 */
	Object[] args;
	private final TextLabel text;

	DialogBox(int id, String message, Screen parent) {
		this.id = id;
		this.parent = parent;
		// Ten pixels narrower than the box, so the text fits inside its 5-pixel margins.
		text = new TextLabel(GameCanvas.canvas.getWidth() - 20, 0, Graphics.TOP | Graphics.HCENTER, GameCanvas.textFont);
		text.setText(message);
	}

	public void setArgs(Object[] args) {
		this.args = args;
	}

	void paint(Graphics g) {
		int w = GameCanvas.canvas.getWidth() - 10;
		int h = text.getHeight() + 10;
		// Centred vertically: canvas 320, text 60 gives h 70 and top 125.
		int top = (GameCanvas.canvas.getHeight() - h) >> 1;
		g.setColor(0x2A2A2A);
		g.fillRect(5, top, w, h);
		g.setColor(0xA0A0A0);
		g.drawRect(5, top, w - 1, h - 1);
		text.paint(g, GameCanvas.canvas.getWidth() >> 1, top + 5, Graphics.TOP | Graphics.HCENTER);
	}
}
