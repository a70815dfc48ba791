/*
 * Serves two roles. Instances are list rows that draw an icon, a title and either a subtitle or a
 * number, fetching the icon lazily from ImageCache. The static helpers drive the shared nine-entry
 * action popup of result screens: buildMainMenu fills it, applyMenuState enables and labels
 * entries for the chosen ItemEntry, and handleMenuAction sends a choice to another screen, a
 * request or a text prompt. Prompt text comes back through the screen to handleTransferInput or
 * handleReportInput. refreshList and showSelectionMenu rebuild a screen's result list or popup
 * from ItemData arrays.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import unnamed.AccountScreen;
import unnamed.BaseList;
import unnamed.FeedScreen;
import unnamed.GeomUtil;
import unnamed.ImageCache;
import unnamed.ItemData;
import unnamed.ItemFocus;
import unnamed.SelectList;
import unnamed.TextInput;
import unnamed.UiAssets;

public class ActionMenus implements ItemFocus {
    /**
     * Serves both as the row id and as the ImageCache key; -1 means no icon is drawn.
     */
    private int itemId;
    private String numberText;
    private String title;
    private String subtitle;
    private String ownerName;
    /**
     * True only when a non-empty channel name was given, in which case paint shows the subtitle
     * instead of the number text.
     */
    private boolean hasSubtitle;
    /**
     * Cached icon, loaded on the first paint and dropped by releaseIcon.
     */
    private Image icon;

    /**
     * With an empty channel name, subtitle stays null and paint shows the number on the right
     * instead.
     */
    public ActionMenus(Account account, int roomId, String roomName, String channelName, int number, String ownerName) {
        itemId = roomId;
        title = roomName;
        if (channelName.length() > 0) {
            subtitle = "Từ: " + channelName;
            hasSubtitle = true;
        } else {
            hasSubtitle = false;
        }
        numberText = String.valueOf(number);
        this.ownerName = ownerName;
    }

    /**
     * Intersects the caller's clip with the row band starting at x 0, draws, then restores the
     * caller's clip.
     */
    public void paint(Graphics g, int x, int y, int width, int height, boolean selected) {
        int cx, cy, cw, ch;
        cx = g.getClipX();
        cy = g.getClipY();
        cw = g.getClipWidth();
        ch = g.getClipHeight();
        g.clipRect(0, y, width, height);
        if (selected) {
            g.setColor(10243584);
            g.fillRect(0, y, width, height);
        }
        if (itemId != -1) {
            // A null result leaves icon null, so the lookup repeats on every paint until the cache
            // supplies an image.
            if (icon == null) {
                icon = ImageCache.getInstance().getImage(itemId, (byte) 7);
            }
            if (icon != null) {
                // The icon is centred in a left column as wide as UiAssets.bottomGap, and the text
                // starts 3 pixels past that column.
                g.drawImage(icon, 0 + (UiAssets.bottomGap >> 1) + 1, y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        GameCanvas.titleFont.drawString(g, title, 0 + UiAssets.bottomGap + 3, y + 1, Graphics.TOP | Graphics.LEFT);
        if (!hasSubtitle) {
            GameCanvas.textFont.drawString(g, numberText, width - 2, y + 1, Graphics.TOP | Graphics.RIGHT);
        } else {
            // The subtitle line sits 18 pixels below the title.
            GameCanvas.textFont.drawString(g, subtitle, 0 + UiAssets.bottomGap + 3, y + 18, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(cx, cy, cw, ch);
    }

    public boolean isFocusable() {
        return true;
    }

    public int getId() {
        return itemId;
    }

    public void update(long time) {
    }

    public void onShow() {
    }

    /**
     * The next paint fetches the icon from the cache again.
     */
    public void releaseIcon() {
        icon = null;
    }

    /**
     * Package-level accessor for the owner name passed to the constructor.
     */
    static String getOwnerName(ActionMenus menus) {
        return menus.ownerName;
    }

    public ActionMenus() {
    }

    /**
     * Clears the popup and refills it with ids 1 to 9, the same ids that applyMenuState and
     * handleMenuAction switch on. Entries 1 to 8 take frames from the shared actionIcons image and
     * entry 9 uses its own icon. layoutItems runs once, after all rows are added.
     */
    public static void buildMainMenu(SelectList menu) {
        menu.clear();
        menu.addItemFull(1, "Mời chơi", GameCanvas.actionIcons, 0, 8, false);
        menu.addItemFull(2, "Chat", GameCanvas.actionIcons, 1, 8, false);
        menu.addItemFull(3, "Tài khoản", GameCanvas.actionIcons, 3, 8, false);
        menu.addItemFull(4, "Xem tường", GameCanvas.actionIcons, 2, 8, false);
        menu.addItemFull(5, "Thêm liên hệ", GameCanvas.actionIcons, 4, 8, false);
        menu.addItemFull(6, "Kết bạn", GameCanvas.actionIcons, 5, 8, false);
        menu.addItemFull(7, "Tặng quà", GameCanvas.actionIcons, 6, 8, false);
        menu.addItemFull(8, "Chuyển tiền", GameCanvas.actionIcons, 7, 8, false);
        menu.addItem(9, "Báo xấu", GameCanvas.reportIcon, false);
        menu.layoutItems();
    }

    /**
     * Gives the screen a numeric text input slightly narrower than the canvas and attaches it to
     * the shared canvas.
     */
    public static void initInputBar(Screen screen) {
        screen.inputField = new TextInput(Screen.getCanvasWidth() - 6, 17, GameCanvas.inputFont);
        screen.inputField.attach(GameCanvas.canvas);
        screen.inputField.addInputFlags(TextField.NUMERIC);
    }

    /**
     * Runs the popup action with id menuIndex against the selected entry. Ids 8 and 9, and id 1
     * for a password-protected entry with status 2, only open a prompt; the typed text later
     * reaches the screen's onInputSubmit tagged with the InputMode given here. Unknown ids do
     * nothing.
     */
    public static void handleMenuAction(Screen screen, int menuIndex, ItemEntry item) {
        switch (menuIndex) {
            case 1:
                // Entry status picks the action: 1 or 4 lead to inviting, 2 to joining, and 3 to
                // watching; any other status does nothing.
                if (item.status == 1 || item.status == 4) {
                    // Without a game chosen the game list opens first.
                    // Without a current room one must be created before inviting.
                    if (GameCanvas.gameMode == 0) {
                        LobbyScreen.getInstance().setPreviousScreen(screen);
                        LobbyScreen.getInstance().showGames();
                    } else if (GameCanvas.currentRoomId == -1) {
                        CreateRoomScreen createScreen = CreateRoomScreen.getInstance();
                        createScreen.setPreviousScreen(screen);
                        GameCanvas.showScreen(createScreen, 1);
                    } else {
                        openRoom(item.id);
                    }
                } else if (item.status == 2) {
                    if (!item.hasPassword) {
                        // Joining clears watchedId and sends an empty password. The prompt path
                        // later sends the typed text the same way from onInputSubmit.
                        GameTable.watchedId = -1;
                        GameCanvas.sendRequest(screen, 12, false, new Object[]{
                                new Integer(item.id), "", new Byte(item.mode)
                        });
                    } else {
                        screen.showPrompt(TextField.ANY, "Mật khẩu bàn chơi:", InputMode.PASSWORD);
                    }
                } else if (item.status == 3) {
                    // Watching records the entry id in watchedId before request 41 is sent.
                    GameTable.watchedId = item.id;
                    GameCanvas.sendRequest(screen, 41, false, new Object[]{
                            new Integer(item.id), new Byte(item.mode)
                    });
                }
                break;
            case 2:
                // A new chat screen is created each time, keyed by the entry's id and name.
                ChatScreen chatScreen = new ChatScreen(screen, item.id, item.name);
                GameCanvas.showScreen(chatScreen, 2);
                break;
            case 3:
                AccountScreen accountScreen = AccountScreen.getInstance();
                accountScreen.setPreviousScreen(screen);
                GameCanvas.sendRequest(screen, 69, true, new Object[]{new Integer(item.id)});
                break;
            case 4:
                FeedScreen feedScreen = FeedScreen.getInstance();
                feedScreen.setPreviousScreen(screen);
                FeedScreen.getInstance().mode = 1;
                GameCanvas.sendRequest(screen, 61, true, new Object[]{
                        new Integer(item.id), new Integer(0), new Byte((byte) 1), new Integer(-1)
                });
                break;
            case 5:
                GameCanvas.sendRequest(screen, 30, true, new Object[]{new Integer(item.id)});
                break;
            case 6:
                // Sends the current user's id followed by the entry id twice.
                GameCanvas.sendRequest(screen, 72, true, new Object[]{
                        new Integer(GameCanvas.currentUser.id),
                        new Integer(item.id),
                        new Integer(item.id)
                });
                break;
            case 7:
                // The shop is given its recipient, previous screen and menu index 1 before request
                // 5 goes out without arguments.
                ShopScreen shopScreen = ShopScreen.getInstance();
                shopScreen.setRecipient(item.id);
                shopScreen.setPreviousScreen(screen);
                shopScreen.setMenuIndex(1);
                GameCanvas.sendRequest(screen, 5, true, (Object[]) null);
                break;
            case 8:
                screen.showPrompt(TextField.NUMERIC, "Số tiền chuyển:", InputMode.AMOUNT);
                break;
            case 9:
                screen.showPrompt(TextField.ANY, "Lý do tố cáo:", InputMode.REPORT);
                break;
        }
    }

    /**
     * Resets selection and scroll, then sets entries for the chosen person. The popup is reused,
     * so both branches set entries 1, 2, 5, 6, 7 and 8, while entries 3, 4 and 9 are never changed
     * here. Ends with layoutItems because entry 1's label may have changed.
     */
    public static void applyMenuState(SelectList menu, ItemEntry item) {
        menu.selectedIndex = 0;
        menu.scrollTo(0);
        if (GameCanvas.currentUser.id == item.id) {
            menu.setItemEnabled(1, false);
            menu.setItemEnabled(2, false);
            menu.setItemEnabled(5, false);
            menu.setItemEnabled(6, false);
            menu.setItemEnabled(7, false);
            menu.setItemEnabled(8, false);
            menu.selectById(3);
        } else {
            if (item.status == 0) {
                menu.setItemEnabled(1, false);
                menu.setItemEnabled(2, false);
                menu.selectById(3);
            } else {
                menu.setItemEnabled(1, true);
                menu.setItemEnabled(2, true);
                menu.selectById(1);
                // The label follows the same status values that handleMenuAction's id 1 case
                // branches on.
                if (item.status == 1 || item.status == 4) {
                    menu.setItemText(1, "Mời chơi");
                } else if (item.status == 2) {
                    menu.setItemText(1, "Tham gia");
                } else {
                    menu.setItemText(1, "Xem chơi");
                }
            }
            // If permissions has the bit with value 2 set, entry 5 is disabled; the bit with value
            // 1 disables entry 6. Permissions 3 disables both, and 1 disables only entry 6.
            menu.setItemEnabled(5, (item.permissions & 2) == 0);
            menu.setItemEnabled(6, (item.permissions & 1) == 0);
            menu.setItemEnabled(7, true);
            menu.setItemEnabled(8, true);
        }
        menu.layoutItems();
    }

    /**
     * Sets up the shared invite screen for this invitee with a reset bet and the current room
     * title, records the current screen as its previous one, and shows it.
     */
    public static void openRoom(int id) {
        InviteScreen inviteScreen = InviteScreen.getInstance();
        inviteScreen.setInvitee(id);
        inviteScreen.resetBet();
        inviteScreen.setTitle(GameCanvas.roomTitle);
        inviteScreen.setPreviousScreen(GameCanvas.currentScreen);
        GameCanvas.showScreen(inviteScreen, 1);
    }

    /**
     * Replaces the host's results with ItemEntry copies of items. With an empty array the results
     * vector is emptied, but the list's setItems and updateLayout are not called. The host's top
     * menu is then reset to its first row, the soft keys are refreshed and a repaint is requested.
     */
    public static void refreshList(vn.com.garvador.bigone.ResultHost host, ItemData[] items) {
        BaseList resultList = host.getResultList();
        Vector results = host.getResults();
        results.removeAllElements();
        if (items.length != 0) {
            for (int i = 0; i < items.length; i++) {
                results.addElement(new ItemEntry(items[i].id, items[i].name, items[i].status, items[i].mode, items[i].hasPassword, items[i].avatarId, items[i].permissions, items[i].info, items[i].level, items[i].flags));
            }
            resultList.setItems(results);
            resultList.updateLayout();
        }
        // The host is assumed to be a Screen; other ResultHost types fail this cast.
        if (((Screen) host).activeMenu != null) {
            ((Screen) host).activeMenu.selectedIndex = 0;
            ((Screen) host).activeMenu.scrollTo(0);
        }
        ((Screen) host).refreshMenu();
        GameCanvas.requestRepaint();
    }

    public static void handleTransferInput(Screen screen, ItemEntry item, String input) {
        // Transfers need the bit with value 2 set in the current user's flags; without it, dialog
        // 28 offers to turn the feature on.
        if ((GameCanvas.currentUser.flags & 2) > 0) {
            int amount = 0;
            // Any parse failure leaves amount at 0. So "abc", "0" and "-5" all give the
            // invalid-amount dialog, while "1500" sends request 58 with the entry id and 1500.
            try {
                amount = Integer.parseInt(input);
            } catch (Exception exception) {
            }
            if (amount > 0) {
                GameCanvas.sendRequest(screen, 58, true, new Object[]{
                        new Integer(item.id), new Integer(amount)
                });
            } else {
                GameCanvas.showDialog(-1, "Số tiền chuyển không hợp lệ", screen);
            }
        } else {
            GameCanvas.showDialog(28, "Bạn chưa kích hoạt chức năng này. Bạn có muốn kích hoạt nó?", screen);
        }
    }

    /**
     * Sends the typed reason as it is, even when it is empty.
     */
    public static void handleReportInput(Screen screen, ItemEntry item, String input) {
        GameCanvas.sendRequest(screen, 100, true, new Object[]{
                new Integer(item.id), input
        });
    }

    /**
     * Replaces the screen's popup with a new list, one row per item. Each label is the name plus
     * avatarId run through GeomUtil.formatNumber with '.', followed by "$" in brackets, and the
     * icon frame is status + 1. The tag is set to 100, and popupOpen is set so the list is shown
     * on the next repaint.
     */
    public static void showSelectionMenu(Screen screen, ItemData[] items) {
        screen.popupList = new SelectList("Lựa chọn", GameCanvas.textFont, Screen.getCanvasWidth() - 20, 5, GameCanvas.canvas);
        for (int i = 0; i < items.length; i++) {
            screen.popupList.addItemFull(items[i].id, new StringBuffer().append(items[i].name).append(" (").append(GeomUtil.formatNumber(items[i].avatarId, '.')).append("$)").toString(), GameCanvas.itemIcon, items[i].status + 1, 3, false);
        }
        screen.popupList.layoutItems();
        screen.popupList.setTag(100);
        screen.popupOpen = true;
        screen.refreshMenu();
        GameCanvas.requestRepaint();
    }
}
