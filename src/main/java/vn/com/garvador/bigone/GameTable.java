/*
 * Runs a card or board game table: it keeps the list of seats (the code treats seat 0 as the local
 * player), the table phase (0 waiting, 1 playing, 2 finished), the turn and ready countdowns, and
 * the soft-key and popup menus. Server-driven calls such as joinSeat, startGame, prepareTurn,
 * onSeatChange and endGame change seats and phase. tick advances the clocks and the delayed return
 * to the waiting phase, and paint draws by phase. Subclasses fill in drawScreen, drawExtras,
 * refreshPlayingMenu, onTimeout and paintOverlay. The static fields betAmount, watchedId,
 * vsMachine and passwordSet are shared by every table screen, and the static helpers map a mode
 * number to its screen singleton, seat limit and names.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import unnamed.BoardScreen;
import unnamed.GeomUtil;
import unnamed.CardTable;
import unnamed.Card;
import unnamed.ChessScreen;
import unnamed.ChessScreen2;
import unnamed.GameTableScreen;
import unnamed.HandSolver;
import unnamed.ImageCache;
import unnamed.MeldFinder;
import unnamed.ModeEightScreen;
import unnamed.ModeNineScreen;
import unnamed.ModeSevenScreen;
import unnamed.MessageFactory;
import unnamed.SelectList;
import unnamed.TextInput;
import unnamed.UiAssets;
import unnamed.ListView;

public class GameTable extends GameBase {

	/**
	 * Menu for a seated player at a table with human opponents. Undo, resign and draw (ids 5 to 7)
	 * start disabled, and startGame re-enables 6 and 7.
	 */
	protected ListView mainMenu;
	/**
	 * Menu for a spectator; id 11 asks to take a seat.
	 */
	private ListView watchMenu;
	/**
	 * Menu used when playing the machine; id 9 toggles notifications.
	 */
	protected ListView machineMenu;
	/**
	 * While true in phase 1, the top-bar timer and the current player's name are drawn.
	 */
	protected boolean timerRunning;
	/**
	 * Gates the per-turn countdown in tick and the drawing of the timer box.
	 */
	protected boolean roundActive;
	protected boolean roundPaused;
	/**
	 * Ready countdown of 25 seconds for a seated non-host at a human table in a mode with more
	 * than two seats. When it runs out, tick leaves the table.
	 */
	private boolean soloCountdown;
	protected int localColor;
	/**
	 * Index into seats of the player whose turn it is, or -1 when selectSeat finds no match. paint
	 * and drawSeatTimer index seats with it, so it must be valid whenever the name or timer is
	 * drawn.
	 */
	protected int turnIndex;
	/**
	 * Integer ids. onShow replaces it with an empty Vector only outside phase 1, and the
	 * constructor does not create it.
	 */
	protected Vector activeIds;
	public int tableNumber;
	/**
	 * Shared by every table screen; it is shown in infoText and sent with play requests from the
	 * tag 100 list.
	 */
	public static int betAmount = 0;
	public static boolean passwordSet;
	/**
	 * -1 means the local player is seated. Any other value means watching, which switches menus
	 * and skips the player-only actions.
	 */
	public static int watchedId;
	public static boolean vsMachine;
	/**
	 * Whole seconds shown, derived in tick as timeLeftMs / 1000 + 1, so the display never shows 0
	 * until expiry is handled.
	 */
	protected int secondsLeft;
	protected int timeLeftMs;
	/**
	 * Enables the turn countdown in tick and the undo, resign and draw actions in onMenuAction.
	 */
	protected boolean gameStarted;
	/**
	 * Set while a reply from the server is awaited, for example after an undo request or an
	 * automatic timeout send.
	 */
	protected boolean waitingServer;
	/**
	 * Set by endGame. Once endDelayMs has run out, tick clears it and returns spectators to the
	 * waiting phase.
	 */
	private boolean endPending;
	protected int endDelayMs;
	/**
	 * One flag shared by menu item 9 and action-list item 7; each toggle flips it and sends
	 * setNotifications(0) or (1).
	 */
	private boolean notifyOff;
	/**
	 * Turn length in milliseconds. The timer bars divide by turnLimitMs / 1000, so it must be at
	 * least 1000 whenever the bar is drawn.
	 */
	protected int turnLimitMs;
	/**
	 * Once secondsLeft * 1000 drops to this value or below, the timer frame blinks red on odd
	 * seconds.
	 */
	protected int warnMs;
	/**
	 * When true, expiry of the local player's turn sends an empty message with codes 0, 0;
	 * otherwise onTimeout is called.
	 */
	protected boolean autoTimeout;
	protected Vector seats;
	public int side;
	/**
	 * 0 waiting for players, 1 in play, 2 ended. paint, refreshMenu, tick and the action handlers
	 * all branch on it.
	 */
	protected int phase;
	/**
	 * Raw table data handed in by setPhase and cleared by resetSeats.
	 */
	protected byte[] tableState;
	protected byte resultType;
	protected byte[] resultData;
	protected int undoRequests;
	/**
	 * Set to 2 whenever an undo is answered; it is reset only in onShow.
	 */
	protected int undoCooldown;
	private int drawOffers;
	/**
	 * Highest rank handed out so far. assignRank increments it before use, so the first finisher
	 * gets rank 1.
	 */
	private int ranksGiven;
	protected boolean showTopBar;
	/**
	 * paint draws nothing until this is true, and onShow tears down the session if it stays false.
	 */
	protected boolean ready;
	protected int pendingAction;
	/**
	 * The "B. table, P. points, Cược bet$" line drawn in phase 0. It is rebuilt by onShow and
	 * setBetAndRedraw.
	 */
	private String infoText;
	/**
	 * The table-functions popup, tagged 3 so that onListSelect handles it in its first branch.
	 */
	private SelectList actionList;
	/**
	 * When non-empty, this text replaces the current player's name in the phase 1 top bar.
	 */
	protected String chatText;
	/** The id of the server's last game message, echoed in the moves sent. */
	protected int requestId;
	/**
	 * Builds the three menus, the shared text input and the action list. The ids passed to addItem
	 * are the values that later arrive in onMenuAction and onListSelect.
	 */
	public GameTable() {
        this.screenId = 19;
        this.showTopBar     = true;
        markReady();
        this.mainMenu = new ListView(
                GameCanvas.textRenderer,
                5, GameCanvas.canvas);
        this.mainMenu.addItem(2, "Chức năng", false);
        this.mainMenu.addItem(1, "Cảm xúc", false);
        this.mainMenu.addItem(3, "Thông tin người chơi", false);
        this.mainMenu.addItem(4, "Mời người chơi", false);
        this.mainMenu.addItem(5, "Xin đi lại", false);
        this.mainMenu.addItem(6, "Xin thua", false);
        this.mainMenu.addItem(7, "Cầu hòa", false);
        this.mainMenu.addItem(-1, "", true);
        this.mainMenu.addItem(10, "Thoát", false);
        // These stay disabled until a game starts, so no undo, resign or draw can be sent before
        // play.
        this.mainMenu.setItemEnabled(5, false);
        this.mainMenu.setItemEnabled(6, false);
        this.mainMenu.setItemEnabled(7, false);
        this.mainMenu.layoutBuffer();
        this.watchMenu = new ListView(
                GameCanvas.textRenderer,
                5, GameCanvas.canvas);
        this.watchMenu.addItem(2,  "Chức năng",               false);
        this.watchMenu.addItem(3,  "Thông tin người chơi",    false);
        this.watchMenu.addItem(11, "Vào chơi",                false);
        this.watchMenu.addItem(-1, "", true);
        this.watchMenu.addItem(10, "Thoát",                   false);
        this.watchMenu.layoutBuffer();
        this.machineMenu = new ListView(
                GameCanvas.textRenderer,
                5, GameCanvas.canvas);
        this.machineMenu.addItem(3, "Thông tin người chơi", false);
        this.machineMenu.addItem(5, "Xin đi lại",           false);
        this.machineMenu.addItem(6, "Xin thua",             false);
        this.machineMenu.addItem(7, "Cầu hòa",              false);
        this.machineMenu.addItem(9, "Tắt thông báo",        false);
        this.machineMenu.addItem(-1, "", true);
        this.machineMenu.addItem(10, "Thoát",               false);
        this.machineMenu.setItemEnabled(5, false);
        this.machineMenu.setItemEnabled(6, false);
        this.machineMenu.setItemEnabled(7, false);
        this.machineMenu.layoutBuffer();
        // Only a default; onShow picks the real menu from watchedId and vsMachine.
        this.activeMenu = this.mainMenu;
        // One input field serves chat, table password and bet entry. onInputSubmit tells the three
        // apart by inputMode, and text is capped at 100 characters.
        this.inputField = new TextInput(
                screenWidth() - 6, 17,
                GameCanvas.numberFont);
        this.inputField.setEditable(true);
        this.inputField.attach(GameCanvas.canvas);
        this.inputField.setMaxLength(100);
        this.actionList = new SelectList("Lựa chọn",
                GameCanvas.textRenderer, 131, 5,
                GameCanvas.canvas);
        this.actionList.setTag(3);
        this.actionList.addItem(1, "Đặt cược",
                GameCanvas.listIcon, false);
        this.actionList.addItem(2, "Kick",
                GameCanvas.listIcon, false);
        this.actionList.addItem(3, "Thêm liên hệ",
                GameCanvas.listIcon, false);
        this.actionList.addItem(4, "Kết bạn",
                GameCanvas.listIcon, false);
        this.actionList.addItem(6, "Cấm chat",
                GameCanvas.listIcon, false);
        this.actionList.addItem(7, "Tắt thông báo",
                GameCanvas.listIcon, false);
        this.actionList.layoutItems();
        // These defaults assume no seats yet. passwordSet is static, so building any table screen
        // clears it for all of them.
        this.autoTimeout = true;
        this.phase       = 0;
        this.seats       = new Vector();
        this.side = 1;
        this.tableNumber = 0;
        passwordSet      = false;
        this.chatText    = "";
    }

