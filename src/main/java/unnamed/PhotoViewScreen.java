/*
 * A single shared screen shows one photo, with its like and comment counts, and can step left and
 * right through an album. `open` feeds `setup`, which stores the photo id in `stateId`, the album
 * position and the flags that choose which menu entries show. `paint` loads the image through
 * `ImageCache` whenever none is held, and navigation clears it after changing `stateId`. Menu
 * commands send numbered requests or open the comment, zoom, file-name and main menu screens.
 * `saveState` and `restoreState` carry the same six values so the screen can be rebuilt through
 * `open`.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.InputMode;
import vn.com.garvador.bigone.Screen;

public final class PhotoViewScreen extends Screen {

    private int photoOwnerId;
    private ListHost parentItem;
    private Image currentImage = null;
    public CacheEntry photoStats = null;
    private static PhotoViewScreen instance;
    private String titleText = "";
    private PhotoAlbum photoList;
    private int currentIndex;
    private int photoCount;
    private ListView optionsMenu;
    private byte ownerFlag = 0;
    private byte commentFlag = 0;

    public PhotoViewScreen() {
        // The input field takes the screen width minus 6 and holds at most 100 characters. It is
        // the field the file-name prompt of menu entry 4 uses.
        screenId = 28;
        inputField = new TextInput(screenWidth() - 6, 17, GameCanvas.textFont);
        inputField.attach(GameCanvas.canvas);
        inputField.setMaxLength(100);
        // The six entries get ids 0 to 5 that match the cases of `onMenuAction`. `setup` then
        // hides the ones that do not apply.
        optionsMenu = new ListView(GameCanvas.textRenderer, 5, GameCanvas.canvas);
        optionsMenu.addItem(0, "Bình luận", false);
        optionsMenu.addItem(1, "Thích", false);
        optionsMenu.addItem(2, "Chọn làm avatar", false);
        optionsMenu.addItem(3, "Báo xấu", false);
        optionsMenu.addItem(4, "Lưu ảnh", false);
        optionsMenu.addItem(5, "Màn hình chính", false);
        optionsMenu.layoutBuffer();
    }

    /**
     * Resets the position to -1 and clears the image, so paint reloads from the cache. Menu
     * entries are enabled from the flags: reporting only for another user's photo with a known
     * owner, saving only when a file directory exists and the album id is not -1.
     */
    private void setup(int photoOwnerId, ListHost parentItem, int stateId, PhotoAlbum photoList, byte ownerFlag, byte commentFlag) {
        this.photoOwnerId = photoOwnerId;
        this.parentItem = parentItem;
        this.stateId = stateId;
        this.photoList = photoList;
        currentIndex = -1;
        photoCount = -1;
        this.ownerFlag = ownerFlag;
        this.commentFlag = commentFlag;
        optionsMenu.setItemShown(0, commentFlag == 1);
        optionsMenu.setItemShown(2, ownerFlag == 1);
        optionsMenu.setItemShown(3, photoOwnerId != GameCanvas.currentUser.id
                & photoOwnerId != -1);
        boolean hasPhotos = photoList != null && photoList.albumId != -1;
        optionsMenu.setItemShown(4, (UiAssets.photosDir != null
                | UiAssets.memoryCardDir != null) & hasPhotos);
        activeMenu = optionsMenu;
        if (photoList != null) {
            // The album index is 0-based, so the title adds 1: index 2 of 5 reads "Xem ảnh 3/5".
            // Without an album, index and count stay -1, which hides both arrows in `paint`.
            currentIndex = photoList.index;
            photoCount = photoList.count;
            titleText = new StringBuffer().append("Xem ảnh ")
                    .append(currentIndex + 1).append("/")
                    .append(photoCount).toString();
        } else {
            titleText = "Xem ảnh";
        }
        currentImage = null;
    }

    /**
     * This is a lazy singleton; after `reset`, the next call builds a new screen with a fresh menu
     * and input field.
     */
    public static PhotoViewScreen getInstance() {
        if (instance == null) {
            instance = new PhotoViewScreen();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public final void onShow() {
        super.onShow();
        GameCanvas.requestRepaint();
    }

    public final void handleKey(int action) {
        super.handleKey(action);
        // Keys move between photos only inside an album and only while no popup is on top.
        if (photoList != null && !isPopupActive()) {
            navigate(action);
        }
    }

    // 2 steps to the previous photo, 3 to the next one
    private void navigate(int direction) {
        // Navigation does nothing while the current photo is still loading, because `currentImage`
        // is null until `paint` has it.
        if (currentImage != null) {
            switch (direction) {
                case 2:
                    // Index 0 and `photoCount - 1` bound the moves, so the index never leaves the
                    // album's range.
                    if (currentIndex > 0) {
                        currentIndex--;
                        refreshTitle();
                        return;
                    }
                    break;
                case 3:
                    if (currentIndex < photoCount - 1) {
                        currentIndex++;
                        refreshTitle();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void refreshTitle() {
        titleText = new StringBuffer().append("Xem ảnh ")
                .append(currentIndex + 1).toString()
                + "/" + photoCount;
        // The shown photo becomes the album's id at the new index, and clearing the image makes
        // `paint` fetch it. A new `StatItem` for that id replaces the parent item, so comments and
        // likes target the photo now shown.
        stateId = photoList.photoIds[currentIndex];
        currentImage = null;
        parentItem = new StatItem(false, (byte) 5, stateId);
        System.gc();
        GameCanvas.requestRepaint();
    }

    public final void paint(Graphics graphics) {
        int width = screenWidth();
        int height = screenHeight();
        paintBackground(graphics);
        paintTitle(graphics, titleText);
        // The left arrow needs a previous photo. The right arrow needs a known count and a
        // position short of the last photo.
        if (currentIndex > 0) {
            graphics
                    .drawImage(GameCanvas.arrowLeft, 5, 9, Graphics.VCENTER | Graphics.LEFT);
        }
        if (currentIndex != photoCount - 1 && photoCount != -1) {
            graphics
                    .drawImage(GameCanvas.arrowRight, width - 5,
                    9, Graphics.VCENTER | Graphics.RIGHT);
        }
        // A `stateId` of -1 means no photo, so only the title, arrows, soft keys and popups are
        // drawn.
        if (stateId != -1) {
            if (currentImage == null) {
                // The cache entry is kept in `photoStats`. The like and comment counts, the like
                // action and the save action read it, and saving writes its `data` bytes.
                photoStats = ImageCache.getInstance().findEntry(
                        stateId, (byte) 4);
                currentImage = ImageCache.getInstance().loadImage(
                        photoStats);
            }
            // The image is centred in the band that leaves 20 pixels at the top and bottom. For a
            // height of 320, that is 20 + (280 >> 1) = 160.
            int imageY = 20 + (height - 40 >> 1);
            int centerX = width >> 1;
            if (currentImage != null) {
                graphics.drawImage(currentImage, centerX, imageY, Graphics.VCENTER | Graphics.HCENTER);
                // `infoY` stacks the count rows from y = 20. With 3 likes and 2 comments, the rows
                // land at 20 and 40. With no likes, the comment row moves up to 20.
                int infoY = 0;
                if (photoStats != null && photoStats.likeCount > 0) {
                    infoY += 20;
                    GeomUtil.drawFrame(graphics, 5, 20, Graphics.TOP | Graphics.LEFT,
                            UiAssets.blogIconSmall, UiAssets.iconLike, UiAssets.smallIconFrames);
                    GameCanvas.textRenderer.drawString(graphics, new StringBuffer()
                            .append(photoStats.likeCount).append("").toString(), 25, 20,
                            Graphics.TOP | Graphics.LEFT);
                }
                if (photoStats != null && photoStats.commentCount > 0) {
                    infoY += 20;
                    GeomUtil.drawFrame(graphics, 5, infoY, Graphics.TOP | Graphics.LEFT,
                            UiAssets.blogIconSmall, UiAssets.iconComment, UiAssets.smallIconFrames);
                    GameCanvas.textRenderer.drawString(graphics, new StringBuffer().append(
                            photoStats.commentCount).append("").toString(), 25, infoY,
                            Graphics.TOP | Graphics.LEFT);
                }
            } else {
                // The waiting text takes the image's place until the cache returns it.
                GameCanvas.textRenderer.drawString(graphics, "Vui lòng đợi...", centerX, imageY,
                        Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        paintSoftKeys(graphics);
        paintPopups(graphics);
    }

    /**
     * Zoom opens only once the photo has loaded. The viewer gets this screen as its previous
     * screen and the same photo id.
     */
    protected final void onSelect() {
        if (currentImage != null) {
            ImageViewer imageViewer;
            (imageViewer = ImageViewer.getInstance()).setPreviousScreen(this);
            imageViewer.setPhotoId(stateId);
            GameCanvas.showScreen(imageViewer, 0);
        }
    }

    protected final void onCleared() {
    }

    /**
     * With no popup shown, the soft keys are fixed to "Menu", "Trở về" and "Zoom"; otherwise the
     * base class sets them.
     */
    public final void refreshMenu() {
        if (!isPopupActive()) {
            setSoftKeys(1, 1, 1, "Menu", "Trở về", "Zoom");
            return;
        }
        super.refreshMenu();
    }

    protected final void onMenuAction(int command) {
        switch (command) {
            case 0: {
                CommentScreen commentScreen = CommentScreen.getInstance();
                int playerId = GameCanvas.currentUser.id;
                boolean isOwner;
                // The viewer counts as owner when the photo's owner id equals the current user's
                // id.
                if (photoOwnerId != playerId) {
                    isOwner = false;
                } else {
                    isOwner = true;
                }
                CommentScreen.getInstance().setPreviousScreen(this);
                // The photo's row shows the comment count that came with the photo.
                if (photoStats != null && parentItem instanceof StatItem) {
                    ((StatItem) parentItem).setCount((short) photoStats.commentCount);
                }
                // The comment screen must hold its reply target before request 64 asks for the
                // parent's comments starting from 0.
                commentScreen.setReplyTarget(parentItem, isOwner);
                int parentId = parentItem.getId();
                GameCanvas.sendRequest(this, 64, true, new Object[]{
                                    new Integer(parentId), new Integer(0)});
                return;
            }
            case 1: {
                if (photoStats != null) {
                    // The local like count goes up at once, so the next paint shows it without
                    // waiting for the reply to request 67.
                    photoStats.likeCount++;
                }
                GameCanvas.sendRequest(this, 67, true, new Object[]{
                                    new Integer(stateId),
                                    new Integer(GameCanvas.currentUser.id),
                                    new Integer(photoOwnerId),
                                    new Byte((byte) 1), new Integer(-1)});
                return;
            }
            case 2: {
                // Setting the avatar needs bit 1 of the user flags. Without it, dialog 28 asks
                // whether to activate the feature instead of sending request 93.
                if ((GameCanvas.currentUser.flags & 1) > 0) {
                    GameCanvas.sendRequest(this, 93, true, new Object[]{new Integer(
                                    stateId)});
                    return;
                }
                GameCanvas.showDialog(28,
                        "Bạn chưa kích hoạt chức năng này. Bạn có muốn kích hoạt nó?",
                        this);
                return;
            }
            case 3:
                // Request 99 carries the current user id and then the photo id.
                GameCanvas.sendRequest(this, 99, true, new Object[]{
                                    new Integer(GameCanvas.currentUser.id), new Integer(stateId)});
                return;
            case 4: {
                // Saving needs the loaded cache entry, because its bytes are what gets written.
                // Before then, a waiting dialog is shown instead of the file-name prompt.
                if (photoStats != null) {
                    menuOpen = false;
                    showPrompt(TextField.ANY, "Nhập tên file:", InputMode.FILE_NAME);
                    return;
                }
                GameCanvas.showDialog(-1, "Vui lòng đợi ảnh tải xong",
                        GameCanvas.currentScreen);
                return;
            }
            case 5:
                SocialMenu.getInstance().show(2);
                break;
            default:
                break;
        }
    }

    public static void open(int photoId, int photoOwnerId,
            PhotoAlbum photoList, byte ownerFlag, boolean forward,
            ListHost parentItem, byte commentFlag) {
        PhotoViewScreen screen = getInstance();
        // Without a parent item, a new `StatItem` for the photo id stands in, so the comment entry
        // always has a target. Transition 2 is used when `forward` is true and 1 otherwise.
        if (parentItem == null) {
            screen.setup(photoOwnerId, new StatItem(false,
                    (byte) 5, photoId), photoId,
                    photoList, ownerFlag, commentFlag);
        } else {
            screen.setup(photoOwnerId, parentItem, photoId,
                    photoList, ownerFlag, commentFlag);
        }
        GameCanvas.showScreen(screen, forward ? 2 : 1);
    }

    public final void clearImage() {
        currentImage = null;
    }

    /**
     * The array order must match restoreState: id, owner, album, owner flag, parent, comment flag.
     */
    public final Object[] saveState() {
        // The album is rebuilt with the current index, and `stateId` is the photo being viewed at
        // the time of saving. A restore therefore returns to that photo, not to the one first
        // opened.
        return new Object[]{
                    new Integer(stateId),
                    new Integer(photoOwnerId), photoList == null ? null
                    : new PhotoAlbum(photoList.albumId, currentIndex, photoList.photoIds),
                    new Byte(ownerFlag), parentItem,
                    new Byte(commentFlag)
                };
    }

    public final void restoreState(Object[] state) {
        // A restored screen always opens with the forward transition.
        open(((Integer) state[0]).intValue(),
                ((Integer) state[1]).intValue(),
                (PhotoAlbum) state[2],
                ((Byte) state[3]).byteValue(),
                true, (ListHost) state[4],
                ((Byte) state[5]).byteValue());
    }

    public final void handlePointer(int x, int y) {
        super.handlePointer(x, y);
        if (isPopupActive()) {
            return;
        }
        // Taps in the top 20 pixels within 15 pixels of either edge act as the arrows: the right
        // edge moves to the next photo, the left edge to the previous one.
        if (x > screenWidth() - 15 && y < 20) {
            navigate(3);
            return;
        }
        if (x < 15 && y < 20) {
            navigate(2);
        }
    }

    /**
     * File names reach `saveNamedImage` from the inline input here and from the dialog result
     * below, in both cases only in file-name mode.
     */
    protected final void onInputSubmit(final String text) {
        if (inputMode == InputMode.FILE_NAME) {
            saveNamedImage(text);
        }
    }

    public final void onDialogResult(int action, Object data) {
        if (action == InputMode.FILE_NAME) {
            saveNamedImage((String) data);
        }
        // The field is cleared and input closed for every dialog result, not only for file names.
        inputField.clearText();
        inputOpen = false;
    }

    private void saveNamedImage(String name) {
        // A name that is empty after trimming shows a prompt to enter a name, and nothing is
        // written.
        if (name.trim() != null && name.trim().equals("")) {
            GameCanvas.showDialog(-1, "Vui lòng nhập tên file",
                    GameCanvas.currentScreen);
            return;
        }
        String dir;
        // The memory card directory is preferred over the photos directory. The path is the
        // directory, the name and ".jpg", so the name "cat" gives the directory followed by
        // "cat.jpg".
        if (UiAssets.memoryCardDir != null) {
            dir = UiAssets.memoryCardDir;
        } else {
            dir = UiAssets.photosDir;
        }
        UiAssets.saveImageAsync(photoStats.data, 13, new StringBuffer()
                .append(dir).append(name).append(".jpg").toString());
    }
}
