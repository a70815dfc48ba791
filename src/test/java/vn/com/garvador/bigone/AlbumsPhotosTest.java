/*
 * Drives the social menu's album and photo screens while reading and writing the server's store
 * directly. Albums and photos are added to server.store under its lock, the UI is driven by keys
 * and menu picks, and each check waits for the store or the screen to change, because replies
 * arrive asynchronously. A MicroEmulator file system rooted at target/test-files gives the phone c
 * and e roots for saving and picking photos. Tests delete the albums they make when they finish,
 * and after() goes home so each test starts from the same screen.
 */
package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone.MidletHarness.*;
import static vn.com.garvador.bigone.SocialSteps.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.CameraStandIn;
import stubs.Store;
import stubs.Store.Posts.Post;
import unnamed.AlbumScreen;
import unnamed.CacheEntry;
import unnamed.CameraCapture;
import unnamed.CommentItem;
import unnamed.CommentItem2;
import unnamed.CommentScreen;
import unnamed.FileBrowser;
import unnamed.FileEntry;
import unnamed.ImageViewer;
import unnamed.ItemList;
import unnamed.OptionList;
import unnamed.PhotoViewScreen;
import unnamed.PrivacyScreen;
import unnamed.Session;
import unnamed.StatItem;
import unnamed.UiAssets;

/** Issue 6: albums, album photos, the photo view, comments, and adding a photo from the camera or the phone. */
public class AlbumsPhotosTest {

	/** The phone's file roots: target/test-files/c and e. */
	static final File ROOT = new File("target/test-files");
	/**
	 * The logged-in user, author and owner of every album and photo the helpers add.
	 */
	static Store.User me;

	@BeforeClass
	public static void up() throws Exception {
		new File(ROOT, "c").mkdirs();
		new File(ROOT, "e").mkdirs();
		// A 20 by 20 red PNG, the file the browser test uploads.
		Files.write(new File(ROOT, "c/pic.png").toPath(), stubs.PostHandlers.flatPng(20, 20, 0xFF0000));
		Map<String, String> m = new HashMap<>();
		m.put("fsRoot", ROOT.getAbsolutePath() + "/");
		// Maps the phone's file URLs onto folders under fsRoot, here the c and e made above.
		new org.microemu.cldc.file.FileSystem().registerImplementation(m);
		// Where saved photos go: the save step checks for c/anh1.jpg.
		System.setProperty("fileconn.dir.photos", "file:///c/");
		startApp();
		me = login("anna");
	}

	@AfterClass
	public static void down() {
		stop();
	}

	@After
	public void after() throws Exception {
		home();
	}

	private static Post album(String name, int photos) {
		// Holding the store's lock keeps the album and its photos from being seen half-added.
		synchronized (server.store) {
			Post a = server.store.posts.add(Post.ALBUM, me.id, me.id, name);
			for (int i = 0; i < photos; i++) {
				// Each photo targets the album's id; photosIn counts photos by that link.
				server.store.posts.add(Post.PHOTO, me.id, a.id, "");
			}
			return a;
		}
	}

	private static int photosIn(Post album) {
		synchronized (server.store) {
			return server.store.posts.list(p -> p.kind == Post.PHOTO && p.targetId == album.id).size();
		}
	}

	/** Opens my only album's photos (the album list holds just the given album). */
	private static void openAlbum() throws Exception {
		// social(6) opens the album list; menu item 0 opens the selected album's photos.
		social(6);
		awaitScreen(AlbumScreen.getInstance());
		menu(0);
		awaitScreen(Session.getInstance());
	}

	/** The album's first photo (its counts come with the picture), then its comments; the photo's id. */
	private static int openComments() throws Exception {
		openAlbum();
		key(FIRE);
		PhotoViewScreen view = PhotoViewScreen.getInstance();
		awaitScreen(view);
		awaitPhoto(view);
		menu(0);
		awaitScreen(CommentScreen.getInstance());
		// stateId is the id of the photo on show, the target the comment checks count against.
		return view.stateId;
	}

	/** Hot albums hold other users' albums too, which have no menu: fire opens their photos. */
	@Test
	public void hotAlbumOpensByFire() throws Exception {
		synchronized (server.store) {
			Store.User bao = server.store.register("bao", "1234");
			Post a = server.store.posts.add(Post.ALBUM, bao.id, bao.id, "Hoa");
			server.store.posts.add(Post.PHOTO, bao.id, a.id, "");
		}
		social(7);
		awaitScreen(AlbumScreen.getInstance());
		assertEquals("the selected first row right under the title bar", UiAssets.shadowColor, pixel(paintCurrent(), 173, 22));
		key(FIRE);
		awaitScreen(Session.getInstance());
	}

