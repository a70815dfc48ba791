package unnamed;

public final class OrthogonalMover extends Widget {

    /**
     * Board steps: left, down one row of 16, right, up one row. Squares are indexed on a 16-wide
     * grid.
     */
    private static int STEPS[] = new int[] { -1, 16, 1, -16 };

    public OrthogonalMover(int color) {
        super(color);
        slot = 0;
        captured = false;
    }

    public final int getType() {
        return 6;
    }

    /**
     * Accepts only a target one orthogonal step away. Side 1 may never use step index 1 and
     * always may use index 3; other sides do the reverse. Sideways moves are allowed only past
     * the row limit: row at most 4 for side 1, at least 5 otherwise.
     */
    public final boolean canMoveTo(Board board, int target) {
        if (!isOnBoard(target)) {
            return false;
        }
        for (int i = 0; i < STEPS.length; i++) {
            if (slot + STEPS[i] == target) {
                int row = BoardCoords.rowOf(target);
                if (side == 1) {
                    if (i == 1)
                        return false;
                    if (i == 3)
                        return true;
                    if (row <= 4)
                        return true;
                } else {
                    if (i == 3)
                        return false;
                    if (i == 1)
                        return true;
                    if (row >= 5)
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
        int targets[] = new int[4];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = -1;
        }
        int count = 0;
        for (int i = 0; i < STEPS.length; i++) {
            if (canMoveTo(board, slot + STEPS[i])) {
                targets[count] = slot + STEPS[i];
                count++;
            }
        }

        return targets;
    }

}
