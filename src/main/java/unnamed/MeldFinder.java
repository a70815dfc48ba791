/*
 * Card rules for CardGameScreen. It groups a hand, works out the play type of a selection, checks
 * whether that selection beats the cards on the table, and turns plays into bytes and back. Play
 * types are 0 single, 1 pair, 2 triple, 3 four of a kind, 4 run and 5 consecutive pairs, with -1
 * for none. A card travels as one byte, 4 * rank + suit, so rank 12 with suit 3 is 51. Rank 12
 * never extends a run or a pair run, and playing it sets special flags.
 */
package unnamed;

import java.util.Vector;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.Seat;

public final class MeldFinder extends CardGameScreen {
	private static MeldFinder instance;

	public static MeldFinder getInstance() {
		if (instance == null) {
			instance = new MeldFinder();
		}
		return instance;
	}

	public static void releaseModeResources() {
		Card.releaseImages();
		instance = null;
	}

	/**
	 * Rebuilds list in grouped order: first every combo of each kind in priority order, then the
	 * leftover cards in sorted order.
	 */
	protected final void sortCards(Vector list, boolean withRuns) {
		int i;
		Vector sorted = sortedCopy(list);
		list.removeAllElements();
		// Order matters: four of a kind (3) is taken before consecutive pairs (5), and runs (4)
		// only when withRuns is set.
		int[] priorities = withRuns ? (new int[] { 3, 5, 4 }) : (new int[] { 3, 5 });
		// For each kind, the while loop keeps taking combos until findComboIndices returns null;
		// continue label0 then moves on to the next kind.
		label0: for (i = 0; i < priorities.length; i++)
			while (true) {
				int[] indices;
				int kind = priorities[i];
				if ((indices = findComboIndices(sorted, kind)) == null)
					continue label0;
				int j;
				for (j = 0; j < indices.length; j++)
					list.addElement(sorted.elementAt(indices[j]));
				// The indices are ascending, and each removal shifts later cards down by one, so
				// index - j stays correct. For example, {4,5,6,7} removes position 4 four times.
				for (j = 0; j < indices.length; j++)
					sorted.removeElementAt(indices[j] - j);
			}
		int count = sorted.size();
		for (i = 0; i < count; i++)
			list.addElement(sorted.elementAt(i));
	}

	// Kind 3 is four of a kind, 4 a run, 5 consecutive pairs.
	private int[] findComboIndices(Vector list, int kind) {
		int size = list.size();
		switch (kind) {
			case 3:
				// This relies on equal ranks sitting next to each other, so matching the first and
				// fourth cards means four cards of one rank.
				for (int i = 0; i < size - 3; i++) {
					Card a = (Card) list.elementAt(i);
					Card b = (Card) list.elementAt(i + 3);
					if (a.rank == b.rank)
						return new int[] { i, i + 1, i + 2, i + 3 };
				}
				break;
			case 4:
				return findRun(list);
			case 5:
				return findPairRun(list);
			default:
				break;
		}
		return null;
	}

	/**
	 * Works out the play type from the size of the selection. For size 3, any run found covers all
	 * three cards, because findRun needs more than two. For sizes 4 and up, a run or pair run must
	 * use every card.
	 */
	protected final int pickPlay(Vector list) {
		int size = list.size();
		if (size == 1)
			return 0;
		if (size == 2) {
			Card a = (Card) list.elementAt(0);
			Card b = (Card) list.elementAt(1);
			if (a.rank == b.rank)
				return 1;
		} else if (size == 3) {
			Card a = (Card) list.elementAt(0);
			Card b = (Card) list.elementAt(2);
			if (a.rank == b.rank)
				return 2;
			if (findRun(list) != null)
				return 4;
		} else if (size == 4) {
			Card a = (Card) list.elementAt(0);
			Card b = (Card) list.elementAt(3);
			if (a.rank == b.rank)
				return 3;
			int[] runs = findRun(list);
			if (runs != null && runs.length == list.size())
				return 4;
		} else {
			int[] runs = findRun(list);
			if (runs != null && runs.length == list.size())
				return 4;
			int[] sets = findPairRun(list);
			if (sets != null && sets.length == list.size())
				return 5;
		}
		return -1;
	}

	/**
	 * Returns true for a pair run of at least 10 cards, a run of at least 12, six pairs, or four
	 * rank-12 cards found together in the sorted hand.
	 */
	protected final boolean canAutoPlay() {
		Vector hand = sortedCopy(cards);
		int[] sets = findPairRun(hand);
		if (sets != null && sets.length >= 10)
			return true;
		int[] runs = findRun(hand);
		if (runs != null && runs.length >= 12)
			return true;
		int pairCount = countPairs(hand);
		if (pairCount == 6)
			return true;
		int size = hand.size();
		for (int i = 0; i < size - 3; i++) {
			Card a = (Card) hand.elementAt(i);
			Card b = (Card) hand.elementAt(i + 3);
			if (a.rank == 12 && b.rank == a.rank)
				return true;
		}
		return false;
	}

