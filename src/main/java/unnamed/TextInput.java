/*
 * Edits one line of text inside a fixed-width box, keeping the real characters in rawText and the
 * drawn ones in maskedText, which holds asterisks when the PASSWORD constraint is set. handleKey
 * routes each key to one of four paths: delete, left or right cursor moves, direct character
 * codes, or multi-tap keypad presses. Each edit changes both buffers at the cursor, adds or
 * subtracts glyph widths in textWidth, and then refits the visible range viewStart..viewEnd
 * through adjustWindow, fitViewEnd, trimLeft or trimTail. tick counts blinkTimer down, and paint
 * uses it to blink the caret and to briefly show the last typed password character. setText
 * rebuilds the buffers and the view from scratch.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import vn.com.garvador.bigone.GameCanvas;

/**
 * Single-line text input widget with a blinking caret and horizontal scrolling.
 * Supports password masking, digits-only input and multi-tap keypad entry.
 */
public final class TextInput extends Action implements AlbumCallback {

    /**
     * Measures and draws glyphs; every width added to or taken from textWidth comes from its
     * charWidth.
     */
    private TextRenderer font;
    /** Horizontal padding on each side of the text. */
    private int sidePadding;
    /** Vertical offset of the text inside the box. */
    private int lineOffset;
    /** Maximum character length allowed. */
    private int maxLength;
    /** The TextField constraints: NUMERIC accepts digits only, PASSWORD masks the text. */
    private int inputFlags;
    /** Display text (asterisks in password mode, otherwise the actual characters). */
    private StringBuffer maskedText;
    /** Real text (for password mode). */
    private StringBuffer rawText;
    /**
     * Keypad slot (0-11) of the previous multi-tap press, or -1 after a cursor move or delete, so
     * that the next press starts a new character.
     */
    private int lastKey;
    /**
     * Insertion point as an index into both buffers, from 0 to their length; new characters go
     * before this index.
     */
    private int cursor;
    /**
     * Time in ms of the last multi-tap press; pressing the same key again within 1000 ms cycles
     * the previous character instead of inserting a new one.
     */
    private long lastKeyTime;
    /** Current position within keyChars[] for key cycling. */
    private int keyIndex;
    /** Caret blink timer in ms (reset to 700). */
    private int blinkTimer;
    /**
     * Index of the first visible character of maskedText.
     */
    private int viewStart;
    /**
     * Index of the last visible character, inclusive; -1 means nothing is visible yet.
     */
    private int viewEnd;
    /** Total pixel width of visible portion of text. */
    private int textWidth;
    /**
     * Set by every edit and by setText; cleared only by clearDirty.
     */
    private boolean dirty;
    /**
     * Returned by isEnabled and set by setEditable; setEnabled does not change it.
     */
    private boolean editable;
    /** Maps keypad keys to their character lists. */
    private static final String[] keyChars = {
        "0 ", "1,.!?;", "2abc", "3def", "4ghi", "5jkl", "6mno", "7pqrs",
        "8tuv", "9wxyz", "*", "# "
    };

    /**
     * Starts empty with viewEnd at -1, a 100-character limit and blinkTimer at 700, the top of the
     * caret's visible phase.
     */
    public TextInput(int width, int height, TextRenderer font) {
        sidePadding = 3;
        lineOffset = 1;
        this.width = width;
        this.height = height;
        rawText = new StringBuffer();
        maskedText = new StringBuffer();
        inputFlags = 0;
        maxLength = 100;
        this.font = font;
        blinkTimer = 700;
        viewStart = 0;
        viewEnd = -1;
        textWidth = 0;
        focusable = true;
        selectable = true;
        dirty = false;
        priority = 100;
        editable = false;
    }

    public final String getText() {
        return rawText.toString();
    }

    public final int getMaxLength() {
        return maxLength;
    }

    public final int getConstraints() {
        return inputFlags;
    }

    /**
     * Passing 0 clears every constraint; any other value is ORed into the existing ones, so single
     * flags can be added but not removed.
     */
    public final void addInputFlags(int flags) {
        if(flags == 0) {
            inputFlags = 0;
            return;
        }
        inputFlags |= flags;
    }

    public final void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Rebuilds both buffers and puts the cursor and the view start at index 0; fitViewEnd then
     * takes characters until the box is full.
     */
    public final void setText(String text) {
        maskedText = new StringBuffer();
        rawText = new StringBuffer();
        // Text longer than maxLength is cut to maxLength characters.
        if(text.length() > maxLength)
            text = text.substring(0, maxLength);
        rawText.append(text);
        // The mask is applied after truncation, so maskedText always ends up the same length as
        // rawText.
        if((inputFlags & TextField.PASSWORD) == TextField.PASSWORD)
            text = maskText(text);
        maskedText.append(text);
        blinkTimer = 700;
        viewStart = 0;
        viewEnd = -1;
        textWidth = 0;
        cursor = 0;
        fitViewEnd();
        dirty = true;
    }

