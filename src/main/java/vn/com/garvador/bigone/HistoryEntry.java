package vn.com.garvador.bigone;

/**
 * A screen in the back history, pushed when it sends a request.
 */
public final class HistoryEntry {

	public final Screen screen;

	public HistoryEntry(Screen screen) {
		// Pushed by GameCanvas.sendRequest before the request goes out.
		this.screen = screen;
	}
}
