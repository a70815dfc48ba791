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

	public static boolean contains(int px, int py, int x, int y, int w, int h) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}
}
