/*
 * Plain record of an item's stats, price, level and display text, filled through its constructor.
 */
package unnamed;

public final class ItemInfo {
	public int id;
	public int hp;
	public int price;
	public int mp;
	public int level;
	public String title;
	public String description;
	public short attack;
	public short defense;
	public String iconName;
	public int speed;
	public byte kind;

	/**
	 * Each stored argument goes into the field of the same name; note that the parameter order
	 * differs from the field order.
	 */
	public ItemInfo(int id, int price, int level, String title, int hp, byte unused, int mp, String description, short attack, short defense, String iconName, int speed, byte kind) {
		this.id = id;
		this.price = price;
		this.level = level;
		this.title = title;
		this.hp = hp;
		this.mp = mp;
		this.description = description;
		this.attack = attack;
		this.defense = defense;
		this.iconName = iconName;
		this.speed = speed;
		this.kind = kind;
	}
}
