package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone.MidletHarness.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A lost connection is retried by WaitDialog's watchdog; cancelling a connect goes back to the start. */
public class ConnectionTest {

	@BeforeClass
	public static void up() throws Exception {
		startApp();
	}

	@AfterClass
	public static void down() {
		stop();
	}

	@Test
	public void lostConnectionIsRetriedAndCancelledConnectReturnsToStart() throws Exception {
		// -2 is DOWN, -5 FIRE and -7 the right soft key, the codes CardSteps names.
		key(-2);
		key(-5);
		type("tester2");
		key(-2);
		type("abcd");
		key(-2);
		type("abcd");
		key(-2);
		key(-5);
		await("main menu", () -> GameCanvas.currentScreen == MainMenu.getInstance());
		int id = GameCanvas.currentUser.id;

		// The server drops the connection; the next request waits until the watchdog finds it idle.
		server.session(id).close();
		await("lost connection", () -> server.session(id) == null);
		// The request is sent with the connection already gone, so it has to wait for the
		// watchdog.
		GameCanvas.sendRequest(MainMenu.getInstance(), 69, true, new Object[] { new Integer(id) });
		assertTrue(GameCanvas.waiting);
		// Advances the watchdog by 30000 ms at once, so the reconnect runs without real waiting.
		WaitDialog.getInstance().tick(30000);
		await("answer after the reconnect", () -> !GameCanvas.waiting);
		assertNotNull(server.session(id));
		assertTrue(GameCanvas.loggedIn);
		assertEquals(0, Connection.retryCount);
		key(-5);

		// No server: the connect request waits, and "Hủy" goes back to the start screen.
		Connection.clearSession();
		// With the server stopped the connect cannot complete, so the request stays waiting until
		// it is cancelled.
		server.stop();
		GameCanvas.setScreen(LoginScreen.getInstance(), 0, true);
		key(-2);
		key(-2);
		key(-5);
		assertTrue(GameCanvas.waiting);
		key(-7);
		assertFalse(GameCanvas.waiting);
		assertSame(StartScreen.getInstance(), GameCanvas.currentScreen);
		assertNull(GameCanvas.connection);
	}

	/** A reply's byte count past its end ends the read instead of spinning (issue 21.5). */
	@Test(timeout = 5000, expected = java.io.EOFException.class)
	public void bytesPastThePayloadsEndThrow() throws Exception {
		// Three bytes asked of a two-byte payload; the test fails if this does not throw within 5
		// s.
		new unnamed.DataReader(new byte[] { 1, 2 }).readBytes(3);
	}
}
