/*
 * Holds a one-column grid of three IconPainter entries with icon indexes 0, 1 and 2. The grid
 * reports focus changes to onSelect(int), which caches the entry's label for drawContent. The fire
 * key reaches the no-argument onSelect, which acts on the icon index of the selected entry: it
 * opens the lobby's game list, resets and shows the social menu, or prepares ShopScreen and sends
 * request 5.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.GridList;
import unnamed.Selectable;
import unnamed.SocialMenu;

/**
 * The hub after login: a column of the games, the social screens and the shop; fire opens the
 * focused one.
 */
public final class MainMenu extends Screen implements Selectable {

	private static MainMenu instance;

	private final GridList grid;
	private final Vector items = new Vector();
	private String label;

	private MainMenu() {
		grid = new GridList(screenWidth(), screenHeight() - 64, 50, 50, GameCanvas.canvas);
		grid.setColumns(1);
		grid.setPosition(0, headerHeight + 4);
		grid.setListener(this);
		items.addElement(new IconPainter(this, 0, "Ch\u01a1i game"));
		items.addElement(new IconPainter(this, 1, "C\u1ed9ng \u0111\u1ed3ng"));
		items.addElement(new IconPainter(this, 2, "C\u1eeda h\u00e0ng"));
		grid.setItems(items);
		grid.updateLayout();
		// Seeds the label so drawContent has text before the grid reports any selection.
		onSelect(0);
		setContent(grid);
	}

	public static MainMenu getInstance() {
		if (instance == null) {
			instance = new MainMenu();
		}
		return instance;
	}

	public void onSelect(int index) {
		label = ((IconPainter) items.elementAt(index)).getLabel();
	}

	public void drawContent(Graphics g) {
		GameCanvas.boldFont.drawString(g, label, screenWidth() >> 1, screenHeight() - 24,
				Graphics.HCENTER | Graphics.BOTTOM);
	}

	/** The hub opens on its first entry. */
	public void onShow() {
		grid.setSelectedIndex(0);
		// The selection is reset before the base refreshes the soft keys.
		super.onShow();
	}

	public void refreshMenu() {
		if (!isPopupActive()) {
			// Without a popup only the centre key is shown; left and right are -1, so those soft
			// keys are ignored.
			setSoftKeys(-1, -1, 1, "", "", "Ch\u1ecdn");
		} else {
			super.refreshMenu();
		}
	}

	/** Games: the lobby's game list; social: the social menu; shop: its gift tab's data (request 5). */
	protected void onSelect() {
		// The switch uses the entry's icon index, not its position in the list.
		switch (((IconPainter) items.elementAt(grid.getSelectedIndex())).getIconIndex()) {
		case 0:
			LobbyScreen.getInstance().setPreviousScreen(this);
			LobbyScreen.getInstance().showGames();
			break;
		case 1:
			SocialMenu.reset();
			SocialMenu.getInstance().show(2);
			break;
		case 2:
			ShopScreen shop = ShopScreen.getInstance();
			// The shop's selection, menu index and back target are set before request 5 goes out.
			shop.resetSelection(true);
			shop.setMenuIndex(0);
			shop.setPreviousScreen(this);
			GameCanvas.sendRequest(this, 5, true, null);
			break;
		}
	}

	public void paint(Graphics g) {
		paintBackground(g);
		paintTitle(g, GameCanvas.currentUser.displayName);
		grid.paintItems(g);
		paintSoftKeys(g);
		paintPopups(g);
	}
}
