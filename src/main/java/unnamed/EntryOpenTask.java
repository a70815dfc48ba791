/*
 * Runnable that opens one browser entry: a path ending in "/" or equal to ".." opens as a
 * directory, and anything else opens as a file.
 */
package unnamed;

final class EntryOpenTask implements Runnable {
    private final String path;
    private final FileBrowser browser;

    EntryOpenTask(FileBrowser fb, String path) {
        this.browser = fb;
        this.path = path;
    }

    public void run() {
        if (path.endsWith("/") || path.equals(".."))
            browser.openDirectory(path);
        else
            browser.openFile(path);
    }
}
