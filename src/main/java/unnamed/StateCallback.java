/*
 * Callbacks for pointer events, hit testing, timed updates and key presses.
 */
package unnamed;

public interface StateCallback {
	void onPointer(int x, int y);

	int hitTest(int x, int y);

	void update(long dt);

	boolean handleKey(int keyCode);
}
