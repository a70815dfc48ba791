package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.UiAssets;

/**
 * An avatar of the shop: its picture (server image type 1, the avatars' type), name, price with
 * its unit and a line of information.
 */
final class AvatarItem extends ShopItem {
	private final String name;
	private final int price;
	private final String priceUnit;
	private final String info;

	AvatarItem(int id, String name, int price, String priceUnit, String info) {
		// Type 1 makes the cache load this item's picture as an avatar.
		super(id, (byte) 1);
		this.name = name;
		this.price = price;
		this.priceUnit = priceUnit;
		this.info = info;
	}

	public final void paint(Graphics g, int x, int y, int w, int h, boolean selected) {
		// The picture column is avatarSize wide. The title reads name (price unit), for example
		// Cat (500 coins).
		paintRow(g, x, y, w, h, selected, UiAssets.avatarSize, name + " (" + price + " " + priceUnit + ")", info);
	}
}
