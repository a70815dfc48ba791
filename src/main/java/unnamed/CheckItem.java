/*
 * Draws one labelled check box and keeps its id. paint picks one of four frames from the checked
 * and highlighted flags, clips the strip image to that frame, restores the caller's clip, then
 * draws the label 20 pixels to the right.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;

public final class CheckItem {
    private int id;
    private String label;

    public CheckItem(OptionList owner, String label, int id) {
        this.label = label;
        this.id = id;
    }

    /**
     * The frame index works out as checked plus twice highlighted: unchecked 0, checked 1,
     * highlighted 2, both 3.
     */
    public final void paint(Graphics g, int x, int y, boolean checked, boolean highlighted) {
        int frame;
        if (!checked) {
            if (!highlighted) {
                frame = 0;
            } else {
                frame = 2;
            }
        } else if (!highlighted) {
            frame = 1;
        } else {
            frame = 3;
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The check box image is a strip of 13-pixel frames.
        g.clipRect(x, y - 6, 13, 13);
        // Shifting the strip left by frame * 13 puts the chosen frame under the 13-pixel clip. For
        // frame 3 the image starts at x - 39.
        g.drawImage(GameCanvas.checkBoxImage, x - frame * 13, y, Graphics.VCENTER | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        GameCanvas.textRenderer.drawString(g, label, x + 20, y, Graphics.VCENTER | Graphics.LEFT);
    }

    public final int getId() {
        return this.id;
    }
}
