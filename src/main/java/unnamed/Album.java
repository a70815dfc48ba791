/*
 * An album row for a list. The constructor builds the photo-count text once. paint draws the cover
 * through paintFrame, with the name and the count on two lines beside it. getRowHeight gives the
 * height of each row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameCanvas;

/**
 * An album row: the cover picture, the name and the number of photos. Its privacy is who may see
 * it (1 only me .. 4 everyone).
 */
public final class Album extends Row {

	private final int id;
	private String name;
	private final String countText;
	private final int coverId;
	private byte privacy;

	public Album(int id, String name, short photoCount, int coverPhotoId, byte privacyLevel) {
		this.id = id;
		this.name = name;
		// Built once, so the count shown cannot change later, unlike name and privacy.
		countText = photoCount + " ảnh";
		coverId = coverPhotoId;
		privacy = privacyLevel;
	}

	public final void paint(Graphics g, int x, int y, int w, int h, boolean focused) {
		paintFrame(g, y, w, h, focused, coverId, (byte) 3);
		// The text column starts menuGap plus two side paddings from the left; the same menuGap
		// also sets the row height.
		int tx = UiAssets.menuGap + 2 * UiAssets.sidePadding;
		GameCanvas.boldFont.drawString(g, name, tx, y + UiAssets.smallSpacing, Graphics.LEFT | Graphics.TOP);
		GameCanvas.textRenderer.drawString(g, countText, tx, y + UiAssets.smallSpacing + GameCanvas.boldFont.getHeight(),
				Graphics.LEFT | Graphics.TOP);
	}

	public final int getRowHeight() {
		// The menuGap-high area plus smallSpacing above and below it, matching the name drawn
		// smallSpacing below the row top.
		return UiAssets.menuGap + 2 * UiAssets.smallSpacing;
	}

	public final int getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final byte getPrivacy() {
		return privacy;
	}

	public final void setPrivacy(byte privacy) {
		this.privacy = privacy;
	}

	public final void setThumbnail(Image thumbnail) {
		// Replaces the picture field inherited from Row.
		picture = thumbnail;
	}
}