    /**
     * Goes through setText, so the cursor returns to 0 and the view to the start instead of
     * following the appended text.
     */
    public final void appendText(String text) {
        setText((new StringBuffer()).append(rawText.toString()).append(text).toString());
    }

    /**
     * Returns one asterisk per character; for "abc" that is "***".
     */
    private static String maskText(String text) {
        String masked = "";
        for(int i = 0; i < text.length(); i++)
            masked = (new StringBuffer()).append(masked).append("*").toString();

        return masked;
    }

    /**
     * Unlike setText, leaves dirty and blinkTimer unchanged.
     */
    public final void clearText() {
        maskedText = new StringBuffer();
        rawText = new StringBuffer();
        viewStart = 0;
        viewEnd = -1;
        textWidth = 0;
        cursor = 0;
    }

    /**
     * Returns true when the key was used. Each call first restarts the blink cycle and re-masks
     * the visible password characters, so a revealed character is hidden as soon as another key
     * arrives.
     */
    public final boolean handleKey(int keyCode) {
        resetBlinkAndMask();
        // -204 deletes, 223 and 224 move the cursor left and right
        if(keyCode == -204) {
            deleteChar();
            return true;
        }
        // Cursor moves need non-empty text; clearing lastKey makes the next keypad press start a
        // fresh character instead of cycling the one before the cursor.
        if(maskedText.length() > 0 && (keyCode == 223 || keyCode == 224)) {
            lastKey = -1;
            if(keyCode == 223)
                cursor--;
            if(keyCode == 224)
                cursor++;
            // A move past either end clamps the cursor and reports the key as unused.
            if(cursor < 0) {
                cursor = 0;
                return false;
            }
            if(cursor > maskedText.length()) {
                cursor = maskedText.length();
                return false;
            }
            // When the cursor goes left of the view, the view starts at the cursor and that
            // character's width is added; trimTail then drops characters from the right until the
            // text fits.
            if(cursor < viewStart) {
                viewStart = cursor;
                char ch = maskedText.charAt(viewStart);
                textWidth += font.charWidth(ch);
                trimTail();
            }
            // When the cursor moves two past viewEnd, the view end follows it: with viewEnd 9 and
            // the cursor moving to 11, viewEnd becomes 10 and trimLeft drops characters from the
            // left until the width fits.
            if(cursor > viewEnd + 1) {
                viewEnd = cursor - 1;
                char ch = maskedText.charAt(viewEnd);
                textWidth += font.charWidth(ch);
                trimLeft();
            }
            return true;
        }
        // Direct character codes are taken when the device has a QWERTY keyboard or the code is a
        // letter, space, period or comma; all other codes are handled as numeric keypad keys.
        if((GameCanvas.qwertyKeyboard || keyCode >= 65 && keyCode <= 90 || keyCode >= 97 && keyCode <= 122 || keyCode == 32 || keyCode == 46 || keyCode == 44)) {
            // In NUMERIC mode only codes 48-57 ('0'-'9') are inserted; any other code falls
            // through and returns false.
            if((inputFlags & TextField.NUMERIC) == TextField.NUMERIC) {
                // A full buffer rejects the key before anything changes.
                if(maskedText.length() >= maxLength)
                    return false;
                if(keyCode >= 48 && keyCode <= 57) {
                    int prevWidth = textWidth;
                    char ch = (char)keyCode;
                    textWidth += font.charWidth(ch);
                    // The real character goes into rawText; in password mode maskedText gets an
                    // asterisk instead, and blinkTimer at 1350 lets paint show the real character
                    // until the timer drops to 700.
                    rawText.insert(cursor, (new StringBuffer()).append("").append(ch).toString());
                    if((inputFlags & TextField.PASSWORD) == TextField.PASSWORD)
                        ch = '*';
                    maskedText.insert(cursor, (new StringBuffer()).append("").append(ch).toString());
                    blinkTimer = 1350;
                    cursor++;
                    adjustWindow(textWidth > prevWidth, true);
                    dirty = true;
                    return true;
                }
            } else {
                if(maskedText.length() >= maxLength)
                    return false;
                char ch;
                // Only printable ASCII, from space to '~', is accepted.
                if((ch = (char)keyCode) < ' ' || ch > '~')
                    return false;
                int prevWidth = textWidth;
                textWidth += font.charWidth(ch);
                rawText.insert(cursor, (new StringBuffer()).append("").append(ch).toString());
                if((inputFlags & TextField.PASSWORD) == TextField.PASSWORD)
                    ch = '*';
                maskedText.insert(cursor, (new StringBuffer()).append("").append(ch).toString());
                blinkTimer = 1350;
                cursor++;
                adjustWindow(textWidth > prevWidth, true);
                dirty = true;
                return true;
            }
        } else {
            // KEY_STAR maps to slot 10, KEY_POUND to slot 11 and KEY_NUM0..KEY_NUM9 to slots 0-9,
            // so keyChars[slot] holds the characters that key cycles through.
            int keySlot = keyCode;
            if(keySlot == Canvas.KEY_STAR)
                keySlot = 10;
            else if(keySlot == Canvas.KEY_POUND)
                keySlot = 11;
            else
            if(keySlot < Canvas.KEY_NUM0 || keySlot > Canvas.KEY_NUM9) {
                // 224 can reach this point when the text is empty; it clears lastKey before being
                // rejected.
                if(keySlot == 224) {
                    lastKey = -1;
                    return false;
                }
                return false;
            } else
            {
                keySlot -= Canvas.KEY_NUM0;
            }
            if(keySlot < 0 || keySlot > 11)
                return false;
            int prevWidth = textWidth;
            char chosenChar;
            boolean newInsertion = false;
            // In NUMERIC mode a keypad key inserts the first entry of its list, which is the digit
            // itself; * and # insert nothing but still return true.
            if((inputFlags & TextField.NUMERIC) == TextField.NUMERIC) {
                if(maskedText.length() >= maxLength)
                    return false;
                if(keySlot < 10) {
                    newInsertion = true;
                    chosenChar = keyChars[keySlot].charAt(0);
                    textWidth += font.charWidth(chosenChar);
                    rawText.insert(cursor, (new StringBuffer()).append("").append(chosenChar).toString());
                    if((inputFlags & TextField.PASSWORD) == TextField.PASSWORD)
                        chosenChar = '*';
                    maskedText.insert(cursor, (new StringBuffer()).append("").append(chosenChar).toString());
                    blinkTimer = 1350;
                    cursor++;
                }
            } else if(keySlot == lastKey) {
                long now;
                if((now = System.currentTimeMillis()) - lastKeyTime >= 1000L) {
                    if(maskedText.length() >= maxLength)
                        return false;
                    newInsertion = true;
                    cursor++;
                    // keyIndex starts at 1 to skip the digit, so key 2 first gives 'a'; a list
                    // with one entry, such as "*", wraps to index 0.
                    keyIndex = 1;
                    if(keyIndex >= keyChars[keySlot].length())
                        keyIndex = 0;
                    chosenChar = keyChars[keySlot].charAt(keyIndex++);
                    textWidth += font.charWidth(chosenChar);
                    // The cursor was already advanced, so cursor - 1 is the old cursor position.
                    rawText.insert(cursor - 1, (new StringBuffer()).append("").append(chosenChar).toString());
                    if((inputFlags & TextField.PASSWORD) == TextField.PASSWORD)
                        chosenChar = '*';
                    maskedText.insert(cursor - 1, (new StringBuffer()).append("").append(chosenChar).toString());
                    blinkTimer = 1350;
                } else {
                    newInsertion = false;
                    // Cycling wraps around: on key 2 ("2abc"), the presses after 'a' give 'b',
                    // 'c', the digit '2', then 'a' again.
                    if(keyIndex >= keyChars[keySlot].length())
                        keyIndex = 0;
                    // The old glyph width is taken off and the new one added, so textWidth can
                    // shrink, and adjustWindow then refits because the text did not grow.
                    char oldChar = maskedText.charAt(cursor - 1);
                    textWidth -= font.charWidth(oldChar);
                    chosenChar = keyChars[keySlot].charAt(keyIndex++);
                    rawText.setCharAt(cursor - 1, chosenChar);
                    if((inputFlags & TextField.PASSWORD) == TextField.PASSWORD)
                        chosenChar = '*';
                    maskedText.setCharAt(cursor - 1, chosenChar);
                    blinkTimer = 1350;
                    textWidth += font.charWidth(chosenChar);
                }
                // Each repeat press restarts the 1000 ms window, so steady tapping keeps cycling
                // the same character.
                lastKeyTime = now;
            } else {
                // A different key starts a new character and records its slot and time for later
                // cycling.
                if(maskedText.length() >= maxLength)
                    return false;
                newInsertion = true;
                keyIndex = 1;
                if(keyIndex >= keyChars[keySlot].length())
                    keyIndex = 0;
                chosenChar = keyChars[keySlot].charAt(keyIndex++);
                textWidth += font.charWidth(chosenChar);
                rawText.insert(cursor, (new StringBuffer()).append("").append(chosenChar).toString());
                if((inputFlags & TextField.PASSWORD) == TextField.PASSWORD)
                    chosenChar = '*';
                maskedText.insert(cursor, (new StringBuffer()).append("").append(chosenChar).toString());
                blinkTimer = 1350;
                cursor++;
                lastKey = keySlot;
                lastKeyTime = System.currentTimeMillis();
            }
            adjustWindow(textWidth > prevWidth, newInsertion);
            dirty = true;
            return true;
        }
        return false;
    }

