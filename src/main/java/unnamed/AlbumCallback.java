/*
 * Interface for a text-entry target that exposes its text, input constraints, maximum length and
 * enabled state.
 */
package unnamed;

public interface AlbumCallback {

    void setText(String text);

    String getText();

    int getConstraints();

    int getMaxLength();

    boolean isEnabled();
}
