package unnamed;

public final class CommentData {
	public int code;
	public String label;
	public short level;
	public int count;
	public byte state;

	public CommentData(int code, String label, short level, int count, byte state) {
		this.code = code;
		this.label = label;
		this.level = level;
		this.count = count;
		this.state = state;
	}
}
