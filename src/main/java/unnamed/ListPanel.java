/*
 * A popup list that stacks fixed 26-pixel rows inside a framed panel centred on the canvas.
 * addItemFull appends entries and grows totalHeight, and layoutItems must run afterwards to centre
 * the panel from the final height. paintItems and hitTest walk the entries in the same order and
 * skip inactive ones, so visible rows are packed with no gaps. selectedIndex is shared by key
 * handling, pointer hits, selectDefault and setItemEnabled, and moveSelection advances it until it
 * reaches an active entry.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameCanvas;

public final class ListPanel extends BaseScreen implements ScreenListener {
        private int selectedIndex = 0;
        private Vector items = new Vector();
        private TextRenderer textRenderer;
        private int itemPadding;
        /**
         * Starts at 4, the top and bottom insets together, and changes by 26 for each row added,
         * shown or hidden. height is kept equal to it.
         */
        private int totalHeight;
        private int visibleRows;
        private int topInset;
        private int bottomInset;

        /**
         * The maxVisible and padding arguments are not read. Fixed values are used instead: 3
         * visible rows, padding 5 and a width of 121.
         */
        public ListPanel(TextRenderer textRenderer, int maxVisible, int padding, Canvas canvas) {
            super(0, 0);
            this.textRenderer = textRenderer;
            this.totalHeight = 4;
            this.height = totalHeight;
            this.visibleRows = 3;
            this.topInset = 2;
            this.bottomInset = 2;
            this.itemPadding = 5;
            this.width = 111 + 10;
            this.canvas = canvas;
        }

        /**
         * Only id, label, icon and frame come from the arguments, and padding and zero are not
         * read. Each call grows the content by one row, so after three items totalHeight is 4 + 3
         * * 26 = 82.
         */
        public final void addItemFull(int id, String label, Image icon, int frame, int padding, boolean zero) {
            items.addElement(new MenuEntry(id, label, icon, frame, 6, true, false, width - 3, 26, itemPadding, totalHeight - bottomInset, 20));
            totalHeight += 26;
            this.height = totalHeight;

        }

        public final void layoutItems() {
            // Centres horizontally, and vertically within the canvas height minus 20. For a
            // 240x320 canvas, a width of 121 and a height of 82, this gives x = 59 and y = (320 -
            // 82 - 20) >> 1 = 109.
            super.setPosition((GameCanvas.canvas.getWidth() - width) >> 1, (GameCanvas.canvas.getHeight() - height - 20) >> 1);
            scrollOffset = 0;
            // Scrolling is enabled only when the panel is shorter than its content.
            if (this.height < totalHeight) {
                this.scrollable = true;
            } else {
                this.scrollable = false;
            }
        }

        /**
         * The id argument is ignored. The first entry with id 4 is toggled, and one must exist or
         * this throws.
         */
        public final void setItemEnabled(int id, boolean active) {
            // Only the entry with id 4 is ever shown or hidden.
            MenuEntry match = null;
            for (int idx = 0; idx < items.size(); idx++) {
                MenuEntry e = (MenuEntry) items.elementAt(idx);
                if (e.id == 4) {
                    match = e;
                    break;
                }
            }
            // Only a real change touches the height, so repeating a call with the same flag leaves
            // totalHeight as it is.
            if (match.active != active) {
                match.active = active;
                MenuEntry sel;
                // A hidden entry must not stay selected. If it was the selection, the selection
                // steps forward to the next active entry before the row is removed from the
                // height.
                if (!active && this.selectedIndex >= 0) {
                    sel = (MenuEntry) items.elementAt(selectedIndex);
                    if (sel == match) {
                        moveSelection(true);
                    }
                }
                if (active) {
                    totalHeight += 26;
                    this.height = totalHeight;
                } else {
                    totalHeight -= 26;
                    this.height = totalHeight;
                }
            }
        }

        /**
         * Returns the entry's id rather than its list position, or -1 when nothing is selected.
         */
        public final int getSelectedId() {
            if (selectedIndex >= 0) {
                MenuEntry e = (MenuEntry) items.elementAt(selectedIndex);
                return e.id;
            }
            return -1;
        }

        /**
         * defaultType is ignored. The first entry with id 0 is selected, otherwise index 0.
         */
        public final void selectDefault(int defaultType) {
            for (int idx = 0; idx < items.size(); idx++) {
                MenuEntry e = (MenuEntry) items.elementAt(idx);
                if (e.id == 0) {
                    this.selectedIndex = idx;
                    return;
                }
            }
            this.selectedIndex = 0;
        }

        /**
         * Saves the caller's clip, fills and outlines the panel, and then narrows the clip by 2
         * pixels at the top and bottom so rows never cover the border. The caller's clip is
         * restored at the end.
         */
        public final void paintItems(Graphics graphics) {
            int count = items.size();
            if (count <= 0) {
                return;
            }
            int startY = this.y;
            int prevClipX = graphics.getClipX();
            int prevClipY = graphics.getClipY();
            int prevClipW = graphics.getClipWidth();
            int prevClipH = graphics.getClipHeight();
            // drawRect covers width + 1 pixels across, so the clip is one pixel wider to keep the
            // outline's right edge.
            graphics.setClip(this.x, this.y, this.width + 1, this.height + 1);
            graphics.setColor(0x202020);
            graphics.fillRect(this.x, this.y, this.width, this.height);
            graphics.setColor(0xA0A0A0);
            graphics.drawRect(this.x, this.y, this.width, this.height - 1);
            graphics.setClip(this.x, this.y + 2, this.width, this.height - 4);

            int itemCount = items.size();
            for (int idx = 0; idx < itemCount; idx++) {
                MenuEntry item = (MenuEntry) items.elementAt(idx);
                if (item == null || !item.active) {
                    continue;
                }
                // The y passed is the row's top edge; paintItem centres the content at y + 13.
                // scrollOffset shifts every row by the same amount.
                paintItem(graphics, x + 1, startY + scrollOffset, Graphics.VCENTER | Graphics.LEFT, idx);
                startY += 26;
            }
            graphics.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
        }

        /**
         * Draws the highlight bar only for selectedIndex, then the icon, then the label after the
         * entry's indent. The anchor argument is not used.
         */
        private void paintItem(Graphics g, int x, int y, int anchor, int index) {
            MenuEntry item;
            String label;
            int highlightWidth;
            int selected;

            if (index < 0 || index >= items.size()) {
                return;
            }
            item = (MenuEntry) items.elementAt(index);
            if (item == null || !item.active) {
                return;
            }
            label = item.title;
            // width holds the highlight width, which is the panel width minus 3.
            highlightWidth = item.width;
            selected = (index == selectedIndex) ? 1 : 0;
            if (selected != 0) {
                g.setColor(0x9C4E00);
                g.fillRect(x + 1, y, highlightWidth, 26);
            }
            int iconOffset = 0;

            if (item.icon != null) {
                // A frame of -1 draws the whole image. Any other value draws a single frame
                // through GeomUtil.drawFrame.
                if (item.frame == -1) {
                    g.drawImage(item.icon, x + item.indent, y + 13, Graphics.VCENTER | Graphics.LEFT);
                } else {
                    GeomUtil.drawFrame(g, x + item.indent, y + 13, Graphics.VCENTER | Graphics.LEFT,
                            item.icon, item.frame, item.frameCount);
                }
                // An icon pushes the label 28 pixels further right. Without an icon, the label
                // starts right at the indent.
                iconOffset += 28;
            }
            textRenderer.drawString(g, label, x + item.indent + iconOffset, y + 13, Graphics.VCENTER | Graphics.LEFT);

        }

        /**
         * Returns the hit entry's index in items, not its visible row number, and also makes that
         * entry the selection. Returns -1 on a miss.
         */
        public final int hitTest(int px, int py) {
            int count = items.size();
            if (count <= 0) {
                return -1;
            }
            if (!GeomUtil.contains(px, py, this.x, py, this.width, this.height - 1)) {
                return -1;
            }

            int itemCount = items.size();
            int rowY = this.y;
            // With scrollOffset 0, a tap at y + 30 falls in the second packed row. If entry 1 is
            // hidden, that row belongs to entry 2, so 2 is returned.
            for (int idx = 0; idx < itemCount; idx++) {
                MenuEntry item = (MenuEntry) items.elementAt(idx);
                if (item == null || !item.active) {
                    continue;
                }
                // Rows are hit where paintItems draws them: packed, so hidden rows leave no gap.
                if (GeomUtil.contains(px, py, this.x, rowY + scrollOffset, this.width, 26)) {
                    this.selectedIndex = idx;
                    GameCanvas.requestRepaint();
                    return idx;
                }
                rowY += 26;
            }

            return -1;
        }

        /**
         * Key code 221 moves the selection back and 222 moves it forward. Any other code returns
         * false and leaves the selection unchanged.
         */
        public final boolean handleKey(int keyCode) {
            switch (keyCode) {
                case 221: {
                    handleKeyAction(0);
                    return true;
                }
                case 222: {
                    handleKeyAction(1);
                    return true;
                }
            }
            return false;
        }

        private void handleKeyAction(int action) {
            switch (action) {
                case 0: {
                    moveSelection(false);
                    break;
                }
                case 1: {
                    moveSelection(true);
                    break;
                }
            }
        }

        /**
         * Steps one entry at a time and sets selectedIndex at every step, stopping at the first
         * active entry. Running past either end wraps to the other end and reverses direction. For
         * example, starting forward from index 2 of 3 with entry 0 hidden, the index goes to 0 and
         * turns backward, then -1 wraps to 2, where it stops.
         */
        private void moveSelection(boolean forward) {
            boolean done = false;
            int idx = this.selectedIndex;

            while (!done) {
                if (forward) {
                    idx++;
                    if (idx == items.size()) {
                        idx = 0;
                        forward = false;
                    }
                } else {
                    idx--;
                    if (idx < 0) {
                        idx = items.size() - 1;
                        forward = true;
                    }
                }

                MenuEntry item = (MenuEntry) items.elementAt(idx);
                this.selectedIndex = idx;
                if (item.active) {
                    // Here forward is the direction after any wrap. Moving forward scrolls to the
                    // row's bottom edge, top + 26; moving back scrolls to one pixel above its top.
                    if (scrollable) {
                        if (forward) {
                            scrollTo(item.top + 26);
                        } else {
                            scrollTo(item.top - 1);
                        }
                    }
                    GameCanvas.requestRepaint();
                    done = true;
                }
            }
        }
    }
