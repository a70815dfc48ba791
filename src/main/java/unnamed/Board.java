/*
 * Keeps two linked views of the position: cells maps each of 256 board indices to a piece number
 * or -1, and each of the 32 pieces stores its own slot and captured flag, so every change must
 * update both. reset and load fill the board. tryMove checks a move with isLegalMove and then
 * applies it with makeMove, and undoMove rolls back one or two recorded moves. Legality is tested
 * by applying a move for a moment, asking the pieces, and then restoring cells and slots.
 */
package unnamed;

public final class Board {
	public Board() {
		initPieces();
	}

	private void initPieces() {
		// pieces[0] and pieces[16] are the ones isInCheck and isLegalMove treat as the generals;
		// 0–15 are constructed with 0 and 16–31 with 1.
		cells = new int[256];
		pieces = new Widget[32];
		pieces[0] = new SoldierPiece(0);
		pieces[1] = new Advisor(0);
		pieces[2] = new Advisor(0);
		pieces[3] = new KnightPiece(0);
		pieces[4] = new KnightPiece(0);
		pieces[5] = new KnightPiece2(0);
		pieces[6] = new KnightPiece2(0);
		pieces[7] = new Chariot(0);
		pieces[8] = new Chariot(0);
		pieces[9] = new Cannon(0);
		pieces[10] = new Cannon(0);
		for (int i = 0; i < 5; i++)
			pieces[11 + i] = new OrthogonalMover(0);
		pieces[16] = new SoldierPiece(1);
		pieces[17] = new Advisor(1);
		pieces[18] = new Advisor(1);
		pieces[19] = new KnightPiece(1);
		pieces[20] = new KnightPiece(1);
		pieces[21] = new KnightPiece2(1);
		pieces[22] = new KnightPiece2(1);
		pieces[23] = new Chariot(1);
		pieces[24] = new Chariot(1);
		pieces[25] = new Cannon(1);
		pieces[26] = new Cannon(1);
		for (int i = 0; i < 5; i++)
			pieces[27 + i] = new OrthogonalMover(1);
	}

