package vn.com.garvador.bigone;

/**
 * A screen that connects to the server (log in, register). Cancelling its connect request goes
 * back to the start screen.
 */
public interface OnlineScreen {
}
