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
}
