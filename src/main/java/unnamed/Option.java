package unnamed;

/**
 * A friend request of reply 73: the requester's id, status, nick and avatar id.
 */
public final class Option {
	
	public int userId;
	public int status; 
	public String senderName;
	public int avatarId;
	
	public Option(int userId, int status, String senderName, int avatarId){
		this.userId = userId;
		this.status = status;
		this.senderName = senderName;
		this.avatarId = avatarId;
	}
}
