/*
 * Parses a byte record into a move header: a ChessMove built from the same array, single-byte
 * fields at indexes 5 to 8, then bytes from index 9 packed by GeomUtil.bytesToLong into two first
 * and two last long values.
 */
package unnamed;

final class DataHeader {

    ChessMove lastMove;
    int turn;
    int halfMoves;
    int castling;
    int enPassantFile;
    long[] firstSquares;
    long[] lastSquares;

    public DataHeader(byte[] data) {
        lastMove = new ChessMove(data);
        turn = data[5];
        halfMoves = data[6];
        castling = data[7];
        enPassantFile = data[8];
        int col = 0;
        int row = 0;
        byte[][] rows = new byte[4][8];
        // Bytes fill rows of 8 in order, so at most 32 may follow index 8. Fewer leave the
        // remaining row bytes zero.
        for (int i = 9; i < data.length; i++) {
            rows[row][col] = data[i];
            col++;
            if (col == 8) {
                row++;
                col = 0;
            }
        }
        firstSquares = new long[2];
        lastSquares = new long[2];
        firstSquares[0] = GeomUtil.bytesToLong(rows[0]);
        firstSquares[1] = GeomUtil.bytesToLong(rows[1]);
        lastSquares[0] = GeomUtil.bytesToLong(rows[2]);
        lastSquares[1] = GeomUtil.bytesToLong(rows[3]);
    }

    public DataHeader() {
    }
}
