/*
 * Shows one page of a user's friend list as a selectable item list, with left and right paging and
 * a popup of actions for each friend. setFriendData fills the list, header and page state from one
 * page of user records. Paging by key or header tap moves pageIndex and sends request 71 with the
 * owner id and the new page. Selecting an item enables or disables popup entries based on that
 * item and on whether the list is the current user's, and onListSelect sends the chosen entry on
 * to requests, dialogs or other screens. A single shared instance is kept through getInstance and
 * releaseInstance.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.ActionMenus;
import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.GameTable;
import vn.com.garvador.bigone.InputMode;
import vn.com.garvador.bigone.ItemEntry;
import vn.com.garvador.bigone.Screen;

/**
 * Screen showing one page of a friend list; pageIndex is the page shown and pageCount the
 * number of pages, both set by setFriendData.
 */
public final class FriendListScreen extends Screen {

	private ItemList itemList;

	public FriendListScreen() {
		super();
		screenId = 25;
		int x = 0;
		int y = 20;
		int width = screenWidth();
		int height = screenHeight() - 41;
		// The list starts at y 20, just below the header band that handlePointer treats as paging
		// taps (y < 20).
		itemList = new ItemList(width, height, GameCanvas.canvas);
		itemList.setPosition(x, y);
		friends = new Vector();
		childScreens = new Vector();
		this.popupList = new SelectList("Lựa chọn", GameCanvas.textRenderer, 131, 5, GameCanvas.canvas);
		UiAssets.buildFriendMenu(this.popupList);
		ActionMenus.initInputBar(this);
		setContent(itemList);
		// The main menu has one entry with id 0, which onMenuAction answers by showing SocialMenu
		// with argument 2.
		activeMenu = new ListView(GameCanvas.textRenderer, 5, GameCanvas.canvas);
		activeMenu.addItem( 0, "Màn hình chính", false );
		activeMenu.layoutBuffer();
	}

	public static FriendListScreen getInstance(){
		// The instance is created lazily, and releaseInstance drops it so the next call builds a
		// fresh screen with empty state.
		if (instance == null) {
			instance = new FriendListScreen();
		}
		return instance;
	}
	
	public static void releaseInstance(){
		instance = null;
	}
	
	private static FriendListScreen instance;

	public void paint(Graphics g) {
		int w = screenWidth();

		paintBackground(g);
		paintTitle(g, headerText);

		// Arrows show that further friend pages exist on either side
		if ( pageIndex > 0 )
			g.drawImage(GameCanvas.arrowLeft, 5, 9, Graphics.VCENTER | Graphics.LEFT);
		// With pageCount 0 the test on pageCount - 1 alone would be true at index 0, so the
		// extra check hides the arrow on an empty list.
		if ( pageIndex != pageCount - 1 && pageCount != 0 )
			g.drawImage(GameCanvas.arrowRight, w - 5, 9, Graphics.VCENTER | Graphics.RIGHT);

		itemList.paintItems(g);

		paintSoftKeys(g);
		paintPopups(g);
	}

	
	/**
	 * Example: friendName "A", pageIndex 1, pageCount 3 gives a header ending in "A 2/3"; a
	 * single page drops the counter and zero pages shows "(0)".
	 */
	private void updateHeaderText()
	{
		if ( pageCount > 0 )
		{
			if ( pageCount == 1 )
				headerText = "Bạn bè: " + friendName;
			else
				headerText = "Bạn bè: " + friendName + " " + ( pageIndex + 1 ) + "/" + pageCount;
		}
		else
			headerText = "Bạn bè: " + friendName + " (0)";
	}

	public void handleKey(int action) {
		// The base class handles the key first, and paging runs only while no popup is showing.
		super.handleKey(action);
		if (!isPopupActive())
			changePage(action);
	}

	/**
	 * Example: with pageIndex 0 and pageCount 3, action 3 gives pageIndex 1, header "… 2/3" and
	 * request 71 with (userId, 1); at either end nothing changes and no request is sent. The
	 * header is updated before any reply arrives.
	 */
	private void changePage(int action) {
		switch (action) {
		case 2:
			if ( pageIndex > 0 ) {
				pageIndex --;
				updateHeaderText();
				GameCanvas.sendRequest(this, 71, true, new Object[]{new Integer( userId ), new Integer( pageIndex )});
			}
			break;
		case 3:
			if ( pageIndex < pageCount - 1 ) {
				pageIndex++;
				updateHeaderText();
				GameCanvas.sendRequest(this, 71, true, new Object[]{new Integer( userId ), new Integer( pageIndex )});
			}
			break;
		}

	}

