package vn.com.garvador.bigone;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Layout;
import unnamed.SelectList;
import unnamed.Turn;
import unnamed.TextRenderer;
import unnamed.UiAssets;

/**
 * The full-screen canvas and the static hub the screens reach: the current screen, fonts, images,
 * locks and queues. A tick thread runs the current screen about every 50 ms and repaints it.
 */
public final class GameCanvas extends Canvas implements Runnable {

	public static GameCanvas canvas;
	public static MIDlet midlet;
	public static Screen currentScreen;

	public static Connection connection;
	public static final Object sendLock = new Object();
	public static final Object stateLock = new Object();
	public static final Object queueLock = new Object();
	public static RequestQueue requestQueue;
	/** Requests sent and not yet answered (Turn records). */
	public static Vector pendingRequests = new Vector();
	public static Turn currentRequest;
	public static int currentRequestNumber;
	/**
	 * Only ever increases, so the first request is number 1 and each later one gets a new number.
	 */
	private static int requestCount;
	/** True from the first request until its answer or cancel closes the wait overlay. */
	static boolean waiting;
	/** The dialog over the current screen, or null. */
	static DialogBox dialog;

	public static Account currentUser = new Account();
	/** A connection is open or being opened. */
	public static boolean online;
	public static boolean loggedIn;
	public static boolean watchdogOff;
	/** Milliseconds the server may stay silent; each frame from it re-arms this. */
	public static int timeout = 20000;
	public static int selectedRoom;
	/** The game chosen by request 2: 1..10 as GameTable.modeNameLong. */
	public static int gameMode;
	/** The lobby room entered by request 10, -1 none; roomTitle is its name. */
	public static int currentRoomId = -1;
	public static String roomTitle = "";
	/** The lowest and highest bet of the chosen game, from the answer to request 2. */
	static int[] betRange = { 0, 0 };
	/** The emotions list of the tables, a line of labels each. */
	public static final String[] emotions = { ":)", ":(", ":D", ";)", ":P", "Ch\u00e0o c\u1ea3 nh\u00e0!", "Nhanh l\u00ean n\u00e0o!",
			"Hay qu\u00e1!", "Ch\u01a1i ti\u1ebfp nh\u00e9?", "T\u1ea1m bi\u1ec7t!" };
	public static SelectList emoticonPanel;
	/** The application is hidden (a call, another application). */
	public static boolean inBackground;

	/** The layouts on screen; ImageCache keeps their images when it evicts. */
	public static Layout[] layouts = new Layout[0];

	/** The sprite layouts of one group, in the order the server sent them. */
	public static Vector getLayouts(int group) {
		Vector v = new Vector();
		// Read once, so a new array set while the loop runs does not mix the two arrays.
		Layout[] all = layouts;
		for (int i = 0; i < all.length; i++) {
			if (all[i].group == group) {
				v.addElement(all[i]);
			}
		}
		return v;
	}

	public static TextRenderer textRenderer;
	public static TextRenderer boldFont;
	public static TextRenderer inputFont;
	public static TextRenderer normalFont;
	public static TextRenderer textFont;
	public static TextRenderer titleFont;
	public static TextRenderer labelRenderer;
	public static TextRenderer numberFont;

	public static Image actionIcons;
	public static Image photoSourceIcons;
	public static Image headerImage;
	/** 3-slice images (caps 3, the button 7), then the selector arrows. */
	public static Image inputBox;
	public static Image inputBoxFocused;
	public static Image buttonImage;
	public static Image buttonFocusedImage;
	public static Image frameImage;
	public static Image focusFrameImage;
	public static Image textBoxFrame;
	public static Image textBoxFocusedFrame;
	public static Image smallArrowLeft;
	public static Image smallArrowRight;
	/** The page arrows of the title bar, and those of the zoomed photo. */
	public static Image arrowLeft;
	public static Image arrowRight;
	public static Image arrowUp;
	public static Image arrowDown;
	public static Image dotImage;
	public static Image spinnerImage;
	/** The icon of the rows of the shop's choice lists. */
	public static Image listIcon;
	/** Table images: the turn timer, the chat hint, the turn badge strip (3), ready, host, levels (9), player icons (3), the top bar. */
	public static Image timerIcon;
	public static Image hintIcon;
	public static Image turnBadges;
	public static Image readyIcon;
	public static Image hostIcon;
	public static Image levelIcons;
	public static Image playerIcons;
	public static Image tableBar;
	/** Card tables: the finishing places (4 frames), the coins of a seat that won or lost a hand (2 frames). */
	public static Image rankImage;
	public static Image coinImage;
	/** The friend list's status icons (5 frames), the main menu's icons (9 frames) with their cell and focus frames, the social menu's cell and focus frames. */
	public static Image statusIcons;
	public static Image iconSheet;
	public static Image iconFrame;
	public static Image selectionFrame;
	public static Image menuCellImage;
	public static Image menuSelectImage;
	/** Radio boxes: 4 frames of 13 px (off, on, off focused, on focused). */
	public static Image checkBoxImage;
	/** The user popup's report icon and the 3-frame icons of a price list. */
	public static Image reportIcon;
	public static Image itemIcon;
	/** The phone has a full keyboard: text boxes take every printable character. */
	public static boolean qwertyKeyboard;

