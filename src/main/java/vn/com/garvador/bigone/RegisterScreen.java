/*
 * Registration form with a nick field, two masked password fields and a register button inside a
 * ScrollList, kept as a lazily built singleton. Selecting an input opens an InputDialog on it.
 * Selecting the button checks the three texts in order and, if all pass, stores them in
 * GameCanvas.currentUser and sends request 1. The soft key labels depend on whether an input has
 * focus, so handleKey and refreshMenu re-read the focus.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import unnamed.Action;
import unnamed.GeomUtil;
import unnamed.Label;
import unnamed.ScrollList;
import unnamed.TextButton;
import unnamed.TextInput;

/**
 * Register screen with Nick, Password, Confirm Password fields.
 */
public final class RegisterScreen extends Screen implements OnlineScreen {
    private TextInput nickInput;
    private TextInput passwordInput;
    private TextInput confirmInput;
    private ScrollList form;
    private TextButton registerButton;
    private Label nickLabel;
    private Label passwordLabel;
    private Label confirmLabel;

    /**
     * Shared instance, built by getInstance and dropped by clearInstance.
     */
    private static RegisterScreen instance;

    public RegisterScreen() {
        this.screenId = 10;
        int screenWidth = this.screenWidth();
        int screenHeight = this.screenHeight();

        // Left edge of the label column; each input sits 45 px to its right. At widths of 150 or
        // more the 148 px block is centered, e.g. width 176 gives (176 - 148) >> 1 = 14. Narrower
        // screens use width - 128, so 140 gives 12, and 120 would give -8, which is clamped to 1.
        int fieldStartX;
        if (screenWidth >= 150) {
            fieldStartX = screenWidth - 148 >> 1;
        } else {
            fieldStartX = screenWidth - 128;
            if (fieldStartX <= 0) fieldStartX = 1;
        }

        // ── Form list ──
        this.form = new ScrollList(screenWidth, screenHeight - 45,
                GameCanvas.canvas);

        // Nick label+input
        nickLabel = new Label("Nick:", GameCanvas.normalFont);
        nickLabel.setPosition(fieldStartX, 4);
        form.addItem(nickLabel);

        nickInput = new TextInput(90, 18, GameCanvas.inputFont);
        nickInput.setMaxLength(20); // limit to 20 chars
        nickInput.setPosition(fieldStartX + 45, 4);
        form.addItem(nickInput);

        // Password label+input
        passwordLabel = new Label("M.kh\u1ea9u:", GameCanvas.normalFont);
        passwordLabel.setPosition(fieldStartX, 29);
        form.addItem(passwordLabel);

        passwordInput = new TextInput(90, 18, GameCanvas.inputFont);
        passwordInput.addInputFlags(TextField.PASSWORD);
        passwordInput.setMaxLength(50);
        passwordInput.setPosition(fieldStartX + 45, 29);
        form.addItem(passwordInput);

        // Confirm password label+input
        confirmLabel = new Label("Nh\u1eadp l\u1ea1i m\u1eadt kh\u1ea9u:", GameCanvas.normalFont);
        confirmLabel.setPosition(fieldStartX, 54);
        form.addItem(confirmLabel);

        confirmInput = new TextInput(90, 18, GameCanvas.inputFont);
        confirmInput.addInputFlags(TextField.PASSWORD);
        confirmInput.setMaxLength(50);
        confirmInput.setPosition(fieldStartX + 45, 74);
        form.addItem(confirmInput);

        // Register button
        registerButton = new TextButton(90, 22);
        registerButton.setName("bt_register");
        registerButton.setLabel("\u0110\u0103ng k\u00fd");
        registerButton.setPosition(fieldStartX + 45, 104);
        form.addItem(registerButton);

        // Center form
        form.setContentHeight(126);
        // Top of the form is half the height beyond 146 px, but never less than 55. For example,
        // height 320 gives (320 - 146) >> 1 = 87, while height 208 gives 31, which is raised to
        // 55. The form height then takes the rest, minus the bottom 20 px.
        int startY = (screenHeight - 146) >> 1;
        if (startY < 55) startY = 55;
        form.setPosition(0, startY);
        form.setHeight(screenHeight - 20 - startY);
        form.initFocus();

        this.setContent(form);
    }

