package unnamed;

/**
 * One message of an inbox page as the server sends it (reply 82).
 */
public final class MessageInfo {

	public final int id;
	public final int senderId;
	public final String senderName;
	public final String subject;
	public final String content;
	public final String time;
	/** 0 unread, 1 read. */
	public final byte readState;

	/**
	 * Values are kept as given; readState is not checked, so bytes other than 0 or 1 pass through
	 * unchanged.
	 */
	public MessageInfo(int id, int senderId, String senderName, String subject, String content, String time,
			byte readState) {
		this.id = id;
		this.senderId = senderId;
		this.senderName = senderName;
		this.subject = subject;
		this.content = content;
		this.time = time;
		this.readState = readState;
	}
}
