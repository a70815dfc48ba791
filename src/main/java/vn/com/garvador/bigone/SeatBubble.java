package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

/**
 * The text over a seat: a chat line (kind 0), which goes after a few seconds, or a message of the
 * game such as its result (kind 1), which stays until the flag 1 hides it.
 */
public final class SeatBubble {

	private static final int CHAT_MS = 5000;

	private String text;
	private int kind;
	private int leftMs;

	public void setText(String text, int kind) {
		this.text = text;
		this.kind = kind;
		// The timer restarts on every text, though only kind 0 counts it down.
		leftMs = CHAT_MS;
	}

	/** Flag 1 hides the text. */
	public void setFlag(int flag) {
		if ((flag & 1) != 0) {
			text = null;
		}
	}

	public void tick(long dt) {
		if (text != null && kind == 0) {
			leftMs -= dt;
			if (leftMs <= 0) {
				text = null;
				// Nothing else changed, so the canvas is asked to repaint to clear the bubble.
				GameCanvas.requestRepaint();
			}
		}
	}

	public void paint(Graphics g, int x, int y, int anchor) {
		if (text == null) {
			return;
		}
		int w = GameCanvas.textRenderer.stringWidth(text) + 6;
		int h = GameCanvas.textRenderer.getHeight() + 4;
		// Placed by the anchor bits: centred on HCENTER, ending at x on RIGHT, else starting at x;
		// 40 wide, centred at x 100, starts at 80.
		int left = (anchor & Graphics.HCENTER) != 0 ? x - (w >> 1) : (anchor & Graphics.RIGHT) != 0 ? x - w : x;
		int top = (anchor & Graphics.BOTTOM) != 0 ? y - h : y;
		g.setColor(kind == 0 ? 0x2060A0 : 0x883D3D);
		g.fillRect(left, top, w, h);
		GameCanvas.textRenderer.drawString(g, text, left + 3, top + 2, Graphics.LEFT | Graphics.TOP);
	}
}