/* ===================== GAME TABLE ===================== */

	public void onShow() {
		// After clearing, the navigation history holds only this table.
		Screen.history.removeAllElements();
		Screen.history.addElement(new HistoryEntry(this));
		if (!this.ready) {
			markReady();
		}
		// markReady is overridable. If it still leaves ready false, the session is dropped, the
		// current mode's images and the image cache are reset, and the user is sent to the start
		// screen with an error dialog.
		if (!this.ready) {
			GameCanvas.showScreen(StartScreen.getInstance(), 0);
			releaseModeResources();
			Connection.clearSession();
			// Discards the cached images, then getInstance builds a fresh cache.
			ImageCache.resetInstance();
			ImageCache.getInstance();
			GameCanvas.showDialog(-1,
					"Có lỗi không rõ nguyên nhân xảy ra. Vui lòng đăng nhập lại.",
					StartScreen.getInstance());
			return;
		}
		// watchedId -1 means the local player is seated; any other value means watching, which
		// gets the reduced play menu.
		if (watchedId == -1) {
			if (vsMachine) {
				this.activeMenu = this.machineMenu;
			} else {
				this.activeMenu = this.mainMenu;
			}
		} else {
			this.activeMenu = this.watchMenu;
		}
		// Undo, draw and cooldown counters start from zero on every show, whatever the phase.
		this.undoRequests = 0;
		this.drawOffers = 0;
		this.undoCooldown = 0;
		endPending = false;
		this.soloCountdown = false;
		this.waitingServer  = false;
		// Reads seats.elementAt(0), so at least the local seat must exist before the table is
		// shown.
		updateActionList();
		// In the waiting phase, undo, resign and draw are hidden for human tables; seat 0 is then
		// set by markFirstSeat, which may start the solo ready countdown.
		if (this.phase == 0) {
			if (!vsMachine) {
				this.activeMenu.setItemShown(5, false);
				this.activeMenu.setItemShown(6, false);
				this.activeMenu.setItemShown(7, false);
				this.activeMenu.layoutBuffer();
			}
			resetRound();
			markFirstSeat();
		}
		// Showing a table already in play starts a full turn; otherwise the clock is stopped and
		// activeIds starts empty.
		if (this.phase == 1) {
			this.timerRunning = true;
			this.secondsLeft  = this.turnLimitMs / 1000;
			this.timeLeftMs   = this.turnLimitMs;
			this.gameStarted  = true;
		} else {
			this.timerRunning = false;
			this.secondsLeft  = 0;
			this.gameStarted  = false;
			this.activeIds    = new Vector();
		}
		this.roundActive   = true;
		this.roundPaused   = false;
		// The bet is formatted by GeomUtil.formatNumber with '.' as the separator before '$' is
		// appended.
		this.infoText      = "B. " + this.tableNumber + ", " + "P." + " "
				+ GameCanvas.currentUser.points + ", " + "Cược" + " "
				+ GeomUtil.formatNumber(betAmount, '.') + "$";
		// A user state of 0 is raised to 1 on entering a table; other states are left as they are.
		if (GameCanvas.currentUser.state == 0) {
			GameCanvas.currentUser.state = 1;
		}
		super.onShow();
	}

	/**
	 * Bet (item 1) is offered only to the seated host. Kick (item 2) is offered to the seated host
	 * or to a user whose flags have bit 8 set. Outside the waiting phase both are switched off.
	 */
	private void updateActionList() {
		Seat local = (Seat)this.seats.elementAt(0);
		this.actionList.setItemEnabled(1,
				watchedId == -1 && local.isHost);
		this.actionList.setItemEnabled(2,
				watchedId == -1 && (local.isHost
						|| (GameCanvas.currentUser.flags & 8) > 0));
		if (this.phase == 0) {
			if (this.actionList.isItemEnabled(1)) {
				this.actionList.setItemEnabled(1, true);
			}
			if (this.actionList.isItemEnabled(2)) {
				this.actionList.setItemEnabled(2, true);
			}
		} else {
			this.actionList.setItemEnabled(1, false);
			this.actionList.setItemEnabled(2, false);
		}
		this.actionList.layoutItems();
	}

	/**
	 * Puts every per-round value back to its starting point: bubbles reset, clocks at the full
	 * turn limit, counters zeroed and no pending action. Zeroing drawOffers gives four more draw
	 * offers.
	 */
	public void resetRound() {
		int n = this.seats.size();
		for (int i = 0; i < n; i++) {
			Seat s = (Seat)this.seats.elementAt(i);
			s.bubble.setFlag(1);
		}
		this.chatText      = "";
		endPending         = false;
		this.timerRunning  = false;
		this.roundActive   = true;
		this.roundPaused   = false;
		this.soloCountdown = false;
		this.secondsLeft   = this.turnLimitMs / 1000;
		this.timeLeftMs    = this.turnLimitMs;
		this.gameStarted   = false;
		this.waitingServer  = false;
		this.undoRequests     = 0;
		this.drawOffers   = 0;
		this.pendingAction = -1;
	}

	/**
	 * Sets the shared vsMachine flag. When enabling it, the seats are rebuilt as the local player
	 * plus a machine seat with id -1, named "Máy".
	 */
	public final void setVsMachine(boolean v) {
		vsMachine  = v;
		if (vsMachine) {
			resetSeats();
			this.seats.addElement(new Seat(-1, "Máy", (byte)-1, (byte)0, 0, -1,
					(byte)3, false));
		}
	}

	/**
	 * Back to the waiting phase with a single seat built from the current user, and side reset to
	 * 1.
	 */
	public void resetSeats() {
		this.phase   = 0;
		this.tableState = null;
		this.seats.removeAllElements();
		Seat s = new Seat(GameCanvas.currentUser.id,
				GameCanvas.currentUser.nick,
				GameCanvas.currentUser.avatarId,
				GameCanvas.currentUser.level,
				GameCanvas.currentUser.coins,
				GameCanvas.currentUser.victories,
				(byte)1, true);
		this.side = 1;
		this.seats.addElement(s);
	}

	/**
	 * Adds the arriving seat; the data argument is not read here. In the waiting phase every
	 * seat's state drops to 0, so earlier ready marks are cleared and everyone must confirm again,
	 * and then seat 0 is re-marked.
	 */
	public void joinSeat(Seat s, byte[] data) {
		this.seats.addElement(s);
		if (this.phase == 0) {
			int n = this.seats.size();
			for (int i = 0; i < n; i++) {
				Seat x = (Seat)this.seats.elementAt(i);
				x.state = 0;
			}
			markFirstSeat();
		}
		refreshMenu();
		GameCanvas.requestRepaint();
	}

	public final void addSeat(Seat s) {
		this.seats.addElement(s);
	}

	public final void clearSeats() {
		this.seats.removeAllElements();
	}

	/**
	 * State 1 is the ready mark: drawSeats shows the ready icon for it, and refreshMenu hides the
	 * ready key for seat 0. Unknown ids are ignored.
	 */
	public final void markSeatReady(int userId) {
		Seat s;
		if ((s = findSeatById(userId)) != null) {
			s.state = 1;
			GameCanvas.requestRepaint();
		}
	}

	/**
	 * Maps a user id to its seat index for turnIndex; the first match wins.
	 */
	public final void selectSeat(int userId) {
		int n = this.seats.size();
		for (int i = 0; i < n; i++) {
			if (((Seat)this.seats.elementAt(i)).id == userId) {
				this.turnIndex = i;
				return;
			}
		}
		this.turnIndex = -1;
	}

	/**
	 * Enters phase 1. Seated players get resign and draw enabled, and at human tables the bet and
	 * kick functions are turned off. resetRound runs before the flags are set, so the clock starts
	 * full and running. Every seat gets state 2 and rank -1, and ranks start again from 0.
	 */
	public void startGame() {
		if (watchedId == -1) {
			if (vsMachine) {
				this.activeMenu = this.machineMenu;
			} else {
				this.activeMenu = this.mainMenu;
				this.actionList.setItemEnabled(1, false);
				this.actionList.setItemEnabled(2, false);
				this.actionList.layoutItems();
			}
			this.activeMenu.setItemEnabled(6, true);
			this.activeMenu.setItemEnabled(7, true);
			this.activeMenu.layoutBuffer();
		}
		resetRound();
		this.gameStarted  = true;
		this.timerRunning = true;
		this.roundActive  = true;
		this.roundPaused  = false;
		this.phase        = 1;
		int n = this.seats.size();
		for (int i = 0; i < n; i++) {
			Seat s;
			(s = (Seat)this.seats.elementAt(i)).state = 2;
			s.rank = -1;
		}
		this.ranksGiven = 0;
		refreshMenu();
		GameCanvas.requestRepaint();
	}

	/**
	 * Enters phase 2 and starts a 2000 ms delay. Each seat gets state 3, the player actions are
	 * disabled and the menu is closed. Because activeMenu becomes null here, later handlers check
	 * it for null before using it.
	 */
	public void endGame() {
		this.phase       = 2;
		// endPending plus endDelayMs drive the delayed lobby return in tick.
		this.endDelayMs  = 2000;
		endPending       = true;
		this.waitingServer  = false;
		this.timerRunning  = false;
		this.soloCountdown = false;
		this.gameStarted   = false;
		this.secondsLeft  = this.turnLimitMs / 1000;
		this.timeLeftMs   = this.turnLimitMs;
		int n = this.seats.size();
		for (int i = 0; i < n; i++) {
			((Seat)this.seats.elementAt(i)).state = 3;
		}
		if (watchedId == -1) {
			if (this.activeMenu != null) {
				this.activeMenu.setItemEnabled(5, false);
				this.activeMenu.setItemEnabled(6, false);
				this.activeMenu.setItemEnabled(7, false);
			}
		}
		this.keepMenu    = false;
		this.activeMenu  = null;
		this.menuOpen    = false;
		markFirstSeat();
		refreshMenu();
		GameCanvas.requestRepaint();
	}

	/**
	 * Gives seat 0 state 3. A seated non-host at a human table in a mode with more than two seats
	 * also gets the 25 s ready countdown; for example mode 6 has a limit of 4, so it qualifies,
	 * while modes 1 to 3 have a limit of 2 and do not.
	 */
	private void markFirstSeat() {
		Seat local;
		(local = (Seat)this.seats.elementAt(0)).state = 3;
		if (!vsMachine && watchedId == -1
				&& seatLimitFor(GameCanvas.gameMode) > 2) {
			if (!local.isHost) {
				this.timeLeftMs    = 25000;
				this.soloCountdown = true;
			}
		}
	}

	/**
	 * Hook drawn only in phase 2 while endPending is still set.
	 */
	protected void paintOverlay(Graphics g) {
	}

	/**
	 * Moves the host flag to hostId, rechecks the action list if the local player has just become
	 * host, and then removes the leaver. The data argument is not read.
	 */
	public void onSeatChange(int leaverId, int hostId,
			byte[] data) {
		int n = this.seats.size();
		boolean hostChanged = false;
		for (int i = 0; i < n; i++) {
			Seat s;
			// Exactly one seat, the one matching hostId, is flagged as host. The bet and kick
			// items are rechecked only if the local player newly became host.
			if ((s = (Seat)this.seats.elementAt(i)).id == hostId) {
				if (!s.isHost
						&& hostId == GameCanvas.currentUser.id) {
					hostChanged = true;
				}
				s.isHost = true;
				// A host never gets the solo ready countdown, so it is cancelled when seat 0
				// becomes host.
				if (this.soloCountdown && i == 0) {
					this.soloCountdown = false;
				}
			} else {
				s.isHost = false;
			}
		}
		if (hostChanged) {
			updateActionList();
		}
		for (int i = 0; i < n; i++) {
			// The leaver's seat is removed after the host change; only the first match is
			// removed.
			if (((Seat)this.seats.elementAt(i)).id == leaverId) {
				this.seats.removeElementAt(i);
				return;
			}
		}
	}

