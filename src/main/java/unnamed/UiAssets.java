/*
 * Shared static layout numbers, colours, icon sheets with their frame indices, and storage
 * directories serve the list rows and menus. The constructor, reached once through `getInstance`,
 * scales the margins to the canvas size and loads five images. Any image that fails to load is
 * left null. The `build...Menu` methods refill a `SelectList` with numbered entries, each drawn
 * from a frame of an icon sheet. `saveImageAsync` writes image bytes to a file on a new thread.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameCanvas;

public final class UiAssets {

    private static UiAssets instance;
    public static boolean loaded = false;

    public static Image attachedImage;
    public static Image fileTypeIcons;
    public static int textPadding = 7;
    /**
     * Colours are given as 0x00RRGGBB values.
     */
    public static int shadowColor = 0x009C4E00;
    public static int borderColor = 0x005F5F5F;
    public static byte marginPercent = 20;
    public static byte gapPercent = 30;
    public static byte sidePadding = 4;
    public static byte lineSpacing = 5;
    public static byte smallSpacing = 3;
    public static byte iconSize = 12;
    public static byte rowHeight = 18;
    public static int bottomGap;
    public static int avatarSize;
    public static int menuGap;
    public static int columnWidth;
    public static int halfWidth;
    public static Image blogIconSmall;
    /**
     * Small icons come from a 5-frame sheet, and the byte values below are frame indices into it.
     */
    public static int smallIconFrames = 5;
    public static byte iconLike = 1;
    public static byte iconComment = 2;
    public static byte iconAccount = 3;
    public static byte iconCamera = 4;
    public static Image blogIconLarge;
    /**
     * Large icons come from a 10-frame sheet, indexed by the `large...` bytes.
     */
    public static int largeIconFrames = 10;
    public static byte largeReply = 0;
    public static byte largeDelete = 1;
    public static byte largeMessage = 2;
    private static byte largeLike = 3;
    private static byte largeAlbum = 6;
    private static byte largePhoto = 7;
    private static byte largeAgree = 8;
    public static int menuIndexMax = 17;
    public static Image mainMenuImage;
    public static int mainMenuFrames = 9;
    public static short defaultSize = 100;
    /**
     * These are the standard file-connection system properties and are null where the device does
     * not provide them. `PhotoViewScreen` hides its save entry when both are null.
     */
    public static final String memoryCardDir = System.getProperty("fileconn.dir.memorycard");
    public static final String photosDir = System.getProperty("fileconn.dir.photos");

    public UiAssets() {
        // Layout gaps scale with the shorter screen side, so the same percentages fit portrait and
        // landscape. For a 240x320 screen, avatarSize is 20*240/100 = 48, menuGap is 72 and bottomGap
        // is 48.
        int width = GameCanvas.canvas.getWidth();
        int height = GameCanvas.canvas.getHeight();
        avatarSize = marginPercent * Math.min(width, height) / 100;
        menuGap = gapPercent * Math.min(width, height) / 100;
        bottomGap = 20 * Math.min(width, height) / 100;
        // For a 240-pixel width, `columnWidth` is (240 - 8) / 4 = 58 and `halfWidth` is 120.
        columnWidth = (width - 8) / 4;
        halfWidth = width * 50 / 100;
        // Each image loads on its own, so one missing file nulls only that image. Code that draws
        // these images must allow for null.
        try {
            blogIconSmall = Image.createImage("/images/image_blog16.png");
        } catch (IOException ex) {
            blogIconSmall = null;
        }
        try {
            blogIconLarge = Image.createImage("/images/image_blog24.png");
        } catch (IOException ex) {
            blogIconLarge = null;
        }
        try {
            attachedImage = Image.createImage("/images/attached_img.png");
        } catch (IOException ex) {
            attachedImage = null;
        }
        try {
            fileTypeIcons = Image.createImage("/images/filetype.png");
        } catch (IOException ex) {
            fileTypeIcons = null;
        }
        try {
            mainMenuImage = Image.createImage("/images/blog_mainmenu.png");
        } catch (IOException ex) {
            mainMenuImage = null;
        }
        // The image cache is created here, so it exists before any list row or photo screen asks
        // it for images.
        ImageCache.getInstance();
    }

    /**
     * Lazy singleton with no locking; it expects to be called from one thread. The constructor
     * reads the canvas size, so GameCanvas.canvas must already exist.
     */
    public static UiAssets getInstance() {
        if (instance == null) {
            instance = new UiAssets();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /**
     * The feed menu is cleared and refilled with ids 0 to 7 in order, and `layoutItems` runs only
     * after the last entry is added. Each entry takes an icon sheet, a frame index and that
     * sheet's frame count: 8 for the action icons and 10 for the large blog icons.
     */
    public static void buildFeedMenu(SelectList menu) {
        menu.clear();
        menu.addItemFull(0, "Bình luận", blogIconLarge, largeReply, largeIconFrames, false);
        menu.addItemFull(1, "Thích", blogIconLarge, largeLike, largeIconFrames, false);
        menu.addItemFull(2, "Tài khoản", GameCanvas.actionIcons, 3, 8, false);
        menu.addItemFull(3, "Xem tường", GameCanvas.actionIcons, 2, 8, false);
        menu.addItemFull(4, "Xem ảnh", blogIconLarge, largePhoto, largeIconFrames, false);
        menu.addItemFull(5, "Xem album", blogIconLarge, largeAlbum, largeIconFrames, false);
        menu.addItemFull(6, "Xóa feed", blogIconLarge, largeDelete, largeIconFrames, false);
        menu.addItemFull(7, "Kết bạn", GameCanvas.actionIcons, 5, 8, false);
        menu.layoutItems();
    }

    /**
     * The comment menu holds ids 0 to 3, built the same way as the feed menu.
     */
    public static void buildCommentMenu(SelectList menu) {
        menu.clear();
        menu.addItemFull(0, "Tài khoản", GameCanvas.actionIcons, 3, 8, false);
        menu.addItemFull(1, "Thích", blogIconLarge, largeLike, largeIconFrames, false);
        menu.addItemFull(2, "Xóa lời bình", blogIconLarge, largeDelete, largeIconFrames, false);
        menu.addItemFull(3, "Kết bạn", GameCanvas.actionIcons, 5, 8, false);
        menu.layoutItems();
    }

    /**
     * The friend menu holds ids 0 to 9. Most icons are frames of the 8-frame action sheet, and
     * only the delete and message entries use the large blog icons.
     */
    static void buildFriendMenu(SelectList menu) {
        menu.clear();
        menu.addItemFull(0, "Tài khoản", GameCanvas.actionIcons, 3, 8, false);
        menu.addItemFull(1, "Kết bạn", GameCanvas.actionIcons, 5, 8, false);
        menu.addItemFull(2, "Xem tường", GameCanvas.actionIcons, 2, 8, false);
        menu.addItemFull(3, "Xóa bạn", blogIconLarge, largeDelete, largeIconFrames, false);
        menu.addItemFull(4, "Mời chơi", GameCanvas.actionIcons, 0, 8, false);
        menu.addItemFull(5, "Chat", GameCanvas.actionIcons, 1, 8, false);
        menu.addItemFull(6, "Thêm liên hệ", GameCanvas.actionIcons, 4, 8, false);
        menu.addItemFull(7, "Tặng quà", GameCanvas.actionIcons, 6, 8, false);
        menu.addItemFull(8, "Chuyển tiền", GameCanvas.actionIcons, 7, 8, false);
        menu.addItemFull(9, "Gửi tin nhắn", blogIconLarge, largeMessage, largeIconFrames, false);
        menu.layoutItems();
    }

    /**
     * The confirmation menu holds two entries: id 0 to agree and id 1 to decline.
     */
    static void buildConfirmMenu(SelectList menu) {
        menu.clear();
        menu.addItemFull(0, "Đồng ý", blogIconLarge, largeAgree, largeIconFrames, false);
        menu.addItemFull(1, "Không đồng ý", blogIconLarge, largeDelete, largeIconFrames, false);
        menu.layoutItems();
    }

    /**
     * The photo-source icons form a 4-frame sheet, and these entries use frames 1 and 2.
     */
    static void buildCameraMenu(SelectList menu) {
        menu.clear();
        menu.addItemFull(0, "Chụp ảnh", GameCanvas.photoSourceIcons, 1, 4, false);
        menu.addItemFull(1, "Lấy từ điện thoại", GameCanvas.photoSourceIcons, 2, 4, false);
        menu.layoutItems();
    }

    public static void saveImageAsync(byte[] data, int kind, String path) {
        // The file write runs on its own thread, so the caller returns at once. The task always
        // receives 13 as its kind.
        new Thread(new FileWriteTask(path, data, 13)).start();
    }
}
