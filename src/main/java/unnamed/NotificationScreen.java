/*
 * Shows one page of notifications in an ItemList and opens whatever each notification points to.
 * Page turns send request 103 with the user id and the zero-based page. setNotifications rebuilds
 * the rows and counters and installs the one-item delete menu only when rows exist. onSelect
 * dispatches on the entry's type and subtype to a wall, photo, album or account view, then reports
 * the entry through setNotificationState and marks it read. onMenuAction asks for confirmation
 * with dialog 39. deleteEntry sends request 104 and drops the row locally.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.Screen;

public final class NotificationScreen extends Screen {
    private static NotificationScreen instance;

    private String titleText = "";
    private short unreadCount;
    private short entryCount;
    private int pageIndex;
    private int pageCount;

    private ItemList list;
    private Vector entries;

    /**
     * Built once. setNotifications and deleteEntry swap it in and out as activeMenu depending on
     * whether rows remain.
     */
    private ListView deleteMenu;

    public NotificationScreen() {
        screenId = 35;
        int screenWidth = this.screenWidth();
        int screenHeight = this.screenHeight();
        list = new ItemList(screenWidth, screenHeight - 41, GameCanvas.canvas);
        list.setPosition(0, 20);
        this.entries = new Vector();

        deleteMenu = new ListView(GameCanvas.textRenderer, 5, GameCanvas.canvas);
        deleteMenu.addItem(0, "Xóa", false);
        deleteMenu.layoutBuffer();
        setContent(this.list);
    }

    public static NotificationScreen getInstance() {
        if (instance == null) {
            instance = new NotificationScreen();
        }
        return instance;
    }

    public final void paint(Graphics g) {
        int screenWidth = this.screenWidth();

        this.paintBackground(g);
        this.paintTitle(g, titleText);
        // Uses the same arrow rule as the page position in the title, so index 2 of 3 shows only
        // the left arrow.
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
     * For example, 5 unread on index 1 of 4 pages gives "Thông báo mới (5) 2/4". With no pages the
     * title shows 0 whatever unreadCount holds.
     */
    private void updateTitle() {
        if (this.pageCount > 0) {
            if (this.pageCount == 1) {
                this.titleText = "Thông báo mới (" + this.unreadCount + ")";
            } else {
                this.titleText = "Thông báo mới (" + this.unreadCount + ")" + " " + (this.pageIndex + 1) + "/" + this.pageCount;
            }
        } else {
            this.titleText = "Thông báo mới (0)";
        }
    }

    public final void handleKey(int keyCode) {
        super.handleKey(keyCode);
        if (!this.isPopupActive()) {
            this.handleNavigation(keyCode);
        }

    }

    /**
     * Direction 2 steps back and 3 steps forward, each only within 0 to pageCount - 1. The title
     * updates before request 103 is sent.
     */
    private void handleNavigation(int direction) {
        switch (direction) {
            case 2:
                if (this.pageIndex > 0) {
                    --this.pageIndex;
                    this.updateTitle();

                    Object[] params = new Object[]{new Integer(GameCanvas.currentUser.id), new Integer(this.pageIndex)};
                    GameCanvas.sendRequest(this, 103, true, params);
                }
                break;
            case 3:
                if (this.pageIndex < this.pageCount - 1) {
                    ++this.pageIndex;
                    this.updateTitle();

                    Object[] params = new Object[]{new Integer(GameCanvas.currentUser.id), new Integer(this.pageIndex)};
                    GameCanvas.sendRequest(this, 103, true, params);
                }
        }

    }

    protected final void onSelect() {
        if (this.entryCount > 0) {
            NotificationEntry entry = (NotificationEntry) list.getSelectedItem();
            byte subType = entry.getSubType();
            // The type picks the branch and the subtype picks the target: 1 opens a wall, 2 a
            // photo and 5 an album. Types 2 and 6 open the photo with the current user as owner,
            // while types 4 and 5 use the entry's user. Type 10 requests the account of objectId
            // with request 69.
            switch (entry.getType()) {
                case 1:
                    // Type 1 always opens the current user's news (mode 0), with entry -1.
                    openWall((byte) 0, GameCanvas.currentUser.id, -1);
                    break;
                case 2:
                    switch (subType) {
                        case 1:
                            openWall((byte) 1, entry.getUserId(), entry.getObjectId());
                            break;
                        case 2:
                            openPhoto(entry.getObjectId(), GameCanvas.currentUser.id);
                            break;
                        case 5:
                            openAlbum(entry.getUserId(), entry.getObjectId());
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    switch (subType) {
                        case 1:
                            openWall((byte) 0, entry.getUserId(), entry.getObjectId());
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    switch (subType) {
                        case 1:
                            openWall((byte) 1, entry.getUserId(), entry.getObjectId());
                            break;
                        case 2:
                            openPhoto(entry.getObjectId(), entry.getUserId());
                            break;
                        case 5:
                            openAlbum(entry.getUserId(), entry.getObjectId());
                            break;
                        default:
                            break;
                    }
                    break;
                case 5:
                    switch (subType) {
                        case 1:
                            openWall((byte) 1, entry.getUserId(), entry.getObjectId());
                            break;
                        case 2:
                            openPhoto(entry.getObjectId(), entry.getUserId());
                            break;
                        case 5:
                            openAlbum(entry.getUserId(), entry.getObjectId());
                            break;
                        default:
                            break;
                    }
                    break;
                case 6:
                    switch (subType) {
                        case 1:
                            openWall((byte) 1, entry.getUserId(), entry.getObjectId());
                            break;
                        case 2:
                            openPhoto(entry.getObjectId(), GameCanvas.currentUser.id);
                            break;
                        default:
                            break;
                    }
                    break;
                case 7:
                    switch (subType) {
                        case 1:
                            openWall((byte) 1, entry.getUserId(), entry.getObjectId());
                            break;
                        default:
                            break;
                    }
                    break;
                case 10: {
                    int objectId = entry.getObjectId();
                    AccountScreen.getInstance().setPreviousScreen(instance);
                    GameCanvas.sendRequest(instance, 69, true, new Object[]{new Integer(objectId)});
                    break;
                }
                default:
                    break;
            }
            // This runs after every branch, including unhandled type and subtype pairs. The entry
            // is reported with flag 0 and marked read. Because readState is set to 1 afterwards,
            // unreadCount drops only on the first selection.
            GameCanvas.connection.setNotificationState(entry.getObjectId(), entry.getType(), (byte) 0);
            if (entry.getReadState() == 0) {
                --this.unreadCount;
                this.updateTitle();
            }
            entry.setReadState((byte) 1);
            entry.refresh();
        } else {
            // With no rows, selecting only clears menuOpen.
            this.menuOpen = false;
        }

    }

    /**
     * Request 61 takes the parameters user id, 0, mode, and entry id. FeedScreen's
     * mode is set before the request so the reply can be read correctly.
     */
    private void openWall(byte mode, int userId, int entryId) {
        FeedScreen.getInstance().setPreviousScreen(this);
        FeedScreen.getInstance().mode = mode;
        GameCanvas.sendRequest(this, 61, true,
                new Object[]{new Integer(userId), new Integer(0), new Byte(mode), new Integer(entryId)});
    }

    /**
     * Takes the owner first and the album second, the reverse of openPhoto's photo-then-owner
     * order. Session gets this screen as its previous screen before request 77 goes out.
     */
    private void openAlbum(int ownerId, int albumId) {
        Session.getInstance().setPreviousScreen(this);
        GameCanvas.sendRequest(this, 77, true, new Object[]{new Integer(ownerId), new Integer(albumId)});
    }

    /**
     * No request is sent from here. PhotoViewScreen.open receives the photo and owner ids
     * directly.
     */
    private void openPhoto(int photoId, int ownerId) {
        PhotoViewScreen.getInstance().setPreviousScreen(this);
        PhotoViewScreen.getInstance();
        PhotoViewScreen.open(photoId, ownerId, null, (byte) 0, false, null, (byte) 1);
    }

    public final void refreshMenu() {
        if (!this.isPopupActive()) {
            if (this.entryCount > 0) {
                this.setSoftKeys(1, 1, 1, "Menu", "Trở về", "Chọn");
            } else {
                // An empty page gets -1 and an empty label in place of "Menu", in step with
                // activeMenu being null when there are no rows.
                this.setSoftKeys(-1, 1, "", "Trở về");
            }
        } else {
            super.refreshMenu();
        }

    }

    public final void setNotifications(NotificationInfo[] notifications, short unread, int pageCount, int pageIndex) {
        SocialMenu.getInstance().refreshNeeded = true;
        this.unreadCount = unread;
        this.entryCount = (short) notifications.length;
        this.pageCount = pageCount;
        this.pageIndex = pageIndex;
        // The delete menu is offered only when this page has rows.
        if (entryCount > 0) {
            activeMenu = deleteMenu;
        } else {
            this.activeMenu = null;
        }

        updateTitle();
        // The loop's ItemList.animate waits on this lock, so it never sees the rows half-built.
        synchronized (this.list) {
            this.entries.removeAllElements();

            for (int i = 0; i < notifications.length; ++i) {
                this.entries.addElement(new NotificationEntry(notifications[i].id, true, notifications[i].type, notifications[i].subType, notifications[i].userId, notifications[i].objectId, notifications[i].text, notifications[i].readState));
            }
            this.list.setItems(this.entries);
            this.list.updateLayout();
            this.list.setSelectedIndex(0);
        }
    }

    /**
     * When rows exist, any action only closes the menu and restores the soft keys; the action
     * value is not read.
     */
    public final void onListSelect(int action) {
        if (this.entryCount > 0) {
            this.menuOpen = false;
            this.refreshMenu();
            GameCanvas.requestRepaint();
        }
    }

    public final Object[] saveState() {
        // Holds exactly the parameters of request 103, so restoreState can resend them to reload
        // the same page.
        return new Object[]{new Integer(GameCanvas.currentUser.id), new Integer(this.pageIndex)};
    }

    public final void restoreState(Object[] state) {
        UiAssets.loaded = true;
        GameCanvas.sendRequest(this, 103, true, state);
    }

    public final void handlePointer(int px, int py) {
        super.handlePointer(px, py);
        // Returns early while a popup is active, so title-bar taps turn pages only when no popup
        // is shown.
        if (this.isPopupActive()) {
            return;
        }
        byte arrowZone = 15;
        // The 15-pixel zones sit at each end of the 20-pixel title bar. Right goes forward and
        // left goes back.
        if (px > this.screenWidth() - arrowZone && py < 20) {
            this.handleNavigation(3);
        } else if (px < arrowZone && py < 20) {
            this.handleNavigation(2);
        }

    }

    protected final void onMenuAction(int i) {
        // Dialog 39 asks for confirmation only when rows remain.
        if (entries.size() > 0) {
            switch (i) {
                case 0:
                    GameCanvas.showDialog(39,
                            "Bạn có đồng ý xóa thông báo?", this);
                    break;
                default:
            }
        }
    }

    /**
     * The counters and menu update first. Then request 104 is sent, and only after that is the row
     * removed locally. Removing the last row clears activeMenu and refreshes the soft keys.
     */
    public final void deleteEntry() {
        NotificationEntry selected = (NotificationEntry) this.list.getSelectedItem();
        --this.entryCount;
        if (selected.getReadState() == 0) {
            --this.unreadCount;
            this.updateTitle();
        }
        if (this.entryCount == 0) {
            this.activeMenu = null;
            this.refreshMenu();
            GameCanvas.requestRepaint();
        }

        int objectId = selected.getObjectId();
        byte type = selected.getType();
        // Uses the same objectId and type pair that onSelect passes to setNotificationState, with
        // flag 1 instead of 0.
        Object[] params = new Object[]{new Integer(objectId), new Byte(type), new Byte((byte) 1)};
        GameCanvas.sendRequest(this, 104, true, params);
        int idx = this.list.getSelectedIndex();
        this.entries.removeElementAt(idx);
        this.list.setItems(this.entries);
        this.list.updateLayout();
        // The selection moves up one row, so deleting index 0 keeps index 0 and deleting index 4
        // selects index 3.
        int nextSel = idx > 0 ? idx - 1 : 0;
        this.list.setSelectedIndex(nextSel);
    }
}
