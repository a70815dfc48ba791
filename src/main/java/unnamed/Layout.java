package unnamed;

/**
 * A sprite layout the server sends: the image it cuts its frames from.
 */
public final class Layout {

	/** The layout group (1 Caro board, 2 Caro stones, 3-5 Chinese chess board/pieces/markers, 11 chess pieces). */
	public int group;
	/**
	 * The image the frames are cut from.
	 */
	public int imageId;
	/** Sizes and offsets, as the group's screen reads them. */
	public byte[] data;
}
