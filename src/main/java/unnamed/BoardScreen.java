package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.GameTable;
import vn.com.garvador.bigone.Seat;

public final class BoardScreen extends GameTable {

	private GomokuBoard	board;	// The board logic
	private int			cellSize;				// The size of each grid cell
	private int			layoutMode;				// 0: board under the top bar, 1: board beside the side panel

	private int			cursorX;				// Where the selection cursor is (grid X)
	private int			cursorY;				// Where the selection cursor is (grid Y)
	private int			lastX;					// Last move X
	private int			lastY;					// Last move Y

	private boolean	canScrollX;
	private boolean	canScrollY;

	private int			offsetX				= 0;	// Scroll offset X
	private int			offsetY				= 0;	// Scroll offset Y

	private static BoardScreen	instance;
	private Image				boardImage;				// Background board
	private Image				stoneImage;				// Stones and cursor

	/**
	 * Creates the board screen with its turn times
	 */
	public BoardScreen(){
		turnLimitMs = 20000;
		warnMs = 7000;
		board = new GomokuBoard();
	}

	/**
	 * Reset the state of the round
	 */
	public final void resetRound() {
		super.resetRound();
		cursorX = 7;
		cursorY = 7;
		lastX = -1;
		lastY = -1;
		board.clear();
	}// end :: resetRound

	/**
	 * startGame
	 */
	public final void startGame() {
		if(side == 1){
			localColor = 0;
		} else {
			localColor = 1;
		}
		super.startGame();
		// lock menu items 5, 6 and 7
		if (watchedId == -1) {
			if(!vsMachine){
				mainMenu.setItemShown(5,true);
				mainMenu.setItemShown(6,true);
				mainMenu.setItemShown(7,true);
				mainMenu.layoutBuffer();
			}else{
				machineMenu.setItemShown(5,true);
				machineMenu.setItemShown(6,true);
				machineMenu.setItemShown(7,true);
			}
		}
	}// end :: startGame
	
	public static BoardScreen getInstance(){
		if(instance == null){
			instance = new BoardScreen();
		}
		return instance;
	}
	public static void releaseModeResources(){
		if(instance != null){
			instance.boardImage = null;
			instance.stoneImage = null;
		}
		instance = null;
	}
	/**
	 * endGame
	 */
	public final void endGame() {
		lastX = -1;
		lastY = -1;
		super.endGame();
	}// end :: endGame

