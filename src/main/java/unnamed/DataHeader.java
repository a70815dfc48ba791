package unnamed;

/**
 * Parses a packed header: a ChessMove built from the bytes, four single-byte fields at indices 5
 * to 8, then up to 32 bytes read as four 8-byte longs.
 */
final class DataHeader {

    ChessMove keyBlock;
    int mode;
    int rounds;
    int flags;
    int extra;
    long[] keyParts;
    long[] dataParts;

    public DataHeader(byte[] c) {
        keyBlock = new ChessMove(c);
        mode = c[5];
        rounds = c[6];
        flags = c[7];
        extra = c[8];
        int uid = 0;
        int xx = 0;
        byte[][] ii = new byte[4][8];
        // Bytes from index 9 fill 8-byte rows in order. More than 32 trailing bytes overflow the
        // array, and fewer leave zero bytes.
        for (int i = 9; i < c.length; i++) {
            ii[xx][uid] = c[i];
            uid++;
            if (uid == 8) {
                xx++;
                uid = 0;
            }
        }
        keyParts = new long[2];
        dataParts = new long[2];
        keyParts[0] = GeomUtil.bytesToLong(ii[0]);
        keyParts[1] = GeomUtil.bytesToLong(ii[1]);
        dataParts[0] = GeomUtil.bytesToLong(ii[2]);
        dataParts[1] = GeomUtil.bytesToLong(ii[3]);
    }

    public DataHeader() {
    }
}