	/**
	 * Lays out the start for the current turn, so turn must be set first. With turn 0, pieces 0–15
	 * take slots 147–203 and 16–31 take slots 51–107; otherwise the two sets swap. Move history is
	 * cleared.
	 */
	public final void reset() {
		prevFrom = -1;
		lastFrom = -1;
		lastTo = -1;
		prevTo = -1;
		lastFromPiece = -1;
		lastToPiece = -1;
		prevFromPiece = -1;
		prevToPiece = -1;
		for (int i = 0; i < cells.length; i++)
			cells[i] = -1;
		if (turn == 0) {
			cells[199] = 0;
			pieces[0].setSlot(199);
			cells[198] = 1;
			pieces[1].setSlot(198);
			cells[200] = 2;
			pieces[2].setSlot(200);
			cells[197] = 3;
			pieces[3].setSlot(197);
			cells[201] = 4;
			pieces[4].setSlot(201);
			cells[196] = 5;
			pieces[5].setSlot(196);
			cells[202] = 6;
			pieces[6].setSlot(202);
			cells[195] = 7;
			pieces[7].setSlot(195);
			cells[203] = 8;
			pieces[8].setSlot(203);
			cells[164] = 9;
			pieces[9].setSlot(164);
			cells[170] = 10;
			pieces[10].setSlot(170);
			for (int i = 0; i < 5; i++) {
				// Two cells apart: i = 0..4 gives slots 147, 149, 151, 153 and 155.
				cells[147 + (i << 1)] = 11 + i;
				pieces[11 + i].setSlot(147 + (i << 1));
			}
			cells[55] = 16;
			pieces[16].setSlot(55);
			cells[54] = 17;
			pieces[17].setSlot(54);
			cells[56] = 18;
			pieces[18].setSlot(56);
			cells[53] = 19;
			pieces[19].setSlot(53);
			cells[57] = 20;
			pieces[20].setSlot(57);
			cells[52] = 21;
			pieces[21].setSlot(52);
			cells[58] = 22;
			pieces[22].setSlot(58);
			cells[51] = 23;
			pieces[23].setSlot(51);
			cells[59] = 24;
			pieces[24].setSlot(59);
			cells[84] = 25;
			pieces[25].setSlot(84);
			cells[90] = 26;
			pieces[26].setSlot(90);
			for (int i = 0; i < 5; i++) {
				cells[99 + (i << 1)] = 16 + 11 + i;
				pieces[27 + i].setSlot(99 + (i << 1));
			}
			// Side 1 marks the pieces placed at the bottom and side 0 those at the top.
			for (int i = 0; i < 16; i++) {
				pieces[i].setSide(1);
				pieces[16 + i].setSide(0);
			}
		} else {
			cells[199] = 16;
			pieces[16].setSlot(199);
			cells[198] = 17;
			pieces[17].setSlot(198);
			cells[200] = 18;
			pieces[18].setSlot(200);
			cells[197] = 19;
			pieces[19].setSlot(197);
			cells[201] = 20;
			pieces[20].setSlot(201);
			cells[196] = 21;
			pieces[21].setSlot(196);
			cells[202] = 22;
			pieces[22].setSlot(202);
			cells[195] = 23;
			pieces[23].setSlot(195);
			cells[203] = 24;
			pieces[24].setSlot(203);
			cells[164] = 25;
			pieces[25].setSlot(164);
			cells[170] = 26;
			pieces[26].setSlot(170);
			for (int i = 0; i < 5; i++) {
				cells[147 + (i << 1)] = 16 + 11 + i;
				pieces[16 + 11 + i].setSlot(147 + (i << 1));
			}
			cells[55] = 0;
			pieces[0].setSlot(55);
			cells[54] = 1;
			pieces[1].setSlot(54);
			cells[56] = 2;
			pieces[2].setSlot(56);
			cells[53] = 3;
			pieces[3].setSlot(53);
			cells[57] = 4;
			pieces[4].setSlot(57);
			cells[52] = 5;
			pieces[5].setSlot(52);
			cells[58] = 6;
			pieces[6].setSlot(58);
			cells[51] = 7;
			pieces[7].setSlot(51);
			cells[59] = 8;
			pieces[8].setSlot(59);
			cells[84] = 9;
			pieces[9].setSlot(84);
			cells[90] = 10;
			pieces[10].setSlot(90);
			for (int i = 0; i < 5; i++) {
				cells[99 + (i << 1)] = 11 + i;
				pieces[11 + i].setSlot(99 + (i << 1));
			}
			for (int i = 0; i < 16; i++) {
				pieces[i].setSide(0);
				pieces[16 + i].setSide(1);
			}
		}
		// Here captured false means the piece is on the board; load and capture set it to true.
		for (int i = 0; i < pieces.length; i++)
			pieces[i].captured = false;
	}

	/**
	 * Rebuilds the board from a byte record. Bytes 0, 2, 4 and 6 are the cells of the last and
	 * previous moves, and bytes 1, 3, 5 and 7 are their piece numbers. From byte 8 on there is one
	 * byte per cell, holding a piece number or -1. With isFromTop every cell index is passed
	 * through BoardCoords.mirror.
	 */
	public final void load(byte[] data, boolean isFromTop) {
		// Every piece starts captured and only those found in the cell bytes return to the board,
		// so a piece missing from the record stays off it.
		for (int i = 0; i < pieces.length; i++)
			pieces[i].captured = true;

		for (int i = 0; i < cells.length; i++)
			cells[i] = -1;
		int moveCells[] = { -1, -1, -1, -1 };
		for (int i = 0; i < 4; i++) {
			// Bytes are signed, so a cell above 127 arrives negative; adding 256 restores it, e.g.
			// -57 becomes 199.
			moveCells[i] = data[i * 2] >= 0 ? data[i * 2] : 256 + data[i * 2];
			if (isFromTop)
				moveCells[i] = BoardCoords.mirror(moveCells[i]);
		}

		lastFrom = moveCells[0];
		lastFromPiece = pieceIndex(data[1]);
		lastTo = moveCells[1];
		lastToPiece = pieceIndex(data[3]);
		prevFrom = moveCells[2];
		prevFromPiece = pieceIndex(data[5]);
		prevTo = moveCells[3];
		prevToPiece = pieceIndex(data[7]);

		// Stops at the end of the record or of the 256 cells, whichever comes first; unread cells
		// stay empty.
		for (int i = 0; i < data.length - 8 && i < cells.length; i++) {
			if (data[8 + i] != -1) {
				if (pieceIndex(data[8 + i]) == -1)
					continue;
				if (isFromTop) {
					int slot = BoardCoords.mirror(i);

					if (slot < 0 || slot >= cells.length)
						continue;
					cells[slot] = data[8 + i];
					pieces[cells[slot]].setSlot(slot);
					pieces[cells[slot]].captured = false;
				} else {
					cells[i] = data[8 + i];
					pieces[cells[i]].setSlot(i);
					pieces[cells[i]].captured = false;
				}
			}
		}
	}

