package unnamed;

/**
 * Plain data holder with no behaviour.
 */
public final class PlayerRecord
{
    public short x;
    public short y;
    public int score;
    public String name;
}
