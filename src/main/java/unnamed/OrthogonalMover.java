package unnamed;

public final class OrthogonalMover extends Widget {

    /**
     * Board steps: left, down one row of 16, right, up one row. Squares are indexed on a 16-wide
     * grid.
     */
    private static int dium[] = new int[] { -1, 16, 1, -16 };

    public OrthogonalMover(int level) {
        super(level);
        slot = 0;
        captured = false;
    }

    public final int getType() {
        return 6;
    }

    /**
     * Accepts only a target one orthogonal step away. Side 1 may never use step index 1 and
     * always may use index 3; other levels do the reverse. Sideways moves are allowed only past
     * the row limit: row at most 4 for side 1, at least 5 otherwise.
     */
    public final boolean canMoveTo(Board board, int target) {
        if (!isOnBoard(target)) {
            return false;
        }
        for (int i = 0; i < dium.length; i++) {
            if (slot + dium[i] == target) {
                int r = BoardCoords.rowOf(target);
                if (side == 1) {
                    if (i == 1)
                        return false;
                    if (i == 3)
                        return true;
                    if (r <= 4)
                        return true;
                } else {
                    if (i == 3)
                        return false;
                    if (i == 1)
                        return true;
                    if (r >= 5)
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns up to four reachable squares, packed at the front and padded with -1.
     */
    public final int[] legalTargets(Board board) {
        int mm[] = new int[4];
        for (int i = 0; i < mm.length; i++) {
            mm[i] = -1;
        }
        int j = 0;
        for (int i = 0; i < dium.length; i++) {
            if (canMoveTo(board, slot + dium[i])) {
                mm[j] = slot + dium[i];
                j++;
            }
        }

        return mm;
    }

}
