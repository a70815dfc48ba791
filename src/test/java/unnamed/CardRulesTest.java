/*
 * Exercises the card tables' rule code by setting fields on their singletons and calling it
 * directly: combo detection, beating a table play and instant wins for both Tiến lên variants,
 * reading a leader id from incoming bytes, and two Phỏm table cases. The app is started once for
 * the class and its first screen awaited, because the tests read GameCanvas.currentUser and
 * GameCanvas.canvas. Hands come from cards() and plays are judged by beats(), which loads the
 * table, the last play and the hand before asking isValidPlay.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.MidletHarness;

/** The card tables' own rules: Tiến lên miền Bắc (HandSolver), miền Nam (MeldFinder), Phỏm (CardTable). */
public class CardRulesTest {

	@BeforeClass
	public static void up() throws Exception {
		MidletHarness.startApp();
		// Waits for the first screen; the Phỏm tests then look up the current user's seat and the
		// canvas size.
		MidletHarness.await("the canvas", () -> GameCanvas.currentScreen != null);
	}

	@AfterClass
	public static void down() {
		MidletHarness.stop();
	}

	/** Cards as rank, suit pairs (rank 0..12 = 3..A, 2). */
	private static Vector cards(int... rs) {
		// Reads the arguments two at a time, so cards(5, 0, 5, 2) gives two 8s of suits 0 and 2;
		// an odd count throws ArrayIndexOutOfBoundsException on the last rank. The third Card byte
		// is always 0.
		Vector v = new Vector();
		for (int i = 0; i < rs.length; i += 2) {
			v.addElement(new Card((byte) rs[i], (byte) rs[i + 1], (byte) 0));
		}
		return v;
	}

	/** Whether play beats what lies on the table (-1 nothing), from a hand of the play plus rest. */
	private static boolean beats(CardGameScreen t, Vector table, Vector play, Vector rest) {
		// A null table means a lead: lastPlay becomes -1 and nothing is classified. Otherwise the
		// table's combo is classified by the same pickPlay as the play.
		t.tableCards = table;
		t.lastPlay = table == null ? -1 : t.pickPlay(table);
		// The hand is the play sorted, then rest, so the rule that a play may not leave only 2s
		// sees what would remain, e.g. playing a 6 with a single 2 as rest.
		t.cards = CardGameScreen.sortedCopy(play);
		for (int i = 0; i < rest.size(); i++) {
			t.cards.addElement(rest.elementAt(i));
		}
		return t.isValidPlay(t.pickPlay(play), play);
	}

	@Test
	public void northernCombosAndBeats() {
		HandSolver hs = HandSolver.getInstance();
		// A spare 3 that stays in hand, so each play leaves a card other than a 2 behind.
		Vector rest = cards(0, 0);
		assertEquals("a pair of mixed colours", -1, hs.pickPlay(cards(5, 0, 5, 2)));
		assertTrue("a straight may end in a 2 of another suit", hs.pickPlay(cards(10, 1, 11, 1, 12, 3)) != -1);
		assertFalse("a straight of mixed suits", hs.pickPlay(cards(3, 0, 4, 1, 5, 0)) != -1);
		assertTrue("a 2 beats a single", beats(hs, cards(11, 3), cards(12, 0), rest));
		assertTrue("four of a kind beats a single 2", beats(hs, cards(12, 3), cards(4, 0, 4, 1, 4, 2, 4, 3), rest));
		assertFalse("a pair of 2s is no single", beats(hs, cards(12, 0), cards(12, 2, 12, 3), rest));
		assertFalse("a lower single", beats(hs, cards(7, 2), cards(6, 2), rest));
		assertFalse("a play may not leave only 2s", beats(hs, null, cards(3, 0), cards(12, 1)));
		// Four 2s plus an 8; canAutoPlay reads cards alone, with no table set.
		hs.cards = cards(12, 0, 12, 1, 12, 2, 12, 3, 5, 0);
		assertTrue("four 2s win at once", hs.canAutoPlay());
	}

