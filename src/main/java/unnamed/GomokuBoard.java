package unnamed;

/**
 * 15x15 five-in-a-row board. Cells hold -1 (empty) or 0/1 (a player's
 * stone), plus a stone count. load(byte[]) reads the last and previous
 * moves followed by the cells packed four per byte.
 */
public final class GomokuBoard {
	/**
	 * Indexed [x][y]. -1 is empty, 0 and 1 are each player's stones.
	 */
	private int[][] board;
	private int prevX;
	private int prevY;
	private int lastX;
	private int lastY;
	private int stoneCount;

	public GomokuBoard() {
		this.board = new int[15][15];
		this.clear();
	}

	public final void clear() {
		for (int x = 0; x < 15; x++) {
			for (int y = 0; y < 15; y++) {
				this.board[x][y] = -1;
			}
		}

		this.stoneCount = 0;
	}

	/**
	 * Layout: lastX, lastY, prevX, prevY, then 225 two-bit cells, row by row. The 225 cells fill
	 * ceil(225/4) = 57 bytes, 61 bytes in all.
	 */
	public final void load(byte[] bytes) {
		this.lastX = bytes[0];
		this.lastY = bytes[1];
		this.prevX = bytes[2];
		this.prevY = bytes[3];
		int offset = 4;
		int index = 0;
		byte currentByte = 0;
		this.stoneCount = 0;

		for (int y = 0; y < 15; y++) {
			for (int x = 0; x < 15; x++) {
				if (index > 3) {
					index = 0;
					++offset;
				}

				if (index == 0) {
					currentByte = bytes[offset];
				}

				// Reads the bits (byte >> (6 - 2*index)) & 3, high pair first. Masking with 3
				// cancels the sign extension of the byte. Codes 2 and 3 both mean empty.
				int value = currentByte >> 6 - index * 2 & 3;
				++index;
				if (value == 0) {
					this.board[x][y] = 0;
					++this.stoneCount;
				} else if (value == 1) {
					this.board[x][y] = 1;
					++this.stoneCount;
				} else {
					this.board[x][y] = -1;
				}
			}
		}
	}

	/**
	 * Looks for a line of five stones of the colour at (x, y) within four
	 * cells of it. Returns the line's first cell as {@code x + (y << 8)}
	 * plus a code for its direction, or -1 if there is none.
	 */
	public final int findFive(int x, int y) {
		int value = this.board[x][y];

		int startX = x - 4;
		if (startX < 0) {
			startX = 0;
		}

		int endX = x + 4;
		if (endX > 14) {
			endX = 14;
		}

		int startY = y - 4;
		if (startY < 0) {
			startY = 0;
		}

		int endY = y + 4;
		if (endY > 14) {
			endY = 14;
		}

		for (int i = startX; i < endX + 1; i++) {
			for (int j = startY; j < endY + 1; j++) {
				// Only cells on a line through (x, y), and on or before it along that line, are
				// tested, so each five is found from one end.
				if (this.board[i][j] == value && (i == x || j == y || Math.abs(x - i) == Math.abs(y - j)) && (i != x || j <= y) && (j != y || i <= x) && (x - i != y - j || j <= y) && (x - i != j - y || j <= y)) {
					// Direction code in bits 16-23: high nibble yStep+1, low nibble xStep+1.
					// Example: step (1,0) gives 0x12, and (3,2) with it returns 0x120203.
					int coord = i + (j << 8);
					if (this.isWinningFive(i, j, 0, 1, value)) {
						return coord + 0x210000;
					}

					if (this.isWinningFive(i, j, 1, 0, value)) {
						return coord + 0x120000;
					}

					if (this.isWinningFive(i, j, 1, 1, value)) {
						return coord + 0x220000;
					}

					if (this.isWinningFive(i, j, -1, 1, value)) {
						return coord + 0x200000;
					}
				}
			}
		}

		return -1;
	}

	public final boolean isFull() {
		// 15 * 15 = 225 cells.
		return this.stoneCount == 225;
	}

	/**
	 * True if (x, y) starts five stones of stoneType in the step direction
	 * and the line is not closed by the opponent at both ends.
	 */
	private boolean isWinningFive(int x, int y, int xStep, int yStep, int stoneType) {
		int count = 1;
		int xCheck = x;
		int yCheck = y;

		for (int i = 1; i <= 4; i++) {
			xCheck += xStep;
			yCheck += yStep;
			if (xCheck >= 0 && xCheck < 15 && yCheck >= 0 && yCheck < 15) {
				if (this.board[xCheck][yCheck] != stoneType) {
					break;
				}

				++count;
			}
		}

		if (count == 5) {
			int nextX = xCheck + xStep;
			int nextY = yCheck + yStep;
			int prevX = x - xStep;
			int prevY = y - yStep;
			// A five touching the board edge counts as found.
			if (nextX < 0 || nextY < 0 || nextX >= 15 || nextY >= 15 || prevX < 0 || prevY < 0 || prevX >= 15 || prevY >= 15) {
				return true;
			}

			// Only rejected when opponent stones close both ends.
			if (this.board[prevX][prevY] != 1 - stoneType || this.board[nextX][nextY] != 1 - stoneType) {
				return true;
			}
		}

		return false;
	}

	public final void place(int x, int y, int value) {
		this.prevX = this.lastX;
		this.prevY = this.lastY;
		this.lastX = x;
		this.lastY = y;
		this.board[x][y] = value;
		++this.stoneCount;
	}

	public final int getCell(int x, int y) {
		return this.board[x][y];
	}

	/**
	 * Clears the last move, or both of the last two when count is not 1. lastX/prevX are not
	 * rolled back.
	 */
	protected final void undo(int count) {
		if (count == 1) {
			this.board[this.lastX][this.lastY] = -1;
			--this.stoneCount;
		} else {
			this.board[this.lastX][this.lastY] = -1;
			this.board[this.prevX][this.prevY] = -1;
			this.stoneCount -= 2;
		}

	}
}
