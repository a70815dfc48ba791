/*
 * Plain holder for a short code with its name and value strings.
 */
package unnamed;

public final class LookupEntry {

    public short code;

    public String name;

    public String value;
}
