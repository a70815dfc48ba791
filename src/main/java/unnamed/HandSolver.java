package unnamed;

import java.util.Vector;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.Seat;

public final class HandSolver extends CardGameScreen
{
	private static HandSolver instance;

	/**
	 * Lazily created on first use, with no synchronization.
	 */
	public static HandSolver getInstance()
	{
		if (instance == null)
			instance = new HandSolver();
		return instance;
	}

	/**
	 * Clears the card cache and drops the singleton, so the next getInstance call builds a fresh
	 * solver.
	 */
	public static void releaseModeResources()
	{
		Card.releaseImages();
		instance = null;
	}

	protected final void sortCards(Vector cards, boolean asc)
	{
		// Both searches below rely on sortedCopy grouping equal ranks next to each other. For
		// example, four of a kind is found by comparing only the cards at positions j and j+3.
		Vector playing = sortedCopy(cards);
		cards.removeAllElements();
		// Combo types, searched in this order
		final int[] combos =
		{
			3,	// four of a kind
			4,	// straight
			2,	// triple
			1	// pair
		};
		for (int i = 0; i < 4; i++)
		{
			// The same combo type is searched again until none is left, so a hand holding two
			// quads yields both before straights are tried.
			boolean exit = false;
			while (!exit)
			{
				int[] res = null;
				// Find a combo
				switch (combos[i])
				{
					case 3:	// four of a kind
					{
						int n = playing.size();
						for (int j = 0; j < n - 3; j++)
						{
							Card c1 = (Card) playing.elementAt(j);
							Card c2 = (Card) playing.elementAt(j + 3);
							if (c1.rank == c2.rank)
							{
								res = new int[] {j, j + 1, j + 2, j + 3};
								break;
							}
						}
						break;
					}

					case 4:	// straight of one suit, 2s excluded
					{
						Vector buffer = new Vector();
						int n = playing.size();
						for (int j = 0; j < n - 2; j++)
						{
							Card c1 = (Card) playing.elementAt(j);
							int bound = c1.rank;
							buffer.removeAllElements();
							buffer.addElement(new Integer(j));
							for (int k = j + 1; k < n; k++)
							{
								Card c2 = (Card) playing.elementAt(k);
								if (c1.suit != c2.suit || c2.rank == 12)
									continue;

								// Cards of the same suit are in rank order, so the first gap ends
								// the run. Other suits and 2s are skipped rather than ending it.
								if (c2.rank > bound + 1)
									break;

								++bound;
								buffer.addElement(new Integer(k));
							}

							// At least three cards in a row
							if (bound - c1.rank > 1)
							{
								res = new int[bound - c1.rank + 1];
								for (int k = 0; k < bound - c1.rank + 1; k++)
									res[k] = ((Integer) buffer.elementAt(k)).intValue();
								break;
							}
						}
						break;
					}

					case 2:	// triple
					{
						int n = playing.size();
						for (int j = 0; j < n - 2; j++)
						{
							Card c1 = (Card) playing.elementAt(j);
							Card c2 = (Card) playing.elementAt(j + 2);
							if (c1.rank == c2.rank)
							{
								res = new int[] {j, j + 1, j + 2};
								break;
							}
						}
						break;
					}

					case 1:	// pair
					{
						int n = playing.size();
						for (int j = 0; j < n - 1; j++)
						{
							Card c1 = (Card) playing.elementAt(j);
							Card c2 = (Card) playing.elementAt(j + 1);

							// Same rank, both black (suits 0, 1) or both red (suits 2, 3)
							if (c1.rank == c2.rank &&
							    ((c1.suit == 0 && c2.suit == 1) ||
							     (c1.suit == 2 && c2.suit == 3)))
							{
								res = new int[] {j, j + 1};
								break;
							}
							// Any two 2s
							if (c1.rank == 12 && c2.rank == 12)
							{
								res = new int[] {j, j + 1};
								break;
							}
						}
						break;
					}

					default:
				}
				// Found combination?
				if (res == null)
				{
					exit = true;
					continue;
				}
				// Make a sequence
				for (int j = 0; j < res.length; j++)
					cards.addElement(playing.elementAt(res[j]));
				// Remove card from original list
				for (int j = 0; j < res.length; j++)
					playing.removeElementAt(res[j] - j);
			}
		}
		// Append rest
		for (int i = 0, n = playing.size(); i < n; i++)
			cards.addElement(playing.elementAt(i));
	}

