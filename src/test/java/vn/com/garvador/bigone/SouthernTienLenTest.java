/*
 * Plays one game of mode 5 against a second player seated through seat, with both hands fixed by
 * the deal array, then starts a second game that ends at once. My moves are key presses, and the
 * peer's are move calls on its Wire. Each step waits until the client's MeldFinder shows the
 * effect: the hand's size, the pile, the turn or the seats' ranks.
 */
package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static vn.com.garvador.bigone.CardSteps.*;
import static vn.com.garvador.bigone.MidletHarness.*;

import org.junit.After;
import org.junit.Test;

import unnamed.Card;
import unnamed.MeldFinder;


/** Tiến lên miền Nam (mode 5) against a second player. */
public class SouthernTienLenTest {

	@After
	public void down() {
		stop();
	}

	@Test
	public void southernTienLen() throws Exception {
		// Three pairs in a row, a run and a 4; the peer holds a red 2.
		int[] mine = { 0, 1, 4, 5, 8, 9, 18, 26, 30, 34, 38, 42, 47 };
		int[] peers = { 51, 2, 3, 6, 7, 10, 11, 12, 13, 14, 15, 16, 17 };
		// The deal array is my 13 cards followed by the peer's 13.
		TableTest.Wire p = seat(5, concat(mine, peers));
		MeldFinder t = MeldFinder.getInstance();
		await("the deal", () -> cards(t).size() == 13 && t.gameStarted);
		paintCurrent();
		key(LEFT);
		key(UP);
		key(FIRE);
		await("my 4 played", () -> cards(t).size() == 12);
		move(p, 8, 0, 51);
		// turnIndex 0 means play has come back to me after the peer's card.
		await("the peer's 2", () -> pile(t).size() == 1 && t.turnIndex == 0);
		key(LEFT);
		key(UP);
		key(FIRE);
		// The ace is refused, so the hand stays at 12 cards.
		assertEquals("an ace does not beat a 2", 12, cards(t).size());
		key(DOWN);
		// Six RIGHT and UP pairs pick six cards, so the hand drops from 12 to 6.
		for (int i = 0; i < 6; i++) {
			key(RIGHT);
			key(UP);
		}
		key(FIRE);
		await("three pairs in a row beat the 2", () -> cards(t).size() == 6);
		// copyOfRange(peers, 1, 13) is the peer's 12 cards left after the 2 at index 0, which was
		// played above.
		move(p, 4, concat(new int[] { 4 }, java.util.Arrays.copyOfRange(peers, 1, 13)));
		Seat peer = t.findSeatById(p.id);
		await("the peer's place and the game's end", () -> peer.rank == 1 && !t.gameStarted);
		paintCurrent();
		// Next game: six pairs win at once.
		key(SOFT_LEFT);
		ready(p, new int[] { 0, 1, 8, 9, 16, 17, 24, 25, 32, 33, 40, 41, 48, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13, 14, 15, 18 });
		await("the instant win", () -> t.findSeatById(GameCanvas.currentUser.id).rank == 1 && peer.rank == 2);
	}
}
