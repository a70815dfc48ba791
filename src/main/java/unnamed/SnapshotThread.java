/*
 * Takes one camera snapshot on its own thread and passes the bytes to the CameraCapture owner.
 * Nothing happens when the owner has no player. On a MediaException it ends capturing, shows a
 * low-memory message that returns to the owner's returnScreen, and closes the owner.
 */
package unnamed;

import javax.microedition.media.MediaException;

import vn.com.garvador.bigone.GameCanvas;

final class SnapshotThread extends Thread {

    private final CameraCapture owner;

    SnapshotThread(CameraCapture caller) {
        this.owner = caller;
    }

    public final void run() {
        if (CameraCapture.getPlayer(owner) != null) {
            try {
                byte[] data = CameraCapture.getVideoControl(owner).getSnapshot(null);
                owner.onSnapshot(data);
            } catch (MediaException e) {
                CameraCapture.setCapturing(false);
                GameCanvas.showDialog(-1, "Điện thoại của bạn không đủ bộ nhớ để thực hiện thao tác này",
                        owner.returnScreen);
                owner.close();
            }
        }
    }
}
