/*
 * Shows a login form of nick and password inputs and two buttons in a scrolling list placed under
 * the header image. Fire on an input opens an InputDialog for it, and fire on the button named
 * "bt_register" opens RegisterScreen. Fire on the other button stores the trimmed nick, the
 * password and login type 1 on the current user and sends request 1. The soft keys follow the
 * focus, because handleKey calls refreshMenu after every key. The left soft key returns to
 * StartScreen.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import unnamed.Action;
import unnamed.Label;
import unnamed.ScrollList;
import unnamed.TextButton;
import unnamed.TextInput;

/**
 * Log in with nick and password (request 1), or go to registering.
 */
public final class LoginScreen extends Screen implements OnlineScreen {

	private static LoginScreen instance;

	private final ScrollList form;
	private final TextInput nickInput;
	private final TextInput passwordInput;

	private LoginScreen() {
		// The >> binds after the minus, so this is (width - 148) / 2, clamped to at least 1: width
		// 240 gives 46, and width 128 gives -10, which becomes 1.
		int left = Math.max(1, screenWidth() - 148 >> 1);
		form = new ScrollList(screenWidth(), screenHeight() - 45, GameCanvas.canvas);
		Label nickLabel = new Label("Nick:", GameCanvas.normalFont);
		nickLabel.setPosition(left, 4);
		form.addItem(nickLabel);
		nickInput = new TextInput(90, 18, GameCanvas.inputFont);
		nickInput.setMaxLength(20);
		nickInput.setPosition(left + 45, 4);
		form.addItem(nickInput);
		Label passwordLabel = new Label("M.kh\u1ea9u:", GameCanvas.normalFont);
		passwordLabel.setPosition(left, 29);
		form.addItem(passwordLabel);
		passwordInput = new TextInput(90, 18, GameCanvas.inputFont);
		passwordInput.addInputFlags(TextField.PASSWORD);
		passwordInput.setMaxLength(50);
		passwordInput.setPosition(left + 45, 29);
		form.addItem(passwordInput);
		TextButton loginButton = new TextButton(90, 22);
		loginButton.setName("bt_login");
		loginButton.setLabel("\u0110\u0103ng nh\u1eadp");
		loginButton.setPosition(left + 45, 54);
		form.addItem(loginButton);
		TextButton registerButton = new TextButton(90, 22);
		registerButton.setName("bt_register");
		registerButton.setLabel("\u0110\u0103ng k\u00fd");
		registerButton.setPosition(left + 45, 80);
		form.addItem(registerButton);
		form.setContentHeight(102);
		// Form top is (height - 122) / 2 but at least 55: height 320 gives 99, and height 160
		// gives 19, which becomes 55, keeping room above the form for the header image.
		int top = Math.max(55, screenHeight() - 122 >> 1);
		form.setPosition(0, top);
		// The list stops 20 px above the bottom, where paintSoftKeys draws its 20 px bar.
		form.setHeight(screenHeight() - 20 - top);
		form.initFocus();
		setContent(form);
	}

	public static LoginScreen getInstance() {
		if (instance == null) {
			instance = new LoginScreen();
		}
		return instance;
	}

	public void paint(Graphics g) {
		paintBackground(g);
		g.drawImage(GameCanvas.headerImage, screenWidth() >> 1, form.getY() - 1, Graphics.HCENTER | Graphics.BOTTOM);
		form.paintItems(g);
		paintTitleBar(g);
		paintSoftKeys(g);
		paintPopups(g);
	}

	public void handleKey(int action) {
		super.handleKey(action);
		// Refreshing after each key swaps the soft keys as focus moves between an input and a
		// button.
		refreshMenu();
	}

	protected void onSelect() {
		Action focused = form.getFocusedItem();
		if (focused instanceof TextInput) {
			GameCanvas.showInputDialog(new InputDialog(this, (TextInput) focused, -1));
		} else if (focused.getName().equals("bt_register")) {
			GameCanvas.showScreen(RegisterScreen.getInstance(), 2);
		} else {
			// Only the nick is trimmed; the password is sent exactly as typed.
			GameCanvas.currentUser.nick = nickInput.getText().trim();
			GameCanvas.currentUser.password = passwordInput.getText();
			GameCanvas.currentUser.loginType = 1;
			GameCanvas.sendRequest(this, 1, true, null);
		}
	}

	protected void onOptionKey() {
		GameCanvas.showScreen(StartScreen.getInstance(), 1);
	}

	/**
	 * dispatchKey calls onClear only when the right soft key is set, and refreshMenu sets it only
	 * while a TextInput has focus, so the cast matches the focused item.
	 */
	protected void onClear() {
		((TextInput) form.getFocusedItem()).deleteChar();
	}

	public void refreshMenu() {
		if (form.getFocusedItem() instanceof TextInput) {
			setSoftKeys(1, 1, 1, "Tr\u1edf v\u1ec1", "X\u00f3a", "S\u1eeda");
		} else {
			// With the right key at -1, the right soft key does nothing on a button.
			setSoftKeys(1, -1, 1, "Tr\u1edf v\u1ec1", "", "Ch\u1ecdn");
		}
	}

	public void setNick(String nick) {
		nickInput.setText(nick);
	}
}
