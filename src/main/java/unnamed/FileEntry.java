/*
 * Draws one file-browser row: an icon cut from a four-frame strip by the row's type, then the
 * name, both centred vertically. The row height is fixed, and getId returns the index given at
 * construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;

/**
 * A row of the file browser: the icon of its type (0 folder, 1 "..", 2 picture, 3 other file) and
 * its name.
 */
public final class FileEntry extends Row {

	private final int index;
	public final String name;
	private final byte type;

	public FileEntry(int index, String name, byte type) {
		this.index = index;
		this.name = name;
		this.type = type;
	}

	public final void paint(Graphics g, int x, int y, int w, int h, boolean focused) {
		paintFrame(g, y, w, h, focused, -1, (byte) 0);
		// Without the icon strip only the name is drawn.
		if (UiAssets.fileTypeIcons != null) {
			GeomUtil.drawFrame(g, UiAssets.sidePadding, y + (h >> 1), Graphics.LEFT | Graphics.VCENTER, UiAssets.fileTypeIcons,
					type, 4);
		}
		// The name starts after the padding, an icon column rowHeight wide and a small gap.
		GameCanvas.textRenderer.drawString(g, name, UiAssets.sidePadding + UiAssets.rowHeight + UiAssets.smallSpacing,
				y + (h >> 1), Graphics.LEFT | Graphics.VCENTER);
	}

	public final int getRowHeight() {
		return UiAssets.rowHeight + UiAssets.lineSpacing;
	}

	public final int getId() {
		return index;
	}
}
