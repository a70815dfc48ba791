package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static vn.com.garvador.bigone.CardSteps.*;
import static vn.com.garvador.bigone.MidletHarness.*;

import org.junit.After;
import org.junit.Test;

import unnamed.GameTableScreen;


/** Xì tố (mode 10) against a second player. */
public class XiToTest {

	@After
	public void down() {
		stop();
	}

	@Test
	public void xiTo() throws Exception {
		// Two cards each, then one more each after the first round; the peer holds a pair of 7s.
		TableTest.Wire p = seat(10, new int[] { 0, 9, 16, 17, 20, 22 });
		GameTableScreen t = GameTableScreen.getInstance();
		Seat me = t.findSeatById(GameCanvas.currentUser.id);
		Seat peer = t.findSeatById(p.id);
		// The deal fills data.
		await("the deal", () -> me.data.length > 0);
		await("my turn", () -> !t.waitingServer);
		// A turn longer than the watchdog's window (20 s in play, 5.5 s here) keeps its connection:
		// the server's frames during the game re-arm the watchdog before it reconnects.
		Object connected = server.session(me.id);
		GameCanvas.timeout = 5500;
		// Ends as soon as the timeout is changed from 5500, or after 6 s at the latest. The
		// session check then decides.
		for (long end = System.currentTimeMillis() + 6000; GameCanvas.timeout <= 5500 && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		assertSame("no reconnect", connected, server.session(me.id));
		// a player who sat down during the game leaves: it is still my turn
		TableTest.Wire q = new TableTest.Wire("third10");
		q.send(12, me.id, "", (byte) 10);
		await("the third seat", () -> t.seats.size() == 3);
		q.send(3, 0);
		await("the third seat gone", () -> t.seats.size() == 2);
		assertEquals("my turn", 0, t.turnIndex);
		assertFalse(t.waitingServer);
		key(FIRE);
		// The upper bound is ten times the table bet: a bet of 500 shows "Cược (0-> 5000):".
		assertEquals("Cược (0-> " + GameTable.betAmount * 10 + "):", t.inputLabel);
		type("100");
		key(SOFT_LEFT);
		// My bet must reach the peer before the peer moves.
		p.next(110);
		move(p, 1, 0, 0, 0, 100);
		p.next(110);
		Thread.sleep(100);
		await("my turn", () -> !t.waitingServer);
		paintCurrent();
		key(SOFT_RIGHT);
		await("the results", () -> peer.rank == 1 && me.rank == 0);
		assertEquals("the peer's pair", 1, peer.data[0]);
		paintCurrent();
	}
}
