package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuEntry {
    public int count;
    public int value;
    public int kind;
    public String title;
    public Image icon;
    public int iconWidth;
    public int iconHeight;
    public boolean active;
    public boolean visible;
    public boolean locked;
    public int row;

    // The image argument is not used; entries built here have no icon.
    public MenuEntry(final int kind, final String title, final Image image, final boolean active, final boolean locked, final int row, final int column, final int count, final int value, final int reserved) {
        this(kind, title, null, -1, 0, active, locked, row, column, count, value, 20);
    }

    /**
     * column and anchor are accepted but not stored; visible always starts as true.
     */
    public MenuEntry(final int kind, final String title, final Image icon, final int iconWidth, final int iconHeight, final boolean active, final boolean locked, final int row, final int column, final int count, final int value, final int anchor) {
        this.count = count;
        this.value = value;
        this.kind = kind;
        this.title = title;
        this.icon = icon;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.active = active;
        this.visible = true;
        this.locked = locked;
        this.row = row;
    }
}
