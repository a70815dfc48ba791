package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;

/**
 * Tabs over one area: a 20 px header shows the open tab's title between arrows. Keys go to the
 * open tab's list first; left/right (keys 223/224) that it does not take, or a tap on the header's
 * sides, open the previous/next tab.
 */
public final class TabPanel extends BaseScreen implements StateCallback {

	private final Vector titles = new Vector();
	private final Vector tabs = new Vector();
	private int selectedTab;
	private GridListener listener;

	public TabPanel(int width, int height, Canvas canvas) {
		super(width, height);
		this.canvas = canvas;
	}

	public final void setListener(GridListener listener) {
		this.listener = listener;
	}

	public final void addTab(String title, BaseList tab) {
		titles.addElement(title);
		// Titles and tabs share an index, so both vectors must always grow together.
		tabs.addElement(tab);
	}

	public final int getSelectedTab() {
		return selectedTab;
	}

	public final void selectTab(int index) {
		// There is no bounds check; the index must name an added tab before the next paint or key.
		selectedTab = index;
	}

	private BaseList openTab() {
		return (BaseList) tabs.elementAt(selectedTab);
	}

	/** Opens the tab step places away (wrapping round) and tells the listener. */
	private void moveTab(int step) {
		// Adding the size before the modulo keeps the index non-negative: with 3 tabs, tab 0 and
		// step -1 give (0-1+3)%3 = 2.
		selectedTab = (selectedTab + step + tabs.size()) % tabs.size();
		if (listener != null) {
			// The listener hears every change, whether from keys or from taps.
			listener.onChanged(selectedTab);
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0x883D3D);
		g.fillRect(x, y, width, 20);
		g.drawImage(GameCanvas.smallArrowLeft, x + 5, y + 10, Graphics.LEFT | Graphics.VCENTER);
		g.drawImage(GameCanvas.smallArrowRight, x + width - 5, y + 10, Graphics.RIGHT | Graphics.VCENTER);
		GameCanvas.boldFont.drawString(g, (String) titles.elementAt(selectedTab), x + (width >> 1), y + 10,
				Graphics.HCENTER | Graphics.VCENTER);
		openTab().paintItems(g);
	}

	public final boolean handleKey(int keyCode) {
		// The open tab gets the key first, so a list that uses left/right itself keeps the tab
		// from changing.
		if (openTab().handleKey(keyCode)) {
			return true;
		}
		if (keyCode == 223 || keyCode == 224) {
			moveTab(keyCode == 223 ? -1 : 1);
			return true;
		}
		return false;
	}

	public final void update(long dt) {
		openTab().update(dt);
	}

	public final int hitTest(int px, int py) {
		// Taps on the header's outer thirds change tab; the middle third does nothing. Either way
		// the tap returns 0 without reaching the list.
		if (py >= y && py < y + 20) {
			if (px < x + width / 3) {
				moveTab(-1);
			} else if (px >= x + width * 2 / 3) {
				moveTab(1);
			}
			return 0;
		}
		return openTab().hitTest(px, py);
	}

	public final void onPointer(int px, int py) {
		openTab().onPointer(px, py);
	}
}