	/**
	 * Accepts only piece numbers 0..31; anything else, e.g. 40 or -5, becomes -1.
	 */
	private int pieceIndex(byte value) {
		return value >= 0 && value < pieces.length ? value : -1;
	}

	public final Widget pieceAt(int col, int row) {
		return pieceAtIndex(BoardCoords.toIndex(col, row));
	}

	public final Widget pieceAtIndex(int index) {
		if (index < 0 || index >= cells.length)
			return null;
		if (cells[index] < 0 || cells[index] >= 32)
			return null;
		return pieces[cells[index]];
	}

	public final boolean isTurnPiece(int col, int row) {
		Widget piece;

		if ((piece = pieceAt(col, row)) == null)
			return false;
		if (piece.getColor() == turn)
			return true;
		return false;
	}

	/**
	 * The general is pieces[0] if its color matches, otherwise pieces[16]. It is in check when
	 * some uncaptured opposing piece lists the general's slot among its targets and canMoveTo
	 * confirms it.
	 */
	public final boolean isInCheck(int color) {
		Widget general = pieces[0].getColor() == color ? pieces[0]
				: pieces[16];

		for (int i = 0; i < pieces.length; i++) {
			if (!pieces[i].captured && pieces[i].getColor() != color) {
				int region[] = pieces[i].legalTargets(this);

				for (int j = 0; j < region.length; j++)
					if (region[j] == general.getSlot())
						if (pieces[i].canMoveTo(this, region[j]))
							return true;
			}
		}

		return false;
	}

	/**
	 * Returns true only when no uncaptured piece of this color has a target that isLegalMove
	 * accepts; the -1 padding in target lists is skipped. Check is not tested here, so a side with
	 * no legal move while in check also gives true.
	 */
	public final boolean isStalemated(int color) {
		for (int i = 0; i < pieces.length; i++) {
			if (!pieces[i].captured && pieces[i].getColor() == color) {
				int targets[] = pieces[i].legalTargets(this);

				for (int j = 0; j < targets.length; j++)
					if (targets[j] != -1)
						if (isLegalMove(pieces[i].getSlot(), targets[j]))
							return false;
			}
		}

		return true;
	}

	/**
	 * Runs three tests, each of which changes cells and slots and puts them back before returning.
	 * The two generals must not face each other after the move, the piece's own rules must allow
	 * it, and the mover's general must not be in check afterwards. A destination holding a piece
	 * of the same color is refused before any of these.
	 */
	private boolean isLegalMove(int src, int dst) {
		Widget piece, dstPiece, general;
		int srcVal, dstVal;

		if ((piece = pieceAtIndex(src)) == null)
			return false;
		if (piece.getColor() != turn && piece.getColor() == turn)
			return false;
		if ((dstPiece = pieceAtIndex(dst)) != null
				&& piece.getColor() == dstPiece.getColor())
			return false;

		srcVal = cells[src];
		dstVal = cells[dst];

		// Applied for the moment so the general positions read below reflect the move, including a
		// general that is itself moving.
		piece.setSlot(dst);
		cells[src] = -1;
		cells[dst] = srcVal;
		general = pieces[16];

		// the two generals may not face each other on an open column
		boolean canCaptureGeneral = BoardCoords.colOf(general.getSlot()) == BoardCoords
				.colOf(pieces[0].getSlot());
		if (canCaptureGeneral) {
			canCaptureGeneral = true;
			// Scans the cells strictly between the generals in steps of 16 along the column; e.g.
			// slots 55 and 199 check 71, 87, …, 183.
			for (int i = Math.min(general.getSlot(), pieces[0].getSlot()) + 16; i < Math
					.max(general.getSlot(), pieces[0].getSlot()); i += 16)
				if (cells[i] != -1)
					canCaptureGeneral = false;
		}
		if (canCaptureGeneral) {
			cells[src] = srcVal;
			cells[dst] = dstVal;
			piece.setSlot(src);
			return false;
		}
		// Restored before canMoveTo, which reads the piece's slot and the cells of the original
		// position.
		cells[src] = srcVal;
		cells[dst] = dstVal;
		piece.setSlot(src);
		if (piece.canMoveTo(this, dst)) {
			// try the move and see whether it leaves the own general in check
			piece.setSlot(dst);
			// The target is flagged captured so that isInCheck ignores it during the trial; after
			// the restore, the same object is found again at dst and cleared.
			if (pieceAtIndex(dst) != null)
				pieceAtIndex(dst).captured = true;
			srcVal = cells[dst];
			cells[dst] = cells[src];
			cells[src] = -1;
			boolean isInCheck = isInCheck(piece.getColor());
			cells[src] = cells[dst];
			cells[dst] = srcVal;
			piece.setSlot(src);
			if (pieceAtIndex(dst) != null)
				pieceAtIndex(dst).captured = false;

			if (!isInCheck)
				return true;
			return false;
		}

		return false;
	}

