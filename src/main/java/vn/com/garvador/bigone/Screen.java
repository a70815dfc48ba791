package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.StateCallback;

/**
 * Base of every screen: size, the soft-key bar, the title bar, and the hooks the canvas calls
 * (keys as directions 0..3, fire, soft keys, characters, pointer, tick).
 */
public abstract class Screen {

	/** Back history, a Vector of HistoryEntry. */
	public static Vector history = new Vector();

	public int screenId;
	public int stateId;

	/** The widget that gets the keys, pointer and ticks the screen does not take itself. */
	private StateCallback content;

	private int leftKey = -1;
	private int rightKey = -1;
	private int centerKey = -1;
	private String leftLabel = "";
	private String rightLabel = "";
	private String centerLabel = "";

	public abstract void paint(Graphics g);

	/** The canvas width, which the wait overlay's title centres on. */
	public static int getCanvasSize() {
		return GameCanvas.canvas.getWidth();
	}

	public final int screenWidth() {
		return GameCanvas.canvas.getWidth();
	}

	public final int screenHeight() {
		return GameCanvas.canvas.getHeight();
	}

	public void onShow() {
		updateSoftKeys();
	}

	public void onHide() {
	}

	public final void setContent(StateCallback content) {
		this.content = content;
	}

	public void tick(long dt) {
		if (content != null) {
			content.update(dt);
		}
	}

	/** Directions: 0 up, 1 down, 2 left, 3 right; the content gets them as 221..224. */
	public void handleKey(int action) {
		if (content != null) {
			content.handleKey(221 + action);
		}
	}

	public void handleKeyChar(int ch) {
		if (content != null) {
			content.handleKey(ch);
		}
	}

	public void handlePointer(int x, int y) {
		int h = screenHeight();
		if (y < h - 20) {
			if (content != null) {
				content.hitTest(x, y);
			}
		} else {
			if (x < screenWidth() / 3) {
				onSoftKey(true);
			} else if (x >= screenWidth() * 2 / 3) {
				onSoftKey(false);
			} else if (centerKey != -1) {
				onSelect();
			}
		}
	}

	/** The fire key. */
	protected void onSelect() {
	}

	/** The left soft key. */
	protected void onOptionKey() {
	}

	/** The right soft key. */
	protected void onClear() {
	}

	/** True while a dialog covers this screen. */
	public final boolean isPopupActive() {
		return GameCanvas.dialog != null;
	}

	final void onSoftKey(boolean left) {
		if (left) {
			if (leftKey != -1) {
				onOptionKey();
			}
		} else if (rightKey != -1) {
			onClear();
		}
	}

	/** Sets the soft keys again for the screen's current state. */
	public void updateSoftKeys() {
	}

	public final void setSoftKeys(int left, int right, int center, String leftText, String rightText,
			String centerText) {
		leftKey = left;
		rightKey = right;
		centerKey = center;
		leftLabel = leftText;
		rightLabel = rightText;
		centerLabel = centerText;
	}

	public final void setSoftKeys(int left, int right, String leftText, String rightText) {
		setSoftKeys(left, right, -1, leftText, rightText, "");
	}

	protected final void paintBackground(Graphics g) {
		g.setColor(0x1E1E1E);
		g.fillRect(0, 0, screenWidth(), screenHeight());
	}

	protected final void paintTitleBar(Graphics g) {
		g.setColor(0x883D3D);
		g.fillRect(0, 0, screenWidth(), 20);
	}

	protected final void paintTitle(Graphics g, String title) {
		paintTitleBar(g);
		GameCanvas.boldFont.drawString(g, title, screenWidth() >> 1, 10, Graphics.HCENTER | Graphics.VCENTER);
	}

	/** The dialog and the wait overlay, over everything else. */
	protected final void paintPopups(Graphics g) {
		if (GameCanvas.dialog != null) {
			GameCanvas.dialog.paint(g);
		}
		if (GameCanvas.waiting) {
			WaitDialog.getInstance().drawDialog(g);
		}
	}

	protected final void paintSoftKeys(Graphics g) {
		int w = screenWidth();
		int y = screenHeight() - 10;
		g.setColor(0x303030);
		g.fillRect(0, y - 10, w, 20);
		if (leftKey != -1) {
			GameCanvas.textRenderer.drawString(g, leftLabel, 2, y, Graphics.LEFT | Graphics.VCENTER);
		}
		if (centerKey != -1) {
			GameCanvas.textRenderer.drawString(g, centerLabel, w >> 1, y, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (rightKey != -1) {
			GameCanvas.textRenderer.drawString(g, rightLabel, w - 2, y, Graphics.RIGHT | Graphics.VCENTER);
		}
	}
}
