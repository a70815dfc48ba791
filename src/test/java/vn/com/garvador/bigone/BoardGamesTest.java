package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone.MidletHarness.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.BoardCoords;

/** Caro, Cờ tướng and Cờ vua at a table with a second player on the wire (TableTest.Wire). */
public class BoardGamesTest {

	/**
	 * Key codes as the canvas receives them.
	 */
	static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	@BeforeClass
	public static void up() throws Exception {
		startApp();
		SocialSteps.login("board1");
	}

	@AfterClass
	public static void down() {
		stop();
	}

	/** The wire player creates a table of the game, the local player joins it, both get ready: the wire player moves first. */
	static GameTable play(TableTest.Wire b, int mode) throws Exception {
		b.createTable(mode, "");
		TableTest.room(mode);
		row(b.id);
		key(FIRE);
		GameTable t = TableTest.table();
		// The wire player gets ready first, then the local player by the soft key.
		b.send(32, (byte) 1, 0);
		key(SOFT_RIGHT);
		await("the game", () -> t.phase == 1 && t.gameStarted);
		return t;
	}

	/** A private field the screen keeps (static when o is null). */
	static Object field(Class<?> c, Object o, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void keys(int... codes) throws Exception {
		for (int k : codes) {
			key(k);
		}
	}

	/** Selects the lobby's row of the table of this host. */
	static void row(int hostId) throws Exception {
		int[] hosts = (int[]) field(LobbyScreen.class, LobbyScreen.getInstance(), "ids");
		// The loop has no bound, so a host missing from the list ends in
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; hosts[i] != hostId; i++) {
			key(DOWN);
		}
	}

	/** From the end of a game: continue, both ready, the next game. */
	static void again(TableTest.Wire b, GameTable t) throws Exception {
		key(SOFT_LEFT);
		await("the table's lobby", () -> t.phase == 0);
		b.send(32, (byte) 1, 0);
		key(SOFT_RIGHT);
		await("the next game", () -> t.phase == 1);
	}

	/** The wire player's move; returns when the local player's turn has come. */
	static void move(TableTest.Wire b, GameTable t, int... data) throws Exception {
		// Each value is cut to a byte, so values over 127 come out negative.
		byte[] d = new byte[data.length];
		for (int i = 0; i < d.length; i++) {
			d[i] = (byte) data[i];
		}
		b.send(110, 0, d, 0);
		await("our turn", () -> t.turnIndex == 0);
	}

	/** After a local move: its echo from the server. */
	static void moved(GameTable t) throws Exception {
		await("the move sent", () -> t.turnIndex == 1 && !t.waitingServer);
	}

	@Test
	public void caroStonesByKeyAndByTapFiveInARowWinsAndTheLineIsDrawn() throws Exception {
		TableTest.Wire b = new TableTest.Wire("board2");
		GameTable t = play(b, 1);
		// the cursor follows the other player's stone: one down from it and fire
		for (int i = 0; i < 4; i++) {
			// The wire player's stones go on row 0 and ours one below on row 1, in columns 0 to 3.
			move(b, t, i, 0);
			keys(DOWN, FIRE);
			moved(t);
		}
		// This stone is far from row 1, so our fifth stone in that row decides the game.
		move(b, t, 14, 14);
		// cell (4, 1) by a tap: the board is 173 px under the 18 px top bar, its cells 11 px from 4 px in
		int sx = ((t.screenWidth() - 173) >> 1) + 4;
		int sy = ((t.screenHeight() + 18 - 173) >> 1) + 4;
		display().pointerPressed(sx + 4 * 11 + 5, sy + 11 + 5);
		flush();
		await("the end", () -> t.phase == 2);
		assertEquals(1, t.resultType);
		assertEquals(0x12, t.resultData[2]);
		assertEquals(1, t.findSeatById(GameCanvas.currentUser.id).rank);
		assertEquals(0, t.findSeatById(b.id).rank);
		// the line grows over the first second of the end
		Thread.sleep(1300);
		// After 1.3 s the line is fully drawn. (sx + 20, sy + 15) lies in row 1, between the
		// middles of columns 1 and 2, on the line.
		assertEquals(0xff0000, pixel(paintCurrent(), sx + 20, sy + 15));
	}

	/** Opens the table's "Menu" and picks the row of this id. */
	static void menuItem(Screen t, int id) throws Exception {
		key(SOFT_LEFT);
		// If ten steps pass without reaching the id, fire takes whatever row is selected.
		for (int i = 0; i < 10 && t.activeMenu.getSelectedId() != id; i++) {
			key(DOWN);
		}
		key(FIRE);
	}