	private static Thread ticker;
	private static volatile boolean running;

	private GameCanvas() {
		setFullScreenMode(true);
	}

	public static void start(MIDlet owner) {
		midlet = owner;
		canvas = new GameCanvas();
		Display.getDisplay(owner).setCurrent(canvas);
		requestQueue = new RequestQueue();
		textRenderer = new TextRenderer(javax.microedition.lcdui.Font.STYLE_PLAIN);
		boldFont = new TextRenderer(javax.microedition.lcdui.Font.STYLE_BOLD);
		inputFont = new TextRenderer(javax.microedition.lcdui.Font.STYLE_PLAIN);
		normalFont = new TextRenderer(javax.microedition.lcdui.Font.STYLE_PLAIN);
		textFont = new TextRenderer(javax.microedition.lcdui.Font.STYLE_PLAIN);
		labelRenderer = new TextRenderer(javax.microedition.lcdui.Font.STYLE_PLAIN);
		titleFont = new TextRenderer(javax.microedition.lcdui.Font.STYLE_BOLD);
		numberFont = new TextRenderer(javax.microedition.lcdui.Font.STYLE_BOLD);
		actionIcons = loadImage("action_icons");
		photoSourceIcons = loadImage("photo_source");
		headerImage = loadImage("header");
		inputBox = loadImage("input_box");
		inputBoxFocused = loadImage("input_box_focused");
		buttonImage = loadImage("button");
		buttonFocusedImage = loadImage("button_focused");
		frameImage = loadImage("frame");
		focusFrameImage = loadImage("focus_frame");
		textBoxFrame = loadImage("text_box");
		textBoxFocusedFrame = loadImage("text_box_focused");
		smallArrowLeft = loadImage("small_arrow_left");
		smallArrowRight = loadImage("small_arrow_right");
		arrowLeft = loadImage("arrow_left");
		arrowRight = loadImage("arrow_right");
		arrowUp = loadImage("arrow_up");
		arrowDown = loadImage("arrow_down");
		dotImage = loadImage("dots");
		spinnerImage = loadImage("spinner");
		listIcon = loadImage("list_icon");
		timerIcon = loadImage("timer");
		hintIcon = loadImage("chat_hint");
		turnBadges = loadImage("turn_badge");
		readyIcon = loadImage("ready");
		hostIcon = loadImage("host");
		levelIcons = loadImage("levels");
		playerIcons = loadImage("player_icons");
		tableBar = loadImage("table_bar");
		rankImage = loadImage("finish_rank");
		coinImage = loadImage("coins");
		statusIcons = loadImage("status_icons");
		iconSheet = loadImage("main_icons");
		iconFrame = loadImage("icon_frame");
		selectionFrame = loadImage("selection_frame");
		menuCellImage = loadImage("menu_cell");
		menuSelectImage = loadImage("menu_select");
		checkBoxImage = loadImage("check_box");
		reportIcon = loadImage("report_icon");
		itemIcon = loadImage("item_icons");
		UiAssets.getInstance();
		// One item per emotion, with the item id equal to its index, which is what onMenuSelect
		// receives.
		emoticonPanel = new SelectList("C\u1ea3m x\u00fac", textRenderer, 131, 5, canvas);
		for (int i = 0; i < emotions.length; i++) {
			emoticonPanel.addItem(i, emotions[i], null, false);
		}
		emoticonPanel.layoutItems();
		// The first screen is set, with history cleared, before the tick thread starts, so the
		// first tick already has a screen.
		setScreen(StartScreen.getInstance(), 0, true);
		running = true;
		ticker = new Thread(canvas);
		ticker.start();
	}

