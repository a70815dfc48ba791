package unnamed;

/**
 * Plain data record; all fields are public and set directly by callers.
 */
public final class ItemData {
	public int id;
	public String name;
	public byte kind;
	public byte rank;
	public byte tier;
	public int power;
	public int cost;
	public String description;
	public byte flags;
	public byte slot;
}
