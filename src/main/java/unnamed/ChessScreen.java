/*
 * Runs the board game table on top of GameTable. It picks image layouts for the screen, draws a
 * 9-column by 10-row board with pieces and markers, and turns key and pointer input into cursor
 * moves and selections. onSelect checks a move with the Board, records the last-move squares and
 * sends the two slot indexes over GameCanvas.connection; onServerMessage applies incoming moves,
 * mirroring them into the local orientation when needed. prepareTurn rebuilds the board from
 * tableState, and the undo handlers roll the Board back one or two moves. markReady must load all
 * three images before ready is set, because drawing and pointer handling read those images and the
 * layout values it stores.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.GameTable;
import vn.com.garvador.bigone.Seat;

public final class ChessScreen extends GameTable {
    /**
     * Shared screen, created lazily by getInstance and dropped by releaseModeResources.
     */
    private static ChessScreen instance;

    private Board board;
    /**
     * Pixel distance between neighbouring board points, taken from the board layout's first data
     * value; drawing and hit tests multiply column and row by it.
     */
    private int cellSize;
    /**
     * Extra shift added to both board x and y after centering, taken from the board layout's
     * second data value.
     */
    private int boardOffset;
    /**
     * Set by chooseLayout: 0 keeps an 18-pixel band at the top; 1 reserves a left strip of avatar
     * width plus 4 and draws the seat row.
     */
    private int layoutMode;
    /**
     * Piece chosen as the move source, null until a piece of the side to move is picked.
     */
    private Widget selected;
    /**
     * Cursor column wraps within 0..8 and row within 0..9 in handleKey.
     */
    private int cursorCol;
    private int cursorRow;
    /**
     * Last move's destination point, -1 when there is none; drawScreen highlights it only when
     * both values are set.
     */
    private int dstCol;
    private int dstRow;
    /**
     * Last move's source point, -1 when there is none.
     */
    private int srcCol;
    private int srcRow;
    private Image boardImage;
    private Image pieceImage;
    private Image markerImage;

    public ChessScreen() {
        // Turn limit of 60 s, with the warning threshold at 15 s.
        this.turnLimitMs = 60000;
        this.warnMs = 15000;

        board = new Board();
    }

    public final void resetRound() {
        super.resetRound();
        cursorCol = 0;
        // Cursor starts at column 0, row 9, the bottom-left point.
        cursorRow = 9;
        srcCol = -1;
        srcRow = -1;
        dstCol = -1;
        dstRow = -1;
        selected = null;
        board.reset();
    }

    public final void startGame() {
        // Side 1 gets localColor 0 and moves first; any other side gets 1. Both are set before
        // super.startGame so the board turn is ready when the base class starts the round.
        if (this.side == 1) {
            this.localColor = 0;
            board.turn = 0;
        } else {
            this.localColor = 1;
            board.turn = 1;
        }

        super.startGame();
        // Menu items 5 to 7 are shown only to a seated player, not to a watcher; vsMachine picks
        // the menu, and only the main menu has its buffer laid out again.
        if (watchedId == -1) {
            if (!vsMachine) {
                mainMenu.setItemShown(5, true);
                mainMenu.setItemShown(6, true);
                mainMenu.setItemShown(7, true);
                mainMenu.layoutBuffer();
            } else {
                machineMenu.setItemShown(5, true);
                machineMenu.setItemShown(6, true);
                machineMenu.setItemShown(7, true);
            }
        }
    }

    public static ChessScreen getInstance() {
        if (instance == null) {
            instance = new ChessScreen();
        }
        return instance;
    }

    /**
     * Clears the images first, so a later instance reloads them in markReady.
     */
    public static void releaseModeResources() {
        if (instance != null) {
            instance.boardImage = null;
            instance.pieceImage = null;
            instance.markerImage = null;
        }
        instance = null;
    }

    public final void endGame() {
        // Clears the last-move highlight before the base class ends the game.
        srcCol = -1;
        srcRow = -1;
        dstCol = -1;
        dstRow = -1;
        super.endGame();
    }

    // ------------------------------------------------------------------------
    // Rendering
    // ------------------------------------------------------------------------

    protected final void drawScreen(Graphics g) {
        int screenW = screenWidth();
        int screenH = screenHeight();

        int boardW = boardImage.getWidth();
        int boardH = boardImage.getHeight();

        // Save clip
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();

        // Mode 0 moves the viewport down by the 18-pixel top band; mode 1 moves it right by the
        // avatar strip.
        int offsetTopY = (layoutMode == 0) ? 18 : 0;
        int offsetLeftX = (layoutMode == 0) ? 0 : UiAssets.avatarSize + 4;

        if (layoutMode == 1) {
            drawSeatRow(g, boardW);
        }

        // The clip leaves out the top band, so the board and markers never draw over it.
        g.clipRect(0, offsetTopY, screenW, screenH - offsetTopY);

        // Draw board centered in the adjusted viewport
        int boardX = ((screenW + offsetLeftX - boardW) >> 1);
        int boardY = ((screenH + offsetTopY - boardH) >> 1);
        g.drawImage(boardImage, screenW + offsetLeftX >> 1, screenH + offsetTopY >> 1,
                Graphics.HCENTER | Graphics.VCENTER);

        // After this shift, boardX + col * cellSize is the point each piece and marker is centered
        // on.
        boardX += boardOffset;
        boardY += boardOffset;

        // Locks the same monitor as onSelect, so a move in progress is never drawn halfway.
        synchronized (this) {
            for (int i = 0; i < board.pieces.length; i++) {
                Widget p = board.pieces[i];
                // Pieces with captured set are skipped, so they are never drawn.
                if (p.captured) continue;

                int row = BoardCoords.rowOf(p.getSlot());
                int col = BoardCoords.colOf(p.getSlot());
                // Color 0 passes index 7 + type and color 1 passes type alone, so the two colors
                // use different frames of pieceImage.
                if (p.getColor() == 0) {
                    GeomUtil.drawFrame(g, boardX + col * cellSize, boardY + row * cellSize, Graphics.VCENTER | Graphics.HCENTER, pieceImage,
                            7 + p.getType(), 14);
                } else {
                    GeomUtil.drawFrame(g, boardX + col * cellSize, boardY + row * cellSize, Graphics.VCENTER | Graphics.HCENTER, pieceImage,
                            p.getType(), 14);
                }
            }
        }

        // Draw cursor
        if (watchedId == -1) {
            // The cursor and the selected-piece marker are shown only to a seated player, when
            // watchedId is -1.
            GeomUtil.drawFrame(g, boardX + cursorCol * cellSize, boardY + cursorRow * cellSize, Graphics.VCENTER | Graphics.HCENTER, markerImage, 2, 3);
            if (selected != null) {
                int selCol = BoardCoords.colOf(selected.getSlot());
                int selRow = BoardCoords.rowOf(selected.getSlot());
                GeomUtil.drawFrame(g, boardX + selCol * cellSize, boardY + selRow * cellSize, Graphics.VCENTER | Graphics.HCENTER, markerImage, 2, 3);
            }
        }

        // Draw last move highlight
        if (gameStarted && dstCol != -1 && dstRow != -1) {
            GeomUtil.drawFrame(g, boardX + srcCol * cellSize, boardY + srcRow * cellSize, Graphics.VCENTER | Graphics.HCENTER, markerImage, 1, 3);
            // The destination marker is drawn only when secondsLeft is even, so it blinks as the
            // countdown changes.
            if (secondsLeft % 2 == 0) {
                GeomUtil.drawFrame(g, boardX + dstCol * cellSize, boardY + dstRow * cellSize, Graphics.VCENTER | Graphics.HCENTER, markerImage, 0, 3);
            }
        }

        // Restore clip
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    // ------------------------------------------------------------------------
    // Input
    // ------------------------------------------------------------------------

    public final void handleKey(int key) {
        // The base class sees every key first; cursor movement is skipped while input is active or
        // while watching.
        super.handleKey(key);
        if (isInputActive() || watchedId != -1) return;

        switch (key) {
            case 0: // UP
                if (gameStarted) {
                    cursorRow--;
                    // Moving up from row 0 wraps to row 9; the other three directions wrap the
                    // same way within their ranges.
                    if (cursorRow < 0) cursorRow = 9;
                    GameCanvas.requestRepaint();
                }
                break;

            case 1: // DOWN
                if (gameStarted) {
                    cursorRow++;
                    if (cursorRow > 9) cursorRow = 0;
                    GameCanvas.requestRepaint();
                }
                break;

            case 2: // LEFT
                if (gameStarted) {
                    cursorCol--;
                    if (cursorCol < 0) cursorCol = 8;
                    GameCanvas.requestRepaint();
                }
                break;

            case 3: // RIGHT
                if (gameStarted) {
                    cursorCol++;
                    if (cursorCol > 8) cursorCol = 0;
                    GameCanvas.requestRepaint();
                }
                break;

            default:
                break;
        }
    }

    public final void handlePointer(int px, int py) {
        // No hit test runs until markReady has loaded the images, because boardImage and
        // markerImage are read below.
        if (!ready) return;

        if (!isInputActive()) {
            int screenW = screenWidth();
            int screenH = screenHeight();
            int boardW = boardImage.getWidth();
            int boardH = boardImage.getHeight();

            // Same offset computation as drawScreen
            int offsetTopY = (layoutMode == 0) ? 18 : 0;
            int offsetLeftX = (layoutMode == 0) ? 0 : UiAssets.avatarSize + 4;

            // Both hit-box sides come from markerImage's height.
            int bw = markerImage.getHeight();
            int mw = markerImage.getHeight();

            // Subtracting the box size before halving puts each bw by mw box roughly centered on
            // the point where drawScreen centers a piece.
            int boardX = ((screenW + offsetLeftX - boardW - bw) >> 1) + boardOffset;
            int boardY = ((screenH + offsetTopY - boardH - mw) >> 1) + boardOffset;

            // Integer division truncates toward zero, so a tap just left of or above the board
            // gives index 0. The contains check below rejects such taps.
            int col = (px - boardX) / cellSize;
            int row = (py - boardY) / cellSize;

            // Only indexes inside the 9 by 10 grid are tested, so taps far off the board are
            // ignored.
            if (col >= 0 && col < 9 && row >= 0 && row < 10) {
                if (GeomUtil.contains(px, py, boardX + col * cellSize,
                        boardY + row * cellSize, bw, mw)) {
                    cursorCol = col;
                    cursorRow = row;
                    // A tap on a point moves the cursor there and then acts like the select key.
                    onSelect();
                }
            }
        }

        // The base class receives the tap whether or not it hit the board.
        super.handlePointer(px, py);
    }

    // ------------------------------------------------------------------------
    // Move execution
    // ------------------------------------------------------------------------

    protected final void onSelect() {
        super.onSelect();

        // A move is taken only when watchedId is -1, no move is pending, turnIndex is 0
        // and phase is 1.
        if (watchedId != -1 || waitingServer || turnIndex != 0 || phase != 1) return;

        // Source coordinates are read before tryMove runs, so the highlight shows the square the
        // piece started from.
        int newSrcCol = srcCol;
        int newSrcRow = srcRow;
        if (selected != null) {
            newSrcCol = BoardCoords.colOf(selected.getSlot());
            newSrcRow = BoardCoords.rowOf(selected.getSlot());
        }

        boolean valid = false;
        if (selected != null) {
            synchronized (this) {
                // tryMove takes both squares as slot indexes and returns whether the move was
                // accepted.
                valid = board.tryMove(selected.getSlot(), BoardCoords.toIndex(cursorCol, cursorRow));
            }
        }

        if (valid) {
            srcCol = newSrcCol;
            srcRow = newSrcRow;
            dstCol = cursorCol;
            dstRow = cursorRow;
            selected = null;

            // Against the machine the turn passes locally to index 1; online, play is blocked
            // until the server echoes the move back.
            if (vsMachine) {
                this.turnIndex = 1;
            } else {
                waitingServer = true;
                roundActive = false;
            }

            int fromCol = srcCol;
            int fromRow = srcRow;
            int toCol = cursorCol;
            int toRow = cursorRow;

            // Bit 2 marks check and bit 4 marks game over; both go out with the move.
            int flags = 0;
            boolean gameOver = false;

            synchronized (this) {
                // 1 - localColor is the opponent. Stalemate is checked first, so the check
                // message only appears when the game goes on.
                gameOver = board.isStalemated(1 - localColor);
            }
            if (gameOver) {
                // Once the opponent is stalemated, no further local move is taken.
                waitingServer = true;
            } else if (board.isInCheck(1 - localColor)) {
                appendSeatText(GameCanvas.currentUser.id, "Chi\u1ebfu t\u01b0\u1edbng!");
                flags = 2;
            }

            GameCanvas.requestRepaint();

            int from = BoardCoords.toIndex(fromCol, fromRow);
            int to = BoardCoords.toIndex(toCol, toRow);

            if (gameOver) flags |= 4; // game-over flag

            // The payload is two bytes, source then destination slot; slots above 127 turn
            // negative in a byte, and receivers add 256 back.
            GameCanvas.connection.send(flags, new byte[]{(byte) from, (byte) to}, requestId);

            // Each move made counts the undo cooldown down by one, stopping at zero.
            if (undoCooldown > 0) {
                undoCooldown--;
            }

            // Menu item 5 (undo) is enabled again only once the undo cooldown is over and fewer than
            // 3 undos were asked for.
            if (undoRequests < 3 && undoCooldown == 0) {
                if (!vsMachine) {
                    mainMenu.setItemEnabled(5, true);
                } else {
                    machineMenu.setItemEnabled(5, true);
                }
            }

            // At game over the timer is zeroed and stopped, and a second message with an empty
            // payload is sent after the move.
            if (gameOver) {
                secondsLeft = 0;
                timerRunning = false;
                this.timeLeftMs = 0;
                waitingServer = true;
                GameCanvas.connection.send(1, 1, new byte[0]);
            }
        } else {
            // When no move was made, tapping a piece of the side to move selects it; otherwise,
            // with a piece held, an error text is shown and the selection stays.
            if (board.isTurnPiece(cursorCol, cursorRow)) {
                selected = board.pieceAt(cursorCol, cursorRow);
            } else if (selected != null) {
                appendSeatText(GameCanvas.currentUser.id, "N\u01b0\u1edbc \u0111i kh\u00f4ng h\u1ee3p l\u1ec7!");
            }
        }

        GameCanvas.requestRepaint();
    }

    // ------------------------------------------------------------------------
    // Server messages
    // ------------------------------------------------------------------------

    public final void onServerMessage(int playerId, int flags, byte[] data, int reqId) {
        // An empty payload returns here, before requestId is updated and before the base class is
        // called.
        if (data == null || data.length == 0) return;

        requestId = reqId;

        // The echo of the local move ends the wait, restarts the turn timer from turnLimitMs and
        // sets turnIndex to 1.
        if (playerId == GameCanvas.currentUser.id) {
            waitingServer = false;
            roundActive = true;
            secondsLeft = turnLimitMs / 1000;
            this.timeLeftMs = turnLimitMs;
            this.turnIndex = 1;
        } else {
            // Bytes are signed, so 256 is added back to negative values: a byte of -56 gives slot
            // 200.
            int from = data[0] >= 0 ? data[0] : 256 + data[0];
            int to = data[1] >= 0 ? data[1] : 256 + data[1];

            // A move from another player resets the timer to a fixed 60 s rather than to
            // turnLimitMs.
            secondsLeft = 60;
            this.timeLeftMs = 60000;

            // Only moves from watchedId are applied as sent. Moves from other players are
            // mirrored into this player's orientation, and only they are acknowledged, unless flag
            // bit 4 (game over) is set.
            if (playerId == watchedId && playerId != -1) {
                this.turnIndex = 1;
            } else {
                from = BoardCoords.mirror(from);
                to = BoardCoords.mirror(to);
                turnIndex = 0;

                if (watchedId == -1 && (flags & 4) != 4) {
                    GameCanvas.connection.sendAck(reqId);
                }
            }

            // The move is applied after any mirroring, and its squares become the last-move
            // highlight.
            board.makeMove(from, to);
            srcCol = BoardCoords.colOf(from);
            srcRow = BoardCoords.rowOf(from);
            dstCol = BoardCoords.colOf(to);
            dstRow = BoardCoords.rowOf(to);

            // Against the machine, the local side is checked after each incoming move: stalemate
            // ends the game, and otherwise a check text goes to seat 1.
            if (vsMachine) {
                boolean gameOver;
                synchronized (this) {
                    gameOver = board.isStalemated(localColor);
                }
                if (gameOver) {
                    secondsLeft = 0;
                    timerRunning = false;
                    this.timeLeftMs = 0;
                    waitingServer = true;
                    GameCanvas.connection.send(0, 1, new byte[0]);
                } else if (board.isInCheck(localColor)) {
                    showSeatMessage((Seat) seats.elementAt(1), "Chi\u1ebfu t\u01b0\u1edbng!");
                }
            }

            // The sender's check bit shows the check text at seat 1 whatever the game mode.
            if ((flags & 2) == 2) {
                showSeatMessage((Seat) seats.elementAt(1), "Chi\u1ebfu t\u01b0\u1edbng!");
            }
        }

        GameCanvas.requestRepaint();
        // The base class runs last, after the board and highlight are updated.
        super.onServerMessage(playerId, flags, data, reqId);
    }

    // ------------------------------------------------------------------------
    // Timer
    // ------------------------------------------------------------------------

    public final void refreshPlayingMenu() {
        // While playing, only a "Menu" soft key is shown.
        setSoftKeys(1, -1, 1, "Menu", "", "");
    }

    // ------------------------------------------------------------------------
    // State management
    // ------------------------------------------------------------------------

    public final void prepareTurn() {
        super.prepareTurn();

        for (int i = 0, sz = seats.size(); i < sz; i++) {
            Seat s = (Seat) seats.elementAt(i);
            // Keeps only the low four bits of each seat's state at the start of a turn.
            s.state &= 0x0F;
        }

        if (phase == 1) {
            // Slots come from the first two bytes of tableState, mirrored when side is not 1,
            // the same rule onServerMessage uses. moveSlots is compared with -1, but after the 256
            // adjustment it can never be negative.
            int[] moveSlots = new int[]{-1, -1};
            for (int i = 0; i < 2; i++) {
                // The source slot is tableState byte 0 and the destination is byte 2, read as
                // unsigned.
                moveSlots[i] = (tableState[i * 2] >= 0) ? tableState[i * 2] : (256 + tableState[i * 2]);
                if (this.side != 1) {
                    moveSlots[i] = BoardCoords.mirror(moveSlots[i]);
                }
            }

            int from = tableState[0] >= 0 ? tableState[0] : (256 + tableState[0]);
            int to = tableState[2] >= 0 ? tableState[2] : (256 + tableState[2]);
            if (this.side != 1) {
                from = BoardCoords.mirror(from);
                to = BoardCoords.mirror(to);
            }

            if (moveSlots[0] != -1) {
                srcCol = BoardCoords.colOf(from);
                srcRow = BoardCoords.rowOf(from);
            } else {
                srcCol = -1;
                srcRow = -1;
            }

            if (moveSlots[1] != -1) {
                dstCol = BoardCoords.colOf(to);
                dstRow = BoardCoords.rowOf(to);
            } else {
                dstCol = -1;
                dstRow = -1;
            }

            // Mirroring is asked for when side is not 1, matching the slot conversion above.
            board.load(tableState, this.side != 1);
            GameCanvas.requestRepaint();
        }
    }

    protected final void onUndoTaken(int prevPlayerId) {
        // Taking an undo restarts the turn timer at the full limit.
        secondsLeft = turnLimitMs / 1000;
        this.timeLeftMs = turnLimitMs;

        if (watchedId == -1) {
            // A seated player undoes two moves when turnIndex is 0 and one otherwise, then gets
            // the turn back with turnIndex 0.
            if (turnIndex == 0) {
                board.undoMove(2);
            } else {
                board.undoMove(1);
            }
            turnIndex = 0;
        } else if (watchedId == prevPlayerId) {
            if (turnIndex == 0) {
                board.undoMove(1);
            } else {
                board.undoMove(2);
            }
            turnIndex = 1;
        } else {
            if (turnIndex == 0) {
                board.undoMove(2);
            } else {
                board.undoMove(1);
            }
            turnIndex = 0;
        }

        // The highlight and selection are cleared, because the undone squares no longer apply.
        srcCol = -1;
        srcRow = -1;
        dstCol = -1;
        dstRow = -1;
        selected = null;

        super.onUndoTaken(prevPlayerId);
    }

    /**
     * The opponent's undo always undoes one move when turnIndex is 0 and two otherwise, then
     * leaves turnIndex at 1.
     */
    public final void onOpponentUndo(int playerId) {
        secondsLeft = turnLimitMs / 1000;
        this.timeLeftMs = turnLimitMs;

        if (turnIndex == 0) {
            board.undoMove(1);
        } else {
            board.undoMove(2);
        }
        turnIndex = 1;

        srcCol = -1;
        srcRow = -1;
        dstCol = -1;
        dstRow = -1;
        selected = null;

        super.onOpponentUndo(playerId);
    }

    public final void onSeatChange(int leaverId, int hostId, byte[] data) {
        // The game and its timer stop before the base class handles the seat change, and the
        // screen is repainted afterwards.
        gameStarted = false;
        timerRunning = false;
        turnIndex = 0;

        super.onSeatChange(leaverId, hostId, data);
        GameCanvas.requestRepaint();
    }

    // ------------------------------------------------------------------------
    // Layout
    // ------------------------------------------------------------------------

    protected final void markReady() {
        // Layout types 4, 5 and 3 supply the piece, marker and board images; the board's size is
        // read from data offset 2, because its first two values are cellSize and boardOffset.
        Layout pieceLayout = chooseLayout(4, 0);
        Layout markerLayout = chooseLayout(5, 0);
        // The board is chosen last, so layoutMode is the board's choice.
        Layout boardLayout = chooseLayout(3, 2);

        cellSize = boardLayout.data[0];
        boardOffset = boardLayout.data[1];
        showTopBar = layoutMode == 0;
        // ready stays false until all three images are loaded; images already loaded are kept, so
        // a later call only fetches those still null.
        ready = false;

        if (boardImage == null) {
            boardImage = ImageCache.getInstance().getImage(boardLayout.imageId, (byte) 9);
        }
        if (pieceImage == null) {
            pieceImage = ImageCache.getInstance().getImage(pieceLayout.imageId, (byte) 9);
        }
        if (markerImage == null) {
            markerImage = ImageCache.getInstance().getImage(markerLayout.imageId, (byte) 9);
        }
        if (boardImage != null && pieceImage != null && markerImage != null) {
            ready = true;
        }
    }

    /**
     * Prefers the layout that fits inside screenW by screenH with the smallest width gap, or else
     * the one closest in width; width and height are each read from two bytes, high byte first, at
     * sizeOffset.
     */
    private static Layout findNearestLayout(Vector layouts, int screenW, int screenH, int sizeOffset) {
        int bestFit = -1;
        int closest = -1;
        int bestFitGap = 65535;
        int closestGap = 65535;

        for (int i = 0; i < layouts.size(); i++) {
            Layout l = (Layout) layouts.elementAt(i);
            int w = l.data[sizeOffset] << 8 | l.data[sizeOffset + 1] & 0xFF;
            int h = l.data[sizeOffset + 2] << 8 | l.data[sizeOffset + 3] & 0xFF;

            // With >=, a later layout with an equal gap replaces an earlier one.
            if (screenW >= w && screenH >= h && bestFitGap >= screenW - w) {
                bestFitGap = screenW - w;
                bestFit = i;
            } else if (closestGap >= Math.abs(screenW - w)) {
                closestGap = Math.abs(screenW - w);
                closest = i;
            }
        }

        int bestIndex = (bestFit != -1) ? bestFit : closest;
        return (Layout) layouts.elementAt(bestIndex);
    }

    /**
     * Compares the top-band arrangement (full width, height minus 18) with the side-strip one
     * (width minus avatar size minus 3, full height), and records the chosen mode in layoutMode.
     */
    private Layout chooseLayout(int layoutType, int sizeOffset) {
        int screenW = screenWidth();
        int screenH = screenHeight();
        int adjustedH = screenH - 18;
        int adjustedW = screenW - UiAssets.avatarSize - 3;

        Vector layouts = GameCanvas.getLayouts(layoutType);

        Layout nearest1 = findNearestLayout(layouts, screenW, adjustedH, sizeOffset);
        int w1 = nearest1.data[sizeOffset] << 8 | nearest1.data[sizeOffset + 1] & 0xFF;
        int h1 = nearest1.data[sizeOffset + 2] << 8 | nearest1.data[sizeOffset + 3] & 0xFF;

        Layout nearest2 = findNearestLayout(layouts, adjustedW, screenH, sizeOffset);
        int w2 = nearest2.data[sizeOffset] << 8 | nearest2.data[sizeOffset + 1] & 0xFF;
        int h2 = nearest2.data[sizeOffset + 2] << 8 | nearest2.data[sizeOffset + 3] & 0xFF;

        Layout result;
        if (w1 <= screenW && h1 <= adjustedH && w2 <= adjustedW && h2 <= screenH) {
            // Each penalty is the larger leftover side. Example: w1 = 220, h1 = 240 in a 240x302
            // area gives max(20, 62) = 62; w2 = 190, h2 = 260 in 197x320 gives max(7, 60) = 60, so
            // mode 1 wins.
            int penalty1 = Math.max(screenW - w1, adjustedH - h1);
            int penalty2 = Math.max(adjustedW - w2, screenH - h2);
            if (penalty1 >= penalty2) {
                result = nearest2;
                layoutMode = 1;
                return result;
            }
        } else if (w2 <= adjustedW && h2 <= screenH) {
            result = nearest2;
            layoutMode = 1;
            return result;
        }

        // Otherwise the top-band layout is used, even when it does not fit.
        result = nearest1;
        layoutMode = 0;
        return result;
    }
}
