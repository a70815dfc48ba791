/*
 * Holds a name and an integer id as public fields, with no behavior.
 */
package unnamed;

public final class Friend {
	public Friend() {
	}

	public String name;
	public int id;
}
