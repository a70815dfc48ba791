package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import unnamed.DataReader;
import unnamed.GeomUtil;
import unnamed.ListView;
import unnamed.TextInput;

/**
 * The way to a table: the games (request 2 chooses one), the rooms of the game (request 10 enters
 * one, 11 plays at once) and the tables of the room (12 joins one, 41 watches, 16 creates one, 4
 * reloads). The answers to 11, 12, 16, 41 and 7 bring the table (openTable).
 */
public final class LobbyScreen extends Screen {

	/**
	 * Height in pixels of one list row.
	 */
	private static final int ROW = 20;

	private static LobbyScreen instance;

	/** 0 the games, 1 the rooms of the game, 2 the tables of the room. */
	private int level;
	private final Vector rows = new Vector();
	/** Per row: the game, the room, or the table's host (requests 12 and 41 take a player's id). */
	private int[] ids = new int[0];
	private boolean[] locked = new boolean[0];
	private int selected;
	private int top;
	private final ListView roomMenu;
	private final ListView tableMenu;

	private LobbyScreen() {
		roomMenu = new ListView(GameCanvas.textRenderer, 5, GameCanvas.canvas);
		roomMenu.addItem(3, "Ch\u01a1i nhanh", false);
		roomMenu.addItem(4, "T\u1ea3i l\u1ea1i", false);
		roomMenu.layoutBuffer();
		tableMenu = new ListView(GameCanvas.textRenderer, 5, GameCanvas.canvas);
		tableMenu.addItem(1, "Xem ch\u01a1i", false);
		tableMenu.addItem(2, "T\u1ea1o b\u00e0n", false);
		tableMenu.addItem(3, "Ch\u01a1i nhanh", false);
		tableMenu.addItem(4, "T\u1ea3i l\u1ea1i", false);
		tableMenu.layoutBuffer();
		inputField = new TextInput(screenWidth() - 6, 17, GameCanvas.inputFont);
		inputField.attach(GameCanvas.canvas);
		// The game list goes back to the main menu, also after a table reached without it.
		setPreviousScreen(MainMenu.getInstance());
	}

	public static LobbyScreen getInstance() {
		if (instance == null) {
			instance = new LobbyScreen();
		}
		return instance;
	}

	/** Shows the list of the ten games, as the main menu opens it. */
	public void showGames() {
		level = 0;
		// No menu at the game level; refreshMenu also hides the left soft key there.
		activeMenu = null;
		rows.removeAllElements();
		ids = new int[10];
		locked = new boolean[10];
		for (int i = 0; i < 10; i++) {
			rows.addElement(GameTable.modeNameLong(i + 1));
			// Row i is game i + 1, so ids hold the modes 1 to 10.
			ids[i] = i + 1;
		}
		select(0);
		GameCanvas.showScreen(this, 2);
	}

	/** Asks again for the rooms or the tables shown. */
	public void reload() {
		// Rooms are reloaded by asking for the game again with request 2, tables by request 4; the
		// game list only needs showing again.
		if (level == 1) {
			GameCanvas.sendRequest(this, 2, true, new Object[] { new Integer(GameCanvas.gameMode) });
		} else if (level == 2) {
			GameCanvas.sendRequest(this, 4, true, new Object[] { new Integer(GameCanvas.currentRoomId) });
		} else {
			GameCanvas.showScreen(this, 1);
		}
	}

	/**
	 * Answer to 2: byte mode, int lowest bet, int highest bet, int points in the game, short n, n
	 * times (int room id, UTF name, short players).
	 */
	void setRooms(DataReader r) {
		GameCanvas.gameMode = r.readByte();
		// The two reads run left to right: the lowest bet, then the highest.
		GameCanvas.betRange = new int[] { r.readInt(), r.readInt() };
		GameCanvas.currentUser.points = r.readInt();
		int n = r.readShort();
		rows.removeAllElements();
		ids = new int[n];
		locked = new boolean[n];
		for (int i = 0; i < n; i++) {
			ids[i] = r.readInt();
			// The name is read before the player count, as in the answer, so a room of 12 players
			// shows as its name and "(12)".
			rows.addElement(r.readString() + " (" + r.readShort() + ")");
		}
		level = 1;
		select(0);
		activeMenu = roomMenu;
		GameCanvas.showScreen(this, 2);
	}