	/** Taps a square of the chess board (0 = a8) as Black sees it, turned round. */
	static void tapChess(GameTable t, int square) throws Exception {
		int x = (Integer) field(t.getClass(), null, "boardX");
		int y = (Integer) field(t.getClass(), null, "boardY");
		int cell = (Byte) field(t.getClass(), null, "cellSize");
		// s = 63 - square turns the board round: square 3 (d8) becomes s = 60, column 4 of row 7
		// on screen.
		int s = 63 - square;
		display().pointerPressed(x + (s & 7) * cell + cell / 2, y + (s >> 3) * cell + cell / 2);
		flush();
	}

	@Test
	public void chessMovesByKeyAndTapMateWinsAndRepetitionDraws() throws Exception {
		TableTest.Wire b = new TableTest.Wire("board3");
		GameTable t = play(b, 3);
		move(b, t, 53, 45, 0, 0, 'P');
		// the cursor starts on e7 as Black sees it: the pawn to e5 by keys
		keys(FIRE, UP, UP, FIRE);
		moved(t);
		move(b, t, 54, 38, 0, 0, 'P');
		// With f2 to f3 (53 to 45) and g2 to g4 (54 to 38) played, the queen from d8 (3) to h4
		// (39) mates.
		tapChess(t, 3);
		tapChess(t, 39);
		await("mate", () -> t.phase == 2);
		assertEquals(1, t.findSeatById(GameCanvas.currentUser.id).rank);
		assertEquals(0, t.findSeatById(b.id).rank);

		// the h-pawn runs down and promotes, taking on h1, to a knight from the popup
		again(b, t);
		// White's a-pawn only passes the turn. Black's h-pawn goes h7, h5, h4, h3, takes on g2 and
		// then on h1 (63).
		int[] white = {48, 40, 40, 32, 32, 24, 24, 16, 16, 9};
		int[] black = {15, 31, 31, 39, 39, 47, 47, 54, 54, 63};
		for (int i = 0; i < 10; i += 2) {
			move(b, t, white[i], white[i + 1], 0, 0, 'P');
			tapChess(t, black[i]);
			tapChess(t, black[i + 1]);
			// The last taps reach h1 and open the promotion popup; the move is sent only after the
			// choice below.
			if (i < 8) {
				moved(t);
			}
		}
		// Two steps down pick the third row of the popup.
		keys(DOWN, DOWN, FIRE);
		moved(t);
		assertEquals(1, ((unnamed.ChessBoard) field(t.getClass(), t, "board")).pieceType(63));
		// Item 6 resigns, as in the next test.
		menuItem(t, 6);
		await("resigned", () -> t.phase == 2);

		// the knights go out and back twice, the third repetition is a draw
		again(b, t);
		// Each round trip is White g1 to f3 and back, and Black g8 to f6 and back. After the
		// second trip the start position stands for the third time, and the game ends without an
		// echo to await.
		for (int i = 0; i < 2; i++) {
			move(b, t, 62, 45, 0, 0, 'N');
			tapChess(t, 6);
			tapChess(t, 21);
			moved(t);
			move(b, t, 45, 62, 0, 0, 'N');
			tapChess(t, 21);
			tapChess(t, 6);
			if (i == 0) {
				moved(t);
			}
		}
		await("the draw", () -> t.phase == 2);
		assertEquals(-1, t.findSeatById(GameCanvas.currentUser.id).rank);
	}

