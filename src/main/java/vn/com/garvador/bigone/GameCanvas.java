package vn.com.garvador.bigone;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Layout;
import unnamed.TextRenderer;
import unnamed.UiAssets;

/**
 * The full-screen canvas and the static hub the screens reach: the current screen, fonts, images,
 * locks and queues. A tick thread runs the current screen about every 50 ms and repaints it.
 */
public final class GameCanvas extends Canvas implements Runnable {

	public static GameCanvas canvas;
	public static MIDlet midlet;
	public static Screen currentScreen;

	public static final Object queueLock = new Object();
	public static RequestQueue requestQueue;
	/** The layouts on screen; ImageCache keeps their images when it evicts. */
	public static Layout[] displayedItems = new Layout[0];

	public static TextRenderer textRenderer;
	public static TextRenderer boldFont;

	public static Image actionIcons;
	public static Image photoSourceIcons;
	public static Image headerImage;

	private static Thread ticker;
	private static volatile boolean running;

	private GameCanvas() {
		setFullScreenMode(true);
	}

	public static void start(MIDlet owner) {
		midlet = owner;
		canvas = new GameCanvas();
		Display.getDisplay(owner).setCurrent(canvas);
		requestQueue = new RequestQueue();
		textRenderer = new TextRenderer(javax.microedition.lcdui.Font.STYLE_PLAIN);
		boldFont = new TextRenderer(javax.microedition.lcdui.Font.STYLE_BOLD);
		actionIcons = loadImage("action_icons");
		photoSourceIcons = loadImage("photo_source");
		headerImage = loadImage("header");
		UiAssets.getInstance();
		setScreen(StartScreen.getInstance(), 0, true);
		running = true;
		ticker = new Thread(canvas);
		ticker.start();
	}

	public static void shutdown() {
		running = false;
	}

	private static Image loadImage(String name) {
		try {
			return Image.createImage("/images/" + name + ".png");
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			Screen s = currentScreen;
			if (s != null) {
				s.tick(now - last);
			}
			last = now;
			repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public static void requestRepaint() {
		canvas.repaint();
	}

	/**
	 * Hides the current screen and shows the given one. transition is 0 (none), 1 (back) or 2
	 * (forward); clearHistory drops the back history, as on a return to the start screen.
	 */
	public static void setScreen(Screen next, int transition, boolean clearHistory) {
		if (clearHistory) {
			Screen.history.removeAllElements();
		}
		if (currentScreen != null && currentScreen != next) {
			currentScreen.onHide();
		}
		currentScreen = next;
		next.onShow();
		requestRepaint();
	}

	protected void paint(Graphics g) {
		Screen s = currentScreen;
		if (s != null) {
			s.paint(g);
		}
	}

	/**
	 * Screens get directions as 0 up, 1 down, 2 left, 3 right, the fire and soft keys as their
	 * hooks, and other keys as characters.
	 */
	protected void keyPressed(int keyCode) {
		Screen s = currentScreen;
		if (s == null) {
			return;
		}
		if (keyCode == -6) {
			s.onSoftKey(true);
		} else if (keyCode == -7) {
			s.onSoftKey(false);
		} else if (keyCode > 0) {
			s.handleKeyChar(keyCode);
		} else {
			switch (getGameAction(keyCode)) {
			case UP:
				s.handleKey(0);
				break;
			case DOWN:
				s.handleKey(1);
				break;
			case LEFT:
				s.handleKey(2);
				break;
			case RIGHT:
				s.handleKey(3);
				break;
			case FIRE:
				s.onSelect();
				break;
			}
		}
		requestRepaint();
	}

	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	protected void pointerPressed(int x, int y) {
		Screen s = currentScreen;
		if (s != null) {
			s.handlePointer(x, y);
			requestRepaint();
		}
	}
}