	protected void onSelect() {
		TextItem2 selected = (TextItem2) itemList.getSelectedItem();

		// selected is read only inside this test, because an empty list has no current item to
		// dereference.
		if ( itemCount > 0 ) {
			// canAdd is true only when the item's flags are not 1 and the item is not the current
			// user; it gates entry 1 (request 72) and entry 6.
			boolean canAdd = selected.getFlags() != 1 & selected.getId() != GameCanvas.currentUser.id;

			popupList.setItemEnabled(1, canAdd);


			// Entries 3 and 9 are enabled only when the shown list belongs to the current user.
			popupList.setItemEnabled(3, userId == GameCanvas.currentUser.id);
			popupList.setItemEnabled(6, canAdd);


			// The item's status picks the wording of entry 4; 0 disables entries 4 and 5 and
			// leaves the old wording.
			byte state = selected.status;
			boolean myUser = selected.getId() == GameCanvas.currentUser.id;
			popupList.setItemEnabled(4,  state != 0 && !myUser);
			popupList.setItemEnabled(5,  state != 0 && !myUser);

			if ( state != 0 ) {
				if (state == 1 || state == 4)
					popupList.setItemText(4, "Mời chơi");
				else if (state == 2)
					popupList.setItemText(4, "Tham gia");
				else
					popupList.setItemText(4, "Xem chơi");
			}

			popupList.setItemEnabled(7, !myUser);
			popupList.setItemEnabled(8, !myUser);
			popupList.setItemEnabled(9,userId == GameCanvas.currentUser.id);

			// Each time the popup opens, the highlight goes back to entry 0, the layout is redone,
			// and refreshMenu switches the soft keys to the popup's set.
			popupList.selectById(0);
			popupOpen = true;
			popupList.layoutItems();
			refreshMenu();
			GameCanvas.requestRepaint();
		}
		else
			popupOpen = false;

	}
	public void onHide() {
	}

	public void refreshMenu()
	{
		if ( !isPopupActive() ) {
			// The third soft key, "Chọn", is offered only when there is at least one friend to
			// select.
			if ( friends.size() > 0 )
				setSoftKeys( 1, 1, 1, "Menu", "Trở về", "Chọn" );
			else
				setSoftKeys( 1, 1, "Menu", "Trở về" );
		} else
			super.refreshMenu();
	}

	protected void onListSelect(int commandId) {
		// Every command is ignored on an empty list, since getSelectedEntry needs a current item.
		if (friends.size() > 0)
		{
			ItemEntry entry = getSelectedEntry();
			if (commandId == 0) {
				// This screen is registered as the account screen's previous screen before request
				// 69 is sent.
				AccountScreen.getInstance().setPreviousScreen(instance);
				GameCanvas.sendRequest(instance, 69,  true, new Object[]{new Integer(entry.id)});
			}
			else if ( commandId == 1 ) {
				GameCanvas.sendRequest(instance, 72,  true, new Object[]{ new Integer( GameCanvas.currentUser.id ), new Integer( entry.id )});
			}
			else if ( commandId == 2 )
			{
				FeedScreen.getInstance().setPreviousScreen(instance);
				// The feed screen's mode and previous screen are set before request 61 asks for
				// that friend's feed.
				FeedScreen.getInstance().mode = 1;
				GameCanvas.sendRequest(instance, 61, true, new Object[]{ new Integer( entry.id ), new Integer( 0 ), new Byte( (byte) 1 ), new Integer( -1 )});
			}
			else if ( commandId == 3 )
			{
				GameCanvas.showDialog(27, "Bạn có đồng ý xóa friend?", this);
			}
			else if ( commandId == 4 )
			{
				ActionMenus.handleMenuAction( this, 1, entry );
			}
			else if ( commandId == 5 )
			{
				ActionMenus.handleMenuAction( this, 2, entry );
			}
			else if ( commandId == 6 ) {
				ActionMenus.handleMenuAction( this, 5, entry );
			}
			else if ( commandId == 7 )
			{
				ActionMenus.handleMenuAction( this, 7, entry );
			}
			else if ( commandId == 8 ) {
				ActionMenus.handleMenuAction( this, 8, entry );
			}
			else if ( commandId == 9 ) {
				SendMessageScreen msg = SendMessageScreen.getInstance();
				msg.setReply(entry.id, entry.name, "");
				msg.setPreviousScreen(this);
				GameCanvas.showScreen(msg, screenId);
			}

			// Whichever command ran, the popup is closed and the soft keys are refreshed to the
			// list set.
			popupOpen = false;
			refreshMenu();
			GameCanvas.requestRepaint();
		}
	}

	public void setPreviousScreen( Screen screen ) {
		super.setPreviousScreen( screen );
		// Account screens are remembered by their user id, others by reference
		if (screen instanceof AccountScreen)
		{
			AccountScreen account = (AccountScreen) screen;
			this.childScreens.addElement(new Integer(account.userId));
		}
		else
			this.childScreens.addElement(screen);
	}

	public String getFriendName() {
		return friendName;
	}

	/**
	 * Only the images are cleared; the items stay in the list.
	 */
	public void releaseAvatars() {
		int n = friends.size();
		for ( int i = 0; i < n; i++ )
		{
			TextItem2 item = (TextItem2) friends.elementAt( i );
			item.setImage( null );
		}
	}

