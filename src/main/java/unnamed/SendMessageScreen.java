package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.InputDialog;
import vn.com.garvador.bigone.Screen;

/**
 * Screen for composing a message to another user.
 * Displays recipient name, subject (re: title), and message content.
 * Opens an edit dialog when a field is selected.
 */
public final class SendMessageScreen extends Screen {

    /** Singleton instance. */
    private static SendMessageScreen instance;

    // ── UI components ─────────────────────────────────────────────────────

    /** Scrollable list holding the form. */
    private ScrollList form;
    /** Recipient display name. */
    private String recipientName;
    /** Static "send" label. */
    private Label sendLabel;
    /** Recipient name label. */
    private Label recipientLabel;
    /** Static subject label. */
    private Label subjectLabel;
    /** Subject input field. */
    private TextInput subjectInput;
    /** Static "content" label. */
    private Label contentLabel;
    /** Message body input field. */
    private WrappedTextBox contentInput;
    /** Send button, tagged "btSend". */
    private TextButton sendButton;
    /** Subject passed by the caller, before the "Re:" prefix is added. */
    private String originalSubject;

    /**
     * Construct the send-message screen with form fields, send button
     * and navigation menu.
     */
    public SendMessageScreen() {
        screenId = 22;
        int formWidth = screenWidth();

        // ── Form ──────────────────────────────────────────────────────────
        form = new ScrollList(formWidth, screenHeight() - 41, GameCanvas.canvas);
        form.setPosition(0, 21);
        int lx = UiAssets.sidePadding;
        int ly = 10;

        // "Send to:" label
        sendLabel = new Label("G\u1eedi", GameCanvas.normalFont);
        sendLabel.setPosition(lx, ly);

        // Recipient name
        recipientLabel = new Label("", GameCanvas.boldFont);
        recipientLabel.setPosition(lx + 55, ly);
        ly += UiAssets.iconSize + 10;

        // Subject label
        subjectLabel = new Label("Ti\u00eau \u0111\u1ec1", GameCanvas.normalFont);
        subjectLabel.setPosition(lx, ly);

        // Subject input
        int fieldWidth = GameCanvas.canvas.getWidth() - 55 - 12;
        subjectInput = new TextInput(fieldWidth, 18, GameCanvas.inputFont);
        // The subject is limited to 255 characters.
        subjectInput.setMaxLength(0xff);
        subjectInput.setPosition(lx + 55, ly);
        ly += UiAssets.iconSize + 10;

        // "Content:" label
        contentLabel = new Label("N\u1ed9i dung", GameCanvas.normalFont);
        contentLabel.setPosition(lx, ly);
        ly += UiAssets.iconSize + 10;

        // Body input
        contentInput = new WrappedTextBox(GameCanvas.canvas.getWidth() - 12, 32, GameCanvas.inputFont);
        contentInput.setPosition(lx, ly);
        ly += contentInput.getHeight() + UiAssets.smallSpacing;

        // Send button
        sendButton = new TextButton(50, 22);
        sendButton.setLabel("G\u1eedi");
        sendButton.setPosition(GameCanvas.canvas.getWidth() - 12 - sendButton.getWidth(), ly);
        sendButton.setName("btSend");

        form.addItem(sendLabel);
        form.addItem(recipientLabel);
        form.addItem(subjectLabel);
        form.addItem(contentLabel);
        form.addItem(subjectInput);
        form.addItem(contentInput);
        form.addItem(sendButton);

        ly += sendButton.getHeight() + 10;
        form.setContentHeight(ly);

        setContent(form);


        // ── Navigation menu ─────────────────────────────────────────────
        activeMenu = new ListView(GameCanvas.boldFont, 5, GameCanvas.canvas);
        activeMenu.addItem(0, "M\u00e0n h\u00ecnh ch\u00ednh", false);
        activeMenu.layoutBuffer();
    }

    public static SendMessageScreen getInstance() {
        if (instance == null) instance = new SendMessageScreen();
        return instance;
    }

    public static void resetInstance() { instance = null; }

    // ── Paint ─────────────────────────────────────────────────────────────

    public final void paint(Graphics g) {
        paintBackground(g);
        form.paintItems(g);
        paintTitle(g, "G\u1eedi tin nh\u1eafn");
        paintSoftKeys(g);
        paintPopups(g);
    }