    /**
     * Adjusts the visible text window after a key press.
     * @param widthIncreased true if the text width grew
     * @param inserted true if a character was inserted, false if one was replaced
     */
    private void adjustWindow(boolean widthIncreased, boolean inserted) {
        // The usable text width is width minus sidePadding on both sides; with a width of 100 and
        // padding of 3 that is 94 pixels.
        if(textWidth < width - 2 * sidePadding) {
            // While the text still fits, an insertion just extends the view by one; a replacement
            // that did not widen the text lets fitViewEnd show more characters on the right.
            if(inserted) {
                viewEnd++;
                return;
            }
            if(!widthIncreased) {
                fitViewEnd();
                return;
            }
        } else {
            // Once the box is full, an insertion first extends the view. If the cursor is at the
            // end, characters drop only from the left; otherwise they drop from the right back to
            // the cursor, then from the left.
            if(inserted)
                viewEnd++;
            if(cursor == viewEnd + 1) {
                trimLeft();
                return;
            }
            trimTail();
            trimLeft();
        }
    }

    /**
     * Removes the character before the cursor from both buffers; returns false, changing nothing,
     * when the cursor is at 0.
     */
    public final boolean deleteChar() {
        if(cursor > 0) {
            char ch = maskedText.charAt(cursor - 1);
            rawText.deleteCharAt(cursor - 1);
            maskedText.deleteCharAt(cursor - 1);
            // A deleted visible character gives back its width, and fitViewEnd fills the freed
            // space from the right. A deleted character that sat before the view moves both view
            // indexes down by one, so the same characters stay shown.
            if(cursor > viewStart) {
                viewEnd--;
                textWidth -= font.charWidth(ch);
                fitViewEnd();
            } else if(viewStart > 0) {
                viewStart--;
                viewEnd--;
                fitViewEnd();
            }
            cursor--;
            if(cursor < 0)
                cursor = 0;
            // lastKey -1 makes the next keypad press insert rather than overwrite.
            lastKey = -1;
            dirty = true;
            return true;
        }
        return false;
    }

