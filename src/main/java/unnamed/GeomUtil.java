package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing and hit-test helpers shared by the widgets and screens.
 */
public final class GeomUtil {

	private GeomUtil() {
	}

	/**
	 * Draws frame number frame of a strip of frameCount frames laid side by side; a frame outside
	 * the strip (the machine's level 0 gives -1) draws nothing.
	 */
	public static void drawFrame(Graphics g, int x, int y, int anchor, Image strip, int frame, int frameCount) {
		// Frames are equal slices: a 64-pixel strip of 4 frames gives 16-pixel frames.
		int w = strip.getWidth() / frameCount;
		if (frame >= 0 && frame < frameCount) {
			g.drawRegion(strip, frame * w, 0, w, strip.getHeight(), Sprite.TRANS_NONE, x, y, anchor);
		}
	}

	/**
	 * Draws a box width pixels wide from a 3-slice image: its leftCap and rightCap edge columns at
	 * the box ends, and its middle repeated between them.
	 */
	public static void drawFrame(Graphics g, int x, int y, Image image, int width, int leftCap, int rightCap) {
		int h = image.getHeight();
		int middle = image.getWidth() - leftCap - rightCap;
		int anchor = Graphics.TOP | Graphics.LEFT;
		g.drawRegion(image, 0, 0, leftCap, h, Sprite.TRANS_NONE, x, y, anchor);
		// The middle is tiled from the left cap on, and the last tile is cut to fit. A 30-pixel
		// image with 5-pixel caps, drawn 50 wide, puts tiles at 5 and 25 and the right cap at 45.
		for (int dx = leftCap; dx < width - rightCap; dx += middle) {
			g.drawRegion(image, leftCap, 0, Math.min(middle, width - rightCap - dx), h, Sprite.TRANS_NONE, x + dx, y,
					anchor);
		}
		g.drawRegion(image, leftCap + middle, 0, rightCap, h, Sprite.TRANS_NONE, x + width - rightCap, y, anchor);
	}

	/** A nick is 4 to 20 characters, each a letter, a digit or '_'. */
	public static boolean isValidNick(String nick) {
		int n = nick.length();
		if (n < 4 || n > 20) {
			return false;
		}
		for (int i = 0; i < n; i++) {
			char c = nick.charAt(i);
			// ASCII letters only, so accented letters make the nick invalid.
			if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_')) {
				return false;
			}
		}
		return true;
	}

	public static boolean contains(int px, int py, int x, int y, int w, int h) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/** Eight bytes, big-endian (first byte highest), as a long. */
	public static long bytesToLong(byte[] b) {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			// & 0xFF stops a negative byte from filling the higher bits with ones. b needs at
			// least 8 bytes.
			v = v << 8 | b[i] & 0xFF;
		}
		return v;
	}

	/** Four bytes at offset, big-endian, as an int. */
	public static int readIntAt(byte[] b, int offset) {
		// For example, {0, 0, 1, 2} gives 258.
		return (b[offset] & 0xFF) << 24 | (b[offset + 1] & 0xFF) << 16 | (b[offset + 2] & 0xFF) << 8 | b[offset + 3] & 0xFF;
	}

	/** An int as four bytes, big-endian. */
	public static byte[] toBytes(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	/** n with a separator every three digits, e.g. 1234567 and '.' give "1.234.567". */
	public static String formatNumber(int n, char separator) {
		String digits = String.valueOf(Math.abs(n));
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < digits.length(); i++) {
			// A separator goes before a digit when the digits left are a multiple of three: in
			// "1234567" that happens before the 2 and before the 5.
			if (i > 0 && (digits.length() - i) % 3 == 0) {
				b.append(separator);
			}
			b.append(digits.charAt(i));
		}
		return n < 0 ? "-" + b.toString() : b.toString();
	}
}
