package unnamed;

/**
 * An avatar the shop sells, as the shop reply gives it.
 */
public final class AvatarOffer {
	/**
	 * Plain fields filled from the shop reply; nothing here checks them.
	 */
	public int id;
	public String name;
	public int price;
	public String priceUnit;
	public String info;
}