/* ===================== TIMER ===================== */

	public void tick(long deltaMs) {
		super.tick(deltaMs);
		if (!GameCanvas.inBackground && !GameCanvas.waiting) {
			// GameCanvas.timeout counts down while in the foreground; once it goes negative a reconnect
			// is attempted, at most while Connection.retryCount is below 3, re-arming a 20 second
			// window each time.
			if (GameCanvas.timeout >= 0) {
                GameCanvas.timeout = (int) (GameCanvas.timeout - deltaMs);
			} else if (Connection.retryCount < 3) {
				GameCanvas.timeout = 20000;
				Connection.reconnect(false);
			}
		}
		// The per-turn clock runs only at human tables; games against the machine have no turn
		// limit here.
		if (this.gameStarted) {
			if (!vsMachine) {
				if (this.timeLeftMs > 0) {
					if (this.roundActive) {
						// secondsLeft is timeLeftMs / 1000 + 1. For example 14500 gives 15, 999
						// gives 1, and -300 also gives 1 because Java division rounds toward zero,
						// so the display reaches 0 only through the expiry branch. Repaint happens
						// only when the shown second changes.
						this.timeLeftMs = (int)((long)this.timeLeftMs - deltaMs);
						int newSecs = this.secondsLeft;
						if ((this.secondsLeft =
								(this.timeLeftMs / 1000) + 1)
								!= newSecs) {
							GameCanvas.requestRepaint();
						}
					}
				} else if (this.turnIndex == 0
						&& this.secondsLeft != 0
						&& watchedId == -1) {
					this.secondsLeft = 0;
					if (this.autoTimeout) {
						GameCanvas.connection.send(0, 0,
								new byte[0]);
						this.waitingServer = true;
						GameCanvas.requestRepaint();
					} else {
						onTimeout();
					}
				}
			}
		} else if (this.soloCountdown) {
			if (this.timeLeftMs > 0) {
				this.timeLeftMs = (int)((long)this.timeLeftMs - deltaMs);
				int newSecs = this.secondsLeft;
				if ((this.secondsLeft =
						(this.timeLeftMs / 1000) + 1)
						!= newSecs) {
					refreshMenu();
					GameCanvas.requestRepaint();
				}
			} else {
				this.soloCountdown = false;
				GameCanvas.connection.leaveTable(GameCanvas.currentUser.roomId);
			}
		}
		// After endGame, endDelayMs counts down, and mode 1 repaints every frame meanwhile. On the
		// first tick after it reaches 0 or below, endPending is consumed; spectators go back to
		// the waiting phase while seated players stay in phase 2 on the continue or exit prompt.
		// With 100 ms frames that is the 21st tick.
		if (this.endDelayMs > 0) {
			this.endDelayMs = (int)((long)this.endDelayMs - deltaMs);
			{
				boolean needRepaint;
				switch (GameCanvas.gameMode) {
					case 1:
						needRepaint = true;
						break;
					default:
						needRepaint = false;
						break;
				}
				if (needRepaint) {
					GameCanvas.requestRepaint();
				}
			}
		} else if (endPending) {
			endPending = false;
			if (watchedId != -1) {
				returnToLobby();
			}
		}
		// Every seat's bubble advances each frame, whatever the phase.
		int n = this.seats.size();
		for (int i = 0; i < n; i++) {
			((Seat)this.seats.elementAt(i)).bubble.tick(deltaMs);
		}
	}

	protected void onTimeout() {
	}

