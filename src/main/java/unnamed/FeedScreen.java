/*
 * Shows one page of wall or news rows in an ItemList, as one shared instance. setFeed swaps in a
 * page's rows under the list's lock and rebuilds the title from mode, user name and page numbers.
 * Actions 2 and 3 ask for the neighbouring page with request 61, sending userId, page, mode and
 * -1. Fire enables the popup choices that fit the selected row, and onListSelect carries out the
 * chosen one. saveState returns the same argument array as a 61 request, so restoreState can
 * replay it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.Screen;

/**
 * The wall (request 61): one page of a user's wall entries (mode 1), or of the news of the user
 * and friends (mode 0). Fire opens the entry's choices (comment, like, account, wall, photo,
 * album, delete, add friend).
 */
public final class FeedScreen extends Screen {

	/**
	 * Made on the first getInstance call and reused after that, so pages, mode and rows carry over
	 * between visits.
	 */
	private static FeedScreen instance;

	/** The list the next request 61 asks for: 1 a user's wall, 0 the news. */
	public byte mode;
	private int userId;
	private String userName = "";
	/**
	 * Zero-based; the title shows it plus one.
	 */
	private int pageIndex;
	private int pageCount;
	private String title = "";
	private final ItemList list;
	/**
	 * The rows handed to the list; onListSelect also finds and deletes rows through this Vector.
	 */
	private final Vector entries = new Vector();

	private FeedScreen() {
		// Leaves 20 pixels above the list for the title and 21 below it.
		list = new ItemList(screenWidth(), screenHeight() - 41, GameCanvas.canvas);
		list.setPosition(0, 20);
		setContent(list);
		// onListSelect receives the chosen popup item's id; its cases run from 0 to 7.
		popupList = new SelectList("Lựa chọn", GameCanvas.textRenderer, 131, 5, GameCanvas.canvas);
		UiAssets.buildFeedMenu(popupList);
		activeMenu = new ListView(GameCanvas.textRenderer, 5, GameCanvas.canvas);
		activeMenu.addItem(0, "Màn hình chính", false);
		activeMenu.layoutBuffer();
	}

	public static FeedScreen getInstance() {
		if (instance == null) {
			instance = new FeedScreen();
		}
		return instance;
	}

	/** The reply to 61: the rows of one page of userId's wall. */
	public final void setFeed(int userId, String userName, int pageCount, int pageIndex, ListItem[] rows) {
		this.userId = userId;
		this.userName = userName;
		this.pageCount = pageCount;
		this.pageIndex = pageIndex;
		// The title reads mode as it is now, so mode must be set before the reply arrives, as case
		// 3 does.
		updateTitle();
		// The loop's ItemList.animate waits on this lock, so it never sees the rows half-built.
		synchronized (list) {
			entries.removeAllElements();
			for (int i = 0; i < rows.length; i++) {
				entries.addElement(rows[i]);
			}
			list.setItems(entries);
			list.updateLayout();
			// Every new page starts with its first row selected.
			list.setSelectedIndex(0);
		}
	}

	private void updateTitle() {
		// With pageIndex 0 and pageCount 3, news gives "Tin mới 1/3"; a single page gets no
		// suffix.
		title = mode == 1 ? "Tường: " + userName : "Tin mới";
		if (pageCount > 1) {
			title = title + " " + (pageIndex + 1) + "/" + pageCount;
		}
	}

	public final void paint(Graphics g) {
		paintBackground(g);
		list.paintItems(g);
		paintTitle(g, title);
		paintSoftKeys(g);
		paintPopups(g);
	}

	public final void refreshMenu() {
		if (!isPopupActive()) {
			if (entries.size() > 0) {
				// "Chọn" appears only when there is a row to choose.
				setSoftKeys(1, 1, 1, "Menu", "Trở về", "Chọn");
			} else {
				setSoftKeys(1, 1, "Menu", "Trở về");
			}
		} else {
			super.refreshMenu();
		}
	}

	public final void handleKey(int action) {
		// Popups get the key first; pages turn only when no popup is open, and nothing happens at
		// the first or last page.
		super.handleKey(action);
		if (!isPopupActive()) {
			if (action == 2 && pageIndex > 0) {
				requestPage(pageIndex - 1);
			} else if (action == 3 && pageIndex < pageCount - 1) {
				requestPage(pageIndex + 1);
			}
		}
	}

	private void requestPage(int page) {
		GameCanvas.sendRequest(this, 61, true,
				new Object[] { new Integer(userId), new Integer(page), new Byte(mode), new Integer(-1) });
	}

