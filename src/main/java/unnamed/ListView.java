/*
 * Keeps a vertical menu of MenuEntry rows and draws it as a framed popup placed up and to the left
 * of the drawing origin, because layoutBuffer sets both offsets to the negative of the frame size.
 * addItem and setItemShown keep contentWidth, totalHeight and each row's top in step with one
 * another. layoutBuffer must then run to cap the visible height, set the offsets that itemAt and
 * paint rely on, and render the offscreen image. Key input moves selectedIndex over shown rows,
 * scrolling through the inherited scrollTo when the list is taller than the view.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListView extends BaseScreen
{
    /**
     * Rows in insertion order. Positions here are what selectedIndex and itemAt use, while
     * findItem looks rows up by id.
     */
    private Vector items;
    private TextRenderer font;
    /**
     * Widest padded title among rows, never below 100. For example, a title 60 pixels wide with
     * padding 5 gives 70, so the width stays 100.
     */
    private int contentWidth;
    /**
     * Sum of the row heights added or shown so far, 4 per separator. The inherited height copies
     * it until layoutBuffer caps it.
     */
    private int totalHeight;
    private int baseY;
    private int itemGap;
    /**
     * Set by layoutBuffer to minus the frame width and height, so the popup is drawn above and
     * left of the origin.
     */
    private int offsetX;
    private int offsetY;
    private Image buffer;

    /**
     * Index into items, not an id. A negative value makes getSelectedId return -1.
     */
    public int selectedIndex;

    private int padding;
    /**
     * Font height plus padding, for example 12 + 5 = 17, used for every non-separator row.
     */
    private int rowHeight;

    private int highlightColor;
    private int borderColor;

    public ListView(TextRenderer font, int size, Canvas canvas)
    {
        super(0, 0);
        selectedIndex = 0;
        items = new Vector();
        this.font = font;
        contentWidth = 0;
        totalHeight = 0;
        height = totalHeight;
        baseY = 1;
        itemGap = 1;
        padding = 5;
        this.canvas = canvas;
        rowHeight = font.getHeight() + padding;
        highlightColor = 10243584;
        borderColor = 2236996;
    }

    /**
     * Appends a row at top = totalHeight + baseY, widening contentWidth if its padded title is
     * wider. With rowHeight 17, a first row gets top 1, a separator after it gets top 18, and the
     * next row gets top 22.
     */
    public final void addItem(int id, String title, boolean separator)
    {
        int width;
        if(contentWidth < (width = font.stringWidth(title) + 2 * padding))
            contentWidth = width;
        if(contentWidth < 100)
            contentWidth = 100;
        int height;
        if(separator)
            height = 4;
        else
            height = rowHeight;
        // Each item's y is the running total height plus baseY, fixed at insertion; later changes
        // only shift it in setItemShown.
        items.addElement(new MenuEntry(id, title, null, !separator, separator, contentWidth, height, padding, totalHeight + baseY, 20));
        totalHeight += height;
        this.height = totalHeight;
    }

    /**
     * Shows or hides a row by id; unknown ids and unchanged states are ignored. Hiding shrinks
     * totalHeight by rowHeight and moves every later row up by the same amount, and showing does
     * the reverse.
     */
    public final void setItemShown(int id, boolean shown)
    {
        MenuEntry item;
        if((item = findItem(id)) == null)
            return;
        if(item.active != shown)
        {
            // The flag is set before the selection moves, so moveSelection below skips the row
            // being hidden.
            item.active = shown;
            int sign = shown ? 1 : -1;
            totalHeight += sign * rowHeight;
            height = totalHeight;
            int width = font.stringWidth(item.title);
            // After this line width holds the padded width, so the equality test below matches
            // when the hidden row's padded width equals contentWidth.
            if(contentWidth < (width += 2 * padding) && shown)
                contentWidth = width;
            else
                if(contentWidth == width && !shown)
                {
                    // the widest item was hidden: measure the remaining visible ones
                    int maxWidth = 0;
                    for(int i = 0; i < items.size(); i++)
                    {
                        MenuEntry other;
                        if((other = (MenuEntry)items.elementAt(i)).active)
                        {
                            int otherWidth = font.stringWidth(other.title);
                            if(maxWidth < otherWidth)
                                maxWidth = otherWidth;
                        }
                    }

                    contentWidth = maxWidth + 2 * padding;
                }
            // The recomputed width can fall below the minimum, so the 100 floor is applied again.
            if(contentWidth < 100)
                contentWidth = 100;
            MenuEntry current;
            // If the selected row is being hidden, the next shown row is selected first, which can
            // also scroll through moveSelection.
            if(!shown && selectedIndex >= 0)
            {
                current = (MenuEntry)items.elementAt(selectedIndex);
                if(current == item)
                    moveSelection(true);
            }
            // shift the rows below the changed item
            boolean found = false;
            for(int i = 0; i < items.size(); i++)
                if((current = (MenuEntry)items.elementAt(i)).id == id)
                    found = true;
                else
                    if(found)
                        current.top += sign * rowHeight;

        }
    }

    public final void setItemEnabled(int id, boolean enabled)
    {
        MenuEntry item = findItem(id);
        if(item != null)
            item.enabled = enabled;
    }

    /**
     * Changes only the stored title; contentWidth is not recalculated here.
     */
    public final void setItemText(int id, String title)
    {
        MenuEntry item = findItem(id);
        if(item != null)
            item.title = title;
    }

    /**
     * Unknown ids read as disabled.
     */
    public final boolean isItemEnabled(int id)
    {
        MenuEntry item;
        if((item = findItem(id)) == null)
            return false;
        return item.enabled;
    }

    /**
     * Linear search that returns the first row with this id, or null.
     */
    private MenuEntry findItem(int id)
    {
        for(int i = 0; i < items.size(); i++)
        {
            MenuEntry item;
            if((item = (MenuEntry)items.elementAt(i)).id == id)
                return item;
        }

        return null;
    }

    /**
     * Maps selectedIndex to its row's id, or returns -1 when the index is negative.
     */
    public final int getSelectedId()
    {
        if(selectedIndex >= 0)
            return ((MenuEntry)items.elementAt(selectedIndex)).id;
        else
            return -1;
    }

    /**
     * Picks the first shown row. With none shown it falls back to index 0, even though that row is
     * hidden.
     */
    public final void selectFirstShown()
    {
        for(int i = 0; i < items.size(); i++)
        {
            MenuEntry item;
            if((item = (MenuEntry)items.elementAt(i)).active)
            {
                selectedIndex = i;
                return;
            }
        }

        selectedIndex = 0;
    }

    public final int getContentWidth()
    {
        return contentWidth;
    }

    /**
     * Adds 3 to match the height + 3 of the buffer image built in layoutBuffer.
     */
    public final int getContentHeight()
    {
        return height + 3;
    }

    private void drawItem(Graphics g, int index, int x, int y, int width, int style)
    {
        if(index >= 0 && index < items.size())
        {
            MenuEntry item;
            if((item = (MenuEntry)items.elementAt(index)) == null)
                return;
            if(item.separator)
            {
                g.setColor(11908533);
                g.drawLine(x + 2, y + 2, x + width - 4, y + 2);
            } else
            {
                String title = item.title;
                boolean selected = false;
                if((selected = index == selectedIndex) && item.enabled)
                {
                    g.setColor(highlightColor);
                    g.fillRect(x, y, width - 1, rowHeight);
                }
                if(selected)
                {
                    g.setColor(borderColor);
                    g.drawRect(x, y, width - 2, rowHeight);
                }
                // The text starts at the padding inset and is centred vertically in the row.
                font.drawString(g, title, x + padding - 1, y + (rowHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
            }
        }
    }

    /**
     * Run after rows change. It caps the visible height at the canvas height minus 50 and turns
     * scrolling on when capped; a canvas of 320 with totalHeight 300 gives height 270. It then
     * renders the frame and shown rows into a new image and sets the offsets used by itemAt and
     * paint.
     */
    public final void layoutBuffer()
    {
        if(totalHeight > vn.com.garvador.bigone.GameCanvas.canvas.getHeight() - 50)
            height = vn.com.garvador.bigone.GameCanvas.canvas.getHeight() - 50;
        if(height < totalHeight)
            scrollable = true;
        else
            scrollable = false;
        int count = items.size();
        buffer = Image.createImage(contentWidth + 1, height + 3);
        Graphics g;
        (g = buffer.getGraphics()).setColor(16746564);
        g.fillRect(0, 0, contentWidth, height + 2);
        g.setColor(15066597);
        g.drawRect(0, 0, contentWidth, height + 2);
        g.setColor(8421504);
        g.drawLine(1, height + 2, contentWidth, height + 2);
        // Rows are placed using scrollOffset as it stands at this call, so the image shows that
        // scroll position until the next layoutBuffer.
        for(int i = 0; i < count; i++)
        {
            MenuEntry item;
            if((item = (MenuEntry)items.elementAt(i)) != null && (item.active || item.separator))
                drawItem(g, i, 1, item.top + scrollOffset, contentWidth, 6);
        }

        // These offsets put the frame's right edge at x -1 and its top height + 1 above the
        // origin.
        offsetX = -contentWidth - 1;
        offsetY = -height - 1;
    }

    /**
     * Takes coordinates in the same space as the offsets and returns a row index, not an id.
     */
    public final int itemAt(int x, int y)
    {
        int count = items.size();
        for(int i = 0; i < count; i++)
        {
            MenuEntry item;
            // Hit testing skips hidden and separator rows and returns -1 when no row contains the
            // point.
            if((item = (MenuEntry)items.elementAt(i)) != null && item.active && !item.separator && GeomUtil.contains(x, y, offsetX, offsetY + item.top + scrollOffset, contentWidth, rowHeight))
                return i;
        }

        return -1;
    }

    /**
     * With useBuffer the prebuilt image is drawn as it is. Otherwise the frame and rows are drawn
     * live with the current scrollOffset, and the caller's clip is saved first and restored at the
     * end.
     */
    public final void paint(Graphics g, boolean useBuffer)
    {
        if(useBuffer)
        {
            g.drawImage(buffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int count = items.size();
        g.setClip(offsetX, offsetY, contentWidth + 1, height + 3);
        g.setColor(16746564);
        g.fillRect(offsetX, offsetY, contentWidth, height + 2);
        g.setColor(15066597);
        g.drawRect(offsetX, offsetY, contentWidth, height + 2);
        g.setColor(8421504);
        g.drawLine(offsetX + 1, offsetY + height + 2, offsetX + contentWidth, offsetY + height + 2);
        // This narrower clip keeps scrolled rows inside the frame border.
        g.setClip(offsetX + 1, offsetY + 1, contentWidth - 1, height + 1);
        for(int i = 0; i < count; i++)
        {
            MenuEntry item;
            if((item = (MenuEntry)items.elementAt(i)) != null && (item.active || item.separator))
                drawItem(g, i, offsetX + 1, offsetY + item.top + scrollOffset, contentWidth, 6);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Key 0 steps back and key 1 steps forward; other codes are ignored.
     */
    public final void onKey(int key)
    {
        switch(key)
        {
        case 0:
            moveSelection(false);
            break;

        case 1:
            moveSelection(true);
            break;
        }
    }

    /**
     * Steps through rows until an active one is found, wrapping at either end; with no active row
     * this never ends.
     */
    private void moveSelection(boolean forward)
    {
        int index = selectedIndex;
        boolean done = false;
        while(!done)
        {
            if(forward)
            {
                if(++index == items.size())
                {
                    index = 0;
                }
            } else
            if(--index < 0)
            {
                index = items.size() - 1;
            }
            MenuEntry item;
            if((item = (MenuEntry)items.elementAt(index)).active)
            {
                // When scrolling, moving to a higher index scrolls to the new row's bottom edge,
                // and moving to a lower one scrolls to just above its top. Wrapping from the last
                // row to the first counts as lower, so it scrolls to top - 1.
                if(scrollable)
                    if(index > selectedIndex)
                        scrollTo(item.top + rowHeight);
                    else
                        scrollTo(item.top - 1);
                done = true;
                selectedIndex = index;
                vn.com.garvador.bigone.GameCanvas.requestRepaint();
            }
        }
    }

}
