package unnamed;

/**
 * A top-up offer of the shop (an SMS of text to shortcode), as the shop reply gives it.
 */
public final class PlayerRecord
{
    public short shortcode;
    public short price;
    public int coins;
    public String text;
}
