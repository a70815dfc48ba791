/*
 * Holds one player's id, score, rank and status values with no behaviour.
 */
package unnamed;

public final class PlayerData {
	public int id;
	public short serverId;
	public int score;
	public short rank;
	public byte status;
	public byte type;
	public byte flags;
}
