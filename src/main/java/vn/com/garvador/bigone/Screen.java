package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.ListView;
import unnamed.SelectList;
import unnamed.StateCallback;
import unnamed.TextInput;

/**
 * Base of every screen: size, the soft-key bar, the title bar, and the hooks the canvas calls
 * (keys as directions 0..3, fire, soft keys, characters, pointer, tick). A screen may have three
 * popups the base drives: the "Menu" list of the left soft key (activeMenu, answered through
 * onMenuAction), the "Lựa chọn" list of an item (popupList, answered through onListSelect) and
 * a text prompt (inputField, answered through onInputSubmit).
 */
public abstract class Screen {

	/** Back history, a Vector of HistoryEntry. */
	public static Vector history = new Vector();

	/** The key codes dispatchKey takes besides the directions 0..3. */
	static final int FIRE = 4;
	/**
	 * Directions 0..3 lie below FIRE, so key < FIRE tests for a direction throughout.
	 */
	static final int SOFT_LEFT = 5;
	static final int SOFT_RIGHT = 6;

	public int screenId;
	public int stateId;
	/** Height of the title bar. */
	public int headerHeight = 20;

	protected ListView activeMenu;
	protected boolean menuOpen;
	protected SelectList popupList;
	protected boolean popupOpen;
	public TextInput inputField;
	protected int inputMode;
	protected boolean inputOpen;
	/** The label of the text prompt. */
	protected String inputLabel = "";

	/** Where "Trở về" goes. */
	protected Screen previousScreen;

	/** The widget that gets the keys, pointer and ticks the screen does not take itself. */
	private StateCallback content;

	/**
	 * -1 hides a key; for the side keys dispatchKey also ignores it.
	 */
	private int leftKey = -1;
	private int rightKey = -1;
	private int centerKey = -1;
	private String leftLabel = "";
	private String rightLabel = "";
	private String centerLabel = "";

	public abstract void paint(Graphics g);

	/** The canvas width, which the wait overlay's title centres on. */
	public static int getCanvasWidth() {
		return GameCanvas.canvas.getWidth();
	}

	public final int screenWidth() {
		return GameCanvas.canvas.getWidth();
	}

	public final int screenHeight() {
		return GameCanvas.canvas.getHeight();
	}

	public void onShow() {
		refreshMenu();
	}

	public void onHide() {
	}

	public final void setContent(StateCallback content) {
		this.content = content;
	}

	public void setPreviousScreen(Screen screen) {
		previousScreen = screen;
	}

	/**
	 * The arguments of the request that fills this screen, so going back can ask for them again;
	 * null when the screen needs no request.
	 */
	public Object[] saveState() {
		return null;
	}

	/** Sends the request of saveState's arguments again; its answer shows the screen. */
	public void restoreState(Object[] state) {
	}

	/** Back to the previous screen, asking again for its data where it has some. */
	protected void goBack() {
		Screen back = previousScreen;
		if (back == null) {
			return;
		}
		// A screen with saved arguments is shown by the answer to its repeated request, not here.
		Object[] state = back.saveState();
		if (state != null) {
			back.restoreState(state);
		} else {
			GameCanvas.showScreen(back, 1);
		}
	}

	public void tick(long dt) {
		// While the prompt is open the content gets no ticks.
		if (inputOpen) {
			inputField.tick(dt);
		} else if (content != null) {
			content.update(dt);
		}
	}

	/** Directions: 0 up, 1 down, 2 left, 3 right; the content gets them as 221..224. */
	public void handleKey(int action) {
		if (content != null) {
			// Down (1) reaches the content as 222.
			content.handleKey(221 + action);
		}
	}

	public void handleKeyChar(int ch) {
		if (inputOpen) {
			inputField.handleKey(ch);
		} else if (content != null) {
			content.handleKey(ch);
		}
	}

	/** A key as the canvas translates it: a direction 0..3, FIRE, SOFT_LEFT or SOFT_RIGHT. */
	final void dispatchKey(int key) {
		// Only the topmost layer gets the key: prompt, then item list, then menu, then the screen.
		if (inputOpen) {
			if (key == FIRE) {
				// Fire opens the full input dialog on the prompt's field and leaves the prompt
				// open.
				GameCanvas.showInputDialog(new InputDialog(this, inputField, -1));
			} else if (key == SOFT_LEFT) {
				// Closed before onInputSubmit, so the handler can reopen the prompt without it
				// being undone here.
				inputOpen = false;
				refreshMenu();
				onInputSubmit(inputField.getText());
			} else if (key == SOFT_RIGHT) {
				inputOpen = false;
				refreshMenu();
			}
		} else if (popupOpen) {
			if (key < FIRE) {
				popupList.handleNav(key);
			} else if (key == SOFT_RIGHT) {
				popupOpen = false;
				refreshMenu();
			} else {
				// Fire and the left soft key both choose; the list closes first so onListSelect
				// may open another.
				popupOpen = false;
				refreshMenu();
				onListSelect(popupList.getSelectedId());
			}
		} else if (menuOpen) {
			if (key < FIRE) {
				activeMenu.onKey(key);
			} else if (key == SOFT_RIGHT) {
				menuOpen = false;
				refreshMenu();
			} else {
				// As with the list, the menu closes before onMenuAction runs.
				menuOpen = false;
				refreshMenu();
				onMenuAction(activeMenu.getSelectedId());
			}
		} else if (key < FIRE) {
			handleKey(key);
		} else if (key == FIRE) {
			// Fire reaches onSelect whatever centerKey is; only the side keys check their state.
			onSelect();
		} else if (key == SOFT_LEFT) {
			if (leftKey != -1) {
				onOptionKey();
			}
		} else if (rightKey != -1) {
			onClear();
		}
	}

