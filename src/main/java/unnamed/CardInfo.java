/*
 * Holds one player's listing fields as passed in: id, nick, avatar id and the byte fields
 * notAddable, status and mode, each copied unchanged by the constructor.
 */
package unnamed;

public final class CardInfo
{
    public int id;
    
    public String nick;
    
    public int avatarId;
    
    public byte notAddable;
    
    public byte status;
    
    public byte mode;
    
    public CardInfo(final int id, final String nick, final int avatarId, final byte notAddable, final byte status, final byte mode) {
        this.id = id;
        this.nick = nick;
        this.avatarId = avatarId;
        this.notAddable = notAddable;
        this.status = status;
        this.mode = mode;
    }
}