	/**
	 * Paints the winning line
	 * @param g
	 */
	protected final void paintOverlay(Graphics g) {
		// Screen size
		int sw = screenWidth();
		int sh = screenHeight();

		// Board size
		int BOARD_IMG_W = boardImage.getWidth();
		int BOARD_IMG_H = boardImage.getHeight();

		// Space taken by the top bar or the side panel
		int yOff = layoutMode == 0 ? 18 : 0;
		int xOff = layoutMode == 0 ? 0 : UiAssets.avatarSize + 4;

		// Clipping
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g
				.getClipHeight();

		// lengthPerMille stays at 1000 for the first second, then falls from 1000 toward 0, so the line's
		// length shrinks from five cells to nothing; e.g. endDelayMs 1500 gives 500, half of five
		// cells.
		int lengthPerMille = (endDelayMs < 1000) ? 1000 : 2000 - endDelayMs;

		// Winning line
		if (resultType == 1) {
			
			// Clip in the Board's play area (not the UI area)
			g.clipRect(0, yOff, sw, sh - yOff);
			// The second clip narrows the first, so only the part of the line over the board image
			// is drawn.
			g.clipRect(((sw + xOff - BOARD_IMG_W) >> 1), ((sh + yOff - BOARD_IMG_H) >> 1),
					BOARD_IMG_W, BOARD_IMG_H);
			// Board position on the screen
			int sx = ((sw + xOff - BOARD_IMG_W) >> 1) + 4 + offsetX * cellSize;
			int sy = ((sh + yOff - BOARD_IMG_H) >> 1) + 4 + offsetY * cellSize;

			
			// Start of the line
			byte fx = resultData[0];
			byte fy = resultData[1];
			// Horizontal step
			int stepX = (resultData[2] & 0x0F) - 1;
			// Vertical step
			int stepY = ((resultData[2] >> 4) & 0x0F) - 1;
			
			int drx = fx;
			int dry = fy;
			g.setColor(0xff0000);
			
			// Draw the line in its direction
			if (stepX == 1 && stepY == 0) {
				// Horizontal lines
				g.drawLine(sx + drx * cellSize, sy + dry * cellSize + (cellSize >> 1) - 1,
						   sx + drx * cellSize + lengthPerMille * (5 * cellSize) / 1000, sy + dry * cellSize + (cellSize >> 1) - 1);
				g.drawLine(sx + drx * cellSize, sy + dry * cellSize + (cellSize >> 1) - 2,
						   sx + drx * cellSize + lengthPerMille * (5 * cellSize) / 1000, sy + dry * cellSize + (cellSize >> 1) - 2);
			} else if (stepX == 0 && stepY == 1) {
				// Vertical lines
				g.drawLine(sx + drx * cellSize + (cellSize >> 1) - 1, sy + dry * cellSize,
						   sx + drx * cellSize + (cellSize >> 1) - 1, sy + dry * cellSize + lengthPerMille * (5 * cellSize) / 1000);
				g.drawLine(sx + drx * cellSize + (cellSize >> 1) - 2, sy + dry * cellSize,
						   sx + drx * cellSize + (cellSize >> 1) - 2, sy + dry * cellSize + lengthPerMille * (5 * cellSize) / 1000);
				
			} else if (stepX == 1 && stepY == 1) {
				// Diagonal 1 \
				g.drawLine(sx + drx * cellSize,  sy + dry * cellSize, sx + drx * cellSize + lengthPerMille * (5 * cellSize) / 1000, 
						   sy + dry * cellSize + lengthPerMille * (5 * cellSize) / 1000);
				g.drawLine(sx + drx * cellSize + 1,  sy + dry * cellSize, sx + drx * cellSize + lengthPerMille * (5 * cellSize) / 1000 + 1, 
						   sy + dry * cellSize + lengthPerMille * (5 * cellSize) / 1000);
			} else if (stepX == -1 && stepY == 1) {
				// Diagonal 2 /
				g.drawLine(sx + drx * cellSize + cellSize,  sy + dry * cellSize, sx + drx * cellSize + cellSize - lengthPerMille * (5 * cellSize) / 1000, 
						   sy + dry * cellSize + lengthPerMille * (5 * cellSize) / 1000);
				g.drawLine(sx + drx * cellSize + cellSize ,  sy + dry * cellSize - 1, sx + drx * cellSize + cellSize - lengthPerMille * (5 * cellSize) / 1000, 
						   sy + dry * cellSize + lengthPerMille * (5 * cellSize) / 1000 - 1);
			}

			// Restore the clip
			g.setClip(cx, cy, cw, ch);
		}
	}

