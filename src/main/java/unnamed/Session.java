package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.Screen;

/**
 * The photos of one album (request 77), one thumbnail a row; fire opens the photo view on the
 * album. On one's own album the menu adds a photo from the camera or from the phone's files.
 */
public final class Session extends Screen {

	private static Session instance;

	private int ownerId;
	private int albumId;
	private String title = "";
	private int[] photoIds = new int[0];
	private final ItemList list;
	private final Vector rows = new Vector();

	private Session() {
		// The list starts under the 20 px title. Its height leaves out 41 px for the title and the
		// soft keys.
		list = new ItemList(screenWidth(), screenHeight() - 41, GameCanvas.canvas);
		list.setPosition(0, 20);
		setContent(list);
		popupList = new SelectList("Thêm ảnh", GameCanvas.textRenderer, 131, 5, GameCanvas.canvas);
		UiAssets.buildCameraMenu(popupList);
		activeMenu = new ListView(GameCanvas.textRenderer, 5, GameCanvas.canvas);
		activeMenu.addItem(0, "Thêm ảnh", false);
		activeMenu.addItem(1, "Màn hình chính", false);
		activeMenu.layoutBuffer();
	}

	public static Session getInstance() {
		if (instance == null) {
			instance = new Session();
		}
		return instance;
	}

	/** The reply to 77: the album's name and photo ids. */
	public final void setPhotos(int ownerId, int albumId, String name, int[] photoIds) {
		this.ownerId = ownerId;
		this.albumId = albumId;
		this.photoIds = photoIds;
		// Example: an album named Trip with 3 ids gets the title Trip (3).
		title = name + " (" + photoIds.length + ")";
		// Adding photos is offered only on the current user's own album.
		activeMenu.setItemShown(0, ownerId == GameCanvas.currentUser.id);
		rows.removeAllElements();
		for (int i = 0; i < photoIds.length; i++) {
			// Each row loads its thumbnail as image type 5, keyed by the photo id.
			rows.addElement(new StatItem(true, (byte) 5, photoIds[i]));
		}
		list.setItems(rows);
		list.updateLayout();
		// Every reply reselects the first row, so refreshing the album loses the earlier
		// selection.
		list.setSelectedIndex(0);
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
			// The third key, Xem, is offered only when there is a photo to open.
			if (photoIds.length > 0) {
				setSoftKeys(1, 1, 1, "Menu", "Trở về", "Xem");
			} else {
				setSoftKeys(1, 1, "Menu", "Trở về");
			}
		} else {
			super.refreshMenu();
		}
	}

	/** Opens the selected photo in the photo view, which steps through the album. */
	protected final void onSelect() {
		int index = list.getSelectedIndex();
		// A negative index means no row is selected, as on an empty album.
		if (index >= 0) {
			PhotoViewScreen.getInstance().setPreviousScreen(this);
			PhotoViewScreen.open(photoIds[index], ownerId, new PhotoAlbum(albumId, index, photoIds),
					(byte) (ownerId == GameCanvas.currentUser.id ? 1 : 0), true, null, (byte) 1);
		}
	}

	protected final void onMenuAction(int id) {
		if (id == 0) {
			// This opens the camera-or-file popup instead of acting at once.
			popupOpen = true;
			refreshMenu();
		} else {
			SocialMenu.getInstance().show(2);
		}
	}

	/** The camera menu: 0 takes a picture, 1 picks a file of the phone. */
	protected final void onListSelect(int id) {
		if (id == 0) {
			CameraCapture camera = new CameraCapture(this);
			GameCanvas.showScreen(camera, 2);
		} else {
			FileBrowser browser = new FileBrowser();
			browser.setPreviousScreen(this);
			GameCanvas.showScreen(browser, 2);
		}
	}

	/**
	 * Sends a picture as a new photo of this album (request 105: int album id, int length, the
	 * bytes); the server answers with the album again.
	 */
	public final void upload(byte[] picture) {
		// The request queue is shared, so enqueueing is done under queueLock.
		synchronized (GameCanvas.queueLock) {
			GameCanvas.requestQueue.enqueue(MessageFactory.frame(105, new Object[] { new Integer(albumId), picture }));
		}
	}

	public final Object[] saveState() {
		return new Object[] { new Integer(ownerId), new Integer(albumId) };
	}

	public final void restoreState(Object[] state) {
		// Restoring asks for 77 again with the saved owner and album ids; no photo ids are
		// restored.
		UiAssets.loaded = true;
		GameCanvas.sendRequest(this, 77, true, state);
	}
}
