package unnamed;

/**
 * A treasure the shop sells, as the shop reply gives it; bitIndex is its bit in the user's
 * ownedItems.
 */
public final class TreasureOffer {
	public int id;
	public String name;
	public String description;
	public int price;
	public String priceUnit;
	/**
	 * This must be 0 to 31 to name a bit of the int ownedItems.
	 */
	public int bitIndex;
}
