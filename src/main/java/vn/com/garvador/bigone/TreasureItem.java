package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.Cell;
import unnamed.UiAssets;

/**
 * A treasure of the shop, a cell of the treasure grid showing its picture (server image type
 * 13); the shop shows its name, price and description above the grid.
 */
final class TreasureItem extends ShopItem implements Cell {
	final String name;
	final String description;
	final int price;
	final String priceUnit;
	/** The treasure's bit in the user's ownedItems. */
	final int bitIndex;

	TreasureItem(int id, String name, String description, int price, String priceUnit, int bitIndex) {
		// 13 is the server image type of treasures.
		super(id, (byte) 13);
		this.name = name;
		this.description = description;
		this.price = price;
		this.priceUnit = priceUnit;
		this.bitIndex = bitIndex;
	}

	public final void paint(Graphics g, int x, int y, int w, int h, boolean selected) {
		paintImage(g, x + (w >> 1), y + (h >> 1), Graphics.HCENTER | Graphics.VCENTER);
		if (selected) {
			g.setColor(UiAssets.shadowColor);
			// drawRect spans width + 1 pixels, so w - 1 keeps the outline inside the cell.
			g.drawRect(x, y, w - 1, h - 1);
		}
	}
}
