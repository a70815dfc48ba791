/*
 * Shows one page of private messages in an ItemList under a title that gives the unread count and
 * the page position. Page turns, from keys or taps on the title-bar arrows, change pageIndex and
 * send request 82 with the user id and the new page. setMessages replaces the rows and counters
 * with a page's data. onSelect opens a popup whose actions reach onListSelect to view, reply, ask
 * to delete or open the sender's account. getInstance keeps one shared screen until resetInstance
 * drops it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.Screen;

/**
 * A singleton screen that pages through messages one page at a time from the server. pageIndex
 * is the page number, and pageCount is the number of pages.
 */
public final class MessageScreen extends Screen {
    private static MessageScreen instance;

    private String titleText = "";
    /**
     * Shown in the title. It drops by one when an unread entry is viewed or deleted here.
     */
    private short unreadCount;
    /**
     * The number of rows on this page. At zero, onSelect keeps the popup closed and the Select
     * soft key is not offered.
     */
    private short entryCount;
    private int pageIndex;
    private int pageCount;

    /**
     * Handed to PrivacyScreen.configure by menu item 0. It is set by setMessages or setMode.
     */
    private byte mode;
    private ItemList list;
    private Vector entries;

    public MessageScreen() {
        screenId = 32;
        int screenWidth = this.screenWidth();
        int screenHeight = this.screenHeight();
        // The list fills the screen below the 20-pixel title and stops 21 pixels above the bottom.
        this.list = new ItemList(screenWidth, screenHeight - 41, GameCanvas.canvas);
        this.list.setPosition(0, 20);

        this.entries = new Vector();
        this.popupList = new SelectList("Lựa chọn", GameCanvas.textRenderer, 131, 5, GameCanvas.canvas);
        this.popupList.clear();
        // The popup entry ids 0 to 3 are the same numbers onListSelect branches on.
        this.popupList.addItemFull(0, "Xem", UiAssets.blogIconLarge, UiAssets.largeMessage, UiAssets.largeIconFrames, false);
        this.popupList.addItemFull(1, "Trả lời", UiAssets.blogIconLarge, 0, UiAssets.largeIconFrames, false);
        this.popupList.addItemFull(2, "Xóa tin nhắn", UiAssets.blogIconLarge, UiAssets.largeDelete, UiAssets.largeIconFrames, false);
        this.popupList.addItemFull(3, "Tài khoản", GameCanvas.actionIcons, 3, 8, false);

        this.popupList.layoutItems();
        this.activeMenu = new ListView(GameCanvas.textRenderer, 5, GameCanvas.canvas);
        this.activeMenu.addItem(0, "Quyền gửi tin", false);
        this.activeMenu.layoutBuffer();
        setContent(this.list);
    }

    public static MessageScreen getInstance() {
        if (instance == null) {
            instance = new MessageScreen();
        }
        return instance;

    }
    public static void resetInstance(){
        instance = null;
    }


    public final void paint(Graphics g) {
        int screenWidth = this.screenWidth();

        this.paintBackground(g);
        this.paintTitle(g, titleText);
        // The left arrow appears when an earlier page exists. The right arrow appears when there
        // are pages and this is not the last one, so page index 0 of 3 shows only the right arrow.
        if (this.pageIndex > 0) {
            g.drawImage(GameCanvas.arrowLeft, 5, 9, Graphics.VCENTER | Graphics.LEFT);
        }
        if (this.pageIndex != this.pageCount - 1 && this.pageCount != 0) {
            g.drawImage(GameCanvas.arrowRight, screenWidth - 5, 9, Graphics.VCENTER | Graphics.RIGHT);
        }

        list.paintItems(g);

        this.paintSoftKeys(g);
        this.paintPopups(g);
    }

    /**
     * The page position is added only when there are two or more pages. pageIndex is zero-based,
     * so with 4 unread on index 1 of 3 the title reads "Tin nhắn (4) 2/3".
     */
    private void updateTitle() {
        if (this.pageCount > 0) {
            if (this.pageCount == 1) {
                titleText = new StringBuffer().append("Tin nhắn (").append(this.unreadCount).append(")").toString();
            } else {
                titleText = new StringBuffer().append("Tin nhắn (").append(this.unreadCount).append(")").append(" ").append(this.pageIndex + 1).append("/").append(this.pageCount).toString();
            }
        } else {
            titleText = "Tin nhắn (0)";
        }
    }

    /**
     * Page turning runs only after the base class has seen the key and only while no popup is
     * active.
     */
    public final void handleKey(int keyCode) {
        super.handleKey(keyCode);
        if (!this.isPopupActive()) {
            this.handleNavigation(keyCode);
        }

    }

    /**
     * Direction 2 goes back one page and 3 goes forward, and neither moves past the first or last
     * page. pageIndex and the title change at once, before any reply to request 82 arrives.
     */
    private void handleNavigation(int direction) {
        switch (direction) {
            case 2:
                if (this.pageIndex > 0) {
                    --this.pageIndex;
                    this.updateTitle();

                    Object[] params = new Object[]{new Integer(GameCanvas.currentUser.id), new Integer(this.pageIndex)};
                    GameCanvas.sendRequest(this, 82, true, params);
                }
                break;
            case 3:
                if (this.pageIndex < this.pageCount - 1) {
                    ++this.pageIndex;
                    this.updateTitle();

                    Object[] params = new Object[]{new Integer(GameCanvas.currentUser.id), new Integer(this.pageIndex)};
                    GameCanvas.sendRequest(this, 82, true, params);
                }
        }

    }

    /**
     * The popup opens only when the page has rows. refreshMenu then recomputes the soft keys for
     * the popup state.
     */
    protected final void onSelect() {
        if (this.entryCount > 0) {
            this.popupOpen = true;
            this.refreshMenu();
            GameCanvas.requestRepaint();
        } else {
            this.popupOpen = false;
        }

    }

