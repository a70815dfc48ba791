/*
 * Fills a FileBrowser's entry list for its current path as a Runnable task, then hands the list to
 * the browser's list view, selects the first item and requests a repaint. At the path "/" the
 * entries are the file system roots; elsewhere the directory is opened for reading and a ".."
 * entry comes first. Names ending in '/' get type 0, and other names take the type
 * FileBrowser.fileType gives.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

final class FileListLoader implements Runnable {
    private final FileBrowser browser;

    FileListLoader(final FileBrowser browser) {
        this.browser = browser;
    }

    public final void run() {
        FileConnection connection = null;
        FileBrowser.entries(this.browser).removeAllElements();
        // index counts the entries added so far and becomes each FileEntry's first argument, so
        // with ".." at 0 the first listed name gets 1.
        int index = 0;
        try {
            Enumeration names;
            if ("/".equals(FileBrowser.currentPath(this.browser))) {
                names = FileSystemRegistry.listRoots();
            }
            else {
                connection = (FileConnection)Connector.open(new StringBuffer().append("file://").append("/").append(FileBrowser.currentPath(this.browser)).toString(), Connector.READ);
                names = connection.list();
                FileBrowser.entries(this.browser).addElement(new FileEntry(0, "..", (byte)1));
                ++index;
            }
            while (names.hasMoreElements()) {
                final String s = (String)names.nextElement();
                if (s.charAt(s.length() - 1) == '/') {
                    FileBrowser.entries(this.browser).addElement(new FileEntry(index, s, (byte)0));
                    ++index;
                }
                else {
                    FileBrowser.entries(this.browser).addElement(new FileEntry(index, s, FileBrowser.fileType(this.browser, s)));
                    ++index;
                }
            }
            // An IOException skips this step; the catch below closes the connection then.
            if (connection != null) {
                connection.close();
            }
        }
        catch (IOException ex) {
            // On failure the error text is shown in a dialog, yet the list view is still refreshed
            // with whatever entries were added before the error.
            vn.com.garvador.bigone.GameCanvas.showDialog(-1, ex.getMessage(), this.browser);
            try {
                if (connection != null) {
                    connection.close();
                }
            }
            catch (IOException e) {
            }
        }
        FileBrowser.listView(this.browser).setItems(FileBrowser.entries(this.browser));
        FileBrowser.listView(this.browser).updateLayout();
        FileBrowser.listView(this.browser).setSelectedIndex(0);
        vn.com.garvador.bigone.GameCanvas.requestRepaint();
    }
}
