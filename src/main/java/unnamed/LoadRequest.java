package unnamed;

/**
 * Builds the frame that tells the server of a top-up SMS the phone has sent (it goes through the
 * request queue, like the image requests of RequestBuilder).
 */
public final class LoadRequest {

	/** The top-up record: UTF nick, UTF shortcode, UTF SMS text. The server sends no answer. */
	private static final int TOP_UP_RECORD = 89;

	private LoadRequest() {
	}

	public static byte[] create(String nick, String shortcode, String text) {
		// Sent as a normal framed request, so the three strings go out as UTF in this order.
		return MessageFactory.frame(TOP_UP_RECORD, new Object[] { nick, shortcode, text });
	}
}
