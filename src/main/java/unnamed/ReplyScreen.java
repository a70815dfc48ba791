package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.AppController;
import vn.com.garvador.bigone.BaseScreen;

/**
 * Singleton screen that shows one received message and offers to reply to it or return to the main
 * screen.
 */
public final class ReplyScreen extends BaseScreen {
    private static ReplyScreen instance;
    private String caption;
    private ScrollList list;
    private TextLabel header;
    private byte itemType;
    private int itemId;
    private String itemName;
    private int itemCode;

    public static ReplyScreen getInstance() {
        if (instance == null) instance = new ReplyScreen();
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    public ReplyScreen() {
        screenId = 21;
        int w = contentWidth();
        // The list sits below a 21-pixel title strip, so its height is the content height less 41
        // for the title and the soft-key bar.
        list = new ScrollList(w, contentHeight() - 41, AppController.canvas);
        list.setPosition(0, 21);
        header = new TextLabel(contentWidth(), 0, 20, AppController.mainFont);
        header.setPosition(2, 2);
        // The message body label is the only item in the list; loadData resizes the scroll area to
        // its height.
        list.add(header);
        setContent(list);
        menu = new ListView(AppController.mainFont, 5, AppController.canvas);
        menu.addItem(0, "Tr\u1ea3 l\u1eddi", false);
        menu.addItem(1, "M\u00e0n h\u00ecnh ch\u00ednh", false);
        menu.layoutBuffer();
    }

    public void paint(Graphics g) {
        super.contentWidth();
        paintBackground(g);
        paintTitle(g, caption);
        if (list != null) list.paintItems(g);
        paintMenuBackground(g);
        paintMenu(g);
        paintSoftKeys(g);
        paintPopup(g);
    }

    public void onShow() { }

    public void handleBack() {
        if (isMenuOpen()) super.handleBack();
        else setSoftKeys(1, 1, "Menu", "Tr\u1edf v\u1ec1");
    }

    /**
     * Reply target and caption come from the sender fields; the page id is kept both as the
     * context id and as the code reported by getState.
     */
    public void loadData(PageData data) {
        caption = data.subject;
        itemId = data.senderId;
        itemName = data.senderName;
        contextId = data.id;
        itemType = data.type;
        itemCode = data.id;
        header.setText(data.body);
        // Scroll height must follow setText, since the label's height is only known once the body
        // is wrapped.
        list.setContentHeight(header.getHeight());
        list.initFocus();
    }

    /**
     * Command 0 opens the send screen prefilled with the sender and subject, with this screen as
     * the one to return to.
     */
    protected void handleCommand(int cmd) {
        switch (cmd) {
            case 0:
                SendMessageScreen sendMsgScreen = SendMessageScreen.getInstance();
                sendMsgScreen.setReply(itemId, itemName, caption);
                sendMsgScreen.setPreviousScreen(this);
                AppController.showScreen(sendMsgScreen, screenId);
                break;
            case 1:
                SocialMenu.getInstance().onItemChosen(2);
                break;
        }
    }

    /**
     * Returns {Integer message code, Byte type}, the shape sendState passes on as request 83.
     */
    public Object[] getState() {
        Object[] args = new Object[2];
        args[0] = new Integer(itemCode);
        args[1] = new Byte(itemType);
        return args;
    }

	public void sendState(Object[] args) {
        UiAssets.loaded = true;
        AppController.sendRequest(this, 83, true, args);
	}
}
