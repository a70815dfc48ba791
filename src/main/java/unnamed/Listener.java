package unnamed;

/**
 * Told when a list's selection moves.
 */
public interface Listener {

	/**
	 * index is the newly selected position.
	 */
	void onSelect(int index);
}
