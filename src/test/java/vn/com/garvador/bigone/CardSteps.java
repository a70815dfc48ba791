package vn.com.garvador.bigone;

import static vn.com.garvador.bigone.MidletHarness.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** Steps of the card table tests: the app's player sits at a table of a mode with a second player on the wire (TableTest.Wire). */
final class CardSteps {

	/**
	 * Key codes as the harness passes them to keyPressed; SocialSteps declares the same values.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private CardSteps() {
	}

	/** Logs in by keys, plays at once in the mode's first room (a new table); the second player sits down; both are ready. */
	static TableTest.Wire seat(int mode, int[] deck) throws Exception {
		// Starts a new server and app, so the store, sessions and tables begin empty.
		startApp();
		Account me = GameCanvas.currentUser;
		SocialSteps.login("me" + mode);
		TableTest.room(mode);
		TableTest.menu(3, -1);
		GameTable t = TableTest.table();
		TableTest.Wire w = new TableTest.Wire("peer" + mode);
		w.send(12, me.id, "", (byte) mode);
		w.next(12);
		await("the second seat", () -> t.seats.size() == 2);
		ready(w, deck);
		return w;
	}

	/** Both players ready: the game starts with this deck. */
	static void ready(TableTest.Wire w, int[] deck) throws Exception {
		List<Integer> d = new ArrayList<>();
		for (int c : deck) {
			d.add(c);
		}
		// The server deals nextDeck when the next game starts, so it must be set before the second
		// player readies.
		server.store.nextDeck = d;
		key(SOFT_RIGHT);
		w.send(32, (byte) 1, 0);
	}

	/** The second player's move at the table. */
	static void move(TableTest.Wire w, int flags, int... data) throws Exception {
		// Each value keeps only its low byte, so 0xD4 is sent as that byte.
		byte[] b = new byte[data.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) data[i];
		}
		w.send(110, flags, b, 0);
	}

	/** Cards of one suit, ranks from..to. */
	static int[] suit(int suit, int from, int to) {
		// A card's code is 4 * rank + suit; suit(1, 0, 2) gives {1, 5, 9}. With to < from - 1 the
		// array size is negative and this throws.
		int[] d = new int[to - from + 1];
		for (int r = from; r <= to; r++) {
			d[r - from] = 4 * r + suit;
		}
		return d;
	}

	static int[] concat(int[]... parts) {
		List<Integer> d = new ArrayList<>();
		for (int[] part : parts) {
			for (int c : part) {
				d.add(c);
			}
		}
		return d.stream().mapToInt(Integer::intValue).toArray();
	}

	/** A field of the table's classes, private ones too. */
	static Object get(Object o, String name) {
		// getDeclaredField sees only one class's own fields, so this climbs the superclasses; the
		// most derived match wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// the superclass then
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** The local hand and the cards on the table (Tiến lên). */
	static Vector cards(GameTable t) {
		return (Vector) get(t, "cards");
	}

	static Vector pile(GameTable t) {
		return (Vector) get(t, "tableCards");
	}
}
