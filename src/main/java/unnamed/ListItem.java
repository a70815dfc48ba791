package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameCanvas;

/** Self-painting list row: icon, title, wrapped body text, optional picture, counters and a subtitle. */
public final class ListItem implements ListHost {
	private String title;
	private String valueText;
	private byte type;
	private TextLabel textBox;
	private int iconId;
	private short value;
	private Image icon;
	private Image icon2;
	private String subtitle;
	private short extra;
	private String extraText;
	private int height;
	public int width;
	public int margin;
	public int id;
	public int gap;
	public int iconId2;

	public ListItem(int id, int margin, int width, String title, String body, int iconId2, short value, short extra, int iconId, String subtitle, int gap, byte type) {
		this.value = 0;
		this.valueText = "";
		this.extra = 0;
		this.extraText = "";
		this.id = id;
		this.margin = margin;
		this.width = width;
		this.title = title;
		// Body text width is the screen width minus the UiAssets.marginPercent share, less 4 px.
		int contentWidth = (100 - UiAssets.marginPercent) * GameCanvas.canvas.getWidth() / 100 - 4;
		this.textBox = new TextLabel(contentWidth, 0, 20, GameCanvas.textRenderer);
		this.textBox.setText(body);
		this.textBox.setPosition(0, 0);
		this.iconId = iconId;
		this.value = value;
		this.valueText = String.valueOf(value);
		this.extra = extra;
		this.extraText = String.valueOf(extra);
		this.iconId2 = iconId2;
		this.subtitle = subtitle;
		this.gap = gap;
		this.type = type;
		this.computeHeight();
	}

	public final void paint(Graphics g, int x, int y, int w, int h, boolean focused) {
		if (focused) {
			g.setColor(UiAssets.shadowColor);
			g.fillRect(0, y, w, h);
		}

		if (this.iconId != -1) {
			// Icons are fetched on first paint and retried on every paint while the cache still
			// returns null.
			if (this.icon == null) {
				this.icon = ImageCache.getInstance().getImage(this.iconId, (byte)1);
			}

			if (this.icon != null) {
				// Anchor 20 = TOP|LEFT. The subtitle uses 24 = TOP|RIGHT, 12 px in from the right
				// edge.
				g.drawImage(this.icon, 0, y, 20);
			}
		}

		// Counters stack below the icon, one rowHeight each, comment count first.
		int currentY = y + UiAssets.topGap + UiAssets.smallSpacing;
		if (this.extra > 0) {
			if (UiAssets.blogIconSmall != null) {
				GeomUtil.drawFrame(g, 0, currentY, 20, UiAssets.blogIconSmall, UiAssets.iconComment, UiAssets.menuIconIndex);
			}

			GameCanvas.textRenderer.drawString(g, this.extraText, 0 + UiAssets.rowHeight, currentY, 20);
			currentY += UiAssets.rowHeight;
		}

		if (this.value > 0) {
			if (UiAssets.blogIconSmall != null) {
				GeomUtil.drawFrame(g, 0, currentY, 20, UiAssets.blogIconSmall, UiAssets.iconLike, UiAssets.menuIconIndex);
			}

			GameCanvas.textRenderer.drawString(g, this.valueText, 0 + UiAssets.rowHeight, currentY, 20);
		}

		GameCanvas.titleFont.drawString(g, this.title, 0 + UiAssets.topGap + UiAssets.sidePadding, y, 20);
		this.textBox.paintAt(g, 0 + UiAssets.topGap + UiAssets.sidePadding, y + UiAssets.iconSize + UiAssets.smallSpacing);
		if (this.iconId2 != -1) {
			if (this.icon2 == null) {
				this.icon2 = ImageCache.getInstance().getImage(this.iconId2, (byte)2);
			}

			if (this.icon2 != null) {
				g.drawImage(this.icon2, 0 + UiAssets.topGap + UiAssets.sidePadding, y + UiAssets.iconSize + UiAssets.smallSpacing + this.textBox.getHeight() + UiAssets.smallSpacing, 20);
			}
		}

		GameCanvas.textRenderer.drawString(g, this.subtitle, w + 0 - 12, y + this.height - UiAssets.iconSize - UiAssets.bottomGap, 24);
		g.setColor(UiAssets.borderColor);
		g.drawLine(0, y + this.height - 1, 0 + GameCanvas.canvas.getWidth(), y + this.height - 1);
	}

	public final boolean isFocusable() {
		return true;
	}

	public final void update(long millis) {
	}

	public final void onShow() {
	}

	/**
	 * Returns the row's pixel height.
	 */
	public final int getRowHeight() {
		return this.height;
	}

	public final boolean moveFocus(boolean forward, boolean apply) {
		return false;
	}

	public final int getFocusIndex() {
		return -1;
	}

	public final int getId() {
		return this.id;
	}

	public final byte getType() {
		return this.type;
	}

	public final Action getFocusedItem() {
		return null;
	}

	public final int onPointerPressed(int px, int py, int x, int y, int width) {
		return -1;
	}

	public final void setIcon(Image icon) {
		this.icon = icon;
	}

	public final void setIcon2(Image icon2) {
		this.icon2 = icon2;
	}

	public final void setValue(short value) {
		this.value = value;
		this.valueText = String.valueOf(value);
		// A counter above 0 can raise the minimum height, so it is recomputed.
		this.computeHeight();
	}

	/** Recomputes the row height from the body text, the optional picture and the counters. */
	private void computeHeight() {
		// Title line, spacing, wrapped body, spacing, subtitle line and bottom gap. The picture
		// height adds to this when present.
		this.height = UiAssets.iconSize + UiAssets.smallSpacing + this.textBox.getHeight() + UiAssets.smallSpacing + UiAssets.iconSize + UiAssets.bottomGap;
		if (this.iconId2 != -1) {
			short[] sizes = ImageCache.getImageSize((byte)2);
			int extraHeight = sizes[1];
			this.height += extraHeight + UiAssets.smallSpacing;
		}

		// The row is never shorter than the icon column with its visible counters.
		int minHeight = UiAssets.topGap + UiAssets.smallSpacing;
		if (this.extra > 0) {
			minHeight += UiAssets.rowHeight + UiAssets.smallSpacing;
		}

		if (this.value > 0) {
			minHeight += UiAssets.rowHeight + UiAssets.smallSpacing;
		}

		if (this.height < minHeight) {
			this.height = minHeight;
		}

	}

	public final short getValue() {
		return this.value;
	}
}