	/**
	 * Paints the board, the stones, the cursor and the last move
	 * @param g
	 */
	protected final void drawScreen(Graphics g) {
		// Screen size
		int sw = screenWidth();
		int sh = screenHeight();

		// Board size
		int BOARD_IMG_W = boardImage.getWidth();
		int BOARD_IMG_H = boardImage.getHeight();

		// Clipping
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g
				.getClipHeight();

		// Space taken by the top bar or the side panel
		int yOff = layoutMode == 0 ? 18 : 0;
		int xOff = layoutMode == 0 ? 0 : UiAssets.avatarSize + 4;
		// The side panel is painted before the board clip is set, so it is not cut off by it.
		if (layoutMode == 1) {
			drawSeatRow(g, BOARD_IMG_W);
		}

		// Clip in the Board's play area (not the UI area)
		g.clipRect(0, yOff, sw, sh - yOff);
		g.clipRect(((sw + xOff - BOARD_IMG_W) >> 1), ((sh + yOff - BOARD_IMG_H) >> 1),
				BOARD_IMG_W, BOARD_IMG_H);
		// Board position on the screen
		int sx = ((sw + xOff - BOARD_IMG_W) >> 1) + 4 + offsetX * cellSize;
		int sy = ((sh + yOff - BOARD_IMG_H) >> 1) + 4 + offsetY * cellSize;
		g.drawImage(boardImage, sx - 4, sy - 4, Graphics.TOP | Graphics.LEFT);

		// Stones
		for (int col = 0; col < 15; col++) {
			for (int row = 0; row < 15; row++) {
				// A cell value of 0 or 1 draws that stone's frame; any other value, such as the -1
				// of an empty cell, draws nothing.
				if (board.getCell(col, row) == 0) {
					GeomUtil.drawFrame(g, sx + col * cellSize, sy + row * cellSize, Graphics.TOP | Graphics.LEFT, stoneImage, 0, 4);
				} else if (board.getCell(col, row) == 1) {
					GeomUtil.drawFrame(g, sx + col * cellSize, sy + row * cellSize, Graphics.TOP | Graphics.LEFT, stoneImage, 1, 4);
				}
			}
		}
		// Cursor
		GeomUtil.drawFrame(g, sx + cursorX * cellSize, sy + cursorY * cellSize, Graphics.TOP | Graphics.LEFT, stoneImage, 2, 4);
		// Blinking mark on the last move
		if (gameStarted && lastX != -1 && lastY != -1 && secondsLeft % 2 == 0) {
			GeomUtil.drawFrame(g, sx + lastX * cellSize, sy + lastY * cellSize, Graphics.TOP | Graphics.LEFT, stoneImage, 3, 4);
		}
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Scrolls the board horizontally to keep the cursor in view
	 * @param direction the direction to move
	 */
	private void scrollHorizontal(boolean direction) {
		if (!canScrollX) { return; }
		
		int sw = screenWidth();
		if (direction) {
			// The offset grows only while the cursor is left of the scroll threshold and the
			// offset is still within half of the cells that do not fit; both sides of each test
			// are doubled so that no halves are needed.
			if (2 * cursorX < 21 - sw / 10) {
				if (2 * offsetX < 15 - sw / 10) {
					if (offsetX >= 0) {
						++offsetX;
					}
				}
			}
			// A negative offset is first stepped back toward zero, so the board never scrolls past
			// its edge.
			if ((2 * cursorX <= 9 + sw / 10)
					|| (-2 * offsetX <= 15 - sw / 10)) {
				if (offsetX < 0) {
					++offsetX;
				}
			}
		} else {
			if ((2 * cursorX >= 21 - sw / 10)
					|| (2 * offsetX <= 15 - sw / 10)) {
				
				if (offsetX > 0) {
					--offsetX;
				}
			}
			if (2 * cursorX > 9 + sw / 10) {
				if (-2 * offsetX < 15 - sw / 10) {
					if (offsetX <= 0) {
						--offsetX;
					}
					
				}
			}
		}
	}
	
	/**
	 * scrollVertical
	 * @param direction the direction to move
	 */
	private void scrollVertical(boolean direction) {
		if (!canScrollY) { return; }
		
		// height of the screen subtracting the UI part
		int sh = screenHeight() - 18;
		if (direction) {
			if (2 * cursorY < 21 - sh / 10) {
				if (2 * offsetY < 15 - sh / 10) {
					if (offsetY >= 0) {
						++offsetY;
					}
				}
			}
			if ((2 * cursorY <= 9 + sh / 10)
					|| (-2 * offsetY <= 15 - sh / 10)) {

				if (offsetY < 0) {
					++offsetY;
				}
			}
		} else {
			if ((2 * cursorY >= 21 - sh / 10)
					|| (2 * offsetY <= 15 - sh / 10)) {
				if (offsetY > 0) {
					--offsetY;
				}
				
			}
			if (2 * cursorY > 9 + sh / 10) {
				if (-2 * offsetY < 15 - sh / 10) {
					if (offsetY <= 0) {
						--offsetY;
					}
				}
			}
		}
	}
	
	/**
	 * handleKey
	 */
	public final void handleKey(int keyCode) {
		super.handleKey(keyCode);
		if(isInputActive()) return;
		if (watchedId != -1)
			return;
		switch (keyCode) {
		case 0: {
			if(!gameStarted) break;
			--cursorY;
			// Moving up past row 0 wraps to row 14; when scrolling is on, the cursor walks down
			// from the centre one row at a time so each scroll step stays in line with it.
			if (cursorY < 0) {
				if(canScrollY){
					cursorY = 7;
					offsetY = 0;
					// The offset is reset to 0 before the walk, so the scroll is rebuilt from the
					// centre and not from its old value.
					for (int i = 8; i < 15; i++) {
						++cursorY;
						scrollVertical(false);
					}
				} else {
					cursorY = 14;
				}
			} else {
				if(canScrollY){
					scrollVertical(true);
				}
			}
			GameCanvas.requestRepaint();
			break;
		}
		case 1: {
			if(!gameStarted) break;
			++cursorY;
			// Moving down past row 14 wraps to row 0, walking up from the centre in the same way.
			if (cursorY > 14) {
				if(canScrollY){
					cursorY = 7;
					offsetY = 0;
					for (int i = 8; i < 15; i++) {
						--cursorY;
						scrollVertical(true);
					}
				} else {
					cursorY = 0;
				}
			} else {
				if(canScrollY){
					scrollVertical(false);
				}
			}
			GameCanvas.requestRepaint();
			break;
		}
		case 2: {
			if(!gameStarted) break;
			--cursorX;
			if (cursorX < 0) {
				if(canScrollX){
					cursorX = 7;
					offsetX = 0;
					for (int i = 8; i < 15; i++) {
						++cursorX;
						scrollHorizontal(false);
					}
				} else {
					cursorX = 14;
				}
			} else {
				if(canScrollX){
					scrollHorizontal(true);
				}
			}
			GameCanvas.requestRepaint();
			break;
		}
		case 3: {
			if(!gameStarted) break;
			++cursorX;
			if (cursorX > 14) {
				if(canScrollX){
					cursorX = 7;
					offsetX = 0;
					for (int i = 8; i < 15; i++) {
						--cursorX;
						scrollHorizontal(true);
					}
				} else {
					cursorX = 0;
				}
			} else {
				if(canScrollX){
					scrollHorizontal(false);
				}
			}
			GameCanvas.requestRepaint();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * handlePointer
	 */
	public final void handlePointer(int x, int y) {
		if(!ready) return;
		if(!isInputActive()){
			int sw = screenWidth();
			int sh = screenHeight();
	
			// Board size
			int BOARD_IMG_W = boardImage.getWidth();
			int BOARD_IMG_H = boardImage.getHeight();
			int stoneSize = stoneImage.getHeight();
	
			// Space taken by the top bar or the side panel, as in drawScreen
			int yOff = layoutMode == 0 ? 18 : 0;
			int xOff = layoutMode == 0 ? 0 : UiAssets.avatarSize + 4;
			// Board position on the screen
			int sx = ((sw + xOff - BOARD_IMG_W) >> 1) + 4 + offsetX * cellSize;
			int sy = ((sh + yOff - BOARD_IMG_H) >> 1) + 4 + offsetY * cellSize;
	
			// Integer division rounds toward zero, so a tap just left of or above the board still
			// gives grid 0; the hit test then checks that it is within a stone's size of the cell.
			int gridX = (x - sx) / cellSize;
			int gridY = (y - sy) / cellSize;
			if (gridX >= 0 && gridX < 15 && 
				gridY >= 0 && gridY < 15) {
				if (GeomUtil.contains(x, y, sx + gridX * cellSize, sy + gridY
						* cellSize, stoneSize, stoneSize)) {
					cursorX = gridX;
					cursorY = gridY;
					onSelect();
				}
			}			
		}
		super.handlePointer(x, y);
		
	}

	/**
	 * onSelect
	 */
	protected final void onSelect() {
		super.onSelect();
		// A stone is placed only while not watching another player, not locked, it is our turn
		// (turnIndex 0) and the table is playing (phase 1).
		if(watchedId != -1 || waitingServer || turnIndex !=0 || phase != 1 )
			return;
		// An occupied cell is ignored; only -1 counts as empty.
		if(board.getCell(cursorX, cursorY)!=-1) return;
		if(vsMachine){
			turnIndex = 1;
		}else{
			waitingServer = true;
			roundActive = false;
		}

		if (localColor == 0){
			board.place(cursorX, cursorY, 0);
		}else{
			board.place(cursorX, cursorY, 1);
		}	
		lastX = cursorX;
		lastY = cursorY;
		GameCanvas.requestRepaint();
		int winLine = board.findFive(cursorX, cursorY);
		int flags = 0;
		// Verify line
		if (winLine != -1 || board.isFull()) {
			flags = 4;
		}
		byte[] data = new byte[] { (byte) cursorX, (byte) cursorY };
		GameCanvas.connection.send(flags, data, requestId);
		if(undoCooldown > 0){
			--undoCooldown;
		}
		// Item 5 (undo) comes back only while fewer than 3 undos were asked and the cooldown is over.
		if(undoRequests<3 && undoCooldown == 0){
			if(!vsMachine){
				mainMenu.setItemEnabled(5,true);
			}else{
				machineMenu.setItemEnabled(5,true);
			}
		}
		if((flags & 0x00000004) == 0x00000004){// game over
			secondsLeft = 0;
			timerRunning = false;
			timeLeftMs = 0;
			waitingServer=true;
			if (winLine != -1) {
				// Report the winning line
				byte[] line = new byte[3];
				line[0] = (byte) winLine;
				line[1] = (byte) (winLine >> 8);
				line[2] = (byte) (winLine >> 16);
				GameCanvas.connection.send(1, 1, line);
			}
			else if(board.isFull()){
				// Board full: draw
				GameCanvas.connection.send(2, 0, new byte[0]);
			}
		}
		
	}// end :: onSelect

	/**
	 * onServerMessage
	 */
	public final void onServerMessage(int id, int flags, byte[] data, int seq) {
		
		// Invalid data
		if (data == null || data.length < 2
				|| data[0] < 0 || data[0] >= 15
				|| data[1] < 0 || data[1] >= 15)
			return;
		requestId = seq;
		// Myself
		if (id == GameCanvas.currentUser.id) {
			waitingServer = false;
			roundActive = true;
			secondsLeft =  turnLimitMs/1000;
			timeLeftMs =  turnLimitMs;
			
			turnIndex = 1;
		} else {
			secondsLeft = 20;
			timeLeftMs = 20000;
			int moveX = data[0];
			int moveY = data[1];
			if (id == watchedId && id !=-1){
				turnIndex = 1;
			}else
				turnIndex = 0;
			
			if(watchedId == -1){
				// A final move is not acknowledged.
				if((flags & 0x00000004) !=0x00000004){// not a final move
					// Acknowledge the move
					GameCanvas.connection.sendAck(seq);
				}
				// An opponent's stone takes the colour opposite ours, 1-localColor; when
				// watching, the watched player's stones take ours.
				board.place(moveX, moveY, 1-localColor);
			}else if(id == watchedId){
				board.place(moveX, moveY, localColor);
			}else{
				board.place(moveX, moveY, 1-localColor);
			}
			// The cursor walks one cell at a time so scrolling follows it to the new stone.
			while (this.cursorX < moveX) {
				this.cursorX++;
				scrollHorizontal(false);
			}
			while (this.cursorX > moveX) {
				this.cursorX--;
				scrollHorizontal(true);
			}
			while (this.cursorY < moveY) {
				this.cursorY++;
				scrollVertical(false);
			}
			while (this.cursorY > moveY) {
				this.cursorY--;
				scrollVertical(true);
			}
			lastX = moveX;
			lastY = moveY;
			// Only the host checks for a win or a draw after an opponent's move and reports it.
			if(vsMachine){
				int winLine;
				// Verify line
				if( ( winLine = board.findFive(moveX, moveY)) != -1) {
					//Stop turn
					secondsLeft = 0;
					timerRunning = false;
					timeLeftMs = 0;
					waitingServer = true;
					// Report the winning line
					byte[] line = new byte[3];
					line[0]= (byte) winLine;
					line[1]= (byte) (winLine >> 8);
					line[2]= (byte) (winLine >> 16);
					GameCanvas.connection.send(0, 1, line);
				}
				else if(board.isFull()){
					//Stop turn
					secondsLeft = 0;
					timerRunning = false;
					timeLeftMs = 0;
					waitingServer = true;
					// Board full: draw
					GameCanvas.connection.send(2, 0, new byte[0]);
				}
			}
		}
		GameCanvas.requestRepaint();
		super.onServerMessage(id, flags, data, seq);
	}// end :: onServerMessage

	/**
	 * refreshPlayingMenu
	 */
	public final void refreshPlayingMenu() {
		setSoftKeys(1, -1, 1, "Menu", "", "");
	}

	/**
	 * prepareTurn
	 */
	public final void prepareTurn() {
		super.prepareTurn();
		int size = seats.size();
		for (int i = 0; i < size; i++) {
			Seat seat = (Seat) seats.elementAt(i);
			// Only the low four bits of each seat's flags are kept.
			seat.state &= 0xf;
		}
		if(phase ==1){
			//Reload last status of the Game
			lastX = tableState[0];
			lastY = tableState[1];
			board.load(tableState);
			if(side == 1){
				localColor = 0;
			}else{
				localColor = 1;
			}
			GameCanvas.requestRepaint();
		}
	}// end :: prepareTurn

	/**
	 * onUndoTaken
	 */
	protected final void onUndoTaken(int id) {
		secondsLeft=  turnLimitMs/1000;
		timeLeftMs=  turnLimitMs;
		// Undo counts depend on whose turn was shown, so the removed stones bring the board back
		// to the start of that turn.
		if(watchedId == -1){
			if(turnIndex ==0){
				board.undo(2);
			}else{
				board.undo(1);
			}
			turnIndex = 0;
		} else if (watchedId == id) {
			if(turnIndex== 0){
				board.undo(1);
			}else{
				board.undo(2);
			}
			turnIndex = 1;
		} else {
			if(turnIndex== 0){
				board.undo(2);
			}else{
				board.undo(1);
			}
			turnIndex = 0;
		}
		lastX = -1;
		lastY = -1;
		super.onUndoTaken(id);
	}// end :: onUndoTaken

	/**
	 * onOpponentUndo
	 */
	public final void onOpponentUndo(int id) {
		secondsLeft =  turnLimitMs/1000;
		timeLeftMs = turnLimitMs;
		if((turnIndex == 0)){
			board.undo(1);
		}else{
			board.undo(2);
		}
		turnIndex = 1;
		lastX = -1;
		lastY = -1;
		super.onOpponentUndo(id);
	}// end :: onOpponentUndo

	/**
	 * onSeatChange
	 */
	public final void onSeatChange(int leaverId, int hostId, byte[] data) {
		gameStarted = false;
		timerRunning =false;
		super.onSeatChange(leaverId, hostId, data);
		GameCanvas.requestRepaint();
	}

	/**
	 * markReady
	 */
	protected final void markReady() {
		// The stones are chosen first, so layoutMode and the scroll flags are the board's choice.
		int stoneImageId = selectSprite(2, 0).imageId;
		Layout layout =  selectSprite(1, 1);
		// The cell size is read from the first byte of the chosen board layout.
		cellSize = layout.data[0];
		showTopBar = layoutMode == 0;
		ready = false;
		// Images are loaded only once; ready turns true only when both have loaded.
		if (boardImage == null) boardImage = ImageCache.getInstance().getImage(layout.imageId, (byte) 9);
		if (stoneImage == null)	stoneImage = ImageCache.getInstance().getImage(stoneImageId, (byte) 9);
		if (boardImage != null && stoneImage != null) ready = true;
	}// end :: markReady
	
	/**
	 * Picks the layout whose size fits best into the given area
	 * @param vec the candidate layouts
	 * @param width the available width
	 * @param height the available height
	 * @param sizeOffset the offset of the size in the layout data
	 * @return the best fitting layout, or the closest one if none fits
	 */
	private static	Layout pickClosest(Vector vec, int width, int height, int sizeOffset) {
		// Only the smaller side counts, since the board is square.
		int maxSize = Math.min(width, height);
		int bestFit = -1, closest = -1;
		int bestFitGap = 0xffff, closestGap = 0xffff;
		for (int k = 0; k < vec.size(); k++) {
			Layout layout = (Layout) vec.elementAt(k);
			// The size is a big-endian 16-bit value at offsets sizeOffset and sizeOffset+1.
			int size = layout.data[sizeOffset] << 8 | (layout.data[sizeOffset + 1] & 0xff);
			// The largest size that fits is preferred, and ties go to the later entry; if nothing
			// fits, the closest size is used. An empty list throws.
			if (maxSize >= size && bestFitGap >= maxSize - size) {
				bestFitGap = maxSize - size;
				bestFit = k;
			} else if (closestGap >= Math.abs(maxSize - size)) {
				closestGap = Math.abs(maxSize - size);
				closest = k;
			}
		}
		return (Layout) vec
				.elementAt(bestFit != -1 ? bestFit : closest);
	}

	/**
	 * Chooses between the top bar layout and the side panel layout
	 * @param group the layout group
	 * @param sizeOffset the offset of the size in the layout data
	 * @return the chosen layout
	 */
	private Layout selectSprite(int group, int sizeOffset) {
		int w = screenWidth();
		int h = screenHeight();
		Vector vec = GameCanvas.getLayouts(group);
		Layout layout = pickClosest(vec, w, h - 18, sizeOffset);
		int topSize = layout.data[sizeOffset] << 8
				| (layout.data[sizeOffset + 1] & 0xff);
		Layout sideLayout = pickClosest(vec, w - UiAssets.avatarSize
				- 3, h, sizeOffset);
		int sideSize = sideLayout.data[sizeOffset] << 8
				| (sideLayout.data[sizeOffset + 1] & 0xff);
		layoutMode = 0;
		canScrollX = false;
		canScrollY = false;
		
		// When both layouts fit, the side panel is chosen when it leaves no more spare room than
		// the top bar does, so the larger board wins.
		if (topSize <= w && topSize <= h - 18
				&& sideSize <= w - UiAssets.avatarSize - 3
				&& sideSize <= h) {
			if (Math.max(w - topSize, h - 18 - topSize) 
					>= Math.max(w - UiAssets.avatarSize - 3 - sideSize,
							h - sideSize)) {
				layout = sideLayout;
				layoutMode = 1;
			}
		} else if (sideSize <= w - UiAssets.avatarSize - 3
				&& sideSize <= h) {
			layout = sideLayout;
			layoutMode = 1;
		} else {
			if(topSize > w){
				canScrollX = true;
			}
			if (topSize > h - 18){
				canScrollY = true; 
			}
		}
		return layout;
	}// end :: selectSprite

}// end :: BoardScreen
