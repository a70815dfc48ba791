package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * The JSR-135 control of a video or camera player, which MicroEmulator 2.0.4 does not ship (its
 * media API has only Manager, Player, ToneControl and VolumeControl). A phone brings its own; the
 * emulator runs take it from here. Only the members this program uses.
 */
public interface VideoControl extends Control {

	/**
	 * Inlined into callers at compile time, so it must equal the value the phone's own
	 * VideoControl expects.
	 */
	int USE_DIRECT_VIDEO = 1;

	/**
	 * With USE_DIRECT_VIDEO, arg is the Canvas the video is drawn on.
	 */
	Object initDisplayMode(int mode, Object arg);

	void setDisplayFullScreen(boolean fullScreen) throws MediaException;

	void setVisible(boolean visible);

	/** The current frame as an image in the given encoding (null: the default, PNG). */
	byte[] getSnapshot(String imageType) throws MediaException;
}
