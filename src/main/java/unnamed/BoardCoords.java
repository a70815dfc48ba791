package unnamed;

/**
 * Cells of the Chinese chess board in a 16x16 mailbox: rows 3..12 and columns 3..11 are on the
 * board, so a step of 1 is one column and a step of 16 one row.
 */
public final class BoardCoords {

	/** 1 for a cell on the board, 0 for the border around it. */
	public static int[] active = new int[256];

	static {
		// 10 rows by 9 columns; the other cells of the 256 stay 0.
		for (int row = 0; row < 10; row++) {
			for (int col = 0; col < 9; col++) {
				active[toIndex(col, row)] = 1;
			}
		}
	}

	/** Row 0..9 of a cell, 9 at the bottom. */
	public static int rowOf(int index) {
		// Border cells give values outside 0..9.
		return (index >> 4) - 3;
	}

	/** Column 0..8 of a cell. */
	public static int colOf(int index) {
		return (index & 15) - 3;
	}

	public static int toIndex(int col, int row) {
		return ((row + 3) << 4) + col + 3;
	}

	/** The same cell seen from the other side of the board (turned 180 degrees). */
	public static int mirror(int index) {
		// Example: toIndex(0, 0) is 51, and 254 - 51 = 203 is toIndex(8, 9).
		return 254 - index;
	}
}
