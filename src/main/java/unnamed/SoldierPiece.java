package unnamed;

public final class SoldierPiece extends Widget {
	/**
	 * A square index uses 16 per row: ±1 moves a column, ±16 moves a row.
	 */
	private static int[] OFFSETS = new int[] {-1, -16, 1, 16};

	public SoldierPiece(int color) {
		super(color);
		this.slot = 0;
		this.captured = false;
	}

	public final int getType() {
		return 0;
	}

	/**
	 * Whether the piece may move to the given square: one orthogonal step
	 * that stays in columns 3-5 and in rows 7 and up when side is 1,
	 * rows 2 and below otherwise.
	 */
	public final boolean canMoveTo(Board board, int target) {
		if (!this.isOnBoard(target)) {
			return false;
		} else {
			for (int i = 0; i < OFFSETS.length; i++) {
				if (this.slot + OFFSETS[i] == target) {
					int col = BoardCoords.colOf(target);
					int row = BoardCoords.rowOf(target);
					if (col >= 3 && col <= 5) {
						if (this.side == 1) {
							if (row >= 7) {
								return true;
							}
						} else if (row <= 2) {
							return true;
						}

						return false;
					}

					return false;
				}
			}

			return false;
		}
	}

	/**
	 * Up to four legal target squares, packed at the front; unused entries stay -1.
	 */
	public final int[] legalTargets(Board board) {
		int[] region = new int[4];

		for (int i = 0; i < region.length; i++) {
			region[i] = -1;
		}

		int count = 0;

		for (int i = 0; i < OFFSETS.length; i++) {
			if (this.canMoveTo(board, this.slot + OFFSETS[i])) {
				region[count] = this.slot + OFFSETS[i];
				++count;
			}
		}

		return region;
	}
}
