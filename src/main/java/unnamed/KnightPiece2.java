/*
 * Piece of type 3 that jumps like a knight but is blocked by the adjacent square on its path. Its
 * offsets treat ±1 as a column step and ±16 as a row step.
 */
package unnamed;

public final class KnightPiece2 extends Widget {
    private static int[] knightOffsets = new int[]{-18, -33, -31, -14, 18, 33, 31, 14};
    // square next to the piece that blocks the jump with the same index
    private static int[] stepOffsets = new int[]{-1, -16, -16, 1, 1, 16, 16, -1};

    public KnightPiece2(int color) {
        super(color);
        slot = 0;
        captured = false;
    }

    public int getType() {
        return 3;
    }

    /**
     * For example, from slot 50 the target 32 (offset -18) is refused if index 49 holds a piece.
     */
    public boolean canMoveTo(Board board, int target) {
        if (!isOnBoard(target)) return false;
        for (int i = 0; i < knightOffsets.length; ++i) {
            if (slot + knightOffsets[i] == target) {
                if (board.pieceAtIndex(slot + stepOffsets[i]) != null) return false;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns eight slots, with reachable targets first and -1 for the rest.
     */
    public int[] legalTargets(Board board) {
        int[] targets = new int[8];
        for (int j = 0; j < targets.length; ++j) {
            targets[j] = -1;
        }
        int count = 0;
        for (int i = 0; i < knightOffsets.length; ++i) {
            if (canMoveTo(board, slot + knightOffsets[i])) {
                targets[count] = slot + knightOffsets[i];
                ++count;
            }
        }
        return targets;
    }
}