	/** Opens the choices that fit the selected entry. */
	protected final void onSelect() {
		ListItem entry = (ListItem) list.getSelectedItem();
		if (entry == null) {
			return;
		}
		int me = GameCanvas.currentUser.id;
		// Photo and album choices need ids other than -1 on the entry.
		popupList.setItemEnabled(4, entry.photoId != -1);
		popupList.setItemEnabled(5, entry.albumId != -1);
		// Delete is offered only to the entry's author or the wall's owner; add-friend only on
		// other people's entries.
		popupList.setItemEnabled(6, entry.authorId == me || entry.wallOwnerId == me);
		popupList.setItemEnabled(7, entry.authorId != me);
		popupList.selectFirstEnabled();
		// Setting popupOpen before refreshMenu makes refreshMenu take the popup's soft keys.
		popupOpen = true;
		refreshMenu();
	}

	protected final void onListSelect(int id) {
		ListItem entry = (ListItem) list.getSelectedItem();
		int me = GameCanvas.currentUser.id;
		switch (id) {
		case 0:
			CommentScreen.getInstance().setPreviousScreen(this);
			// The second argument tells the comment screen whether the current user owns this
			// wall.
			CommentScreen.getInstance().setReplyTarget(entry, entry.wallOwnerId == me);
			// Asks for page 0 of the entry's comments.
			GameCanvas.sendRequest(this, 64, true, new Object[] { new Integer(entry.id), new Integer(0) });
			break;
		case 1:
			// The count rises locally before the server answers; the relayout and reselect by the
			// entry's index keep focus on it.
			entry.setLikeCount((short) (entry.getLikeCount() + 1));
			list.updateLayout();
			list.setSelectedIndex(entries.indexOf(entry));
			// Arguments: entry id, current user, wall owner, state 1, then -1.
			GameCanvas.sendRequest(this, 67, true, new Object[] { new Integer(entry.id), new Integer(me),
					new Integer(entry.wallOwnerId), new Byte((byte) 1), new Integer(-1) });
			break;
		case 2:
			AccountScreen.getInstance().setPreviousScreen(this);
			GameCanvas.sendRequest(this, 69, true, new Object[] { new Integer(entry.authorId) });
			break;
		case 3:
			// Switching to wall mode first makes the reply's title read "Tường: " and later page
			// turns stay on this wall.
			mode = 1;
			GameCanvas.sendRequest(this, 61, true,
					new Object[] { new Integer(entry.authorId), new Integer(0), new Byte(mode), new Integer(-1) });
			break;
		case 4:
			PhotoViewScreen.getInstance().setPreviousScreen(this);
			// Flag 1 marks the photo as the current user's own.
			PhotoViewScreen.open(entry.photoId, entry.authorId, null, (byte) (entry.authorId == me ? 1 : 0), true, entry,
					(byte) 1);
			break;
		case 5:
			Session.getInstance().setPreviousScreen(this);
			GameCanvas.sendRequest(this, 77, true, new Object[] { new Integer(entry.authorId), new Integer(entry.albumId) });
			break;
		case 6:
			// The row is removed locally first and focus moves up one: deleting index 3 selects 2,
			// deleting 0 selects 0.
			int index = list.getSelectedIndex();
			entries.removeElementAt(index);
			list.setItems(entries);
			list.updateLayout();
			list.setSelectedIndex(index > 0 ? index - 1 : 0);
			// The list may now be empty, which drops the "Chọn" soft key.
			refreshMenu();
			GameCanvas.sendRequest(this, 68, true, new Object[] { new Integer(entry.id), new Integer(entry.wallOwnerId) });
			break;
		case 7:
			// Sends the current user and the entry's author.
			GameCanvas.sendRequest(this, 72, true, new Object[] { new Integer(me), new Integer(entry.authorId) });
			break;
		}
	}

	protected final void onMenuAction(int id) {
		// Every menu id opens the same SocialMenu view.
		SocialMenu.getInstance().show(2);
	}

	public final Object[] saveState() {
		// Same order as request 61's arguments, with the page being shown.
		return new Object[] { new Integer(userId), new Integer(pageIndex), new Byte(mode), new Integer(-1) };
	}

	public final void restoreState(Object[] state) {
		// Replays request 61 with the saved array; the current page and mode come back from it.
		UiAssets.loaded = true;
		GameCanvas.sendRequest(this, 61, true, state);
	}
}
