package unnamed;

/**
 * One notification of a page as the server sends it (reply 103). type is what happened, subType
 * what it is about (1 wall entry, 2 photo, 5 album), objectId that thing's id.
 */
public final class NotificationInfo {

	public final int id;
	public final byte type;
	public final byte subType;
	public final int userId;
	public final int objectId;
	public final String text;
	/** 0 unread, 1 read. */
	public final byte readState;

	/**
	 * Values are kept as received; subType codes other than 1, 2 and 5 are not rejected here.
	 */
	public NotificationInfo(int id, byte type, byte subType, int userId, int objectId, String text, byte readState) {
		this.id = id;
		this.type = type;
		this.subType = subType;
		this.userId = userId;
		this.objectId = objectId;
		this.text = text;
		this.readState = readState;
	}
}