/* ===================== RENDER ===================== */

	public final void paint(Graphics g) {
		if (!this.ready) {
			return;
		}
		int w = screenWidth();
		paintBackground(g);
		if (this.showTopBar || this.phase == 0) {
			GeomUtil.drawFrame(g, 0, 0,
					GameCanvas.tableBar, screenWidth(), 13, 13);
		}
		if (this.phase == 0) {
			GameCanvas.textRenderer.drawString(g, this.infoText,
					w >> 1, 9, Graphics.VCENTER | Graphics.HCENTER);
			drawSeats(g, true);
			if (this.soloCountdown) {
				drawCountdownBar(g);
			}
			drawExtras(g);
		} else if (this.phase == 1) {
			// Top bar in phase 1. At human tables it shows chat or the player's name, the timer
			// icon with a blinking frame, a black bar and the seconds; against the machine it
			// shows only the centred name.
			if (this.timerRunning && this.showTopBar) {
				GameTable self = this;
				// turnIndex must point at a seat when chatText is empty, or elementAt throws.
				if (this.turnIndex != -1
						|| self.chatText.length() != 0) {
					int sw = screenWidth();
					if (!vsMachine) {
						int tw = GameCanvas.timerIcon.getWidth();
						int th = GameCanvas.timerIcon.getHeight();
						if (self.chatText.length() > 0) {
							GameCanvas.textRenderer.draw(g, self.chatText,
									3, 0, sw - 35 - tw, Graphics.TOP);
						} else {
							GameCanvas.textRenderer.draw(g,
									((Seat)self.seats.elementAt(
											self.turnIndex)).name,
									3, 0, sw - 35 - tw, Graphics.TOP);
						}
						if (self.roundActive) {
                            g.drawImage(GameCanvas.timerIcon, sw - 25,
                                    5, Graphics.TOP | Graphics.RIGHT);
                            if ((1000 * self.secondsLeft) <= self.warnMs
                                    && self.secondsLeft % 2 == 1) {
                                // 16711680 is 0xFF0000 red and 16777215 is 0xFFFFFF white; red
                                // only near the warning limit and on odd seconds, giving a blink.
                                g.setColor(16711680);
                            } else {
                                g.setColor(16777215);
                            }
							g.drawRect(sw - 25 - tw - 1, 4, tw + 1,
									th + 1);
							g.setColor(0);
							// Black covers the elapsed share of the icon from its right edge,
							// which sits at sw - 25. For a 30 s limit with 20 s left and a 12 px
							// icon, 12 * 10 / 30 = 4 px is covered, from sw - 29 to sw - 25.
							g.fillRect(
									sw - 25 - tw
											* ((self.turnLimitMs / 1000)
											- self.secondsLeft)
											/ (self.turnLimitMs / 1000),
									5,
									tw
											* ((self.turnLimitMs / 1000)
											- self.secondsLeft)
											/ (self.turnLimitMs / 1000),
									th);
							GameCanvas.textRenderer.drawString(g,
									String.valueOf(self.secondsLeft),
									sw - 20, 0, Graphics.TOP | Graphics.LEFT);
						}
					} else {
						GameCanvas.textRenderer.drawString(g,
								((Seat)self.seats.elementAt(
										self.turnIndex)).name,
								sw >> 1, 0, Graphics.TOP | Graphics.HCENTER);
					}
				}
			}
			drawScreen(g);
		} else if (this.phase == 2) {
			if (this.showTopBar) {
				GameCanvas.textRenderer.drawString(g,
						"Tiếp tục chơi?", w >> 1, 9, Graphics.VCENTER | Graphics.HCENTER);
			}
			drawScreen(g);
			if (endPending) {
				paintOverlay(g);
			}
		}
		// On touch devices the hint icon is centred at (8, 8), over the 0 to 20 pixel square that
		// handlePointer treats as the chat button.
		if (!vsMachine && watchedId == -1 && GameCanvas.canvas.hasPointerEvents()) {
            g.drawImage(GameCanvas.hintIcon, 8, 8, Graphics.VCENTER | Graphics.HCENTER);
		}
		drawSeatLabels(g);
		paintSoftKeys(g);
		drawMenus(g);
		paintPopups(g);
	}

	/**
	 * Cycles through the 3 frames of turnBadges by the shown second, for example 7 % 3 gives frame
	 * 1. It sits centred, 40 px plus one card height above the bottom.
	 */
	protected final void drawTurnBadge(Graphics g) {
		GeomUtil.drawFrame(g, screenWidth() >> 1,
				screenHeight() - 40 - Card.cardHeight, Graphics.TOP | Graphics.HCENTER,
				GameCanvas.turnBadges, this.secondsLeft % 3, 3);
	}

	/**
	 * Bar for the 25 s solo ready countdown, on the same 25-unit scale as markFirstSeat's 25000
	 * ms. With 10 s left, tw * 15 / 25 of the icon is blacked out from the right. It falls back to
	 * the standard avatar size when seat 0 has no image.
	 */
	protected void drawCountdownBar(Graphics g) {
		Seat local = (Seat)this.seats.elementAt(0);
		int sz = UiAssets.avatarSize;
		int szH = UiAssets.avatarSize;
		if (local.avatar != null) {
			sz = local.avatar.getWidth();
			szH = local.avatar.getHeight();
		}
		int w = (screenWidth() - sz - 24) >> 1;
		int h = screenHeight() - szH - 45;
		int tw = GameCanvas.timerIcon.getWidth();
		int th = GameCanvas.timerIcon.getHeight();
        g.drawImage(GameCanvas.timerIcon, w, h, Graphics.TOP | Graphics.LEFT);
        g.setColor(16777215);
		g.drawRect(w - 1, h - 1, tw + 1, th + 1);
		g.setColor(0);
		g.fillRect(w + tw - tw * (25 - this.secondsLeft) / 25,
				h, tw * (25 - this.secondsLeft) / 25, th);
	}

	/**
	 * Draws a 20 by 15 seconds box near the seat whose turn it is, placed by seat position 1 to 4.
	 * Smaller screens (height up to 220 or width up to 200) pull it toward the centre. turnIndex
	 * must be a valid seat index.
	 */
	protected final void drawSeatTimer(Graphics g) {
		if (!this.roundActive) {
			return;
		}
		int sw = screenWidth();
		int sh = screenHeight();
		int tx = 0;
		int ty = 0;
		Seat s;
		if ((s = (Seat)this.seats.elementAt(this.turnIndex))
				.position == 1) {
			tx = (sw >> 1) - 10;
			ty = sh > 220 ? sh - 100 : (sh >> 1) + 10;
		} else if (s.position == 2) {
			tx = sw > 200 ? sw - 90 : (sw >> 1) + 10;
			ty = (sh >> 1) - 7;
		} else if (s.position == 3) {
			tx = (sw >> 1) - 10;
			ty = sh > 220 ? 85 : (sh >> 1) - 25;
		} else if (s.position == 4) {
			tx = sw > 200 ? 70 : (sw >> 1) - 30;
			ty = (sh >> 1) - 7;
		}
		g.setColor(14725248);
		g.fillRect(tx, ty, 20, 15);
		GameCanvas.numberFont.drawString(g, String.valueOf(this.secondsLeft),
				tx + 10, ty + 7, Graphics.VCENTER | Graphics.HCENTER);
		g.setColor(3158064);
		g.drawRect(tx, ty, 20, 15);
	}

	/**
	 * Hook for extra drawing in the waiting phase.
	 */
	protected void drawExtras(Graphics g) {
	}

	/**
	 * Hook for the game area in phases 1 and 2.
	 */
	protected void drawScreen(Graphics g) {
	}

/* ===================== INPUT ===================== */

	public final void handleKeyChar(int ch) {
		if (!isInputActive() && !vsMachine && watchedId == -1) {
			boolean trigger = false;
			if (ch >= 65 && ch <= 90
					|| ch >= 97 && ch <= 122
					|| ch == 32 || ch == 46 || ch == 44) {
				trigger = true;
			} else if (GameCanvas.qwertyKeyboard ? (ch >= 32 && ch <= 126)
                    : (ch >= Canvas.KEY_NUM0 && ch <= Canvas.KEY_NUM9)
                    || ch == Canvas.KEY_STAR || ch == Canvas.KEY_POUND) {
                trigger = true;
            }
			if (trigger) {
				this.inputField.clearText();
				this.inputField.setEditable(true);
                this.inputField.addInputFlags(TextField.ANY);
				this.inputLabel = "";
				this.inputMode = InputMode.CHAT_INPUT;
				this.inputOpen = true;
				refreshMenu();
			}
		}
		super.handleKeyChar(ch);
	}

	/**
	 * Any key press resets the local seat's bubble with the same setFlag(1) call that resetRound
	 * uses.
	 */
	public void handleKey(int keyCode) {
		((Seat)this.seats.elementAt(0)).bubble.setFlag(1);
		super.handleKey(keyCode);
	}

	protected void onSelect() {
		((Seat)this.seats.elementAt(0)).bubble.setFlag(1);
	}