	/**
	 * Encodes a selection as a 16-bit combo. Bits 0-3 hold the type, 4-7 the card count, 8-11 the
	 * rank, 12-13 the first suit and 14-15 the second suit. A single of rank 5, suit 2 gives 0x10
	 * | 0x500 | 0x2000 = 0x2510. Returns -1 when the selection forms no combo.
	 */
	protected final int pickPlay(Vector selection)
	{
		// Pick single
		int size = selection.size();
		if (size == 1)
		{
			Card c = (Card) selection.elementAt(0);
			return 0x10 | (c.rank << 8) | (c.suit << 12);
		}
		// Pick a same-color pair of one rank, or any two 2s
		else if (size == 2)
		{
			Card c1 = (Card) selection.elementAt(0);
			Card c2 = (Card) selection.elementAt(1);
			if ((c1.rank == c2.rank) &&
			   ((c1.suit == 0 && c2.suit == 1) ||
			    (c1.suit == 2 && c2.suit == 3)))
			    return 0x21 | (c1.rank << 8) | (c1.suit << 12) | (c2.suit << 14);
			if (c1.rank == 12 && c2.rank == 12)
				return 0x21 | (c1.rank << 8) | (c1.suit << 12) | (c2.suit << 14);
		}
		// Pick triple, or sequence of length 3
		else if (size == 3)
		{
			Card first = (Card) selection.elementAt(0);
			Card second = (Card) selection.elementAt(1);
			Card third = (Card) selection.elementAt(2);
			// Pick triple, encoded with the one suit it lacks
			if (first.rank == third.rank)
			{
				int suit;

				// This assumes the three suits arrive in ascending order. Suits 1,2,3 lack 0;
				// suits 0,1,2 lack 3; suits 0,1,3 lack 2; otherwise 0,2,3 lack 1. fillTableCards
				// rebuilds the triple by skipping this one suit.
				if (first.suit == 1)
					suit = 0;
				else if (third.suit == 2)
					suit = 3;
				else if (second.suit == 1)
					suit = 2;
				else
					suit = 1;

				return 0x32 | (first.rank << 8) | (suit << 12);
			}

			// Pick a 3-card sequence
			if (isSequence(selection))
				return 4 | (size << 4) | (first.rank << 8) | (first.suit << 12) | (third.suit << 14);
		}
		else if (size == 4)
		{
			Card c1 = (Card) selection.elementAt(0);
			Card c4 = (Card) selection.elementAt(3);

			// Pick quad
			if (c1.rank == c4.rank)
				return 0x43 | (c1.rank << 8);
			// Pick a sequence
			else if (isSequence(selection))
				return 4 | (size << 4) | (c1.rank << 8) | (c1.suit << 12) | (c4.suit << 14);
		}
		else
		{
			if (isSequence(selection))
			{
				Card first = (Card) selection.elementAt(0);
				Card last = (Card) selection.elementAt(selection.size() - 1);
				return 4 | (size << 4) | (first.rank << 8) | (first.suit << 12) | (last.suit << 14);
			}
		}
		return -1;
	}

	private static boolean isSequence(Vector array)
	{
		int size = array.size();
		// 3 cards at least
		if (size < 3)
			return false;

		Card c1, c2;
		for (int i = 0; i < size - 1; i++)
		{
			c1 = (Card) array.elementAt(i);
			c2 = (Card) array.elementAt(i + 1);
			// Wrong sequence
			if ((c1.suit != c2.suit && c2.rank != 12) ||
				c2.rank != c1.rank + 1)
				return false;
			// All fine = continue to end of loop
		}
		return true;
	}

	protected final boolean canAutoPlay()
	{
		Vector sorted = sortedCopy(cards);
		// Finding a rank-12 card with another rank-12 card three places later means all four 2s
		// are held.
		for (int i = 0, n = sorted.size(); i < n - 3; i++)
		{
			Card c1 = (Card) sorted.elementAt(i);
			Card c2 = (Card) sorted.elementAt(i + 3);
			if (c1.rank == 12 && c2.rank == c1.rank)
				return true;
		}
		return false;
	}

	protected final boolean isValidPlay(int play, Vector cards)
	{
		// Must have a combo
		if (play == -1)
			return false;
		// Must pick bigger combo
		boolean bigger = false;
		// No combo to beat yet
		if (lastPlay == -1)
			bigger = true;

		else
		{
			// Decode combo
			int c_type = lastPlay & 0xf,
			    c_amount = (lastPlay >> 4) & 0xf,
			    c_rank = (lastPlay >> 8) & 0xf,
			    c_s1 = (lastPlay >> 12) & 3,
			    c_s2 = (lastPlay >> 14) & 3;

			// Decode play
			int p_type = play & 0xf,
			    p_amount = (play >> 4) & 0xf,
			    p_rank = (play >> 8) & 0xf,
			    p_s1 = (play >> 12) & 3,
			    p_s2 = (play >> 14) & 3;
			// 2s beat a single, pair or triple of the same size
			if (c_type < 3 &&
				c_amount == p_amount &&
				c_rank < 12 &&
				p_rank == 12)
				bigger = true;

			// Single 2 vs single 2
			else if (c_type == 0 && c_rank == 12 &&
					 p_type == 0 && p_rank == 12 &&
					 c_s1 < p_s1)
				bigger = true;

			// Double 2 vs double 2
			else if (c_type == 1 && c_rank == 12 &&
					 p_type == 1 && p_rank == 12 &&
					 c_s2 < p_s2)
				bigger = true;

			// Same combos with same amount of elements
			else if (c_type == p_type && c_amount == p_amount &&
			         // Must kill combo with a bigger rank,
			         // larger rank = stronger!
			         c_rank < p_rank &&
			         // Also check suit
			         c_s1 == p_s1 && c_s2 == p_s2)
				bigger = true;

			// Stair vs stair, same amount
			else if (c_type == 4 && p_type == 4 &&
					 c_amount == p_amount && c_rank < p_rank &&
					 c_s1 == p_s1)
			 	bigger = true;

			// Four of a kind beats a single 2
			else if (p_type == 3 && c_type == 0 &&
					 c_rank == 12)
				bigger = true;
		}
		if (bigger)
		{
			// Reject a play that would leave only 2s in the hand
			int handSize = this.cards.size();
			boolean onlyDeucesLeft = true;

			// An empty hand, or a play that empties the hand, leaves no 2s behind, so the play is
			// not rejected.
			if (handSize == 0)
				onlyDeucesLeft = false;
			else if (cards.size() == handSize)
				onlyDeucesLeft = false;
			else for (int i = 0; i < handSize; i++)
			{
				Card card = (Card) this.cards.elementAt(i);
				// A card that stays in the hand and is not a 2
				if (Card.indexOf(card, cards) == -1 &&
				    card.rank != 12)
				{
					onlyDeucesLeft = false;
					break;
				}
			}
			if (onlyDeucesLeft)
				bigger = false;
		}
		// Final check
		return bigger;
	}

