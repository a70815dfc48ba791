package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameCanvas;

/**
 * A playing card: rank 0..12 is 3..K, A, 2 (-1 = face down), suit 0..3 (0, 1 black; 2, 3 red),
 * code 4*rank+suit. flags: 1 selected, 2 moving, 4 taken, 8/16/32 take group. No card sprites
 * exist, so cards are drawn plainly from rank and suit.
 */
public final class Card {

	/**
	 * One size for all cards, used by layout and drawCards.
	 */
	public static int cardWidth = 24;
	public static int cardHeight = 32;
	/** The arrows either side of the card being moved. */
	public static Image leftArrow;
	public static Image rightArrow;

	private static final String[] RANKS = { "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2" };
	private static final String[] SUITS = { "\u2660", "\u2663", "\u2666", "\u2665" };

	public byte rank;
	public byte suit;
	public byte flags;

	public Card(byte code) {
		if (code < 0) {
			rank = -1;
			suit = -1;
		} else {
			// Example: code 45 is rank 11 (A), suit 1 (♣).
			rank = (byte) (code / 4);
			suit = (byte) (code % 4);
		}
	}

	public Card(byte rank, byte suit, byte flags) {
		update(rank, suit, flags);
	}

	public void update(byte rank, byte suit, byte flags) {
		this.rank = rank;
		this.suit = suit;
		this.flags = flags;
	}

	public int getCode() {
		// A face-down card gives -5, still negative, so a Card made from it is face down again.
		return 4 * rank + suit;
	}

	/** Draws the card with its top-left corner at x, y; focused draws a thick frame. */
	public void draw(Graphics g, int x, int y, boolean focused) {
		if (rank < 0) {
			g.setColor(0x2040A0);
			g.fillRect(x, y, cardWidth, cardHeight);
		} else {
			g.setColor(0xFFFFFF);
			g.fillRect(x, y, cardWidth, cardHeight);
			// Suits 0 and 1 black, 2 and 3 red.
			g.setColor(suit < 2 ? 0 : 0xD00000);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.drawString(RANKS[rank], x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(SUITS[suit], x + 2, y + cardHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.setColor(focused ? 0xFF8000 : 0);
		g.drawRect(x, y, cardWidth - 1, cardHeight - 1);
		if (focused) {
			g.drawRect(x + 1, y + 1, cardWidth - 3, cardHeight - 3);
		}
	}

	/** Gets the card images ready; true once they are. */
	public static boolean loadImages() {
		leftArrow = GameCanvas.smallArrowLeft;
		rightArrow = GameCanvas.smallArrowRight;
		// false while the canvas has not loaded its arrows.
		return leftArrow != null && rightArrow != null;
	}

	public static void releaseImages() {
		leftArrow = null;
		rightArrow = null;
	}

	public static Vector fromBytes(byte[] codes) {
		return fromBytes(codes, 0, codes.length);
	}

	public static Vector fromBytes(byte[] codes, int offset, int count) {
		Vector v = new Vector();
		for (int i = 0; i < count; i++) {
			v.addElement(new Card(codes[offset + i]));
		}
		return v;
	}

	public static byte[] toBytes(Vector cards) {
		byte[] codes = new byte[cards.size()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = (byte) ((Card) cards.elementAt(i)).getCode();
		}
		return codes;
	}

	/** {step, startX} of a row of count cards centred across the screen; card j is at startX + j*step. */
	public static int[] layout(int count) {
		int w = GameCanvas.canvas.getWidth();
		// Cards overlap by a quarter by default; 24 wide gives a step of 18.
		int step = cardWidth * 3 / 4;
		if (count > 1 && (count - 1) * step + cardWidth > w - 4) {
			// Shrinks the step so the row fits the screen width less 4. Example: width 176 and 13
			// cards: 12*18+24 = 240 is too wide, so the step becomes (172-24)/12 = 12 and startX
			// (176-168)/2 = 4.
			step = Math.max(1, (w - 4 - cardWidth) / (count - 1));
		}
		// No cards: width 0 and startX half the screen width.
		int width = count > 0 ? (count - 1) * step + cardWidth : 0;
		return new int[] { step, (w - width) >> 1 };
	}

	/**
	 * Draws a row of cards for a seat: position 1 bottom (local), 2 right, 3 top, 4 left; row 0 is
	 * the hand (or taken and melded cards), 1 the played pile, 2 the own melds. cursor is the
	 * focused card, -1 none; selected cards (flag 1) are raised.
	 */
	public static void drawCards(Graphics g, int position, int row, Vector cards, int cursor) {
		// A copy: the network thread changes the hands while the canvas paints.
		Card[] copy;
		// Holding the lock keeps size() and copyInto in step.
		synchronized (cards) {
			copy = new Card[cards.size()];
			cards.copyInto(copy);
		}
		int n = copy.length;
		if (n == 0) {
			return;
		}
		int w = GameCanvas.canvas.getWidth();
		int h = GameCanvas.canvas.getHeight();
		int x;
		int y;
		int step;
		if (position == 1) {
			int[] l = layout(n);
			step = l[0];
			x = l[1];
			// + binds tighter than >>, so the fallback is (h + cardHeight) / 2 + 5. On a tall
			// screen the hand sits 20 above the bottom: h 208 gives 156.
			int handY = h - 40 > 3 * cardHeight ? h - 20 - cardHeight : (h + cardHeight >> 1) + 5;
			// Higher rows stack upward, a card height plus 4 apart.
			y = handY - row * (cardHeight + 4);
		} else if (position == 3) {
			int[] l = layout(n);
			step = l[0];
			x = l[1];
			y = 60 + row * (cardHeight + 4);
		} else {
			step = 8;
			y = (h >> 1) - cardHeight + row * (cardHeight >> 1);
			// Side seats use a fixed step of 8; the right seat's row ends 40 from the right edge.
			x = position == 2 ? w - 40 - (n - 1) * step - cardWidth : 40;
		}
		for (int j = 0; j < n; j++) {
			Card c = copy[j];
			// Selected cards are raised 8 pixels.
			c.draw(g, x + j * step, (c.flags & 1) == 1 ? y - 8 : y, j == cursor);
		}
	}

	/** Removes from cards the first card of the same rank and suit. */
	public static void removeFrom(Card card, Vector cards) {
		int i = indexOf(card, cards);
		if (i != -1) {
			cards.removeElementAt(i);
		}
	}

	/** Index in cards of the first card of the same rank and suit, or -1. */
	public static int indexOf(Card card, Vector cards) {
		int n = cards.size();
		for (int i = 0; i < n; i++) {
			Card c = (Card) cards.elementAt(i);
			// Flags are ignored; only rank and suit must match.
			if (c.rank == card.rank && c.suit == card.suit) {
				return i;
			}
		}
		return -1;
	}
}
