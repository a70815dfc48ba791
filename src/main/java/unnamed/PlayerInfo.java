package unnamed;

/**
 * Plain holder of a player's statistics and name, filled by its caller.
 */
public final class PlayerInfo {

	public PlayerInfo() {
	}

	public int score;
	public int wins;
	public int losses;
	public String nickname;
	public int rank;
}
