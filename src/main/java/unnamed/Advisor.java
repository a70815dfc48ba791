/*
 * Moves a Chinese chess advisor one diagonal mailbox step (±15 or ±17 is one row plus one column)
 * and keeps it in the palace: columns 3..5, and rows 7..9 for side 1 or rows 0..2 otherwise.
 */
package unnamed;

/** Chinese chess advisor: one diagonal step, staying inside the palace. */
public final class Advisor extends Widget {

	private static int[] STEPS = new int[] {-17, -15, 15, 17};

	public Advisor(int color) {
		super(color);
		this.slot = 0;
		this.captured = false;
	}

	public final int getType() {
		return 1;
	}

	public final boolean canMoveTo(Board board, int target) {
		if (!isOnBoard(target)) {
			return false;
		}
		for (int i = 0; i < STEPS.length; i++) {
			if (this.slot + STEPS[i] == target) {
				int col = BoardCoords.colOf(target);
				int row = BoardCoords.rowOf(target);
				if (col < 3 || col > 5) {
					return false;
				}
				// Side 1's palace is the bottom three rows.
				return this.side == 1 ? row >= 7 : row <= 2;
			}
		}
		return false;
	}

	public final int[] legalTargets(Board board) {
		// Holds one slot per step; the found targets come first and the unused slots stay -1.
		int[] region = new int[] {-1, -1, -1, -1};
		int count = 0;
		for (int i = 0; i < STEPS.length; i++) {
			if (canMoveTo(board, this.slot + STEPS[i])) {
				region[count++] = this.slot + STEPS[i];
			}
		}
		return region;
	}
}
