package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.Screen;

/**
 * Browses the phone's files, starting at the roots ("/"); a chosen picture is added to the album
 * of the album-photo screen it was opened from.
 */
public final class FileBrowser extends Screen {

	private final Vector entries = new Vector();
	private String path = "/";
	private final ItemList list;

	public FileBrowser() {
		list = new ItemList(screenWidth(), screenHeight() - 41, GameCanvas.canvas);
		list.setPosition(0, 20);
		setContent(list);
	}

	/**
	 * Package accessors to this browser's list, entries and path.
	 */
	static Vector entries(FileBrowser fb) {
		return fb.entries;
	}

	static String currentPath(FileBrowser fb) {
		return fb.path;
	}

	static ItemList listView(FileBrowser fb) {
		return fb.list;
	}

	/** 2 for a picture (by the name's extension), 3 for any other file. */
	static byte fileType(FileBrowser fb, String name) {
		// Decided by the name alone, ignoring case, so "PIC.JPG" counts as a picture.
		String n = name.toLowerCase();
		return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif") ? (byte) 2 : (byte) 3;
	}

	public final void onShow() {
		super.onShow();
		// The folder is listed on a new thread, so onShow returns at once.
		new Thread(new FileListLoader(this)).start();
	}

	public final void paint(Graphics g) {
		paintBackground(g);
		list.paintItems(g);
		paintTitle(g, path);
		paintSoftKeys(g);
		paintPopups(g);
	}

	public final void refreshMenu() {
		if (!isPopupActive()) {
			setSoftKeys(-1, 1, 1, "", "Trở về", "Chọn");
		} else {
			super.refreshMenu();
		}
	}

	protected final void onSelect() {
		FileEntry entry = (FileEntry) list.getSelectedItem();
		if (entry != null) {
			// Opening a folder or reading a file runs on its own thread, off the key handler.
			new Thread(new EntryOpenTask(this, entry.name)).start();
		}
	}

	/** Goes into a folder of the current one, or up with "..", and lists it. */
	final void openDirectory(String name) {
		if (name.equals("..")) {
			// Folder paths end in '/', so the search starts before that last slash. "E:/Pics/"
			// goes up to "E:/", and "E:/" goes up to "/", the list of roots.
			int cut = path.lastIndexOf('/', path.length() - 2);
			path = cut < 0 ? "/" : path.substring(0, cut + 1);
		} else {
			// At the roots, a root's name is the whole path.
			path = path.equals("/") ? name : path + name;
		}
		// Lists in the calling thread, not a new one.
		new FileListLoader(this).run();
	}

	/** Reads a picture and sends it as a new photo of the album, then goes back to the album. */
	final void openFile(String name) {
		if (fileType(this, name) != 2) {
			GameCanvas.showDialog(-1, "Vui lòng chọn file ảnh", this);
			return;
		}
		try {
			FileConnection file = (FileConnection) Connector.open("file:///" + path + name, Connector.READ);
			// The whole file is read into memory, with its size cast to int.
			byte[] data = new byte[(int) file.fileSize()];
			DataInputStream in = file.openDataInputStream();
			in.readFully(data);
			in.close();
			file.close();
			Session.getInstance().upload(data);
			// Back to the screen this browser was opened from, once the upload is handed over.
			GameCanvas.showScreen(previousScreen, 1);
		} catch (Exception e) {
			// Any failure here is shown as a dialog with the exception text.
			GameCanvas.showDialog(-1, e.toString(), this);
		}
	}
}
