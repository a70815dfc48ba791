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
	 * Draws frame number frame of a strip of frameCount frames laid side by side.
	 */
	public static void drawFrame(Graphics g, int x, int y, int anchor, Image strip, int frame, int frameCount) {
		int w = strip.getWidth() / frameCount;
		g.drawRegion(strip, frame * w, 0, w, strip.getHeight(), Sprite.TRANS_NONE, x, y, anchor);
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
			if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_')) {
				return false;
			}
		}
		return true;
	}

	public static boolean contains(int px, int py, int x, int y, int w, int h) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}
}
