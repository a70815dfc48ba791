package unnamed;

/**
 * One image of the ImageCache: the record as the server sends it (a 13-byte header, then the
 * picture), or null while the image is still requested.
 */
public final class CacheEntry {

	private final int id;
	private final byte type;
	/**
	 * Size and data may be set after creation; id and type are fixed.
	 */
	public short width;
	public short height;
	public byte[] data;
	/** The likes and comments of a photo, from bytes 9..12 of the record. */
	public int likeCount;
	public int commentCount;

	public CacheEntry(ImageCache owner, int id, byte type, short width, short height, byte[] data) {
		this.id = id;
		this.type = type;
		this.width = width;
		this.height = height;
		this.data = data;
	}

	/**
	 * Static accessors for the fixed id and type.
	 */
	public static int getId(CacheEntry entry) {
		return entry.id;
	}

	public static byte getType(CacheEntry entry) {
		return entry.type;
	}
}
