/*
 * Lets the user pick one of four visibility levels, values 1 to 4, for an item. configure must be
 * called before the screen is shown: it sets the header, caption, item id, category and current
 * value. tick then polls the option list. Each change of selection updates the local copy of the
 * item where the category calls for it and sends request 101 with {item id, value, category}.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.Screen;

public final class PrivacyScreen extends Screen {
    private static PrivacyScreen instance;
    /**
     * Last value sent or configured; tick compares the list's selection against it to detect a
     * change.
     */
    private byte selectedValue;
    private String caption;
    private int itemId;
    private ScrollList list;
    private OptionList optionList;
    private TextLabel header;
    private byte category;

    public static PrivacyScreen getInstance() {
        if (instance == null) instance = new PrivacyScreen();
        return instance;
    }

    public PrivacyScreen() {
        screenId = 34;
        list = new ScrollList(screenWidth(), screenHeight() - 41, GameCanvas.canvas);
        list.setPosition(0, 21);
        header = new TextLabel(screenWidth(), 0, Graphics.TOP | Graphics.LEFT, GameCanvas.labelRenderer);
        list.addItem(header);
        optionList = new OptionList(screenWidth());
        optionList.addOption(1, "Ch\u1ec9 m\u00ecnh t\u00f4i");
        optionList.addOption(2, "B\u1ea1n b\u00e8 c\u1ee7a t\u00f4i");
        optionList.addOption(3, "B\u1ea1n c\u1ee7a b\u1ea1n t\u00f4i");
        optionList.addOption(4, "T\u00e2t c\u1ea3 m\u1ecdi ng\u01b0\u1eddi");
        optionList.doLayout();
        // Option 4 stays preselected until configure sets the item's value.
        optionList.setSelected(4);
        list.addItem(optionList);
        setContent(list);
    }

    public void paint(Graphics g) {
        paintBackground(g);
        list.paintItems(g);
        paintTitle(g, caption);
        paintSoftKeys(g);
        paintPopups(g);
    }

    public void onHide() {
    }

    /** "Chọn" checks the highlighted option. */
    protected void onSelect() {
        list.handleKey(-203);
    }

    public void tick(long dt) {
        super.tick(dt);
        if (selectedValue != (byte) optionList.getSelected()) {
            selectedValue = (byte) optionList.getSelected();
            // Category picks which screen's copy of the item is updated: 1 album, 4 the inbox's
            // message permission. Other values only send the request.
            switch (category) {
                case 1:
                    if (AlbumScreen.getInstance().getList() != null && AlbumScreen.getInstance().getList().getSelectedItem() != null) {
                        ((Album) AlbumScreen.getInstance().getList().getSelectedItem()).setPrivacy(selectedValue);
                    }
                    break;
                case 4:
                    MessageScreen.getInstance().setMode(selectedValue);
                    break;
            }
            Object[] args = new Object[3];
            args[0] = new Integer(itemId);
            args[1] = new Byte(selectedValue);
            args[2] = new Byte(category);
            GameCanvas.sendRequest(this, 101, true, args);
        }
    }

    public void refreshMenu() {
        if (isPopupActive()) super.refreshMenu();
        else setSoftKeys(-1, 1, 1, "", "Tr\u1edf v\u1ec1", "Ch\u1ecdn");
    }

    public void configure(int id, byte value, String captionStr, String headerText, byte categoryVal) {
        header.setText(headerText);
        caption = captionStr;
        itemId = id;
        // Setting selectedValue together with the list's selection keeps the next tick from
        // treating the configured value as a user change and sending a request.
        selectedValue = value;
        category = categoryVal;
        // The option list is placed under the header, whose height depends on the text just set,
        // so setText must come first.
        optionList.setPosition(0, header.getHeight());
        optionList.setSelected(value);
    }
}
