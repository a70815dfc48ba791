package unnamed;

/**
 * Plain data holder for one comment of reply 64; fields are public and set once in the constructor.
 */
public final class FeedEntry {

    public int id;
    public int authorId;
    public String author;
    public int timestamp;
    public String content;
    public short likeCount;
    public byte kind;

    public FeedEntry(int id, int authorId, String author, int timestamp,
            String content, short likeCount, byte kind) {
        this.id = id;
        this.authorId = authorId;
        this.author = author;
        this.timestamp = timestamp;
        this.content = content;
        this.likeCount = likeCount;
        this.kind = kind;
    }
}