    /**
     * Builds the screen on first use; later calls return the same object until clearInstance.
     */
    public static RegisterScreen getInstance() {
        if (instance == null) instance = new RegisterScreen();
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public final void paint(Graphics g) {
        int screenWidth = this.screenWidth();

        // Draw background
        this.paintBackground(g);

        // Draw the header image above the form
        int barY = form.getY() - 1;
        // The header image's bottom edge sits one pixel above the form's top, so the image moves
        // with the startY chosen in the constructor.
        g.drawImage(GameCanvas.headerImage, screenWidth >> 1, barY,
                Graphics.HCENTER | Graphics.BOTTOM);

        // Draw form items
        if (form != null) {
            form.paintItems(g);
        }

        // Draw top title bar
        this.paintTitleBar(g);

        // Draw soft key labels
        this.paintSoftKeys(g);

        // Draw loading/popup overlays
        this.paintPopups(g);
    }

    /**
     * After the base handling, actions 0 and 1 re-run refreshMenu while no popup is open, so the
     * soft key labels follow the item that now has focus.
     */
    public final void handleKey(int action) {
        super.handleKey(action);
        if (!this.isPopupActive()) {
            switch (action) {
                case 0:
                case 1:
                    this.refreshMenu();
                    GameCanvas.requestRepaint();
                    break;
            }
        }
    }

    /**
     * Acts on the focused item. An input opens an InputDialog bound to that input, and the item
     * named bt_register starts validation.
     */
    protected final void onSelect() {
        Action focused = form.getFocusedItem();

        // Opening input
        if (focused instanceof TextInput) {
            GameCanvas.showInputDialog(new InputDialog(this, (TextInput) form.getFocusedItem(), -1));
            return;
        }
        // Click register button
        if (focused.getName().equals("bt_register")) {
            // The typed text is read through getText().
            String nick = nickInput.getText();
            String pass = passwordInput.getText();
            String confirmPass = confirmInput.getText();

            // Validate nick
            if (!GeomUtil.isValidNick(nick)) {
                GameCanvas.showDialog(-1,
                        "T\u00ean \u0111\u0103ng nh\u1eadp kh\u00f4ng h\u1ee3p l\u1ec7, ph\u1ea3i c\u00f3 \u0111\u1ed9 d\u00e0i t\u1eeb 4 \u0111\u1ebfn 20 k\u00fd t\u1ef1, kh\u00f4ng ch\u1ee9a k\u00fd t\u1ef1 \u0111\u1eb7c bi\u1ec7t.",
                        this);
                return;
            }
            // Validate password
            if (pass.length() < 4) {
                GameCanvas.showDialog(-1,
                        "Vui l\u00f2ng nh\u1eadp m\u1eadt kh\u1ea9u c\u00f3 \u00edt nh\u1ea5t 4 k\u00fd t\u1ef1",
                        this);
                return;
            }
            // An empty confirm field is caught before the equality test, so it is reported as
            // missing rather than as a mismatch.
            if (confirmPass.length() == 0) {
                GameCanvas.showDialog(-1,
                        "Vui l\u00f2ng nh\u1eadp l\u1ea1i m\u1eadt kh\u1ea9u",
                        this);
                return;
            }
            if (!pass.equals(confirmPass)) {
                GameCanvas.showDialog(-1,
                        "M\u1eadt kh\u1ea9u nh\u1eadp l\u1ea1i kh\u00f4ng tr\u00f9ng",
                        this);
                return;
            }

            // Store credentials
            GameCanvas.currentUser.nick = nick;
            GameCanvas.currentUser.password = pass;
            // Request 1 goes out only after the nick, the password and loginType 2 are written to
            // currentUser.
            GameCanvas.currentUser.loginType = 2;
            GameCanvas.sendRequest(this, 1, true, null);
        }
    }

    /**
     * Moves to the login screen and hands over the typed nick with surrounding spaces trimmed.
     */
    protected final void onOptionKey() {
        LoginScreen loginScreen;
        (loginScreen = LoginScreen.getInstance()).setNick((nickInput.getText()).trim());
        GameCanvas.showScreen(loginScreen, 2);
    }

    /**
     * Removes one character from the focused input; other items ignore the key.
     */
    protected final void onClear() {
        Action focused = form.getFocusedItem();
        if (focused instanceof TextInput)
            ((TextInput) focused).deleteChar();
    }

    /**
     * With no popup open, focus on an input enables the middle key and labels the keys for back,
     * delete and edit. Any other focus disables the middle key. While a popup is open, the base
     * class sets the keys.
     */
    public final void refreshMenu() {
        if (!this.isPopupActive()) {
            Action focused = form.getFocusedItem();
            if (!(focused instanceof TextInput)) {
                this.setSoftKeys(1, -1, 1, "Tr\u1edf v\u1ec1", "", "Ch\u1ecdn");
            } else {
                this.setSoftKeys(1, 1, 1, "Tr\u1edf v\u1ec1", "X\u00f3a", "S\u1eeda");
            }
        } else {
            super.refreshMenu();
        }
    }

    public final void setNick(String nick) {
        nickInput.setText(nick);
    }
}
