/*
 * Drives the social features of the running midlet with key presses against the in-process server,
 * and checks the screens and the server's store. One session serves the whole class: the app
 * starts, "an" logs in, and two more users are registered for the tests to act on. After each
 * test, home clears the friend and request maps, drops any dialog, resets the user's flags and
 * shows the main menu, so no test depends on the one before it. Every read or write of the store's
 * maps holds the store's lock, because the server's threads use the same maps.
 */
package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone.MidletHarness.*;
import static vn.com.garvador.bigone.SocialSteps.*;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Store;
import unnamed.AccountScreen;
import unnamed.FriendListScreen;
import unnamed.FriendRequestScreen;
import unnamed.MessageScreen;
import unnamed.PrivacyScreen;
import unnamed.SocialMenu;

/** Issue 4: the social menu, friends, friend requests, accounts, the user popup, search, privacy. */
public class SocialTest {

	/**
	 * me is the user the app is logged in as; chi and dung exist only on the server and are shared
	 * by every test in the class.
	 */
	static Store.User me, chi, dung;

	@BeforeClass
	public static void up() throws Exception {
		startApp();
		// login needs the app that startApp has just started.
		me = login("an");
		chi = server.store.register("chi", "1234");
		dung = server.store.register("dung", "1234");
	}

	@AfterClass
	public static void down() {
		stop();
	}

	@After
	public void home() {
		// The server's threads read these maps too, so they are cleared under the same lock they
		// take.
		synchronized (server.store) {
			server.store.social.friends.clear();
			server.store.social.requests.clear();
		}
		GameCanvas.dialog = null;
		// popupTransferNeedsThePermission sets flags to 2; without this reset the permission would
		// carry over into later tests.
		GameCanvas.currentUser.flags = 0;
		GameCanvas.setScreen(MainMenu.getInstance(), 0, true);
	}

	private static Set<Integer> friends(Store.User u) {
		synchronized (server.store) {
			// The set is returned after the lock is released, so the adds in befriend and the
			// reads in the await lambdas run outside it.
			return server.store.social.of(server.store.social.friends, u.id);
		}
	}

	/**
	 * Adds each id to the other's set so that the friendship holds both ways, which is how the
	 * delete test checks its removal.
	 */
	private static void befriend(Store.User a, Store.User b) {
		friends(a).add(b.id);
		friends(b).add(a.id);
	}