	/**
	 * The item is read before removal because its id is still needed for request 76. Selection
	 * moves up one, or stays at 0 when the first item was removed.
	 */
	public void removeSelectedFriend() {
		TextItem2 selected = (TextItem2) itemList.getSelectedItem();
		int itemIndex = itemList.getSelectedIndex();
		// itemCount is decremented alongside the vector so that onSelect's empty test stays
		// correct. Example: removing index 2 leaves index 1 selected.
		friends.removeElementAt(itemIndex);
		itemCount--;
		itemList.setItems(friends);

		itemList.updateLayout();
		if (itemIndex > 0)
			itemList.setSelectedIndex(itemIndex - 1);
		else
			itemList.setSelectedIndex(0);

		GameCanvas.sendRequest(instance, 76,  true, new Object[]{new Integer( GameCanvas.currentUser.id ), new Integer( selected.getId() )});
	}

	/**
	 * The header is rebuilt before the list, and the list is reset to index 0 only when users is
	 * non-empty. Example: three users, pageCount 2, pageIndex 0 gives header "Bạn bè: name 1/2".
	 */
	public void setFriendData( int id, String friendName, CardInfo[] users, int pageCount, int pageIndex ) {
		this.userId = id;
		this.friendName = friendName;
		this.pageCount = pageCount;
		this.pageIndex = pageIndex;
		this.itemCount = users.length;
		updateHeaderText();
		// Old items are discarded, so each call replaces the page rather than appending to it.
		friends.removeAllElements();
		for ( int i = 0; i < users.length; i++ )
		{
			CardInfo user = users[ i ];
			TextItem2 item = new TextItem2( user.id, user.nick, user.avatarId, user.notAddable, user.status, user.mode );

			friends.addElement(item);
		}
		itemList.setItems(friends);

		if (itemCount > 0)
			itemList.setSelectedIndex(0);

		itemList.updateLayout();
	}

	protected void onMenuAction(int commandId) {
		switch( commandId ) {
		case 0:
			SocialMenu.getInstance().show( 2 );
			break;
		}
	}

	/**
	 * Holds the TextItem2 objects that setItems hands to itemList.
	 */
	private Vector friends;
	private Vector childScreens;
	private String friendName;
	private int userId;
	private int pageIndex;
	private int pageCount;
	/**
	 * Mirrors the size of friends; it is set in setFriendData and decremented in
	 * removeSelectedFriend.
	 */
	private int itemCount;

	private String headerText = "";

	protected void onInputSubmit(String input) {
		// The input mode picks the handler, and any other mode leaves the input unused.
		if ( inputMode == InputMode.AMOUNT )
		{
			ItemEntry entry = getSelectedEntry();
			ActionMenus.handleTransferInput(this, entry, input);
		}
		else if ( inputMode == InputMode.PASSWORD )
		{
			// Password input resets GameTable.watchedId to -1, then sends request 12 with the
			// friend's id, the typed text and the item's mode byte, passing false where the other
			// requests pass true.
			GameTable.watchedId = -1;
			ItemEntry chatUser = getSelectedEntry();
			GameCanvas.sendRequest(this, 12, false, new Object[]{ new Integer( chatUser.id ), input, new Byte( chatUser.mode )});
		}
		else if ( inputMode == InputMode.REPORT )
		{
			ItemEntry entry = getSelectedEntry();
			ActionMenus.handleReportInput(this, entry, input);
		}
	}

	/**
	 * Builds a new ItemEntry copy on each call; it assumes a current item exists and fails if the
	 * list is empty.
	 */
	private ItemEntry getSelectedEntry() {
		TextItem2 selected = (TextItem2) itemList.getSelectedItem();
		ItemEntry entry = new ItemEntry();
		entry.status = selected.status;
		entry.id = selected.id;
		entry.name = selected.title;
		entry.mode = selected.mode;
		return entry;
	}

	public void inviteFriend() {
	        ItemEntry entry = getSelectedEntry();
	        ActionMenus.openRoom(entry.id);
	}

	public Object[] saveState() {
		// Returns the same pair that changePage sends, so restoreState can pass it unchanged to
		// request 71.
		return new Object[]{ new Integer( userId ), new Integer( pageIndex )};
	}

	public void restoreState( Object[] params ) {
		// UiAssets.loaded is set before the page is requested again.
		UiAssets.loaded = true;
		GameCanvas.sendRequest(this, 71, true, params);
	}
	public void handlePointer(int x, int y) {
		super.handlePointer(x, y);
		// Taps on the header corners page through friend lists
		if ( isPopupActive() )
			return;
		// The right strip is 15 pixels wide in the header band and is tested before the left one.
		if ( x > screenWidth() - 15 && y < 20)
			changePage(3);
		else if ( x < 15 && y < 20)
			changePage(2);
	}
	
}