	/**
	 * Counts each rank that appears at least twice, once per rank; for ranks 3,3,3,4,4 it returns
	 * 2.
	 */
	private static int countPairs(Vector hand) {
		int count = hand.size();
		if (count == 0)
			return 0;
		int same = 1;
		int pairs = 0;
		Card prev = (Card) hand.elementAt(0);
		for (int k = 1; k < count; k++) {
			Card curr = (Card) hand.elementAt(k);
			if (curr.rank == prev.rank) {
				same++;
				if (same == 2)
					pairs++;
			} else {
				same = 1;
				prev = curr;
			}
		}
		return pairs;
	}

	/**
	 * Returns the indices of the first run of three or more rising ranks. Equal ranks are skipped
	 * without ending the run, so ranks 3,4,4,5 give {0,1,3}. A gap, or rank 12, ends it.
	 */
	private static int[] findRun(Vector list) {
		int count = list.size();
		for (int i = 0; i < count - 2; i++) {
			int length = 1;
			int lastRank = ((Card) list.elementAt(i)).rank;
			for (int j = i + 1; j < count; j++) {
				Card c = (Card) list.elementAt(j);
				if (c.rank != 12 && c.rank == lastRank + 1) {
					lastRank = c.rank;
					length++;
				} else if (c.rank == 12 || c.rank > lastRank + 1) {
					break;
				}
			}
			if (length > 2) {
				int[] chain = new int[length];
				int number = 0;
				chain[number++] = i;
				lastRank = ((Card) list.elementAt(i)).rank;
				for (int m = i + 1; m < count; m++) {
					Card c = (Card) list.elementAt(m);
					if (c.rank != 12 && c.rank == lastRank + 1) {
						chain[number++] = m;
						lastRank = c.rank;
					} else if (c.rank == 12 || c.rank > lastRank + 1) {
						break;
					}
				}
				return chain;
			}
		}
		return null;
	}

	/**
	 * Finds the first chain of at least three consecutive ranks that each have two or more cards,
	 * and returns two indices per rank. For ranks 3,3,4,4,5,5 it returns {0,1,2,3,4,5}; fewer than
	 * six cards gives null.
	 */
	private static int[] findPairRun(Vector list) {
		int count = list.size();
		int rank = 0;
		for (int base = 0; base < count - 5; base++) {
			// Despite its name, rank holds the index where the last scan stopped, so starting
			// points inside an already scanned chain are skipped.
			if (base >= rank) {
				int repeats, doubles = 0;
				repeats = 0;
				int value = ((Card) list.elementAt(base)).rank;
				for (int search = base; search < count; search++) {
					Card card = (Card) list.elementAt(search);
					rank = search;
					if (card.rank == value) {
						repeats++;
						if (repeats == 2) {
							doubles++;
						}
					} else {
						if (repeats < 2)
							break;
						repeats = 0;
						if (card.rank == 12 || card.rank - value != 1)
							break;
						value = card.rank;
						repeats++;
					}
				}
				if (doubles > 2) {
					int[] group = new int[doubles * 2];
					int phase = 0;
					int filled = 0;
					int anchor = ((Card) list.elementAt(base)).rank;
					for (int scan1 = base; scan1 < count; scan1++) {
						Card card1;
						if ((card1 = (Card) list.elementAt(scan1)).rank == anchor) {
							// A third card of the same rank raises phase but is not recorded.
							if (++phase < 3) {
								group[filled] = scan1;
								filled++;
							}
						} else {
							if (phase < 2)
								break;
							phase = 0;
							// The filled check stops a trailing single card of the next rank from
							// being written past the array; for example, ranks 3,3,4,4,5,5,6 stop
							// at the 6.
							if (card1.rank == 12 || card1.rank - anchor != 1 || filled >= doubles * 2)
								break;
							phase++;
							anchor = card1.rank;
							group[filled] = scan1;
							filled++;
						}
					}
					return group;
				}
			}
		}
		return null;
	}

