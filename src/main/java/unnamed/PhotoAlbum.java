package unnamed;

/**
 * The photos of one album as the photo view steps through them: the album id (-1 for a photo
 * outside any album), the position of the opened photo and the photo ids.
 */
public final class PhotoAlbum {

	public final int albumId;
	public final int index;
	public final int count;
	public final int[] photoIds;

	public PhotoAlbum(int albumId, int index, int[] photoIds) {
		this.albumId = albumId;
		this.index = index;
		// The array is kept, not copied, so later changes to it show in photoIds but not in count.
		this.count = photoIds.length;
		this.photoIds = photoIds;
	}
}
