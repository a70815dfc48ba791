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

    private String currentTitle = "";
    
    private Vector menuItems;
    private IconGrid menuList;

    private static SocialMenu instance;

    /**
     * The menu item ids double as frame indices in the menu image and as the cases of
     * onMenuSelected, so the order must stay 0 to 8.
     */
    public SocialMenu() {
        headerHeight = 23;
        firstShow = true;
        headerHeight = 23;
        menuList = new IconGrid(getScreenWidth(),
                getScreenHeight() - 44, 50, 50,
                GameCanvas.instance);
        menuList.setColumns(4);
        menuList.setOffset(0, 21);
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
        menuList.layout();
        currentTitle = "Tường";
        setContent(menuList);
    }

    /**
     * A lazy singleton. reset drops it, so the next call rebuilds the grid and sets firstShow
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

    public final void refresh() {
        super.refresh();
    }

    public final void paintScreen(Graphics g) {
        paintBackground(g);
        paintTitle(g, currentTitle);
        menuList.paint(g);
        paintSoftKeys(g);
        paintMenu(g);
        paintDialog(g);
        paintLoading(g);
    }

    /**
     * Each entry sets the target screen's previous screen before sending its request code, so the
     * response can return here. Entries 6 and 7 share request 79, with the user id or -2 for hot
     * albums. Search switches screens directly with no request.
     */
    public final void onMenuSelected() {
        MenuItem mi = (MenuItem) menuItems.elementAt(menuList.getSelectedIndex());
        switch (mi.getId()) {
        case 0:
            Enterprise.getInstance().setPreviousScreen(this);
            Enterprise.getInstance().listType = 1;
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
            VolumeSetting.getInstance().setPreviousScreen(this);
            GameCanvas.sendRequest(this, 82, true,
                new Object[] {
                    new Integer(GameCanvas.currentUser.id), new Integer(0)
                });
            break;
        case 3:
            FriendRequestScreen.getInstance().setPreviousScreen(getInstance());
            GameCanvas.sendRequest(this, 73, true,
                new Object[] {
                    new Integer(GameCanvas.currentUser.id), new Integer(0)
                });
            break;
        case 4:
            ReplyService profile = ReplyService.getInstance();
            profile.setPreviousScreen(this);
            GameCanvas.sendRequest(this, 69, true,
                new Object[] {
                    new Integer(GameCanvas.currentUser.id)
                });
            break;
        case 5:
            FriendListScreen fl = FriendListScreen.getInstance();
            fl.handleTextInput(GameCanvas.currentUserName);
            GameCanvas.sendRequest(this, 71, true,
                new Object[] {
                    new Integer(GameCanvas.currentUser.id), new Integer(0)
                });
            break;
        case 6:
            AlbumScreen ml = AlbumScreen.getInstance();
            ml.setPreviousScreen(this);
            GameCanvas.sendRequest(this, 79, true,
                new Object[] {
                    new Integer(GameCanvas.currentUser.id), new Integer(0)
                });
            break;
        case 7:
            AlbumScreen hl = AlbumScreen.getInstance();
            hl.setPreviousScreen(this);
            GameCanvas.sendRequest(this, 79, true, new Object[] { new Integer(-2), new Integer(0)});
            break;
        case 8:
            SearchScreen ts = SearchScreen.getInstance();
            ts.setPreviousScreen(this);
            GameCanvas.switchScreen(ts, 1);
            break;
        }
    }

    public final void onBack() {
        // With no previous screen it only relabels the soft keys instead of navigating back.
        if (!hasPreviousScreen()) {
             setSoftKeys(-1, 1, "", "Trở về");
            return;
        }
        super.onBack();
    }

    /**
     * Stops the server update polling and clears the whole screen stack before returning to the
     * main menu.
     */
    public final void leave() {
        GameCanvas.client.stopUpdates();
        Screen.screenStack.removeAllElements();
        GameCanvas.switchScreen(MainMenu.getInstance(), 2);
    }

    public final void onSelect(int index) {
        currentTitle = ((MenuItem) menuItems.elementAt(index)).getLabel();
    }

    public final void drawContent(Graphics g) {
    }

    /**
     * The indices are fixed to menu positions: 1 notifications, 2 messages, 3 friend requests.
     * Reordering the constructor breaks this.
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
     * Update polling starts only on the first show. The stack is then cleared so back leads to the
     * main menu.
     */
    public final void onItemChosen(int selectedIndex) {
        GameCanvas.openScreen(getInstance(), selectedIndex, true);
        if (firstShow) {
            GameCanvas.client.requestUpdates(GameCanvas.currentUser.id);
            firstShow = false;
        }
        Screen.screenStack.removeAllElements();
        setPreviousScreen(MainMenu.getInstance());
        onBack();
        GameCanvas.requestRepaint();
    }

}
