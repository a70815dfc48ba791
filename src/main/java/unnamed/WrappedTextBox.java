package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;

/**
 * 
 * CLASS xu ly các dòng text
 * 
 */

public final class WrappedTextBox extends Action implements AlbumCallback {

    private Vector lines;
    private String text;
    private TextRenderer font;

    private int padding = 3;
    private int lineSpacing = 1;
    /**
     * Stored and returned by getMaxLength but never used in painting.
     */
    private int maxLength;
    private boolean dirty;
    private boolean compact;

    public WrappedTextBox(int width, int height, TextRenderer font) {
        super();
        this.width = width;
        this.height = height;
        maxLength = 0xFF;
        this.font = font;
        focusable = true;
        selectable = true;
        clickable = true;
        lines = new Vector();
        text = "";
        dirty = false;
        compact = false;
    }

    public final int getMaxLength() {
        return maxLength;
    }

    public final void setMaxLength(int length) {
        maxLength = length;
    }

    public final void paintAt(Graphics g, int x, int y, boolean focused) {

        if (!visible) {
            return;
        }
        if (!focused) {
            GeomUtil.drawFrame(g, x, y, GameCanvas.textBoxFrame, width, 3, 3);
        } else {
            GeomUtil.drawFrame(g, x, y, GameCanvas.textBoxFocusedFrame, width, 3, 3);
        }
        int pcx = g.getClipX();
        int pcy = g.getClipY();
        int pcw = g.getClipWidth();
        int pch = g.getClipHeight();
        int py = y + lineSpacing;
        // The clip insets lineSpacing at top and bottom. Lines beyond the box height are cut off,
        // not scrolled.
        g.clipRect(x, py, width, height - (lineSpacing << 1));
        int lineCount = lines.size();
        for (int i = 0; i < lineCount; i++) {
            String line = (String) lines.elementAt(i);
            font.drawString(g, line, x + padding, py, Graphics.LEFT
                    | Graphics.TOP);
            // Each line advances by the font height plus 1 px.
            py += font.getHeight();
            py += 1;
        }
        g.setClip(pcx, pcy, pcw, pch);
    }

    public final void paint(Graphics g) {
        paintAt(g, x, y, focused);
    }

    public final void paintAt(Graphics g, int dx, int dy) {
        paintAt(g, x + dx, y + dy, focused);
    }

    /**
     * Greedy word wrap: words are split on space and newline and each carries a trailing space. A
     * word goes on the line while the total width is at most the box width minus both paddings; a
     * wider word fills a line alone. Example: width 100 leaves 94 px of usable width.
     */
    public final void setText(String text) {
        this.text = text;
        wrapText(lines, text, font, width - (padding << 1));
        dirty = true;
    }

    /**
     * Fills lines with the Strings of text wrapped to maxWidth pixels (see setText).
     */
    static void wrapText(Vector lines, String text, TextRenderer font, int maxWidth) {
        lines.removeAllElements();
        StringBuffer word = new StringBuffer();
        StringBuffer line = new StringBuffer();
        int linelen = 0;
        int addlen = 0;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            word.setLength(0);
            // This inner loop advances i, and the outer loop then skips the delimiter. Runs of
            // spaces or newlines produce no empty words, so newlines do not force line breaks.
            while (i < text.length() && text.charAt(i) != ' '
                    && text.charAt(i) != '\n') {
                word.append(text.charAt(i));
                i++;
            }
            if (word.length() > 0) {
                word.append(" ");
                String wordstr = word.toString();
                addlen = font.stringWidth(wordstr);
                if (linelen + addlen < maxWidth + 1 || line.length() == 0) {
                    linelen += addlen;
                    line.append(wordstr);
                } else {
                    lines.addElement(line.toString());
                    linelen = 0;
                    line.setLength(0);
                    linelen += addlen;
                    line.append(wordstr);

                }
            }
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        word.setLength(0);
    }

    public final String getText() {
        return text;
    }

    public final int getConstraints() {
        return 0;
    }

    public final void setActive(boolean b) {
        visible = b;
        selectable = b;
        clickable = b;
    }

    public final void clearDirty(boolean a) {
        dirty = false;
    }

    public final boolean isDirty() {
        return dirty;
    }

    public final boolean isEnabled() {
        return compact;
    }

    /**
     * Always turns compact mode on whatever the argument. The font has no compact form, so the mode
     * shows only in isEnabled.
     */
    public final void enableCompact(boolean e) {
        compact = true;
    }
}
