package vn.com.garvador.bigone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import unnamed.AlbumCallback;

/**
 * The phone's own text editor over a text box of a screen, so any text (Vietnamese too) can be
 * typed. OK writes the text back into the box; both commands return to the screen.
 */
public final class InputDialog extends TextBox implements CommandListener {

	/** A prompt mode: the text is a message that goes with a gift. */
	public static final int MODE_MESSAGE = 1;

	private final Screen owner;
	private final AlbumCallback box;

	public InputDialog(Screen owner, AlbumCallback box, int mode) {
		// The editor starts with the box's text, length limit and constraints, so it keeps to the
		// same rules as the box.
		super("", box.getText(), box.getMaxLength(), box.getConstraints());
		this.owner = owner;
		this.box = box;
		addCommand(new Command("OK", Command.OK, 1));
		addCommand(new Command("H\u1ee7y", Command.CANCEL, 2));
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.OK) {
			// Only OK writes back; the cancel command leaves the box's text as it was.
			box.setText(getString());
		}
		Display.getDisplay(GameCanvas.midlet).setCurrent(GameCanvas.canvas);
		// Whichever command was used, the screen sets its soft keys again after the canvas
		// returns.
		owner.refreshMenu();
		GameCanvas.requestRepaint();
	}
}
