/*
 * A Listener that can also draw its own content onto a Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Selectable extends Listener {

    public void drawContent(Graphics g);
}
