/*
 * A singleton screen that shows nine social features as a four-column grid of MenuItems. As the
 * highlight moves, the grid's callback updates the title. onSelect opens the chosen feature: it
 * sets this screen as the target's previous screen and sends a numbered request for the current
 * user, except search, which is shown directly. show installs the screen, asks for unread counts
 * when refreshNeeded is set, and updateCounts writes them onto the notification, message and
 * friend-request items. Clearing stops updates, empties the history and returns to the main menu.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.MainMenu;
import vn.com.garvador.bigone.Screen;
import vn.com.garvador.bigone.SearchScreen;

/**
 * Class dung de hien thi man hinh social nhu tuong ... ban be...
 * 
 */

public final class SocialMenu extends Screen implements Selectable {

    /**
     * Label of the highlighted item, drawn as the title. It starts as the first item's label.
     */
    private String currentTitle = "";
    
    /**
     * Items are added in id order, so each index equals its id for onSelect, updateCounts and
     * getItem.
     */
    private Vector menuItems;
    private GridList menuList;
    /** The unread counts are asked for on the next show. */
    public boolean refreshNeeded;

    private static SocialMenu instance;

    /**
     * The menu item ids double as frame indices in the menu image and as the cases of
     * onSelect, so the order must stay 0 to 8.
     */
    public SocialMenu() {
        screenId = 23;
        refreshNeeded = true;
        screenId = 23;
        // The grid spans the full width and the screen height less 44 px, and is placed 21 px from
        // the top.
        menuList = new GridList(screenWidth(),
                screenHeight() - 44, 50, 50,
                GameCanvas.canvas);
        menuList.setColumns(4);
        menuList.setPosition(0, 21);
        menuList.setListener(this);
        menuItems = new Vector();
        menuItems.addElement(new MenuItem(0, "Tường"));
        menuItems.addElement(new MenuItem(1, "Thông báo"));
        menuItems.addElement(new MenuItem(2, "Tin nhắn"));
        menuItems.addElement(new MenuItem(3, "Yêu cầu kết bạn"));
        menuItems.addElement(new MenuItem(4, "Tài khoản"));
        menuItems.addElement(new MenuItem(5, "Bạn bè"));
        menuItems.addElement(new MenuItem(6, "Ảnh của tôi"));
        menuItems.addElement(new MenuItem(7, "Hot albums"));
        menuItems.addElement(new MenuItem(8, "Tìm kiếm"));
        menuList.setItems(menuItems);
        menuList.updateLayout();
        currentTitle = "Tường";
        setContent(menuList);
    }

