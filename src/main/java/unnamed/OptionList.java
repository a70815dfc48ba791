package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Radio options, one CheckItem a row: up and down move the highlight inside the list (leaving it
 * at either end), fire checks the highlighted option.
 */
public final class OptionList extends Action {

	private static final int ROW_HEIGHT = 20;

	private final Vector options = new Vector();
	private int highlighted;
	/**
	 * -1 means no option is checked until setSelected or fire picks one.
	 */
	private int selectedId = -1;

	public OptionList(int width) {
		this.width = width;
		focusable = true;
	}

	public void addOption(int id, String label) {
		options.addElement(new CheckItem(this, label, id));
	}

	public void doLayout() {
		// Each option takes ROW_HEIGHT, so 3 options give 60 px.
		height = options.size() * ROW_HEIGHT;
	}

	/** Checks the option with this id and highlights it. */
	public void setSelected(int id) {
		selectedId = id;
		for (int i = 0; i < options.size(); i++) {
			if (((CheckItem) options.elementAt(i)).getId() == id) {
				// With duplicate ids the last match wins. With no match the highlight stays put,
				// but selectedId still takes the id.
				highlighted = i;
			}
		}
	}

	/** The id of the checked option. */
	public int getSelected() {
		return selectedId;
	}

	public void paintAt(Graphics g, int dx, int dy) {
		for (int i = 0; i < options.size(); i++) {
			CheckItem item = (CheckItem) options.elementAt(i);
			// Each item is drawn at its row's vertical middle. Only a focused list shows the
			// highlight.
			item.paint(g, x + dx + 4, y + dy + i * ROW_HEIGHT + ROW_HEIGHT / 2, item.getId() == selectedId,
					focused && i == highlighted);
		}
	}

	public boolean handleKey(int keyCode) {
		// At either end this returns false, so the container can move focus out of the list.
		if (keyCode == 221 && highlighted > 0) {
			highlighted--;
		} else if (keyCode == 222 && highlighted < options.size() - 1) {
			highlighted++;
		} else if (keyCode == -203) {
			// Only fire checks an option; moving the highlight never changes selectedId.
			selectedId = ((CheckItem) options.elementAt(highlighted)).getId();
		} else {
			return false;
		}
		return true;
	}
}
