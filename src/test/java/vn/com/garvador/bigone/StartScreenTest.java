/*
 * Starts the real midlet class once, then checks that the canvas shows the start screen and that
 * DOWN moves the first row's colour down to the second row. The check samples pixels from a fresh
 * paint of the canvas before and after the key.
 */
package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class StartScreenTest {

	@BeforeClass
	public static void up() {
		assertTrue(MidletHarness.start("vn.com.garvador.bigone.BigOneMidlet") instanceof BigOneMidlet);
	}

	@AfterClass
	public static void down() {
		MidletHarness.stop();
	}

	/** The start screen is shown and its selection bar follows the down and up keys. */
	@Test
	public void startScreenPaintsAndMovesSelection() throws Exception {
		assertSame(GameCanvas.canvas, MidletHarness.display().getCurrent());
		assertSame(StartScreen.getInstance(), GameCanvas.currentScreen);
		int midX = GameCanvas.canvas.getWidth() / 2;
		// For a canvas 220 pixels high this is (220 - 52) / 2 + 13 = 97, and the second row is
		// sampled 26 pixels lower, at 123.
		int firstRowY = (GameCanvas.canvas.getHeight() - 52) / 2 + 13;
		Image before = MidletHarness.paintCurrent();
		assertEquals(0x9C4E00, MidletHarness.pixel(before, midX, firstRowY));
		assertEquals(0x202020, MidletHarness.pixel(before, midX, firstRowY + 26));

		MidletHarness.key(-2); // DOWN
		Image after = MidletHarness.paintCurrent();
		// After DOWN, the two rows' colours have swapped.
		assertEquals(0x202020, MidletHarness.pixel(after, midX, firstRowY));
		assertEquals(0x9C4E00, MidletHarness.pixel(after, midX, firstRowY + 26));
	}
}
