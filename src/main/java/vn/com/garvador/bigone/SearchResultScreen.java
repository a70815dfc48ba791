/*
 * Single shared screen that lists search results as ItemEntry rows in a BaseList below the title.
 * As a ResultHost it lets ActionMenus.refreshList fill results and resultList. Its top menu holds
 * one entry that returns to the search screen. Selecting a row opens the ActionMenus popup set up
 * for that entry, the chosen action goes to handleMenuAction, and prompt text comes back through
 * onInputSubmit, sorted by inputMode.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.BaseList;
import unnamed.ListView;
import unnamed.SelectList;
import unnamed.UiAssets;

/**
 * Search result screen.
 */
public final class SearchResultScreen extends Screen implements ResultHost {
    private static SearchResultScreen instance;
    private Vector results;
    private BaseList resultList;

    public SearchResultScreen() {
        results = new Vector();
        screenId = 16;
        resultList = new BaseList(screenWidth(), screenHeight() - 41, 20, GameCanvas.canvas);
        // Row height follows avatarSize plus 2 but is at least 50.
        resultList.setRowHeight(UiAssets.avatarSize + 2 < 50 ? 50 : UiAssets.avatarSize + 2);
        resultList.setPosition(0, 21);
        activeMenu = new ListView(GameCanvas.textFont, 5, GameCanvas.canvas);
        activeMenu.addItem(1, "T\u00ecm ki\u1ebfm", false);
        // layoutBuffer runs after the entry is added, so the menu's offsets and image exist before
        // the first paint.
        activeMenu.layoutBuffer();
        popupList = new SelectList("L\u1ef1a ch\u1ecdn", GameCanvas.textFont, 131, 5, GameCanvas.canvas);
        // The popup starts 131 pixels wide and is filled with the nine shared actions.
        ActionMenus.buildMainMenu(popupList);
        ActionMenus.initInputBar(this);
        setContent(resultList);
    }

    public static SearchResultScreen getInstance() {
        if (instance == null) {
            instance = new SearchResultScreen();
        }
        return instance;
    }

    /**
     * Drops the shared instance, so the next getInstance builds a new one.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Resets the list before the base hide logic runs.
     */
    public void onHide() {
        resultList.reset();
        super.onHide();
    }

    /**
     * Popups are painted last so they cover the list and soft keys.
     */
    public void paint(Graphics g) {
        paintBackground(g);
        paintTitle(g, "K\u1ebft qu\u1ea3 t\u00ecm ki\u1ebfm");
        resultList.paintItems(g);
        paintSoftKeys(g);
        paintPopups(g);
    }

    /**
     * Opens the invite screen for the selected entry. This and the other handlers index results by
     * the list's selection, so they need a non-empty list.
     */
    public void onSelectPressed() {
        ItemEntry item = (ItemEntry) results.elementAt(resultList.getSelectedIndex());
        ActionMenus.openRoom(item.id);
    }

    public BaseList getResultList() {
        return resultList;
    }

    public Vector getResults() {
        return results;
    }

    /**
     * Sets up the shared popup for the selected entry, then opens it.
     */
    protected void onSelect() {
        ItemEntry item = (ItemEntry) results.elementAt(resultList.getSelectedIndex());
        ActionMenus.applyMenuState(popupList, item);
        popupOpen = true;
        refreshMenu();
        GameCanvas.requestRepaint();
    }

    protected void returnHome() {
        LobbyScreen.getInstance().reload();
    }

    /**
     * Only the single top-menu entry, id 1, is handled.
     */
    protected void onMenuAction(int menuIndex) {
        switch (menuIndex) {
            case 1:
                GameCanvas.showScreen(SearchScreen.getInstance(), 1);
                break;
        }
    }

    /**
     * Closes the popup once the chosen action has run, then refreshes the soft keys.
     */
    protected void onListSelect(int menuIndex) {
        ActionMenus.handleMenuAction(this, menuIndex, (ItemEntry) results.elementAt(resultList.getSelectedIndex()));
        popupOpen = false;
        refreshMenu();
        GameCanvas.requestRepaint();
    }

    protected void onInputSubmit(String input) {
        ItemEntry item = (ItemEntry) results.elementAt(resultList.getSelectedIndex());
        if (inputMode == InputMode.AMOUNT) {
            ActionMenus.handleTransferInput(this, item, input);
        } else if (inputMode == InputMode.PASSWORD) {
            GameTable.watchedId = -1;
            GameCanvas.sendRequest(this, 12, false, new Object[]{
                    new Integer(item.id), input, new Byte(item.mode)
            });
        } else if (inputMode == InputMode.REPORT) {
            ActionMenus.handleReportInput(this, item, input);
        }
    }

    /**
     * With no popup open the soft keys are fixed; otherwise the base class sets them.
     */
    public void refreshMenu() {
        if (!isPopupActive()) {
            setSoftKeys(1, 1, 1, "Menu", "Tr\u1edf v\u1ec1", "Ch\u1ecdn");
        } else {
            super.refreshMenu();
        }
    }

    public void releaseAvatars() {
        int count = results.size();
        for (int i = 0; i < count; i++) {
            ItemEntry entry = (ItemEntry) results.elementAt(i);
            // Clearing avatar drops the picture while keeping the entries in the list.
            entry.avatar = null;
        }
    }
}
