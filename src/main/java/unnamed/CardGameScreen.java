/*
 * Runs a turn-based card table: the local hand in cards, the play to beat in tableCards and
 * lastPlay, and the turn order in the inherited activeIds list. Keys and taps move a cursor,
 * select cards or enter a move mode that reorders the hand. onSelect sorts a copy of the selected
 * cards, checks it through the pickPlay and isValidPlay hooks, sends it with playCards and sets
 * waitingServer until onServerMessage handles the reply. onServerMessage handles passes and plays,
 * advances turnIndex through nextPlayerIndex, clears the table when the turn reaches
 * nextPlayerId's seat, and ranks seats that run out of cards.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.Seat;

public class CardGameScreen extends vn.com.garvador.bigone.GameTable
{
    /**
     * The local player's hand. Bit 0x1 of a card's flags marks it selected for play and bit 0x2
     * marks the card being moved; onSelect gathers the 0x1 cards.
     */
    protected Vector cards;
    /**
     * Index into cards of the highlighted card; key moves wrap it, and it returns to 0 when the
     * hand shrinks after a local play.
     */
    private int cursor;
    /**
     * The last play on the table, the one to beat; set to -1 whenever the table is cleared. The
     * pass branch of onServerMessage removes the current seat from the active list only while
     * this is not -1.
     */
    protected int lastPlay;
    /**
     * Id of the seat that leads once the table clears; refillActiveIds moves turnIndex to it, and
     * setNextPlayer updates it when a seat runs out of cards.
     */
    protected int nextPlayerId;
    /**
     * Cards of the play to beat; onServerMessage reads its size as the number of cards just
     * played.
     */
    protected Vector tableCards;
    /**
     * Index of the card in move mode, or -1; while set, the left and right keys swap that card
     * with a neighbour instead of only moving the cursor.
     */
    private int moveIndex;
    /**
     * Sort direction handed to sortCards; handleFireAction flips it on each call.
     */
    private boolean sortAscending;

    public CardGameScreen()
    {
        autoTimeout = false;
        // The 20-second limit matches the 20 seconds and 20000 ms that onServerMessage and
        // onSeatChange reset the timer to.
        turnLimitMs = 20000;
        warnMs = 7000;
        cards = new Vector();
    }

    public final void onShow()
    {
        super.onShow();
        cursor = 0;
        moveIndex = -1;
        sortAscending = true;
        mainMenu.setItemEnabled(5, false);
        mainMenu.setItemEnabled(6, false);
        mainMenu.setItemEnabled(7, false);
    }

    public final void resetRound()
    {
        super.resetRound();
        cursor = 0;
        // -1 marks an empty table with nothing to beat.
        lastPlay = -1;
        nextPlayerId = -1;
        tableCards = new Vector();
        moveIndex = -1;
        sortAscending = true;
    }

    protected void sortCards(Vector cards, boolean flag)
    {
    }

    protected int pickPlay(Vector cards)
    {
        return -1;
    }

    public final void endGame()
    {
        // For result type 3 the winner found by findWinner gets a seat message before the hands
        // are handled.
        if (resultType == 3) {
            final Seat winner = findWinner();
            if (winner != null) {
                showSeatMessage(winner, "Tới trắng!");
            }
        }
        // Each seat's hand bytes are decoded, sorted with the sortCards hook and encoded back, so
        // super.endGame sees them in sorted order.
        final int size = seats.size();
        for (int i = 0; i < size; ++i) {
            final Seat seat = (Seat) seats.elementAt(i);
            if (seat.data != null && seat.data.length > 0) {
                final Vector hand = Card.fromBytes(seat.data);
                sortCards(hand, true);
                seat.data = Card.toBytes(hand);
            }
        }
        super.endGame();
    }

    /**
     * Cancel is a pass; passTurn ignores it while a request is pending.
     */
    public final void handleCancel() {
        passTurn();
    }

    protected final void drawScreen(final Graphics graphics) {
        final int width = screenWidth();
        final int height = screenHeight();
        // The top 20 pixels stay outside the clip while seats and cards are drawn; the full clip
        // is restored at the end.
        graphics.setClip(0, 20, width, height - 20);
        drawSeats(graphics, false);
        for (int size = seats.size(), i = 0; i < size; ++i) {
            final int[] seatPosition = seatPosition(i);
            final Seat seat = (Seat) seats.elementAt(i);
            // For other seats during play, data holds one byte, the count of cards left, which
            // is drawn in a red badge. Index 0 is the local seat and is skipped unless spectating.
            if ((i > 0 || watchedId != -1) && seat.state == 2 && seat.data != null && seat.data.length == 1) {
                // The badge sits 4 pixels right of the seat point when seatPosition[2] is 0, else
                // 20 pixels to its left; the rank frame below follows the same left or right rule.
                final int badgeX = (seatPosition[2] == 0) ? (seatPosition[0] + 4) : (seatPosition[0] - 20);
                final int badgeY = seatPosition[1];
                graphics.setColor(16711680);
                graphics.fillArc(badgeX, badgeY, 16, 16, 0, 360);
                graphics.setColor(16777215);
                graphics.drawArc(badgeX, badgeY, 16, 16, 0, 360);
                vn.com.garvador.bigone.GameCanvas.numberFont.drawString(graphics, new StringBuffer().append(seat.data[0]).append("").toString(), badgeX + 8, badgeY + 10, Graphics.VCENTER | Graphics.HCENTER);
            }
            if (seat.rank > 0) {
                GeomUtil.drawFrame(graphics, (seatPosition[2] == 0) ? (seatPosition[0] + 2) : (seatPosition[0] - 2 - 30), seatPosition[1], Graphics.TOP | Graphics.LEFT, vn.com.garvador.bigone.GameCanvas.rankImage, seat.rank - 1, 4);
            }
            // In phase 2 the other seats' data holds whole hands, which are drawn at each seat's
            // position.
            if (phase == 2 && (i > 0 || watchedId != -1) && seat.data != null && seat.data.length > 0) {
                Card.drawCards(graphics, seat.position, 0, Card.fromBytes(seat.data), -1);
            }
        }
        final int tableCount;
        // Card.layout returns the step between cards in [0] and the x of the first card in [1];
        // table cards are centred vertically.
        final int[] tableLayout = Card.layout(tableCount = tableCards.size());
        for (int j = 0; j < tableCount; ++j) {
            final Card card;
            (card = (Card) tableCards.elementAt(j)).draw(graphics, tableLayout[1] + j * tableLayout[0], height - Card.cardHeight >> 1, false);
        }
        Card.drawCards(graphics, 1, 0, cards, cursor);
        if (moveIndex != -1) {
            int arrowY;
            // With room for more than three card heights plus 40, the arrows sit one card height
            // above the bottom: height 320 and cardHeight 60 give 280 > 180 and arrowY 260.
            // Otherwise they go 25 pixels below the centred table row.
            if (height - 40 > 3 * Card.cardHeight) {
                arrowY = height - Card.cardHeight;
            }
            else {
                arrowY = (height + Card.cardHeight >> 1) + 25;
            }
            final int[] handLayout;
            // The left arrow ends 1 pixel left of the moving card's slot and shows only when a
            // left neighbour exists; the right arrow starts one step plus 2 further right and
            // needs a right neighbour.
            int arrowX = (handLayout = Card.layout(cards.size()))[1] + moveIndex * handLayout[0] - 1;
            if (moveIndex > 0) {
                graphics.drawImage(Card.leftArrow, arrowX, arrowY, Graphics.TOP | Graphics.RIGHT);
            }
            arrowX += handLayout[0] + 2;
            if (moveIndex < cards.size() - 1) {
                graphics.drawImage(Card.rightArrow, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The turn badge shows only in phase 1 on the local seat's turn and never while
        // spectating.
        if (phase == 1 && turnIndex == 0 && watchedId == -1) {
            drawTurnBadge(graphics);
        }
        graphics.setClip(0, 0, width, height);
    }

    protected boolean canAutoPlay()
    {
        return false;
    }

    public final void handleKey(final int key) {
        super.handleKey(key);
        // While the base input is active, keys go there and the hand ignores them.
        if (isInputActive()) {
            return;
        }
        if (cards == null || cards.size() == 0) {
            return;
        }
        switch (key) {
        // Key 2 moves left: in move mode the card swaps with its left neighbour and the cursor
        // follows, stopping at index 0; otherwise the cursor wraps, so with 5 cards index 0 goes
        // to 4.
        case 2: {
            if (!gameStarted || waitingServer) {
                return;
            }
            if (moveIndex != -1) {
                if (moveIndex > 0) {
                    final Card card = (Card) cards.elementAt(moveIndex);
                    final Card card2 = (Card) cards.elementAt(moveIndex - 1);
                    cards.setElementAt(card2, moveIndex);
                    cards.setElementAt(card, moveIndex - 1);
                    --moveIndex;
                    --cursor;
                }
            }
            else {
                --cursor;
                if (cursor < 0) {
                    cursor = cards.size() - 1;
                }
            }
            vn.com.garvador.bigone.GameCanvas.requestRepaint();
            break;
        }
        // Key 3 mirrors key 2 to the right, stopping at the last card in move mode and wrapping to
        // 0 otherwise.
        case 3: {
            if (!gameStarted || waitingServer) {
                return;
            }
            if (moveIndex != -1) {
                if (moveIndex < cards.size() - 1) {
                    final Card card = (Card) cards.elementAt(moveIndex);
                    final Card card2 = (Card) cards.elementAt(moveIndex + 1);
                    cards.setElementAt(card2, moveIndex);
                    cards.setElementAt(card, moveIndex + 1);
                    ++moveIndex;
                    ++cursor;
                }
            }
            else {
                ++cursor;
                if (cursor > cards.size() - 1) {
                    cursor = 0;
                }
            }
            vn.com.garvador.bigone.GameCanvas.requestRepaint();
            break;
        }
        case 0: {
            if (!gameStarted || waitingServer) {
                return;
            }
            final Card card;
            // Key 0 selects a plain card, or ends move mode on the moving card; on a card already
            // selected it does nothing.
            if (((card = (Card) cards.elementAt(cursor)).flags & 0x3) == 0x0) {
                card.flags |= 0x1;
            }
            else if ((card.flags & 0x2) == 0x2) {
                card.flags &= 0xFFFFFFFD;
                moveIndex = -1;
            }
            refreshMenu();
            vn.com.garvador.bigone.GameCanvas.requestRepaint();
            break;
        }
        case 1: {
            if (!gameStarted || waitingServer) {
                return;
            }
            final Card card;
            // Key 1 starts move mode on a plain card only when no card is selected and the hand
            // has at least two cards; on a selected card it clears the selection.
            if (((card = (Card) cards.elementAt(cursor)).flags & 0x3) == 0x0) {
                if (!hasSelectedCard() && cards.size() > 1) {
                    card.flags |= 0x2;
                    moveIndex = cursor;
                }
            }
            else if ((card.flags & 0x1) == 0x1) {
                card.flags &= 0xFFFFFFFE;
            }
            refreshMenu();
            vn.com.garvador.bigone.GameCanvas.requestRepaint();
            break;
        }
        }
    }

    public final void handlePointer(final int x, final int y) {
        if (!isInputActive()) {
            final int height = screenHeight();
            final int size = cards.size();
            int handY;
            // The hand's top edge uses the same room test as the move arrows: height 320 and
            // cardHeight 60 put it at 240.
            if (height - 40 > 3 * Card.cardHeight) {
                handY = height - 20 - Card.cardHeight;
            }
            else {
                handY = (height + Card.cardHeight >> 1) + 5;
            }
            final int[] layout = Card.layout(size);
            // Taps count only inside the hand row and above the bottom 20 pixels, once the game
            // has started.
            if (size > 0 && gameStarted && y >= handY && y <= handY + Card.cardHeight && y <= height - 20) {
                boolean hit = false;
                int index = 0;
                // A zero step puts every card at one x, so only the first card's width is tested.
                if (layout[0] == 0) {
                    if (x >= layout[1] && x <= layout[1] + Card.cardWidth) {
                        hit = true;
                        index = 0;
                    }
                }
                else if ((index = (x - layout[1]) / layout[0]) >= 0 && index < size - 1) {
                    hit = true;
                }
                else if (index >= size - 1 && x <= layout[1] + (size - 1) * layout[0] + Card.cardWidth) {
                    hit = true;
                    index = size - 1;
                }
                // card is read at the old cursor before it moves: tapping a selected card again
                // deselects it, a moving card ends move mode, and otherwise the tapped card is
                // selected, adding to any selection.
                final Card card = (Card) cards.elementAt(cursor);
                final int previous = cursor;
                if (hit) {
                    cursor = index;
                    if ((card.flags & 0x1) == 0x1 && previous == cursor) {
                        card.flags &= 0xFFFFFFFE;
                    }
                    else if ((card.flags & 0x2) == 0x2) {
                        card.flags &= 0xFFFFFFFD;
                        moveIndex = -1;
                    }
                    else {
                        ((Card) cards.elementAt(cursor)).flags |= 0x1;
                    }
                    refreshMenu();
                    vn.com.garvador.bigone.GameCanvas.requestRepaint();
                }
            }
        }
        // The base handler gets every tap, hit or not.
        super.handlePointer(x, y);
    }

    protected final synchronized void onSelect() {
        super.onSelect();
        // Plays are sent only on the local seat's turn in phase 1, never while spectating or
        // waiting for the server.
        if (watchedId != -1 || waitingServer || turnIndex != 0 || phase != 1) {
            return;
        }
        final Vector selected = new Vector();
        for (int size = cards.size(), i = 0; i < size; ++i) {
            final Card card;
            if (((card = (Card) cards.elementAt(i)).flags & 0x1) == 0x1) {
                selected.addElement(card);
            }
        }
        // In move mode the select action only ends the move, without playing.
        if (moveIndex != -1) {
            final Card card2 = (Card) cards.elementAt(moveIndex);
            card2.flags &= 0xFFFFFFFD;
            moveIndex = -1;
            vn.com.garvador.bigone.GameCanvas.requestRepaint();
            return;
        }
        // With no card selected, select asks to confirm a pass in dialog 16.
        if (selected.size() == 0) {
            vn.com.garvador.bigone.GameCanvas.showDialog(16, "Bạn muốn bỏ lượt?", this);
            return;
        }
        // The play is checked on a sorted copy whose cards carry no flags, so the hooks see it
        // ordered by rank and suit.
        final Vector sortedCopy = sortedCopy(selected);
        final int pickPlay = pickPlay(sortedCopy);
        if (isValidPlay(pickPlay, sortedCopy)) {
            // Blocks further input until the server's turn message arrives and clears
            // waitingServer.
            waitingServer = true;
            roundActive = false;
            this.playCards(pickPlay, sortedCopy);
            refreshMenu();
            vn.com.garvador.bigone.GameCanvas.requestRepaint();
            return;
        }
        // A rejected play leaves the selection in place and shows a message at the local seat.
        showSeatMessage((Seat) seats.elementAt(0), "Đánh bài không hợp lệ!");
    }

    protected final synchronized void handleFireAction() {
        super.handleFireAction();
        if (phase != 1 || watchedId != -1) {
            return;
        }
        // Each call flips the sort direction, so repeated presses alternate the hand's order.
        sortAscending = !sortAscending;
        sortCards(cards, sortAscending);
        // The sorted hand holds new cards with no flags, so a card being moved is moved no more.
        moveIndex = -1;
        refreshMenu();
        vn.com.garvador.bigone.GameCanvas.requestRepaint();
    }

    private boolean hasSelectedCard()
    {
        int size = cards.size();
        for (int i = 0; i < size; i++) {
            if ((((Card) cards.elementAt(i)).flags & 1) == 1) {
                return true;
            }
        }
        return false;
    }

    protected boolean isValidPlay(int move, Vector play)
    {
        return true;
    }

    public final void onServerMessage(int seatId, int flags, byte[] data, int reqId)
    {
        // A message with no data is ignored completely, including the base handler.
        if (data == null) {
            return;
        }
        // The request id is kept for later sendAck and passTurn calls, and the turn timer restarts
        // at 20 seconds.
        requestId = reqId;
        secondsLeft = 20;
        timeLeftMs = 20000;
        // Bit 1 of flags marks a pass; any other message carries a played set.
        if ((flags & 1) == 1) {
            appendSeatText(seatId, "Bỏ lượt");
            CardGameScreen game = this;
            // A pass arriving on the local turn answers the local request, so input is unblocked.
            if (turnIndex == 0) {
                game.waitingServer = false;
                game.roundActive = true;
            }
            // The next index is found before the current seat leaves activeIds; nextPlayerIndex
            // looks up the current id, and once it was removed the entry after the first would be
            // chosen instead.
            int nextIndex = game.nextPlayerIndex();
            if (game.lastPlay != -1) {
                game.removeActiveId(((Seat) game.seats.elementAt(game.turnIndex)).id);
            }
            game.turnIndex = nextIndex;
            // When the turn reaches nextPlayerId's seat or no one is left in the order, the table
            // clears and refillActiveIds rebuilds the order and moves turnIndex to that seat,
            // overriding nextIndex.
            if (game.nextPlayerId == ((Seat) game.seats.elementAt(nextIndex)).id || game.activeIds.size() <= 0) {
                game.tableCards.removeAllElements();
                game.lastPlay = -1;
                game.refillActiveIds();
            }
        } else {
            // The size is read after the onMessage hook runs and is used as the count of cards in
            // this play.
            onMessage(seatId, data);
            Seat seat = findSeatById(seatId);
            int length = tableCards.size();
            if (seatId == vn.com.garvador.bigone.GameCanvas.currentUser.id) {
                // The local hand loses each played card, and the cursor returns to 0 so it stays
                // in range of the smaller hand.
                cursor = 0;
                for (int i = 0; i < length; i++) {
                    Card.removeFrom((Card) tableCards.elementAt(i), cards);
                }
                waitingServer = false;
                roundActive = true;
            }
            int nextIndex = nextPlayerIndex();
            // Same round-end test as the pass branch, run before the player can be removed for
            // running out.
            if (nextPlayerId == ((Seat) seats.elementAt(nextIndex)).id || activeIds.size() <= 0) {
                tableCards.removeAllElements();
                lastPlay = -1;
                refillActiveIds();
            }
            if (seat != null) {
                boolean out;
                if (seatId == vn.com.garvador.bigone.GameCanvas.currentUser.id) {
                    out = cards.size() == 0;
                } else {
                    // Other seats keep only a count in data[0], which is reduced by the number
                    // of cards played; reaching 0 means that seat is out.
                    seat.data[0] -= length;
                    out = seat.data[0] == 0;
                }
                // A seat that ran out leaves the turn order and gets its rank, and the lead passes
                // to the next seat after it with state 2.
                if (out) {
                    removeActiveId(seatId);
                    // Bit 4 of flags is passed to assignRank and also stops the turn notice
                    // below.
                    assignRank(turnIndex, (flags & 4) == 4);
                    setNextPlayer(seatId);
                }
            }
            onTurnEnd(seat, flags);
            turnIndex = nextIndex;
            // The ack for the request goes out only when the turn lands on the local seat, not
            // spectating, and bit 4 of flags is clear.
            if (turnIndex == 0 && watchedId == -1 && (flags & 4) != 4) {
                vn.com.garvador.bigone.GameCanvas.connection.sendAck(reqId);
            }
        }
        refreshMenu();
        vn.com.garvador.bigone.GameCanvas.requestRepaint();
        // The base handler runs last, after turnIndex already points to the next player.
        super.onServerMessage(seatId, flags, data, reqId);
    }

    /**
     * Returns the seat index after the current player in activeIds, wrapping around. With one id
     * or none, the current index is returned unchanged. If the current id is not found, the entry
     * after the first is used.
     */
    private int nextPlayerIndex() {
        int currentId = ((Seat) seats.elementAt(this.turnIndex)).id;
        int size;
        if ((size = activeIds.size()) > 1) {
            int position = 0;
            for (int i = 0; i < size; i++) {
                if (((Integer) activeIds.elementAt(i)).intValue() == currentId) {
                    position = i;
                    break;
                }
            }
            int next = position + 1;
            if (next == size) {
                next = 0;
            }
            // With activeIds 7, 3, 9 and current id 9: position 2, next 3 wraps to 0, so the seat
            // index of id 7 is returned.
            return indexOfSeat((Integer) activeIds.elementAt(next));
        }
        return this.turnIndex;
    }

    private void setNextPlayer(int seatId) {
        // Seats are walked circularly from the one after seatId; with 4 seats and seatId at index
        // 3 the order tested is 0, 1, 2, 3. The first with state 2 becomes nextPlayerId; with none
        // it is left as it was.
        int index = indexOfSeat(seatId);
        int seatCount = seats.size();
        for (int i = 0; i < seatCount; i++) {
            if (++index == seatCount) {
                index = 0;
            }
            Seat seat;
            if ((seat = (Seat) seats.elementAt(index)).state == 2) {
                nextPlayerId = ((Seat) seats.elementAt(index)).id;
                return;
            }
        }
    }

    public final void startGame() {
        super.startGame();
        // The turn order is rebuilt first, then nextPlayerId is set to the seat whose turn it is.
        refillActiveIds();
        nextPlayerId = ((Seat) seats.elementAt(turnIndex)).id;
        // canAutoPlay is false here; a subclass returning true stops the timer, blocks input and
        // sends a request with an empty payload at once.
        if (canAutoPlay()) {
            secondsLeft = 0;
            timerRunning = false;
            timeLeftMs = 0;
            waitingServer = true;
            vn.com.garvador.bigone.GameCanvas.connection.send(1, 3, new byte[0]);
        }
    }

    public final void refreshPlayingMenu() {
        // An empty hand shows only the Menu key.
        if (cards.size() == 0) {
            setSoftKeys(1, -1, "Menu", "");
            return;
        }
        if (hasSelectedCard()) {
            if (!waitingServer) {
                // The play and pass soft keys appear only on the local player's turn
                // (turnIndex 0).
                setSoftKeys(1, 1, (turnIndex == 0) ? 1 : -1, "Menu", "Xếp bài", (turnIndex == 0) ? "Đánh" : "");
                return;
            }
            setSoftKeys(1, -1, 1, "Menu", "", "Đợi ...");
            return;
        } else {
            // In move mode only Menu and the sort key remain, so nothing can be played until the
            // move ends.
            if (moveIndex != -1) {
                setSoftKeys(1, 1, "Menu", "Xếp bài");
                return;
            }
            if (waitingServer) {
                setSoftKeys(1, -1, 1, "Menu", "", "Đợi ...");
                return;
            }
            setSoftKeys(1, 1, (turnIndex == 0) ? 1 : -1, "Menu", "Xếp bài", (turnIndex == 0) ? "Bỏ lượt" : "");
        }
    }

    public final synchronized void passTurn() {
        // While a request is pending a second pass is dropped; waitingServer clears when
        // onServerMessage sees the pass on the local turn.
        if (waitingServer) {
            return;
        }
        waitingServer = true;
        roundActive = false;
        // The pass is an empty payload tied to the last request id from the server.
        vn.com.garvador.bigone.GameCanvas.connection.send(1, new byte[0], requestId);
        refreshMenu();
        vn.com.garvador.bigone.GameCanvas.requestRepaint();
    }

    public static Vector sortedCopy(Vector vector) {
        int size = vector.size();
        Vector out = new Vector();
        for (int i = 0; i < size; i++) {
            Card card;
            // Each card is copied with flags 0, so the originals keep their selection bits.
            out.addElement(new Card((card = (Card) vector.elementAt(i)).rank, card.suit, (byte) 0));
        }
        for (int i = 0; i < size - 1; i++) {
            for (int j = i + 1; j < size; j++) {
                Card card;
                Card card2;
                // Exchange sort by the key 4 × rank + suit; with suits below 4 this orders by
                // rank, then suit. Rank 3 suit 2 gives 14 and rank 3 suit 1 gives 13, so the
                // suit-1 card comes first.
                if ((4 * (card = (Card) out.elementAt(i)).rank + card.suit > 4 * (card2 = (Card) out.elementAt(j)).rank + card2.suit)) {
                    out.setElementAt(card2, i);
                    out.setElementAt(card, j);
                }
            }
        }
        return out;
    }

    public final void prepareTurn() {
        super.prepareTurn();
        int size = seats.size();
        if (phase == 1) {
            activeIds = new Vector();
            for (int i = 0; i < size; ++i) {
                Seat seat = (Seat) seats.elementAt(i);
                // Bit 0x80 of a seat's state marks it for the turn order; every bit above the low
                // four is cleared in the next loop.
                if ((seat.state & 0x80) == 128) {
                    activeIds.addElement(new Integer(seat.id));
                }
            }
            tableCards = new Vector();
            // A non-empty tableState is handed to the onData hook to rebuild the table; otherwise
            // the table starts empty.
            if (tableState.length > 0) {
                onData(tableState);
            } else {
                lastPlay = -1;
            }
        }

        for (int i = 0; i < size; ++i) {
            Seat seat = (Seat) seats.elementAt(i);
            seat.state &= 0xF;
        }

        // In phase 0, unless spectating, the hand is decoded from seat 0's data and sorted; in
        // every other case it is emptied.
        if (watchedId == -1 && phase == 0) {
            cards = Card.fromBytes(((Seat) seats.elementAt(0)).data);
            sortCards(cards, true);
            return;
        }
        cards.removeAllElements();
    }

    private void refillActiveIds()
    {
        activeIds.removeAllElements();
        int size = seats.size();
        for (int i = 0; i < size; i++) {
            Seat seat;
            // Every seat whose state is not 3 joins the order, in seat order.
            if ((seat = (Seat) seats.elementAt(i)).state != 3) {
                activeIds.addElement(new Integer(seat.id));
            }
        }
        // With a lead set, the turn jumps to that seat.
        if (nextPlayerId != -1) {
            turnIndex = indexOfSeat(nextPlayerId);
        }
    }

    public final void onSeatChange(int leaverId, int hostId, byte[] data)
    {
        // The turn holder is kept by id and turnIndex is rebuilt from it after the base handler,
        // so it follows the same seat even if seat indices shift.
        int turnId = 0;
        if (phase == 1) {
            turnId = ((Seat) seats.elementAt(turnIndex)).id;
            int nextIndex = nextPlayerIndex();
            // When the leaver held the turn, it passes to the next seat with a fresh 20-second
            // timer, and the local player acknowledges if the turn is now theirs.
            if (turnId == leaverId) {
                turnId = ((Seat) seats.elementAt(nextIndex)).id;
                secondsLeft = 20;
                timeLeftMs = 20000;
                if (turnId == vn.com.garvador.bigone.GameCanvas.currentUser.id) {
                    vn.com.garvador.bigone.GameCanvas.connection.sendAck(requestId);
                }
                // The test is activeIds.size() <= 1 here rather than <= 0 because the leaver stays
                // in the list until removeActiveId below.
                if (this.nextPlayerId == ((Seat) seats.elementAt(nextIndex)).id || activeIds.size() <= 1) {
                    lastPlay = -1;
                    tableCards.removeAllElements();
                    refillActiveIds();
                }
            }
            // If the leaver was to lead, the lead moves to the next seat after it with state 2.
            if (this.nextPlayerId == leaverId) {
                setNextPlayer(leaverId);
            }
            removeActiveId(leaverId);
        }
        super.onSeatChange(leaverId, hostId, data);
        if (phase == 1) {
            turnIndex = indexOfSeat(turnId);
            // With fewer than two active seats the game and its timer stop.
            if (countActiveSeats() < 2) {
                gameStarted = false;
                timerRunning = false;
            }
        }
        refreshMenu();
        vn.com.garvador.bigone.GameCanvas.requestRepaint();
    }

    protected void onMessage(int seatId, byte[] data)
    {
    }

    protected void onData(byte[] data)
    {
    }

    protected void playCards(int move, Vector play)
    {
    }

    protected void onTurnEnd(Seat seat, int flags)
    {
    }

    protected final void markReady() {
        // ready takes the result of Card.loadImages.
        ready = Card.loadImages();
    }
}