	public void handlePointer(int x, int y) {
		int h = screenHeight();
		// The bottom 20 pixels are the soft-key bar in thirds: on a 176-wide canvas x below 58 is
		// left, 117 and up is right.
		if (y >= h - 20) {
			dispatchKey(x < screenWidth() / 3 ? SOFT_LEFT : x >= screenWidth() * 2 / 3 ? SOFT_RIGHT : FIRE);
		} else if (popupOpen) {
			// A tap that misses every row of an open list is dropped.
			int row = popupList.itemAt(x, y);
			if (row != -1) {
				popupList.selectedIndex = row;
				dispatchKey(FIRE);
			}
		} else if (menuOpen) {
			// Undoes the translation paintPopups draws the menu with; the two must stay in step.
			int row = activeMenu.itemAt(x - activeMenu.getContentWidth() - 1, y - h + 20);
			if (row != -1) {
				activeMenu.selectedIndex = row;
				dispatchKey(FIRE);
			}
		} else if (content != null && !inputOpen) {
			content.hitTest(x, y);
		}
	}

	/** The fire key. */
	protected void onSelect() {
	}

	/** The left soft key; opens the "Menu" list where the screen has one. */
	protected void onOptionKey() {
		if (activeMenu != null) {
			activeMenu.selectFirstShown();
			menuOpen = true;
			refreshMenu();
		}
	}

	/** The right soft key; goes back. */
	protected void onClear() {
		goBack();
	}

	/** A choice in the "Menu" list. */
	protected void onMenuAction(int id) {
	}

	/** A choice in the "Lựa chọn" list. */
	protected void onListSelect(int id) {
	}

	/** The text of the prompt, on "OK". */
	protected void onInputSubmit(String text) {
	}

	/**
	 * Opens the text prompt: flags are the TextInput's input flags, mode tells onInputSubmit what
	 * the text is for.
	 */
	public final void showPrompt(int flags, String label, int mode) {
		// inputField must be set by the subclass before this; SearchScreen does so in its
		// constructor.
		inputField.clearText();
		inputField.addInputFlags(flags);
		inputLabel = label;
		inputMode = mode;
		inputOpen = true;
		refreshMenu();
	}

	/** True while a dialog, a list or the prompt covers this screen. */
	public final boolean isPopupActive() {
		return GameCanvas.dialog != null || menuOpen || popupOpen || inputOpen;
	}

	/** Sets the soft keys for the screen's current state; this base sets those of an open popup. */
	public void refreshMenu() {
		if (inputOpen) {
			// These match dispatchKey: left submits, right closes, fire edits.
			setSoftKeys(1, 1, 1, "OK", "\u0110\u00f3ng", "S\u1eeda");
		} else if (popupOpen || menuOpen) {
			setSoftKeys(1, 1, "Ch\u1ecdn", "\u0110\u00f3ng");
		}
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
		g.fillRect(0, 0, screenWidth(), headerHeight);
	}

	protected final void paintTitle(Graphics g, String title) {
		paintTitleBar(g);
		GameCanvas.boldFont.drawString(g, title, screenWidth() >> 1, headerHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
	}

	/** The open popup, the dialog and the wait overlay, over everything else. */
	protected final void paintPopups(Graphics g) {
		// Later layers cover earlier ones: menu, list, prompt, dialog, and the wait overlay last.
		if (menuOpen) {
			int x = activeMenu.getContentWidth() + 1;
			int y = screenHeight() - 20;
			g.translate(x, y);
			activeMenu.paint(g, false);
			g.translate(-x, -y);
		}
		if (popupOpen) {
			popupList.paintItems(g);
		}
		if (inputOpen) {
			// A 38-high box ending at height - 20, just above the soft-key bar; on a 208-high
			// canvas, 150 to 188.
			int top = screenHeight() - 58;
			g.setColor(0x303030);
			g.fillRect(0, top, screenWidth(), 38);
			GameCanvas.textRenderer.drawString(g, inputLabel, 3, top + 2, Graphics.LEFT | Graphics.TOP);
			inputField.paint(g, 3, top + 36, Graphics.LEFT | Graphics.BOTTOM, true);
		}
		if (GameCanvas.dialog != null) {
			GameCanvas.dialog.paint(g);
		}
		if (GameCanvas.waiting) {
			WaitDialog.getInstance().drawDialog(g);
		}
	}

	protected final void paintSoftKeys(Graphics g) {
		int w = screenWidth();
		// y is the bar's middle; the bar covers the bottom 20 pixels, the band handlePointer reads
		// as soft keys.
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
