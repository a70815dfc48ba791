/*
 * Shows one received message and offers replying or returning to the main social menu. loadData
 * fills the caption, sender and body from a PageData. saveState and restoreState let the screen be
 * rebuilt by sending request 83 again with the saved message id and read state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.Screen;

public final class ReplyScreen extends Screen {
    private static ReplyScreen instance;
    private String caption;
    private ScrollList list;
    private TextLabel bodyLabel;
    /**
     * Read state from PageData, kept only to be returned by saveState.
     */
    private byte readState;
    private int senderId;
    private String senderName;
    private int messageId;

    public static ReplyScreen getInstance() {
        if (instance == null) instance = new ReplyScreen();
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    public ReplyScreen() {
        screenId = 21;
        int w = screenWidth();
        list = new ScrollList(w, screenHeight() - 41, GameCanvas.canvas);
        list.setPosition(0, 21);
        bodyLabel = new TextLabel(screenWidth(), 0, Graphics.TOP | Graphics.LEFT, GameCanvas.textRenderer);
        bodyLabel.setPosition(2, 2);
        list.addItem(bodyLabel);
        setContent(list);
        // Popup menu of two commands whose ids 0 and 1 are handled in onMenuAction.
        activeMenu = new ListView(GameCanvas.textRenderer, 5, GameCanvas.canvas);
        activeMenu.addItem(0, "Tr\u1ea3 l\u1eddi", false);
        activeMenu.addItem(1, "M\u00e0n h\u00ecnh ch\u00ednh", false);
        activeMenu.layoutBuffer();
    }

    public void paint(Graphics g) {
        paintBackground(g);
        paintTitle(g, caption);
        if (list != null) list.paintItems(g);
        paintSoftKeys(g);
        paintPopups(g);
    }

    public void refreshMenu() {
        if (isPopupActive()) super.refreshMenu();
        else setSoftKeys(1, 1, "Menu", "Tr\u1edf v\u1ec1");
    }

    /**
     * Reply target and caption come from the sender fields; the message id is kept both as the
     * screen's stateId and as the messageId that saveState returns.
     */
    public void loadData(PageData data) {
        caption = data.subject;
        senderId = data.senderId;
        senderName = data.senderName;
        stateId = data.id;
        readState = data.readState;
        messageId = data.id;
        bodyLabel.setText(data.body);
        // The scroll list's content height follows the wrapped body so the whole text can be
        // scrolled; focus is reset afterwards.
        list.setContentHeight(bodyLabel.getHeight());
        list.initFocus();
    }

    /**
     * Command 0 opens SendMessageScreen addressed to the sender with this caption, remembering
     * this screen as the one to return to; command 1 shows the social menu with argument 2.
     */
    protected void onMenuAction(int cmd) {
        switch (cmd) {
            case 0:
                SendMessageScreen sendMsgScreen = SendMessageScreen.getInstance();
                sendMsgScreen.setReply(senderId, senderName, caption);
                sendMsgScreen.setPreviousScreen(this);
                GameCanvas.showScreen(sendMsgScreen, screenId);
                break;
            case 1:
                SocialMenu.getInstance().show(2);
                break;
        }
    }

    /**
     * Returns {Integer message id, Byte read state}, which restoreState sends again as request 83.
     */
    public Object[] saveState() {
        Object[] args = new Object[2];
        args[0] = new Integer(messageId);
        args[1] = new Byte(readState);
        return args;
    }

	public void restoreState(Object[] args) {
        // Sets UiAssets.loaded before resending the request; the args array from saveState is
        // passed unchanged.
        UiAssets.loaded = true;
        GameCanvas.sendRequest(this, 83, true, args);
	}
}
