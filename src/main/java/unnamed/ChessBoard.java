package unnamed;

import java.util.Vector;

/**
 * The chess rules. Squares 0..63, 0 = a8 and 63 = h1, so the row (rankOf) 0 is rank 8; White (0)
 * starts on rows 6 and 7. Piece types 0 P, 1 N, 2 B, 3 R, 4 Q, 5 K, 6 empty; colours 0 White,
 * 1 Black, 6 empty. Moves carry ChessMove flags 1 capture, 2 castling, 4 en passant, 8 double
 * pawn step, 0x20 promotion (promotion codes 1 N, 2 B, 3 R, 4 Q).
 */
public final class ChessBoard {

	/**
	 * Used both as the empty type and as the empty colour.
	 */
	private static final int EMPTY = 6;
	private static final char[] SYMBOLS = {'P', 'N', 'B', 'R', 'Q', 'K'};
	private static final int[][] KNIGHT = {{-2, -1}, {-2, 1}, {-1, -2}, {-1, 2}, {1, -2}, {1, 2}, {2, -1}, {2, 1}};
	private static final int[][] LINES = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-1, -1}, {-1, 1}, {1, -1}, {1, 1}};

	/** The side to move, 0 = White. */
	public int turn;
	/** File + 1 of a pawn that has just made a double step (it may be taken en passant), 0 = none. */
	public int enPassantFile;
	/** Half-moves since the last capture or pawn move. */
	public int halfMoves;
	/** Castling rights: 1 White king side, 2 White queen side, 4 Black king side, 8 Black queen side. */
	public int castling;

	private int[] type = new int[64];
	private int[] color = new int[64];
	/** One int[] per applied move: what undoMove needs to take it back. */
	private Vector undoStack = new Vector();
	/** The position after every applied move, for the repetition rule. */
	private Vector positions = new Vector();
	private int[] savedType;
	private int[] savedColor;
	private boolean flipped;

	public ChessBoard() {
		reset();
	}

	public static int fileOf(int sq) {
		return sq & 7;
	}

	public static int rankOf(int sq) {
		return sq >> 3;
	}

	public static int squareOf(int row, int col) {
		return row * 8 + col;
	}

	/** The starting position, White to move. */
	public final void reset() {
		// Rook, knight, bishop, queen, king, bishop, knight, rook from file a; Black fills squares
		// 0..15, White 48..63.
		int[] back = {3, 1, 2, 4, 5, 2, 1, 3};
		for (int i = 0; i < 64; i++) {
			type[i] = EMPTY;
			color[i] = EMPTY;
		}
		for (int c = 0; c < 8; c++) {
			put(c, back[c], 1);
			put(8 + c, 0, 1);
			put(48 + c, 0, 0);
			put(56 + c, back[c], 0);
		}
		turn = 0;
		enPassantFile = 0;
		halfMoves = 0;
		castling = 15;
		clearHistory();
	}

	/**
	 * A position as the server keeps it (read by DataHeader): a 5-byte ChessMove (the last move),
	 * side to move, half-move clock, castling rights, en passant file + 1, then 32 bytes holding one
	 * nibble per square from square 0, high nibble first: colour * 6 + type, 12 or more = empty.
	 */
	public final void reset(byte[] data) {
		DataHeader h = new DataHeader(data);
		long[] parts = {h.firstSquares[0], h.firstSquares[1], h.lastSquares[0], h.lastSquares[1]};
		for (int i = 0; i < 64; i++) {
			// parts[i >> 4] holds 16 squares, square 0 in its top nibble. Example: v 11 is colour
			// 1, type 5, a Black king.
			int v = (int) (parts[i >> 4] >>> ((15 - (i & 15)) << 2)) & 15;
			if (v >= 12) {
				type[i] = EMPTY;
				color[i] = EMPTY;
			} else {
				put(i, v % 6, v / 6);
			}
		}
		turn = h.turn;
		halfMoves = h.halfMoves;
		castling = h.castling;
		enPassantFile = h.enPassantFile;
		clearHistory();
	}

	private void clearHistory() {
		flipped = false;
		undoStack.removeAllElements();
		positions.removeAllElements();
		// The current position is recorded first, so repetitionCount counts it.
		positions.addElement(positionKey());
	}

	private void put(int sq, int t, int c) {
		type[sq] = t;
		color[sq] = c;
	}

	public final int pieceType(int sq) {
		return type[sq];
	}

	public final int pieceColor(int sq) {
		return color[sq];
	}

	public final int pieceCount() {
		int n = 0;
		for (int i = 0; i < 64; i++) {
			if (type[i] != EMPTY) {
				n++;
			}
		}
		return n;
	}

	/** The moves of the side to move, not yet checked for leaving its own king in check (applyMove does). */
	public final CardList getMoves() {
		CardList moves = new CardList();
		for (int sq = 0; sq < 64; sq++) {
			if (color[sq] != turn) {
				continue;
			}
			int r = sq >> 3;
			int c = sq & 7;
			switch (type[sq]) {
			case 0:
				addPawnMoves(moves, sq, r, c);
				break;
			case 1:
				for (int i = 0; i < 8; i++) {
					addStep(moves, sq, r + KNIGHT[i][0], c + KNIGHT[i][1]);
				}
				break;
			case 5:
				for (int i = 0; i < 8; i++) {
					addStep(moves, sq, r + LINES[i][0], c + LINES[i][1]);
				}
				addCastling(moves, sq);
				break;
			default:
				// bishop: diagonals (4..7), rook: lines (0..3), queen: both
				int first = type[sq] == 2 ? 4 : 0;
				int last = type[sq] == 3 ? 4 : 8;
				for (int i = first; i < last; i++) {
					for (int rr = r + LINES[i][0], cc = c + LINES[i][1]; rr >= 0 && rr < 8 && cc >= 0 && cc < 8; rr += LINES[i][0], cc += LINES[i][1]) {
						addStep(moves, sq, rr, cc);
						// A slide stops at the first occupied square; addStep has already left out
						// own pieces, so an enemy there is still a capture.
						if (type[rr * 8 + cc] != EMPTY) {
							break;
						}
					}
				}
				break;
			}
		}
		return moves;
	}

	private void addStep(Vector moves, int from, int r, int c) {
		if (r < 0 || r > 7 || c < 0 || c > 7) {
			return;
		}
		int to = r * 8 + c;
		if (color[to] == turn) {
			return;
		}
		moves.addElement(new ChessMove(from, to, 0, type[to] != EMPTY ? 1 : 0, SYMBOLS[type[from]]));
	}

	private void addPawnMoves(Vector moves, int from, int r, int c) {
		int dir = turn == 0 ? -1 : 1;
		int to = from + dir * 8;
		// A pawn on the last row has no forward square.
		if (to < 0 || to > 63) {
			return;
		}
		if (type[to] == EMPTY) {
			addPawnMove(moves, from, to, 0);
			// Only from the start row and with both squares empty; from that row to + dir*8 stays
			// on the board.
			if (r == (turn == 0 ? 6 : 1) && type[to + dir * 8] == EMPTY) {
				moves.addElement(new ChessMove(from, to + dir * 8, 0, 8, 'P'));
			}
		}
		for (int dc = -1; dc <= 1; dc += 2) {
			if (c + dc < 0 || c + dc > 7) {
				continue;
			}
			int target = to + dc;
			if (color[target] == 1 - turn) {
				addPawnMove(moves, from, target, 1);
			} else if (enPassantFile == c + dc + 1 && r == (turn == 0 ? 3 : 4)) {
				moves.addElement(new ChessMove(from, target, 0, 1 | 4, 'P'));
			}
		}
	}

	private void addPawnMove(Vector moves, int from, int to, int flags) {
		if (to < 8 || to > 55) {
			// Four moves, from queen (4) down to knight (1).
			for (int promotion = 4; promotion >= 1; promotion--) {
				moves.addElement(new ChessMove(from, to, promotion, flags | 0x20, 'P'));
			}
		} else {
			moves.addElement(new ChessMove(from, to, 0, flags, 'P'));
		}
	}

	/** Castling needs the right, empty squares between king and rook, and no attack on the king's start and crossing squares. */
	private void addCastling(Vector moves, int from) {
		// The king must still be on e1 (60) or e8 (4) and not in check.
		int home = turn == 0 ? 60 : 4;
		if (from != home || isAttacked(home, 1 - turn)) {
			return;
		}
		// King-side rights are 1 (White) and 4 (Black); shifted left they give the queen-side
		// rights 2 and 8.
		int kingSide = turn == 0 ? 1 : 4;
		if ((castling & kingSide) != 0 && type[home + 1] == EMPTY && type[home + 2] == EMPTY && type[home + 3] == 3
				&& color[home + 3] == turn && !isAttacked(home + 1, 1 - turn)) {
			// The landing square is not tested here; applyMove takes the move back when the king
			// ends in check.
			moves.addElement(new ChessMove(home, home + 2, 0, 2, 'K'));
		}
		// Three squares must be empty, but only the square the king crosses is tested for attack.
		if ((castling & (kingSide << 1)) != 0 && type[home - 1] == EMPTY && type[home - 2] == EMPTY
				&& type[home - 3] == EMPTY && type[home - 4] == 3 && color[home - 4] == turn
				&& !isAttacked(home - 1, 1 - turn)) {
			moves.addElement(new ChessMove(home, home - 2, 0, 2, 'K'));
		}
	}

	/**
	 * Plays a move of the side to move. The special moves are told by the position (a king moving
	 * two files castles, a pawn moving sideways onto an empty square takes en passant, a pawn on the
	 * last rank promotes, to a queen when the promotion code is 0). A move that leaves the mover's
	 * king in check is taken back and false returned.
	 */
	public final boolean applyMove(ChessMove mv) {
		int from = mv.from;
		int to = mv.to;
		if (from < 0 || from > 63 || to < 0 || to > 63 || color[from] != turn) {
			return false;
		}
		int moved = type[from];
		int capturedSq = type[to] != EMPTY ? to : -1;
		// Sideways onto an empty square is en passant: the taken pawn stands on the mover's row
		// and the target's file. Example: 27 (d5) to 20 (e6) takes on 28 (e5).
		if (moved == 0 && (from & 7) != (to & 7) && type[to] == EMPTY) {
			capturedSq = (from & ~7) | (to & 7);
		}
		int rookFrom = -1;
		int rookTo = -1;
		if (moved == 5 && Math.abs((to & 7) - (from & 7)) == 2) {
			// Target file 6 (g): rook from h to f; otherwise file 2 (c): rook from a to d.
			rookFrom = (to & 7) == 6 ? to + 1 : to - 2;
			rookTo = (to & 7) == 6 ? to - 1 : to + 1;
		}
		// from, to, moved type, captured square, captured type, rook from, rook to, then castling,
		// en passant file and half-move clock as they were before the move.
		undoStack.addElement(new int[] {from, to, moved, capturedSq, capturedSq >= 0 ? type[capturedSq] : EMPTY,
				rookFrom, rookTo, castling, enPassantFile, halfMoves});
		if (capturedSq >= 0) {
			// Cleared before the mover lands, since a normal capture is on the same square.
			put(capturedSq, EMPTY, EMPTY);
		}
		put(to, moved, turn);
		put(from, EMPTY, EMPTY);
		if (rookFrom >= 0) {
			put(rookTo, 3, turn);
			put(rookFrom, EMPTY, EMPTY);
		}
		if (moved == 0 && (to < 8 || to > 55)) {
			// Any other code promotes to a queen.
			type[to] = mv.promotion >= 1 && mv.promotion <= 4 ? mv.promotion : 4;
		}
		if (moved == 5) {
			castling &= turn == 0 ? ~3 : ~12;
		}
		// A rook leaving its corner, or being taken there, loses that corner's right.
		castling &= ~(rookRight(from) | rookRight(to));
		// file + 1, so file a is 1 and 0 stays "none". Example: e2-e4 gives 5.
		enPassantFile = moved == 0 && Math.abs(to - from) == 16 ? (to & 7) + 1 : 0;
		halfMoves = moved == 0 || capturedSq >= 0 ? 0 : halfMoves + 1;
		// The side changes before the key is stored, so the key holds the side to move.
		turn = 1 - turn;
		positions.addElement(positionKey());
		// 1 - turn is now the side that moved.
		if (isInCheck(1 - turn)) {
			undoMove();
			return false;
		}
		return true;
	}

	/** The castling right lost when a rook corner is left or taken. */
	private static int rookRight(int sq) {
		return sq == 63 ? 1 : sq == 56 ? 2 : sq == 7 ? 4 : sq == 0 ? 8 : 0;
	}

	/** Takes back the last applied move; nothing when there is none. */
	public final void undoMove() {
		if (undoStack.isEmpty()) {
			return;
		}
		int[] u = (int[]) undoStack.lastElement();
		undoStack.removeElementAt(undoStack.size() - 1);
		// Undo records and positions stay paired, one of each per applied move.
		positions.removeElementAt(positions.size() - 1);
		turn = 1 - turn;
		// The stored type brings a promoted piece back as a pawn.
		put(u[0], u[2], turn);
		// Cleared before the capture is put back, since for a normal capture u[3] equals u[1].
		put(u[1], EMPTY, EMPTY);
		if (u[3] >= 0) {
			// Restored on u[3], which differs from u[1] after en passant.
			put(u[3], u[4], 1 - turn);
		}
		if (u[5] >= 0) {
			put(u[5], 3, turn);
			put(u[6], EMPTY, EMPTY);
		}
		castling = u[7];
		enPassantFile = u[8];
		halfMoves = u[9];
	}

	public final boolean isInCheck(int side) {
		for (int i = 0; i < 64; i++) {
			if (type[i] == 5 && color[i] == side) {
				return isAttacked(i, 1 - side);
			}
		}
		// A side with no king is never in check.
		return false;
	}

	private boolean isAttacked(int sq, int by) {
		int r = sq >> 3;
		int c = sq & 7;
		// a pawn of "by" attacks from the row behind sq as seen in its direction of travel
		int pr = r + (by == 0 ? 1 : -1);
		for (int dc = -1; dc <= 1; dc += 2) {
			if (isPiece(pr, c + dc, 0, by)) {
				return true;
			}
		}
		for (int i = 0; i < 8; i++) {
			// The same eight directions give the king's one-step attacks.
			if (isPiece(r + KNIGHT[i][0], c + KNIGHT[i][1], 1, by) || isPiece(r + LINES[i][0], c + LINES[i][1], 5, by)) {
				return true;
			}
			for (int rr = r + LINES[i][0], cc = c + LINES[i][1]; rr >= 0 && rr < 8 && cc >= 0 && cc < 8; rr += LINES[i][0], cc += LINES[i][1]) {
				int t = type[rr * 8 + cc];
				if (t == EMPTY) {
					continue;
				}
				// Directions 0..3 are lines (rook), 4..7 diagonals (bishop); the queen attacks
				// along both. The first piece met blocks the line.
				if (color[rr * 8 + cc] == by && (t == 4 || t == (i < 4 ? 3 : 2))) {
					return true;
				}
				break;
			}
		}
		return false;
	}

	private boolean isPiece(int r, int c, int t, int by) {
		return r >= 0 && r < 8 && c >= 0 && c < 8 && type[r * 8 + c] == t && color[r * 8 + c] == by;
	}

	/** How often the current position (with side to move, castling and en passant) has occurred. */
	public final int repetitionCount() {
		Object now = positions.lastElement();
		int n = 0;
		for (int i = 0; i < positions.size(); i++) {
			if (now.equals(positions.elementAt(i))) {
				n++;
			}
		}
		// At least 1, since the current position is itself in the list.
		return n;
	}

	private String positionKey() {
		// 64 squares plus side, castling and one en passant digit (0..8) make 67, within the 68
		// capacity.
		StringBuffer b = new StringBuffer(68);
		for (int i = 0; i < 64; i++) {
			// 'a' + colour*6 + type gives 'a'..'l'; '.' marks an empty square.
			b.append(type[i] == EMPTY ? '.' : (char) ('a' + color[i] * 6 + type[i]));
		}
		b.append(turn).append((char) ('a' + castling)).append(enPassantFile);
		return b.toString();
	}

	/**
	 * With flipPosition, turns the position 180 degrees for drawing it from Black's side; the next
	 * savePosition/flipPosition pair turns it back. savePosition keeps the position while it is upright.
	 */
	public final void savePosition() {
		// A save while flipped would keep the turned position, so it is skipped.
		if (!flipped) {
			savedType = new int[64];
			savedColor = new int[64];
			System.arraycopy(type, 0, savedType, 0, 64);
			System.arraycopy(color, 0, savedColor, 0, 64);
		}
	}

	public final void flipPosition() {
		for (int i = 0; i < 64; i++) {
			// Square i takes saved square 63 - i; when already flipped it takes square i back from
			// the upright copy.
			int from = flipped ? i : 63 - i;
			type[i] = savedType[from];
			color[i] = savedColor[from];
		}
		flipped = !flipped;
	}
}
