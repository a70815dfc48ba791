package unnamed;

/**
 * Builds the frames that go through the request queue.
 */
public final class RequestBuilder {

	/** Asks the server for image id of the given type, scaled to w by h (0 = as stored). */
	public static final int IMAGE = 90;

	private RequestBuilder() {
	}

	public static byte[] imageRequest(int id, byte type, short w, short h) {
		// The frame carries int id, byte type, short w and short h, in that order.
		return MessageFactory.frame(IMAGE, new Object[] { new Integer(id), new Byte(type), new Short(w), new Short(h) });
	}
}
