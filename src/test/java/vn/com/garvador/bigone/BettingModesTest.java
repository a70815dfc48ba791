package vn.com.garvador.bigone;

import static vn.com.garvador.bigone.CardSteps.*;
import static vn.com.garvador.bigone.MidletHarness.*;

import org.junit.After;
import org.junit.Test;



/** 3 Cây, Xì dách, Liêng (modes 7 to 9) are the betting table of Xì tố; a round of Xì dách to its result, then the other player leaves. */
public class BettingModesTest {

	@After
	public void down() {
		stop();
	}

	@Test
	public void xiDachRound() throws Exception {
		// Mode 8 is Xì dách, the middle of modes 7 to 9.
		TableTest.Wire p = seat(8, new int[] { 0, 9, 16, 17 });
		GameTable t = GameTable.forCurrentMode();
		Seat me = t.findSeatById(GameCanvas.currentUser.id);
		Seat peer = t.findSeatById(p.id);
		await("the deal", () -> me.data.length > 0);
		await("my turn", () -> !t.waitingServer);
		key(SOFT_RIGHT);
		// The other player ranks 1 and the local player 0.
		await("the results", () -> peer.rank == 1 && me.rank == 0);
		paintCurrent();
		// the other player leaves: his seat goes (the frame's missing data ended the connection's reading)
		p.send(3, 0);
		// Only the local player's seat remains.
		await("the seat free", () -> t.seats.size() == 1);
		paintCurrent();
	}
}
