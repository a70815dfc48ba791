package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.ItemFocus;
import unnamed.UiAssets;

/**
 * A top-up offer of the shop: an SMS of text to shortcode, costing price (VND), gives coins.
 */
final class TopUpItem implements ItemFocus {
	private final short shortcode;
	/**
	 * A short, so a price is at most 32767.
	 */
	private final short price;
	private final int coins;
	private final String text;

	TopUpItem(short shortcode, short price, int coins, String text) {
		this.shortcode = shortcode;
		this.price = price;
		this.coins = coins;
		this.text = text;
	}

	/** "<shortcode> <text>", e.g. "9029 NAP". */
	final String getDescription() {
		return shortcode + " " + text;
	}

	public final void paint(Graphics g, int x, int y, int w, int h, boolean selected) {
		if (selected) {
			g.setColor(UiAssets.shadowColor);
			g.fillRect(x, y, w, h);
		}
		// Price 15000 and coins 1500 read "15000đ = 1500 xu".
		GameCanvas.textRenderer.drawString(g, price + "\u0111 = " + coins + " xu", x + 4, y + (h >> 1),
				Graphics.LEFT | Graphics.VCENTER);
	}

	public final boolean isFocusable() {
		return true;
	}

	public final void onShow() {
	}

	public final void update(long dt) {
	}
}
