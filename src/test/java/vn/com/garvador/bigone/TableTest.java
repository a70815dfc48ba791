/*
 * Plays the lobby and table flows of the app against the in-process server, with Wire objects
 * acting as other players over real sockets. The class logs in once as table1, so each test starts
 * from the screen the last one left and first calls room, search or setScreen to reach a known
 * place. Client steps are key presses; results are checked through the server's store or through
 * the frames a Wire collects, each picked by its code. room, menu and hostWithGuest build the
 * common paths: the main menu's games entry, a game's first room, and the "Menu" rows chosen by
 * id.
 */
package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone.MidletHarness.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Store;
import unnamed.MessageFactory;

/** Games, lobby, tables before a game, invitations and private chat, against the stand-in server. */
public class TableTest {

	static final int DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static Store.User me;

	@BeforeClass
	public static void up() throws Exception {
		startApp();
		me = SocialSteps.login("table1");
	}

	@AfterClass
	public static void down() {
		stop();
	}

	/** A second player on the wire: logs in, sends requests, and collects what the server sends. */
	static final class Wire {
		final int id;
		private final DataOutputStream out;
		/**
		 * Filled by the reader thread and drained by next, which blocks on it with a timeout.
		 */
		private final LinkedBlockingQueue<Object[]> frames = new LinkedBlockingQueue<>();

		/**
		 * Registers the nick, connects, starts the reader and then logs in, waiting for reply 1; a
		 * Wire is logged in once the constructor returns.
		 */
		Wire(String nick) throws Exception {
			id = server.store.register(nick, "1234").id;
			Socket s = new Socket("127.0.0.1", server.port());
			out = new DataOutputStream(s.getOutputStream());
			DataInputStream in = new DataInputStream(s.getInputStream());
			Thread t = new Thread(() -> {
				try {
					// Each frame is a short code, an int length and that many bytes; the loop ends
					// silently when the stream fails or closes.
					while (true) {
						int code = in.readShort();
						byte[] p = new byte[in.readInt()];
						in.readFully(p);
						frames.add(new Object[] { code, p });
					}
				} catch (Exception e) {
					// closed
				}
			});
			// A daemon thread, so a reader still blocked on its socket does not keep the JVM
			// running after the tests.
			t.setDaemon(true);
			t.start();
			send(1, (byte) 1, nick, "1234");
			next(1);
		}

		void send(int code, Object... args) throws Exception {
			out.write(MessageFactory.frame(code, args));
		}

		/** The next frame of this code (others are skipped). */
		DataInputStream next(int code) throws Exception {
			// Polls in slices of 100 ms for up to 5 seconds. Frames of other codes are dropped for
			// good, so a later next cannot see them.
			long end = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < end) {
				Object[] f = frames.poll(100, TimeUnit.MILLISECONDS);
				if (f != null && (Integer) f[0] == code) {
					return new DataInputStream(new ByteArrayInputStream((byte[]) f[1]));
				}
			}
			throw new AssertionError("no frame " + code);
		}