	@Test
	public void southernBeats() {
		MeldFinder mf = MeldFinder.getInstance();
		Vector rest = cards(0, 0);
		Vector threePairs = cards(2, 0, 2, 1, 3, 0, 3, 1, 4, 0, 4, 1);
		Vector fourPairs = cards(2, 0, 2, 1, 3, 0, 3, 1, 4, 0, 4, 1, 5, 0, 5, 1);
		assertEquals("consecutive pairs", 5, mf.pickPlay(threePairs));
		assertEquals("no run through a 2", -1, mf.pickPlay(cards(10, 0, 11, 0, 12, 0)));
		assertTrue("three pairs beat a single 2", beats(mf, cards(12, 3), threePairs, rest));
		assertFalse("three pairs do not beat a pair of 2s", beats(mf, cards(12, 0, 12, 1), threePairs, rest));
		assertTrue("four pairs beat four of a kind", beats(mf, cards(6, 0, 6, 1, 6, 2, 6, 3), fourPairs, rest));
		assertTrue("a higher suit of the same rank", beats(mf, cards(7, 1), cards(7, 3), rest));
		mf.cards = cards(0, 0, 0, 1, 2, 0, 2, 1, 4, 0, 4, 1, 6, 0, 6, 1, 8, 0, 8, 1, 10, 0, 10, 1, 12, 0);
		assertTrue("six pairs win at once", mf.canAutoPlay());
	}

	@Test
	public void resumedLeaderIdKeepsHighBytes() {
		HandSolver hs = HandSolver.getInstance();
		hs.tableCards = new Vector();
		// 0x9C has its top bit set, so as a Java byte it is negative; the expected id is bytes 1
		// to 3 joined as an unsigned value, which fails if any byte is sign-extended.
		hs.onData(new byte[] { 0, (byte) 0x9C, (byte) 0x80, 0x40, 0x10, 0x05 });
		assertEquals(0x9C8040, hs.nextPlayerId);
		MeldFinder mf = MeldFinder.getInstance();
		mf.tableCards = new Vector();
		mf.onData(new byte[] { 0, (byte) 0x9C, (byte) 0x80, 0x40, 0, 20 });
		assertEquals(0x9C8040, mf.nextPlayerId);
	}

	@Test
	public void watcherTapsEmptyHand() {
		CardTable ct = CardTable.getInstance();
		ct.resetSeats();
		ct.findSeatById(GameCanvas.currentUser.id).data = new byte[0];
		ct.setPhase(1, new byte[0]);
		ct.prepareTurn();
		int w = GameCanvas.canvas.getWidth();
		int h = GameCanvas.canvas.getHeight();
		ct.handlePointer(w / 2, h - 25);
	}

	@Test
	public void phomPlayedCardLeavesTheTakenCardUnderTheCursorTaken() throws Exception {
		CardTable ct = CardTable.getInstance();
		ct.resetSeats();
		ct.resetRound();
		// the taken 3 (flags 4 and 8) is under the cursor while the 9 is played
		Vector hand = cards(0, 0, 0, 1, 0, 2, 5, 0, 7, 2, 6, 3);
		((Card) hand.elementAt(2)).flags = 12;
		java.lang.reflect.Field f = CardTable.class.getDeclaredField("hand");
		f.setAccessible(true);
		f.set(ct, hand);
		f = CardTable.class.getDeclaredField("cursor");
		f.setAccessible(true);
		f.set(ct, 2);
		// The 9 sits at index 5, after the cursor, so removing it must leave index 2 and its flags
		// 12 untouched.
		ct.onServerMessage(GameCanvas.currentUser.id, 1, new byte[] { 27 }, 0);
		assertEquals(5, hand.size());
		assertEquals(12, ((Card) hand.elementAt(2)).flags);
	}
}
