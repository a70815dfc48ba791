package unnamed;

/**
 * Told when the open tab of a TabPanel changes.
 */
public interface GridListener {

	/**
	 * tab is the index of the tab now open.
	 */
	public void onChanged(int tab);
}
