package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static vn.com.garvador.bigone.CardSteps.*;
import static vn.com.garvador.bigone.MidletHarness.*;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.Test;

import unnamed.Card;
import unnamed.HandSolver;


/** Tiến lên miền Bắc (mode 4) against a second player. */
public class NorthernTienLenTest {

	@After
	public void down() {
		stop();
	}

	@Test
	public void northernTienLen() throws Exception {
		// I lead with all the clubs; the peer holds all the spades.
		TableTest.Wire p = seat(4, concat(suit(1, 0, 12), suit(0, 0, 12)));
		HandSolver t = HandSolver.getInstance();
		await("the deal", () -> cards(t).size() == 13 && t.gameStarted);
		key(UP);
		key(DOWN);
		key(DOWN);
		key(RIGHT);
		key(UP);
		assertEquals("the moved 3 went right", 0, ((Card) cards(t).elementAt(1)).rank);
		key(DOWN);
		key(SOFT_RIGHT);
		assertEquals("sorted again", 0, ((Card) cards(t).elementAt(0)).rank);
		key(LEFT);
		assertEquals("the sort ended the move", 0, ((Card) cards(t).elementAt(0)).rank);
		key(UP);
		key(RIGHT);
		key(RIGHT);
		key(UP);
		key(FIRE);
		assertEquals("a 3 and a 5 are no combination", 13, cards(t).size());
		key(DOWN);
		key(FIRE);
		await("my 3 played", () -> cards(t).size() == 12 && pile(t).size() == 1);
		move(p, 1);
		await("the trick clears", () -> pile(t).size() == 0 && (Integer) get(t, "centerKey") == 1);
		key(FIRE);
		key(FIRE);
		DataInputStream pass;
		// Skips the peer's copies of moves until one carries my id with flags 1. When the id
		// differs, || leaves the flags unread, and that message is dropped whole.
		do {
			pass = p.next(110);
		} while (pass.readInt() != GameCanvas.currentUser.id || pass.readInt() != 1);
		// The peer plays its 13 spades as one straight and is out.
		move(p, 4, 0xD4, 0);
		Seat peer = t.findSeatById(p.id);
		await("the peer's place", () -> peer.rank == 1 && t.findSeatById(GameCanvas.currentUser.id).rank == 2);
		// Next game: four 2s win at once.
		key(SOFT_LEFT);
		// 48 to 51 are rank 12 in all four suits (4 * 12 + suit).
		ready(p, concat(new int[] { 48, 49, 50, 51 }, suit(3, 0, 8), suit(0, 0, 11), new int[] { 1 }));
		await("the instant win", () -> t.findSeatById(GameCanvas.currentUser.id).rank == 1 && peer.rank == 2);
	}
}
