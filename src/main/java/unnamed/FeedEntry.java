package unnamed;

/**
 * Plain data holder for one feed entry; fields are public and set once in the constructor.
 */
public final class FeedEntry {

    public int id;
    public int ownerId;
    public String author;
    public int timestamp;
    public String content;
    public short likeCount;
    public byte kind;

    public FeedEntry(int id, int ownerId, String author, int timestamp,
            String content, short likeCount, byte kind) {
        this.id = id;
        this.ownerId = ownerId;
        this.author = author;
        this.timestamp = timestamp;
        this.content = content;
        this.likeCount = likeCount;
        this.kind = kind;
    }
}
