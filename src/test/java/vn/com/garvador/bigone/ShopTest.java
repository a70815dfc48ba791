/*
 * Checks the shop screen against the server's store. SmsStandIn is registered before the app
 * starts so that SMS sends reach it; chi is then registered directly and shopper logs in by keys,
 * and both users remain for every test. Each test enters the shop from the main menu, drives tabs
 * and choice lists by keys, and checks coins, owned items and logs in the store alongside private
 * ShopScreen fields read by reflection. Coins are read at the start of each test and compared at
 * the end, because other tests may already have spent some. After each test the dialog is dropped
 * and the main menu is shown again.
 */
package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone.MidletHarness.*;
import static vn.com.garvador.bigone.SocialSteps.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.SmsStandIn;
import stubs.Store;
import unnamed.PhotoViewScreen;
import unnamed.TabPanel;

/** Issue 7: the shop's top-ups (SMS), gifts, avatars and treasures, against the stand-in server and SMS billing. */
public class ShopTest {

	static Store.User me, chi;

	@BeforeClass
	public static void up() throws Exception {
		// Registered before startApp so the MIDlet's SMS sends reach SmsStandIn, whose sent list
		// and paid flag the top-up test reads and sets.
		new SmsStandIn().registerImplementation(null);
		startApp();
		chi = server.store.register("chi", "1234");
		me = login("shopper");
	}

	@AfterClass
	public static void down() {
		stop();
	}

	@After
	public void home() {
		// Unlike SocialSteps.home, this does not wait for a pending reply before leaving the
		// screen.
		GameCanvas.dialog = null;
		GameCanvas.setScreen(MainMenu.getInstance(), 0, true);
	}

	/** Moves the main menu's focus to the entry with this label. */
	private static void focus(String label) throws Exception {
		// MainMenu's private label field holds the focused entry's text, and DOWN is pressed until
		// it equals the wanted label.
		while (!label.equals(field(MainMenu.getInstance(), "label"))) {
			key(DOWN);
		}
	}

	/** The main menu's shop entry; the shop opens on its first tab. */
	private static ShopScreen openShop() throws Exception {
		focus("C\u1eeda h\u00e0ng");
		key(FIRE);
		awaitScreen(ShopScreen.getInstance());
		return ShopScreen.getInstance();
	}