/* ===================== ACTIONS ===================== */

	protected final void handleBackAction() {
		if (this.phase == 2) {
			if (vsMachine) {
				this.activeMenu = this.machineMenu;
				int n = this.seats.size();
				for (int i = 0; i < n; i++) {
					((Seat)this.seats.elementAt(i)).rank = -1;
				}
				GameCanvas.sendRequest(this, 13, false, null);
			} else {
				returnToLobby();
			}
		}
	}

	/**
	 * In the waiting phase a seated player marks ready once, which stops the solo countdown and
	 * tells the server, while a spectator leaves. In phase 2 this key also leaves.
	 */
	protected void handleFireAction() {
		if (this.phase == 0) {
			if (watchedId == -1) {
				Seat local;
				if ((local = (Seat)this.seats.elementAt(0))
						.state != 1) {
					local.state   = 1;
					this.soloCountdown = false;
					this.timeLeftMs    = 0;
					this.secondsLeft   = 0;
					GameCanvas.connection.sendReady();
					refreshMenu();
					GameCanvas.requestRepaint();
				}
			} else {
				requestExit();
			}
		} else if (this.phase == 2) {
			requestExit();
		}
	}

	/**
	 * Back to phase 0 without a server call: seated players get the main menu with undo, resign
	 * and draw hidden, and spectators get the watch menu. Ranks are cleared and the host-only
	 * actions are rechecked.
	 */
	private void returnToLobby() {
		this.phase = 0;
		if (watchedId == -1) {
			this.activeMenu = this.mainMenu;
			this.activeMenu.setItemShown(5, false);
			this.activeMenu.setItemShown(6, false);
			this.activeMenu.setItemShown(7, false);
			this.activeMenu.layoutBuffer();
		} else {
			this.activeMenu = this.watchMenu;
		}
		int n = this.seats.size();
		for (int i = 0; i < n; i++) {
			((Seat)this.seats.elementAt(i)).rank = -1;
		}
		updateActionList();
		refreshMenu();
		GameCanvas.requestRepaint();
	}

	/**
	 * Dispatches the ids given to the menus in the constructor. Most branches close the menu
	 * through keepMenu = false and refresh the soft keys.
	 */
	public final void onMenuAction(int id) {
		switch (id) {
			case 1:
				this.keepMenu = false;
				GameCanvas.emoticonPanel.selectById(0);
				this.emoticonOpen = true;
				refreshMenu();
				GameCanvas.requestRepaint();
				return;
			case 2:
				this.popupList = this.actionList;
				this.popupList.selectFirstEnabled();
				this.popupOpen = true;
				refreshMenu();
				GameCanvas.requestRepaint();
				return;
			// Lists every seat not flagged local; a choice arrives in onListSelect with tag 1 and
			// the seat's id.
			case 3: {
				this.popupList = new SelectList("Lựa chọn",
						GameCanvas.textRenderer, 131, 5,
						GameCanvas.canvas);
				this.popupList.setTag(1);
				int n = this.seats.size();
				for (int i = 0; i < n; i++) {
					Seat s;
					if (!(s = (Seat)this.seats.elementAt(i)).local) {
						this.popupList.addItemFull(s.id, s.name,
								GameCanvas.playerIcons,
								s.iconFrame + 1, 3, false);
					}
				}
				this.popupList.layoutItems();
				this.popupOpen = true;
				this.keepMenu  = false;
				refreshMenu();
				GameCanvas.requestRepaint();
				return;
			}
			case 4:
				this.keepMenu = false;
				// Inviting is refused once the seat count equals the mode's limit, for example 4
				// seats in mode 5.
				if (this.seats.size() == seatLimitFor(GameCanvas.gameMode)) {
					GameCanvas.showDialog(-1,
							"Bàn đã đủ người chơi", this);
					return;
				}
				GameCanvas.sendRequest(this, 55, true, null);
				return;
			case 5:
				if (this.gameStarted) {
					this.waitingServer = true;
					Connection net = GameCanvas.connection;
					// Sends under sendLock like the other direct sends. Undo is then disabled, so
					// only one undo request can be sent until the item is re-enabled.
					synchronized (GameCanvas.sendLock) {
						net.send(MessageFactory.undoRequest());
					}
					this.undoRequests++;
					if (watchedId == -1 && this.activeMenu != null) {
						this.activeMenu.setItemEnabled(5, false);
					}
				}
				this.keepMenu = false;
				refreshMenu();
				GameCanvas.requestRepaint();
				return;
			case 6:
				if (this.gameStarted) {
					// Request 38 carries a single Integer 0.
					GameCanvas.sendRequest(this, 38, false,
							new Object[]{new Integer(0)});
				}
				this.keepMenu = false;
				refreshMenu();
				GameCanvas.requestRepaint();
				return;
			case 7:
				if (this.gameStarted) {
					GameCanvas.connection.resignOrDraw(2);
					this.drawOffers++;
					// Draw offers are allowed four times per game before the item is disabled;
					// drawOffers is reset by resetRound.
					if (this.drawOffers > 3 && this.activeMenu != null) {
						this.activeMenu.setItemEnabled(7, false);
					}
				}
				this.keepMenu = false;
				refreshMenu();
				GameCanvas.requestRepaint();
				return;
			// Changes the label and the shared notifyOff flag together. With no active menu it
			// does nothing.
			case 9:
				if (this.activeMenu != null) {
					if (!this.notifyOff) {
						this.activeMenu.setItemText(9, "Bật thông báo");
						this.notifyOff = true;
						GameCanvas.connection.setNotifications(0);
					} else {
						this.activeMenu.setItemText(9, "Tắt thông báo");
						this.notifyOff = false;
						GameCanvas.connection.setNotifications(1);
					}
					this.activeMenu.layoutBuffer();
					this.keepMenu = false;
					refreshMenu();
					GameCanvas.requestRepaint();
					return;
				}
				break;
			case 10:
				this.keepMenu = false;
				refreshMenu();
				requestExit();
				return;
			// Joining as a player: a full table shows a dialog, a password-protected table opens
			// the password input (sent from onInputSubmit), and otherwise request 12 goes out with
			// the local id, an empty password and the mode byte.
			case 11:
				if (this.seats.size() == seatLimitFor(GameCanvas.gameMode)) {
					GameCanvas.showDialog(-1,
							"Bàn đã đủ người chơi", this);
				} else if (passwordSet) {
					this.inputField.clearText();
					this.inputField.setEditable(false);
					this.inputLabel = "Mật khẩu bàn chơi:";
					this.inputMode = InputMode.PASSWORD;
					this.inputOpen = true;
					refreshMenu();
					GameCanvas.requestRepaint();
				} else {
					Seat local = (Seat)this.seats.elementAt(0);
					GameCanvas.sendRequest(this, 12, false,
							new Object[]{new Integer(local.id), "",
									new Byte((byte)GameCanvas.gameMode)});
				}
				this.keepMenu = false;
				refreshMenu();
				break;
			default:
				break;
		}
	}

	/**
	 * Routes a popup choice by the list's tag. Tag 3 is the action list; tags 1, 2, 4, 5, 6 and
	 * 100 are player lists whose item ids are seat user ids. buildSeatMenu re-tags the popup, so
	 * the second choice lands in the player branch.
	 */
	public void onListSelect(int id) {
		int listType;
		if ((listType = this.popupList.getTag()) == 3) {
			// Bet entry uses numeric input; the value is checked in onInputSubmit.
			if (id == 1) {
				this.inputField.clearText();
				this.inputField.addInputFlags(TextField.NUMERIC);
				this.inputField.setEditable(false);
				this.inputLabel = "Đặt cược:";
				this.inputMode = InputMode.BET_INPUT;
				this.inputOpen = true;
				this.popupOpen = false;
				refreshMenu();
				GameCanvas.requestRepaint();
				return;
			}
			if (id == 2) {
				// Kick, contact and friend lists need at least one other seat; otherwise the popup
				// just closes.
				if (this.seats.size() > 1) {
					buildSeatMenu(4);
					this.popupOpen = true;
				} else {
					this.popupOpen = false;
				}
				refreshMenu();
				GameCanvas.requestRepaint();
				return;
			}
			if (id == 3) {
				if (this.seats.size() > 1) {
					buildSeatMenu(5);
					this.popupOpen = true;
				} else {
					this.popupOpen = false;
				}
				refreshMenu();
				GameCanvas.requestRepaint();
				return;
			}
			if (id == 4) {
				if (this.seats.size() > 1) {
					buildSeatMenu(6);
					this.popupOpen = true;
				} else {
					this.popupOpen = false;
				}
				refreshMenu();
				GameCanvas.requestRepaint();
				return;
			}
			if (id == 6) {
				this.popupOpen = false;
				// Muting requires bit 0x10 in the user's flags; without it a dialog points to the
				// shop.
				if ((GameCanvas.currentUser.flags & 0x10) > 0) {
					if (this.seats.size() > 1) {
						buildSeatMenu(2);
						this.popupOpen = true;
					}
				} else {
					GameCanvas.showDialog(-1,
							"Bạn chưa kích hoạt chức năng này. Bạn có thể kích hoạt nó tại cửa hàng.",
							this);
				}
				refreshMenu();
				GameCanvas.requestRepaint();
				return;
			}
			if (id == 7) {
				if (!this.notifyOff) {
					this.actionList.setItemText(7, "Bật thông báo");
					this.notifyOff = true;
					GameCanvas.connection.setNotifications(0);
				} else {
					this.actionList.setItemText(7, "Tắt thông báo");
					this.notifyOff = false;
					GameCanvas.connection.setNotifications(1);
				}
				this.popupOpen = false;
				refreshMenu();
				GameCanvas.requestRepaint();
				return;
			}
		} else {
			if (listType == 1) {
				Connection net = GameCanvas.connection;
				byte mode = (byte)GameCanvas.gameMode;
				synchronized (GameCanvas.sendLock) {
					net.send(MessageFactory.playerInfo(id, mode));
				}
				this.popupOpen = false;
				refreshMenu();
				GameCanvas.requestRepaint();
				return;
			}
			if (listType == 4) {
				int n = this.seats.size();
				int hostId = -1;
				for (int i = 0; i < n; i++) {
					Seat s;
					if ((s = (Seat)this.seats.elementAt(i)).isHost) {
						hostId = s.id;
						break;
					}
				}
				// The host is found by the isHost flag; the host cannot be kicked.
				if (hostId == id) {
					GameCanvas.showDialog(-1,
							"Không thể kick chủ bàn", this);
				} else {
					Connection net = GameCanvas.connection;
					synchronized (GameCanvas.sendLock) {
						net.send(MessageFactory.kick(id));
					}
				}
				this.popupOpen = false;
				refreshMenu();
				GameCanvas.requestRepaint();
				return;
			}
			if (listType == 5) {
				GameCanvas.connection.addContact(id);
				this.popupOpen = false;
				refreshMenu();
				GameCanvas.requestRepaint();
				return;
			}
			if (listType == 6) {
				GameCanvas.connection.addFriend(
						GameCanvas.currentUser.id, id);
				this.popupOpen = false;
				refreshMenu();
				GameCanvas.requestRepaint();
				return;
			}
			if (listType == 2) {
				Connection net = GameCanvas.connection;
				synchronized (GameCanvas.sendLock) {
					net.send(MessageFactory.mute((byte)0, id));
				}
				this.popupOpen = false;
				refreshMenu();
				GameCanvas.requestRepaint();
				return;
			}
			if (listType == 100) {
				GameCanvas.connection.requestPlay(id, betAmount,
						GameCanvas.gameMode, -1);
				this.popupOpen = false;
				refreshMenu();
				GameCanvas.requestRepaint();
			}
		}
	}

	/**
	 * Finishes whichever input inputMode names: a password re-sends join request 12, chat is shown
	 * locally and sent, and a bet is range-checked before it is sent.
	 */
	public void onInputSubmit(String text) {
		if (this.inputMode == InputMode.PASSWORD) {
			Seat local = (Seat)this.seats.elementAt(0);
			GameCanvas.sendRequest(this, 12, false,
					new Object[]{new Integer(local.id), text,
							new Byte((byte)GameCanvas.gameMode)});
			return;
		}
		if (this.inputMode == InputMode.CHAT_INPUT) {
			setSeatText(GameCanvas.currentUser.id, text);
			GameCanvas.connection.sendChat(text);
			return;
		}
		if (this.inputMode == InputMode.BET_INPUT) {
			int bet = 0;
			try {
				// Unparsable text becomes 0 and is then checked against the minimum like any other
				// value.
				bet = Integer.parseInt(text.trim());
			} catch (Exception e) {
				// unparsable input is treated as 0
			}
			int[] limits;
			int min = (limits = GameCanvas.betLimits())[0];
			int max = limits[1];
			// Only the highest flag counts because of the else-if order: 0x200 gives 10x, 0x100
			// gives 5x and 0x80 gives 2x. For example limits of 100 and 1000 with flag 0x100 allow
			// up to 5000, so 6000 is rejected with 5000 in the dialog.
			if ((GameCanvas.currentUser.flags & 0x200) > 0) {
				max *= 10;
			} else if ((GameCanvas.currentUser.flags & 0x100) > 0) {
				max *= 5;
			} else if ((GameCanvas.currentUser.flags & 0x80) > 0) {
				max <<= 1;
			}
			if (bet < min) {
				GameCanvas.showDialog(-1,
						"Vui lòng nhập tiền cược không nhỏ hơn "
								+ min + "$", this);
				return;
			}
			if (bet > max) {
				GameCanvas.showDialog(-1,
						"Vui lòng nhập tiền cược không lớn hơn "
								+ max + "$", this);
				return;
			}
			Connection net = GameCanvas.connection;
			synchronized (GameCanvas.sendLock) {
				net.send(MessageFactory.setBet(bet));
			}
			return;
		}
	}

	/**
	 * Leaving sends request 56 against the machine, or request 3 with the room id at a human
	 * table.
	 */
	private void requestExit() {
		if (vsMachine) {
			GameCanvas.sendRequest(this, 56, true, null);
		} else {
			GameCanvas.sendRequest(this, 3, false,
					new Object[]{
                            new Integer(GameCanvas.currentUser.roomId)});
		}
	}

