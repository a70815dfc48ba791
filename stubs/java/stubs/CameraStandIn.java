// Stand-in for the phone's camera: a capture player whose snapshot is a generated plain picture
// (MicroEmulator has no camera and no VideoControl). javax.microedition.media.Manager in stubs/
// hands it out for "capture://video".
package stubs;

import java.io.IOException;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

/** The camera: every snapshot is a 160 x 120 flat-fill PNG; {@link #fail} makes the next snapshot fail. */
public final class CameraStandIn implements Player, VideoControl {

    /** Set by a test: the next snapshot throws MediaException, as a camera short of memory does. */
    public static volatile boolean fail;
    /** Snapshots taken so far. */
    public static volatile int snapshots;

    private int state = UNREALIZED;

    /**
     * Ignores imageType and always gives PNG, where a JSR-135 camera encodes to the requested
     * type.
     */
    @Override
    public byte[] getSnapshot(String imageType) throws MediaException {
        if (fail) {
            fail = false;
            throw new MediaException("out of memory");
        }
        try {
            snapshots++;
            return PostHandlers.flatPng(160, 120, 0x3070C0);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
    }

    @Override
    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    @Override
    public void setDisplayFullScreen(boolean fullScreen) {
    }

    @Override
    public void setVisible(boolean visible) {
    }

    /**
     * Sets REALIZED from any state, while JSR-135 ignores realize() once the player is REALIZED or
     * later.
     */
    @Override
    public void realize() {
        state = REALIZED;
    }

    @Override
    public void prefetch() {
        state = PREFETCHED;
    }

    @Override
    public void start() {
        state = STARTED;
    }

    @Override
    public void stop() {
        state = PREFETCHED;
    }

    @Override
    public void deallocate() {
        state = REALIZED;
    }

    @Override
    public void close() {
        state = CLOSED;
    }

    @Override
    public long setMediaTime(long now) {
        return 0;
    }

    @Override
    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public long getDuration() {
        return TIME_UNKNOWN;
    }

    @Override
    public String getContentType() {
        return "video/x-capture";
    }

    @Override
    public void setLoopCount(int count) {
    }

    @Override
    public void addPlayerListener(PlayerListener l) {
    }

    @Override
    public void removePlayerListener(PlayerListener l) {
    }

    @Override
    public Control[] getControls() {
        return new Control[] { this };
    }

    @Override
    public Control getControl(String type) {
        return type.endsWith("VideoControl") ? this : null;
    }
}
