/*
 * Shows pending friend requests one page at a time. setRequests fills the list from a server
 * reply. Left and right keys, or taps in the top corners, change pageIndex and send request 73 for
 * that page. Selecting a request opens a confirm menu, whose first two choices send request 74 or
 * 75 with the sender's id. saveState and restoreState carry the user id and page so the same page
 * can be asked for again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FriendRequestScreen extends vn.com.garvador.bigone.Screen {
	private static FriendRequestScreen instance;
	private ItemList requestList;
	private Vector requests;
	private SelectList actionMenu;
	/**
	 * Total count from the server; while it is 0, selection does nothing and only the back soft
	 * key is shown.
	 */
	private int requestCount;
	private int pageIndex;
	private int totalPages;
	private String statusText = "";

	public FriendRequestScreen() {
		this.screenId = 26;
		// The list sits under the 20 px title and leaves room at the bottom for the soft keys.
		this.requestList = new ItemList(screenWidth(), screenHeight() - 41, vn.com.garvador.bigone.GameCanvas.canvas);
		this.requestList.setPosition(0, 20);
		this.requests = new Vector();
		this.actionMenu = new SelectList("Lựa chọn", vn.com.garvador.bigone.GameCanvas.textRenderer, 131, 5, vn.com.garvador.bigone.GameCanvas.canvas);
		UiAssets.buildConfirmMenu(this.actionMenu);
		this.actionMenu.setTag(1);
		this.setContent(this.requestList);
	}

	public static FriendRequestScreen getInstance() {
		if (instance == null) {
			instance = new FriendRequestScreen();
		}

		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	/**
	 * Popups are painted last so they cover the list, title and arrows.
	 */
	public final void paint(Graphics g) {
		int sw = screenWidth();
		this.paintBackground(g);
		this.requestList.paintItems(g);
		this.paintTitle(g, this.statusText);
		if (this.pageIndex > 0) {
			g.drawImage(vn.com.garvador.bigone.GameCanvas.arrowLeft, 5, 9, Graphics.VCENTER | Graphics.LEFT);
		}

		// The right arrow shows unless this is the last page or there are no pages.
		if (this.pageIndex != this.totalPages - 1 && this.totalPages != 0) {
			g.drawImage(vn.com.garvador.bigone.GameCanvas.arrowRight, sw - 5, 9, Graphics.VCENTER | Graphics.RIGHT);
		}

		this.paintSoftKeys(g);
		this.paintPopups(g);
	}

	/**
	 * With pageIndex 1 of 3 pages the title becomes "Yêu cầu kết bạn 2/3"; a single page shows no
	 * counter.
	 */
	private void updateStatusText() {
		if (this.totalPages > 0) {
			if (this.totalPages == 1) {
				this.statusText = "Yêu cầu kết bạn";
			} else {
				this.statusText = new StringBuffer().append("Yêu cầu kết bạn ").append(this.pageIndex + 1).append("/").append(this.totalPages).toString();
			}
		} else {
			this.statusText = "Yêu cầu kết bạn (0)";
		}
	}

	public final void handleKey(int keyCode) {
		super.handleKey(keyCode);
		if (!this.isPopupActive()) {
			this.changePage(keyCode);
		}
	}

	/**
	 * Key 2 goes back a page and key 3 goes forward. pageIndex and the title change before the
	 * reply arrives. At either end nothing is sent.
	 */
	private void changePage(int keyCode) {
		switch (keyCode) {
			case 2:
				if (this.pageIndex > 0) {
					--this.pageIndex;
					this.updateStatusText();
					vn.com.garvador.bigone.GameCanvas.sendRequest(this, 73, true, new Object[] {new Integer(vn.com.garvador.bigone.GameCanvas.currentUser.id), new Integer(this.pageIndex)});
				}
				break;
			case 3:
				if (this.pageIndex < this.totalPages - 1) {
					++this.pageIndex;
					this.updateStatusText();
					vn.com.garvador.bigone.GameCanvas.sendRequest(this, 73, true, new Object[] {new Integer(vn.com.garvador.bigone.GameCanvas.currentUser.id), new Integer(this.pageIndex)});
				}
		}

	}

	protected final void onSelect() {
		if (this.requestCount > 0) {
			this.popupList = this.actionMenu;
			this.popupOpen = true;
			this.refreshMenu();
			vn.com.garvador.bigone.GameCanvas.requestRepaint();
		}

	}

	protected final void onOptionKey() {
		this.onSelect();
	}

	public final void refreshMenu() {
		if (!this.isPopupActive()) {
			if (this.requestCount > 0) {
				this.setSoftKeys(1, 1, "Chọn", "Trở về");
			} else {
				this.setSoftKeys(-1, 1, "", "Trở về");
			}
		} else {
			super.refreshMenu();
		}

	}

	/**
	 * Replaces the shown items with the new page and selects the first one when any exist. It also
	 * marks SocialMenu for refresh.
	 */
	public final void setRequests(int requestCount, Option[] optionArray, int totalPages, int pageIndex) {
		SocialMenu.getInstance().refreshNeeded = true;
		this.requests.removeAllElements();
		this.requestCount = requestCount;
		this.totalPages = totalPages;
		this.pageIndex = pageIndex;
		this.updateStatusText();

		for (int i = 0; i < optionArray.length; ++i) {
			this.requests.addElement(new FriendRequestItem(optionArray[i].userId, optionArray[i].status, optionArray[i].senderName, optionArray[i].avatarId));
		}

		this.requestList.setItems(this.requests);
		if (requestCount > 0) {
			this.requestList.setSelectedIndex(0);
		}

		this.requestList.updateLayout();
	}

	protected final void onListSelect(int itemIndex) {
		if (this.popupList.getTag() == 1) {
			FriendRequestItem friend = (FriendRequestItem)this.requestList.getSelectedItem();
			// Index 0 sends request 74 and index 1 sends request 75, both with the current user
			// and the selected sender's id. Any other choice just closes the menu.
			if (itemIndex == 0) {
				vn.com.garvador.bigone.GameCanvas.sendRequest(this, 74, true, new Object[] {new Integer(vn.com.garvador.bigone.GameCanvas.currentUser.id), new Integer(friend.getId())});
			} else if (itemIndex == 1) {
				vn.com.garvador.bigone.GameCanvas.sendRequest(this, 75, true, new Object[] {new Integer(vn.com.garvador.bigone.GameCanvas.currentUser.id), new Integer(friend.getId())});
			}
		}

		this.popupOpen = false;
		this.refreshMenu();
		vn.com.garvador.bigone.GameCanvas.requestRepaint();
	}

	/**
	 * Clears each item's avatar image.
	 */
	public final void releaseAvatars() {
		int i = this.requests.size();

		for (int j = 0; j < i; ++j) {
			FriendRequestItem o = (FriendRequestItem)this.requests.elementAt(j);
			o.setAvatar(null);
		}

	}

	public final Object[] saveState() {
		return new Object[] {new Integer(vn.com.garvador.bigone.GameCanvas.currentUser.id), new Integer(this.pageIndex)};
	}

	/**
	 * Sets UiAssets.loaded, then asks again for the saved page with the saved user id.
	 */
	public final void restoreState(Object[] state) {
		UiAssets.loaded = true;
		vn.com.garvador.bigone.GameCanvas.sendRequest(this, 73, true, state);
	}

	public final void handlePointer(int x, int y) {
		super.handlePointer(x, y);
		if (this.isPopupActive()) {
			return;
		}
		// Taps within 15 px of the right or left edge in the top 20 px act as the next and
		// previous page keys.
		if (x > this.screenWidth() - 15 && y < 20) {
			this.changePage(3);
		} else if (x < 15 && y < 20) {
			this.changePage(2);
		}

	}
}
