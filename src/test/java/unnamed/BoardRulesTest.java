package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules classes of the board games: GomokuBoard, Board with its pieces, ChessBoard. */
public class BoardRulesTest {

	private static GomokuBoard caro(int[][] stones, int colour) {
		GomokuBoard b = new GomokuBoard();
		for (int[] s : stones) {
			// A stone is {a, b} or {a, b, colour}, passed to place in that order; a third value
			// overrides the default colour.
			b.place(s[0], s[1], s.length > 2 ? s[2] : colour);
		}
		return b;
	}

	@Test
	public void caroFindsEveryFiveFromAnyStoneButNotOneBlockedAtBothEnds() {
		// "\" diagonal completed in the middle, "/" diagonal completed at its lower end
		assertEquals(0x220303, caro(new int[][] {{3, 3}, {4, 4}, {6, 6}, {7, 7}, {5, 5}}, 0).findFive(5, 5));
		// In each case the last stone listed completes the line and findFive starts from it.
		assertEquals(0x200309, caro(new int[][] {{9, 3}, {8, 4}, {7, 5}, {6, 6}, {5, 7}}, 1).findFive(5, 7));
		assertEquals(0x120700, caro(new int[][] {{0, 7}, {1, 7}, {2, 7}, {4, 7}, {3, 7}}, 0).findFive(3, 7));
		assertEquals(0x21060a, caro(new int[][] {{10, 6}, {10, 7}, {10, 9}, {10, 10}, {10, 8}}, 0).findFive(10, 8));
		// Five of colour 0 with a colour 1 stone at each end.
		GomokuBoard blocked = caro(new int[][] {{1, 2, 1}, {7, 2, 1}, {2, 2}, {3, 2}, {5, 2}, {6, 2}, {4, 2}}, 0);
		assertEquals(-1, blocked.findFive(4, 2));
		// Four in a row is no five.
		assertEquals(-1, caro(new int[][] {{1, 1}, {2, 2}, {3, 3}, {4, 4}}, 0).findFive(4, 4));
		// A full board (the draw) is 225 stones, not one fewer.
		GomokuBoard full = new GomokuBoard();
		for (int i = 0; i < 225; i++) {
			assertFalse(full.isFull());
			// i / 15 and i % 15 visit each of the 15 × 15 cells once, colours alternating.
			full.place(i / 15, i % 15, i % 2);
		}
		assertTrue(full.isFull());
	}

	/** A Chinese chess board with only the given pieces (index, cell) on it, red (0) at the bottom. */
	private static Board xiangqi(int[][] pieces) {
		Board b = new Board();
		b.turn = 0;
		b.reset();
		// Eight leading bytes, then one byte per cell from index 8, -1 for empty: 256 cells in
		// all.
		byte[] data = new byte[264];
		for (int i = 0; i < 8; i++) {
			data[i] = (byte) (i % 2 == 0 ? 0 : -1);
		}
		for (int i = 8; i < 264; i++) {
			data[i] = -1;
		}
		for (int[] p : pieces) {
			// Piece index p[0] goes to its cell, offset by the 8 leading bytes.
			data[8 + p[1]] = (byte) p[0];
		}
		b.load(data, false);
		return b;
	}

	@Test
	public void chineseChessKeepsGeneralsApartAndRefusesSelfCheck() {
		Board b = new Board();
		b.turn = 0;
		b.reset();
		int moves = 0;
		for (int i = 0; i < 16; i++) {
			int[] targets = b.pieces[i].legalTargets(b);
			for (int t : targets) {
				// -1 in targets is no target; each legal move is undone at once, so every piece is
				// tried from the start position.
				if (t != -1 && b.tryMove(b.pieces[i].getSlot(), t)) {
					moves++;
					b.undoMove(1);
				}
			}
		}
		assertEquals(44, moves);

		// generals on file 4, a red chariot between them may not leave the file (flying general)
		int redGeneral = BoardCoords.toIndex(4, 9);
		int blackGeneral = BoardCoords.toIndex(4, 0);
		int chariot = BoardCoords.toIndex(4, 5);
		b = xiangqi(new int[][] {{0, redGeneral}, {16, blackGeneral}, {7, chariot}});
		assertFalse(b.tryMove(chariot, BoardCoords.toIndex(3, 5)));
		assertTrue(b.tryMove(chariot, BoardCoords.toIndex(4, 4)));
		// a black chariot on the general's file gives check; stepping aside within the palace escapes
		b = xiangqi(new int[][] {{0, redGeneral}, {16, BoardCoords.toIndex(3, 0)}, {23, BoardCoords.toIndex(4, 2)}});
		assertTrue(b.isInCheck(0));
		// Stepping forward stays on file 4 and in check; stepping to file 5 leaves it.
		assertFalse(b.tryMove(redGeneral, BoardCoords.toIndex(4, 8)));
		assertTrue(b.tryMove(redGeneral, BoardCoords.toIndex(5, 9)));
		// two black chariots on files 3 and 5 and one giving check on file 4: red has no legal move
		b = xiangqi(new int[][] {{0, redGeneral}, {16, BoardCoords.toIndex(3, 0)}, {23, BoardCoords.toIndex(4, 2)},
				{24, BoardCoords.toIndex(5, 2)}, {25, BoardCoords.toIndex(3, 2)}, {26, BoardCoords.toIndex(3, 3)}});
		// isStalemated is true here for red in check: it counts legal moves whether or not the
		// side is in check.
		assertTrue(b.isStalemated(0));
		assertFalse(b.isStalemated(1));
		// a one-move undo before any move, and a two-move undo after the only move
		b = new Board();
		b.turn = 0;
		b.reset();
		// Undoing with no move played must leave the start position.
		b.undoMove(1);
		assertTrue(b.tryMove(BoardCoords.toIndex(1, 7), BoardCoords.toIndex(4, 7)));
		// Asks for two moves back with only one played; the moved piece is back at 1, 7.
		b.undoMove(2);
		assertEquals(5, b.pieceAt(1, 7).getType());
	}

