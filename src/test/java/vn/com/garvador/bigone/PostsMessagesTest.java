/*
 * Exercises the wall, notification and inbox screens end to end. The user binh, logged in by keys,
 * and the user chi, registered directly in the store, share one app and server across all tests.
 * Posts and notifications are placed straight into server.store under its lock, and the screens
 * are reached through SocialSteps. Results are checked either in the store or in private screen
 * fields read by reflection, while ask acts as chi over a separate socket. After each test the app
 * goes back to the main menu and messages and notifications are removed; the tests that leave wall
 * entries remove those themselves.
 */
package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone.MidletHarness.*;
import static vn.com.garvador.bigone.SocialSteps.*;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Store;
import stubs.Store.Posts.Post;
import unnamed.BaseScreen;
import unnamed.CommentScreen;
import unnamed.FeedScreen;
import unnamed.MessageScreen;
import unnamed.NotificationScreen;
import unnamed.PhotoViewScreen;
import unnamed.PrivacyScreen;
import unnamed.ReplyScreen;
import unnamed.SendMessageScreen;
import unnamed.Session;

/** Issue 5: the wall, notifications, the inbox, reading, replying to and sending messages. */
public class PostsMessagesTest {

	/**
	 * Shared by every test: me is the logged-in user, and chi is the author of entries,
	 * notifications and messages.
	 */
	static Store.User me;
	static Store.User chi;

	@BeforeClass
	public static void up() throws Exception {
		// startApp must come first, because login and register both use the server it sets.
		startApp();
		me = login("binh");
		chi = server.store.register("chi", "1234");
	}

	@AfterClass
	public static void down() {
		stop();
	}

	@After
	public void after() throws Exception {
		home();
		// Store edits in this class are made under the store's monitor while the server may be
		// handling requests.
		synchronized (server.store) {
			server.store.posts.posts.values().removeIf(p -> p.kind == Post.MESSAGE);
			server.store.posts.notifications.clear();
		}
	}

	/** A photo of mine in an album of mine. */
	private static Post photo() {
		synchronized (server.store) {
			// The photo's targetId is the album's id; tests pass it along as the photo's parent
			// when they link wall entries to the photo.
			Post album = server.store.posts.add(Post.ALBUM, me.id, me.id, "Ảnh");
			return server.store.posts.add(Post.PHOTO, me.id, album.id, "");
		}
	}

	private static String title(Object screen) throws Exception {
		// getDeclaredField does not search superclasses, so this works only for screens that
		// declare titleText themselves.
		Field f = screen.getClass().getDeclaredField("titleText");
		f.setAccessible(true);
		return (String) f.get(screen);
	}

	@Test
	public void wallEntryChoicesReachTheirTargets() throws Exception {
		Post photo = photo();
		Post entry;
		synchronized (server.store) {
			// chi writes on my wall with a link to my photo, which is what lets choice 4 below
			// open that photo.
			entry = server.store.posts.addWallEntry(chi.id, me.id, "Chào bạn", photo.id, photo.targetId, (byte) 2);
		}
		social(0);
		FeedScreen wall = FeedScreen.getInstance();
		awaitScreen(wall);
		// Choice 0 opens the comments, and SOFT_RIGHT goes back to the wall.
		choose(0);
		awaitScreen(CommentScreen.getInstance());
		key(SOFT_RIGHT);
		awaitScreen(wall);
		choose(1);
		await("liked", () -> entry.likes.contains(me.id));
		// The server stores the like before it replies; keys wait for the reply.
		awaitScreen(wall);
		choose(4);
		assertSame(PhotoViewScreen.getInstance(), GameCanvas.currentScreen);
		assertEquals(photo.id, PhotoViewScreen.getInstance().stateId);
		key(SOFT_RIGHT);
		awaitScreen(wall);
		// Choice 5 opens the Session screen, and choice 6 deletes the entry on the server.
		choose(5);
		awaitScreen(Session.getInstance());
		key(SOFT_RIGHT);
		awaitScreen(wall);
		choose(6);
		await("entry deleted", () -> !server.store.posts.posts.containsKey(entry.id));
	}

	/** After scrolling down a wall, another user's one-entry wall opens at its top. */
	@Test
	public void anotherWallOpensAtItsTop() throws Exception {
		Post photo = photo();
		synchronized (server.store) {
			for (int i = 0; i < 5; i++) {
				server.store.posts.addWallEntry(chi.id, me.id, "Tin " + i, photo.id, photo.targetId, (byte) 2);
			}
			server.store.posts.addWallEntry(chi.id, chi.id, "Một tin", -1, -1, (byte) 0);
		}
		social(0);
		FeedScreen wall = FeedScreen.getInstance();
		awaitScreen(wall);
		// Four DOWNs move down the five linked entries, so the wall is scrolled before choice 3
		// opens chi's wall with its single entry.
		for (int i = 0; i < 4; i++) {
			key(DOWN);
		}
		choose(3);
		awaitScreen(wall);
		// scrollOffset is declared on BaseScreen, so it is looked up there and read from the value
		// of FeedScreen's list field; 0 means the new wall starts at its top.
		Field list = FeedScreen.class.getDeclaredField("list");
		Field offset = BaseScreen.class.getDeclaredField("scrollOffset");
		list.setAccessible(true);
		offset.setAccessible(true);
		assertEquals(0, offset.get(list.get(wall)));
		// after() does not clear wall entries, so they are removed here to keep later walls
		// unchanged.
		server.store.posts.posts.values().removeIf(p -> p.kind == Post.WALL);
	}

