package unnamed;

/**
 * A sprite layout the server sends: the image it cuts its frames from.
 */
public final class Layout {

	public int imageId;
}
