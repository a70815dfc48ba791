package vn.com.garvador.bigone;

/**
 * The logged-in user, as the login reply gives it, and the credentials the login sends.
 */
public final class Account {

	/**
	 * This is compared with owner ids, for example to tell the user's own albums.
	 */
	public int id;
	/**
	 * Strings start empty, not null, before any login reply fills them.
	 */
	public String nick = "";
	public String password = "";
	/** 2 registers a new account; anything else logs in. */
	public int loginType;
	public String displayName = "";
	public byte avatarId;
	public byte level;
	public int coins;
	public int victories;
	public int points;
	/** Bits: 2 may transfer money, 8 may kick, 0x10 may forbid chat, 0x80/0x100/0x200 bet cap x2/x5/x10. */
	public int flags;
	/** Set to 1 once a table has been shown. */
	public int state;
	/** The table the user sits at or watches. */
	public int roomId;
	/** Bit i set: the user owns the treasure whose bitIndex is i. */
	public int ownedItems;
}
