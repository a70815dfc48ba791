package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static vn.com.garvador.bigone.CardSteps.*;
import static vn.com.garvador.bigone.MidletHarness.*;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import unnamed.Card;
import unnamed.CardTable;


/** Phỏm (mode 6) against a second player. */
public class PhomTest {

	@After
	public void down() {
		stop();
	}

	/** Where the card is in my hand, -1 not there. */
	static int at(CardTable t, int code) {
		// Compares full card codes, so rank and suit must both match.
		Vector hand = (Vector) get(t, "hand");
		for (int i = 0; i < hand.size(); i++) {
			if (((Card) hand.elementAt(i)).getCode() == code) {
				return i;
			}
		}
		return -1;
	}

	/** Moves the cursor to the card and picks it up. */
	static void pick(CardTable t, int code) throws Exception {
		int at = at(t, code);
		// Each loop reads the cursor once and then presses a fixed number of keys, which assumes
		// every key moves one place. For a code not in the hand, at is -1.
		for (int i = (Integer) get(t, "cursor"); i > at; i--) {
			key(LEFT);
		}
		for (int i = (Integer) get(t, "cursor"); i < at; i++) {
			key(RIGHT);
		}
		key(UP);
	}

	/** The peer's next sight of my move, as its flags. */
	static int myMove(TableTest.Wire p) throws Exception {
		// Blocks until a move carrying my id arrives, skipping the peer's own moves.
		while (true) {
			DataInputStream m = p.next(110);
			if (m.readInt() == GameCanvas.currentUser.id) {
				return m.readInt();
			}
		}
	}

	/** The peer draws and plays a card; I draw (Nhận) and play the card drawn. */
	static void round(TableTest.Wire p, CardTable t, int peers, int mine) throws Exception {
		// Flags 2 is the peer's draw; flags 1, with the card's code, its discard.
		move(p, 2);
		move(p, 1, peers);
		await("my turn", () -> (Integer) get(t, "turnStep") == 2);
		// SOFT_RIGHT draws only once turnStep has reached 2.
		key(SOFT_RIGHT);
		assertEquals("my draw", 2, myMove(p));
		await("the drawn card", () -> at(t, mine) >= 0);
		pick(t, mine);
		key(FIRE);
		assertEquals("my discard", 1, myMove(p));
	}

	@Test
	public void phom() throws Exception {
		// Mine: a pair of 3s, three 4s, three 5s, 9 and K of hearts; the peer's first card is the 3 of diamonds.
		TableTest.Wire p = seat(6, new int[] { 0, 1, 4, 5, 6, 8, 9, 10, 27, 43, 2, 13, 17, 21, 25, 29, 33, 37, 41, 44, 46, 47 });
		CardTable t = CardTable.getInstance();
		Seat me = t.findSeatById(GameCanvas.currentUser.id);
		Seat peer = t.findSeatById(p.id);
		await("the deal", () -> ((Vector) get(t, "hand")).size() == 10);
		key(DOWN);
		key(SOFT_RIGHT);
		assertEquals("the sort ended the move", -1, get(t, "movingIndex"));
		pick(t, 43);
		key(FIRE);
		assertEquals("my discard", 1, myMove(p));
		paintCurrent();
		round(p, t, 44, 46);
		move(p, 2);
		move(p, 1, 2);
		await("my turn", () -> (Integer) get(t, "turnStep") == 2);
		pick(t, 0);
		pick(t, 1);
		key(FIRE);
		// 1 << 4 is 16, the flags the take sends.
		assertEquals("my take", 1 << 4, myMove(p));
		await("the 3 taken", () -> ((Vector) get(t, "hand")).size() == 10);
		paintCurrent();
		// The turn runs out: the 9 is played, the hand is all sets, and it is claimed (Ù).
		((GameTable) t).onTimeout();
		assertEquals("the 9 played", 1, myMove(p));
		await("the results", () -> me.rank == 1 && peer.rank == 2);
		assertEquals("my points", 36, me.data[0]);
		// Next game: four rounds, then I meld my 4s and 5s (Hạ bài), with nothing to lay off; the peer melds its 6s.
		key(SOFT_LEFT);
		ready(p, new int[] { 4, 5, 6, 8, 9, 10, 7, 27, 35, 43, 12, 13, 14, 1, 2, 3, 17, 21, 25, 44, 45, 46, 47, 48, 49, 50 });
		await("the deal", () -> ((Vector) get(t, "hand")).size() == 10 && at(t, 43) >= 0);
		pick(t, 43);
		key(FIRE);
		assertEquals("my discard", 1, myMove(p));
		round(p, t, 44, 45);
		round(p, t, 46, 47);
		round(p, t, 48, 49);
		await("the melds chosen", () -> (Integer) get(t, "turnStep") == 3);
		key(FIRE);
		assertEquals("my melds, nothing to lay off", 208, myMove(p));
		assertEquals("my lay-off done", 96, myMove(p));
		await("the peer's turn", () -> (Integer) get(t, "turnStep") == 0);
		move(p, 2);
		move(p, 1, 50);
		move(p, 80, 1, 3, 12, 13, 14);
		move(p, 96);
		// phase 2, together with both point counts above 0, marks a finished game.
		await("the points", () -> ((GameTable) t).phase == 2 && me.data[0] > 0 && peer.data[0] > 0);
		paintCurrent();
	}
}