    /**
     * A lazy singleton. reset drops it, so the next call rebuilds the grid and sets refreshNeeded
     * again.
     */
    public static SocialMenu getInstance() {
        if (instance == null)
            instance = new SocialMenu();
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public final void paint(Graphics g) {
        paintBackground(g);
        paintTitle(g, currentTitle);
        menuList.paintItems(g);
        paintSoftKeys(g);
        paintPopups(g);
    }

    protected final void onSelect() {
        // Every request passes this screen as the caller and, except for hot albums, the current
        // user's id as the first argument.
        MenuItem mi = (MenuItem) menuItems.elementAt(menuList.getSelectedIndex());
        switch (mi.getId()) {
        case 0:
            FeedScreen.getInstance().setPreviousScreen(this);
            // The wall case also puts the feed screen into mode 1 before its request is sent.
            FeedScreen.getInstance().mode = 1;
            GameCanvas.sendRequest(this, 61, true,
                new Object[] {
                    new Integer(GameCanvas.currentUser.id), new Integer(0),
                    new Byte((byte) 1), new Integer(-1)
                });
            break;
        case 1:
            NotificationScreen.getInstance().setPreviousScreen(this);
            GameCanvas.sendRequest(this, 103, true,
                new Object[] {
                    new Integer(GameCanvas.currentUser.id), new Integer(0)
                });
            break;
        case 2:
            MessageScreen.getInstance().setPreviousScreen(this);
            GameCanvas.sendRequest(this, 82, true,
                new Object[] {
                    new Integer(GameCanvas.currentUser.id), new Integer(0)
                });
            break;
        case 3:
            // getInstance() is the same object as this unless reset has dropped this instance.
            FriendRequestScreen.getInstance().setPreviousScreen(getInstance());
            GameCanvas.sendRequest(this, 73, true,
                new Object[] {
                    new Integer(GameCanvas.currentUser.id), new Integer(0)
                });
            break;
        case 4:
            AccountScreen.getInstance().setPreviousScreen(this);
            GameCanvas.sendRequest(this, 69, true,
                new Object[] {
                    new Integer(GameCanvas.currentUser.id)
                });
            break;
        case 5:
            FriendListScreen.getInstance().setPreviousScreen(this);
            GameCanvas.sendRequest(this, 71, true,
                new Object[] {
                    new Integer(GameCanvas.currentUser.id), new Integer(0)
                });
            break;
        case 6:
            AlbumScreen.getInstance().setPreviousScreen(this);
            GameCanvas.sendRequest(this, 79, true,
                new Object[] {
                    new Integer(GameCanvas.currentUser.id), new Integer(0)
                });
            break;
        case 7:
            AlbumScreen.getInstance().setPreviousScreen(this);
            // Hot albums reuse album request 79 with -2 where the user id would go.
            GameCanvas.sendRequest(this, 79, true, new Object[] { new Integer(-2), new Integer(0)});
            break;
        case 8:
            SearchScreen ts = SearchScreen.getInstance();
            ts.setPreviousScreen(this);
            GameCanvas.showScreen(ts, 1);
            break;
        }
    }

    public final void refreshMenu() {
        // With no popup open it sets the grid's soft keys; otherwise the base sets the popup's.
        if (!isPopupActive()) {
             // Sets the back and select soft keys for the grid.
             setSoftKeys(-1, 1, 1, "", "Trở về", "Chọn");
            return;
        }
        super.refreshMenu();
    }

    protected final void onClear() {
        GameCanvas.connection.stopUpdates();
        Screen.history.removeAllElements();
        GameCanvas.showScreen(MainMenu.getInstance(), 2);
    }

    /**
     * Called by the grid as the highlight moves. The index it passes equals the item id.
     */
    public final void onSelect(int index) {
        currentTitle = ((MenuItem) menuItems.elementAt(index)).getLabel();
    }

    public final void drawContent(Graphics g) {
    }

    /**
     * Items 1, 2 and 3 hold notifications, messages and friend requests, which is not the argument
     * order.
     */
    public final void updateCounts(short messages, short friendRequests, short notifications) {
        MenuItem mi;
        mi = (MenuItem) menuItems.elementAt(1);
        mi.setCount(notifications);
        mi = (MenuItem) menuItems.elementAt(2);
        mi.setCount(messages);
        mi = (MenuItem) menuItems.elementAt(3);
        mi.setCount(friendRequests);
    }

    public final MenuItem getItem(int index) {
        return (MenuItem) menuItems.elementAt(index);
    }

    /**
     * The unread counts are asked for on the first show and after a list that changes them was
     * read. The stack is then cleared so back leads to the
     * main menu.
     */
    public final void show(int transition) {
        // Installs the singleton instance, which is this object unless reset has dropped it.
        GameCanvas.setScreen(getInstance(), transition, true);
        if (refreshNeeded) {
            GameCanvas.connection.requestUpdates(GameCanvas.currentUser.id);
            // Cleared once the request is sent, so later shows skip it until refreshNeeded is set
            // again.
            refreshNeeded = false;
        }
        Screen.history.removeAllElements();
        setPreviousScreen(MainMenu.getInstance());
        refreshMenu();
        GameCanvas.requestRepaint();
    }

}