    // ── Enter / action ────────────────────────────────────────────────────

    /**
     * Handle selection of the focused form item.
     * If a text field is focused, opens an edit dialog for it.
     * If "btSend" is focused, validates the form and sends the message request.
     */
    public final void onSelect() {
        Action focusedItem = form.getFocusedItem();
        if (focusedItem instanceof TextInput) {
            // The focused item is cast to AlbumCallback so the dialog can edit the field in place.
            AlbumCallback activeBox = (AlbumCallback) form.getFocusedItem();
            GameCanvas.showInputDialog(new InputDialog(this, activeBox, -1));
        }
        if (focusedItem instanceof WrappedTextBox) {
            AlbumCallback activeBox = (AlbumCallback) form.getFocusedItem();
            GameCanvas.showInputDialog(new InputDialog(this, activeBox, -1));
        }
        // This runs even after a text field has opened its dialog, so every focused item must
        // return a non-null tag.
        if (focusedItem.getName().equals("btSend")) {
            String subject = subjectInput.getText().trim();
            String content = contentInput.getText().trim();
            // Only the body is required; an empty subject is sent as an empty string.
            if (content.equals("")) {
                GameCanvas.showDialog(-1, "Nh\u1eadp n\u1ed9i dung tin nh\u1eafn tr\u01b0\u1edbc khi g\u1eedi", this);
                return;
            }
            GameCanvas.beginRequest();
            // Request 84 carries the recipient id, the trimmed subject and the trimmed body.
            GameCanvas.sendRequest(this, 84, true, new Object[] { new Integer(stateId), subject, content });
        }
    }

    /**
     * Handle key presses.
     * Keys 0 and 1 refresh the softkey labels while the menu is closed.
     * @param keyCode the key code to process
     */
    public final void handleKey(int keyCode) {
        super.handleKey(keyCode);
        if (!isPopupActive()) {
            switch (keyCode) {
                case 0:
                case 1:
                    refreshMenu();
                    GameCanvas.requestRepaint();
                    break;
            }
        }
    }

    /**
     * Configure the menu commands. When a field is focused, shows the back and
     * edit commands; when the send button is focused, shows the send command.
     */
    public final void refreshMenu() {
        if (!isPopupActive()) {
            Action focusedItem = form.getFocusedItem();
            // A non-short-circuit OR is used; both checks simply run.
            if (focusedItem instanceof TextInput | focusedItem instanceof WrappedTextBox) {
                setSoftKeys(1, 1, 1, "Menu", "Tr\u1edf v\u1ec1", "S\u1eeda");
            }
            if (focusedItem.getName().equals("btSend")) {
                setSoftKeys(1, 1, 1, "Menu", "Tr\u1edf v\u1ec1", "G\u1eedi");
            }
            return;
        } else {
            super.refreshMenu();
            return;
        }
    }

    /**
     * Fills the form for a new message: recipient id and name, and the subject,
     * prefixed with "Re:" unless it is empty or already prefixed.
     * @param toId the recipient's ID
     * @param name the recipient's display name
     * @param subject the subject line to display/pre-fill
     */
    public final void setReply(int toId, String name, String subject) {
        stateId = toId;
        recipientName = name;
        recipientLabel.setText(name);
        // The unprefixed subject is kept so that saveState can rebuild the screen without adding a
        // second "Re:".
        originalSubject = subject;
        // An empty subject stays empty, and one that already starts with "Re:" is not prefixed
        // again.
        if (!subject.equals("") && !subject.startsWith("Re:")) {
            subject = (new StringBuffer()).append("Re:").append(subject).toString();
        }
        subjectInput.setText(subject);
        contentInput.setText("");
        form.initFocus();
    }

    protected final void onMenuAction(int choice) {
        switch (choice) {
            case 0:
                SocialMenu.getInstance().show(2);
                break;
        }
    }

    public final Object[] saveState() {
        // The state holds exactly three entries in the order restoreState reads them: recipient
        // id, name, original subject.
        return new Object[] { new Integer(stateId), recipientName, originalSubject };
    }

    public final void restoreState(Object[] state) {
        // This flag is set before the form is refilled, so other code can tell that the screen is
        // being restored.
        UiAssets.loaded = true;
        getInstance().setReply(((Integer)state[0]).intValue(), (String)state[1], (String)state[2]);
    }
}
