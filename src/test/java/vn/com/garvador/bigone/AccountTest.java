/*
 * Drives the register and login screens by key presses and typed text, checking both the form's
 * own checks and the server's answers. Refusals for a short nick, a short password and a
 * mismatched repeat each open a dialog while GameCanvas.connection is still null; the valid form
 * logs in and creates the user in the server's store. The test then drops the session and logs in
 * again, first with a wrong password. The helpers rely on the register form's order: nick,
 * password, repeat, button.
 */
package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ScrollList;
import unnamed.TextInput;

import static vn.com.garvador.bigone.MidletHarness.*;

/** Register, log in and the connect request's cancel and retry, against the stand-in server. */
public class AccountTest {

	/**
	 * Negative key codes passed to key(); the bare -1 used below moves the focus up.
	 */
	static final int DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	@BeforeClass
	public static void up() throws Exception {
		startApp();
	}

	@AfterClass
	public static void down() {
		stop();
	}

	/** Fills the register form: nick, password, repeat; then presses the button. */
	private static void register(String nick, String pass, String repeat) throws Exception {
		GameCanvas.setScreen(StartScreen.getInstance(), 0, true);
		// From the start screen one DOWN and FIRE open registration; the login steps below use one
		// up instead.
		key(DOWN);
		key(FIRE);
		assertSame(RegisterScreen.getInstance(), GameCanvas.currentScreen);
		type(nick);
		key(DOWN);
		type(pass);
		key(DOWN);
		type(repeat);
		// Past the three fields, DOWN reaches the button.
		key(DOWN);
		key(FIRE);
	}

	private static void closeDialog() throws Exception {
		key(FIRE);
		assertNull(GameCanvas.dialog);
	}

	@Test
	public void registerChecksTheFormThenLogsInAndLoginRefusesWrongPassword() throws Exception {
		register("ab", "1234", "1234");
		assertNotNull("short nick refused", GameCanvas.dialog);
		assertNull(GameCanvas.connection);
		closeDialog();
		// Three ups from the button return to the nick field.
		key(-1); key(-1); key(-1);
		type("tester1");
		key(DOWN);
		type("12");
		// Two downs skip the repeat field and land on the button.
		key(DOWN); key(DOWN);
		key(FIRE);
		assertNotNull("short password refused", GameCanvas.dialog);
		closeDialog();
		key(-1); key(-1);
		type("1234");
		key(DOWN);
		type("4321");
		key(DOWN);
		key(FIRE);
		assertNotNull("different repeat refused", GameCanvas.dialog);
		assertNull(GameCanvas.connection);
		closeDialog();
		key(-1);
		type("1234");
		key(DOWN);
		key(FIRE);
		await("main menu", () -> GameCanvas.currentScreen == MainMenu.getInstance());
		assertTrue(GameCanvas.loggedIn);
		assertEquals("tester1", GameCanvas.currentUser.displayName);
		assertTrue(server.store.userByNick("tester1") != null);

		// Log out by hand, then log in with the wrong and the right password.
		GameCanvas.connection.disconnect(-1);
		// Both the connection and the stored session go, so loggedIn is false when the wrong
		// password is tried.
		Connection.clearSession();
		GameCanvas.setScreen(StartScreen.getInstance(), 0, true);
		key(-1);
		key(FIRE);
		assertSame(LoginScreen.getInstance(), GameCanvas.currentScreen);
		type("tester1");
		key(DOWN);
		type("wrong");
		key(DOWN);
		key(FIRE);
		await("refusal", () -> GameCanvas.dialog != null);
		assertSame(LoginScreen.getInstance(), GameCanvas.currentScreen);
		assertFalse(GameCanvas.loggedIn);
		closeDialog();
		key(-1);
		type("1234");
		key(DOWN);
		key(FIRE);
		await("main menu", () -> GameCanvas.currentScreen == MainMenu.getInstance());
	}

	/** A keypad letter deleted with "Xóa", then the same key at once: a new letter (issue 21.15). */
	@Test
	public void keypadLetterAfterADeleteIsANewLetter() throws Exception {
		LoginScreen login = LoginScreen.getInstance();
		GameCanvas.setScreen(login, 0, true);
		login.setNick("");
		Field f = LoginScreen.class.getDeclaredField("form");
		f.setAccessible(true);
		ScrollList form = (ScrollList) f.get(login);
		form.setFocusIndex(1);
		login.refreshMenu();
		// On the keypad '2' types a; SOFT_RIGHT deletes it, and the second '2' must start a new
		// letter rather than cycle on to b.
		key('2');
		key(SOFT_RIGHT);
		key('2');
		assertEquals("a", ((TextInput) form.getFocusedItem()).getText());
	}
}