	public static void shutdown() {
		// The tick loop sees this at its next check, up to one 50 ms sleep later.
		running = false;
		if (connection != null) {
			connection.disconnect(-1);
		}
	}

	private static Image loadImage(String name) {
		try {
			return Image.createImage("/images/" + name + ".png");
		} catch (IOException e) {
			// A missing image ends start; every name above must exist under /images as a PNG.
			throw new RuntimeException(e.toString());
		}
	}

	public void run() {
		// Each tick passes the real time elapsed, so a 50 ms sleep plus 30 ms of work gives the
		// screen a dt of 80.
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			// Read once, so a screen change from another thread cannot split one tick between two
			// screens.
			Screen s = currentScreen;
			if (s != null) {
				s.tick(now - last);
			}
			if (waiting) {
				WaitDialog.getInstance().tick(now - last);
			}
			// Queued frames are sent only after login.
			if (loggedIn && connection != null) {
				connection.flushQueue();
			}
			last = now;
			repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the thread, as shutdown's flag does.
				return;
			}
		}
	}

	/** The lowest and highest bet of the chosen game. */
	public static int[] betLimits() {
		// This is the shared array itself; setRooms replaces it with a new one rather than writing
		// into it.
		return betRange;
	}

	/** A move (0) or a chat line (1) came from another player: the phone vibrates. */
	public static void vibrate(int kind) {
		// A chat line vibrates 100 ms; any other kind vibrates 200 ms.
		Display.getDisplay(midlet).vibrate(kind == 1 ? 100 : 200);
	}

	protected void hideNotify() {
		inBackground = true;
	}

	protected void showNotify() {
		inBackground = false;
	}

	public static void requestRepaint() {
		canvas.repaint();
	}

	/**
	 * Sends a request through WaitDialog, which shows the wait overlay until the answer comes.
	 * The parent screen goes into the back history.
	 */
	public static void sendRequest(Screen parent, int code, boolean blocking, Object[] args) {
		// The history push, the new number and the pending record change together under stateLock,
		// so a reader holding the lock sees all three or none.
		synchronized (stateLock) {
			Screen.history.addElement(new HistoryEntry(parent));
			currentRequestNumber = ++requestCount;
			currentRequest = new Turn(code, currentRequestNumber, 0, 0);
			pendingRequests.addElement(currentRequest);
		}
		// The wait overlay is set up and the command sent outside the lock.
		WaitDialog w = WaitDialog.getInstance();
		w.setup(code, blocking);
		w.setParentScreen(parent);
		w.setArgs(args);
		w.sendCommand();
	}

	public static void beginRequest() {
		waiting = true;
	}

	/** Closes the wait overlay; the screen sets its soft keys again. */
	public static void closeWaiting() {
		waiting = false;
		// Only currentRequest is dropped; pendingRequests is left as it is.
		currentRequest = null;
		if (currentScreen != null) {
			currentScreen.refreshMenu();
		}
		requestRepaint();
	}

	/**
	 * Shows a message (id -1) or a yes/no question over the parent screen.
	 */
	public static DialogBox showDialog(int id, String text, Screen parent) {
		// The dialog belongs to its parent, so the parent is shown first; this switch keeps the
		// history.
		if (parent != currentScreen) {
			setScreen(parent, 0, false);
		}
		dialog = new DialogBox(id, text, parent);
		// A message (id -1) hides the right soft key, since it has no "no" answer.
		parent.setSoftKeys(1, id == -1 ? -1 : 1, "OK", "Kh\u00f4ng");
		requestRepaint();
		return dialog;
	}

	/** Closes the dialog; a "yes" to a question runs the action of its id. */
	private static void answerDialog(boolean yes) {
		DialogBox d = dialog;
		// Cleared before confirm runs, so an action that opens a new dialog keeps it.
		dialog = null;
		// The parent's soft keys come back before the action, which may set them again.
		d.parent.refreshMenu();
		if (yes) {
			confirm(d.id, d.args);
		}
	}

	/** The action of a question's "yes", by the question's id; args are those of setArgs. */
	private static void confirm(int id, Object[] args) {
		// An id without a case only closes the dialog.
		switch (id) {
		case 27:
			// Remove the friend selected in the friend list.
			unnamed.FriendListScreen.getInstance().removeSelectedFriend();
			break;
		case 28:
			// Activate money transfer: the shop's top-up tab.
			ShopScreen shop = ShopScreen.getInstance();
			shop.setRecipient(-1);
			shop.setMenuIndex(0);
			shop.setPreviousScreen(currentScreen);
			sendRequest(currentScreen, 5, true, null);
			break;
		case 44:
			// An invitation to play: join the table of args[0] in the game args[1].
			gameMode = ((Integer) args[1]).intValue();
			// -1 here means the table is joined to play, not to watch.
			GameTable.watchedId = -1;
			sendRequest(currentScreen, 12, true, new Object[] { args[0], "", new Byte((byte) gameMode) });
			break;
		case 16:
			// Pass the turn at a Tiến lên table.
			((unnamed.CardGameScreen) currentScreen).handleCancel();
			break;
		case 29:
			// Buy the treasure of args[0].
			sendRequest(currentScreen, 49, true, args);
			break;
		case 23:
			unnamed.CommentScreen.getInstance().deleteEntry();
			break;
		case 24:
			unnamed.AlbumScreen.getInstance().deleteAlbum();
			break;
		case 26:
			unnamed.MessageScreen.getInstance().deleteEntry();
			break;
		case 39:
			unnamed.NotificationScreen.getInstance().deleteEntry();
			break;
		}
	}

	/** A connection error that ends the session: back to the start screen with the message. */
	public static void showError(String text) {
		// The order is: disconnect, clear the session, close the overlay, which would otherwise
		// still block the keys. Then the history is cleared and the message shown.
		if (connection != null) {
			connection.disconnect(-1);
		}
		Connection.clearSession();
		closeWaiting();
		setScreen(StartScreen.getInstance(), 0, true);
		showDialog(-1, text, StartScreen.getInstance());
	}

	public static void showInputDialog(InputDialog d) {
		Display.getDisplay(midlet).setCurrent(d);
	}

	public static void showScreen(Screen next, int transition) {
		setScreen(next, transition, false);
	}

	/**
	 * Hides the current screen and shows the given one. transition is 0 (none), 1 (back) or 2
	 * (forward); clearHistory drops the back history, as on a return to the start screen.
	 */
	public static void setScreen(Screen next, int transition, boolean clearHistory) {
		if (clearHistory) {
			Screen.history.removeAllElements();
		}
		// onHide is skipped when the same screen is shown again, but onShow always runs.
		if (currentScreen != null && currentScreen != next) {
			currentScreen.onHide();
		}
		currentScreen = next;
		next.onShow();
		requestRepaint();
	}

	protected void paint(Graphics g) {
		Screen s = currentScreen;
		if (s != null) {
			s.paint(g);
		}
	}

	/**
	 * Screens get directions as 0 up, 1 down, 2 left, 3 right, the fire and soft keys as their
	 * hooks, and other keys as characters.
	 */
	protected void keyPressed(int keyCode) {
		Screen s = currentScreen;
		if (s == null) {
			return;
		}
		// While waiting, every key is dropped except the right soft key; the overlay closes only
		// when handleExit agrees.
		if (waiting) {
			if (keyCode == -7 && WaitDialog.getInstance().handleExit()) {
				closeWaiting();
			}
		} else if (dialog != null) {
			// The left soft key or fire answers "yes". The right soft key answers "no" only to a
			// question, so a message closes only with the "yes" keys.
			if (keyCode == -6 || getGameAction(keyCode) == FIRE) {
				answerDialog(true);
			} else if (keyCode == -7 && dialog.id != -1) {
				answerDialog(false);
			}
		} else if (keyCode == -6) {
			s.dispatchKey(Screen.SOFT_LEFT);
		} else if (keyCode == -7) {
			s.dispatchKey(Screen.SOFT_RIGHT);
		} else if (keyCode > 0) {
			s.handleKeyChar(keyCode);
		} else {
			switch (getGameAction(keyCode)) {
			case UP:
				s.dispatchKey(0);
				break;
			case DOWN:
				s.dispatchKey(1);
				break;
			case LEFT:
				s.dispatchKey(2);
				break;
			case RIGHT:
				s.dispatchKey(3);
				break;
			case FIRE:
				s.dispatchKey(Screen.FIRE);
				break;
			}
		}
		requestRepaint();
	}

	protected void keyRepeated(int keyCode) {
		// A held key repeats as repeated presses.
		keyPressed(keyCode);
	}

	protected void pointerPressed(int x, int y) {
		Screen s = currentScreen;
		// Touches are dropped while the wait overlay or a dialog is open.
		if (s != null && !waiting && dialog == null) {
			s.handlePointer(x, y);
			requestRepaint();
		}
	}
}