	@Test
	public void notificationOpensItsPhotoAndIsDeletedAfterConfirm() throws Exception {
		Post photo = photo();
		synchronized (server.store) {
			server.store.posts.notify(me.id, 2, 2, chi.id, photo.id, "chi đã bình luận ảnh của bạn");
		}
		// notify appends, so the last notification is the one just added; holding it lets the test
		// watch its read flag and its deletion.
		Store.Posts.Notification n = server.store.posts.notifications.get(server.store.posts.notifications.size() - 1);
		social(1);
		NotificationScreen list = NotificationScreen.getInstance();
		awaitScreen(list);
		// The title counts unread notifications, here the single new one.
		assertEquals("Thông báo mới (1)", title(list));
		key(FIRE);
		assertSame(PhotoViewScreen.getInstance(), GameCanvas.currentScreen);
		assertEquals(photo.id, PhotoViewScreen.getInstance().stateId);
		await("read", () -> n.read);
		key(SOFT_RIGHT);
		awaitScreen(list);
		// Menu entry 0 opens a confirmation dialog; FIRE confirms it, and the deletion reaches the
		// server.
		menu(0);
		assertNotNull(GameCanvas.dialog);
		key(FIRE);
		await("deleted", () -> !server.store.posts.notifications.contains(n));
	}

	@Test
	public void notificationOpensTheEntryOnItsOwnersWall() throws Exception {
		synchronized (server.store) {
			Post entry = server.store.posts.addWallEntry(me.id, me.id, "Tin của tôi", -1, -1, (byte) 0);
			server.store.posts.notify(me.id, 2, 1, chi.id, entry.id, "chi đã bình luận tin của bạn");
		}
		social(1);
		awaitScreen(NotificationScreen.getInstance());
		key(FIRE);
		awaitScreen(FeedScreen.getInstance());
		Field title = FeedScreen.class.getDeclaredField("title");
		title.setAccessible(true);
		// FeedScreen's title names the wall's owner, which shows the notification opened my wall
		// and not chi's.
		assertEquals("Tường: " + me.displayName, title.get(FeedScreen.getInstance()));
		server.store.posts.posts.values().removeIf(p -> p.kind == Post.WALL);
	}

	@Test
	public void inboxShowsUnreadReadsAndDeletesAMessage() throws Exception {
		// Request 84, sent from chi's own socket, delivers a message to me that arrives unread in
		// my inbox.
		ask("chi", 84, Integer.valueOf(me.id), "Chào", "Hẹn gặp lại");
		Post m = server.store.posts.list(p -> p.kind == Post.MESSAGE && p.targetId == me.id).get(0);
		social(2);
		MessageScreen inbox = MessageScreen.getInstance();
		awaitScreen(inbox);
		assertEquals("Tin nhắn (1)", title(inbox));
		// Opening the message marks it read on the server before the reply screen shows, and the
		// inbox title drops to 0.
		choose(0);
		awaitScreen(ReplyScreen.getInstance());
		assertTrue(m.read);
		assertEquals("Tin nhắn (0)", title(inbox));
		key(SOFT_RIGHT);
		awaitScreen(inbox);
		menu(0);
		assertSame(PrivacyScreen.getInstance(), GameCanvas.currentScreen);
		key(SOFT_RIGHT);
		awaitScreen(inbox);
		// Choice 2 deletes the message after a confirmation dialog.
		choose(2);
		assertNotNull(GameCanvas.dialog);
		key(FIRE);
		await("deleted", () -> !server.store.posts.posts.containsKey(m.id));
	}

	@Test
	public void replyRefusesAnEmptyBodyAndArrivesUnreadInTheOtherInbox() throws Exception {
		ask("chi", 84, Integer.valueOf(me.id), "Hỏi", "Khỏe không?");
		social(2);
		awaitScreen(MessageScreen.getInstance());
		// Choice 1 opens the reply form; two DOWNs reach its send control while the body is still
		// empty, which raises a dialog instead of sending.
		choose(1);
		assertSame(SendMessageScreen.getInstance(), GameCanvas.currentScreen);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertNotNull("empty body refused", GameCanvas.dialog);
		key(FIRE);
		// UP returns to the body field; after typing, DOWN and FIRE send the reply.
		key(UP);
		type("Khỏe, cảm ơn");
		key(DOWN);
		key(FIRE);
		await("sent", () -> GameCanvas.dialog != null);
		// chi reads its own inbox with request 82, and the payload starts with a short that must
		// equal 1 for the single reply.
		DataInputStream inbox = ask("chi", 82, Integer.valueOf(chi.id), Integer.valueOf(0));
		assertEquals(1, inbox.readShort());
		Post sent = server.store.posts.list(p -> p.kind == Post.MESSAGE && p.targetId == chi.id).get(0);
		// The reply's subject is the original subject with a Re: prefix.
		assertEquals("Re:Hỏi", sent.text);
		assertEquals("Khỏe, cảm ơn", sent.body);
	}
}
