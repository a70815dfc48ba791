// Stand-in for the phone's camera (with stubs/CameraStandIn): MicroEmulator's own Manager answers
// createPlayer("capture://video") with null. On the class path before the emulator's jars (the
// tests' class path; README: run), this Manager answers it with the camera stand-in.
package javax.microedition.media;

import stubs.CameraStandIn;

/** The JSR-135 Manager, reduced to the camera locator this program opens. */
public final class Manager {

    private Manager() {
    }

    public static Player createPlayer(String locator) throws MediaException {
        // A null locator throws NullPointerException here, where JSR-135 specifies
        // IllegalArgumentException.
        if (locator.startsWith("capture://")) {
            return new CameraStandIn();
        }
        throw new MediaException("No player for " + locator);
    }
}
