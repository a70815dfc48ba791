package unnamed;

public final class CardInfo
{
    public int value;
    
    public String label;
    
    public int weight;
    
    public byte suit;
    
    public byte rank;
    
    public byte flags;
    
    /**
     * Stores the arguments as given; no range checks are done.
     */
    public CardInfo(final int value, final String label, final int weight, final byte suit, final byte rank, final byte flags) {
        this.value = value;
        this.label = label;
        this.weight = weight;
        this.suit = suit;
        this.rank = rank;
        this.flags = flags;
    }
}
