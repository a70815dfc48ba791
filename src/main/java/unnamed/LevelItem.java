package unnamed;

/**
 * A comment target that counts its comments as a level.
 */
public class LevelItem {

	/**
	 * The count, held as a short.
	 */
	private short level;

	public final short getLevel() {
		return level;
	}

	public final void setLevel(short level) {
		this.level = level;
	}
}
