package vn.com.garvador.bigone;

/**
 * Remembers what the last room, table or watch request was for, until its answer clears it.
 */
public final class RequestTracker {

	/**
	 * -1 means nothing pending; mark overwrites, so only the latest target is kept.
	 */
	public static int pending = -1;

	private RequestTracker() {
	}

	public static void mark(int target) {
		pending = target;
	}

	public static void clear() {
		pending = -1;
	}
}
