/*
 * Shows one owner's albums as a paged, selectable list, and keeps a single shared instance.
 * setAlbums fills the screen from reply rows and stores the owner id in stateId. It also sets the
 * page counters and the title, and it turns the options menu on only for the current user's own,
 * non-empty albums. Page turns, opening, creating, renaming and deleting all go through
 * GameCanvas.sendRequest with codes 79, 77, 80, 81 and 68. Rename and delete change the local list
 * before their request is sent. saveState and restoreState pass the owner id and page index so the
 * page can be reloaded with request 79.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.InputMode;
import vn.com.garvador.bigone.Screen;

public final class AlbumScreen extends Screen implements Listener {

    /**
     * Built lazily by getInstance; after reset clears it, the next getInstance builds a fresh
     * screen.
     */
    private static AlbumScreen instance;
    private Vector albums;
    private ItemList albumList;
    private int pageIndex;
    private int pageCount;
    private String title;
    /**
     * True only when the owner id given to setAlbums equals the current user's id. It gates the
     * options menu, the create prompt and the soft-key labels.
     */
    private boolean ownAlbums;
    private ListView menu;
    /**
     * Set to the number of rows passed to setAlbums and lowered by deleteAlbum. onOptionKey and
     * refreshMenu use it to choose between opening the menu and offering album creation.
     */
    private int albumCount;

    public AlbumScreen() {
        this.screenId = 30;
        this.albumList = new ItemList(this.screenWidth(), this.screenHeight() - 41, GameCanvas.canvas);
        this.albumList.setPosition(0, 20);
        this.albums = new Vector();
        this.inputField = new TextInput(this.screenWidth() - 6, 17, GameCanvas.inputFont);
        this.inputField.attach(GameCanvas.canvas);
        this.inputField.setMaxLength(100);
        // The item ids 0 to 5 added here are the action values handled in onMenuAction. Items 1
        // and 2 are hidden or shown by onSelect(int).
        this.menu = new ListView(GameCanvas.textRenderer, 5, GameCanvas.canvas);
        this.menu.addItem(0, "Xem", false);
        this.menu.addItem(1, "Xóa album", false);
        this.menu.addItem(2, "Thay tên", false);
        this.menu.addItem(3, "Tạo album", false);
        this.menu.addItem(4, "Quyền xem", false);
        this.menu.addItem(5, "Màn hình chính", false);
        this.menu.layoutBuffer();
        this.setContent(this.albumList);
        // From here on, every selection change in the list calls onSelect(int) on this screen.
        this.albumList.setListener(this);
    }

    public static AlbumScreen getInstance() {
        if (instance == null) {
            instance = new AlbumScreen();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public final void paint(Graphics g) {
        int w = this.screenWidth();
        this.paintBackground(g);
        this.albumList.paintItems(g);
        this.paintTitle(g, this.title);
        // The left arrow appears only after the first page. The right arrow appears unless this is
        // the last page or there are no pages; for example, with pageCount 3 and pageIndex 2 only
        // the left arrow is drawn.
        if (this.pageIndex > 0) {
            g.drawImage(GameCanvas.arrowLeft, 5, 9, Graphics.VCENTER | Graphics.LEFT);
        }
        if (this.pageIndex != this.pageCount - 1 && this.pageCount != 0) {
            g.drawImage(GameCanvas.arrowRight, w - 5, 9, Graphics.VCENTER | Graphics.RIGHT);
        }
        this.paintSoftKeys(g);
        this.paintPopups(g);
    }

    private void updateTitle() {
        // Owner id -2 uses its own fixed title; otherwise the title shows "current/total", and
        // the counter is left out when there is only one page.
        if (this.stateId != -2) {
            if (this.pageCount > 0) {
                if (this.pageCount == 1) {
                    this.title = "Ảnh, album";
                } else {
                    // pageIndex is zero-based, so index 1 of 3 pages reads as "2/3".
                    this.title = new StringBuffer().append("Ảnh, album ").append(this.pageIndex + 1).append("/").append(this.pageCount).toString();
                }
            } else {
                this.title = "Ảnh, album (0)";
            }
        } else {
            this.title = "Hot albums";
        }
    }

    @Override
    public final void handleKey(int keyCode) {
        super.handleKey(keyCode);
        // Page turning is skipped while a popup is open, so popup keys do not also change the
        // page.
        if (!this.isPopupActive()) {
            this.changePage(keyCode);
        }
    }

    /**
     * Key 2 goes back and key 3 goes forward, and the bounds checks keep pageIndex within 0 to
     * pageCount-1. The index is changed before request 79 is sent with the owner id and new page,
     * so the title already shows the requested page while the reply is pending.
     */
    private void changePage(int keyCode) {
        switch (keyCode) {
            case 2:
                if (this.pageIndex > 0) {
                    --this.pageIndex;
                    GameCanvas.sendRequest(this, 79, true, new Object[]{new Integer(this.stateId), new Integer(this.pageIndex)});
                    this.updateTitle();
                }
                break;
            case 3:
                if (this.pageIndex < this.pageCount - 1) {
                    ++this.pageIndex;
                    GameCanvas.sendRequest(this, 79, true, new Object[]{new Integer(this.stateId), new Integer(this.pageIndex)});
                    this.updateTitle();
                }
        }
    }

    @Override
    protected final void onSelect() {
        // Nothing is opened on an empty list. The previous screen is recorded before request 77,
        // which carries the owner id and the selected album's id.
        if (this.albums.size() > 0) {
            Album album = (Album) this.albumList.getSelectedItem();
            Session.getInstance().setPreviousScreen(this);
            GameCanvas.sendRequest(this, 77, true, new Object[]{new Integer(this.stateId), new Integer(album.getId())});
        }
    }

    @Override
    protected final void onOptionKey() {
        // With albums present, the option key opens the menu only for the user's own albums. With
        // none, the owner goes straight to the new-album name prompt, and anyone else gets no
        // action.
        if (this.albumCount > 0) {
            if (this.ownAlbums) {
                super.onOptionKey();
            }
        } else if (this.ownAlbums) {
            this.showPrompt(TextField.ANY, "Nhập tên của album:", InputMode.NEW_ALBUM);
        }
    }

    @Override
    public final void refreshMenu() {
        if (!this.isPopupActive()) {
            if (this.albumCount > 0) {
                if (this.ownAlbums) {
                    this.setSoftKeys(1, 1, "Menu", "Trở về");
                } else {
                    this.setSoftKeys(-1, 1, "", "Trở về");
                }
            } else if (this.ownAlbums) {
                this.setSoftKeys(1, 1, "Tạo album", "Trở về");
            } else {
                this.setSoftKeys(-1, 1, "", "Trở về");
            }
        } else {
            super.refreshMenu();
        }
    }

    public final void setAlbums(int ownerId, CommentData[] rows, int pageCount, int pageIndex) {
        // stateId holds the owner id that every later request from this screen sends, and
        // updateTitle reads it. It, pageCount and pageIndex must all be set before updateTitle
        // runs.
        this.stateId = ownerId;
        this.albumCount = rows.length;
        this.pageCount = pageCount;
        this.pageIndex = pageIndex;
        this.updateTitle();
        // The albums belong to the user only when the owner id is the user's.
        this.ownAlbums = ownerId == GameCanvas.currentUser.id;
        // Non-short-circuit & on two booleans: both sides are evaluated, with the same result as
        // &&.
        if (this.ownAlbums & this.albumCount > 0) {
            this.activeMenu = this.menu;
        } else {
            this.activeMenu = null;
        }
        this.albums.removeAllElements();
        for (int i = 0; i < rows.length; ++i) {
            this.albums.addElement(new Album(rows[i].id, rows[i].name, rows[i].photoCount, rows[i].coverId, rows[i].privacy));
        }
        // updateLayout resets scrolling and sets the selection to 0 without notifying anyone. The
        // explicit setSelectedIndex(0) then fires onSelect(0), which sets the visibility of menu
        // items 1 and 2 for the first row.
        this.albumList.setItems(this.albums);
        this.albumList.updateLayout();
        this.albumList.setSelectedIndex(0);
    }

    @Override
    protected final void onMenuAction(int action) {
        // Can be null when nothing is selected; only case 4 checks for that.
        Album album = (Album) this.albumList.getSelectedItem();
        switch (action) {
            case 0:
                this.menuOpen = false;
                this.onSelect();
                break;
            case 1:
                this.menuOpen = false;
                // Only asks for confirmation with dialog id 24. The removal itself is done by
                // deleteAlbum.
                GameCanvas.showDialog(24, "Bạn có đồng ý xóa album?", this);
                break;
            case 2:
                this.menuOpen = false;
                this.showPrompt(TextField.ANY, "Nhập tên mới của album:", InputMode.RENAME);
                break;
            case 3:
                this.menuOpen = false;
                this.showPrompt(TextField.ANY, "Nhập tên của album:", InputMode.NEW_ALBUM);
                break;
            case 4:
                if (album != null) {
                    PrivacyScreen.getInstance().setPreviousScreen(this);
                    PrivacyScreen.getInstance().configure(album.getId(), album.getPrivacy(), new StringBuffer().append("Quyền xem album:").append(album.getName()).toString(), "Những ai có quyền xem và bình luận album này:", (byte) 1);
                    GameCanvas.showScreen(PrivacyScreen.getInstance(), 1);
                    GameCanvas.requestRepaint();
                }
                break;
            case 5:
                // Unlike the other cases, this one leaves menuOpen unchanged.
                SocialMenu.getInstance().show(2);
        }
    }

    @Override
    protected final void onInputSubmit(String text) {
        // Names that are empty after trimming are rejected with a dialog. Otherwise inputMode
        // picks between create and rename.
        if (text.trim().equals("")) {
            GameCanvas.showDialog(-1, "Vui lòng nhập tên album", GameCanvas.currentScreen);
        } else if (this.inputMode == InputMode.NEW_ALBUM) {
            this.createAlbum(text);
        } else {
            this.renameAlbum(text);
        }
    }

    public final void onInputResult(int type, Object value) {
        // On a blank name this returns early and leaves the input open. On success it clears the
        // field and closes the input after sending the request.
        if (((String) value).trim().equals("")) {
            GameCanvas.showDialog(-1, "Vui lòng nhập tên album", GameCanvas.currentScreen);
            return;
        }
        if (type == InputMode.NEW_ALBUM) {
            this.createAlbum((String) value);
        } else {
            this.renameAlbum((String) value);
        }
        this.inputField.clearText();
        this.inputOpen = false;
    }

    @Override
    public final void onSelect(int itemIndex) {
        if (this.activeMenu != null) {
            // Each condition becomes 1 or 0 and the two are ANDed. Delete and rename are hidden
            // only when row 0 is selected and its album id is -1. Selecting row 0 with id 5, or
            // any other row, shows both.
            if (((itemIndex == 0 ? 1 : 0) & (((Album) this.albumList.getSelectedItem()).getId() == -1 ? 1 : 0)) != 0) {
                this.activeMenu.setItemShown(1, false);
                this.activeMenu.setItemShown(2, false);
            } else {
                this.activeMenu.setItemShown(1, true);
                this.activeMenu.setItemShown(2, true);
            }
        }
    }

    /**
     * Drops each album's thumbnail reference; the album entries themselves stay in the list.
     */
    public final void clearThumbnails() {
        int count = this.albums.size();
        for (int i = 0; i < count; ++i) {
            Album album = (Album) this.albums.elementAt(i);
            album.setThumbnail(null);
        }
    }

    public final ItemList getList() {
        return this.albumList;
    }

    private void createAlbum(String name) {
        Session.getInstance().setPreviousScreen(this);
        GameCanvas.sendRequest(this, 80, true, new Object[]{name});
    }

    private void renameAlbum(String name) {
        // The name is changed on the local item before request 81, so the list shows the new name
        // at once.
        Album album = (Album) this.albumList.getSelectedItem();
        album.setName(name);
        int albumId = album.getId();
        GameCanvas.sendRequest(this, 81, true, new Object[]{new Integer(albumId), name});
    }

    public final void deleteAlbum() {
        // The album id and owner id are read before the row is removed, because removal changes
        // the selection.
        Album album = (Album) this.albumList.getSelectedItem();
        int albumId = album.getId();
        int ownerId = this.stateId;
        int selectedIndex = this.albumList.getSelectedIndex();
        this.albums.removeElementAt(selectedIndex);
        --this.albumCount;
        this.albumList.setItems(this.albums);
        this.albumList.updateLayout();
        if (this.albums.size() > 0) {
            // The selection moves to the row before the removed one: deleting index 3 selects 2,
            // and deleting index 0 keeps 0.
            this.albumList.setSelectedIndex(selectedIndex > 0 ? selectedIndex - 1 : 0);
        } else {
            // albumCount is already 0 here, so refreshMenu picks the empty-list soft keys.
            // Clearing activeMenu then stops the options menu from opening.
            this.refreshMenu();
            this.activeMenu = null;
        }
        GameCanvas.requestRepaint();
        // Request 68 is sent only after the local list is updated and a repaint is requested.
        GameCanvas.sendRequest(this, 68, true, new Object[]{new Integer(albumId), new Integer(ownerId)});
    }

    /**
     * Page key used to reload with request 79: owner id and page index.
     */
    public final Object[] saveState() {
        return new Object[]{new Integer(this.stateId), new Integer(this.pageIndex)};
    }

    public final void restoreState(Object[] state) {
        // Sets UiAssets.loaded, then sends the saved array unchanged as the arguments of request
        // 79. The array must therefore have the saveState layout.
        UiAssets.loaded = true;
        GameCanvas.sendRequest(this, 79, true, state);
    }

    public final void handlePointer(int x, int y) {
        super.handlePointer(x, y);
        // Taps in the top 20-pixel strip within 15 pixels of an edge turn the page. The right edge
        // acts like key 3 and the left edge like key 2.
        if (x > this.screenWidth() - 15 && y < 20) {
            this.changePage(3);
        } else if (x < 15 && y < 20) {
            this.changePage(2);
        }
    }
}