	@Test
	public void albumsAreCreatedRenamedAndDeleted() throws Exception {
		social(6);
		awaitScreen(AlbumScreen.getInstance());
		key(SOFT_LEFT);
		type("Du lịch");
		key(SOFT_LEFT);
		awaitScreen(Session.getInstance());
		// Taking my first album assumes no other album of mine remains; the other tests delete
		// theirs when they finish.
		Post a = server.store.posts.list(p -> p.kind == Post.ALBUM && p.authorId == me.id).get(0);
		assertEquals("Du lịch", a.text);
		key(SOFT_RIGHT);
		awaitScreen(AlbumScreen.getInstance());
		// Album menu items used here: 2 renames, 4 opens privacy, 1 deletes after a confirm dialog
		// that FIRE accepts.
		menu(2);
		type("Biển");
		key(SOFT_LEFT);
		await("renamed", () -> "Biển".equals(a.text));
		awaitScreen(AlbumScreen.getInstance());
		menu(4);
		assertSame(PrivacyScreen.getInstance(), GameCanvas.currentScreen);
		key(SOFT_RIGHT);
		awaitScreen(AlbumScreen.getInstance());
		menu(1);
		assertNotNull(GameCanvas.dialog);
		key(FIRE);
		await("deleted", () -> !server.store.posts.posts.containsKey(a.id));
	}

	@Test
	public void albumPrivacyOpensWithTheStoredChoiceChecked() throws Exception {
		Post a = album("Riêng", 0);
		// The stored privacy is changed directly; the screen must check option 2 when it opens.
		a.type = 2;
		social(6);
		awaitScreen(AlbumScreen.getInstance());
		menu(4);
		Field f = PrivacyScreen.class.getDeclaredField("optionList");
		f.setAccessible(true);
		assertEquals(2, ((OptionList) f.get(PrivacyScreen.getInstance())).getSelected());
		server.store.posts.posts.remove(a.id);
	}

	@Test
	public void photoViewStepsLikesZoomsCommentsAndSaves() throws Exception {
		Post a = album("Nhà", 2);
		openAlbum();
		assertEquals("the photo Xem opens is highlighted", UiAssets.shadowColor, pixel(paintCurrent(), 2, 25));
		key(FIRE);
		PhotoViewScreen view = PhotoViewScreen.getInstance();
		awaitScreen(view);
		int first = view.stateId;
		// Menu item 1 likes the photo, and the server adds my id to its likes.
		menu(1);
		Post photo = server.store.posts.posts.get(first);
		await("like", () -> photo.likes.contains(me.id));
		// Each step waits for the picture, which the view loads only when painted, before the next
		// key.
		awaitPhoto(view);
		// With two photos, RIGHT shows the second and LEFT returns to the first.
		key(RIGHT);
		assertTrue(view.stateId != first);
		awaitPhoto(view);
		key(LEFT);
		assertEquals(first, view.stateId);
		awaitPhoto(view);
		key(FIRE);
		assertSame(ImageViewer.getInstance(), GameCanvas.currentScreen);
		key(SOFT_RIGHT);
		assertSame(view, GameCanvas.currentScreen);
		// Item 4 saves under a typed name, written as c/anh1.jpg through fileconn.dir.photos; item
		// 2 asks first when the user cannot set an avatar.
		menu(4);
		type("anh1");
		key(SOFT_LEFT);
		await("saved", () -> new File(ROOT, "c/anh1.jpg").length() > 0);
		menu(2);
		assertNotNull("no avatar permission: the activation question", GameCanvas.dialog);
		key(SOFT_RIGHT);
		menu(0);
		awaitScreen(CommentScreen.getInstance());
		server.store.posts.posts.remove(a.id);
	}

	@Test
	public void commentsArePostedLikedAndDeleted() throws Exception {
		Post a = album("Quê", 1);
		int photoId = openComments();
		// Typed text goes into the new comment; DOWN and FIRE send it.
		type("Đẹp quá");
		key(DOWN);
		key(FIRE);
		await("comment", () -> server.store.posts.list(p -> p.kind == Post.COMMENT && p.targetId == photoId).size() == 1);
		awaitScreen(CommentScreen.getInstance());
		// Taking the first comment in the whole store relies on none being left over; the count
		// test removes every comment when it ends.
		Post comment = server.store.posts.list(p -> p.kind == Post.COMMENT).get(0);
		// choose(1) likes the comment, choose(2) asks to delete it.
		choose(1);
		await("comment liked", () -> comment.likes.contains(me.id));
		awaitScreen(CommentScreen.getInstance());
		choose(2);
		assertNotNull(GameCanvas.dialog);
		key(FIRE);
		await("comment deleted", () -> !server.store.posts.posts.containsKey(comment.id));
		server.store.posts.posts.remove(a.id);
	}

