/*
 * Runs a chess table on an 8×8 board. It sizes the board to the screen and draws squares,
 * highlights and pieces. Key and pointer input becomes a cursor and a selected square, and moves
 * are played through ChessBoard. A local move is checked against board.getMoves, sent over the
 * connection as five bytes and then tested for game end; onServerMessage rebuilds incoming moves
 * and applies them. Squares are kept from one fixed side, so when localColor is 1 drawing flips
 * the position and input squares are mirrored with 63 - square. Cursor, selection and hint fields
 * are static and shared across instances.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.GameTable;
import vn.com.garvador.bigone.Seat;

public final class ChessScreen2 extends GameTable {
	/**
	 * Created lazily by getInstance and cleared by releaseModeResources.
	 */
	private static ChessScreen2 instance;

	/** Active board instance. */
	private ChessBoard board = new ChessBoard();

	/** Piece sprite sheet (6 pieces per color row × 2 colors). */
	private Image pieceImage;

	/** Pixel size of a single board square. */
	private static byte cellSize = 0;

	/**
	 * Top-left pixel of the board, set by layoutBoard.
	 */
	private static int boardY = 0;
	private static int boardX = 0;

	/** Keyboard cursor position. */
	private static byte cursorRow = 1;
	private static byte cursorCol = 1;

	/**
	 * Cell of hintSquare, recomputed on each drawScreen; -1 means no hint.
	 */
	private static byte hintRow = -1;
	private static byte hintCol = -1;

	/**
	 * Square under the cursor at the last onSelect, in display coordinates; onListSelect reads it
	 * to finish a promotion.
	 */
	private static byte targetSquare = -1;
	/**
	 * Destination of the opponent's last move in display coordinates, already mirrored for
	 * localColor 1. It is outlined in dark red.
	 */
	private static byte hintSquare = -1;

	/** Currently selected square (the moved piece). */
	private static byte selectedSquare = -1;

	/**
	 * Blank border around the board, chosen from gapW by layoutBoard.
	 */
	private static int gap = 5;
	private int margin = 0;

	/**
	 * True in the wide layout, where drawScreen also draws the seat row beside the board.
	 */
	private boolean drawingSideOffsets = false;

	/**
	 * Built in markReady with tag 1812, which onListSelect uses to recognise a promotion choice.
	 */
	private SelectList promotionMenu;

	/** Set by isGameOver: the game ended in a draw (stalemate, repetition or the fifty-move rule). */
	private boolean drawn;

	/**
	 * layoutBoard takes the index i where positionW[i] <= min(width, height) < positionW[i + 1]
	 * and uses gapW[i]. For example 240 falls between 230 and 270, so i is 3 and the gap is 2. At
	 * 1000 or more no range matches and gap keeps its value.
	 */
	private static int[] positionW = {0, 160, 200, 230, 270, 300, 350, 400, 1000};

	private static int[] gapW = {0, 1, 2, 2, 3, 3, 4, 5};
	/**
	 * Width at the last layout; drawScreen lays out again when the screen width differs.
	 */
	private static int layoutWidth = 0;

	public static GameTable getInstance() {
		if (instance == null) {
			instance = new ChessScreen2();
		}
		return instance;
	}

	/**
	 * The next getInstance builds a fresh screen, and markReady then loads the sprite sheet again.
	 */
	public static void releaseModeResources() {
		if (instance != null)
			instance.pieceImage = null;
		instance = null;
	}

	/**
	 * Turn limit is 60 s, with the warning at 15 s left.
	 */
	public ChessScreen2() {
		layoutWidth = screenWidth();
		turnLimitMs = 60000;
		warnMs = 15000;
	}

	/**
	 * Sets gap, cellSize, margin and board origin. A wide screen puts the board on the right with
	 * room for seats on the left. Otherwise 40 px are reserved for bars and the board is centred.
	 * Example for 320×240: 5 × 80 = 400 >= 320, so the layout is wide. The gap is 2 and the cell
	 * is (240 - 4) >> 3 = 29. Margin is 2 + ((236 - 232) >> 1) = 4, and boardX is ((320 - (232 +
	 * 48)) >> 1) + 48 = 68.
	 */
	private void layoutBoard() {
		int h = screenHeight();
		int w = screenWidth();
		drawingSideOffsets = false;

		int min = Math.min(h, w);
		for (int i = 0; i < positionW.length - 1; i++) {
			if (min >= positionW[i] && min < positionW[i + 1])
				gap = gapW[i];
		}
		if (w <= 5 * (w - h)) {
			showTopBar = false;
			cellSize = (byte) ((h - 2 * gap) >> 3);
			// Shift binds looser than minus, so the spare pixels left after 8 whole cells are
			// halved and added to the gap.
			margin = gap + (h - 2 * gap - ((h - 2 * gap) >> 3) * 8 >> 1);
			boardY = margin;
			drawingSideOffsets = true;
			boardX = (w - (8 * ((h - 2 * gap) >> 3) + h / 5) >> 1) + h / 5;
		} else {
			showTopBar = true;
			// The 40 px is split evenly, giving 20 px above the board; for 240×320 boardY becomes
			// ((280 - 232) >> 1) + 20 = 44.
			h -= 40;
			if (h > w) {
				cellSize = (byte) ((w - 2 * gap) >> 3);
				margin = gap + (w - 2 * gap - ((w - 2 * gap) >> 3) * 8 >> 1);
				boardY = (h - 8 * ((w - 2 * gap) >> 3) >> 1) + 20;
				boardX = margin;
			} else {
				cellSize = (byte) ((h - 2 * gap) >> 3);
				margin = gap + (h - 2 * gap - ((h - 2 * gap) >> 3) * 8 >> 1);
				boardX = w - 8 * ((h - 2 * gap) >> 3) >> 1;
				boardY = margin + 20;
			}
		}
	}

	/**
	 * When not spectating, shows items 5 to 7 in whichever menu matches the game mode. Only
	 * mainMenu is laid out again afterwards.
	 */
	public final void startGame() {
		super.startGame();
		if (watchedId == -1) {
			if (vsMachine) {
				machineMenu.setItemShown(5, true);
				machineMenu.setItemShown(6, true);
				machineMenu.setItemShown(7, true);
			} else {
				mainMenu.setItemShown(5, true);
				mainMenu.setItemShown(6, true);
				mainMenu.setItemShown(7, true);
				mainMenu.layoutBuffer();
			}
		}
	}

	/**
	 * Clears the board and layout for a new round. localColor is 0 when side is 1 and 1 otherwise.
	 * In the branch where turnIndex matches the side, board.turn is set to 1 and enPassantFile to
	 * 0. The cursor starts at row 6, column 3.
	 */
	public final void resetRound() {
		super.resetRound();
		refreshMenu();
		board.reset();
		layoutWidth = screenWidth();
		layoutBoard();
		if (side == 1) {
			localColor = 0;
			if (turnIndex == 1) {
				board.turn = 1;
				board.enPassantFile = 0;
			}
		} else {
			localColor = 1;
			if (turnIndex == 0) {
				board.turn = 1;
				board.enPassantFile = 0;
			}
		}
		cursorRow = 6;
		cursorCol = 3;

		hintRow = -1;
		hintCol = -1;
		hintSquare = -1;
		selectedSquare = -1;
	}

	/**
	 * Pixel centre of a row. For example, with boardY 4 and a cell of 29, row 2 gives 4 + 58 + 14
	 * = 76.
	 */
	private static int getRowY(int row) {
		return boardY + row * cellSize + (cellSize >> 1);
	}

	private static int getColX(int col) {
		return boardX + col * cellSize + (cellSize >> 1);

	}

	/**
	 * Draws only the outer thirds of each edge and leaves the middle third open. For s = 29 the
	 * top edge covers x..x+9 and x+19..x+29.
	 */
	private static void drawCornerBrackets(Graphics g, int x, int y, int s) {
		g.drawLine(x, y, x + s / 3, y);
		g.drawLine(x + s * 2 / 3, y, x + s, y);
		g.drawLine(x, y + s, x + s / 3, y + s);
		g.drawLine(x + s * 2 / 3, y + s, x + s, y + s);
		g.drawLine(x, y, x, y + s / 3);
		g.drawLine(x, y + s * 2 / 3, x, y + s);
		g.drawLine(x + s, y, x + s, y + s / 3);
		g.drawLine(x + s, y + s * 2 / 3, x + s, y + s);
	}

	/** Render the 8×8 chess board and all pieces. */
	public final void drawScreen(Graphics g) {
		// Runs the layout again when the screen width has changed, then asks for another frame so
		// it is drawn with the new sizes.
		if (layoutWidth != screenWidth()) {
			layoutWidth = screenWidth();
			layoutBoard();
			GameCanvas.requestRepaint();
		}
		// The board is flipped before drawing and flipped again at the end of the method, so all
		// drawing below uses display coordinates.
		if (localColor == 1) {
			board.savePosition();
			board.flipPosition();
		}
		// Each step paints a 2×2 block, with the top-left and bottom-right cells white and the
		// other two orange. Sixteen steps cover all 64 squares.
		for (int i = 0; i < 8; i += 2) {
			for (int j = 0; j < 8; j += 2) {
				g.setColor(0xff8900);
				g.fillRect(boardX + j * cellSize, boardY + (i + 1) * cellSize, cellSize, cellSize);
				g.fillRect(boardX + (j + 1) * cellSize, boardY + i * cellSize, cellSize, cellSize);
				g.setColor(0xffffff);
				g.fillRect(boardX + j * cellSize, boardY + i * cellSize, cellSize, cellSize);
				g.fillRect(boardX + (j + 1) * cellSize, boardY + (i + 1) * cellSize, cellSize, cellSize);
			}
		}

		// Three nested rectangles give the hint a frame three pixels thick.
		if (hintSquare >= 0) {
			hintCol = (byte) ChessBoard.fileOf(hintSquare);
			hintRow = (byte) ChessBoard.rankOf(hintSquare);
			g.setColor(0x640303);
			g.drawRect(boardX + hintCol * cellSize, boardY + hintRow * cellSize, cellSize, cellSize);
			g.drawRect(boardX + hintCol * cellSize + 1, boardY + hintRow * cellSize + 1, cellSize - 2, cellSize - 2);
			g.drawRect(boardX + hintCol * cellSize + 2, boardY + hintRow * cellSize + 2, cellSize - 4, cellSize - 4);
		}

		if (selectedSquare != -1) {
			int px = getColX(ChessBoard.fileOf(selectedSquare));
			int py = getRowY(ChessBoard.rankOf(selectedSquare));
			g.setColor(0x9DD372);
			g.fillRect(px - (cellSize >> 1), py - (cellSize >> 1), cellSize, cellSize);
		}

		// The undo handlers set the cursor to -1, which hides it until keys or taps set it again.
		if (cursorCol != -1 && cursorRow != -1) {
			g.setColor(0x8000FF);
			drawCornerBrackets(g, boardX + cursorCol * cellSize, boardY + cursorRow * cellSize, cellSize);
			drawCornerBrackets(g, boardX + cursorCol * cellSize + 1, boardY + cursorRow * cellSize + 1, cellSize - 2);
			drawCornerBrackets(g, boardX + cursorCol * cellSize + 2, boardY + cursorRow * cellSize + 2, cellSize - 4);
		}
		if (drawingSideOffsets)
			drawSeatRow(g, 8 * cellSize);

		// pieces
		for (int i = 0; i < 64; i++) {
			// A type or colour of 6 marks an empty square. The frame index color * 6 + piece
			// selects the sprite from the sheet.
			int piece = board.pieceType(i);
			int color = board.pieceColor(i);
			if (piece != 6 && color != 6) {
				GeomUtil.drawFrame(g, getColX(ChessBoard.fileOf(i)), getRowY(ChessBoard.rankOf(i)), Graphics.VCENTER | Graphics.HCENTER, pieceImage, color * 6 + piece, 12);
			}
		}
		if (localColor == 1) {
			board.savePosition();
			board.flipPosition();
		}
		
	}

	/**
	 * Keys 0 to 3 move the cursor up, down, left and right, wrapping at the board edges. They act
	 * only for a player, not a spectator, once the game has started and no input is active.
	 */
	public final void handleKey(int key) {
		super.handleKey(key);
		if (!isInputActive() && watchedId == -1) {
			switch (key) {
				case 0: {
					if (gameStarted) {
						cursorRow--;
						if (cursorRow < 0) {
							cursorRow = 7;
						}
						GameCanvas.requestRepaint();
					}
					break;
				}
				case 1: {
					if (gameStarted) {
						cursorRow++;
						if (cursorRow > 7) {
							cursorRow = 0;
						}
						GameCanvas.requestRepaint();
					}
					break;
				}
				case 2: {
					if (gameStarted) {
						cursorCol--;
						if (cursorCol < 0) {
							cursorCol = 7;
						}
						GameCanvas.requestRepaint();
					}
					break;
				}
				case 3: {
					if (gameStarted) {
						cursorCol++;
						if (cursorCol > 7) {
							cursorCol = 0;
						}
						GameCanvas.requestRepaint();
					}
					break;
				}
			}
		}
	}

	/**
	 * Maps a tap to a board cell and selects it. Integer division truncates toward zero, so a tap
	 * up to one cell left of or above the board would give 0. The explicit x < boardX and y <
	 * boardY tests reject it. Example: x = 100, boardX = 68, cell 29 gives (32) / 29 = column 1.
	 */
	public final void handlePointer(int x, int y) {
		super.handlePointer(x, y);
		if (!isInputActive()) {
			byte ty = (byte) ((y - boardY) / cellSize);
			if (y < (boardY) || ty > 7)
				ty = -1;
			byte tx = (byte) ((x - boardX) / cellSize);
			if (x < (boardX) || tx > 7)
				tx = -1;
			if (ty >= 0 && tx >= 0) {
				cursorRow = ty;
				cursorCol = tx;
				onSelect();
			}
		}
	}

	/**
	 * Plays the move from {@code selectedSquare} to {@code targetSquare} if it is legal.
	 * A non-zero {@code promote} must match the move's promotion piece.
	 */
	private void tryMove(int selectedSquare, int targetSquare, int promote) {
		// Finds the first generated move with this from and to. A zero promote accepts any
		// matching move; otherwise the promotion piece must match too. If none matches, or
		// applyMove rejects it, the player sees the illegal-move text.
		boolean legal = false;
		CardList v = board.getMoves();
		ChessMove mv = null;
		for (int i = 0; i < v.size(); i++) {
			mv = (ChessMove) v.elementAt(i);
			if (mv.from == selectedSquare && mv.to == targetSquare) {
				if (promote == 0 || mv.promotion == promote) {
					legal = true;
					break;
				}
			}
		}

		if (legal && board.applyMove(mv)) {
			// Against the machine the turn passes at once; online play waits for the server before
			// the player may move again.
			if (vsMachine) {
				turnIndex = 1;
			} else {
				waitingServer = true;
				roundActive = false;
			}
			// Five-byte wire format: from, to, promotion, flags, piece symbol. The receiving side
			// rebuilds it with new ChessMove(data).
			byte[] data = new byte[5];
			data[0] = (byte) mv.from;
			data[1] = (byte) mv.to;
			data[2] = (byte) mv.promotion;
			data[3] = (byte) mv.flags;
			data[4] = (byte) mv.pieceSymbol;

			// After applyMove, board.turn is the opponent, so this tests whether the move gave
			// check.
			int type = 0;
			if (board.isInCheck(board.turn)) {
				type = 2;
				showSeatMessage((Seat) seats.elementAt(1), "Chiếu!");
			}
			GameCanvas.requestRepaint();

			if (isGameOver()) {
				// Bit 4 marks a game-ending move and bit 2 marks check. onServerMessage reads the
				// same bits from flags.
				type |= 4;
				// A game-ending move is sent first, and then a second result message whose values
				// depend on drawn. The timer is stopped and further input is blocked.
				GameCanvas.connection.send(type, data, requestId);
				secondsLeft = 0;
				timerRunning = false;
				this.timeLeftMs = 0;
				waitingServer = true;
				GameCanvas.connection.send(drawn ? 2 : 1, drawn ? 0 : 1, new byte[0]);
			} else
				GameCanvas.connection.send(type, data, requestId);
			// The undo cooldown counts down once per move the player makes.
			if (undoCooldown > 0)
				undoCooldown--;
			// The undo item is enabled again only while fewer than 3 undos were asked for, once the
			// undo cooldown is over and with more than the two kings on the board.
			if (undoRequests < 3 && undoCooldown == 0 && board.pieceCount() > 2) {
				if (vsMachine)
					machineMenu.setItemEnabled(5, true);
				else
					mainMenu.setItemEnabled(5, true);
			}
		} else {
			// illegal move
			appendSeatText(GameCanvas.currentUser.id, "Nước đi không hợp lệ!");
		}
	}

	/**
	 * Acts only on the local player's turn in phase 1, when not waiting for the server or
	 * spectating. Choosing one of one's own pieces selects it, and choosing it again clears the
	 * selection. Any other square with a piece selected attempts a move.
	 */
	protected final void onSelect() {
		super.onSelect();
		if (watchedId != -1 || waitingServer || turnIndex != 0 || phase != 1)
			return;
		targetSquare = (byte) ChessBoard.squareOf(cursorRow, cursorCol);
		int color = board.pieceColor(targetSquare);
		// The board is stored unflipped, so a display square s is looked up at 63 - s, which
		// mirrors both rank and file.
		if (localColor == 1)
			color = board.pieceColor(63 - targetSquare);
		if (color == localColor) {
			if (selectedSquare != targetSquare)
				selectedSquare = targetSquare;
			else {
				selectedSquare = -1;
			}
		} else // move piece
		{
			if (selectedSquare != -1) {
				ChessMove move = new ChessMove(selectedSquare, targetSquare);
				if (localColor == 1)
					move = new ChessMove(63 - selectedSquare, 63 - targetSquare);
				int to = move.to;
				int from = move.from;

				// promotion move pawn
				boolean promotionLine = (to < 8 && board.turn == 0) || (to > 55 && board.turn == 1);
				// A legal pawn move onto the last rank opens the promotion menu instead of moving.
				// The move itself is made later in onListSelect.
				if (promotionLine && board.pieceType(from) == 0) {
					// check is legal
					boolean exist = false;
					CardList v = board.getMoves();
					for (int i = 0; i < v.size(); i++) {
						ChessMove mv = (ChessMove) v.elementAt(i);
						if (mv.from == from && mv.to == to) {
							exist = true;
							break;
						}
					}
					if (exist) {
						popupList = promotionMenu;
						popupOpen = true;
						setSoftKeys(-1, 1, "", "Đóng");
						GameCanvas.requestRepaint();
					} else {
						// A move not in the list goes through tryMove only so that the
						// illegal-move text is shown.
						tryMove(from, to, 0);
						selectedSquare = -1;
					}
				} else {
					tryMove(from, to, 0);
					selectedSquare = -1;
				}
			}
		}
		GameCanvas.requestRepaint();
	}

	/**
	 * Stops the game and the timer before the base class handles the seat change.
	 */
	public final void onSeatChange(int leaverId, int hostId, byte[] data) {
		gameStarted = false;
		timerRunning = false;
		turnIndex = 0;
		super.onSeatChange(leaverId, hostId, data);
		GameCanvas.requestRepaint();
	}

	/**
	 * Empty payloads are ignored. When the sender is the current user, the message echoes the
	 * player's own move and starts the opponent's turn clock. Otherwise the five bytes are rebuilt
	 * into a move and applied, and the destination becomes the hint. In the branch where seatId
	 * differs from watchedId or is -1, turnIndex becomes 0, and a player acknowledges unless bit 4
	 * marks the game's end.
	 */
	public final void onServerMessage(int seatId, int flags, byte[] data, int reqId) {
		if (data == null || data.length == 0)
			return;
		requestId = reqId;

		if (seatId == GameCanvas.currentUser.id) {
			waitingServer = false;
			roundActive = true;
			secondsLeft = turnLimitMs / 1000;
			timeLeftMs = turnLimitMs;
			turnIndex = 1;
		} else {
			ChessMove move = new ChessMove(data);
			board.applyMove(move);
			hintSquare = (byte) (localColor == 1 ? 63 - move.to : move.to);

			if (vsMachine) {
				turnIndex = 0;
				if (board.isInCheck(board.turn)) {
					appendSeatText(GameCanvas.currentUser.id, "Chiếu!");
				}

				if (isGameOver()) {
					secondsLeft = 0;
					timerRunning = false;
					this.timeLeftMs = 0;
					waitingServer = true;
					// Here the first value is 0 for a win, where tryMove sends 1.
					GameCanvas.connection.send(drawn ? 2 : 0, drawn ? 0 : 1, new byte[0]);
				}
			} else {
				if ((flags & 2) == 2 && !vsMachine) {
					appendSeatText(GameCanvas.currentUser.id, "Chiếu!");
				}
				secondsLeft = turnLimitMs / 1000;
				timeLeftMs = turnLimitMs;

				if (seatId != watchedId || seatId == -1) {
					turnIndex = 0;
					if (watchedId == -1 && (flags & 4) != 4) {
						GameCanvas.connection.sendAck(reqId);
					}
				} else {
					turnIndex = 1;
				}
			}
		}

		GameCanvas.requestRepaint();
		super.onServerMessage(seatId, flags, data, reqId);
	}

	/**
	 * When turnIndex is 0, two half-moves are undone, otherwise one. A spectator watching the
	 * requester gets the reverse count, and turnIndex goes to 1. Cursor, selection and hint are
	 * cleared so no stale squares stay drawn.
	 */
	protected final void onUndoTaken(int seatId) {
		secondsLeft = turnLimitMs / 1000;
		timeLeftMs = turnLimitMs;

		if (watchedId == -1) {
			if (turnIndex == 0) {
				board.undoMove();
			}
			board.undoMove();

			turnIndex = 0;
		} else {
			if (watchedId == seatId) {
				if (turnIndex == 0) {
					board.undoMove();
				} else {
					board.undoMove();
					board.undoMove();
				}
				turnIndex = 1;
			} else {
				if (turnIndex == 0) {
					board.undoMove();
				}
				board.undoMove();
				turnIndex = 0;
			}
		}
		cursorRow = -1;
		cursorCol = -1;
		targetSquare = -1;
		hintSquare = -1;
		hintRow = -1;
		hintRow = -1;
		selectedSquare = -1;
		super.onUndoTaken(seatId);
	}

	/**
	 * Undoes two half-moves when turnIndex is not 0 and one otherwise, then sets turnIndex to 1
	 * and restarts the turn clock.
	 */
	public final void onOpponentUndo(int seatId) {
		if (turnIndex == 0) {
			board.undoMove();
		} else {
			board.undoMove();
			board.undoMove();
		}
		cursorRow = -1;
		cursorCol = -1;
		targetSquare = -1;
		hintSquare = -1;
		hintRow = -1;
		hintRow = -1;
		selectedSquare = -1;
		secondsLeft = turnLimitMs / 1000;
		timeLeftMs = turnLimitMs;
		turnIndex = 1;

		super.onOpponentUndo(seatId);
	}

	/**
	 * In phase 1 the board is rebuilt from tableState; a spectator whose side is not 1 gets the
	 * flipped view.
	 */
	public final void prepareTurn() {
		super.prepareTurn();
		if (phase == 1) {
			board.reset(tableState);
			if (watchedId != -1 && side != 1)
				localColor = 1;
			GameCanvas.requestRepaint();
		}
	}

	/**
	 * The game is over when no generated move survives applyMove (mate or stalemate), on threefold
	 * repetition, or after 100 half-moves. Sets drawn unless the end is a mate.
	 */
	private boolean isGameOver() {
		// Every trial move is undone right after applyMove accepts it, so the board is left
		// unchanged. Example: no legal move and not in check gives "0 - 0 Stalemate", which does
		// not end with "mates", so drawn becomes true.
		boolean legal = false;
		CardList v = board.getMoves();
		for (int i = 0; i < v.size(); i++) {
			ChessMove mv = (ChessMove) v.elementAt(i);
			if (board.applyMove(mv)) {
				board.undoMove();
				legal = true;
				break;
			}
		}
		String message = null;
		if (legal == false) {
			if (board.isInCheck(board.turn)) {
				if (board.turn == 0)
					message = "0 - 1 Black mates";
				else
					message = "1 - 0 White mates";
			} else {
				message = "0 - 0 Stalemate";
			}
		} else {
			if (board.repetitionCount() == 3)
				message = "1/2 - 1/2 Draw by repetition";
			else if (board.halfMoves >= 100)
				message = "1/2 - 1/2 Draw by fifty move rule";
		}

		drawn = message != null && !message.endsWith("mates");
		if (message != null) {
			return true;
		} else {
			return false;
		}
	}

	public final void refreshPlayingMenu() {
		setSoftKeys(1, -1, 1, "Menu", "", "");
	}

	/**
	 * For the promotion list (tag 1812), id is the chosen piece: 4, 3, 1 or 2 as added in
	 * markReady. Both stored squares are in display coordinates and are mirrored before tryMove.
	 */
	public final void onListSelect(int id) {
		super.onListSelect(id);

		if (popupList.getTag() == 1812) {
			int sel = selectedSquare;
			int tar = targetSquare;
			if (localColor != 0) {
				sel = 63 - sel;
				tar = 63 - tar;
			}
			tryMove(sel, tar, id);
			selectedSquare = -1;
			popupOpen = false;
			refreshMenu();
			GameCanvas.requestRepaint();
		}
	}

	/**
	 * Chooses a piece image layout from group 11 and loads the sprite sheet. The scan stops at the
	 * first layout whose offset satisfies offset <= cellSize < offset + 5, such as offset 25 for a
	 * cell of 29. If none matches, the last layout is used; an empty group leaves the default
	 * Layout.
	 */
	protected final void markReady() {
		Vector v = GameCanvas.getLayouts(11);
		Layout layout = new Layout();

		ready = false;
		layoutBoard();
		for (int i = 0; i < v.size(); i++) {
			layout = (Layout) v.elementAt(i);
			int offset = layout.data[0];
			if (offset <= cellSize && (offset + 5) > cellSize)
				break;
		}

		// The sprite sheet is loaded only once, and releaseModeResources drops it. Without it the
		// promotion menu is never built.
		if (pieceImage == null) {
			pieceImage = ImageCache.getInstance().getImage(layout.imageId, (byte) 9);
		}
		if (pieceImage != null) {
			ready = true;
			// The promotion menu is rebuilt on every call that has the sprite sheet, each item
			// showing its piece frame.
			promotionMenu = new SelectList("Lựa chọn", GameCanvas.textRenderer, 131, 5, GameCanvas.canvas);
			promotionMenu.setTag(1812);
			promotionMenu.addItemFull(4, "Phong Hậu", pieceImage, 4, 12, false);
			promotionMenu.addItemFull(3, "Phong Xe", pieceImage, 3, 12, false);
			promotionMenu.addItemFull(1, "Phong Mã", pieceImage, 1, 12, false);
			promotionMenu.addItemFull(2, "Phong Tượng", pieceImage, 2, 12, false);
			promotionMenu.layoutItems();
		}
	}
}
