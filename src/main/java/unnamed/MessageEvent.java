/*
 * Its constructor takes a screen, a number and text, and stores nothing.
 */
package unnamed;

final class MessageEvent
{

    public MessageEvent(AccountScreen replyservice, int i, String s)
    {
    }
}