/* ===================== SERVER EVENTS ===================== */

	public void onServerMessage(int senderId, int ctrlFlags,
			byte[] payload, int reqId) {
		if (senderId != GameCanvas.currentUser.id) {
			GameCanvas.vibrate(0);
		}
		if ((ctrlFlags & 4) == 4) {
			this.waitingServer  = true;
			this.timerRunning  = false;
			this.timeLeftMs    = 0;
			this.secondsLeft   = 0;
		}
	}

	/**
	 * Replaces the seat's bubble text in mode 0 and vibrates; appendSeatText uses mode 1 without
	 * vibration. Unknown ids are ignored.
	 */
	public final void setSeatText(int userId, String text) {
		Seat s;
		if ((s = findSeatById(userId)) != null) {
			GameCanvas.vibrate(1);
			s.bubble.setText(text, 0);
			GameCanvas.requestRepaint();
		}
	}

	public final void appendSeatText(int userId, String text) {
		Seat s;
		if ((s = findSeatById(userId)) != null) {
			s.bubble.setText(text, 1);
			GameCanvas.requestRepaint();
		}
	}

	public static void showSeatMessage(Seat seat, String text) {
		if (seat == null) {
			return;
		}
		seat.bubble.setText(text, 1);
		GameCanvas.requestRepaint();
	}

	/**
	 * A new bet refreshes the info line and clears every seat to state 0, so all players must
	 * ready again; seat 0 is then re-marked.
	 */
	public final void setBetAndRedraw(int bet) {
		betAmount = bet;
		this.infoText = "B. " + this.tableNumber
				+ ", " + "P." + " "
				+ GameCanvas.currentUser.points + ", "
				+ "Cược" + " "
				+ GeomUtil.formatNumber(betAmount, '.') + "$";
		int n = this.seats.size();
		for (int i = 0; i < n; i++) {
			((Seat)this.seats.elementAt(i)).state = 0;
		}
		markFirstSeat();
		refreshMenu();
		GameCanvas.requestRepaint();
	}

