package unnamed;

/**
 * A gift the shop sells, as the shop reply gives it.
 */
public final class PlayerInfo {

	public PlayerInfo() {
	}

	public int id;
	public int price;
	public int points;
	public String name;
	public int days;
}