    public final void refreshMenu() {
        if (!this.isPopupActive()) {
            // Without a popup, the three keys with "Chọn" appear only when rows exist. An empty
            // page gets just "Menu" and "Trở về".
            if (this.entryCount > 0) {
                this.setSoftKeys(1, 1, 1, "Menu", "Trở về", "Chọn");
            } else {
                this.setSoftKeys(1, 1, "Menu", "Trở về");
            }
        } else {
            super.refreshMenu();
        }

    }

    public final void setMessages(MessageInfo[] messages, short unread, int pageCount, int pageIndex, byte mode) {
        // SocialMenu is flagged and the counters and title are set before the rows are rebuilt.
        // The selection always returns to row 0.
        SocialMenu.getInstance().refreshNeeded = true;
        this.unreadCount = unread;
        this.entryCount = (short) messages.length;
        this.pageCount = pageCount;
        this.pageIndex = pageIndex;
        this.mode = mode;
        this.updateTitle();
        // The loop's ItemList.animate waits on this lock, so it never sees the rows half-built.
        synchronized (this.list) {
            this.entries.removeAllElements();

            for (int i = 0; i < messages.length; ++i) {
                this.entries.addElement(new MessageEntry(messages[i].id, messages[i].senderId,
                        messages[i].senderName, messages[i].subject,
                        messages[i].content, messages[i].time,
                        messages[i].readState));
            }
            this.list.setItems(this.entries);
            this.list.updateLayout();
            this.list.setSelectedIndex(0);
        }
    }

    public final void onListSelect(int action) {
        if (this.entryCount > 0) {
            MessageEntry selected = (MessageEntry) this.list.getSelectedItem();
            if (action == 0) {
                ReplyScreen.getInstance().setPreviousScreen(this);
                // The old read state goes into request 83, so a first view sends 0. The entry is
                // then marked read here, and unreadCount drops once.
                Object[] params = new Object[]{new Integer(selected.getId()), new Byte(selected.readState)};
                GameCanvas.sendRequest(this, 83, true, params);
                if (selected.readState == 0) {
                    selected.readState = 1;
                    --this.unreadCount;
                    this.updateTitle();
                }
            } else if (action == 1) {
                SendMessageScreen reply = SendMessageScreen.getInstance();
                reply.setReply(selected.getSenderId(), selected.getSenderName(), selected.getSubject());
                reply.setPreviousScreen(this);
                GameCanvas.showScreen(reply, screenId);
            } else if (action == 2) {
                // Nothing is removed at this point; dialog 26 only asks for confirmation.
                GameCanvas.showDialog(26, "Bạn có đồng ý xóa tin nhắn?", this);
            } else if (action == 3) {
                AccountScreen.getInstance().setPreviousScreen(this);
                Object[] params = new Object[]{new Integer(selected.getSenderId())};
                GameCanvas.sendRequest(this, 69, true, params);
            }

            // Every action closes the popup and restores the soft keys, but only when the page has
            // rows.
            this.popupOpen = false;
            this.refreshMenu();
            GameCanvas.requestRepaint();
        }
    }

    /**
     * Clears the avatar on each entry of the current page.
     */
    public final void releaseAvatars() {
        int count = this.entries.size();

        for (int i = 0; i < count; ++i) {
            MessageEntry entry = (MessageEntry) this.entries.elementAt(i);
            entry.setAvatar(null);
        }
    }

    protected final void onMenuAction(int i) {
        switch (i) {
            case 0:
                PrivacyScreen.getInstance().setPreviousScreen(this);
                // There is no break here, so case 0 falls into the empty default.
                PrivacyScreen.getInstance().configure(-1, this.mode, "Quyền gửi tin nhắn", "Những ai có quyền gửi tin nhắn cho bạn:", (byte) 4);
                GameCanvas.showScreen(PrivacyScreen.getInstance(), 1);
                GameCanvas.requestRepaint();
            default:
        }
    }

    /**
     * Removes the selected row locally and then sends request 68 with the message id and the user
     * id.
     */
    public final void deleteEntry() {
        MessageEntry messageSel = (MessageEntry) list.getSelectedItem();
        this.entryCount--;
        if (messageSel.readState == 0) {
            this.unreadCount--;
            this.updateTitle();
        }
        int idx = this.list.getSelectedIndex();
        this.entries.removeElementAt(idx);
        this.list.setItems(this.entries);
        this.list.updateLayout();
        // The selection moves up one row, or stays at 0. Deleting row 3 selects row 2.
        int nextSel = idx > 0 ? idx - 1 : 0;
        this.list.setSelectedIndex(nextSel);

        Object[] params = new Object[]{new Integer(messageSel.getId()), new Integer(GameCanvas.currentUser.id)};
        GameCanvas.sendRequest(this, 68, true, params);
    }

    public final Object[] saveState() {
        // Holds exactly the parameters of request 82, so restoreState can resend them to reload
        // the same page.
        return new Object[]{new Integer(GameCanvas.currentUser.id), new Integer(this.pageIndex)};
    }

    public final void restoreState(Object[] state) {
        UiAssets.loaded = true;
        GameCanvas.sendRequest(this, 82, true, state);
    }

    public final void handlePointer(int px, int py) {
        super.handlePointer(px, py);
        byte arrowZone = 15;
        // Taps in the 20-pixel title bar within 15 pixels of an edge turn the page. On a 240-wide
        // screen, x above 225 goes forward and x below 15 goes back.
        if (px > this.screenWidth() - arrowZone && py < 20) {
            this.handleNavigation(3);
        } else if (px < arrowZone && py < 20) {
            this.handleNavigation(2);
        }

    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }
}
