package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.Screen;

/**
 * The camera's viewfinder over the screen; "Chụp" takes a picture (SnapshotThread) and adds it as a
 * new photo of the album of the screen it was opened from.
 */
public final class CameraCapture extends Screen {

	/** A snapshot is being taken. */
	private static boolean capturing;

	/** Where the capture returns. */
	final Screen returnScreen;
	private Player player;
	private VideoControl videoControl;

	public CameraCapture(Screen returnScreen) {
		this.returnScreen = returnScreen;
	}

	static Player getPlayer(CameraCapture cc) {
		return cc.player;
	}

	static VideoControl getVideoControl(CameraCapture cc) {
		return cc.videoControl;
	}

	/**
	 * capturing is static, so every CameraCapture shares it; onShow clears it.
	 */
	static void setCapturing(boolean on) {
		capturing = on;
	}

	/** Starts the camera with its picture on the canvas. */
	public final void onShow() {
		super.onShow();
		// Cleared here so an unfinished capture from an earlier screen cannot block this one.
		capturing = false;
		try {
			player = Manager.createPlayer("capture://video");
			// The player has to be realized before getControl returns its controls.
			player.realize();
			videoControl = (VideoControl) player.getControl("VideoControl");
			// The video is drawn straight onto the game canvas.
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, GameCanvas.canvas);
			videoControl.setDisplayFullScreen(true);
			videoControl.setVisible(true);
			player.start();
		} catch (Exception e) {
			// Releases a player that was created before the failure.
			close();
			GameCanvas.showDialog(-1, "Không mở được camera", returnScreen);
		}
	}

	public final void paint(Graphics g) {
		paintBackground(g);
		paintTitle(g, "Chụp ảnh");
		paintSoftKeys(g);
		paintPopups(g);
	}

	public final void refreshMenu() {
		if (!isPopupActive()) {
			setSoftKeys(-1, 1, 1, "", "Trở về", "Chụp");
		} else {
			super.refreshMenu();
		}
	}

	protected final void onSelect() {
		// Keeps a second SnapshotThread from starting while one is running.
		if (!capturing && player != null) {
			capturing = true;
			new SnapshotThread(this).start();
		}
	}

	protected final void onClear() {
		close();
		GameCanvas.showScreen(returnScreen, 1);
	}

	/** The snapshot: it goes to the album, and the screen returns there. */
	final void onSnapshot(byte[] picture) {
		capturing = false;
		// The camera is closed before the upload and before the screen returns.
		close();
		Session.getInstance().upload(picture);
		GameCanvas.showScreen(returnScreen, 1);
	}

	/** Stops and frees the camera. */
	final void close() {
		// Does nothing once the player has been closed and cleared.
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