	/**
	 * Answer to 10 and 4: int room id, UTF room name, short n, n times (int host id, int table
	 * number, byte players, byte seats, int bet, byte password 1).
	 */
	void setTables(DataReader r) {
		GameCanvas.currentRoomId = r.readInt();
		GameCanvas.roomTitle = r.readString();
		int n = r.readShort();
		rows.removeAllElements();
		ids = new int[n];
		locked = new boolean[n];
		for (int i = 0; i < n; i++) {
			ids[i] = r.readInt();
			// The concatenation reads left to right, matching the answer: table number, players,
			// seats, bet. Table 3 with 2 of 4 players shows "3: 2/4, " and then the bet. The
			// password byte comes last.
			String text = "B\u00e0n " + r.readInt() + ": " + r.readByte() + "/" + r.readByte() + ", "
					+ GeomUtil.formatNumber(r.readInt(), '.') + "$";
			// Only 1 locks a table; a locked row ends in " *" and asks for a password when chosen.
			locked[i] = r.readByte() == 1;
			rows.addElement(locked[i] ? text + " *" : text);
		}
		level = 2;
		// The selection is kept across a reload while it is still in range, else it goes to the
		// first row.
		select(selected < n ? selected : 0);
		activeMenu = tableMenu;
		GameCanvas.showScreen(this, 2);
	}

	/**
	 * Answer to 11, 12, 16, 41 and 7, the table: int table number, int table id, int room id, UTF
	 * room name, int bet, byte password 1, byte against the machine 1, byte n, n seats (readSeat).
	 */
	static void openTable(int code, DataReader r) {
		if (code == 12 || code == 41) {
			// The game of the table asked for: search results and invitations may be of another game.
			GameCanvas.gameMode = RequestTracker.pending;
			RequestTracker.clear();
		}
		GameTable t = GameTable.forCurrentMode();
		// Only a watch (41) keeps the watchedId set before the request.
		if (code != 41) {
			GameTable.watchedId = -1;
		}
		t.tableNumber = r.readInt();
		GameCanvas.currentUser.roomId = r.readInt();
		GameCanvas.currentRoomId = r.readInt();
		GameCanvas.roomTitle = r.readString();
		int bet = r.readInt();
		GameTable.passwordSet = r.readByte() == 1;
		t.setVsMachine(r.readByte() == 1);
		// Against the machine, setVsMachine has seated the local player and the machine.
		if (!GameTable.vsMachine && GameTable.watchedId == -1) {
			// Against the machine neither of these runs, so the seats setVsMachine placed stay.
			// Otherwise a player starts from resetSeats and a watcher from clearSeats.
			t.resetSeats();
		} else if (!GameTable.vsMachine) {
			t.clearSeats();
		}
		int n = r.readByte();
		for (int i = 0; i < n; i++) {
			Seat s = readSeat(r);
			Seat mine = t.findSeatById(s.id);
			// A seat already present keeps its object; only the host flag is taken from the
			// answer.
			if (mine != null) {
				mine.isHost = s.isHost;
			} else {
				t.addSeat(s);
			}
		}
		// Sorted once all seats are in.
		t.sortSeats();
		t.setPhase(0, null);
		t.prepareTurn();
		t.setBetAndRedraw(bet);
		GameCanvas.showScreen(t, 2);
	}

	/**
	 * A seat: int id, UTF name, byte avatar, byte level, int money, int wins, byte position (1
	 * bottom .. 4 left, as the reader sees it), byte host 1, byte state (1 ready).
	 */
	static Seat readSeat(DataReader r) {
		int id = r.readInt();
		// Java evaluates arguments left to right, so the parameter order is the read order. The
		// last argument is computed, not read.
		Seat s = new Seat(id, r.readString(), r.readByte(), r.readByte(), r.readInt(), r.readInt(), r.readByte(),
				id == GameCanvas.currentUser.id);
		s.isHost = r.readByte() == 1;
		s.state = r.readByte();
		return s;
	}

	private void select(int i) {
		selected = i;
		// The rows that fit between the header and the 20 px soft key bar. On a 320 px screen with
		// a 40 px header, (320 - 40 - 20) / 20 = 13 rows.
		int visible = (screenHeight() - headerHeight - 20) / ROW;
		// top moves only as far as needed to keep the selected row in view.
		if (selected < top) {
			top = selected;
		} else if (selected >= top + visible) {
			top = selected - visible + 1;
		}
	}

