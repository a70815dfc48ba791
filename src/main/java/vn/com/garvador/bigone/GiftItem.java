package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.UiAssets;

/**
 * A gift of the shop: its picture (server image type 7), name, price in coins, the points it
 * gives the recipient and the days it stays on the recipient's profile.
 */
final class GiftItem extends ShopItem {
	private final String name;
	private final int price;
	private final int points;
	private final int days;

	GiftItem(int id, String name, int price, int points, int days) {
		// 7 is the server's image type of gift pictures.
		super(id, (byte) 7);
		this.name = name;
		this.price = price;
		this.points = points;
		this.days = days;
	}

	public final void paint(Graphics g, int x, int y, int w, int h, boolean selected) {
		// With a price of 500, 10 points and 7 days, the second line starts "500 xu, +10", then
		// ends with the 7 days.
		paintRow(g, x, y, w, h, selected, UiAssets.bottomGap, name,
				price + " xu, +" + points + " \u0111i\u1ec3m, " + days + " ng\u00e0y");
	}
}