	private static Object field(Object o, String name) {
		try {
			// Only fields declared on the object's own class are found, not inherited ones, unlike
			// CardSteps.get.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The shown dialog's text, its lines joined. */
	private static String dialogText() {
		StringBuilder b = new StringBuilder();
		// The dialog's text object keeps its wrapped lines in a Vector; joining them with spaces
		// and collapsing whitespace lets tests match phrases that wrap across lines.
		for (Object line : (Vector<?>) field(field(GameCanvas.dialog, "text"), "lines")) {
			b.append(line).append(' ');
		}
		return b.toString().replaceAll("\\s+", " ");
	}

	private static void awaitDialog() throws InterruptedException {
		await("a dialog", () -> GameCanvas.dialog != null);
	}

	@Test
	public void mainMenuOpensTheShopWithItsFourTabsFilled() throws Exception {
		ShopScreen s = openShop();
		// The shop opens on tab 0, and each of the four lists already holds the two items the
		// store offers.
		assertEquals(0, ((TabPanel) field(s, "menu")).getSelectedTab());
		assertEquals(2, ((Vector<?>) field(s, "topUps")).size());
		assertEquals(2, ((Vector<?>) field(s, "gifts")).size());
		assertEquals(2, ((Vector<?>) field(s, "avatars")).size());
		assertEquals(2, ((Vector<?>) field(s, "treasures")).size());
		paintCurrent();
		key(SOFT_RIGHT);
		assertSame(MainMenu.getInstance(), GameCanvas.currentScreen);
	}

	@Test
	public void userPopupOpensTheGiftsToGiveOneWithAMessage() throws Exception {
		int coins = me.coins;
		focus("Ch\u01a1i game");
		social(8);
		type("chi");
		key(SOFT_LEFT);
		// The search results arrive as a reply, so the wait also needs no request pending before
		// choice 7 is made on the found user.
		await("search results", () -> GameCanvas.currentScreen instanceof SearchResultScreen && !GameCanvas.waiting);
		choose(7); // "Tặng quà"
		ShopScreen s = ShopScreen.getInstance();
		awaitScreen(s);
		// When opened from a user, the shop starts on tab 1, the gifts, which RIGHT from tab 0
		// also reaches.
		assertEquals(1, ((TabPanel) field(s, "menu")).getSelectedTab());
		choose(1); // "Tặng"
		type("Ch\u00fac m\u1eebng");
		key(SOFT_LEFT);
		// A giftLog entry joins buyer, recipient, gift id 101 and the message with spaces; this
		// gift costs 500 coins, as the next line checks.
		await("given", () -> server.store.shop.giftLog.contains(me.id + " " + chi.id + " 101 Ch\u00fac m\u1eebng"));
		assertEquals(coins - 500, me.coins);
		awaitDialog();
		assertTrue(dialogText(), dialogText().startsWith("B\u1ea1n \u0111\u00e3 t\u1eb7ng"));
		key(FIRE);
		key(SOFT_RIGHT);
		assertTrue(GameCanvas.currentScreen instanceof SearchResultScreen);
	}

	@Test
	public void giftIsViewedBoughtAndMoreGiftsAreLoaded() throws Exception {
		ShopScreen s = openShop();
		int coins = me.coins;
		key(RIGHT);
		paintCurrent();
		choose(2); // "Xem"
		assertSame(PhotoViewScreen.getInstance(), GameCanvas.currentScreen);
		assertEquals(101, PhotoViewScreen.getInstance().stateId);
		key(SOFT_RIGHT);
		assertSame(s, GameCanvas.currentScreen);

		choose(1); // "Mua"
		awaitDialog();
		assertTrue(dialogText(), dialogText().contains("Hoa h\u1ed3ng"));
		assertEquals(coins - 500, me.coins);
		// A gift bought without a recipient is logged with -1 and an empty message, hence the
		// trailing space.
		assertTrue(server.store.shop.giftLog.contains(me.id + " -1 101 "));
		key(FIRE);

		key(SOFT_LEFT); // "Xem thêm": the gift categories
		// SOFT_LEFT opens a popup whose tag 2 marks the gift categories; the entry with id 12
		// reloads the gift list with a single item.
		await("categories", () -> s.popupOpen && s.popupList.getTag() == 2);
		pick(12);
		await("the second category", () -> ((Vector<?>) field(s, "gifts")).size() == 1);
	}

	@Test
	public void boughtAvatarIsTheUsers() throws Exception {
		openShop();
		int coins = me.coins;
		key(RIGHT);
		key(RIGHT);
		choose(1); // "Mua"
		// The avatar tab's first item is avatar 1 for 2000 coins, and both the client's user and
		// the store's user must change.
		await("the new avatar", () -> GameCanvas.currentUser.avatarId == 1);
		assertEquals(1, me.avatarId);
		assertEquals(coins - 2000, me.coins);
	}

	@Test
	public void treasureIsBoughtAfterConfirmAndRefusedWhenCoinsAreShort() throws Exception {
		ShopScreen s = openShop();
		int coins = me.coins;
		// LEFT from tab 0 wraps to the last tab, 3, which holds the treasures.
		key(LEFT); // the treasures tab
		assertEquals("B\u00f9a may m\u1eafn", field(s, "itemName"));
		assertEquals("", field(s, "ownedLabel"));
		// A negative textOffset shows the description has started scrolling without any key being
		// pressed.
		await("the description scrolls", () -> (Integer) field(s, "textOffset") < 0);
		paintCurrent();
		key(FIRE);
		// Dialog 29 asks to confirm the purchase, and FIRE answers yes.
		assertEquals(29, GameCanvas.dialog.id);
		key(FIRE); // yes
		await("owned", () -> GameCanvas.currentUser.ownedItems == 1);
		assertEquals("\u0110\u00e3 mua", field(s, "ownedLabel"));
		assertEquals(coins - 3000, me.coins);
		key(FIRE);

		key(RIGHT);
		assertEquals("G\u1eady ph\u00e9p", field(s, "itemName"));
		key(FIRE);
		key(FIRE); // yes
		// The second treasure is refused: the reply's dialog has id -1, and the owned count and
		// coins stay as they were after the first purchase.
		await("refusal", () -> GameCanvas.dialog != null && GameCanvas.dialog.id == -1);
		assertTrue(dialogText(), dialogText().contains("kh\u00f4ng \u0111\u1ee7 xu"));
		assertEquals(1, me.ownedItems);
		assertEquals(coins - 3000, me.coins);
	}

	/** The first shop of a session, with no treasures: their tab opens and fire buys nothing. */
	@Test
	public void emptyTreasureTabOpensAndOffersNothing() throws Exception {
		// The store's treasures are replaced with an empty array and put back in finally, so later
		// tests see the usual list.
		Field f = Store.Shop.class.getDeclaredField("treasures");
		f.setAccessible(true);
		Object kept = f.get(server.store.shop);
		f.set(server.store.shop, new Object[0][]);
		try {
			// clearInstance makes openShop build a new ShopScreen, so its lists are loaded from
			// the now-empty store.
			ShopScreen.clearInstance();
			ShopScreen s = openShop();
			key(LEFT);
			// With no treasure, FIRE opens no dialog and the shop stays shown.
			key(FIRE);
			assertEquals(3, ((TabPanel) field(s, "menu")).getSelectedTab());
			assertSame(s, GameCanvas.currentScreen);
			assertEquals(null, GameCanvas.dialog);
		} finally {
			f.set(server.store.shop, kept);
		}
	}

	@Test
	public void topUpSendsTheSmsAndOnlyAPaidOneIsRecorded() throws Exception {
		openShop();
		int coins = me.coins;
		// FIRE on the first top-up sends an SMS; while SmsStandIn reports it unpaid, the server
		// records nothing.
		key(FIRE);
		awaitDialog();
		assertTrue(dialogText(), dialogText().startsWith("N\u1ea1p ti\u1ec1n kh\u00f4ng th\u00e0nh c\u00f4ng"));
		// The last SMS sent ends with the logged-in nick, shopper.
		assertEquals("sms://8785 NAP5 shopper", SmsStandIn.sent.get(SmsStandIn.sent.size() - 1));
		assertTrue(server.store.shop.topUpRecords.isEmpty());
		key(FIRE);

		// Once sends count as paid, the same top-up is recorded as the nick followed by the SMS
		// text, while the store's coins stay unchanged.
		SmsStandIn.setPaid(true);
		key(FIRE);
		awaitDialog();
		assertTrue(dialogText(), dialogText().startsWith("B\u1ea1n \u0111\u00e3 n\u1ea1p ti\u1ec1n th\u00e0nh c\u00f4ng"));
		await("the record", () -> server.store.shop.topUpRecords.contains("shopper 8785 NAP5 shopper"));
		assertEquals(coins, me.coins);
	}

	/** The gift's photo view hides its menu's first row; down on the last row wraps to the first shown (issue 21.10). */
	@Test
	public void giftViewMenuWrapsPastItsHiddenFirstRow() throws Exception {
		openShop();
		key(RIGHT);
		choose(2); // "Xem"
		// SOFT_LEFT opens the photo view's menu; DOWN reaches its last row, id 5, and the next
		// DOWN wraps to id 1 rather than to the hidden first row.
		key(SOFT_LEFT);
		key(DOWN);
		assertEquals(5, GameCanvas.currentScreen.activeMenu.getSelectedId());
		key(DOWN);
		assertEquals(1, GameCanvas.currentScreen.activeMenu.getSelectedId());
	}
}
