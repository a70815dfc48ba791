package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the form items a ScrollList holds (and of the wait overlay): a box at x, y relative to
 * its list, with the flags the list's focus traversal reads. The hooks do nothing by default.
 */
public abstract class Action {

	/**
	 * Position relative to the holding list; paintAt adds the list's origin (dx, dy) when
	 * painting.
	 */
	public int x;
	public int y;
	public int width;
	public int height;
	/** Graphics anchor bits of the item's own position. */
	protected int anchor;
	protected int align;
	protected int priority;
	protected boolean focused;
	protected boolean focusable;
	protected boolean selectable = true;
	protected boolean clickable;
	protected boolean visible = true;
	protected boolean enabled = true;
	protected boolean editable;
	protected boolean needsRepaint;
	/** The canvas of the list that holds the item. */
	protected Canvas canvas;
	/**
	 * "" until setName is called.
	 */
	private String name = "";

	/** Paints the item with its position moved by (dx, dy), the list's origin on screen. */
	public void paintAt(Graphics g, int dx, int dy) {
	}

	/** Takes a key (221..224 directions, -203 fire, -204 delete, or a character); true if used. */
	public boolean handleKey(int keyCode) {
		return false;
	}

	/** Runs the item's timers; elapsed is in ms. */
	public void tick(long elapsed) {
	}

	/** Called when the item takes focus. */
	public void onFocus() {
	}

	/** A pointer press at (px, py); 0 when it hit the item, -1 otherwise. */
	public int onPointerPressed(int px, int py) {
		// By default a press never hits, so plain items ignore the pointer.
		return -1;
	}

	public final void attach(Canvas canvas) {
		this.canvas = canvas;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}
}
