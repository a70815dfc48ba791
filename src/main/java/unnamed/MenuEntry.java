/*
 * Holds one menu row's fields, set by the constructors and afterwards read or changed directly,
 * since all are public.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuEntry {
    public int indent;
    public int top;
    public int id;
    public String title;
    public Image icon;
    public int frame;
    public int frameCount;
    public boolean active;
    public boolean enabled;
    public boolean separator;
    public int width;

    // The image argument is not used; entries built here have no icon.
    public MenuEntry(final int id, final String title, final Image image, final boolean active, final boolean separator, final int width, final int height, final int indent, final int top, final int anchor) {
        // The short form forwards anchor as 20 rather than the given value, with frame -1 and
        // frameCount 0.
        this(id, title, null, -1, 0, active, separator, width, height, indent, top, 20);
    }

    /**
     * height and anchor are accepted but not stored; enabled always starts as true.
     */
    public MenuEntry(final int id, final String title, final Image icon, final int frame, final int frameCount, final boolean active, final boolean separator, final int width, final int height, final int indent, final int top, final int anchor) {
        this.indent = indent;
        this.top = top;
        this.id = id;
        this.title = title;
        this.icon = icon;
        // frame and frameCount are stored exactly as given, with no check against each other.
        this.frame = frame;
        this.frameCount = frameCount;
        this.active = active;
        this.enabled = true;
        this.separator = separator;
        this.width = width;
    }
}
