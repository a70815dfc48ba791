package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.GameTable;
import vn.com.garvador.bigone.InputMode;
import vn.com.garvador.bigone.Seat;

public class GameTableScreen extends GameTable {
  private static GameTableScreen instance;
  private Vector playerSlots;
  private Vector pendingCards;
  private Vector scores;
  private int roundCount;
  private int currentSlot;
  private int totalScore;
  private String scoreText;
  private Image backImage;
  private boolean animating;
  private int delayRemaining;
  private boolean revealMode;
  private boolean menuArmed;

  public GameTableScreen() {
    autoTimeout = false;
    turnLimitMs = 20000;
    warnMs = 7000;
  }

  public final void onShow() {
    super.onShow();
    mainMenu.setItemEnabled(5, false);
    mainMenu.setItemEnabled(6, false);
    mainMenu.setItemEnabled(7, false);
  }

  public final void resetRound() {
    super.resetRound();
    this.menuArmed = false;
    this.revealMode = true;
    this.currentSlot = 0;
    this.delayRemaining = 0;
  }

  public static GameTableScreen getInstance() {
    if(instance == null) {
      instance = new GameTableScreen();
    }

    return instance;
  }

  public static void releaseModeResources() {
    Card.releaseImages();
    instance = null;
  }

  /**
   * Runs the dealing animation: while animating, each expired delay moves exactly one card from
   * pendingCards into playerSlots, and animating stops once nothing is left to move.
   */
  public final void tick(long elapsed) {
    if(this.animating) {
      if(this.delayRemaining <= 0) {
        int i = this.seats.size();
        boolean advanced = false;
        // Move one pending card into view per step, rotating through the seats.
        for(int j = 0; j < i; ++j) {
          Vector vector1;
          Vector vector2;
          // Starting from currentSlot makes the deal rotate: the seat after the last one served is
          // checked first, so cards go out round-robin and not all to seat 0.
          int j3 = (j + this.currentSlot) % i;
          vector1 = (Vector)this.playerSlots.elementAt(j3);
          vector2 = (Vector)this.pendingCards.elementAt(j3);
          // A seat is done when every card in its pending hand is visible; only seats with cards
          // still to show are served.
          if(vector1.size() >= vector2.size())
            continue;

          vector1.addElement(vector2.elementAt(vector1.size()));
          this.currentSlot = j3 + 1;
          // Cards are dealt quickly in the first rounds and more slowly once roundCount reaches 3,
          // so the later single cards are easier to follow.
          this.delayRemaining = (roundCount < 3) ? 150 : 400;
          advanced = true;
          GameCanvas.requestRepaint();
          break;
        }

        if(!advanced) {
          // When no seat advanced, every visible hand matches its pending hand; seat 0's hand size
          // is taken as the number of rounds dealt.
          this.roundCount = ((Vector)this.playerSlots.elementAt(0)).size();
          this.animating = false;
          this.waitingServer = false;
          refreshMenu();
          GameCanvas.requestRepaint();
        }
      } else {
        // Counting down by the real elapsed time keeps the deal pace independent of how often this
        // is called; the value may drop below zero, and that simply counts as expired.
        this.delayRemaining = (int)((long)this.delayRemaining - elapsed);
      }
    }
    super.tick(elapsed);
  }

  /**
   * Refreshes each seat from its data bytes: byte 0 selects a hand-rank label (-1 means none),
   * byte 1 is a card count and the cards start at byte 2.
   */
  public final void endGame() {
    int i = this.seats.size();
    for(int j = 0; j < i; ++j) {
      Seat playerSeat;
      if((playerSeat = (Seat)this.seats.elementAt(j)).data != null && playerSeat.data.length > 0) {
        byte b;
        if((b = playerSeat.data[0]) != -1) {
          Seat playerSeat2 = (Seat)this.seats.elementAt(j);
          byte b2 = b;
          String str2 = "";
          switch(b2) {
            case 0:
              str2 = "Mậu";
              break;
            case 1:
              str2 = "Đôi";
              break;
            case 2:
              str2 = "Thú";
              break;
            case 3:
              str2 = "Xám cô";
              break;
            case 4:
              str2 = "Sảnh";
              break;
            case 5:
              str2 = "Thùng";
              break;
            case 6:
              str2 = "Cù lũ";
              break;
            case 7:
              str2 = "Tứ quý";
              break;
            case 8:
              str2 = "Thùng phá sảnh";
              break;
            default:
              break;
          }

          showSeatMessage(playerSeat2, str2);
        }

        // The local seat's cards are left as they are while activeSeat is 0xFFFFFFFF, so only the
        // rank label is refreshed for it.
        if(j == 0 && this.watchedId == 0xFFFFFFFF) {
          continue;
        }
        byte b1 = playerSeat.data[1];
        Vector vector = Card.fromBytes(playerSeat.data, 2, b1);
        this.playerSlots.setElementAt(vector, j);
      }
    }

    super.endGame();
  }