/* ===================== MENU HELPERS ===================== */

	public final void refreshMenu() {
		if (!isInputActive()) {
			if (this.phase == 0) {
				if (watchedId == -1) {
					Seat local;
					// A seat 0 that is already ready gets action -1 and an empty label; otherwise
					// it gets 1 and "Sẵn sàng". During the solo countdown the label blanks on odd
					// seconds, for example at 13.
					int action = (local = (Seat)
							this.seats.elementAt(0))
							.state == 1 ? -1 : 1;
					String right = local.state == 1
							? "" : "Sẵn sàng";
					if (this.soloCountdown
							&& this.secondsLeft % 2 == 1) {
						right = "";
					}
					setSoftKeys(1, action, "Menu", right);
				} else {
					setSoftKeys(1, 1, "Menu", "Thoát");
				}
			} else if (this.phase == 1) {
				refreshPlayingMenu();
			} else if (this.phase == 2) {
				setSoftKeys(1, 1, "Tiếp tục", "Thoát");
			}
		} else {
			super.refreshMenu();
		}
	}

	protected void refreshPlayingMenu() {
	}

	/**
	 * Returns {x, y, flag} for the seat's avatar at positions 1 to 4, and {0, 0, 0} for any other
	 * position. '+' and '-' bind tighter than '>>', so with sw 240 and sz 32 the top and bottom x
	 * is (240 + 32 - 24) >> 1 = 124. The flag is 1 only for position 2.
	 */
	protected int[] seatPosition(int seatIndex) {
		int sw = screenWidth();
		int sh = screenHeight();
		int sz = UiAssets.avatarSize;
		int szH = UiAssets.avatarSize;
		Seat s;
		if ((s = (Seat)this.seats.elementAt(seatIndex)).position
				== 1) {
			return new int[]{
					sw + sz - 24 >> 1,
					sh - szH - 35, 0};
		} else if (s.position == 2) {
			return new int[]{
					sw - sz - 1,
					sh - szH - 15 >> 1, 1};
		} else if (s.position == 3) {
			return new int[]{
					sw + sz - 24 >> 1, 21, 0};
		} else if (s.position == 4) {
			return new int[]{
					sz + 1,
					sh - szH - 15 >> 1, 0};
		}
		return new int[]{0, 0, 0};
	}

	/**
	 * Draws each seat at its position: 1 bottom, 2 right, 3 top, 4 left. Missing avatars are
	 * loaded lazily from ImageCache. The turn highlight blinks with odd and even seconds in phase
	 * 1, and for position 1 only when watching. When drawNames is set, it adds the ready icon, a
	 * level frame (level - 1 of 9), the subtitle and the host icon.
	 */
	protected void drawSeats(Graphics g, boolean drawNames) {
		int sw = screenWidth();
		int sh = screenHeight();
		int n = this.seats.size();
		for (int i = 0; i < n; i++) {
			Seat s = (Seat)this.seats.elementAt(i);
			int sz = UiAssets.avatarSize;
			int szH = UiAssets.avatarSize;
			if (s.avatarId != -1 && s.avatar == null) {
				s.avatar = ImageCache.getInstance()
						.getImage(s.avatarId, (byte)1);
			}
			if (s.position == 1) {
				if (s.avatar != null) {
					g.drawImage(s.avatar,
							sw - 24 >> 1,
							sh - 35 - (sz >> 1), Graphics.VCENTER | Graphics.HCENTER);
				}
				if (watchedId != -1) {
					if (this.phase == 1
							&& this.turnIndex == i) {
						if (this.secondsLeft % 2 == 1) {
							g.setColor(16711680);
						} else {
							g.setColor(16777215);
						}
						g.drawRect(
								sw - sz - 24 >> 1,
								sh - szH - 35,
								sz, szH);
					}
				}
				if (drawNames) {
					if (s.state == 1) {
						g.drawImage(GameCanvas.readyIcon,
								sw - sz - 24 >> 1,
								sh - szH - 35, Graphics.TOP | Graphics.LEFT);
					}
					GeomUtil.drawFrame(g,
							sw + sz - 24 >> 1,
							sh - szH - 35, Graphics.TOP | Graphics.LEFT,
							GameCanvas.levelIcons,
							s.level - 1, 9);
					GameCanvas.textRenderer.drawString(g,
							s.subtitle,
							sw + sz - 24 >> 1,
							sh - szH - 15, Graphics.TOP | Graphics.LEFT);
					if (s.isHost) {
						g.drawImage(GameCanvas.hostIcon,
								(sw + sz - 24 >> 1)
										- 16,
								sh - szH - 35, Graphics.TOP | Graphics.LEFT);
					}
				}
				GameCanvas.textRenderer.draw(g, s.name,
						sw >> 1,
						sh - 35, sz + 24, Graphics.TOP | Graphics.HCENTER);
			} else if (s.position == 2) {
				if (s.avatar != null) {
					g.drawImage(s.avatar,
							sw - 1 - (sz >> 1),
							sh - 15 >> 1, Graphics.VCENTER | Graphics.HCENTER);
				}
				if (this.phase == 1
						&& this.turnIndex == i) {
					if (this.secondsLeft % 2 == 1) {
						g.setColor(16711680);
					} else {
						g.setColor(16777215);
					}
					g.drawRect(sw - sz - 1,
							sh - szH - 15 >> 1,
							sz, szH);
				}
				if (drawNames) {
					if (s.state == 1) {
						g.drawImage(GameCanvas.readyIcon,
								sw - 1,
								sh - szH - 15 >> 1,
								Graphics.TOP | Graphics.RIGHT);
					}
					GeomUtil.drawFrame(g,
							sw - sz - 25,
							sh - szH - 15 >> 1, Graphics.TOP | Graphics.LEFT,
							GameCanvas.levelIcons,
							s.level - 1, 9);
					GameCanvas.textRenderer.drawString(g,
							s.subtitle,
							sw - sz - 1,
							sh - szH + 25 >> 1,
							Graphics.TOP | Graphics.RIGHT);
					if (s.isHost) {
						g.drawImage(GameCanvas.hostIcon,
								sw - sz + 15,
								sh - szH - 15 >> 1,
								Graphics.TOP | Graphics.RIGHT);
					}
				}
				GameCanvas.textRenderer.draw(g, s.name,
						sw - 1,
						sh + szH - 15 >> 1,
						sz + 24, Graphics.TOP | Graphics.RIGHT);
			} else if (s.position == 3) {
				if (s.avatar != null) {
					g.drawImage(s.avatar,
							sw - 24 >> 1,
							21 + (szH >> 1), Graphics.VCENTER | Graphics.HCENTER);
				}
				if (this.phase == 1
						&& this.turnIndex == i) {
					if (this.secondsLeft % 2 == 1) {
						g.setColor(16711680);
					} else {
						g.setColor(16777215);
					}
					g.drawRect(sw - sz - 24 >> 1,
							21, sz, szH);
				}
				if (drawNames) {
					if (s.state == 1) {
						g.drawImage(GameCanvas.readyIcon,
								sw - sz - 24 >> 1,
								21, Graphics.TOP | Graphics.LEFT);
					}
					GeomUtil.drawFrame(g,
							sw + sz - 24 >> 1,
							21, Graphics.TOP | Graphics.LEFT,
							GameCanvas.levelIcons,
							s.level - 1, 9);
					GameCanvas.textRenderer.drawString(g,
							s.subtitle,
							sw + sz - 24 >> 1,
							41, Graphics.TOP | Graphics.LEFT);
					if (s.isHost) {
						g.drawImage(GameCanvas.hostIcon,
								(sw + sz - 24 >> 1)
										- 16, 21, Graphics.TOP | Graphics.LEFT);
					}
				}
				GameCanvas.textRenderer.draw(g, s.name,
						sw >> 1,
						21 + szH, sz + 24, Graphics.TOP | Graphics.HCENTER);
			} else if (s.position == 4) {
				if (s.avatar != null) {
					g.drawImage(s.avatar,
							1 + (sz >> 1),
							sh - 15 >> 1, Graphics.VCENTER | Graphics.HCENTER);
				}
				if (this.phase == 1
						&& this.turnIndex == i) {
					if (this.secondsLeft % 2 == 1) {
						g.setColor(16711680);
					} else {
						g.setColor(16777215);
					}
					g.drawRect(1,
							sh - szH - 15 >> 1,
							sz, szH);
				}
				if (drawNames) {
					if (s.state == 1) {
						g.drawImage(GameCanvas.readyIcon,
								1,
								sh - szH - 15 >> 1,
								Graphics.TOP | Graphics.LEFT);
					}
					GeomUtil.drawFrame(g,
							sz + 1,
							sh - szH - 15 >> 1, Graphics.TOP | Graphics.LEFT,
							GameCanvas.levelIcons,
							s.level - 1, 9);
					GameCanvas.textRenderer.drawString(g,
							s.subtitle,
							sz + 1,
							sh - szH + 25 >> 1,
							Graphics.TOP | Graphics.LEFT);
					if (s.isHost) {
						g.drawImage(GameCanvas.hostIcon,
								sz - 15,
								sh - szH - 15 >> 1,
								Graphics.TOP | Graphics.LEFT);
					}
				}
				GameCanvas.textRenderer.draw(g, s.name, 1,
						sh + szH - 15 >> 1,
						sz + 24, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Paints each seat's bubble near its position, using the same 1 to 4 layout as drawSeats.
	 */
	protected void drawSeatLabels(Graphics g) {
		int sw = screenWidth();
		int sh = screenHeight();
		int n = this.seats.size();
		for (int i = 0; i < n; i++) {
			Seat s;
			if ((s = (Seat)this.seats.elementAt(i)).position == 1) {
				s.bubble.paint(g, sw >> 1, sh - 40, Graphics.BOTTOM | Graphics.HCENTER);
			} else if (s.position == 2) {
				s.bubble.paint(g, sw - 50,
						(sh >> 1) - 20, Graphics.TOP | Graphics.HCENTER);
			} else if (s.position == 3) {
				s.bubble.paint(g, sw >> 1, 30, Graphics.TOP | Graphics.HCENTER);
			} else if (s.position == 4) {
				s.bubble.paint(g, 50, (sh >> 1) - 20, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

/* ===================== STATIC HELPERS ===================== */

	public static GameTable forMode(int mode) {
		GameTable screen = null;
		switch (mode) {
			case 1:  screen = BoardScreen.getInstance();      break;
			case 2:  screen = ChessScreen.getInstance();   break;
			case 3:  screen = ChessScreen2.getInstance(); break;
			case 4:  screen = HandSolver.getInstance();       break;
			case 5:  screen = MeldFinder.getInstance();      break;
			case 6:  screen = CardTable.getInstance();          break;
			case 7:  screen = ModeSevenScreen.getInstance();   break;
			case 8:  screen = ModeEightScreen.getInstance();   break;
			case 9:  screen = ModeNineScreen.getInstance();    break;
			case 10: screen = GameTableScreen.getInstance();         break;
		}
		return screen;
	}

	public static GameTable forCurrentMode() {
		return forMode(GameCanvas.gameMode);
	}

	/**
	 * Releases the resources of the mode in GameCanvas.gameMode, so it must run before gameMode
	 * changes.
	 */
	public static void releaseModeResources() {
		switch (GameCanvas.gameMode) {
			case 1:  BoardScreen.releaseModeResources();      break;
			case 2:  ChessScreen.releaseModeResources();   break;
			case 3:  ChessScreen2.releaseModeResources(); break;
			case 4:  HandSolver.releaseModeResources();       break;
			case 5:  MeldFinder.releaseModeResources();      break;
			case 6:  CardTable.releaseModeResources();          break;
			case 7:  ModeSevenScreen.releaseModeResources();   break;
			case 8:  ModeEightScreen.releaseModeResources();   break;
			case 9:  ModeNineScreen.releaseModeResources();    break;
			case 10: GameTableScreen.releaseModeResources();         break;
		}
	}

	/**
	 * First seat with a matching id, or null.
	 */
	public final Seat findSeatById(int userId) {
		int n = this.seats.size();
		for (int i = 0; i < n; i++) {
			Seat s;
			if ((s = (Seat)this.seats.elementAt(i)).id == userId) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Like findSeatById, but returns the index, or -1.
	 */
	public final int indexOfSeat(int userId) {
		int n = this.seats.size();
		for (int i = 0; i < n; i++) {
			if (((Seat)this.seats.elementAt(i)).id == userId) {
				return i;
			}
		}
		return -1;
	}

	public final void setPhase(int phase, byte[] data) {
		this.phase    = phase;
		this.tableState = data;
	}

	public final void setResult(byte resultType, byte[] resultData) {
		this.resultType = resultType;
		this.resultData  = resultData;
	}

	/**
	 * In phase 1 the clock restarts at the full turn limit and ranksGiven is recomputed from the
	 * seats; in any other phase ranking starts again from zero.
	 */
	public void prepareTurn() {
		if (this.phase == 1) {
			this.secondsLeft   = this.turnLimitMs / 1000;
			this.timeLeftMs    = this.turnLimitMs;
			this.gameStarted   = true;
			this.waitingServer  = false;
			this.timerRunning  = true;
			this.roundActive   = true;
			this.roundPaused   = false;
			byte rank = 1;
			int n = this.seats.size();
			for (int i = 0; i < n; i++) {
				// Counts how many ranks are already handed out: rank climbs once for each seat that
				// holds one, in any seat order, so with ranks 1 and 2 set ranksGiven becomes 2 and
				// the next assignRank gives 3. Seats reset to -1 add nothing.
				if (0 <
						((Seat)this.seats.elementAt(i)).rank) {
					rank++;
				}
			}
			this.ranksGiven = rank - 1;
		} else {
			this.ranksGiven = 0;
		}
	}

	/**
	 * Exchange sort by ascending position, so index order follows screen placement. Seats with
	 * equal positions may change order.
	 */
	public final void sortSeats() {
		int n = this.seats.size();
		for (int i = 0; i < n - 1; i++) {
			for (int j = i + 1; j < n; j++) {
				Seat a;
				Seat b;
				if ((a = (Seat)this.seats.elementAt(i))
						.position > (b = (Seat)this.seats.elementAt(j))
						.position) {
					this.seats.setElementAt(b, i);
					this.seats.setElementAt(a, j);
				}
			}
		}
	}

	/**
	 * Result 0 only ends the wait; any other value is treated as an accepted undo.
	 */
	public final void onUndoAnswer(int playerId, byte resultType) {
		if (resultType == 0) {
			this.waitingServer = false;
			GameCanvas.requestRepaint();
		} else {
			onUndoTaken(playerId);
		}
	}

	/**
	 * After an undo is answered, the undo item is switched off, a cooldown of 2 is set and the
	 * wait ends; onOpponentUndo does the same.
	 */
	protected void onUndoTaken(int playerId) {
		if (watchedId == -1) {
			if (this.activeMenu != null) {
				this.activeMenu.setItemEnabled(5, false);
			}
		}
		this.undoCooldown   = 2;
		this.waitingServer = false;
		GameCanvas.requestRepaint();
	}

	protected void onOpponentUndo(int playerId) {
		if (watchedId == -1) {
			if (this.activeMenu != null) {
				this.activeMenu.setItemEnabled(5, false);
			}
		}
		this.undoCooldown   = 2;
		this.waitingServer = false;
		GameCanvas.requestRepaint();
	}

	/**
	 * Emoticon choice: unless the base class opened input, the emotion text at that index is shown
	 * over the local seat and sent as chat. The index must be within GameCanvas.emotions.
	 */
	protected final void onMenuSelect(int index) {
		super.onMenuSelect(index);
		if (!this.inputOpen) {
			setSeatText(GameCanvas.currentUser.id,
					GameCanvas.emotions[index]);
			GameCanvas.connection.sendChat(GameCanvas.emotions[index]);
			this.emoticonOpen = false;
			refreshMenu();
			GameCanvas.requestRepaint();
		}
	}

	/**
	 * Only modes 1 to 3 have a machine opponent.
	 */
	public static boolean hasMachineOpponent(int mode) {
		switch (mode) {
			case 1:
			case 2:
			case 3:
				return true;
		}
		return false;
	}

	/**
	 * Maximum seats per mode, used for the table-full checks and the more-than-two test in
	 * markFirstSeat. Unknown modes give 0, which no seat count other than an empty table matches.
	 */
	public static int seatLimitFor(int mode) {
		switch (mode) {
			case 1:
			case 2:
			case 3:
				return 2;
			case 4:
			case 5:
			case 6:
				return 4;
			case 7:
			case 9:
				return 6;
			case 8:
			case 10:
				return 5;
		}
		return 0;
	}

	/**
	 * Full display name per mode; unknown modes give an empty string.
	 */
	public static String modeNameLong(int mode) {
		String name = "";
		switch (mode) {
			case 1:  name = "Caro";           break;
			case 2:  name = "Cờ tướng";       break;
			case 3:  name = "Cờ Vua";         break;
			case 4:  name = "Tiến lên miền Bắc"; break;
			case 5:  name = "Tiến lên miền Nam"; break;
			case 6:  name = "Phỏm";           break;
			case 7:  name = "3 Cây";          break;
			case 8:  name = "Xì dách";        break;
			case 9:  name = "Liêng";          break;
			case 10: name = "Xì tố";          break;
		}
		return name;
	}

	/**
	 * Abbreviated names for the same modes; unknown modes also give an empty string.
	 */
	public static String modeNameShort(int mode) {
		String name = "";
		switch (mode) {
			case 1:  name = "Caro";    break;
			case 2:  name = "C.Tướng"; break;
			case 3:  name = "Cờ Vua";  break;
			case 4:  name = "TLMB";    break;
			case 5:  name = "TLMN";    break;
			case 6:  name = "Phỏm";    break;
			case 7:  name = "3 Cây";   break;
			case 8:  name = "Xì dách"; break;
			case 9:  name = "Liêng";   break;
			case 10: name = "Xì tố";   break;
		}
		return name;
	}

	/**
	 * Counts seats whose state is not 3, the state assignRank and endGame give to seats out of
	 * play.
	 */
	protected final int countActiveSeats() {
		int count = 0;
		int n = this.seats.size();
		for (int i = 0; i < n; i++) {
			if (((Seat)this.seats.elementAt(i)).state != 3) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Picks the result text for a seat. Two-seat modes and modes 7 and 10 show win or loss from
	 * rank 1. Modes 8 and 9 show win for rank 1, loss for rank 0 and a draw otherwise. Every other
	 * mode shows the finishing place.
	 */
	public final void showResult(Seat seat) {
		String text = "";
		int minSeats = seatLimitFor(GameCanvas.gameMode);
		boolean headsUp = false;
		boolean drawCapable = false;
		if (minSeats == 2) {
			headsUp = true;
		} else {
			switch (GameCanvas.gameMode) {
				case 7:
				case 10:
					headsUp = true;
					break;
				case 8:
				case 9:
					drawCapable = true;
					break;
			}
		}
		if (headsUp) {
			if (seat.rank == 1) {
				text = "Thắng";
			} else {
				text = "Thua";
			}
		} else if (drawCapable) {
			if (seat.rank == 1) {
				text = "Thắng";
			} else if (seat.rank == 0) {
				text = "Thua";
			} else {
				text = "Hòa";
			}
		} else {
			switch (seat.rank) {
				case 1: text = "Về nhất"; break;
				case 2: text = "Về nhì";  break;
				case 3: text = "Về ba";   break;
				case 4: text = "Về bét";  break;
			}
			// In ranked modes the last finisher, the only seat still in play (assignRank marks it
			// finished only after this), is labelled last even if fewer than four are seated; rank
			// 1 is never relabelled.
			if (seat.rank > 1
					&& countActiveSeats() == 1) {
				text = "Về bét";
			}
		}
		// In ranked modes an unranked seat (rank 0 or below) gets no message.
		if (seat.rank > 0 || headsUp || drawCapable) {
			showSeatMessage(seat, text);
		}
	}

	/**
	 * Hands out the next rank, shows its text unless the game is ending, and only then gives the
	 * seat state 3. Because of that order, showResult still counts this seat as active.
	 */
	protected final void assignRank(int seatIndex, boolean endsGame) {
		this.ranksGiven++;
		Seat seat;
		(seat = (Seat)this.seats.elementAt(seatIndex))
				.rank = (byte)this.ranksGiven;
		if (!endsGame) {
			showResult(seat);
		}
		seat.state = 3;
	}

	/**
	 * Removes only the first matching id. activeIds must already exist.
	 */
	protected final void removeActiveId(int id) {
		int n = this.activeIds.size();
		for (int i = 0; i < n; i++) {
			if (((Integer)this.activeIds.elementAt(i)).intValue()
					== id) {
				this.activeIds.removeElementAt(i);
				return;
			}
		}
	}

	/**
	 * First seat holding rank 1, or null if none does.
	 */
	protected final Seat findWinner() {
		int n = this.seats.size();
		for (int i = 0; i < n; i++) {
			Seat s;
			if ((s = (Seat)this.seats.elementAt(i)).rank == 1) {
				return s;
			}
		}
		return null;
	}

        /**
         * Two-player layout: seat index 1 is drawn at the top (y = 1) and every other seat at the
         * bottom. The x is (sw + sz - boardWidth) >> 2, for example (240 + 32 - 176) >> 2 = 24.
         */
        protected final void drawSeatRow(Graphics g, int boardWidth) {
                int sw = screenWidth();
                int sh = screenHeight();
                int sz = UiAssets.avatarSize;

                for (int i = 0; i < this.seats.size(); i++) {
                        Seat seat = (Seat)this.seats.elementAt(i);
                        int ty;
                        if (i == 1) {
                                ty = 1;
                        } else {
                                ty = sh - UiAssets.avatarSize - 40;
                        }
                        if (this.phase == 1 && i == this.turnIndex && this.timerRunning
                                        && !vsMachine) {
                                int tw = GameCanvas.timerIcon.getWidth();
                                int th = GameCanvas.timerIcon.getHeight();
                                // The x of seat i's row uses quarter-width placement from screen
                                // width, icon size and the caller's boardWidth; the timer sits
                                // right-aligned at that point.
                                int tx = (sw + sz - boardWidth >> 2) + (tw >> 1) - 9;
                                g.drawImage(GameCanvas.timerIcon, tx, ty, Graphics.TOP | Graphics.RIGHT);
                                if (1000 * this.secondsLeft <= this.warnMs
                                                && this.secondsLeft % 2 == 1) {
                                        g.setColor(16711680);
                                } else {
                                        g.setColor(16777215);
                                }
                                g.drawRect(tx - tw - 1, ty - 1, tw + 1, th + 1);
                                g.setColor(0);
                                g.fillRect(tx - tw * (this.turnLimitMs / 1000 - this.secondsLeft)
                                                / (this.turnLimitMs / 1000), ty,
                                                tw * (this.turnLimitMs / 1000 - this.secondsLeft)
                                                                / (this.turnLimitMs / 1000),
                                                th);
                                GameCanvas.textRenderer.drawString(g, String.valueOf(this.secondsLeft),
                                                tx + 5, ty - 5, Graphics.TOP | Graphics.LEFT);
                        }
                        // Seats that are local or have an avatar id get an avatar and the turn
                        // highlight. The local avatar is centred half an avatar lower, while
                        // others hang from ty + 14.
                        if (seat.local || seat.avatarId != -1) {
                                if (seat.avatar == null) {
                                        seat.avatar = ImageCache.getInstance().getImage(
                                                        seat.avatarId, (byte)1);
                                }
                                if (seat.local && seat.avatar != null) {
                                        g.drawImage(seat.avatar, sw + sz - boardWidth >> 2,
                                                        ty + 14 + (UiAssets.avatarSize >> 1), Graphics.VCENTER | Graphics.HCENTER);
                                } else if (seat.avatar != null) {
                                        g.drawImage(seat.avatar, sw + sz - boardWidth >> 2,
                                                        ty + 14, Graphics.TOP | Graphics.HCENTER);
                                }
                                if (this.phase == 1 && i == this.turnIndex) {
                                        if (this.secondsLeft % 2 == 1) {
                                                g.setColor(16711680);
                                        } else {
                                                g.setColor(16777215);
                                        }
                                        g.drawRect((sw + sz - boardWidth >> 2)
                                                        - (UiAssets.avatarSize >> 1), ty + 14,
                                                        UiAssets.avatarSize, UiAssets.avatarSize);
                                }
                        }
                        GameCanvas.textRenderer.draw(g, seat.name, sw + sz - boardWidth >> 2,
                                        ty + 14 + UiAssets.avatarSize, UiAssets.avatarSize, Graphics.TOP | Graphics.HCENTER);
                }
        }

	/**
	 * Fills a new popup tagged listType with every seat except the current user, keyed by user id,
	 * for onListSelect to act on.
	 */
	private void buildSeatMenu(int listType) {
		this.popupList = new SelectList("Lựa chọn",
				GameCanvas.textRenderer, 131, 5,
				GameCanvas.canvas);
		this.popupList.setTag(listType);
		int n = this.seats.size();
		for (int i = 0; i < n; i++) {
			Seat s;
			if ((s = (Seat)this.seats.elementAt(i)).id
					!= GameCanvas.currentUser.id) {
				this.popupList.addItemFull(s.id, s.name,
						GameCanvas.playerIcons,
						s.iconFrame + 1, 3, false);
			}
		}
		this.popupList.layoutItems();
	}

	/**
	 * At a seated human table with no input open, a tap inside the 0 to 20 pixel square under the
	 * hint icon opens chat. The tap is still passed to the base class.
	 */
	public void handlePointer(int px, int py) {
		if (!isInputActive() && !vsMachine
				&& watchedId == -1) {
			if (px >= 0 && px <= 20 && py >= 0 && py <= 20) {
				this.inputField.clearText();
				this.inputField.setEditable(true);
                this.inputField.addInputFlags(TextField.ANY);
				this.inputLabel = "";
				this.inputMode = InputMode.CHAT_INPUT;
				this.inputOpen = true;
				refreshMenu();
				GameCanvas.requestRepaint();
			}
		}
		super.handlePointer(px, py);
	}

	/**
	 * Overridable. onShow calls it when ready is false and gives up on the table if ready stays
	 * false.
	 */
	protected void markReady() {
		this.ready = true;
	}
}
