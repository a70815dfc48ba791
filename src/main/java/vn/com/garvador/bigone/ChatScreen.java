package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import unnamed.MessageFactory;
import unnamed.TextInput;

/**
 * A private chat with a user: the lines both wrote; fire opens the prompt, whose text goes to the
 * user (request 150). A line from a user (server frame 166) opens the chat with that user.
 */
public final class ChatScreen extends Screen {

	/** The chat shown last, which gets the lines of its user. */
	private static ChatScreen current;

	private final int userId;
	private final String name;
	private final Vector lines = new Vector();

	public ChatScreen(Screen parent, int userId, String name) {
		this.userId = userId;
		this.name = name;
		setPreviousScreen(parent);
		inputField = new TextInput(screenWidth() - 6, 17, GameCanvas.inputFont);
		inputField.attach(GameCanvas.canvas);
		inputField.setMaxLength(100);
		// Each new chat becomes the one receive appends to, so an older chat with another user
		// gets no more lines.
		current = this;
	}

	/** Frame 166: int user id, UTF name, UTF text. */
	static void receive(int from, String fromName, String text) {
		ChatScreen c = current;
		// A line from any user other than the current chat's opens a new chat over the screen
		// shown now; the older chat keeps its lines only in its own object.
		if (c == null || c.userId != from) {
			c = new ChatScreen(GameCanvas.currentScreen, from, fromName);
		}
		c.lines.addElement(fromName + ": " + text);
		// A chat already on screen is not shown again, so a run of lines from the same user does
		// not reopen it.
		if (GameCanvas.currentScreen != c) {
			GameCanvas.showScreen(c, 2);
		}
	}

	public void refreshMenu() {
		if (!isPopupActive()) {
			setSoftKeys(-1, 1, 1, "", "Tr\u1edf v\u1ec1", "Vi\u1ebft");
		} else {
			super.refreshMenu();
		}
	}

	protected void onSelect() {
		showPrompt(TextField.ANY, "N\u1ed9i dung:", InputMode.CHAT_INPUT);
	}

	protected void onInputSubmit(String text) {
		// Empty text sends nothing and adds no line.
		if (text.length() == 0) {
			return;
		}
		synchronized (GameCanvas.sendLock) {
			GameCanvas.connection.send(MessageFactory.privateChat(userId, text));
		}
		// The own line is added without waiting for an answer, and send swallows write errors, so
		// it shows even if the frame never went out.
		lines.addElement(GameCanvas.currentUser.nick + ": " + text);
	}

	public void paint(Graphics g) {
		paintBackground(g);
		paintTitle(g, "Chat: " + name);
		int rowH = GameCanvas.textRenderer.getHeight() + 2;
		// Rows that fit below the header, 24 pixels kept free: height 320, header 40, row 16 gives
		// (320 - 40 - 24) / 16 = 16 rows.
		int shown = (screenHeight() - headerHeight - 24) / rowH;
		int first = lines.size() > shown ? lines.size() - shown : 0;
		for (int i = first; i < lines.size(); i++) {
			GameCanvas.textRenderer.draw(g, (String) lines.elementAt(i), 3, headerHeight + 2 + (i - first) * rowH,
					screenWidth() - 6, Graphics.LEFT | Graphics.TOP);
		}
		paintSoftKeys(g);
		paintPopups(g);
	}
}