  protected final void drawScreen(Graphics graphics) {
    int i = screenWidth();
    int j = screenHeight();
    // The top 20 pixels are clipped away while painting the table, and the full clip is put back
    // at the end.
    graphics.setClip(0, 20, i, j - 20);
    drawSeats(graphics, false);
    int k = this.seats.size();

    int i1;
    int k1;
    int i2;
    Seat playerSeat;
    for(i1 = 0; i1 < k; ++i1) {
      int[] pos = this.seatPosition(i1);
      playerSeat = (Seat)this.seats.elementAt(i1);
      // Bet totals are drawn only for seats whose data holds more than 8 bytes and whose byte 4 is
      // non-zero, which is the same flag that fold sets to 0.
      if(playerSeat.data == null || playerSeat.data.length <= 8 || playerSeat.data[4] == 0) {
        continue;
      }
      // pos[2] picks which side the text anchors to; the 2-pixel inset and anchor 20 or 24 keep
      // the label inside the seat on either side.
      k1 = (pos[2] == 0) ? (pos[0] + 2) : (pos[0] - 2);
      i2 = (pos[2] == 0) ? 20 : 24;
      int i3 = pos[1];
      String str = (new StringBuffer()).append(((Integer)this.scores.elementAt(i1)).intValue()).append("$").toString();
      GameCanvas.textRenderer.drawString(graphics, str, k1, i3, i2);
    }

    if(this.phase == 2) {
      for(i1 = 0; i1 < k; ++i1) {
        int[] pos = this.seatPosition(i1);
        playerSeat = (Seat)this.seats.elementAt(i1);
        if(playerSeat.state > 0) {
          int l1 = (pos[2] == 0) ? (pos[0] + 2) : (pos[0] - 2 - 30);
          int l2 = pos[1] + 16;
          GeomUtil.drawFrame(graphics, l1, l2, 20, GameCanvas.coinImage, (playerSeat.state == 1) ? 1 : 0, 2);
        }
      }
    }

    for(i1 = 0; i1 < k; ++i1) {
      Vector vector2;
      if((vector2 = (Vector)this.playerSlots.elementAt(i1)) == null || vector2.isEmpty()) {
        continue;
      }
      playerSeat = (Seat)this.seats.elementAt(i1);
      Card.drawCards(graphics, playerSeat.position, 0, vector2, 0);
      // A seat with byte 4 equal to 0 has folded, so the back image is drawn over its hand.
      if(playerSeat.data != null && playerSeat.data.length > 8 && playerSeat.data[4] == 0) {
        int[] pos = this.seatPosition(i1);
        i2 = (pos[2] == 0) ? (pos[0] + 2) : (pos[0] - 2);
        int k2 = (pos[2] == 0) ? 20 : 24;
        int j3 = pos[1];
        graphics.drawImage(this.backImage, i2, j3, k2);
      }
    }

    if(this.phase == 1) {
      GameCanvas.textRenderer.drawString(graphics, this.scoreText, i >> 1, j >> 1, 3);
    }

    graphics.setClip(0, 0, i, j);
  }

  /**
   * In mode 1, when it is this player's turn, the input is primed with the amount needed to match
   * the highest bet. For example, a top bet of 500 and an own bet of 300 give a range of 200 up to
   * 200 + stakeUnit*10.
   */
  protected final synchronized void onSelect() {
    super.onSelect();
    if(this.watchedId == 0xFFFFFFFF) {
      if(!this.waitingServer)
        if(this.turnIndex == 0) {
          int i;
          if(this.phase != 1)
            return;

          this.inputField.addInputFlags(2);
          this.inputField.setEditable(false);
          // A player already at or above the top bet gets a minimum of 0 instead of a negative
          // amount.
          if((i = this.findMaxScore() - ((Integer)this.scores.elementAt(0)).intValue()) < 0) {
            i = 0;
          }

          this.inputField.setText(String.valueOf(i));
          int j = i + betAmount * 10;
          this.inputLabel = (new StringBuffer()).append("Cược (").append(i).append("-> ").append(String.valueOf(j)).append("):").toString();
          this.inputMode = InputMode.PLAYING;
          this.inputOpen = true;
          this.refreshMenu();
          GameCanvas.requestRepaint();
        }
    }
  }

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

  protected final void onTimeout() {
    this.sendDone();
  }

