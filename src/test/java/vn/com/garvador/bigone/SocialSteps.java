package vn.com.garvador.bigone;

import static vn.com.garvador.bigone.MidletHarness.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import stubs.Store;

/** Steps the social tests share: log in by keys, open a social-menu item, a second client on the wire. */
final class SocialSteps {

	/**
	 * The same key codes as CardSteps.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private SocialSteps() {
	}

	/** Registers nick (password 1234) on the server and logs in from the start screen. */
	static Store.User login(String nick) throws Exception {
		// The password 1234 matches the one ask sends.
		Store.User u = server.store.register(nick, "1234");
		key(FIRE);
		type(nick);
		key(DOWN);
		type("1234");
		key(DOWN);
		key(FIRE);
		await("main menu", () -> GameCanvas.currentScreen == MainMenu.getInstance());
		return u;
	}

	/** Back to the main menu once the last reply has come, with no dialog open. */
	static void home() throws Exception {
		await("the last reply", () -> !GameCanvas.waiting);
		GameCanvas.dialog = null;
		GameCanvas.setScreen(MainMenu.getInstance(), 0, true);
	}

	/** From the main menu, the social menu's item (0 wall, 1 notifications, 2 messages, 6 my albums, 7 hot albums). */
	static void social(int item) throws Exception {
		java.lang.reflect.Field f = MainMenu.class.getDeclaredField("grid");
		f.setAccessible(true);
		unnamed.GridList entries = (unnamed.GridList) f.get(MainMenu.getInstance());
		// At most three DOWNs to reach grid index 1; none if it is already selected.
		for (int i = 0; i < 3 && entries.getSelectedIndex() != 1; i++) {
			key(DOWN);
		}
		key(FIRE);
		// The social menu is four columns wide: item 6 is one DOWN and two RIGHTs.
		for (int i = 0; i < item / 4; i++) {
			key(DOWN);
		}
		for (int i = 0; i < item % 4; i++) {
			key(RIGHT);
		}
		key(FIRE);
	}

	/** Waits for the screen a reply shows. */
	static void awaitScreen(Screen s) throws InterruptedException {
		await(s.getClass().getSimpleName(), () -> GameCanvas.currentScreen == s && !GameCanvas.waiting);
		// The wait overlay closes just before the reply fills the screen.
		Thread.sleep(150);
	}

	/** Opens the left-soft "Menu" and picks the entry with this id. */
	static void menu(int id) throws Exception {
		key(SOFT_LEFT);
		// At most ten DOWNs; if the id never comes up, FIRE takes whatever row is selected.
		for (int i = 0; i < 10 && GameCanvas.currentScreen.activeMenu.getSelectedId() != id; i++) {
			key(DOWN);
		}
		key(FIRE);
	}

	/** Fire on the selected row, then the choice with this id in its "Lựa chọn" list. */
	static void choose(int id) throws Exception {
		key(FIRE);
		pick(id);
	}

	/** The choice with this id in the open "Lựa chọn" list. */
	static void pick(int id) throws Exception {
		// At most ten DOWNs; if the id is never reached, FIRE takes the current choice.
		for (int i = 0; i < 10 && GameCanvas.currentScreen.popupList.getSelectedId() != id; i++) {
			key(DOWN);
		}
		key(FIRE);
	}

	/** A second client: logs nick in over the wire, sends one request and returns the reply's payload. */
	static DataInputStream ask(String nick, int code, Object... args) throws IOException {
		try (Socket s = new Socket("127.0.0.1", server.port())) {
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			DataInputStream in = new DataInputStream(s.getInputStream());
			// Every call logs in again on a new socket; code 1 carries the byte 1, the nick and
			// the password.
			out.write(unnamed.MessageFactory.frame(1, new Object[] { Byte.valueOf((byte) 1), nick, "1234" }));
			replyOf(in, 1);
			out.write(unnamed.MessageFactory.frame(code, args));
			return replyOf(in, code);
		}
	}

	/**
	 * A frame is a short code, an int length and that many payload bytes. Replies with other codes
	 * are skipped. A socket closed first makes readShort or readFully throw EOFException.
	 */
	private static DataInputStream replyOf(DataInputStream in, int code) throws IOException {
		while (true) {
			int c = in.readShort();
			byte[] p = new byte[in.readInt()];
			in.readFully(p);
			if (c == code) {
				return new DataInputStream(new java.io.ByteArrayInputStream(p));
			}
		}
	}
}