	@Test
	public void photoCommentsShowTheCountTheServerSent() throws Exception {
		Post a = album("Phố", 1);
		synchronized (server.store) {
			int photo = server.store.posts.list(p -> p.kind == Post.PHOTO && p.targetId == a.id).get(0).id;
			server.store.posts.add(Post.COMMENT, me.id, photo, "Một");
			server.store.posts.add(Post.COMMENT, me.id, photo, "Hai");
		}
		openComments();
		// The first saved item is the photo's StatItem; its count must be the 2 comments stored
		// above, as the server sent them.
		assertEquals(2, ((StatItem) CommentScreen.getInstance().saveState()[0]).getCount());
		server.store.posts.posts.values().removeIf(p -> p.kind == Post.COMMENT);
		server.store.posts.posts.remove(a.id);
	}

	/** While the loop ticks the comment list (it holds the list's lock), a new page waits: the loop never sees it half-built. */
	@Test
	public void aCommentPageWaitsForTheLoopsTick() throws Exception {
		Post a = album("Chợ", 1);
		openComments();
		Field f = CommentScreen.class.getDeclaredField("commentList");
		f.setAccessible(true);
		ItemList list = (ItemList) f.get(CommentScreen.getInstance());
		type("Một");
		// Holding the list's lock stands for the game loop's tick; the posted comment's new page
		// must then block in setData instead of changing the list.
		synchronized (list) {
			key(DOWN);
			key(FIRE);
			// Polls all threads for one BLOCKED with setData on its stack, which shows the page
			// has arrived and is waiting for the lock.
			await("the page waiting in setData", () -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey()
					.getState() == Thread.State.BLOCKED && Arrays.stream(e.getValue()).anyMatch(m -> m.getMethodName().equals("setData"))));
			// Row 1 is still the old item while the lock is held.
			assertTrue(list.getItem(1) instanceof CommentItem);
		}
		// Once the lock is released, setData runs and row 1 is replaced.
		await("the page", () -> list.getItem(1) instanceof CommentItem2);
		server.store.posts.posts.remove(a.id);
	}

	@Test
	public void cameraAndPhoneFilesAddPhotosAndACameraErrorAlerts() throws Exception {
		Post a = album("Mới", 0);
		openAlbum();
		menu(0);
		// Option 0 of the add-photo choice is the camera, option 1 the phone's files.
		pick(0);
		assertTrue(GameCanvas.currentScreen instanceof CameraCapture);
		key(FIRE);
		await("snapshot uploaded", () -> photosIn(a) == 1);
		awaitScreen(Session.getInstance());

		menu(0);
		pick(0);
		// The camera now fails on capture: a dialog appears, the photos screen stays, and the next
		// FIRE closes the dialog.
		CameraStandIn.fail = true;
		key(FIRE);
		await("camera alert", () -> GameCanvas.dialog != null);
		assertSame(Session.getInstance(), GameCanvas.currentScreen);
		key(FIRE);

		menu(0);
		pick(1);
		assertTrue(GameCanvas.currentScreen instanceof FileBrowser);
		FileBrowser browser = (FileBrowser) GameCanvas.currentScreen;
		// Opens the c root, then the PNG written in up(); uploading it makes the album's second
		// photo.
		open(browser, "c/");
		open(browser, "pic.png");
		await("file uploaded", () -> photosIn(a) == 2);
		server.store.posts.posts.remove(a.id);
	}

	/** Paints until the photo view has loaded its photo (it loads the picture when painted). */
	private static void awaitPhoto(PhotoViewScreen view) throws InterruptedException {
		await("photo", () -> {
			try {
				// Paints on every poll, since painting is what loads the photo.
				paintCurrent();
			} catch (InterruptedException e) {
				// The lambda cannot throw a checked exception, so an interrupt becomes an
				// assertion failure.
				throw new AssertionError(e);
			}
			// Matching the stats' id to stateId keeps the previous photo's stats from ending the
			// wait.
			return view.photoStats != null && CacheEntry.getId(view.photoStats) == view.stateId;
		});
	}

	/** Waits for the browser to list name, moves the selection there and opens it. */
	private static void open(FileBrowser browser, String name) throws Exception {
		Field f = FileBrowser.class.getDeclaredField("entries");
		f.setAccessible(true);
		Vector rows = (Vector) f.get(browser);
		int[] row = { -1 };
		await(name, () -> {
			// toArray takes a copy, so the browser can keep filling its list while it is scanned;
			// the last matching row wins.
			Object[] listed = rows.toArray();
			for (int i = 0; i < listed.length; i++) {
				if (((FileEntry) listed[i]).name.equals(name)) {
					row[0] = i;
				}
			}
			return row[0] >= 0;
		});
		// Counts DOWN presses from the first row, so the selection must start there.
		for (int i = 0; i < row[0]; i++) {
			key(DOWN);
		}
		key(FIRE);
	}
}