  /**
   * Returns the highest bet among seats still in the hand (byte 4 == 1), or 0 when no seat
   * qualifies.
   */
  private int findMaxScore() {
    int i = 0;
    int j = this.seats.size();

    for(int k = 0; k < j; ++k) {
      Seat playerSeat;
      if((playerSeat = (Seat)this.seats.elementAt(k)) != null && playerSeat.data != null && playerSeat.data.length > 0 && playerSeat.data[4] == 1) {
        int l;
        if(i < (l = ((Integer)this.scores.elementAt(k)).intValue())) {
          i = l;
        }
      }
    }

    return i;
  }

  /**
   * Handles a server action. Bit 1 means a bet (amount in bytes 0-3, next player in bytes 4-7),
   * bit 2 a fold (next player in bytes 0-3), bit 8 all-in, bit 16 clears revealMode, bit 32 marks
   * a call label and bit 64 deals a new card.
   */
  public final void onServerMessage(int playerId, int actionType, byte[] data, int requestId) {
    if(data == null) {
      return;
    } else {
      this.requestId = requestId;
      this.secondsLeft = this.turnLimitMs / 1000;
      this.timeLeftMs = this.turnLimitMs;

      if(playerId == GameCanvas.currentUser.id) {
        this.waitingServer = false;
        this.roundActive = true;
      }

      if((actionType & 1) > 0) {
        int i = GeomUtil.readIntAt(data, 0);
        int j = this.indexOfSeat(playerId);

        int k;
        this.totalScore += i;
        this.scoreText = (new StringBuffer()).append(this.totalScore).append("$").toString();
        k = ((Integer)this.scores.elementAt(j)).intValue();
        this.scores.setElementAt(new Integer(i + k), j);
        String str;
        if((actionType & 32) == 0) {
          str = ((actionType & 8) == 0) ? "Tố" : "Tố hết";
          str = (new StringBuffer()).append(str).append(": ").append(i).append("$").toString();
        } else {
          str = ((actionType & 8) == 0) ? "Theo" : "Tố hết";
          str = (new StringBuffer()).append(str).append(": ").append(i).append("$").toString();
        }

        this.appendSeatText(playerId, str);
        if((actionType & 16) > 0) {
          this.revealMode = false;
        } else {
          this.revealMode = true;
        }

        int l;
        // A next-player value of -1 ends betting for this round, so the client waits.
        if((l = GeomUtil.readIntAt(data, 4)) == -1) {
          this.waitingServer = true;
          this.roundActive = false;
        } else {
          this.selectSeat(l);
        }
      } else if((actionType & 2) > 0) {
        int j = this.indexOfSeat(playerId);
        this.appendSeatText(playerId, "Úp bỏ");
        ((Seat)this.seats.elementAt(j)).data[4] = 0;
        Vector vector = (Vector)this.playerSlots.elementAt(j);
        int k1;
        for(k1 = 0; k1 < vector.size(); ++k1) {
          ((Card)vector.elementAt(k1)).update((byte)-1, (byte)-1, (byte)0);
        }
        if((actionType & 16) > 0) {
          this.revealMode = false;
        } else {
          this.revealMode = true;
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
        int k = this.seats.size();
        int i1 = 0;
        this.currentSlot = this.turnIndex;

        for(int i2 = 0; i2 < k; ++i2) {
          int j2;
          int k3;
          Seat playerSeat;
          Vector vector2;

          // Cards are read starting at turnIndex and going round the table, so the byte order
          // must match that seat order.
          j2 = (i2 + this.turnIndex) % k;
          playerSeat = (Seat)this.seats.elementAt(j2);
          vector2 = (Vector)this.pendingCards.elementAt(j2);
          if(playerSeat.data == null || playerSeat.data.length <= 4 || playerSeat.data[4] != 1) {
            continue;
          }

          // The new-card bytes follow the 8 header bytes of a bet message or the 4 of a fold
          // message, one byte per seat still in the hand.
          k3 = ((actionType & 1) > 0) ? 8 : 4;
          vector2.addElement(new Card(data[k3 + i1]));
          ++i1;
        }

        beginDelay();
      }

      refreshMenu();
      GameCanvas.requestRepaint();
      // Confirms the update to the server only when the local player is next to act and is not
      // waiting.
      if(this.turnIndex == 0 && this.watchedId == 0xFFFFFFFF && !this.waitingServer) {
        GameCanvas.connection.sendAck(requestId);
      }
    }
  }

  private void beginDelay() {
    this.animating = true;
    this.delayRemaining = 100;
    this.waitingServer = true;
  }

  public final void startGame() {
    super.startGame();
    if(this.watchedId == 0xFFFFFFFF) {
      this.menuArmed = true;
    }

    refreshMenu();
    GameCanvas.requestRepaint();
  }

  public final void refreshPlayingMenu() {
    if(this.watchedId == 0xFFFFFFFF && this.menuArmed) {
      if(this.waitingServer) {
        setSoftKeys(1, -1, 1, "Menu", "", "Đợi ...");
        return;
      }

      if(this.turnIndex == 0) {
        setSoftKeys(1, 1, 1, "Menu", "Úp bỏ", (this.revealMode) ? "Tố" : "Theo");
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

    this.scores = new Vector();
    this.playerSlots = new Vector();
    this.pendingCards = new Vector();
    int i = this.seats.size();
    this.totalScore = 0;
    this.roundCount = 0;

    for(int j = 0; j < i; ++j) {
      Seat playerSeat;
      Vector vector;
      byte b;

      playerSeat = (Seat)this.seats.elementAt(j);
      vector = new Vector();
      int k;
      // Seat data layout: bytes 0-3 are the bet, byte 9 is the card count and cards start at byte
      // 10. In mode 1 the hands are shown at once; otherwise they start empty and are animated in
      // from pendingCards.
      if(playerSeat.data.length > 0) {
        k = GeomUtil.readIntAt(playerSeat.data, 0);
        this.totalScore += k;
        b = playerSeat.data[9];

        for(int l = 0; l < b; ++l) {
          vector.addElement(new Card(playerSeat.data[l + 10]));
        }
      } else {
        // An empty seat gets a score of -1 so that the score list stays index-aligned with seats.
        k = -1;
      }

      this.scores.addElement(new Integer(k));
      if(this.phase != 1) {
        this.playerSlots.addElement(new Vector());
      } else {
        this.playerSlots.addElement(vector);
      }
      this.pendingCards.addElement(vector);
    }

    this.currentSlot = 0;
    if(this.phase != 1) {
      beginDelay();
    }

    this.scoreText = (new StringBuffer()).append(this.totalScore).append("$").toString();
    this.refreshMenu();
  }

  protected final void markReady() {
    boolean loaded = Card.loadImages();
    int i = ((Layout)GameCanvas.getLayouts(13).elementAt(0)).imageId;
    if(this.backImage == null) {
      this.backImage = ImageCache.getInstance().getImage(i, (byte)9);
    }

    if(!loaded || this.backImage == null) {
      this.ready = false;
    } else {
      this.ready = true;
    }
  }

  public final void resetSeats() {
    super.resetSeats();
    this.playerSlots = new Vector();
    this.playerSlots.addElement(new Vector());
    this.pendingCards = new Vector();
    this.pendingCards.addElement(new Vector());
    this.scores = new Vector();
    this.scores.addElement(new Integer(-1));
    this.menuArmed = true;
  }

  /**
   * The waiting flag guards against sending the same action twice from a timeout or auto-finish.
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

  /**
   * The three per-seat vectors must be trimmed before super removes the seat so that the indices
   * still line up.
   */
  public final void onSeatChange(int leaverId, int hostId, byte[] data) {
    int i = this.indexOfSeat(leaverId);
    this.playerSlots.removeElementAt(i);
    this.pendingCards.removeElementAt(i);
    this.scores.removeElementAt(i);

    // The data holds the next player's id, used when the removed player was the one to act; -1
    // means nobody follows.
    int j = GeomUtil.readIntAt(data, 0);
    int k = -1;
    if(this.phase == 1) {
      k = ((Seat)this.seats.elementAt(this.turnIndex)).id;
    }

    super.onSeatChange(leaverId, hostId, data);
    if(this.phase == 1) {
      boolean acting = leaverId == k;
      if(acting) {
        k = j;
      }

      this.turnIndex = this.indexOfSeat(k);
      if(acting && j != -1) {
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

  public final void joinSeat(Seat playerSeat, byte[] data) {
    super.joinSeat(playerSeat, data);
    this.playerSlots.addElement(new Vector());
    this.pendingCards.addElement(new Vector());
    this.scores.addElement(new Integer(-1));
  }

  public final void onInputSubmit(String text) {
    int i;
    if(this.inputMode != InputMode.PLAYING) {
      super.onInputSubmit(text);
    } else if(this.watchedId == 0xFFFFFFFF && this.turnIndex == 0) {
      if(this.phase != 1)
        return;

      if(!this.waitingServer) {
        // With revealMode off, the only choice is to call, so the exact difference to the top bet
        // is sent and the typed text is ignored.
        if(!this.revealMode) {
          this.waitingServer = true;
          this.roundActive = false;
          int j = this.findMaxScore() - ((Integer)this.scores.elementAt(0)).intValue();
          GameCanvas.connection.send(1, GeomUtil.toBytes(j), this.requestId);
          return;
        }

        try {
          // Input that does not parse counts as a bet of 0; negative amounts are not sent.
          i = Integer.parseInt(text.trim());
        } catch(Exception exception) {
          i = 0;
        }

        if(i >= 0) {
          this.waitingServer = true;
          this.roundActive = false;
          GameCanvas.connection.send(1, GeomUtil.toBytes(i), this.requestId);
        }
      }
    }
  }
}