	/** A chess position from 64 characters (row 0 = rank 8; "PNBRQK" White, "pnbrqk" Black, '.' empty). */
	private static ChessBoard chess(String squares, int turn, int castling) {
		// 41 bytes: turn at 5, castling at 7, then 32 bytes from 9 holding two squares each, the
		// even square in the high nibble. Black adds 6 to the "PNBRQK" index and 12 is empty, so
		// 'k' on e8 (square 4) puts 11 in the high nibble of d[11].
		byte[] d = new byte[41];
		d[5] = (byte) turn;
		d[7] = (byte) castling;
		for (int sq = 0; sq < 64; sq++) {
			char c = squares.charAt(sq);
			int t = "PNBRQK".indexOf(Character.toUpperCase(c));
			int v = c == '.' ? 12 : (Character.isLowerCase(c) ? 6 : 0) + t;
			d[9 + sq / 2] |= v << (sq % 2 == 0 ? 4 : 0);
		}
		ChessBoard b = new ChessBoard();
		b.reset(d);
		return b;
	}

	private static boolean play(ChessBoard b, String from, String to, int promotion) {
		// Rank 8 is row 0, so e1 is (8 - 1) * 8 + 4 = 60.
		int f = (8 - (from.charAt(1) - '0')) * 8 + from.charAt(0) - 'a';
		int t = (8 - (to.charAt(1) - '0')) * 8 + to.charAt(0) - 'a';
		CardList moves = b.getMoves();
		for (int i = 0; i < moves.size(); i++) {
			ChessMove m = (ChessMove) moves.elementAt(i);
			// Promotion 0 takes the first move between the two squares.
			if (m.from == f && m.to == t && (promotion == 0 || m.promotion == promotion)) {
				// applyMove returns false for a move into check and leaves the position as it was.
				return b.applyMove(m);
			}
		}
		return false;
	}

	private static int legalMoves(ChessBoard b) {
		int n = 0;
		CardList moves = b.getMoves();
		for (int i = 0; i < moves.size(); i++) {
			if (b.applyMove((ChessMove) moves.elementAt(i))) {
				b.undoMove();
				n++;
			}
		}
		return n;
	}

	@Test
	public void chessPlaysCastlingEnPassantPromotionAndEndsByMateStalemateRepetitionFiftyMoves() {
		ChessBoard b = chess("r...k..r" + "........" + "........" + "........" + "........" + "........" + "........"
				+ "R...K..R", 0, 15);
		assertTrue(play(b, "e1", "g1", 0));
		// The rook went from h1 (63) to f1 (61); pieceType reads colourless, giving 3 for the
		// black rook below as well.
		assertEquals(3, b.pieceType(61));
		assertTrue(play(b, "e8", "c8", 0));
		assertEquals(3, b.pieceType(3));
		b.undoMove();
		assertEquals(3, b.pieceType(0));
		// no castling through an attacked square
		b = chess("....k..." + "........" + "........" + "........" + "........" + "........" + ".....r.."
				+ "....K..R", 0, 1);
		assertFalse(play(b, "e1", "g1", 0));

		b = chess("....k..." + "...p...." + "........" + "....P..." + "........" + "........" + "........"
				+ "....K...", 1, 0);
		assertTrue(play(b, "d7", "d5", 0));
		assertTrue(play(b, "e5", "d6", 0));
		// d5 is 27 and d6 is 19; 6 at d5 means empty after the en-passant capture.
		assertEquals(6, b.pieceType(27));
		assertEquals(0, b.pieceType(19));

		b = chess("....k..." + ".P......" + "........" + "........" + "........" + "........" + "........"
				+ "....K...", 0, 0);
		// Promotion 1 is "N" by its "PNBRQK" index; b8 is square 1.
		assertTrue(play(b, "b7", "b8", 1));
		assertEquals(1, b.pieceType(1));

		// fool's mate: no legal move while in check
		b = new ChessBoard();
		play(b, "f2", "f3", 0);
		play(b, "e7", "e5", 0);
		play(b, "g2", "g4", 0);
		assertTrue(play(b, "d8", "h4", 0));
		assertTrue(b.isInCheck(0));
		assertEquals(0, legalMoves(b));
		// a move into check is refused and leaves the position as it was
		b = chess("....k..." + "........" + "........" + "........" + "........" + "........" + "...r...."
				+ "....K...", 0, 0);
		assertFalse(play(b, "e1", "d1", 0));
		assertEquals(5, b.pieceType(60));
		// stalemate: no legal move, not in check
		b = chess("k......." + "..Q....." + ".K......" + "........" + "........" + "........" + "........"
				+ "........", 1, 0);
		assertFalse(b.isInCheck(1));
		assertEquals(0, legalMoves(b));

		b = new ChessBoard();
		for (int i = 0; i < 2; i++) {
			play(b, "g1", "f3", 0);
			play(b, "g8", "f6", 0);
			play(b, "f3", "g1", 0);
			play(b, "f6", "g8", 0);
		}
		// Two knight round trips: the start position occurs three times.
		assertEquals(3, b.repetitionCount());
		// Eight moves without a pawn; the pawn move then resets the count.
		assertEquals(8, b.halfMoves);
		play(b, "e2", "e4", 0);
		assertEquals(0, b.halfMoves);
	}
}