	@Test
	public void undoDrawOfferResignTimeoutAndAWatcherSeesThePosition() throws Exception {
		TableTest.Wire b = new TableTest.Wire("board4");
		GameTable t = play(b, 1);
		// no move of its own to take back: refused
		b.send(151);
		// The same reply answers the refusal, the undo and each draw offer; only its first byte
		// differs.
		assertEquals(0, b.next(130).readByte());
		move(b, t, 0, 0);
		keys(DOWN, FIRE);
		moved(t);
		// undo: the stone is taken back and it is our turn again; the item waits for the cooldown
		menuItem(t, 5);
		await("the undo", () -> t.turnIndex == 0 && !t.waitingServer);
		assertEquals(2, t.undoCooldown);
		assertFalse(t.activeMenu.isItemEnabled(5));
		assertEquals(2, b.next(130).readByte());
		// four draw offers, then the item is off
		for (int i = 0; i < 4; i++) {
			assertTrue(t.activeMenu.isItemEnabled(7));
			menuItem(t, 7);
			assertEquals(3, b.next(130).readByte());
		}
		assertFalse(t.activeMenu.isItemEnabled(7));
		menuItem(t, 6);
		await("resigned", () -> t.phase == 2);
		assertEquals(0, t.findSeatById(GameCanvas.currentUser.id).rank);

		// the turn runs out while the menu is open: the game is lost, the menu closes and keys still work
		again(b, t);
		move(b, t, 5, 5);
		key(SOFT_LEFT);
		// With one millisecond left, the turn times out while the menu is open.
		t.timeLeftMs = 1;
		await("timed out", () -> t.phase == 2);
		// A key after the timeout must still reach the table, with no popup left.
		key(DOWN);
		assertFalse(t.isPopupActive());
		assertEquals(0, t.findSeatById(GameCanvas.currentUser.id).rank);

		// two players of Cờ tướng on the wire, we watch: the position with its last move comes in, then the moves,
		// and the end takes us back to the table's lobby
		TableTest.Wire c = new TableTest.Wire("board5");
		TableTest.Wire d = new TableTest.Wire("board6");
		c.createTable(2, "");
		d.send(12, c.id, "", (byte) 1);
		d.next(12);
		c.send(32, (byte) 1, 0);
		d.send(32, (byte) 1, 0);
		c.next(113);
		// c's first move, from (1, 7) to (4, 7), is the last move a watcher is sent.
		c.send(110, 0, new byte[] {(byte) BoardCoords.toIndex(1, 7), (byte) BoardCoords.toIndex(4, 7)}, 0);
		d.next(110);
		TableTest.room(2);
		row(c.id);
		menuItem(LobbyScreen.getInstance(), 1);
		await("the game in play", () -> GameCanvas.currentScreen instanceof unnamed.ChessScreen
				&& ((GameTable) GameCanvas.currentScreen).phase == 1);
		GameTable w = (GameTable) GameCanvas.currentScreen;
		assertEquals(4, field(w.getClass(), w, "dstCol"));
		unnamed.Board pieces = (unnamed.Board) field(w.getClass(), w, "board");
		assertEquals(5, pieces.pieceAt(4, 7).getType());
		// the other player's move, in its own view, turned round for us
		d.send(110, 0, new byte[] {(byte) BoardCoords.toIndex(1, 7), (byte) BoardCoords.toIndex(4, 7)}, 0);
		await("the next move", () -> pieces.pieceAt(4, 2) != null && pieces.pieceAt(4, 2).getColor() == 1);
		c.send(38, 0);
		await("back in the table's lobby", () -> w.phase == 0);
	}

	/** The text over a seat. */
	static String bubble(GameTable t, int id) throws Exception {
		return (String) field(SeatBubble.class, t.findSeatById(id).bubble, "text");
	}

	/** Taps (just above) the point (col, row) of the Cờ tướng board: 146 x 162 px under the top bar, points 16 px apart from 9 px in. */
	static void tapPoint(GameTable t, int col, int row) throws Exception {
		// x starts 9 px in but y only 5 px, so each tap lands a little above its point.
		display().pointerPressed(((t.screenWidth() - 146) >> 1) + 9 + col * 16, ((t.screenHeight() + 18 - 162) >> 1) + 5 + row * 16);
		flush();
	}

	@Test
	public void chineseChessAgainstTheMachineIllegalMoveCheckAndMate() throws Exception {
		TableTest.room(2);
		TableTest.menu(2, -1);
		keys(DOWN, DOWN, FIRE, SOFT_LEFT);
		GameTable t = TableTest.table();
		key(SOFT_RIGHT);
		await("the game", () -> t.phase == 1 && t.gameStarted);
		// The machine sits with id -1.
		int me = GameCanvas.currentUser.id;
		// the cursor starts on the left chariot: to the left cannon and up three points, by keys
		keys(RIGHT, UP, UP, FIRE, UP, UP, UP, FIRE);
		await("the machine's move", () -> t.turnIndex == 0);
		// by taps: a cannon does not go diagonally; to the middle file it checks
		tapPoint(t, 1, 4);
		tapPoint(t, 2, 5);
		assertEquals("Nước đi không hợp lệ!", bubble(t, me));
		tapPoint(t, 4, 4);
		assertEquals("Chiếu tướng!", bubble(t, me));
		await("the machine's move", () -> t.turnIndex == 0);
		tapPoint(t, 0, 9);
		tapPoint(t, 0, 7);
		await("the machine's move", () -> t.turnIndex == 0);
		// the machine's general has nowhere to go
		tapPoint(t, 0, 7);
		tapPoint(t, 3, 7);
		await("mate", () -> t.phase == 2);
		assertEquals(1, t.findSeatById(me).rank);
		assertEquals(0, t.findSeatById(-1).rank);
	}
}
