/*
 * Runs a card-betting table on top of GameTable: server messages update per-seat bets, the pot and
 * the cards dealt so far, tick reveals those cards one at a time, and drawScreen paints bets,
 * coins, hands and the pot. Three Vectors, shownHands, dealtHands and bets, are indexed by seat,
 * so resetSeats, joinSeat, prepareTurn and onSeatChange each add, rebuild or remove entries
 * alongside the seats. The local player acts through onSelect, handleFireAction and onInputSubmit,
 * which only proceed on turnIndex 0 in phase 1 while waitingServer is false. Sending an action
 * sets waitingServer; a server message for the current user or the end of the reveal animation
 * clears it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.GameTable;
import vn.com.garvador.bigone.InputMode;
import vn.com.garvador.bigone.Seat;

public class GameTableScreen extends GameTable {
  /**
   * Single shared screen; getInstance creates it lazily and releaseModeResources drops it, so the
   * next getInstance builds a fresh one.
   */
  private static GameTableScreen instance;
  /**
   * Per-seat Vector of the cards currently drawn. tick fills it from dealtHands, while prepareTurn
   * in phase 1 and endGame set it directly.
   */
  private Vector shownHands;
  /**
   * Per-seat Vector of every card received. tick copies the element at index shown.size() from
   * here into shownHands until both sizes match.
   */
  private Vector dealtHands;
  /**
   * Per-seat Integer holding the total bet; -1 marks a seat with no data in prepareTurn and each
   * entry added by resetSeats or joinSeat.
   */
  private Vector bets;
  /**
   * Cards per hand. Bit 64 in onServerMessage increments it, and the end of the animation resets
   * it to seat 0's shown count. Below 3 it picks the shorter reveal delay.
   */
  private int roundCount;
  /**
   * Seat where tick's next search starts, so successive reveals go round the table rather than
   * filling one seat first.
   */
  private int currentSlot;
  private int pot;
  private String potText;
  /**
   * Drawn over the hands of folded seats; markReady loads it once and keeps it.
   */
  private Image backImage;
  private boolean animating;
  private int delayRemaining;
  /**
   * Set from bit 16 of the last bet or fold message. When false, the right soft key reads "Theo"
   * and onInputSubmit sends the exact call amount instead of the typed text.
   */
  private boolean canRaise;
  /**
   * Gates the action soft keys in refreshPlayingMenu; startGame and resetSeats set it, and
   * resetRound and prepareTurn in phase 1 clear it.
   */
  private boolean menuArmed;

  /**
   * Turn timer of 20000 with a warning at 7000 and no automatic timeout; onSeatChange restarts the
   * timer with the same 20-second value.
   */
  public GameTableScreen() {
    autoTimeout = false;
    turnLimitMs = 20000;
    warnMs = 7000;
  }

  public final void onShow() {
    // Calls super first, so the three menu items disabled next stay off after the inherited setup.
    super.onShow();
    mainMenu.setItemEnabled(5, false);
    mainMenu.setItemEnabled(6, false);
    mainMenu.setItemEnabled(7, false);
  }

  /**
   * Clears local turn state on top of the inherited reset; canRaise starts true, so the soft key
   * offers "Tố" until the server sends bit 16.
   */
  public final void resetRound() {
    super.resetRound();
    this.menuArmed = false;
    this.canRaise = true;
    this.currentSlot = 0;
    this.delayRemaining = 0;
  }

  public static GameTableScreen getInstance() {
    if(instance == null) {
      instance = new GameTableScreen();
    }

    return instance;
  }

  /**
   * Releases the card images and the instance together; a later getInstance builds a new screen,
   * and markReady loads the images again.
   */
  public static void releaseModeResources() {
    Card.releaseImages();
    instance = null;
  }

  /**
   * Runs the dealing animation: while animating, each expired delay moves exactly one card from
   * dealtHands into shownHands, and animating stops once nothing is left to move.
   */
  public final void tick(long elapsed) {
    if(this.animating) {
      if(this.delayRemaining <= 0) {
        int seatCount = this.seats.size();
        boolean advanced = false;
        // Move one pending card into view per step, rotating through the seats.
        for(int j = 0; j < seatCount; ++j) {
          Vector shown;
          Vector dealt;
          // Example: with 4 seats and currentSlot 2, seats are checked in the order 2, 3, 0, 1.
          int seat = (j + this.currentSlot) % seatCount;
          shown = (Vector)this.shownHands.elementAt(seat);
          dealt = (Vector)this.dealtHands.elementAt(seat);
          if(shown.size() >= dealt.size())
            continue;

          shown.addElement(dealt.elementAt(shown.size()));
          // currentSlot can reach seatCount here; the modulo on the next pass wraps it back to 0.
          this.currentSlot = seat + 1;
          // The first three rounds reveal every 150, later rounds every 400.
          this.delayRemaining = (roundCount < 3) ? 150 : 400;
          advanced = true;
          GameCanvas.requestRepaint();
          break;
        }

        if(!advanced) {
          // No seat had a pending card. Clearing waitingServer and refreshing the menu hands
          // control back to the player.
          this.roundCount = ((Vector)this.shownHands.elementAt(0)).size();
          this.animating = false;
          this.waitingServer = false;
          refreshMenu();
          GameCanvas.requestRepaint();
        }
      } else {
        // Counts down by the elapsed time; the value can go below zero, and the next tick treats
        // that as expired.
        this.delayRemaining = (int)((long)this.delayRemaining - elapsed);
      }
    }
    // The inherited tick runs on every call, animating or not.
    super.tick(elapsed);
  }

  /**
   * Reads each seat's result bytes: byte 0 selects one of nine rank labels (-1 shows none, unknown
   * values show an empty label), byte 1 is the card count and the cards start at byte 2. Seats
   * with null or empty data are skipped entirely.
   */
  public final void endGame() {
    int seatCount = this.seats.size();
    for(int j = 0; j < seatCount; ++j) {
      Seat playerSeat;
      if((playerSeat = (Seat)this.seats.elementAt(j)).data != null && playerSeat.data.length > 0) {
        byte labelIndex;
        if((labelIndex = playerSeat.data[0]) != -1) {
          String label = "";
          switch(labelIndex) {
            case 0:
              label = "Mậu";
              break;
            case 1:
              label = "Đôi";
              break;
            case 2:
              label = "Thú";
              break;
            case 3:
              label = "Xám cô";
              break;
            case 4:
              label = "Sảnh";
              break;
            case 5:
              label = "Thùng";
              break;
            case 6:
              label = "Cù lũ";
              break;
            case 7:
              label = "Tứ quý";
              break;
            case 8:
              label = "Thùng phá sảnh";
              break;
            default:
              break;
          }

          showSeatMessage(playerSeat, label);
        }

        // The local seat's cards are left as they are while watchedId is 0xFFFFFFFF, so only the
        // rank label is refreshed for it.
        if(j == 0 && this.watchedId == 0xFFFFFFFF) {
          continue;
        }
        byte cardCount = playerSeat.data[1];
        Vector hand = Card.fromBytes(playerSeat.data, 2, cardCount);
        // Replaces the shown hand at once, bypassing the reveal animation, so dealtHands at this
        // index may now differ from it.
        this.shownHands.setElementAt(hand, j);
      }
    }

    super.endGame();
  }

  protected final void drawScreen(Graphics graphics) {
    int w = screenWidth();
    int h = screenHeight();
    // Keeps the top 20 pixels out of the drawing area; the clip is restored to the full screen at
    // the end.
    graphics.setClip(0, 20, w, h - 20);
    drawSeats(graphics, false);
    int seatCount = this.seats.size();

    int seat;
    int x;
    int i2;
    Seat playerSeat;
    for(seat = 0; seat < seatCount; ++seat) {
      int[] pos = this.seatPosition(seat);
      playerSeat = (Seat)this.seats.elementAt(seat);
      // Bets are shown only for seats with more than 8 data bytes whose byte 4 is nonzero, so
      // seats marked folded lose their bet text.
      if(playerSeat.data == null || playerSeat.data.length <= 8 || playerSeat.data[4] == 0) {
        continue;
      }
      // pos[2] picks which side the text anchors to; the 2-pixel inset and a left or right anchor keep
      // the label inside the seat on either side.
      x = (pos[2] == 0) ? (pos[0] + 2) : (pos[0] - 2);
      i2 = (pos[2] == 0) ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.RIGHT;
      int y = pos[1];
      // The bet is shown as a number followed by "$", e.g. 250 becomes "250$".
      String text = (new StringBuffer()).append(((Integer)this.bets.elementAt(seat)).intValue()).append("$").toString();
      GameCanvas.textRenderer.drawString(graphics, text, x, y, i2);
    }

    // Phase 2 draws a coin frame under each seat whose state is above zero. State 1 picks frame 1;
    // other states pick frame 0.
    if(this.phase == 2) {
      for(seat = 0; seat < seatCount; ++seat) {
        int[] pos = this.seatPosition(seat);
        playerSeat = (Seat)this.seats.elementAt(seat);
        if(playerSeat.state > 0) {
          // On the right-hand side the frame is moved another 30 pixels left, so its right edge
          // lands at the 2-pixel inset.
          int coinX = (pos[2] == 0) ? (pos[0] + 2) : (pos[0] - 2 - 30);
          int coinY = pos[1] + 16;
          GeomUtil.drawFrame(graphics, coinX, coinY, Graphics.TOP | Graphics.LEFT, GameCanvas.coinImage, (playerSeat.state == 1) ? 1 : 0, 2);
        }
      }
    }

    for(seat = 0; seat < seatCount; ++seat) {
      Vector hand;
      if((hand = (Vector)this.shownHands.elementAt(seat)) == null || hand.isEmpty()) {
        continue;
      }
      playerSeat = (Seat)this.seats.elementAt(seat);
      Card.drawCards(graphics, playerSeat.position, 0, hand, 0);
      // Folded seats (byte 4 is 0) get the back image drawn over their cards, after the cards, so
      // it covers them.
      if(playerSeat.data != null && playerSeat.data.length > 8 && playerSeat.data[4] == 0) {
        int[] pos = this.seatPosition(seat);
        i2 = (pos[2] == 0) ? (pos[0] + 2) : (pos[0] - 2);
        int anchor = (pos[2] == 0) ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.RIGHT;
        int backY = pos[1];
        graphics.drawImage(this.backImage, i2, backY, anchor);
      }
    }

    // The pot total is centred on the screen only during phase 1.
    if(this.phase == 1) {
      GameCanvas.textRenderer.drawString(graphics, this.potText, w >> 1, h >> 1, Graphics.VCENTER | Graphics.HCENTER);
    }

    graphics.setClip(0, 0, w, h);
  }

  /**
   * In mode 1, when it is this player's turn, the input is primed with the amount needed to match
   * the highest bet. For example, a top bet of 500 and an own bet of 300 give a range of 200 up to
   * 200 + betAmount*10.
   */
  protected final synchronized void onSelect() {
    super.onSelect();
    if(this.watchedId == 0xFFFFFFFF) {
      // All three conditions must hold; otherwise only the inherited onSelect runs.
      if(!this.waitingServer)
        if(this.turnIndex == 0) {
          int minBet;
          if(this.phase != 1)
            return;

          // The field is numeric and not directly editable while it shows the suggested bet.
          this.inputField.addInputFlags(TextField.NUMERIC);
          this.inputField.setEditable(false);
          // Clamped at 0 when this seat's own bet already exceeds the top bet, e.g. own 600
          // against top 500 gives 0 rather than -100.
          if((minBet = this.findTopBet() - ((Integer)this.bets.elementAt(0)).intValue()) < 0) {
            minBet = 0;
          }

          this.inputField.setText(String.valueOf(minBet));
          int maxBet = minBet + betAmount * 10;
          this.inputLabel = (new StringBuffer()).append("Cược (").append(minBet).append("-> ").append(String.valueOf(maxBet)).append("):").toString();
          this.inputMode = InputMode.PLAYING;
          this.inputOpen = true;
          this.refreshMenu();
          GameCanvas.requestRepaint();
        }
    }
  }

  /**
   * Under the same guards as onSelect, the fire key ends this player's turn through sendDone.
   */
  protected final synchronized void handleFireAction() {
    super.handleFireAction();
    if(this.watchedId == 0xFFFFFFFF) {
      if(!this.waitingServer)
        if(this.turnIndex == 0) {
          if(this.phase != 1)
            return;

          this.sendDone();
        }
    }
  }

  /**
   * Timer expiry ends the turn without the turn checks; sendDone still does nothing while
   * waitingServer is set.
   */
  protected final void onTimeout() {
    this.sendDone();
  }

  /**
   * Only seats whose byte 4 is 1 count, and the search starts at 0, so the result is 0 when no
   * such seat exists and a -1 bet never wins.
   */
  private int findTopBet() {
    int max = 0;
    int seatCount = this.seats.size();

    for(int k = 0; k < seatCount; ++k) {
      Seat playerSeat;
      if((playerSeat = (Seat)this.seats.elementAt(k)) != null && playerSeat.data != null && playerSeat.data.length > 0 && playerSeat.data[4] == 1) {
        int bet;
        if(max < (bet = ((Integer)this.bets.elementAt(k)).intValue())) {
          max = bet;
        }
      }
    }

    return max;
  }

  /**
   * Handles a server action. Bit 1 means a bet (amount in bytes 0-3, next player in bytes 4-7),
   * bit 2 a fold (next player in bytes 0-3), bit 8 all-in, bit 16 clears canRaise, bit 32 marks
   * a call label and bit 64 deals a new card.
   */
  public final void onServerMessage(int playerId, int actionType, byte[] data, int requestId) {
    if(data == null) {
      return;
    } else {
      this.requestId = requestId;
      // Every message restarts the turn timer at the full limit, e.g. 20000 gives 20 seconds.
      this.secondsLeft = this.turnLimitMs / 1000;
      this.timeLeftMs = this.turnLimitMs;

      // Only a message about the current user reopens input here; others leave waitingServer as it
      // was.
      if(playerId == GameCanvas.currentUser.id) {
        this.waitingServer = false;
        this.roundActive = true;
      }

      if((actionType & 1) > 0) {
        int amount = GeomUtil.readIntAt(data, 0);
        int seat = this.indexOfSeat(playerId);

        int oldBet;
        // The amount is added to both the pot and the seat's running bet, e.g. an old bet of 200
        // plus 300 becomes 500.
        this.pot += amount;
        this.potText = (new StringBuffer()).append(this.pot).append("$").toString();
        oldBet = ((Integer)this.bets.elementAt(seat)).intValue();
        this.bets.setElementAt(new Integer(amount + oldBet), seat);
        String text;
        // Bit 32 picks the call label over the raise label, and bit 8 replaces either with the
        // all-in label.
        if((actionType & 32) == 0) {
          text = ((actionType & 8) == 0) ? "Tố" : "Tố hết";
          text = (new StringBuffer()).append(text).append(": ").append(amount).append("$").toString();
        } else {
          text = ((actionType & 8) == 0) ? "Theo" : "Tố hết";
          text = (new StringBuffer()).append(text).append(": ").append(amount).append("$").toString();
        }

        this.appendSeatText(playerId, text);
        if((actionType & 16) > 0) {
          this.canRaise = false;
        } else {
          this.canRaise = true;
        }

        int nextId;
        // A next id of -1 leaves no player to act, so input stays blocked until a later message.
        if((nextId = GeomUtil.readIntAt(data, 4)) == -1) {
          this.waitingServer = true;
          this.roundActive = false;
        } else {
          this.selectSeat(nextId);
        }
      } else if((actionType & 2) > 0) {
        int seatIndex = this.indexOfSeat(playerId);
        this.appendSeatText(playerId, "Úp bỏ");
        ((Seat)this.seats.elementAt(seatIndex)).data[4] = 0;
        Vector hand = (Vector)this.shownHands.elementAt(seatIndex);
        int k1;
        for(k1 = 0; k1 < hand.size(); ++k1) {
          ((Card)hand.elementAt(k1)).update((byte)-1, (byte)-1, (byte)0);
        }
        if((actionType & 16) > 0) {
          this.canRaise = false;
        } else {
          this.canRaise = true;
        }

        if((k1 = GeomUtil.readIntAt(data, 0)) == -1) {
          this.waitingServer = true;
          this.roundActive = false;
        } else {
          this.selectSeat(k1);
        }
      }

      // A new card is dealt to every seat still in the hand.
      if((actionType & 64) > 0) {
        this.roundCount++;
        int seatCount = this.seats.size();
        int cardIndex = 0;
        this.currentSlot = this.turnIndex;

        for(int step = 0; step < seatCount; ++step) {
          int dealSeat;
          int offset;
          Seat playerSeat;
          Vector dealt;

          // Cards are read starting at turnIndex and going round the table, so the byte order
          // must match that seat order.
          dealSeat = (step + this.turnIndex) % seatCount;
          playerSeat = (Seat)this.seats.elementAt(dealSeat);
          dealt = (Vector)this.dealtHands.elementAt(dealSeat);
          if(playerSeat.data == null || playerSeat.data.length <= 4 || playerSeat.data[4] != 1) {
            continue;
          }

          // Card bytes start after the next-player id: at 8 when bytes 4-7 hold it for a bet,
          // otherwise at 4.
          offset = ((actionType & 1) > 0) ? 8 : 4;
          dealt.addElement(new Card(data[offset + cardIndex]));
          ++cardIndex;
        }

        // Cards go only into dealtHands; the animation started here moves them into view.
        beginDelay();
      }

      refreshMenu();
      GameCanvas.requestRepaint();
      // The server is acknowledged only when the turn has passed to the local seat and input is
      // open.
      if(this.turnIndex == 0 && this.watchedId == 0xFFFFFFFF && !this.waitingServer) {
        GameCanvas.connection.sendAck(requestId);
      }
    }
  }

  /**
   * Starts the reveal after 100 and blocks input until tick finds nothing left to move.
   */
  private void beginDelay() {
    this.animating = true;
    this.delayRemaining = 100;
    this.waitingServer = true;
  }

  public final void startGame() {
    super.startGame();
    // The action keys are armed only under the same watchedId condition used for the local
    // player's actions.
    if(this.watchedId == 0xFFFFFFFF) {
      this.menuArmed = true;
    }

    refreshMenu();
    GameCanvas.requestRepaint();
  }

  /**
   * Three outcomes: while waiting, only "Menu" and "Đợi ..."; on the local turn, fold plus raise
   * or call; in every other case, just "Menu".
   */
  public final void refreshPlayingMenu() {
    if(this.watchedId == 0xFFFFFFFF && this.menuArmed) {
      if(this.waitingServer) {
        setSoftKeys(1, -1, 1, "Menu", "", "Đợi ...");
        return;
      }

      if(this.turnIndex == 0) {
        setSoftKeys(1, 1, 1, "Menu", "Úp bỏ", (this.canRaise) ? "Tố" : "Theo");
        return;
      }

      setSoftKeys(3, -1, "Menu", "");
    } else {
      setSoftKeys(3, -1, "Menu", "");
    }
  }

  public final void prepareTurn() {
    super.prepareTurn();
    if(this.phase == 1) {
      this.menuArmed = false;
    }

    // Rebuilds all three per-seat Vectors from seat data, recomputing the pot as the sum of the
    // seats' bets.
    this.bets = new Vector();
    this.shownHands = new Vector();
    this.dealtHands = new Vector();
    int seatCount = this.seats.size();
    this.pot = 0;
    this.roundCount = 0;

    for(int j = 0; j < seatCount; ++j) {
      Seat playerSeat;
      Vector hand;
      byte cardCount;

      playerSeat = (Seat)this.seats.elementAt(j);
      hand = new Vector();
      int bet;
      // Seat data layout: bytes 0-3 are the bet, byte 9 is the card count and cards start at byte
      // 10. In mode 1 the hands are shown at once; otherwise they start empty and are animated in
      // from dealtHands.
      if(playerSeat.data.length > 0) {
        bet = GeomUtil.readIntAt(playerSeat.data, 0);
        this.pot += bet;
        cardCount = playerSeat.data[9];

        for(int l = 0; l < cardCount; ++l) {
          hand.addElement(new Card(playerSeat.data[l + 10]));
        }
      } else {
        // A seat with empty data gets bet -1, no cards and no share in the pot.
        bet = -1;
      }

      this.bets.addElement(new Integer(bet));
      if(this.phase != 1) {
        this.shownHands.addElement(new Vector());
      } else {
        // In phase 1 the same Vector goes into both lists, so tick sees equal sizes and reveals
        // nothing for this seat.
        this.shownHands.addElement(hand);
      }
      this.dealtHands.addElement(hand);
    }

    this.currentSlot = 0;
    if(this.phase != 1) {
      // Outside phase 1 the hands start empty and the reveal animation fills them.
      beginDelay();
    }

    this.potText = (new StringBuffer()).append(this.pot).append("$").toString();
    this.refreshMenu();
  }

  /**
   * The table is ready only when both the card images and the back image loaded; the back image is
   * kept once found and retried while still null.
   */
  protected final void markReady() {
    boolean loaded = Card.loadImages();
    int backImageId = ((Layout)GameCanvas.getLayouts(13).elementAt(0)).imageId;
    if(this.backImage == null) {
      this.backImage = ImageCache.getInstance().getImage(backImageId, (byte)9);
    }

    if(!loaded || this.backImage == null) {
      this.ready = false;
    } else {
      this.ready = true;
    }
  }

  /**
   * Leaves one entry per list for seat 0 after the inherited reset, with bet -1 and empty hands.
   */
  public final void resetSeats() {
    super.resetSeats();
    this.shownHands = new Vector();
    this.shownHands.addElement(new Vector());
    this.dealtHands = new Vector();
    this.dealtHands.addElement(new Vector());
    this.bets = new Vector();
    this.bets.addElement(new Integer(-1));
    this.menuArmed = true;
  }

  /**
   * Sends action 2 with an empty payload. Setting waitingServer first means repeated fire or
   * timeout calls send it only once.
   */
  private synchronized void sendDone() {
    if(!this.waitingServer) {
      this.waitingServer = true;
      this.roundActive = false;
      GameCanvas.connection.send(2, new byte[0], this.requestId);
      this.refreshMenu();
      GameCanvas.requestRepaint();
    }
  }

  public final void onSeatChange(int leaverId, int hostId, byte[] data) {
    // The leaver's entries are removed before super updates the seats, so the per-seat lists keep
    // the same indexes as seats.
    int seat = this.indexOfSeat(leaverId);
    this.shownHands.removeElementAt(seat);
    this.dealtHands.removeElementAt(seat);
    this.bets.removeElementAt(seat);

    int nextId = GeomUtil.readIntAt(data, 0);
    int turnId = -1;
    if(this.phase == 1) {
      // The id of the seat to act is captured before super changes the seats, because turnIndex
      // refers to the old order.
      turnId = ((Seat)this.seats.elementAt(this.turnIndex)).id;
    }

    super.onSeatChange(leaverId, hostId, data);
    if(this.phase == 1) {
      boolean acting = leaverId == turnId;
      if(acting) {
        turnId = nextId;
      }

      // The acting seat is found again by id in the new order; if the leaver was acting, the
      // server's next id takes over.
      this.turnIndex = this.indexOfSeat(turnId);
      if(acting && nextId != -1) {
        this.secondsLeft = 20;
        this.timeLeftMs = 20000;
        if(this.turnIndex == 0 && this.watchedId == 0xFFFFFFFF && !this.waitingServer) {
          GameCanvas.connection.sendAck(this.requestId);
        }
      } else if(acting) {
        this.turnIndex = -1;
        this.waitingServer = true;
        this.roundActive = false;
      }
    }

    refreshMenu();
    GameCanvas.requestRepaint();
  }

  /**
   * Adds one empty hand pair and a -1 bet for the joined seat, keeping the lists in step with
   * seats.
   */
  public final void joinSeat(Seat playerSeat, byte[] data) {
    super.joinSeat(playerSeat, data);
    this.shownHands.addElement(new Vector());
    this.dealtHands.addElement(new Vector());
    this.bets.addElement(new Integer(-1));
  }

  public final void onInputSubmit(String text) {
    int bet;
    // Text from any other input mode is left to the inherited handler.
    if(this.inputMode != InputMode.PLAYING) {
      super.onInputSubmit(text);
    } else if(this.watchedId == 0xFFFFFFFF && this.turnIndex == 0) {
      if(this.phase != 1)
        return;

      if(!this.waitingServer) {
        // With canRaise off, the only choice is to call, so the exact difference to the top bet
        // is sent and the typed text is ignored.
        if(!this.canRaise) {
          this.waitingServer = true;
          this.roundActive = false;
          int toCall = this.findTopBet() - ((Integer)this.bets.elementAt(0)).intValue();
          GameCanvas.connection.send(1, GeomUtil.toBytes(toCall), this.requestId);
          return;
        }

        // Text that does not parse is sent as a bet of 0, and a negative number sends nothing; the
        // range in the input label is not checked here.
        try {
          bet = Integer.parseInt(text.trim());
        } catch(Exception exception) {
          bet = 0;
        }

        if(bet >= 0) {
          this.waitingServer = true;
          this.roundActive = false;
          GameCanvas.connection.send(1, GeomUtil.toBytes(bet), this.requestId);
        }
      }
    }
  }
}
