/*
 * Piece of type 2 that moves two steps along one of four board offsets. A move is blocked when the
 * square one step away is occupied, and it may only land on its side's half of the rows.
 */
package unnamed;

public final class KnightPiece extends Widget {

    /**
     * Step offsets in board indices. A move lands at twice an offset, and the square one step away
     * is the one that must be empty. From slot 40 with offset 17, the middle square is 57 and the
     * target is 74.
     */
    private static int[] DIRECTIONS = {-17, -15, 17, 15};

    public KnightPiece(int color) {
        super(color);
        this.slot = 0;
        this.captured = false;
    }

    @Override
    public final int getType() {
        return 2;
    }

    /**
     * Any target that is off the board, or not equal to the slot plus twice one of the offsets,
     * gives false.
     */
    public final boolean canMoveTo(Board board, int target) {
        if (!this.isOnBoard(target)) {
            return false;
        }
        for (int j = 0; j < DIRECTIONS.length; ++j) {
            if (this.slot + 2 * DIRECTIONS[j] == target) {
                // the square between start and target must be empty
                if (board.pieceAtIndex(this.slot + DIRECTIONS[j]) != null) {
                    return false;
                }
                // Side 1 may only land on rows 5 and up; any other side may only land on rows 4
                // and below.
                if (this.side == 1) {
                    if (BoardCoords.rowOf(target) >= 5) {
                        return true;
                    }
                    return false;
                }
                if (BoardCoords.rowOf(target) <= 4) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public final int[] legalTargets(Board board) {
        // One entry per offset, filled from the front; unused entries stay -1. With two legal
        // moves the result looks like [a, b, -1, -1], so readers should stop at the first -1.
        int[] result = new int[4];
        for (int i = 0; i < result.length; ++i) {
            result[i] = -1;
        }
        int count = 0;
        for (int i = 0; i < DIRECTIONS.length; ++i) {
            if (this.canMoveTo(board, this.slot + 2 * DIRECTIONS[i])) {
                result[count] = this.slot + 2 * DIRECTIONS[i];
                ++count;
            }
        }
        return result;
    }
}
