package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

/**
 * The base of the game tables: the emotions list (GameCanvas.emoticonPanel) that the table opens
 * over itself, and the table's two soft keys: the left one opens the "Menu" list, or runs
 * handleBackAction when the table has none; the right one runs handleFireAction.
 */
public abstract class GameBase extends Screen {

	/** Whether the menu stays open after a choice; every choice of the table clears it. */
	protected boolean keepMenu;
	/** The emotions list is open; its choice reaches onMenuSelect. */
	protected boolean emoticonOpen;

	/** True while a popup of the base or the emotions list covers the table. */
	public final boolean isInputActive() {
		// The base's own popups are checked first, so a popup over the emotions list still counts
		// as covering the table.
		return isPopupActive() || emoticonOpen;
	}

	/** An emotion picked from the list, by its index in GameCanvas.emotions. */
	protected void onMenuSelect(int index) {
	}

	protected abstract void handleBackAction();

	protected abstract void handleFireAction();

	public void refreshMenu() {
		// The emotions list sets its own soft keys only while no base popup is on top; under a
		// popup the base's keys stay.
		if (emoticonOpen && !isPopupActive()) {
			setSoftKeys(1, 1, "Ch\u1ecdn", "\u0110\u00f3ng");
		} else {
			super.refreshMenu();
		}
	}

	public void handleKey(int action) {
		if (emoticonOpen) {
			GameCanvas.emoticonPanel.handleNav(action);
		} else {
			super.handleKey(action);
		}
	}

	protected void onOptionKey() {
		if (emoticonOpen) {
			// The list is not closed here, so several emotions can be sent in a row; the right
			// soft key closes it.
			onMenuSelect(GameCanvas.emoticonPanel.getSelectedId());
		} else if (activeMenu == null) {
			handleBackAction();
		} else {
			super.onOptionKey();
		}
	}

	protected void onClear() {
		if (emoticonOpen) {
			// The table's own soft keys come back only through this refreshMenu.
			emoticonOpen = false;
			refreshMenu();
		} else {
			handleFireAction();
		}
	}

	/** The emotions list, over the table and under the base's popups. */
	protected final void drawMenus(Graphics g) {
		if (emoticonOpen) {
			GameCanvas.emoticonPanel.paintItems(g);
		}
	}
}
