package vn.com.garvador.bigone;

/**
 * The logged-in user, as the login reply gives it, and the credentials the login sends.
 */
public final class Account {

	public int id;
	public String nick = "";
	public String password = "";
	/** 2 registers a new account; anything else logs in. */
	public int loginType;
	public String displayName = "";
}
