/*
 * Chinese chess chariot rules on the 16-wide mailbox. canMoveTo accepts a target in the same
 * column (step 16) or the same row (step 1) when no piece stands strictly between and no piece of
 * its own color is on the target. legalTargets tries every cell of the chariot's row and column.
 */
package unnamed;

/** Chinese chess chariot: slides along its row or column while no piece is in between. */
public final class Chariot extends Widget {

	public Chariot(int color) {
		super(color);
		this.slot = 0;
		this.captured = false;
	}

	public final int getType() {
		return 4;
	}

	public final boolean canMoveTo(Board board, int target) {
		if (!isOnBoard(target)) {
			return false;
		}
		Widget piece = board.pieceAtIndex(target);
		if (piece != null && piece.color == this.color) {
			return false;
		}
		int step;
		if (BoardCoords.colOf(target) == BoardCoords.colOf(this.slot)) {
			step = 16;
		} else if (BoardCoords.rowOf(target) == BoardCoords.rowOf(this.slot)) {
			step = 1;
		} else {
			return false;
		}
		// Walks from the lower index to the higher one, skipping both ends, so the direction does
		// not matter; for example, slot 51 to target 99 checks 67 and 83.
		for (int i = Math.min(this.slot, target) + step; i < Math.max(this.slot, target); i += step) {
			if (board.pieceAtIndex(i) != null) {
				return false;
			}
		}
		return true;
	}

	/** 20 entries, unused ones -1, like Cannon. */
	public final int[] legalTargets(Board board) {
		int[] buffer = new int[20];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = -1;
		}
		int n = 0;
		for (int i = 0; i < 9; i++) {
			// The row pass covers columns 0..8; the column pass below covers rows 0..9.
			int target = BoardCoords.toIndex(i, BoardCoords.rowOf(this.slot));
			if (canMoveTo(board, target)) {
				buffer[n++] = target;
			}
		}
		for (int i = 0; i < 10; i++) {
			int target = BoardCoords.toIndex(BoardCoords.colOf(this.slot), i);
			if (canMoveTo(board, target)) {
				buffer[n++] = target;
			}
		}
		return buffer;
	}
}