	public void refreshMenu() {
		if (!isPopupActive()) {
			setSoftKeys(level == 0 ? -1 : 1, 1, 1, "Menu", "Tr\u1edf v\u1ec1", "Ch\u1ecdn");
		} else {
			super.refreshMenu();
		}
	}

	public void handleKey(int action) {
		int n = rows.size();
		// An empty list ignores the keys, which also keeps the modulo below from dividing by zero.
		if (n == 0) {
			return;
		}
		if (action == 0) {
			// Adding n before subtracting 1 keeps the result non-negative, so up from row 0 goes
			// to row n - 1.
			select((selected + n - 1) % n);
		} else if (action == 1) {
			select((selected + 1) % n);
		}
	}

	protected void onSelect() {
		if (selected >= rows.size()) {
			return;
		}
		int id = ids[selected];
		if (level == 0) {
			GameCanvas.sendRequest(this, 2, true, new Object[] { new Integer(id) });
		} else if (level == 1) {
			// The second argument is always 0.
			GameCanvas.selectedRoom = id;
			GameCanvas.sendRequest(this, 10, true, new Object[] { new Integer(id), new Integer(0) });
		} else if (locked[selected]) {
			showPrompt(TextField.ANY, "M\u1eadt kh\u1ea9u b\u00e0n ch\u01a1i:", InputMode.PASSWORD);
		} else {
			join(id, "");
		}
	}

	private void join(int hostId, String password) {
		GameTable.watchedId = -1;
		GameCanvas.sendRequest(this, 12, true,
				new Object[] { new Integer(hostId), password, new Byte((byte) GameCanvas.gameMode) });
	}

	protected void onInputSubmit(String text) {
		// The password prompt is opened only for a locked table row, so selected is still that
		// row.
		join(ids[selected], text);
	}

	protected void onMenuAction(int id) {
		if (id == 1 && selected < rows.size()) {
			// Set before the request, so openTable keeps it for code 41.
			GameTable.watchedId = ids[selected];
			GameCanvas.sendRequest(this, 41, true,
					new Object[] { new Integer(ids[selected]), new Byte((byte) GameCanvas.gameMode) });
		} else if (id == 2) {
			CreateRoomScreen c = CreateRoomScreen.getInstance();
			c.setPreviousScreen(this);
			GameCanvas.showScreen(c, 2);
		} else if (id == 3) {
			GameCanvas.sendRequest(this, 11, true, null);
		} else if (id == 4) {
			reload();
		}
	}

	protected void onClear() {
		// Back from the tables asks for the rooms again with request 2; back from the rooms
		// rebuilds the game list locally; from the games, the previous screen is the main menu.
		if (level == 2) {
			GameCanvas.sendRequest(this, 2, true, new Object[] { new Integer(GameCanvas.gameMode) });
		} else if (level == 1) {
			showGames();
		} else {
			goBack();
		}
	}

	public void paint(Graphics g) {
		paintBackground(g);
		paintTitle(g, level == 0 ? "Ch\u1ecdn tr\u00f2 ch\u01a1i" : level == 1 ? GameTable.modeNameLong(GameCanvas.gameMode)
				: GameCanvas.roomTitle);
		int y = headerHeight;
		int w = screenWidth();
		int bottom = screenHeight() - 20;
		// Only whole rows above the soft key bar are drawn.
		for (int i = top; i < rows.size() && y + ROW <= bottom; i++, y += ROW) {
			if (i == selected) {
				g.setColor(0x9C4E00);
				g.fillRect(0, y, w, ROW);
			}
			GameCanvas.textRenderer.drawString(g, (String) rows.elementAt(i), 4, y + (ROW >> 1),
					Graphics.LEFT | Graphics.VCENTER);
		}
		if (rows.size() == 0) {
			// The empty-list line is drawn where the first row would be.
			GameCanvas.textRenderer.drawString(g, "Ch\u01b0a c\u00f3 b\u00e0n n\u00e0o", w >> 1, y + (ROW >> 1),
					Graphics.HCENTER | Graphics.VCENTER);
		}
		paintSoftKeys(g);
		paintPopups(g);
	}
}
