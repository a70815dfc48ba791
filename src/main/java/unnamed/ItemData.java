/*
 * Plain holder with public fields and no behaviour; callers set the fields directly.
 */
package unnamed;

public final class ItemData {
	public int id;
	public String name;
	public byte status;
	public byte hasPassword;
	public byte mode;
	public int avatarId;
	public int permissions;
	public String info;
	public byte level;
	public byte flags;
}