	/**
	 * Shifts last to prev and records the new move, so undoMove(1) can restore one move and any
	 * other number of plies two.
	 */
	protected final void makeMove(int src, int dst) {
		prevFrom = lastFrom;
		prevFromPiece = lastFromPiece;
		prevTo = lastTo;
		prevToPiece = lastToPiece;
		lastFrom = src;
		lastTo = dst;
		// lastToPiece is -1 for a move to an empty cell, so undoMove leaves that cell empty again.
		lastFromPiece = cells[src];
		lastToPiece = cells[dst];
		// The captured piece stays in pieces with captured set to true so that undo can restore it.
		if (pieceAtIndex(dst) != null)
			pieceAtIndex(dst).captured = true;
		Widget piece = pieceAtIndex(src);
		piece.setSlot(dst);
		cells[dst] = cells[src];
		cells[src] = -1;
	}

	/**
	 * The two moves are restored in reverse order, so a cell touched by both moves ends with its
	 * earlier content. A move not made since reset (its cells still -1) is not restored.
	 */
	protected final void undoMove(int plies) {
		if (lastFrom == -1)
			return;
		if (plies == 1) {
			cells[lastTo] = lastToPiece;
			cells[lastFrom] = lastFromPiece;
			if (lastToPiece != -1) {
				pieces[lastToPiece].captured = false;
				pieces[lastToPiece].setSlot(lastTo);
			}
			if (lastFromPiece != -1) {
				pieces[lastFromPiece].captured = false;
				pieces[lastFromPiece].setSlot(lastFrom);
			}
			return;
		}

		cells[lastTo] = lastToPiece;
		cells[lastFrom] = lastFromPiece;
		if (lastToPiece != -1) {
			pieces[lastToPiece].captured = false;
			pieces[lastToPiece].setSlot(lastTo);
		}
		if (lastFromPiece != -1) {
			pieces[lastFromPiece].captured = false;
			pieces[lastFromPiece].setSlot(lastFrom);
		}
		if (prevFrom == -1)
			return;
		cells[prevTo] = prevToPiece;
		cells[prevFrom] = prevFromPiece;
		if (prevToPiece != -1) {
			pieces[prevToPiece].captured = false;
			pieces[prevToPiece].setSlot(prevTo);
		}
		if (prevFromPiece != -1) {
			pieces[prevFromPiece].captured = false;
			pieces[prevFromPiece].setSlot(prevFrom);
		}
	}

	/**
	 * Applies the move only when isLegalMove accepts it; turn is not changed here.
	 */
	public final boolean tryMove(int src, int dst) {
		if (isLegalMove(src, dst)) {
			makeMove(src, dst);
			return true;
		}
		return false;
	}

	/**
	 * Piece number for each board index, or -1 when empty; cells in the same column are 16 apart.
	 */
	private int[] cells;
	public Widget pieces[];
	public int turn;
	/**
	 * Source and destination cells of the last and previous moves, with the piece numbers that
	 * stood there before each move; -1 when unset.
	 */
	private int prevFrom = -1, prevFromPiece = -1, prevTo = -1,
			prevToPiece = -1, lastFrom = -1, lastFromPiece = -1, lastTo = -1,
			lastToPiece = -1;

}
