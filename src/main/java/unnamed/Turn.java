package unnamed;

public final class Turn
{
	public int rank;
	public int suit;
	public int count;

	private byte[] data;
	private long timestamp;

	/**
	 * The target is stored as the count. The flags argument is not kept.
	 */
	public Turn(int rank, int suit, int flags, int target)
	{
		this.rank = rank;
		this.suit = suit;
		count = target;
		timestamp = System.currentTimeMillis();
	}

	public final void reset(int rank, int suit, int flags, int target)
	{
		this.rank = rank;
		this.suit = suit;
		// Unlike the constructor, this always resets the count to zero.
		count = 0;
		timestamp = System.currentTimeMillis();
	}

	public final void setData(byte[] data)
	{
		this.data = data;
	}

	public final byte[] getData()
	{
		return data;
	}

	public final long getTimestamp()
	{
		return timestamp;
	}
}
