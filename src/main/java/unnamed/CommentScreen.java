/*
 * Shows one page of comments under a target item as a list: row 0 is that target, the middle rows
 * are CommentItem2 comments and the last row is a CommentItem input box. Paging, posting, deleting
 * and the comment menu send numbered requests through GameCanvas.sendRequest, and setData rebuilds
 * the rows when a page arrives. Paging, posting and menu request 67 call setReplyTarget first, so
 * setData can put row 0 back on top. One shared instance is kept by getInstance until
 * clearInstance drops it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.InputDialog;
import vn.com.garvador.bigone.Screen;

public final class CommentScreen extends Screen {
	private ItemList commentList;
	private Vector entries;
	private SelectList choiceMenu;
	private boolean allowReply;
	private int pageIndex;
	private int pageCount;
	private String pageTitle = "";
	private ListHost replyTarget = null;
	private static CommentScreen instance;

	public CommentScreen() {
		screenId = 24;
		// The list starts 20 px down and is 41 px shorter than the screen, leaving a top strip for
		// the title and the page arrows that handlePointer also reads.
		commentList = new ItemList(screenWidth(), screenHeight() - 41, GameCanvas.canvas);
		commentList.setPosition(0, 20);
		entries = new Vector();
		choiceMenu = new SelectList("Lựa chọn", GameCanvas.textRenderer, 131, 5, GameCanvas.canvas);
		UiAssets.buildCommentMenu(choiceMenu);
		// Tag 1 is what onListSelect checks to know the open popup is this comment menu.
		choiceMenu.setTag(1);
		stateId = 0;
		allowReply = true;
		setContent(commentList);
		// One-entry soft menu; its id 0 is the case onMenuAction maps to SocialMenu.show(2).
		activeMenu = new ListView(GameCanvas.textRenderer, 5, GameCanvas.canvas);
		activeMenu.addItem(0, "Màn hình chính", false);
		activeMenu.layoutBuffer();
	}

	public static CommentScreen getInstance() {
		if (instance == null)
			instance = new CommentScreen();
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	@Override
	public final void paint(Graphics g) {
		int w = screenWidth();
		paintBackground(g);
		commentList.paintItems(g);
		paintTitle(g, pageTitle);
		if (pageIndex > 0) {
			g.drawImage(GameCanvas.arrowLeft, 5, 9, Graphics.VCENTER | Graphics.LEFT);
		}
		// The right arrow is hidden on the last page and when there are no pages; for example,
		// pageIndex 2 with pageCount 3 shows none.
		if (pageIndex != pageCount - 1 && pageCount != 0) {
			g.drawImage(GameCanvas.arrowRight, w - 5, 9, Graphics.VCENTER | Graphics.RIGHT);
		}
		paintSoftKeys(g);
		paintPopups(g);
	}

	private void updateTitle() {
		// For example, pageIndex 1 with pageCount 5 gives "Bình luận 2/5"; a single page shows no
		// counter, and zero pages show "(0)".
		if (pageCount > 0) {
			if (pageCount == 1) {
				pageTitle = "Bình luận";
			} else {
				String s = "Bình luận ";
				s = s + (pageIndex + 1);
				pageTitle = s + "/" + pageCount;
			}
		} else {
			pageTitle = "Bình luận (0)";
		}
	}

	@Override
	protected final void onSelect() {
		int selectedIndex = commentList.getSelectedIndex();
		int lastIndex = entries.size() - 1;
		// Row 0 is the target item and has no action here.
		if (selectedIndex == 0)
			return;
		// Rows after the target and before the last row are comments and open the choice menu; the
		// last row is the input box, handled below.
		if (selectedIndex < lastIndex) {
			CommentItem2 entry = (CommentItem2) commentList.getItem(selectedIndex);
			// Delete stays available to the author even when allowReply is false; "Kết bạn" (add
			// friend) is offered only for others' comments whose state is not 1 (not yet a friend).
			choiceMenu.setItemEnabled(2, allowReply | entry.authorId == GameCanvas.currentUser.id);
			choiceMenu.setItemEnabled(3, (entry.getState() != 1) & (entry.authorId != GameCanvas.currentUser.id));
			popupList = choiceMenu;
			popupOpen = true;
			popupList.layoutItems();
			refreshMenu();
			GameCanvas.requestRepaint();
			return;
		}
		ListHost lastItem = (ListHost) commentList.getSelectedItem();
		// On the input row, focus 0 opens a text dialog for its focused control, and focus 1 posts
		// the typed text.
		int choice = lastItem.getFocusIndex();
		if (choice == 0) {
			InputDialog dialog = new InputDialog(this, (AlbumCallback) lastItem.getFocusedItem(),
					-1);
			GameCanvas.showInputDialog(dialog);
		} else if (choice == 1) {
			CommentItem item = (CommentItem) commentList.getSelectedItem();
			String text = item.getTextBox().getText().trim();
			if (text.length() == 0) {
				GameCanvas.showDialog(-1, "Yêu cầu nhập text", this);
				return;
			}
			ListHost firstItem = (ListHost) commentList.getItem(0);
			setReplyTarget(firstItem, allowReply);
			int authorId = GameCanvas.currentUser.id;
			GameCanvas.sendRequest(this, 65, true,
					new Object[] { new Integer(stateId), new Integer(authorId), text });
			// The target's counter goes up right away, without waiting for the request.
			adjustCommentCount((short) 1);
		}
	}

	protected final void onCleared() {
	}

	@Override
	public final void refreshMenu() {
		if (!isPopupActive()) {
			setSoftKeys(1, 1, 1, "Menu", "Trở về", "Chọn");
		} else {
			super.refreshMenu();
		}
	}

	@Override
	public final void handleKey(int action) {
		super.handleKey(action);
		if (!isPopupActive()) {
			handleNavigation(action);
		}
	}

	/**
	 * Action 2 goes to the previous page and 3 to the next. Each keeps row 0 as the reply target
	 * and asks for the new page with request 64; at either end nothing happens.
	 */
	private void handleNavigation(int action) {
		switch (action) {
			case 2:
				if (pageIndex > 0) {
					pageIndex--;
					updateTitle();
					setReplyTarget((ListHost) commentList.getItem(0), allowReply);
					GameCanvas.sendRequest(this, 64, true,
							new Object[] { new Integer(stateId), new Integer(pageIndex) });
				}
				break;
			case 3:
				if (pageIndex < pageCount - 1) {
					pageIndex++;
					updateTitle();
					setReplyTarget((ListHost) commentList.getItem(0), allowReply);
					GameCanvas.sendRequest(this, 64, true,
							new Object[] { new Integer(stateId), new Integer(pageIndex) });
				}
				break;
		}
	}

	/**
	 * Rebuilds the rows when a reply target is set: the target, then one CommentItem2 per comment,
	 * then a new input row. Selecting index 1 picks the first comment, or the input row when
	 * comments is empty.
	 */
	public final void setData(int id, int count, int page, FeedEntry[] comments) {
		stateId = id;
		pageCount = count;
		pageIndex = page;
		updateTitle();
		// The loop's ItemList.animate waits on this lock, so it never sees the rows half-built.
		synchronized (commentList) {
			if (replyTarget != null) {
				entries.removeAllElements();
				entries.addElement(replyTarget);
			}
			for (int i = 0; i < comments.length; i++) {
				FeedEntry comment = comments[i];
				entries.addElement(new CommentItem2(comment.id, comment.authorId, comment.author, comment.content, comment.likeCount,
						comment.timestamp, comment.kind));
			}
			entries.addElement(new CommentItem(0, GameCanvas.currentUser.avatarId));
			commentList.setItems(entries);
			commentList.updateLayout();
			commentList.setSelectedIndex(1);
		}
	}

	@Override
	public final void onListSelect(int index) {
		if (popupList.getTag() == 1) {
			CommentItem2 entry = (CommentItem2) commentList.getSelectedItem();
			if (index == 0) {
				AccountScreen.getInstance().setPreviousScreen(this);
				GameCanvas.sendRequest(this, 69, true, new Object[] { new Integer(entry.authorId) });
			} else if (index == 1) {
				int commentId = entry.id;
				int authorId = GameCanvas.currentUser.id;
				ListHost firstItem = (ListHost) commentList.getItem(0);
				setReplyTarget(firstItem, allowReply);
				GameCanvas.sendRequest(this, 67, true,
						new Object[] { new Integer(commentId), new Integer(authorId), new Integer(stateId),
								new Byte((byte) 1), new Integer(pageIndex) });
			} else if (index == 2) {
				GameCanvas.showDialog(23, "Bạn có đồng ý xóa comment?", this);
			} else if (index == 3) {
				GameCanvas.sendRequest(instance, 72, true,
						new Object[] { new Integer(GameCanvas.currentUser.id), new Integer(entry.authorId) });
			}
		}
		// The popup is closed on every path, including when it was not the comment menu.
		popupOpen = false;
		refreshMenu();
		GameCanvas.requestRepaint();
	}

	public final void setReplyTarget(ListHost host, boolean allowReply) {
		replyTarget = host;
		this.allowReply = allowReply;
	}

	/**
	 * Clears images held by the comment rows, indices 1 to size-2, and clears the input row's
	 * thumbnail only when there are more than two rows; row 0 is left as is.
	 */
	public final void releaseAvatars() {
		entries.elementAt(0);
		int size = entries.size();
		for (int i = 1; i < size - 1; i++) {
			CommentItem2 entry = (CommentItem2) entries.elementAt(i);
			entry.setAvatar(null);
		}
		if (size > 2) {
			CommentItem item = (CommentItem) entries.elementAt(size - 1);
			item.setThumbnail(null);
		}
	}

	/**
	 * Sends request 68 and removes the row locally without waiting for a reply. Selection moves
	 * one row up, so deleting row 3 selects row 2, and the target's counter drops by one.
	 */
	public final void deleteEntry() {
		CommentItem2 entry = (CommentItem2) commentList.getSelectedItem();
		int targetId = entry.id;
		GameCanvas.sendRequest(this, 68, true, new Object[] { new Integer(targetId), new Integer(stateId) });
		int selectedIndex = commentList.getSelectedIndex();
		entries.removeElementAt(selectedIndex);
		commentList.setItems(entries);
		commentList.updateLayout();
		commentList.setSelectedIndex(selectedIndex > 0 ? selectedIndex - 1 : 0);
		adjustCommentCount((short) -1);
	}

	/**
	 * The class of row 0 decides which counter changes; a StatItem also updates PhotoViewScreen's
	 * stats when they exist. The values are shorts, so adding 1 to 32767 wraps to -32768.
	 */
	private void adjustCommentCount(short delta) {
		ListHost item = (ListHost) entries.elementAt(0);
		if (item instanceof ListItem) {
			ListItem listItem = (ListItem) entries.elementAt(0);
			listItem.setLikeCount((short) (listItem.getLikeCount() + delta));
		} else if (item instanceof StatItem) {
			StatItem statItem = (StatItem) entries.elementAt(0);
			statItem.setCount((short) (statItem.getCount() + delta));
			PhotoViewScreen photo = PhotoViewScreen.getInstance();
			if (photo.photoStats != null)
				photo.photoStats.commentCount += delta;
		} else if (item instanceof LevelItem) {
			LevelItem levelItem = (LevelItem) entries.elementAt(0);
			levelItem.setLevel((short) (levelItem.getLevel() + delta));
		}
	}

	@Override
	protected final void onMenuAction(int id) {
		switch (id) {
			case 0:
				SocialMenu.getInstance().show(2);
				break;
			default:
				break;
		}
	}

	@Override
	public final Object[] saveState() {
		// Layout: target item, allowReply as a byte (1 true), stateId, pageIndex; restoreState
		// reads the same order.
		return new Object[] { (ListHost) commentList.getItem(0), new Byte((byte) (allowReply ? 1 : 0)),
				new Integer(stateId), new Integer(pageIndex) };
	}

	@Override
	public final void restoreState(Object[] state) {
		UiAssets.loaded = true;
		// Reads the layout written by saveState and reloads the saved page with request 64 instead
		// of reusing the old rows.
		boolean allowReply = ((Byte) state[1]).byteValue() == 1;
		setReplyTarget((ListHost) state[0], allowReply);
		GameCanvas.sendRequest(this, 64, true, new Object[] { state[2], state[3] });
	}

	@Override
	public final void handlePointer(int x, int y) {
		super.handlePointer(x, y);
		// Taps in the top 20 px within 15 px of an edge act as the page arrows: the right edge
		// goes to the next page and the left edge to the previous one.
		if (x > screenWidth() - 15 && y < 20) {
			handleNavigation(3);
		} else if (x < 15 && y < 20) {
			handleNavigation(2);
		}
	}
}
