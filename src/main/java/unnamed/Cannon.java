/*
 * Holds the movement rules for a piece that slides any distance along its row or column through
 * empty cells and captures only by jumping exactly one piece. legalTargets probes every cell of
 * the current row and column with canMoveTo and returns the cells it accepts.
 */
package unnamed;

public final class Cannon extends Widget {

	static {
		int[] dx = { -1, 0, 1, 0 };
		int[] dy = { 0, -1, 0, 1 };
	}

	public Cannon(int color) {
		super(color);
		slot = 0;
		captured = false;
	}

	public final int getType() {
		return 5;
	}

	/**
	 * True when this piece may move to target: along its row or column with no piece between, or
	 * capture an enemy with exactly one piece between.
	 */
	public final boolean canMoveTo(Board board, int target) {
		if (!isOnBoard(target))
			return false;

		Widget piece;

		if ((piece = board.pieceAtIndex(target)) != null) {
			if (piece.color == this.color)
				return false;
			// a capture needs exactly one piece in between
			if (BoardCoords.colOf(target) == BoardCoords.colOf(this.slot)) {
				// Column cells lie 16 apart; e.g. from 71 to 199 the cells 87 … 183 are counted,
				// and exactly one occupant allows the capture.
				int nBlockers = 0;

				for (int y = Math.min(this.slot, target) + 16; y < Math.max(
						this.slot, target); y += 16) {
					if (board.pieceAtIndex(y) != null)
						nBlockers++;
				}

				if (nBlockers == 1)
					return true;
				return false;
			} else if (BoardCoords.rowOf(target) == BoardCoords.rowOf(this.slot)) {
				int nBlockers = 0;

				// On a shared row the cells have consecutive indices, so the scan steps by 1.
				for (int x = Math.min(this.slot, target) + 1; x < Math.max(
						this.slot, target); x++) {
					if (board.pieceAtIndex(x) != null)
						nBlockers++;
				}

				if (nBlockers == 1)
					return true;
				return false;
			}
		} else {
			if (BoardCoords.colOf(target) == BoardCoords.colOf(this.slot)) {
				for (int y = Math.min(this.slot, target) + 16; y < Math.max(
						this.slot, target); y += 16)
					if (board.pieceAtIndex(y) != null)
						return false;
				return true;
			} else if (BoardCoords.rowOf(target) == BoardCoords.rowOf(this.slot)) {
				for (int x = Math.min(this.slot, target) + 1; x < Math.max(
						this.slot, target); x++)
					if (board.pieceAtIndex(x) != null)
						return false;
				return true;
			}
		}

		// A target that shares neither row nor column is refused.
		return false;
	}

	public final int[] legalTargets(Board board) {
		// Twenty entries cover at most 9 row cells and 10 column cells; the found targets come
		// first, and the unused entries after them stay -1.
		int[] buffer = new int[20];

		for (int i = 0; i < buffer.length; i++)
			buffer[i] = -1;

		int count = 0;

		for (int i = 0; i < 9; i++) {
			if (canMoveTo(board, BoardCoords.toIndex(i,
					BoardCoords.rowOf(this.slot)))) {
				buffer[count] = BoardCoords.toIndex(i, BoardCoords
						.rowOf(this.slot));
				count++;
			}
		}

		for (int i = 0; i < 10; i++) {
			if (canMoveTo(board, BoardCoords.toIndex(
					BoardCoords.colOf(this.slot), i))) {
				buffer[count] = BoardCoords.toIndex(BoardCoords
						.colOf(this.slot), i);
				count++;
			}
		}

		return buffer;
	}
}
