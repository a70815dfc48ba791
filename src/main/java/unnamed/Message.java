/*
 * Plain holder for a short code, short flags and text.
 */
package unnamed;

public final class Message {
    public short code;
    public short flags;
    public String text;
}
