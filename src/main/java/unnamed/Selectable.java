package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Implementers get a selection index and can draw content.
 */
public interface Selectable {

    public void onSelect(int index);

    public void drawContent(Graphics g);
}
