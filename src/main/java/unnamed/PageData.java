package unnamed;

/**
 * A message opened for reading (reply 83): its id, sender, subject and body; type is the read
 * state the request carried.
 */
public final class PageData {

	public final int id;
	public final int senderId;
	public final String senderName;
	public final String subject;
	public final String body;
	public final byte type;

	public PageData(int id, int senderId, String senderName, String subject, String body, byte type) {
		this.id = id;
		this.senderId = senderId;
		this.senderName = senderName;
		this.subject = subject;
		this.body = body;
		this.type = type;
	}
}
