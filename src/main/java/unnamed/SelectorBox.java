/*
 * A focusable control that cycles through code and label choices, drawn as a framed box with the
 * current label centred between a left and a right arrow. Key 223 steps back and keys 224 or -203
 * step forward, wrapping at both ends. Pointer taps on the left, middle or right third of the box
 * map to those keys. Each step sets the changed flag, which stays set until clearChanged.
 * selectedIndex starts at -1, so it must be set, directly or by a step, before paint or
 * getSelectedValue read the element at it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;

public final class SelectorBox extends Action {
	private Vector items;
	private int selectedIndex;
	private boolean changed;

	public SelectorBox(int width, int height) {
		this.width = width;
		this.height = 18;
		this.visible = true;
		this.focusable = true;
		this.selectedIndex = -1;
		this.items = new Vector();
		this.changed = false;
	}

	/**
	 * selectedIndex is left as it is and must be reset if it no longer fits the new list.
	 */
	public final void clear() {
		this.items.removeAllElements();
	}

	public final void addItem(int code, String label) {
		Choice item = new Choice(this, code, label);
		this.items.addElement(item);
	}

	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Wraps past the end; with 3 items, index 2 becomes 3, which equals the size, so it goes back
	 * to 0.
	 */
	public final void next() {
		this.selectedIndex++;
		if (this.selectedIndex == this.items.size()) {
			this.selectedIndex = 0;
		}

		this.changed = true;
	}

	public final int getSelectedValue() {
		return Choice.getCode((Choice)this.items.elementAt(this.selectedIndex));
	}

	public final int getCount() {
		return this.items.size();
	}

	/**
	 * Turns the anchor into a top-left corner; for example, HCENTER at x 120 with width 100 gives
	 * renderX 70. A disabled box draws nothing.
	 */
	private void drawBox(Graphics g, int x, int y, int anchor, boolean focused) {
		if (!this.enabled) {
			return;
		}

		int renderX = x;
		int renderY = y;
		if ((anchor & Graphics.HCENTER) > 0) {
			renderX = x - (this.width >> 1);
		} else if ((anchor & Graphics.RIGHT) > 0) {
			renderX = x - this.width;
		}

		if ((anchor & Graphics.VCENTER) > 0) {
			renderY = y - (this.height >> 1);
		} else if ((anchor & Graphics.BOTTOM) > 0) {
			renderY = y - this.height;
		}

		if (!focused) {
			GeomUtil.drawFrame(g, renderX, renderY, GameCanvas.frameImage, this.width, 3, 3);
		} else {
			GeomUtil.drawFrame(g, renderX, renderY, GameCanvas.focusFrameImage, this.width, 3, 3);
		}

		GameCanvas.labelRenderer.drawString(g, Choice.getLabel((Choice)this.items.elementAt(this.selectedIndex)), renderX + (this.width >> 1), renderY + (this.height >> 1), Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(GameCanvas.smallArrowLeft, renderX + 1, renderY + (this.height >> 1), Graphics.VCENTER | Graphics.LEFT);
		g.drawImage(GameCanvas.smallArrowRight, renderX + this.width - 1, renderY + (this.height >> 1), Graphics.VCENTER | Graphics.RIGHT);
	}

	public final void paint(Graphics g) {
		this.drawBox(g, this.x, this.y, this.anchor, this.focused);
	}

	public final void paintAt(Graphics g, int ox, int oy) {
		this.drawBox(g, this.x + ox, this.y + oy, this.anchor, this.focused);
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		this.visible = enabled;
		this.focusable = enabled;
	}

	public final boolean handleKey(int key) {
		if (key == 223) {
			// Stepping back from the first element wraps to the last.
			--this.selectedIndex;
			if (this.selectedIndex < 0) {
				this.selectedIndex = this.items.size() - 1;
			}

			this.changed = true;
			GameCanvas.requestRepaint();
			return true;
		} else if (key != 224 && key != -203) {
			return false;
		} else {
			this.next();
			GameCanvas.requestRepaint();
			return true;
		}
	}

	/**
	 * Hit tests use the stored x and y with no anchor adjustment and split the width into three
	 * equal bands; the middle band steps forward, the same as the right band. Returns 0 when a
	 * band was hit and -1 otherwise.
	 */
	public final int onPointerPressed(int x, int y) {
		if (GeomUtil.contains(x, y, this.x, this.y, this.width / 3, this.height)) {
			this.handleKey(223);
			return 0;
		} else if (GeomUtil.contains(x, y, this.x + this.width / 3, this.y, this.width / 3, this.height)) {
			this.handleKey(-203);
			return 0;
		} else if (GeomUtil.contains(x, y, this.x + 2 * this.width / 3, this.y, this.width / 3, this.height)) {
			this.handleKey(224);
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Resets the flag to false whatever the argument is.
	 */
	public final void clearChanged(boolean changed) {
		this.changed = false;
	}

	public final boolean isChanged() {
		return this.changed;
	}
}