		/** Creates a table of the game in its first room. */
		void createTable(int mode, String password) throws Exception {
			// Three requests, each waiting for its own reply. The second sends mode * 10 + 1,
			// which is 71 for mode 7.
			send(2, (byte) mode);
			next(2);
			send(10, (byte) (mode * 10 + 1), (short) 0);
			next(10);
			send(16, 500, password, (byte) 0);
			next(16);
		}
	}

	/** From the main menu: the games entry, the game (1..10) and its first room. */
	static void room(int mode) throws Exception {
		GameCanvas.setScreen(MainMenu.getInstance(), 0, true);
		key(FIRE);
		assertSame(LobbyScreen.getInstance(), GameCanvas.currentScreen);
		// The game's row is mode - 1 rows down from the first: mode 7 takes six DOWNs.
		for (int i = 1; i < mode; i++) {
			key(DOWN);
		}
		LobbyScreen lobby = LobbyScreen.getInstance();
		key(FIRE);
		// activeMenu becoming non-null shows that the room list has arrived.
		await("rooms", () -> lobby.activeMenu != null && !GameCanvas.waiting);
		unnamed.ListView rooms = lobby.activeMenu;
		key(FIRE);
		// The first FIRE on the room list enters the first room; the table list replaces that
		// menu.
		await("tables", () -> lobby.activeMenu != rooms && !GameCanvas.waiting);
	}

	static GameTable table() throws Exception {
		await("table", () -> GameCanvas.currentScreen instanceof GameTable && !GameCanvas.waiting);
		paintCurrent();
		return (GameTable) GameCanvas.currentScreen;
	}

	/** The social menu's search for a nick, from the main menu. */
	static void search(String nick) throws Exception {
		// Fetched before the search is sent, as in SocialTest's search.
		SearchResultScreen results = SearchResultScreen.getInstance();
		GameCanvas.setScreen(MainMenu.getInstance(), 0, true);
		SocialSteps.social(8);
		type(nick);
		key(SOFT_LEFT);
		SocialSteps.awaitScreen(results);
	}

	/** Creates a table of the game from its first room, with its lowest bet; a second player sits down. */
	static Wire hostWithGuest(int mode, String guest) throws Exception {
		room(mode);
		menu(2, -1);
		key(SOFT_LEFT);
		GameTable t = table();
		Wire w = new Wire(guest);
		// Request 12 carries the host's id and the mode. The await then makes sure the client has
		// seen the second seat before the test goes on.
		w.send(12, me.id, "", (byte) mode);
		w.next(12);
		await("second seat", () -> t.seats.size() == 2);
		return w;
	}

	/** Opens the "Menu" and picks the row of this id; then, unless item is -1, the item of that id in the list it opens. */
	static void menu(int id, int item) throws Exception {
		// The screen is taken before the keys, so the popup read below belongs to the screen the
		// Menu was opened on.
		Screen screen = GameCanvas.currentScreen;
		key(SOFT_LEFT);
		// At most 10 DOWNs; if the id is not found, FIRE picks whatever row is selected at the
		// time.
		for (int i = 0; i < 10 && screen.activeMenu.getSelectedId() != id; i++) {
			key(DOWN);
		}
		key(FIRE);
		for (int i = 0; item != -1 && i < 10 && screen.popupList.getSelectedId() != item; i++) {
			key(DOWN);
		}
		if (item != -1) {
			key(FIRE);
		}
	}

	@Test
	public void gameListRoomsTablesAndQuickPlay() throws Exception {
		Wire b = new Wire("table2");
		b.createTable(7, "");
		room(7);
		// Row 3 of the room's Menu seats me at b's table without choosing it from the list.
		menu(3, -1);
		GameTable t = table();
		assertSame(GameTable.forMode(7), t);
		assertEquals(2, t.seats.size());
		assertEquals("the host at a drawn place (1 to 4)", 4, t.findSeatById(b.id).position);
		// The frame with code 160 that reaches the host carries the id of the player who sat down,
		// here mine.
		assertEquals(me.id, b.next(160).readInt());
	}

	@Test
	public void createdTableHasItsHostSeated() throws Exception {
		room(1);
		menu(2, -1);
		assertSame(CreateRoomScreen.getInstance(), GameCanvas.currentScreen);
		key(FIRE);
		type("700");
		key(SOFT_LEFT);
		// The bet of 700 reaching GameTable.betAmount shows that the typed value went through.
		key(SOFT_LEFT);
		GameTable t = table();
		assertSame(GameTable.forMode(1), t);
		assertEquals(1, t.seats.size());
		assertTrue(((Seat) t.seats.elementAt(0)).isHost);
		assertEquals(700, GameTable.betAmount);
	}

	@Test
	public void joinWithPasswordThenWatchFromSearchAndSitDown() throws Exception {
		Wire b = new Wire("table3");
		b.createTable(2, "abc");
		room(2);
		key(FIRE);
		type("xyz");
		key(SOFT_LEFT);
		// The wrong password is refused with a dialog; the two FIREs close it and try the table
		// again.
		await("refusal", () -> GameCanvas.dialog != null);
		key(FIRE);
		key(FIRE);
		type("abc");
		key(SOFT_LEFT);
		assertEquals(2, table().seats.size());

		Wire c = new Wire("table4");
		c.createTable(3, "");
		Wire d = new Wire("table12");
		d.send(12, c.id, "", (byte) 3);
		d.next(12);
		// Takes d's frame with code 160 off c's queue, so the c.next(160) at the end returns my id
		// and not d's.
		c.next(160);
		search("table4");
		SocialSteps.choose(1);
		GameTable t = table();
		assertSame(GameTable.forMode(3), t);
		// choose(1) on the search result watches c's table, so watchedId is c and the two seats
		// are c and d.
		assertEquals(c.id, GameTable.watchedId);
		assertEquals(2, t.seats.size());
		d.send(3, 0);
		// Once d has left with request 3, a seat is free, and menu row 11 sits me down in it.
		await("a seat free", () -> t.seats.size() == 1);
		menu(11, -1);
		await("seated", () -> GameTable.watchedId == -1 && t.seats.size() == 2 && !GameCanvas.waiting);
		assertEquals(me.id, c.next(160).readInt());
	}

	@Test
	public void readyBetChatEmotionsAndKick() throws Exception {
		Wire b = hostWithGuest(4, "table5");
		GameTable t = (GameTable) GameCanvas.currentScreen;

		key(SOFT_RIGHT);
		// SOFT_RIGHT is the ready key: the guest gets a frame with code 162 carrying my id.
		assertEquals(me.id, b.next(162).readInt());

		key('h');
		type("hello");
		key(SOFT_LEFT);
		DataInputStream chat = b.next(164);
		assertEquals(me.id, chat.readInt());
		assertEquals("hello", chat.readUTF());

		// the bet prompt after a chat line opens a numbers-only editor, which froze on the chat text
		menu(2, 1);
		type("50");
		key(SOFT_LEFT);
		// 50 is under the table's lowest bet, so a dialog refuses it; FIRE closes it before 2000
		// is tried.
		assertNotNull("under the lowest bet", GameCanvas.dialog);
		key(FIRE);
		menu(2, 1);
		type("2000");
		key(SOFT_LEFT);
		assertEquals(2000, b.next(163).readInt());
		await("bet", () -> GameTable.betAmount == 2000);

		menu(1, -1);
		key(DOWN);
		// DOWN selects the second emotion, which the guest gets as chat text equal to
		// GameCanvas.emotions[1].
		key(SOFT_LEFT);
		chat = b.next(164);
		chat.readInt();
		assertEquals(GameCanvas.emotions[1], chat.readUTF());

		menu(2, 2);
		key(FIRE);
		// The frame with code 161 that tells of a kick carries the id of the kicked player, b
		// itself.
		assertEquals(b.id, b.next(161).readInt());
		await("kicked", () -> t.seats.size() == 1);
	}

	@Test
	public void muteAndNotificationsOffAndInviteList() throws Exception {
		// Set before the table is made, so these flags apply throughout this test.
		GameCanvas.currentUser.flags = 0x10;
		Wire b = hostWithGuest(5, "table6");
		GameTable t = (GameTable) GameCanvas.currentScreen;
		menu(2, 6);
		key(FIRE);
		menu(2, 7);
		await("invitations off", () -> server.store.lobby.invitesOff.contains(me.id));
		Store.Lobby.Table st = server.store.lobby.tables.get(server.store.lobby.tableOf.get(me.id));
		// The row 2/6 pick, confirmed with FIRE, is what put b on the server's muted list for this
		// table.
		assertTrue(st.muted.contains(b.id));
		menu(2, 3);
		key(FIRE);
		await("contact added", () -> GameCanvas.dialog != null);
		key(FIRE);
		menu(2, 4);
		key(FIRE);
		await("friend asked", () -> GameCanvas.dialog != null);
		key(FIRE);
		synchronized (server.store) {
			assertTrue(server.store.social.of(server.store.social.contacts, me.id).contains(b.id));
			assertTrue(server.store.social.of(server.store.social.requests, b.id).contains(me.id));
		}

		Wire c = new Wire("table7");
		menu(4, -1);
		await("invite list", () -> t.isPopupActive() && !GameCanvas.waiting);
		key(-1);
		key(FIRE);
		// Inviting from the list sends c a frame with code 165 that carries my id; c's join then
		// adds the third seat.
		DataInputStream inv = c.next(165);
		assertEquals(me.id, inv.readInt());
		c.send(12, me.id, "", (byte) 5);
		c.next(12);
		await("third seat", () -> t.seats.size() == 3);
		// Row 2/7 toggles invitations: the first pick turned them off, and this one turns them
		// back on.
		menu(2, 7);
		await("invitations on", () -> !server.store.lobby.invitesOff.contains(me.id));
	}

	@Test
	public void invitationWaitsAndIsCancelledThenTheNextIsAccepted() throws Exception {
		Wire b = new Wire("table8");
		room(7);
		// room(7) sets the game first, so choosing the player opens the invite screen.
		search("table8");
		SocialSteps.choose(1);
		assertSame(InviteScreen.getInstance(), GameCanvas.currentScreen);
		key(SOFT_RIGHT);
		assertSame(SearchResultScreen.getInstance(), GameCanvas.currentScreen);
		SocialSteps.choose(1);
		key(SOFT_LEFT);
		// Sending the invitation shows a wait box until it is answered or cancelled.
		assertTrue(GameCanvas.waiting);
		assertEquals(me.id, b.next(165).readInt());
		key(SOFT_RIGHT);
		assertFalse(GameCanvas.waiting);
		// Cancelling withdraws my waiting table, so b's later join to it is answered with a frame
		// coded 0.
		await("withdrawn", () -> !server.store.lobby.tableOf.containsKey(me.id));
		b.send(12, me.id, "", (byte) 7);
		b.next(0);
		// The next invitation, accepted, brings the table and closes the wait box.
		key(SOFT_LEFT);
		b.next(165);
		b.send(12, me.id, "", (byte) 7);
		assertEquals(2, table().seats.size());
	}

	@Test
	public void invitationBeforeAnyGameOpensTheGameList() throws Exception {
		new Wire("table13");
		// As after the start: no game chosen, no room entered.
		GameCanvas.gameMode = 0;
		// With no game and no room, choosing the player opens the game list instead of the invite
		// screen.
		GameCanvas.currentRoomId = -1;
		search("table13");
		SocialSteps.choose(1);
		assertSame(LobbyScreen.getInstance(), GameCanvas.currentScreen);
		key(SOFT_RIGHT);
		assertSame(SearchResultScreen.getInstance(), GameCanvas.currentScreen);
	}

	@Test
	public void acceptedInvitationBringsTheTableWhoseLobbyGoesBackToTheMainMenu() throws Exception {
		// As after the start: the main menu's games entry has not opened the lobby.
		java.lang.reflect.Field lobby = LobbyScreen.class.getDeclaredField("instance");
		lobby.setAccessible(true);
		// Clearing the private singleton field leaves no lobby, as if the games entry had never
		// been opened.
		lobby.set(null, null);
		Wire b = new Wire("table9");
		b.createTable(7, "pw");
		// Request 7 from b carries my id, 500, the mode 7 and -1, and shows me the invitation as a
		// dialog.
		b.send(7, me.id, 500, 7, -1);
		await("invitation", () -> GameCanvas.dialog != null);
		key(FIRE);
		// The wait box closes just before the reply's table is shown: wait for the inviter's seat itself.
		await("the invitation's table", () -> GameCanvas.currentScreen instanceof GameTable
				&& ((GameTable) GameCanvas.currentScreen).findSeatById(b.id) != null);
		GameTable t = table();
		assertSame(GameTable.forMode(7), t);
		assertEquals(2, t.seats.size());
		menu(10, -1);
		// The reply makes the new lobby: the test does not make one of its own.
		await("back in the room", () -> GameCanvas.currentScreen instanceof LobbyScreen && !GameCanvas.waiting);
		key(SOFT_RIGHT);
		await("the rooms", () -> !GameCanvas.waiting);
		key(SOFT_RIGHT);
		key(SOFT_RIGHT);
		assertSame(MainMenu.getInstance(), GameCanvas.currentScreen);
	}

	@Test
	public void nonHostMustBeReadyIn25Seconds() throws Exception {
		Wire b = new Wire("table10");
		b.createTable(9, "");
		room(9);
		key(FIRE);
		GameTable t = table();
		GameCanvas.timeout = 60000;
		t.tick(24000);
		assertEquals(GameTable.forMode(9), GameCanvas.currentScreen);
		t.tick(1000);
		t.tick(50);
		await("back in the room", () -> GameCanvas.currentScreen == LobbyScreen.getInstance() && !GameCanvas.waiting);
		assertEquals(me.id, b.next(161).readInt());
	}

	@Test
	public void leaveAndPlayAgainstTheMachine() throws Exception {
		room(10);
		menu(2, -1);
		key(SOFT_LEFT);
		table();
		menu(10, -1);
		await("back in the room", () -> GameCanvas.currentScreen == LobbyScreen.getInstance() && !GameCanvas.waiting);
		// Leaving must also clear my entry in the server's tableOf map.
		assertFalse(server.store.lobby.tableOf.containsKey(me.id));

		room(1);
		menu(2, -1);
		key(DOWN);
		key(DOWN);
		// Two DOWNs pick the third option on the create screen, which sets vsMachine and gives two
		// seats, mine and the machine's.
		key(FIRE);
		key(SOFT_LEFT);
		GameTable t = table();
		assertTrue(GameTable.vsMachine);
		assertEquals(2, t.seats.size());
		t.endGame();
		key(SOFT_LEFT);
		// After endGame, SOFT_LEFT starts again; phase returns to 0 once the wait is over.
		await("table again", () -> !GameCanvas.waiting && t.phase == 0);
		menu(10, -1);
		await("back in the room", () -> GameCanvas.currentScreen == LobbyScreen.getInstance() && !GameCanvas.waiting);
	}

	@Test
	public void privateChatFromTheUserPopupAndBack() throws Exception {
		Wire b = new Wire("table11");
		search("table11");
		SocialSteps.choose(2);
		Screen chat = GameCanvas.currentScreen;
		assertTrue(chat instanceof ChatScreen);
		key(FIRE);
		type("hello");
		key(SOFT_LEFT);
		// The frame with code 166 carries my id, a string that is skipped, and then the text.
		DataInputStream in = b.next(166);
		assertEquals(me.id, in.readInt());
		in.readUTF();
		assertEquals("hello", in.readUTF());

		GameCanvas.setScreen(MainMenu.getInstance(), 0, true);
		b.send(150, me.id, "hi");
		// A message from b with code 150 brings back the same ChatScreen instance, even from the
		// main menu.
		await("chat again", () -> GameCanvas.currentScreen == chat);
	}
}