	protected final void onMessage(int seatId, byte[] data)
	{
		// Initialize new combo, in Little Endian
		this.nextPlayerId = seatId;
		// The two bytes are read low byte first into a 16-bit combo, matching the order playCards
		// sends them in.
		lastPlay = (data[0] & 0xff) |
			    ((data[1] & 0xff) << 8);
		// Map combo to something like list of tiles
		fillTableCards();
	}

	private void fillTableCards()
	{
		tableCards.removeAllElements();

		// Decode parameters from combo object
		int t_type = lastPlay & 0xf,
			 t_amount = (lastPlay >> 4) & 0xf,
			 t_rank = (lastPlay >> 8) & 0xf,
			 t_suit1 = (lastPlay >> 12) & 3,
			 t_suit2 = (lastPlay >> 14) & 3;

		// Set tiles appropriately
		switch (t_type)
		{
			case 4:	// straight
				for (int i = 0; i < t_amount; i++)
				{
					// A 2 inside a run takes the second suit, because its suit may differ from the
					// run's suit.
					int s = (t_rank + i == 12 ? t_suit2 : t_suit1);
					tableCards.addElement(new Card((byte) (t_rank + i), (byte) s, (byte) 0));
				}
				break;

			case 0:	// single
				tableCards.addElement(new Card((byte) t_rank, (byte) t_suit1, (byte) 0));
				break;

			case 1:	// pair
				tableCards.addElement(new Card((byte) t_rank, (byte) t_suit1, (byte) 0));
				tableCards.addElement(new Card((byte) t_rank, (byte) t_suit2, (byte) 0));
				break;

			case 2:	// triple
				// The triple lacks exactly one suit: skip it
				for (int i = 0; i < 4; i++)
				{
					if (t_suit1 == i)
						continue;
					tableCards.addElement(new Card((byte) t_rank, (byte) i, (byte) 0));
				}
				break;

			case 3:	// four of a kind
				for (int i = 0; i < 4; i++)
					tableCards.addElement(new Card((byte) t_rank, (byte) i, (byte) 0));
				break;
		}
	}

	protected final void onData(byte[] data)
	{
		// Parse actor
		nextPlayerId = (data[0] & 0xff) << 24 |
			   (data[1] & 0xff) << 16 |
			   (data[2] & 0xff) << 8  |
			   data[3] & 0xff;

		// Parse combo
		lastPlay = (data[4] & 0xff) |
			    ((data[5] & 0xff) << 8);

		fillTableCards();
	}

	protected final void playCards(int play, Vector cards)
	{
		int flags = 0;
		// A single 2: black or red
		if ((play & 0xf) == 0 &&
			((play >> 8) & 0xf) == 12)
		{
			int suit = (play >> 12) & 3;
			if (suit < 2)
				flags |= 2;
			else
				flags |= 8;
		}
		// Four of a kind
		else if ((play & 0xf) == 3)
			flags |= 16;
		// Playing all cards at once! =.=
		if (this.cards.size() - cards.size() == 0 && countActiveSeats() <= 2)
			flags |= 4;

		// The combo goes out as two bytes, low byte first. flags carries the special-play bits
		// that onTurnEnd later tests: 2, 8 and 16.
		GameCanvas.connection.send(flags, new byte[] {(byte) play, (byte) (play >> 8)}, requestId);
	}

	protected final void onTurnEnd(Seat seat, int flags)
	{
		if ((flags & 2) == 2)
			showSeatMessage(seat, "2 Đen");
		else if ((flags & 8) == 8)
			showSeatMessage(seat, "2 Đỏ");
		else if ((flags & 16) == 16)
			showSeatMessage(seat, "Tứ quý");
	}
}
