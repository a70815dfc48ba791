/*
 * A grid cell that draws a shared background and then the frame of the main menu image picked by
 * its id. It adds an optional count badge and a selection overlay on top. setCount stores the
 * count as text, and getCount parses it back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;

/**
 * Thành phần mỗi menu item.
 * 
 */

public final class MenuItem implements Cell {

    private int id;
    private String label = "";
    private String countText;

    /**
     * The default item starts with count "0", which paint hides. The id/label constructor leaves
     * countText null, which paint hides too.
     */
    public MenuItem() {
        id = -1;
        label = "";
        countText = "0";
    }

    public MenuItem(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public final void paint(Graphics g, int x, int y, int w, int h, boolean selected) {
        g.drawImage(GameCanvas.menuCellImage, x + (w >> 1), y + (h >> 1), Graphics.VCENTER | Graphics.HCENTER);
        // The id is used as the frame index, so each id must be a valid frame of mainMenuImage.
        GeomUtil.drawFrame(g, x + (w >> 1), y + (h >> 1), Graphics.VCENTER | Graphics.HCENTER,
                UiAssets.mainMenuImage, id, UiAssets.mainMenuFrames);
        if (countText != null && !countText.equals("0")) {
            // The badge is anchored 32 px right of x and 2 px above y, not at the cell centre.
            GameCanvas.labelRenderer.drawString(g, countText, x + 32, y - 2, Graphics.TOP | Graphics.LEFT);
        }
        if (selected) {
            g.drawImage(GameCanvas.menuSelectImage, x + (w >> 1), y + (h >> 1), Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    public final int getId() {
        return id;
    }

    public final String getLabel() {
        return label;
    }

    public final void setCount(short count) {
        countText = String.valueOf(count);
    }

    /**
     * An item built with id and label has a null count until setCount runs, and parsing null
     * throws NumberFormatException.
     */
    public final short getCount() {
        return Short.parseShort(countText);
    }
}
