/*
 * Plain holder for an id, name, photo count, cover id and privacy byte, filled by the constructor
 * and read through public fields.
 */
package unnamed;

public final class CommentData {
	public int id;
	public String name;
	public short photoCount;
	public int coverId;
	public byte privacy;

	public CommentData(int id, String name, short photoCount, int coverId, byte privacy) {
		this.id = id;
		this.name = name;
		this.photoCount = photoCount;
		this.coverId = coverId;
		this.privacy = privacy;
	}
}
