package unnamed;

public final class Turn
{
	public int code;
	public int number;
	public int cancelled;

	private byte[] data;
	private long timestamp;

	/**
	 * cancel is stored as cancelled. The flags argument is not kept.
	 */
	public Turn(int code, int number, int flags, int cancel)
	{
		this.code = code;
		this.number = number;
		cancelled = cancel;
		timestamp = System.currentTimeMillis();
	}

	public final void reset(int code, int number, int flags, int cancel)
	{
		this.code = code;
		this.number = number;
		// Unlike the constructor, this always resets cancelled to zero.
		cancelled = 0;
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