	/**
	 * lastPlay -1 means the table is free, so any valid type is accepted. Otherwise a play of the
	 * same type and size must have a higher top card by 4 * rank + suit, so rank 5 suit 2 (22)
	 * beats rank 5 suit 1 (21).
	 */
	protected final boolean isValidPlay(int selectedType, Vector selected) {
		if (selectedType == -1) {
			return false;
		}
		if (lastPlay == -1) {
			return true;
		}
		int selectedCount = selected.size();
		Card selectedTop = (Card) selected.elementAt(selectedCount - 1);
		int lastCount = tableCards.size();
		Card lastTop = (Card) tableCards.elementAt(lastCount - 1);
		if (selectedType == lastPlay && lastCount == selected.size()
				&& 4 * selectedTop.rank + selectedTop.suit > 4 * lastTop.rank + lastTop.suit) {
			return true;
		}
		// Below this, the combos that beat other types: a single rank-12 card falls to any pair
		// run or a four of a kind, a rank-12 pair to an 8-card pair run or a four of a kind, a
		// 6-card pair run to a four of a kind or an 8-card pair run, and a four of a kind to an
		// 8-card pair run.
		if (lastPlay == 0 && lastTop.rank == 12 && (selectedType == 5 || selectedType == 3)) {
			return true;
		}
		if (lastPlay == 1 && lastTop.rank == 12
				&& (selectedType == 5 && selectedCount == 8 || selectedType == 3)) {
			return true;
		}
		if (lastPlay == 5 && lastCount == 6 && (selectedType == 3 || selectedType == 5 && selectedCount == 8)) {
			return true;
		}
		if (lastPlay == 3 && selectedType == 5 && selectedCount == 8) {
			return true;
		}
		return false;
	}

	protected final void onMessage(int seatId, byte[] data) {
		// Byte 0 is the play type, and each later byte is a card decoded as rank = b / 4 and suit
		// = b % 4; the table is replaced.
		lastPlay = data[0];
		nextPlayerId = seatId;
		tableCards.removeAllElements();
		for (int i = 1; i < data.length; i++) {
			tableCards.addElement(new Card((byte) (data[i] / 4), (byte) (data[i] % 4), (byte) 0));
		}
	}

	protected final void onData(byte[] data) {
		// First four bytes are a big-endian player id.
		nextPlayerId = (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | data[3] & 0xff;
		lastPlay = data[4];
		// Unlike onMessage, this adds the cards to the table without clearing it first.
		for (int i = 5; i < data.length; i++) {
			tableCards.addElement(new Card((byte) (data[i] / 4), (byte) (data[i] % 4), (byte) 0));
		}
	}

	protected final void playCards(int selectedType, Vector tiles) {
		int flags = 0;
		int count = tiles.size();
		// A single or a pair topped by rank 12: suits 0–1 set bit 2 and suits 2–3 set bit 8, which
		// onTurnEnd shows as black and red.
		if (selectedType < 2 && ((Card) tiles.elementAt(count - 1)).rank == 12) {
			Card first = (Card) tiles.elementAt(0);
			if (selectedType == 0) {
				int bit = first.suit < 2 ? 2 : 8;
				flags = bit &= ~0x10;
			} else {
				Card second = (Card) tiles.elementAt(1);
				flags = first.suit < 2 ? 2 : 8;
				int bit = second.suit < 2 ? 2 : 8;
				flags |= bit;
				// For a pair, bit 0x10 marks two cards from the same suit group; onTurnEnd then
				// reads bit 2 to tell black from red.
				if ((first.suit < 2 && second.suit < 2) || (first.suit >= 2 && second.suit >= 2)) {
					flags |= 0x10;
				} else {
					flags &= ~0x10;
				}
			}
		} else if (selectedType == 5 && count == 6) {
			flags = 32;
		} else if (selectedType == 3) {
			flags = 64;
		} else if (selectedType == 5 && count == 8) {
			flags = 128;
		}
		byte[] tileBytes = new byte[count + 1];
		tileBytes[0] = (byte) selectedType;
		for (int i = 0; i < count; i++) {
			Card tile = (Card) tiles.elementAt(i);
			tileBytes[i + 1] = (byte) (4 * tile.rank + tile.suit);
		}
		// Bit 4 is set when this play empties the hand and countActiveSeats() is at most 2.
		if (cards.size() - count == 0 && countActiveSeats() <= 2) {
			flags |= 4;
		}
		GameCanvas.connection.send(flags, tileBytes, requestId);
	}

	protected final void onTurnEnd(Seat seat, int flags) {
		// The two-card announcements are checked from most to least specific, and the combo
		// announcements separately, so one turn can show one of each.
		if ((flags & 0x10) == 16) {
			if ((flags & 2) == 2) {
				showSeatMessage(seat, "Đôi hai đen");
			} else {
				showSeatMessage(seat, "Đôi hai đỏ");
			}
		} else if ((flags & 2) == 2 && (flags & 8) == 8) {
			showSeatMessage(seat, "Đôi hai đen đỏ");
		} else if ((flags & 2) == 2) {
			showSeatMessage(seat, "2 Đen");
		} else if ((flags & 8) == 8) {
			showSeatMessage(seat, "2 Đỏ");
		}
		if ((flags & 0x20) == 32) {
			showSeatMessage(seat, "3 đôi thông");
		} else if ((flags & 0x40) == 64) {
			showSeatMessage(seat, "Tứ quý");
		} else if ((flags & 0x80) == 128) {
			showSeatMessage(seat, "4 đôi thông");
		}
	}
}