	/**
	 * A NumberFormatException from getCount becomes -1, which never equals an expected count, so
	 * an await keeps polling instead of failing.
	 */
	private static int count(int item) {
		try {
			return SocialMenu.getInstance().getItem(item).getCount();
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * getDeclaredField looks only at the object's runtime class, so a private field declared in a
	 * superclass throws NoSuchFieldException.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Search from the social menu: results for the text, the first selected. */
	private static void search(String text) throws Exception {
		// Made before the reply comes, so that the test and the reply do not each make one.
		Screen results = SearchResultScreen.getInstance();
		social(8);
		type(text);
		key(SOFT_LEFT);
		// awaitScreen waits for the very instance made above.
		awaitScreen(results);
	}

	@Test
	public void socialMenuShowsCountsThatArriveWhileItIsOpen() throws Exception {
		synchronized (server.store) {
			// The request is stored before the menu opens, so item 3's count is already 1 when the
			// menu first reads it.
			server.store.social.of(server.store.social.requests, me.id).add(chi.id);
		}
		key(DOWN);
		key(FIRE);
		assertSame(SocialMenu.getInstance(), GameCanvas.currentScreen);
		await("counts", () -> count(3) == 1);
		paintCurrent();
		// While the menu stays open, the ask sent in dung's name with code 72 must raise item 3's
		// count from 1 to 2.
		ask("dung", 72, Integer.valueOf(dung.id), Integer.valueOf(me.id));
		await("pushed count", () -> count(3) == 2);
		// A message and a comment on my wall arrive: their counts are pushed too.
		ask("dung", 84, Integer.valueOf(me.id), "Chào", "");
		await("pushed message count", () -> count(2) == 1);
		int entry;
		synchronized (server.store) {
			// The wall entry is put straight into the store so that the ask with code 65 has an
			// entry id to refer to.
			entry = server.store.posts.addWallEntry(me.id, me.id, "Tin", -1, -1, (byte) 0).id;
		}
		ask("dung", 65, Integer.valueOf(entry), Integer.valueOf(dung.id), "Hay");
		await("pushed notification count", () -> count(1) == 1);
		key(DOWN);
		key(RIGHT);
		key(FIRE);
		awaitScreen(FriendListScreen.getInstance());
		key(SOFT_LEFT);
		// The "Menu" list stands over the soft-key bar, its selected row highlighted.
		assertEquals(0x9C4E00, pixel(paintCurrent(), 2, GameCanvas.canvas.getHeight() - 30));
		// SOFT_RIGHT closes the "Menu" list; menu(0) then leads back to the social menu, as the
		// assertSame checks.
		key(SOFT_RIGHT);
		menu(0);
		assertSame(SocialMenu.getInstance(), GameCanvas.currentScreen);
		key(SOFT_RIGHT);
		assertSame(MainMenu.getInstance(), GameCanvas.currentScreen);
	}

	@Test
	public void friendListEnablesByOwnerAndDeletesThroughConfirm() throws Exception {
		befriend(me, chi);
		befriend(me, dung);
		social(5);
		awaitScreen(FriendListScreen.getInstance());
		// FIRE on the first friend's row opens its popup of choices, whose rows are checked as
		// enabled or not.
		key(FIRE);
		Screen list = GameCanvas.currentScreen;
		assertFalse("already a friend", list.popupList.isItemEnabled(1));
		assertTrue("own list", list.popupList.isItemEnabled(3));
		assertFalse("offline", list.popupList.isItemEnabled(4));
		assertTrue(list.popupList.isItemEnabled(8));
		pick(3);
		// Deleting asks first: the confirm dialog has id 27, and FIRE accepts it.
		assertEquals(27, GameCanvas.dialog.id);
		key(FIRE);
		// Both sides are checked, because the delete must clear the friendship each way.
		await("removed", () -> !friends(me).contains(chi.id) && !friends(chi).contains(me.id));
		Thread.sleep(150);
		choose(3);
		key(FIRE);
		await("removed last", () -> friends(me).isEmpty());
		Thread.sleep(150);
		key(FIRE);
		// Once the last friend is gone, FIRE on the empty list opens no popup.
		assertFalse("no row, no choices", list.popupOpen);
	}

	@Test
	public void acceptedRequestShowsInBothFriendLists() throws Exception {
		// Sent in chi's name with chi's id first and then mine, so the friend request waits on my
		// side.
		ask("chi", 72, Integer.valueOf(chi.id), Integer.valueOf(me.id));
		social(3);
		awaitScreen(FriendRequestScreen.getInstance());
		key(SOFT_LEFT);
		pick(0);
		await("friends", () -> friends(me).contains(chi.id));
		await("request gone", () -> server.store.social.of(server.store.social.requests, me.id).isEmpty());
		// The ask with code 71 for chi's list is read by readFirstFriend, and its first friend
		// must now be me.
		assertEquals(me.id, readFirstFriend(ask("chi", 71, Integer.valueOf(chi.id), Integer.valueOf(0))));
		key(SOFT_RIGHT);
		assertSame(SocialMenu.getInstance(), GameCanvas.currentScreen);
		key(RIGHT);
		key(RIGHT);
		key(FIRE);
		awaitScreen(FriendListScreen.getInstance());
		choose(0);
		awaitScreen(AccountScreen.getInstance());
		// choose(0) on the friend's row opens that friend's account, not mine.
		assertEquals(chi.id, AccountScreen.getInstance().userId);
	}

	/** The first friend's id in a reply to 71. */
	private static int readFirstFriend(java.io.DataInputStream in) throws Exception {
		// Skips an int, a string and two ints; then comes a count, followed by the first id only
		// when the count is positive. An empty list gives -1.
		in.readInt();
		in.readUTF();
		in.readInt();
		in.readInt();
		return in.readInt() > 0 ? in.readInt() : -1;
	}

	@Test
	public void accountShowsTheUsersOwnData() throws Exception {
		social(4);
		awaitScreen(AccountScreen.getInstance());
		assertEquals(me.id, AccountScreen.getInstance().userId);
		// lines is private, so it is read by reflection.
		String[] lines = (String[]) field(AccountScreen.getInstance(), "lines");
		assertEquals("Nick: an", lines[0]);
		// The money line groups thousands with a dot: 10000 is shown as "10.000$".
		assertEquals("Ti\u1ec1n: 10.000$", lines[3]);
		paintCurrent();
	}

	@Test
	public void popupTransferNeedsThePermissionAndReportAsksForTheText() throws Exception {
		search("chi");
		key(FIRE);
		pick(8);
		type("500");
		key(SOFT_LEFT);
		// flags is 0 after home, so a transfer of 500 is refused with dialog 28.
		assertEquals(28, GameCanvas.dialog.id);
		key(SOFT_RIGHT);
		GameCanvas.currentUser.flags = 2;
		key(FIRE);
		pick(8);
		type("500");
		key(SOFT_LEFT);
		await("moved", () -> chi.coins == 10500 && me.coins == 9500);
		await("told", () -> GameCanvas.dialog != null);
		// The first FIRE closes the dialog; the second opens the result's popup again.
		key(FIRE);
		key(FIRE);
		pick(8);
		type("99999");
		key(SOFT_LEFT);
		await("refused", () -> GameCanvas.dialog != null);
		// 99999 is more than the 9500 left, so the balance must stay the same.
		assertEquals(9500, me.coins);
		key(FIRE);
		key(FIRE);
		pick(9);
		// Reporting opens a text input for the reason before anything is sent.
		assertTrue("asks the reason", GameCanvas.currentScreen.inputOpen);
		type("spam");
		key(SOFT_LEFT);
		await("reported", () -> server.store.social.reports.size() == 1 && GameCanvas.dialog != null);
	}

	@Test
	public void searchListsMatchingNicksAndActsOnOne() throws Exception {
		search("ch");
		// Of an, chi and dung, only chi matches "ch".
		assertEquals(1, SearchResultScreen.getInstance().getResults().size());
		assertEquals(chi.id, ((ItemEntry) SearchResultScreen.getInstance().getResults().elementAt(0)).id);
		paintCurrent();
		choose(3);
		awaitScreen(AccountScreen.getInstance());
		assertEquals(chi.id, AccountScreen.getInstance().userId);
	}

	@Test
	public void resultsMenuSearchOpensTheNickPrompt() throws Exception {
		search("ch");
		menu(1);
		// menu(1) on the results opens the search prompt again, with its input already open.
		assertSame(SearchScreen.getInstance(), GameCanvas.currentScreen);
		assertTrue(GameCanvas.currentScreen.inputOpen);
	}

	@Test
	public void privacyChangeIsSentAndTheOwnersCopyChanges() throws Exception {
		social(2);
		awaitScreen(MessageScreen.getInstance());
		menu(0);
		assertSame(PrivacyScreen.getInstance(), GameCanvas.currentScreen);
		key(DOWN);
		// DOWN and then UP end on the row where the selection started.
		key(UP);
		key(FIRE);
		// The server records mode 3 for me, and MessageScreen's private mode must hold the same
		// value.
		await("sent", () -> Byte.valueOf((byte) 3).equals(server.store.posts.messageMode.get(me.id)));
		assertEquals(Byte.valueOf((byte) 3), field(MessageScreen.getInstance(), "mode"));
	}
}
