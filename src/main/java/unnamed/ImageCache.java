/*
 * Caches server images in memory and, for some types, in the record store BIGONE_CACHE. A miss in
 * findEntry first scans the store for stored types. Otherwise it adds a placeholder with null data
 * and queues an image request sized by getImageSize, and the reply later fills the entry through
 * store. Each data array starts with a 13-byte header (int id, byte type, two shorts for size, two
 * for like and comment counts) before the encoded image. evictUnused and ensureFreeMemory drop
 * loaded entries that no layout in GameCanvas.layouts shows.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.RequestQueue;

public final class ImageCache {
    private static ImageCache instance;
    /**
     * An entry with null data marks an image that was requested but not yet received.
     */
    private Vector entries = new Vector();

    public static ImageCache getInstance() {
        if (instance == null) instance = new ImageCache();
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Returns {width, height} to request for a type; types without a case, such as 9, give {0, 0}.
     * Type 4 is the canvas size less 40 pixels in height.
     */
    public static short[] getImageSize(byte type) {
        short w = 0;
        short h = 0;
        switch (type) {
            case 1:
                w = (short) UiAssets.avatarSize;
                h = (short) UiAssets.avatarSize;
                break;
            case 2:
                w = 40;
                h = 40;
                break;
            case 3:
                w = (short) UiAssets.menuGap;
                h = (short) UiAssets.menuGap;
                break;
            case 4:
                w = (short) GameCanvas.canvas.getWidth();
                h = (short) (GameCanvas.canvas.getHeight() - 40);
                break;
            case 5:
                w = (short) UiAssets.halfWidth;
                h = (short) UiAssets.halfWidth;
                break;
            case 7:
                w = (short) UiAssets.bottomGap;
                h = (short) UiAssets.bottomGap;
                break;
            case 8:
                w = (short) UiAssets.columnWidth;
                h = (short) UiAssets.columnWidth;
                break;
            case 10:
                w = (short) UiAssets.avatarSize;
                h = (short) UiAssets.avatarSize;
                break;
            case 13:
                w = 40;
                h = 40;
                break;
            case 14:
                w = (short) UiAssets.avatarSize;
                h = (short) UiAssets.avatarSize;
                break;
            case 15:
                w = 400;
                h = 400;
                break;
        }
        short[] result = new short[2];
        result[0] = w;
        result[1] = h;
        return result;
    }

    public void remove(int id, byte type) {
        int count = entries.size();
        for (int i = 0; i < count; i++) {
            CacheEntry entry = (CacheEntry) entries.elementAt(i);
            if (CacheEntry.getId(entry) == id && CacheEntry.getType(entry) == type) {
                entries.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Decodes the image past the 13-byte header. On failure the entry is dropped and the whole
     * record store deleted, so the bad copy is not reused from memory or storage, and null is
     * returned.
     */
    public Image loadImage(CacheEntry cacheEntry) {
        if (cacheEntry == null) return null;
        try {
            return Image.createImage(cacheEntry.data, 13, cacheEntry.data.length - 13);
        } catch (Exception e) {
            remove(CacheEntry.getId(cacheEntry), CacheEntry.getType(cacheEntry));
            try {
                RecordStore.deleteRecordStore("BIGONE_CACHE");
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Null means either not cached yet or undecodable; in the second case the cleanup lets a later
     * call request the image again.
     */
    public Image getImage(int id, byte type) {
        CacheEntry entry = findEntry(id, type);
        if (entry == null) return null;
        Image image = null;
        try {
            image = Image.createImage(entry.data, 13, entry.data.length - 13);
        } catch (Exception e) {
            remove(CacheEntry.getId(entry), CacheEntry.getType(entry));
            try {
                RecordStore.deleteRecordStore("BIGONE_CACHE");
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
        }
        return image;
    }

    /**
     * A matching in-memory entry without data means a request is pending, so null is returned
     * without queueing another; repeated calls before the reply therefore send one request. Stored
     * types are tried from the record store before falling back to a request.
     */
    public CacheEntry findEntry(int id, byte type) {
        int count = entries.size();
        for (int i = 0; i < count; i++) {
            CacheEntry entry = (CacheEntry) entries.elementAt(i);
            if (CacheEntry.getId(entry) == id && CacheEntry.getType(entry) == type) {
                if (entry.data != null) return entry;
                return null;
            }
        }
        if (isStoredType(type)) {
            CacheEntry stored = loadFromStore(id, type);
            if (stored != null && stored.data != null) return stored;
        }

        // placeholder entry until the image arrives from the server
        CacheEntry newEntry = new CacheEntry(this, id, type, (short) 0, (short) 0, null);
        entries.addElement(newEntry);
        short[] sizes = getImageSize(type);
        short w = sizes[0];
        short h = sizes[1];
        RequestQueue queueHandler = GameCanvas.requestQueue;
        synchronized (GameCanvas.queueLock) {
            queueHandler.enqueue(RequestBuilder.imageRequest(id, type, w, h));
        }
        return null;
    }

    /**
     * Fills the matching in-memory entry from a server reply whose data includes the header; with
     * no match nothing is cached in memory. Stored types are also appended to the record store
     * when it has room.
     */
    public void store(int id, byte type, short width, short height, byte[] data) {
        int count = entries.size();
        for (int i = 0; i < count; i++) {
            CacheEntry entry = (CacheEntry) entries.elementAt(i);
            if (CacheEntry.getId(entry) == id && CacheEntry.getType(entry) == type) {
                entry.width = width;
                entry.height = height;
                entry.data = data;
                // Like count is the big-endian short at bytes 9 and 10, so bytes 0x01 0x2C give
                // 300; bytes 11 and 12 hold the comment count the same way.
                entry.likeCount = (data[9] & 0xFF) << 8 | data[10] & 0xFF;
                entry.commentCount = (data[11] & 0xFF) << 8 | data[12] & 0xFF;
                break;
            }
        }
        if (!isStoredType(type)) return;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("BIGONE_CACHE", true);
            if (data != null && rs.getSizeAvailable() > data.length) {
                rs.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The index advances only when nothing was removed, because removal shifts the next element
     * into the same slot. Placeholders stay, since isUnused rejects entries without data.
     */
    public void evictUnused() {
        int idx = 0;
        while (entries.size() > idx) {
            CacheEntry entry = (CacheEntry) entries.elementAt(idx);
            if (isUnused(entry)) {
                entries.removeElementAt(idx);
            } else {
                idx++;
            }
        }
        System.gc();
    }

    /**
     * Deficit is needed minus free memory plus a 51200-byte margin: needed 100000 with 80000 free
     * gives 71200, so unused entries are removed until their data lengths reach 71200 or the list
     * ends. The result is true in every case.
     */
    public boolean ensureFreeMemory(int needed) {
        Runtime rt = Runtime.getRuntime();
        System.gc();
        int deficit = needed - (int) rt.freeMemory() + 51200;
        if (deficit > 0) {
            int freed = 0;
            int idx = 0;
            while (freed < deficit & entries.size() > idx) {
                CacheEntry entry = (CacheEntry) entries.elementAt(idx);
                if (isUnused(entry)) {
                    freed += entry.data.length;
                    entries.removeElementAt(idx);
                } else {
                    idx++;
                }
            }
            rt.freeMemory();
            System.gc();
        }
        return true;
    }

    /**
     * Types 7, 9, 13 and 14 are also persisted; others live only in memory.
     */
    private static boolean isStoredType(byte type) {
        switch (type) {
            case 7:
            case 9:
            case 13:
            case 14:
                return true;
            default:
                return false;
        }
    }

    // a loaded image that no displayed item refers to
    private static boolean isUnused(CacheEntry entry) {
        // Only the id is compared, so a layout showing an id keeps every type cached under it.
        if (entry.data == null) return false;
        int usedCount = GameCanvas.layouts.length;
        for (int i = 0; i < usedCount; i++) {
            if (GameCanvas.layouts[i].imageId == CacheEntry.getId(entry)) return false;
        }
        return true;
    }

    /**
     * Scans record ids 1 to getNumRecords for a header matching id and type, and caches the whole
     * raw record as data so the 13-byte decode offset still applies. Any exception ends the scan
     * with null.
     */
    private CacheEntry loadFromStore(int id, byte type) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("BIGONE_CACHE", true);
            int numRecords = rs.getNumRecords();

            for (int i = 0; i < numRecords; ++i) {
                byte[] raw = rs.getRecord(i + 1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(raw));
                int recordId = dis.readInt();
                byte recordType = dis.readByte();
                if (recordId != id || recordType != type) continue;
                short w = dis.readShort();
                short h = dis.readShort();
                CacheEntry entry = new CacheEntry(this, id, type, w, h, raw);
                entries.addElement(entry);
                return entry;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return null;
    }
}
