package vn.com.garvador.bigone;

import java.util.Vector;

/**
 * Requests waiting for the connection to send them, oldest first. Callers hold
 * GameCanvas.queueLock.
 */
public final class RequestQueue {

	private final Vector items = new Vector();

	public final void enqueue(byte[] frame) {
		items.addElement(frame);
	}

	/** Takes the oldest frame, or null when the queue is empty. */
	final byte[] poll() {
		if (items.isEmpty()) {
			return null;
		}
		// Oldest at index 0: enqueue appends, so frames leave in the order they were added.
		byte[] frame = (byte[]) items.elementAt(0);
		items.removeElementAt(0);
		return frame;
	}
}