    /**
     * Turns the anchor into a top-left corner and draws the frame. It then clips to the box, draws
     * only maskedText[viewStart..viewEnd], and restores the caller's clip afterwards.
     */
    public final void paint(Graphics g, int x, int y, int anchor, boolean focused) {
        if(!visible)
            return;
        int topLeftX = x;
        int topLeftY = y;
        if((anchor & Graphics.HCENTER) > 0)
            topLeftX = x - (width >> 1);
        else if((anchor & Graphics.RIGHT) > 0)
            topLeftX = x - width;
        if((anchor & Graphics.VCENTER) > 0)
            topLeftY = y - (height >> 1);
        else if((anchor & Graphics.BOTTOM) > 0)
            topLeftY = y - height;
        int boxX = topLeftX;
        int boxY = topLeftY;
        if(!focused)
            GeomUtil.drawFrame(g, boxX, boxY, GameCanvas.inputBox, width, 3, 3);
        else
            GeomUtil.drawFrame(g, boxX, boxY, GameCanvas.inputBoxFocused, width, 3, 3);
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        g.clipRect(topLeftX, topLeftY, width, height);
        int textBaselineY;
        int textCenterY = (textBaselineY = topLeftY + lineOffset) + (font.getHeight() >> 1);
        int drawLeftX = topLeftX + sidePadding;
        if(maskedText.length() > 0) {
            if(viewStart <= viewEnd) {
                // In password mode the character before the cursor shows its real value while
                // blinkTimer is above 700, about 650 ms after typing, and is masked again once the
                // timer falls.
                if((inputFlags & TextField.PASSWORD) == TextField.PASSWORD && focused && viewStart < cursor && cursor <= viewEnd + 1)
                    if(blinkTimer > 700)
                        maskedText.setCharAt(cursor - 1, rawText.charAt(cursor - 1));
                    else
                        maskedText.setCharAt(cursor - 1, '*');
                font.drawSubstring(g, maskedText, viewStart, viewEnd + 1, drawLeftX, textCenterY, Graphics.VCENTER | Graphics.LEFT);
                if(viewStart <= cursor && cursor <= viewEnd) {
                    int caretX = drawLeftX + font.substringWidth(maskedText, viewStart, cursor);
                    // The caret is drawn only while blinkTimer is in (350, 700], so it is visible
                    // for about 350 ms of each 700 ms countdown.
                    if(blinkTimer > 350 && blinkTimer <= 700 && focused) {
                        g.setColor(0x555555);
                        g.drawLine(caretX - 1, boxY + 3, caretX - 1, boxY + 14);
                    }
                }
            }
            // drawLeftX moves to the end of the visible text, so a caret just after the last
            // visible character is drawn there.
            drawLeftX = topLeftX + sidePadding + font.substringWidth(maskedText, viewStart, viewEnd + 1);
        }
        // Draws the caret when the cursor sits just past viewEnd, which also covers empty text,
        // where viewEnd is -1 and the cursor 0.
        if(focused && viewEnd + 1 == cursor && blinkTimer > 350 && blinkTimer <= 700) {
            g.setColor(0x555555);
            g.drawLine(drawLeftX - 1, boxY + 3, drawLeftX - 1, boxY + 14);
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    public final void paint(Graphics g) {
        paint(g, x, y, anchor, focused);
    }

    public final void paintAt(Graphics g, int x, int y) {
        paint(g, this.x + x, this.y + y, anchor, focused);
    }

    /**
     * Counts blinkTimer down by the elapsed ms and restarts it at 700 once it is 0 or below;
     * values above 700, set after typing, first pass through the reveal phase.
     */
    public final void tick(long elapsed) {
        super.tick(elapsed);
        if(blinkTimer > 0) {
            blinkTimer = (int)(blinkTimer - elapsed);
            return;
        }
        blinkTimer = 700;
    }

    /**
     * Restarts the blink cycle and, in password mode, masks every visible character again, undoing
     * the reveal done in paint.
     */
    private void resetBlinkAndMask() {
        blinkTimer = 700;
        needsRepaint = true;
        if((inputFlags & TextField.PASSWORD) == TextField.PASSWORD)
            for(int i = viewStart; i <= viewEnd; i++)
                maskedText.setCharAt(i, '*');

    }

    public final void onFocus() {
        resetBlinkAndMask();
    }

    /** Scroll view start right while text is wider than the visible area. */
    private void trimLeft() {
        // Dropping characters from the left keeps the right end in view; with width 100 and
        // padding 3, characters leave until textWidth is below 94.
        while(textWidth >= width - 2 * sidePadding) {
            char ch = maskedText.charAt(viewStart);
            viewStart++;
            textWidth -= font.charWidth(ch);
        }
    }

    /** Extend viewEnd rightward to fill the visual width. */
    private void fitViewEnd() {
        // Takes characters until the text ends or the box is full; the check after the loop then
        // removes the one that overflowed.
        while(viewEnd < maskedText.length() - 1 && textWidth < width - 2 * sidePadding) {
            viewEnd++;
            char ch = maskedText.charAt(viewEnd);
            textWidth += font.charWidth(ch);
        }
        if(textWidth >= width - 2 * sidePadding) {
            char ch = maskedText.charAt(viewEnd);
            viewEnd--;
            textWidth -= font.charWidth(ch);
        }
    }

    /** Shrink visible width from the right. */
    private void trimTail() {
        // Stops once viewEnd is cursor - 1, so the cursor stays inside the view or just after it.
        while(textWidth >= width - 2 * sidePadding && cursor < viewEnd + 1) {
            char ch = maskedText.charAt(viewEnd);
            viewEnd--;
            textWidth -= font.charWidth(ch);
        }
    }

    /**
     * Hides the widget and stops it taking focus or selection; editable is left as it is.
     */
    public final void setEnabled(boolean enabled) {
        this.visible = enabled;
        focusable = enabled;
        selectable = enabled;
    }

    /**
     * keepDirty is not read; dirty is cleared on every call.
     */
    public final void clearDirty(boolean keepDirty) {
        dirty = false;
    }

    public final boolean isDirty() {
        return dirty;
    }

    public final boolean isEnabled() {
        return editable;
    }

    public final void setEditable(boolean editable) {
        this.editable = editable;
    }
}
