package unnamed;

/**
 * Marks a panel that a screen drives.
 */
public interface ScreenListener {
}
