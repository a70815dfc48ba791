/*
 * Paints one menu cell as a centered icon frame, an icon taken from a sprite sheet by index, and a
 * selection overlay when the cell is selected. The index and label stay fixed after construction
 * and are read back through the getters.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.Cell;
import unnamed.GeomUtil;

/**
 * Cell that paints an icon.
 */
final class IconPainter implements Cell {
    private int iconIndex;
    private String label;

    public IconPainter(MainMenu owner, int iconIndex, String label) {
        this.iconIndex = iconIndex;
        this.label = label;
    }

    public final void paint(Graphics g, int x, int y, int cellWidth,
                            int cellHeight, boolean selected) {
        // The caller's clip is saved here and restored at the end, so the clipRect below keeps the
        // drawing inside this cell without shrinking the clip for later cells.
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();
        g.clipRect(x, y, cellWidth, cellHeight);

        // Center the icon
        g.drawImage(GameCanvas.iconFrame,
                x + (cellWidth >> 1), y + (cellHeight >> 1),
                Graphics.HCENTER | Graphics.VCENTER);
        // The icon is drawn from GameCanvas.iconSheet at iconIndex and shares the cell centre with
        // the frame drawn just before it, so it lands on top of the frame.
        GeomUtil.drawFrame(g,
                x + (cellWidth >> 1), y + (cellHeight >> 1),
                Graphics.HCENTER | Graphics.VCENTER,
                GameCanvas.iconSheet, iconIndex, 9);

        // The selection image is drawn last, so it sits over both the frame and the icon.
        if (selected) {
            g.drawImage(GameCanvas.selectionFrame,
                    x + (cellWidth >> 1), y + (cellHeight >> 1),
                    Graphics.HCENTER | Graphics.VCENTER);
        }

        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    /**
     * Get the icon index.
     */
    public final int getIconIndex() {
        return iconIndex;
    }

    /**
     * Get the label.
     */
    public final String getLabel() {
        return label;
    }
}
