/*
 * A list row that shows an optional icon, a bold title and an optional wrapped subtitle, and ends
 * in a full-width divider. The constructor measures the row once as icon size plus spacing plus
 * subtitle height plus bottom gap, with menuGap plus smallSpacing as the minimum. The row takes no
 * focus of its own: the focus and pointer methods return nothing, and getId is always 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;

public final class SettingRow implements ListHost {

    private ImageBox iconBox;
    private TextLabel subLabel;
    private String titleText;
    private int rowHeight;

    private int imageId;

    public SettingRow(int id, String title, String subTitle, int iconId) {
        titleText = title;
        iconBox = new ImageBox(UiAssets.menuGap, UiAssets.menuGap, null);
        // An empty subtitle creates no label and adds no height to the row.
        if (subTitle.equals("")) {
            subLabel = null;
        } else {
            // The subtitle gets the screen share left after gapPercent, less 4 px. Example:
            // gapPercent 20 on a 240 px canvas gives 80 * 240 / 100 - 4 = 188 px.
            int labelWidth = (100 - UiAssets.gapPercent) * GameCanvas.canvas.getWidth() / 100 - 4;
            subLabel = new TextLabel(labelWidth, 0, Graphics.TOP | Graphics.LEFT, GameCanvas.labelRenderer);
            subLabel.setText(subTitle);
            subLabel.setPosition(0, 0);
        }
        imageId = iconId;
        int labelHeight = subLabel == null ? 0 : subLabel.getHeight();
        rowHeight = UiAssets.iconSize + UiAssets.smallSpacing + labelHeight + UiAssets.bottomGap;
        int minHeight = UiAssets.menuGap + UiAssets.smallSpacing;
        if (rowHeight < minHeight) {
            rowHeight = minHeight;
        }
    }

    public final void paint(Graphics g, int x, int y, int width, int height, boolean selected) {
        if (selected) {
            g.setColor(UiAssets.shadowColor);
            // The fill starts at the left edge (0), not at x.
            g.fillRect(0, y, width, height);
        }
        if (imageId != -1) {
            // The icon is loaded lazily on first paint from the image cache, then reused. An imageId
            // of -1 means no icon.
            if (iconBox.getImage() == null) {
                iconBox.setImage(ImageCache.getInstance().getImage(imageId, (byte) 3));
            }
            // The icon box is painted at the left edge, x = 0, whatever x is passed.
            iconBox.paint(g, 0, y, selected);
        }
        // The title and subtitle are indented by menuGap plus sidePadding, whether or not an icon
        // is drawn.
        GameCanvas.boldFont.drawString(g, titleText, 0 + UiAssets.menuGap + UiAssets.sidePadding, y,
                Graphics.TOP | Graphics.LEFT);
        if (subLabel != null) {
            subLabel.paintAt(g, 0 + UiAssets.menuGap + UiAssets.sidePadding, y + UiAssets.iconSize
                    + UiAssets.smallSpacing);
        }
        g.setColor(UiAssets.borderColor);
        // The divider sits on the row's last pixel line, taken from rowHeight and not the height
        // argument, and spans the whole canvas width.
        g.drawLine(0, y + rowHeight - 1, 0 + GameCanvas.canvas.getWidth(), y + rowHeight - 1);
    }

    public final boolean isFocusable() {
        return true;
    }

    public final int getId() {
        return 0;
    }

    public final void update(long millis) {
    }

    public final void onShow() {
    }

    public final int getRowHeight() {
        return rowHeight;
    }

    public final boolean moveFocus(boolean forward, boolean apply) {
        return false;
    }

    public final int getFocusIndex() {
        return -1;
    }

    public final Action getFocusedItem() {
        return null;
    }

    public final int onPointerPressed(int px, int py, int x, int y, int width) {
        return -1;
    }

    public final ImageBox getIcon() {
        return iconBox;
    }
}
