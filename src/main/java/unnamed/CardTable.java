/*
 * Runs the client side of one table of a turn-based card game. It keeps the local hand, and for
 * every seat a pile of played cards, a list of cards taken from other seats and a list of
 * laid-down groups, all indexed like the seats list, with index 0 as the local seat. The key,
 * pointer, select and fire handlers either edit the hand or send a request and set waitingServer.
 * onServerMessage then applies the server's reply, advances turnIndex and turnStep, and may send
 * the next request itself. A group is three or more cards: a same-rank set or a same-suit run over
 * the rank order 11, 12, 0 … 10. Card flag bit 1 marks selection, bit 2 a card being moved, bit 4
 * a taken card, and 4 << n the cards bound to the nth take.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameCanvas;
import vn.com.garvador.bigone.GameTable;
import vn.com.garvador.bigone.Seat;

/**
 * One shared instance backs the mode: getInstance creates it on first use, and
 * releaseModeResources drops it together with the card images.
 */
public final class CardTable extends GameTable {
  private static CardTable instance;

  /**
   * The local player's cards in on-screen order. Copies made with deepCopy share these Card
   * objects, so a flag set through a copy also shows here.
   */
  private Vector hand;
  /**
   * Index into hand of the highlighted card. The left and right keys wrap it within 0..size-1, and
   * most server replies reset it to the last card.
   */
  private int cursor;
  /**
   * One Vector of played cards per seat. A seat plays at most four cards per round, so several
   * checks compare a pile's size with 4 or 3.
   */
  private Vector piles;
  /**
   * -1 when no card is being moved; otherwise the index of the card with flag bit 2, which the
   * left and right keys swap with its neighbour.
   */
  private int movingIndex;
  /**
   * Passed to arrangeHand as runsFirst, so true puts runs before sets. It also breaks ties when
   * two arrangements give the same number of groups.
   */
  private boolean sortAscending;
  /**
   * The local turn phase: 0 waiting, 1 play a card, 2 take the last played card or send request 2,
   * 3 lay down groups, 4 add cards to existing groups, 5 only a waiting label.
   */
  private int turnStep;
  /**
   * Set by autoPlay when the turn timer expires. While set, later steps are sent automatically and
   * bound cards may be played freely.
   */
  private boolean timedOut;
  /**
   * Number of takes this round. The cards of the nth take are marked with flag 4 << n, so the
   * first take uses bit 8 and the second bit 16.
   */
  private int meldCount;
  /**
   * Counts takes like meldCount but is not reset when groups are laid. Its value 2 triggers the
   * re-marking of the first take's group, and 3 ends the round.
   */
  private int eatCount;
  /**
   * Feeds the request code sent on a take. It is reset when the seat after a leaving player is the
   * local seat.
   */
  private int chotCount;
  /**
   * One Vector of groups per seat; each group is a Vector of Card.
   */
  private Vector melds;
  /**
   * Per seat, the cards that seat took from others. They are drawn with its groups and cleared
   * when that seat's groups arrive.
   */
  private Vector discards;
  /**
   * While true, step 2 offers no take key and select does nothing. It is set when the previous
   * turn holder left the table.
   */
  private boolean takeBlocked;

  /**
   * Sets a 30000 ms turn limit with a warning at 10000 ms. It creates hand here because the draw
   * and input code reads it before prepareTurn runs.
   */
  public CardTable() {
    autoTimeout = false;
    turnLimitMs = 30000;
    warnMs = 10000;
    hand = new Vector();
  }

  /**
   * Each time the table is shown, the cursor and move state reset, runs-first sorting is restored,
   * and main menu items 5, 6 and 7 are disabled.
   */
  public final void onShow() {
    super.onShow();
    cursor = 0;
    movingIndex = -1;
    sortAscending = true;
    mainMenu.setItemEnabled(5, false);
    mainMenu.setItemEnabled(6, false);
    mainMenu.setItemEnabled(7, false);
  }

  /**
   * Rebuilds piles, melds and discards with one empty Vector per seat, so that elementAt(i) is
   * valid for every seat index in later code.
   */
  public final void resetRound() {
    super.resetRound();
    cursor = 0;
    movingIndex = -1;
    sortAscending = true;
    turnStep = 0;
    timedOut = false;
    meldCount = 0;
    eatCount = 0;
    chotCount = 0;
    piles = new Vector();
    melds = new Vector();
    discards = new Vector();
    int seatCount = seats.size();
    for (int i = 0; i < seatCount; i++) {
      piles.addElement(new Vector());
      melds.addElement(new Vector());
      discards.addElement(new Vector());
    }
    takeBlocked = false;
    timedOut = false;
  }

  public static CardTable getInstance() {
    if (instance == null) {
      instance = new CardTable();
    }
    return instance;
  }

  public static void releaseModeResources() {
    Card.releaseImages();
    instance = null;
  }

  /**
   * Shows a result message for result types 3 and 5, then reveals each seat's points and final
   * cards from seat.data before the base class ends the game.
   */
  public final void endGame() {
    Seat winner;
    if ((resultType == 3 || resultType == 5)
        && (winner = findWinner()) != null) {
      showSeatMessage(winner, resultType == 3 ? "Ù!" : "Ù khan!");
    }
    int seatCount = seats.size();
    for (int i = 0; i < seatCount; i++) {
      Seat seat;
      // seat.data holds a points byte followed by card bytes. A seat with no data is skipped
      // entirely.
      if (((seat = (Seat) seats.elementAt(i)).data != null) && (seat.data.length > 0)) {
        byte points;
        // A points value of -1 suppresses the points message for that seat.
        if ((points = seat.data[0]) != -1) {
          showSeatMessage((Seat) seats.elementAt(i),
              new StringBuffer().append("Điểm: ").append(points).toString());
        }
        // The local seat's revealed cards become the hand and its pile is emptied. Other seats get
        // the revealed cards as their pile, which is the vector drawn at their position.
        if (i == 0) {
          hand = Card.fromBytes(seat.data, 1, seat.data.length - 1);
          ((Vector) piles.elementAt(i)).removeAllElements();
        } else {
          piles.setElementAt(Card.fromBytes(seat.data, 1, seat.data.length - 1), i);
        }
      }
    }
    super.endGame();
  }

  protected final void onTimeout() {
    autoPlay();
  }

  /**
   * Paints the table below a 20-pixel top band: seats first, then groups, piles, other seats'
   * taken cards and groups, and the hand last so it lies on top.
   */
  protected final void drawScreen(Graphics graphics) {
    int width = screenWidth();
    int height = screenHeight();
    graphics.setClip(0, 20, width, height - 20);
    drawSeats(graphics, false);
    Vector ownMelds = (Vector) melds.elementAt(0);
    // The local seat's groups are drawn apart only while playing. While watching, seat 0 goes
    // through the loop below like the other seats.
    if ((watchedId == -1) && (ownMelds.size() > 0)) {
      Card.drawCards(graphics,
          ((Seat) seats.elementAt(0)).position, 2,
          flatten(ownMelds), -1);
    }
    int seatCount = seats.size();
    for (int i = 0; i < seatCount; i++) {
      Seat seat = (Seat) seats.elementAt(i);
      Vector pile = (Vector) piles.elementAt(i);
      Card.drawCards(graphics, seat.position, 1, pile, -1);
    }
    for (int i = 0; i < seatCount; i++) {
      // Seats other than 0 are always drawn here, and seat 0 only when watching, so the local
      // player's groups are not drawn twice.
      if ((i > 0) || watchedId != -1) {
        Vector seatMelds = (Vector) melds.elementAt(i);
        Vector seatDiscards = (Vector) discards.elementAt(i);
        if (seatMelds.size() > 0) {
          // Builds a new Vector of the taken cards followed by all group cards, so the seat's
          // stored discards list is left unchanged by drawing.
          Vector extra = flatten(seatMelds);
          Vector combined = seatDiscards;
          Vector copy = new Vector();
          int discardCount = combined.size();
          for (int k = 0; k < discardCount; k++) {
            copy.addElement(combined.elementAt(k));
          }
          int extraCount = extra.size();
          for (int k = 0; k < extraCount; k++) {
            copy.addElement(extra.elementAt(k));
          }
          seatDiscards = copy;
        }
        if (seatDiscards.size() > 0) {
          Card.drawCards(graphics, ((Seat) seats.elementAt(i)).position, 0, seatDiscards, -1);
        }
      }
    }
    Card.drawCards(graphics, 1, 0, hand, cursor);
    if (movingIndex != -1) {
      int arrowY;
      // The arrow row sits one card height above the bottom when there is room for three cards
      // plus 40 px. Otherwise it sits at (height + cardHeight) >> 1 plus 25, because + binds
      // tighter than >>. Example: height 160 and cardHeight 50 give 210 >> 1 + 25 = 130.
      if ((height - 40) > (3 * Card.cardHeight)) {
        arrowY = height - Card.cardHeight;
      } else {
        arrowY = (height + Card.cardHeight >> 1) + 25;
      }
      // layout[0] is the horizontal step between cards and layout[1] the left edge. Example: step
      // 15, left 10, movingIndex 2 puts the left arrow's right edge at 39 and the right arrow's
      // left edge at 56.
      int[] layout = Card.layout(hand.size());
      if (movingIndex > 0) {
        graphics.drawImage(Card.leftArrow, layout[1]
            + (movingIndex * layout[0]) - 1, arrowY, Graphics.TOP | Graphics.RIGHT);
      }
      if (movingIndex < hand.size() - 1) {
        graphics.drawImage(Card.rightArrow, layout[1]
            + (movingIndex * layout[0]) + layout[0] + 1, arrowY, Graphics.TOP | Graphics.LEFT);
      }
    }
    if (timerRunning) {
      drawSeatTimer(graphics);
    }
    graphics.setClip(0, 0, width, height);
  }

  /**
   * Reorders cards in place so melds come first and leftover cards last, and returns the size of
   * up to three leading groups. Groups built around taken cards (meldCount rounds) are placed
   * first; runsFirst chooses runs before sets, otherwise sets before runs.
   */
  private int[] arrangeHand(Vector cards, boolean runsFirst, boolean second) {
    // rest is a sorted copy of the input. cards is emptied and refilled with the groups first and
    // the leftover cards last.
    Vector rest = sortByRank(cards);
    int groups = 0;
    cards.removeAllElements();
    int[] counts = new int[] {
        0, 0, 0
    };
    // Holds findGroup kinds in the order tried: 3 finds runs and 2 finds three of a rank.
    int[] order;
    if (runsFirst) {
      order = new int[] {
          3, 2
      };
    } else {
      order = new int[] {
          2, 3
      };
    }
    // Each earlier take gets its group rebuilt first, using mask 4 << (round + 1): bit 8 for round
    // 0 and bit 16 for round 1, matching the bits set when the take was confirmed.
    for (int round = 0; round < meldCount; round++) {
      Vector pool = rest;
      int kind = round + 1;
      int size = pool.size();
      int[] found = new int[3];
      int mask = 4 << kind;
      int count = 0;
      int topIndex = 0;
      // Collects up to three indices of cards carrying the mask. The index of the taken card (bit
      // 4) is remembered as the pivot for the fallback below.
      for (int k = 0; k < size; k++) {
        Card card;
        if (((card = (Card) pool.elementAt(k)).flags & mask) == mask) {
          if ((card.flags & 4) == 4) {
            topIndex = k;
          }
          found[count] = k;
          if (++count > 2) {
            break;
          }
        }
      }
      // With fewer than three marked cards, a group is rebuilt around the taken card. The mask is
      // cleared from the other cards and set on the first candidate. These flag changes land on
      // Card objects shared with the hand, even when a copy was passed in.
      if (count < 3) {
        Vector candidates = candidateSets(pool, topIndex);
        for (int k = 0; k < size; k++) {
          Card card;
          if ((((card = (Card) pool.elementAt(k)).flags & mask) == mask)
              && (card.flags & 4) == 0) {
            card.flags &= ~mask;
          }
        }
        if (candidates.size() > 0) {
          Vector first3 = (Vector) candidates.elementAt(0);
          for (int k = 0; k < 3; k++) {
            Card card = (Card) first3.elementAt(k);
            card.flags |= mask;
            found[k] = pool.indexOf(card);
          }
        }
      }
      // All three cards are added before any is removed, and removal is by object, because
      // removing by index inside the loop would shift the later indices.
      int[] picked = found;
      Vector group = new Vector();
      for (int k = 0; k < picked.length; k++) {
        Card card = (Card) rest.elementAt(picked[k]);
        cards.addElement(card);
        group.addElement(card);
      }
      for (int k = 0; k < picked.length; k++) {
        rest.removeElement(group.elementAt(k));
      }
      // Each group starts at size 3 in counts; the extension step below can raise the first two
      // entries.
      counts[groups] = 3;
      groups++;
    }
    // findGroup is called repeatedly on the shrinking rest until it finds no group of the current
    // kind, then the next kind is tried.
    for (int k = 0; k < order.length; k++) {
      boolean done = false;
      while (!done) {
        int[] picked;
        if ((picked = findGroup(order[k], rest)) == null) {
          done = true;
        } else {
          Vector group = new Vector();
          for (int j = 0; j < picked.length; j++) {
            Card card = (Card) rest.elementAt(picked[j]);
            cards.addElement(card);
            group.addElement(card);
          }
          for (int j = 0; j < picked.length; j++) {
            rest.removeElement(group.elementAt(j));
          }
          counts[groups] = 3;
          groups++;
        }
      }
    }
    // With no groups, same-rank pairs are moved to the front for display but not counted, so
    // callers still see counts[0] as 0.
    if (groups == 0) {
      boolean done = false;
      while (!done) {
        int[] picked;
        if ((picked = findGroup(1, rest)) == null) {
          done = true;
        } else {
          Vector group = new Vector();
          for (int j = 0; j < picked.length; j++) {
            Card card = (Card) rest.elementAt(picked[j]);
            cards.addElement(card);
            group.addElement(card);
          }
          for (int j = 0; j < picked.length; j++) {
            rest.removeElement(group.elementAt(j));
          }
        }
      }
    } else if (groups == 1) {
      // With one group, cards holds exactly that group at this point, so extendMeld can grow it
      // from rest until it returns -1.
      int step = 0;
      while (step != -1) {
        if ((step = extendMeld(cards, rest)) != -1) {
          counts[0]++;
        }
      }
    } else if (groups == 2) {
      // With two groups, they are split into two vectors because extendMeld treats its whole
      // vector as one group. cards is rebuilt from both afterwards.
      Vector first3 = new Vector();
      Vector second3 = new Vector();
      for (int k = 0; k < 3; k++) {
        first3.addElement(cards.elementAt(k));
        second3.addElement(cards.elementAt(k + 3));
      }
      int step = 0;
      while (step != -1) {
        if ((step = extendMeld(first3, rest)) != -1) {
          counts[0]++;
        }
      }
      int step2 = 0;
      while (step2 != -1) {
        if ((step2 = extendMeld(second3, rest)) != -1) {
          counts[1]++;
        }
      }
      cards.removeAllElements();
      int firstSize = first3.size();
      for (int k = 0; k < firstSize; k++) {
        cards.addElement(first3.elementAt(k));
      }
      int secondSize = second3.size();
      for (int k = 0; k < secondSize; k++) {
        cards.addElement(second3.elementAt(k));
      }
    }
    // The leftover cards keep the rank order that sortByRank gave them.
    int restSize = rest.size();
    for (int k = 0; k < restSize; k++) {
      cards.addElement(rest.elementAt(k));
    }
    return counts;
  }

  /**
   * Expects cards sorted by sortByRank. It returns the indices of the first group of the given
   * kind, or null when there is none or the kind is unknown.
   */
  private static int[] findGroup(int kind, Vector cards) {
    int size = cards.size();
    switch (kind) {
      case 1:
        // Kind 1 finds two neighbouring cards of equal rank.
        for (int k = 0; k < size - 1; k++) {
          Card first = (Card) cards.elementAt(k);
          Card second = (Card) cards.elementAt(k + 1);
          if (first.rank == second.rank) {
            return new int[] {
                k, k + 1
            };
          }
        }
        break;
      case 2:
        // Kind 2: because the list is sorted by rank, equal ranks at k and k+2 mean k+1 shares it
        // too. For example, ranks 3, 3, 3 at indices 4 to 6 return {4, 5, 6}.
        for (int k = 0; k < size - 2; k++) {
          Card first = (Card) cards.elementAt(k);
          Card third = (Card) cards.elementAt(k + 2);
          if (first.rank == third.rank) {
            return new int[] {
                k, k + 1, k + 2
            };
          }
        }
        break;
      case 3: {
        Vector run = new Vector();
        for (int k = 0; k < size - 2; k++) {
          int high;
          Card first;
          // The mapped rank is (rank + 2) mod 13, so raw 11 maps to 0, 12 to 1, 0 to 2 and 10 to
          // 12. Runs are consecutive mapped ranks and never wrap past 12.
          if ((high = (first = (Card) cards.elementAt(k)).rank + 2) > 12) {
            high -= 13;
          }
          int low = high;
          run.removeAllElements();
          run.addElement(new Integer(k));
          for (int m = k + 1; m < size; m++) {
            int otherHigh;
            Card other;
            if ((otherHigh = (other = (Card) cards.elementAt(m)).rank + 2) > 12) {
              otherHigh -= 13;
            }
            if (first.suit == other.suit) {
              // A same-suit card must be exactly one mapped step above the current top, and at
              // most two above the start. Mapped 4, 5, 6 in one suit raise high from 4 to 6.
              if ((otherHigh > (high + 1)) || (otherHigh > (low + 2))) {
                break;
              }
              high++;
              run.addElement(new Integer(m));
            } else if (otherHigh > (high + 1)) {
              break;
            }
          }
          // Only a span of exactly 2 counts, which means three cards; the first three collected
          // indices are returned.
          if ((high - low) == 2) {
            int[] result = new int[3];
            for (int m = 0; m < 3; m++) {
              result[m] = ((Integer) run.elementAt(m)).intValue();
            }
            return result;
          }
        }
        break;
      }
      // Kind 4 answers whether some card has a same-suit card at most two mapped steps above it
      // before any card lies further above. startGame only tests its result for null.
      case 4:
        for (int k = 0; k < size - 1; k++) {
          int high;
          Card first;
          if ((high = (first = (Card) cards.elementAt(k)).rank + 2) > 12) {
            high -= 13;
          }
          for (int m = k + 1; m < size; m++) {
            int otherHigh;
            Card other;
            if ((otherHigh = (other = (Card) cards.elementAt(m)).rank + 2) > 12) {
              otherHigh -= 13;
            }
            if (first.suit == other.suit) {
              if (otherHigh <= (high + 2)) {
                return new int[] {
                    k, k + 1
                };
              }
              break;
            }
            if (otherHigh > (high + 2)) {
              break;
            }
          }
        }
        break;
      default:
        break;
    }
    return null;
  }

  /**
   * Keys 0 and 1 toggle selection and the move mode, and keys 2 and 3 go left and right, either
   * moving the cursor or carrying the moved card. They act only while the game runs and no reply
   * is awaited.
   */
  public final void handleKey(int key) {
    super.handleKey(key);
    // Nothing is done during text input or with an empty hand, since every branch reads
    // hand.elementAt(cursor).
    if (!isInputActive() && hand != null && hand.size() != 0) {
      switch (key) {
        case 0: {
          if (gameStarted && !waitingServer) {
            Card card;
            // Key 0 selects a card that is neither selected nor moving. On the card being moved,
            // it ends the move instead.
            if (((card = (Card) hand.elementAt(cursor)).flags & 3) == 0) {
              card.flags |= 1;
            } else if ((card.flags & 2) == 2) {
              card.flags &= ~2;
              movingIndex = -1;
            }
            refreshMenu();
            GameCanvas.requestRepaint();
          } else {
            return;
          }
          break;
        }
        case 1: {
          if (gameStarted && !waitingServer) {
            Card card;
            if (((card = (Card) hand.elementAt(cursor)).flags & 3) == 0) {
              int size = hand.size();
              boolean anySelected = false;
              // A move starts only when no card is selected and the hand has more than one card,
              // so selection and moving are never active together.
              for (int k = 0; k < size; k++) {
                if ((((Card) hand.elementAt(k)).flags & 1) == 1) {
                  anySelected = true;
                  break;
                }
              }
              if (!anySelected && (hand.size() > 1)) {
                card.flags |= 2;
                movingIndex = cursor;
              }
            } else if ((card.flags & 1) == 1) {
              card.flags &= ~1;
            }
            refreshMenu();
            GameCanvas.requestRepaint();
          } else {
            return;
          }
          break;
        }
        case 2: {
          if (gameStarted && !waitingServer) {
            if (movingIndex != -1) {
              // The moved card swaps with its left neighbour and the cursor follows it. At index 0
              // nothing happens, so it never wraps.
              if (movingIndex > 0) {
                Card card = (Card) hand.elementAt(movingIndex);
                Card prev = (Card) hand.elementAt(movingIndex - 1);
                hand.setElementAt(prev, movingIndex);
                hand.setElementAt(card, movingIndex - 1);
                movingIndex--;
                cursor--;
              }
            } else {
              // Without a move the cursor wraps: left from 0 goes to the last card.
              cursor--;
              if (cursor < 0) {
                cursor = hand.size() - 1;
              }
            }
            GameCanvas.requestRepaint();
          } else {
            return;
          }
          break;
        }
        case 3: {
          if (gameStarted && !waitingServer) {
            if (movingIndex != -1) {
              if (movingIndex < hand.size() - 1) {
                Card card = (Card) hand.elementAt(movingIndex);
                Card next = (Card) hand.elementAt(movingIndex + 1);
                hand.setElementAt(next, movingIndex);
                hand.setElementAt(card, movingIndex + 1);
                movingIndex++;
                cursor++;
              }
            } else {
              cursor++;
              // Right from the last card wraps the cursor to 0.
              if (cursor > hand.size() - 1) {
                cursor = 0;
              }
            }
            GameCanvas.requestRepaint();
          } else {
            return;
          }
          break;
        }
      }
    }
  }

  /**
   * A tap on the hand row picks a card by x position; a tap on the card already under the cursor
   * toggles it. Taps outside the row go only to the base class.
   */
  public final void handlePointer(int x, int y) {
    if (!isInputActive()) {
      int height = screenHeight();
      int count = hand.size();
      // The accepted band is top to top + cardHeight, capped at height - 20. Example: height 320
      // and cardHeight 60 give top 270 and accept y from 270 to 300.
      int top = height - 20 - (Card.cardHeight >> 1);
      int[] layout = Card.layout(count);
      if (count == 0 || !gameStarted || y < top || y > top + Card.cardHeight
          || y > height - 20) {
        super.handlePointer(x, y);
        return;
      }
      boolean hit = false;
      int index;
      // Example: step 15 and left edge 10 map x = 40 to index 2. An index at or past the last card
      // counts only within the last card's full width, since only that card is fully visible.
      if ((index = (x - layout[1]) / layout[0]) >= 0 && index < count - 1) {
        hit = true;
      } else if (index >= count - 1
          && x <= layout[1] + (count - 1) * layout[0] + Card.cardWidth) {
        hit = true;
        index = count - 1;
      }
      // current is the card under the old cursor. A repeat tap on a selected card clears it, and a
      // tap while that card is moving ends the move.
      int previous = cursor;
      Card current = (Card) hand.elementAt(cursor);
      if (hit) {
        cursor = index;
        if ((current.flags & 1) == 1 && previous == cursor) {
          current.flags &= ~1;
        } else if ((current.flags & 2) == 2) {
          current.flags &= ~2;
          movingIndex = -1;
        } else {
          Card target = (Card) hand.elementAt(cursor);
          target.flags |= 1;
        }
        refreshMenu();
        GameCanvas.requestRepaint();
      }
    }
    // The base handler also receives every tap, including ones already used to pick a card.
    super.handlePointer(x, y);
  }

  /**
   * Confirms the local player's action for the current turnStep. Each accepted action sets
   * waitingServer and sends one request; a rejected one shows a message at seat 0.
   */
  protected final synchronized void onSelect() {
    super.onSelect();
    // Only acts when playing (not watching), in phase 1, on the local turn, with no reply pending.
    if ((watchedId == -1) && !waitingServer && turnIndex == 0 && super.phase == 1) {
      if (((Seat) seats.elementAt(0)).state != 2) {
        return;
      }
      if (timedOut) {
        return;
      }
      Vector selected = getSelectedCards();
      // When a move is active, select only ends the move.
      if (movingIndex != -1) {
        ((Card) hand.elementAt(movingIndex)).flags &= ~2;
        movingIndex = -1;
        GameCanvas.requestRepaint();
        return;
      }
      switch (turnStep) {
        case 1: {
          // Playing needs exactly one selected card; playCard applies the remaining rules.
          if (selected.size() != 1) {
            showSeatMessage((Seat) seats.elementAt(0), "Vui lòng chọn cây bài để đánh");
          } else {
            playCard((Card) selected.elementAt(0));
          }
          refreshMenu();
          GameCanvas.requestRepaint();
          return;
        }
        case 2: {
          if (!takeBlocked) {
            // A take needs two selected cards and at least three in hand.
            if ((hand.size() < 3) || (selected.size() != 2)) {
              showSeatMessage((Seat) seats.elementAt(0), "Nhấc 2 quân bài để ăn");
              return;
            }
            Card first = (Card) selected.elementAt(0);
            Card second = (Card) selected.elementAt(1);
            int prevSeat = previousActiveSeat(turnIndex);
            Vector lastPile;
            // The card to take is the last card in the pile of the previous active seat.
            Card top = (Card) (lastPile = (Vector) piles.elementAt(prevSeat)).elementAt(lastPile.size() - 1);
            boolean ok = true;
            // Cards already taken (bit 4) cannot be used to take another.
            if (((first.flags & 4) == 0) && ((second.flags & 4) == 0)) {
              Card c3 = top;
              Card c2 = second;
              Card c1 = first;
              // the two picked cards and the discard must form a set or a run
              boolean fits;
              if ((first.rank == c2.rank) && (c1.rank == c3.rank)) {
                fits = true;
              } else if ((c1.suit == c2.suit) && (c1.suit == c3.suit)) {
                int r1;
                if ((r1 = c1.rank + 2) > 12) {
                  r1 -= 13;
                }
                int r2;
                if ((r2 = c2.rank + 2) > 12) {
                  r2 -= 13;
                }
                int r3;
                if ((r3 = c3.rank + 2) > 12) {
                  r3 -= 13;
                }
                int product;
                // Two offsets from r1 multiply to 2 or -1 only for three consecutive mapped ranks.
                // Example: r1 5, r2 7, r3 6 give 2 * 1 = 2; r1 6, r2 5, r3 7 give -1 * 1 = -1.
                fits = (product = (r2 - r1) * (r3 - r1)) == 2 || product == -1;
              } else {
                fits = false;
              }
              if (!fits) {
                ok = false;
              }
            } else {
              ok = false;
            }
            if (ok) {
              Vector rest;
              (rest = deepCopy(hand)).removeElement(first);
              rest.removeElement(second);
              // If either picked card is bound to an earlier take (bit 8 or 16), the remaining
              // hand must still give every taken card its own group.
              if ((first.flags & 8) == 0
                  && (first.flags & 16) == 0
                  && (second.flags & 8) == 0
                  && (second.flags & 16) == 0) {
                ok = true;
              } else if (!canFinish(rest)) {
                ok = false;
              }
            }
            if (ok) {
              // allFull holds when every seat has at least three played cards or is in state 3.
              int seatCount = seats.size();
              boolean allFull = true;
              for (int i = 0; i < seatCount; i++) {
                Seat seat = (Seat) seats.elementAt(i);
                if ((((Vector) piles.elementAt(i)).size() < 3) && seat.state != 3) {
                  allFull = false;
                  break;
                }
              }
              int code;
              // Example: with chotCount 1 and not allFull, code is 2 and is sent shifted as 32;
              // with allFull and chotCount 0, code is 4, sent as 64. The one payload byte is 4 *
              // rank + suit.
              if (allFull && (chotCount < 2)) {
                code = 4;
              } else {
                code = chotCount + 1;
              }
              waitingServer = true;
              GameCanvas.connection.send(code << 4,
                  new byte[] {
                      (byte) (4 * top.rank + top.suit)
                  }, requestId);
            } else {
              showSeatMessage((Seat) seats.elementAt(0), "Không thể ăn");
            }
            refreshMenu();
            GameCanvas.requestRepaint();
            return;
          }
          break;
        }
        case 3: {
          // Laying down requires a selection once a card has been taken, because every taken card
          // must be laid.
          if ((meldCount > 0) && (selected.size() == 0)) {
            showSeatMessage((Seat) seats.elementAt(0), "Vui lòng chọn bài để hạ");
            return;
          }
          Vector newMelds = new Vector();
          Vector chosen = sortByRank(selected);
          // Every taken card (bit 4) still in hand must be among the chosen cards.
          boolean allInChosen = true;
          for (int k = 0; k < hand.size(); k++) {
            Card card = (Card) hand.elementAt(k);
            if ((chosen.indexOf(card) == -1) && (card.flags & 4) == 4) {
              allInChosen = false;
              break;
            }
          }
          // canArrange fills newMelds with a split of the chosen cards into groups, possibly
          // extending nothing else.
          if ((chosen.size() > 0)
              && (!allInChosen || !canArrange(newMelds, chosen))) {
            showSeatMessage((Seat) seats.elementAt(0), "Chọn bài không hợp lệ!");
            break;
          }
          boolean valid = true;
          // No group may hold more than one taken card.
          for (int k = 0; k < newMelds.size(); k++) {
            Vector meld = (Vector) newMelds.elementAt(k);
            int fresh = 0;
            for (int m = 0; m < meld.size(); m++) {
              Card card;
              if (((card = (Card) meld.elementAt(m)).flags & 4) == 4) {
                fresh++;
              }
            }
            if (fresh > 1) {
              valid = false;
              break;
            }
          }
          if (!valid) {
            showSeatMessage((Seat) seats.elementAt(0), "Chọn bài không hợp lệ!");
          } else {
            // code stays 80 unless nothing was chosen and no groups exist, or none of the cards
            // left after this lay-down fits any laid group; both cases send 208.
            Vector copy = deepCopy(hand);
            for (int k = 0; k < chosen.size(); k++) {
              Card.removeFrom((Card) chosen.elementAt(k), copy);
            }
            int code = 80;
            boolean noMeld = false;
            if (((Vector) melds.elementAt(0)).size() == 0 && chosen.size() == 0) {
              noMeld = true;
            } else if (remainingCards(copy).size() == 0) {
              noMeld = true;
            }
            if (noMeld) {
              code = 208;
            }
            if (chosen.size() > 0) {
              byte[] payload;
              (payload = new byte[chosen.size() + 1 + newMelds.size()])[0] = (byte) newMelds.size();
              int pos = 1;
              for (int k = 0; k < newMelds.size(); k++) {
                Vector meld = (Vector) newMelds.elementAt(k);
                payload[pos] = (byte) meld.size();
                pos++;
                for (int m = 0; m < meld.size(); m++) {
                  Card card = (Card) meld.elementAt(m);
                  payload[pos] = (byte) (4 * card.rank + card.suit);
                  pos++;
                }
              }
              waitingServer = true;
              GameCanvas.connection.send(code, payload, requestId);
            } else {
              waitingServer = true;
              GameCanvas.connection.send(code, new byte[0], requestId);
            }
          }
          refreshMenu();
          GameCanvas.requestRepaint();
          return;
        }
        case 4: {
          if (selected.size() == 0) {
            waitingServer = true;
            GameCanvas.connection.send(96, new byte[0], requestId);
          } else {
            // remainingCards keeps only the selected cards that fit some laid group, so a shorter
            // result means at least one card fits nowhere.
            Vector leftover = remainingCards(selected);
            if (leftover.size() < selected.size()) {
              showSeatMessage((Seat) seats.elementAt(0), "Chọn bài không hợp lệ!");
            } else {
              // The local groups are extended at once with the selected cards, so findCardOwner
              // can locate each card's group while the payload is built.
              extendAll(deepCopy(selected), 0);
              // Six bytes per card: its code, the owning seat's id as four big-endian bytes, and
              // owner[1].
              byte[] payload = new byte[6 * selected.size()];
              for (int k = 0; k < selected.size(); k++) {
                Card card = (Card) selected.elementAt(k);
                int code = 4 * card.rank + card.suit;
                payload[k * 6] = (byte) code;
                int[] owner = findCardOwner(code);
                int ownerId = ((Seat) seats.elementAt(owner[0])).id;
                // Example: id 300 gives the bytes 0, 0, 1, 44.
                payload[k * 6 + 1] = (byte) (ownerId >>> 24);
                payload[k * 6 + 2] = (byte) (ownerId >> 16);
                payload[k * 6 + 3] = (byte) (ownerId >> 8);
                payload[k * 6 + 4] = (byte) ownerId;
                payload[k * 6 + 5] = (byte) owner[1];
              }
              waitingServer = true;
              GameCanvas.connection.send(96, payload, requestId);
            }
          }
          refreshMenu();
          GameCanvas.requestRepaint();
          break;
        }
        default:
          break;
      }
      return;
    }
  }

  /**
   * True when the next active seat after the turn holder already has four played cards.
   */
  private boolean isPileFull() {
    int seat = nextActiveSeat(turnIndex);
    if (((Vector) piles.elementAt(seat)).size() == 4) {
      return true;
    }
    return false;
  }

  /**
   * Returns the cards in the argument that can be added to any seat's laid groups. Work is done on
   * copies, so no real group changes. Chained fits count: with a run 4, 5, 6, both 7 and 8 of that
   * suit are returned.
   */
  private Vector remainingCards(Vector cards) {
    Vector rest = deepCopy(cards);
    for (int k = 0; k < melds.size(); k++) {
      Vector seatMelds;
      int size = (seatMelds = (Vector) melds.elementAt(k)).size();
      for (int m = 0; m < size; m++) {
        Vector copy = deepCopy((Vector) seatMelds.elementAt(m));
        for (int n = 0; n != -1;) {
          n = extendMeld(copy, rest);
        }
      }
    }
    Vector leftover = new Vector();
    if (rest.size() < cards.size()) {
      for (int k = 0; k < cards.size(); k++) {
        Card card = (Card) cards.elementAt(k);
        if (rest.indexOf(card) == -1) {
          leftover.addElement(card);
        }
      }
    }
    return leftover;
  }

  /**
   * In steps 0 and 1 the fire action switches between runs-first and sets-first order and
   * rearranges the hand. In step 2 on the local turn it sends request 2.
   */
  protected final synchronized void handleFireAction() {
    super.handleFireAction();
    if ((watchedId == -1) && super.phase == 1) {
      if ((turnStep == 0) || (turnStep == 1)) {
        sortAscending = !sortAscending;
        // Sorting drops the selection and ends a move, since the moved card changes place.
        for (int k = 0; k < hand.size(); k++) {
          ((Card) hand.elementAt(k)).flags &= ~3;
        }
        movingIndex = -1;
        arrangeHand(hand, sortAscending, true);
        refreshMenu();
        GameCanvas.requestRepaint();
        return;
      }
      if ((turnStep == 2) && !waitingServer && turnIndex == 0) {
        waitingServer = true;
        GameCanvas.connection.send(2, new byte[0], requestId);
        refreshMenu();
        GameCanvas.requestRepaint();
      }
    }
  }

  /**
   * Returns the cards with bit 1 in hand order, so the first selected card in hand comes first.
   */
  private Vector getSelectedCards() {
    Vector selected = new Vector();
    int size = hand.size();
    for (int k = 0; k < size; k++) {
      Card card;
      if (((card = (Card) hand.elementAt(k)).flags & 1) == 1) {
        selected.addElement(card);
      }
    }
    return selected;
  }

  /**
   * Applies one server message. Messages about the local seat update the hand and may send the
   * next request. Messages about other seats update their piles and groups and advance turns. Both
   * paths repaint.
   */
  public final void onServerMessage(int seatId, int flags, byte[] data, int reqId) {
    if (data == null) {
      return;
    }
    // requestId is stored before any send below, so replies sent from here carry the new id.
    this.requestId = reqId;
    if (GameCanvas.currentUser.id == seatId) {
      // Bit 1 confirms the local card was played; turnStep becomes 3 on the fourth card, when melding
      // starts.
      if ((flags & 1) == 1) {
        Vector ownPile = (Vector) piles.elementAt(0);
        waitingServer = false;
        roundActive = true;
        ((Card) hand.elementAt(cursor)).flags &= ~1;
        Card card;
        Card.removeFrom(card = new Card(data[0]), hand);
        ownPile.addElement(card);
        if (ownPile.size() < 4) {
          secondsLeft = turnLimitMs / 1000;
          timeLeftMs = turnLimitMs;
          turnIndex = nextActiveSeat(turnIndex);
          turnStep = 0;
        } else {
          turnStep = 3;
        }
        // If the whole hand already splits into groups, request 1, 3 is sent and the timer stops.
        if (canArrange(new Vector(), sortByRank(hand))) {
          GameCanvas.connection.send(1, 3, new byte[0]);
          secondsLeft = 0;
          waitingServer = true;
          timerRunning = false;
          timeLeftMs = 0;
        } else if (ownPile.size() < 4) {
          timedOut = false;
        } else if (timedOut) {
          sendMelds(hand);
        } else {
          // Both orders are tried on copies to see which gives more groups. The copies share Card
          // objects, so the flags set below mark the real hand.
          Vector first = deepCopy(hand);
          Vector second = deepCopy(hand);
          int firstCount = 0;
          int secondCount = 0;
          int[] firstCounts = arrangeHand(first, true, true);
          for (int k = 0; (k < firstCounts.length)
              && (firstCounts[k] > 0); k++) {
            firstCount++;
          }
          int[] secondCounts = arrangeHand(second, false, true);
          for (int k = 0; (k < secondCounts.length)
              && (secondCounts[k] > 0); k++) {
            secondCount++;
          }
          int bestCount;
          int[] bestCounts;
          Vector bestCards;
          // The runs-first result wins on more groups, or on a tie while sortAscending is set.
          // Example: 2 against 2 with sortAscending false picks sets-first.
          if ((firstCount >= secondCount)
              && ((firstCount != secondCount) || sortAscending)) {
            bestCount = firstCount;
            bestCounts = firstCounts;
            bestCards = first;
          } else {
            bestCount = secondCount;
            bestCounts = secondCounts;
            bestCards = second;
          }
          // The cards of the best groups are preselected and turnStep goes to 3, so one select
          // lays them down. With no groups, request 80 is sent with an empty payload.
          if (bestCount > 0) {
            int pos = 0;
            for (int k = 0; k < bestCount; k++) {
              for (int m = 0; m < bestCounts[k]; m++) {
                ((Card) bestCards.elementAt(pos)).flags |= 1;
                pos++;
              }
            }
            turnStep = 3;
          } else {
            waitingServer = true;
            GameCanvas.connection.send(80, new byte[0], requestId);
          }
        }
        cursor = hand.size() - 1;
      } else if ((flags & 0x50) == 80) {
        waitingServer = false;
        roundActive = true;
        turnStep = 4;
        meldCount = 0;
        Vector firstMelds = (Vector) melds.elementAt(0);
        // The payload has the same layout that onSelect sends: a count, then a size and card codes
        // for each group. Each card is also removed from hand.
        if (data.length > 0) {
          byte meldTotal = data[0];
          int pos = 1;
          for (int k = 0; k < meldTotal; k++) {
            byte cardCount = data[pos];
            pos++;
            Vector meld = new Vector();
            for (int m = 0; m < cardCount; m++) {
              Card card = new Card((byte) (data[pos] / 4),
                  (byte) (data[pos] % 4), (byte) 0);
              meld.addElement(card);
              Card.removeFrom(card, hand);
              pos++;
            }
            firstMelds.addElement(meld);
          }
        }
        // An empty hand sends request 1, 3. With bit 0x80 set, nothing more is done.
        if (hand.size() == 0) {
          GameCanvas.connection.send(1, 3, new byte[0]);
          secondsLeft = 0;
          waitingServer = true;
          timerRunning = false;
          timeLeftMs = 0;
        } else if ((flags & 0x80) == 128) {
        } else if (firstMelds.size() == 0) {
          waitingServer = true;
          showSeatMessage((Seat) seats.elementAt(0), "Móm");
          GameCanvas.connection.send(96, new byte[0], requestId);
        } else if (timedOut) {
          waitingServer = true;
          GameCanvas.connection.send(96, new byte[0], requestId);
        } else {
          Vector extra;
          int hasExtra;
          // When some remaining cards fit laid groups, they are preselected for step 4. Otherwise
          // request 96 is sent at once.
          if ((hasExtra = (extra = remainingCards(hand)).size() > 0 ? 1 : 0) == 0) {
            waitingServer = true;
            GameCanvas.connection.send(96, new byte[0], requestId);
          } else {
            for (int k = 0; k < extra.size(); k++) {
              Card card = (Card) extra.elementAt(k);
              card.flags |= 1;
            }
          }
        }
        cursor = hand.size() - 1;
      } else if ((flags & 0x60) == 96) {
        if (data.length > 0) {
          int count = data.length / 6;
          Vector group = new Vector();
          for (int k = 0; k < count; k++) {
            Card card = new Card((byte) (data[k * 6] / 4),
                (byte) (data[k * 6] % 4), (byte) 0);
            group.addElement(card);
            Card.removeFrom(card, hand);
          }
          extendAll(group, indexOfSeat(seatId));
        }
        cursor = hand.size() - 1;
        if (hand.size() == 0) {
          GameCanvas.connection.send(1, 3, new byte[0]);
          secondsLeft = 0;
          waitingServer = true;
          timerRunning = false;
          timeLeftMs = 0;
        } else {
          secondsLeft = turnLimitMs / 1000;
          timeLeftMs = turnLimitMs;
          waitingServer = false;
          roundActive = true;
          roundPaused = false;
          turnStep = 0;
          turnIndex = nextActiveSeat(turnIndex);
        }
        timedOut = false;
      } else if ((flags & 8) == 8) {
        waitingServer = false;
        roundActive = true;
        if (timedOut) {
          int size = hand.size();
          for (int k = 0; k < size; k++) {
            Card card;
            if ((((card = (Card) hand.elementAt(size - k - 1)).flags & 8) == 0)
                && (card.flags & 16) == 0) {
              playCard(card);
              break;
            }
          }
        } else {
          turnStep = 1;
        }
        Card card = new Card(data[0]);
        hand.addElement(card);
        cursor = hand.size() - 1;
      } else {
        // Action kinds 1 to 4 confirm a local take. The two selected cards and the taken card are
        // bound with the next group bit.
        int actionKind;
        if (((actionKind = flags >> 4 & 7) == 1) || (actionKind == 2)
            || (actionKind == 3) || (actionKind == 4)) {
          waitingServer = false;
          roundActive = true;
          roundPaused = false;
          Vector pair;
          // The pair must still be selected. Otherwise the method returns without the refresh at
          // its end.
          if ((pair = getSelectedCards()).size() != 2) {
            return;
          }
          Card first = (Card) pair.elementAt(0);
          Card second = (Card) pair.elementAt(1);
          int prevSeat = previousActiveSeat(turnIndex);
          Vector lastPile;
          Card top;
          (top = (Card) (lastPile = (Vector) piles.elementAt(prevSeat)).elementAt(lastPile.size() - 1)).flags = 4;
          meldCount++;
          eatCount++;
          chotCount++;
          boolean hasEight = false;
          if (((first.flags & 8) == 8) || ((second.flags & 8) == 8)) {
            hasEight = true;
          }
          // meldCount, already incremented, chooses the bit: 1 gives 8, 2 gives 16, 3 gives 32.
          first.flags |= 4 << meldCount;
          second.flags |= 4 << meldCount;
          top.flags |= 4 << meldCount;
          first.flags &= ~1;
          second.flags &= ~1;
          hand.addElement(top);
          lastPile.removeElementAt(lastPile.size() - 1);
          // The previous seat lost a played card, so takeDiscard may move one from a seat with a
          // larger pile.
          takeDiscard(prevSeat);
          if (actionKind == 4) {
            showSeatMessage((Seat) seats.elementAt(0), "Ăn chốt");
            showSeatMessage((Seat) seats.elementAt(prevSeat), "Bị ăn chốt");
          } else if (actionKind == 3) {
            showSeatMessage((Seat) seats.elementAt(0), "Ăn 3 cây");
            showSeatMessage((Seat) seats.elementAt(prevSeat), "Bị ăn 3 cây");
          } else {
            showSeatMessage((Seat) seats.elementAt(0), "Ăn");
            showSeatMessage((Seat) seats.elementAt(prevSeat), "Bị ăn");
          }
          turnStep = 1;
          // A hand of three after the take sends request 1, 3 and stops the timer.
          if (hand.size() == 3) {
            secondsLeft = 0;
            waitingServer = true;
            timerRunning = false;
            timeLeftMs = 0;
            turnStep = 0;
            GameCanvas.connection.send(1, 3, new byte[0]);
          } else if (eatCount == 2) {
            // On the second take, if either picked card belonged to the first take's group, that
            // group is rebuilt around the first taken card. Its bit 8 is cleared everywhere and
            // moved to the first candidate without bit-16 cards.
            int pivot = 0;
            if (hasEight) {
              for (int k = 0; k < hand.size(); k++) {
                Card card;
                if ((((card = (Card) hand.elementAt(k)).flags & 4) == 4)
                    && (card.flags & 8) == 8) {
                  pivot = k;
                }
                if ((card.flags & 8) == 8) {
                  card.flags &= ~8;
                }
              }
              Vector candidates = candidateSets(hand, pivot);
              for (int k = 0; k < candidates.size(); k++) {
                boolean blocked = false;
                Vector group = (Vector) candidates.elementAt(k);
                for (int m = 0; m < group.size(); m++) {
                  if ((((Card) group.elementAt(m)).flags & 16) == 16) {
                    blocked = true;
                    break;
                  }
                }
                if (!blocked) {
                  for (int m = 0; m < group.size(); m++) {
                    ((Card) group.elementAt(m)).flags |= 8;
                  }
                  break;
                }
              }
            }
          } else if (eatCount == 3) {
            // A third take ends the round with request 1, 3.
            secondsLeft = 0;
            waitingServer = true;
            timerRunning = false;
            timeLeftMs = 0;
            turnStep = 0;
            GameCanvas.connection.send(1, 3, new byte[0]);
          }
          // The hand is regrouped runs-first so the bound groups come first, and the sort toggle
          // is reset to match.
          arrangeHand(hand, true, true);
          sortAscending = true;
          cursor = hand.size() - 1;
        }
      }
      refreshMenu();
      GameCanvas.requestRepaint();
      return;
    }
    // Another seat played a card; its code splits into rank and suit. Example: 22 gives rank 5,
    // suit 2.
    if ((flags & 1) == 1) {
      if (data.length <= 0) {
        return;
      }
      Card card = new Card((byte) (data[0] / 4), (byte) (data[0] % 4),
          (byte) 0);
      int seat = indexOfSeat(seatId);
      Vector pile;
      (pile = (Vector) piles.elementAt(seat)).addElement(card);
      // Until the pile holds four cards the turn moves on with a 30-second limit. When it reaches
      // the local seat, the take step opens and an acknowledgement is sent.
      if (pile.size() < 4) {
        secondsLeft = 30;
        timeLeftMs = 30000;
        turnIndex = nextActiveSeat(turnIndex);
        if (turnIndex == 0) {
          takeBlocked = false;
          turnStep = 2;
          if (watchedId == -1) {
            timedOut = false;
            GameCanvas.connection.sendAck(requestId);
          }
        }
      }
    } else if ((flags & 2) != 2) {
      int actionKind;
      if (((actionKind = flags >> 4 & 7) == 1) || (actionKind == 2)
          || (actionKind == 3) || (actionKind == 4)) {
        int seat = indexOfSeat(seatId);
        int prevSeat = previousActiveSeat(seat);
        Vector lastPile;
        Card top;
        (top = (Card) (lastPile = (Vector) piles.elementAt(prevSeat)).elementAt(lastPile.size() - 1)).flags = 0;
        lastPile.removeElementAt(lastPile.size() - 1);
        ((Vector) discards.elementAt(seat)).addElement(top);
        takeDiscard(prevSeat);
        if (actionKind == 4) {
          showSeatMessage((Seat) seats.elementAt(seat), "Ăn chốt");
          showSeatMessage((Seat) seats.elementAt(prevSeat), "Bị ăn chốt");
        } else if (actionKind == 3) {
          showSeatMessage((Seat) seats.elementAt(seat), "Ăn 3 cây");
          showSeatMessage((Seat) seats.elementAt(prevSeat), "Bị ăn 3 cây");
        } else {
          showSeatMessage((Seat) seats.elementAt(seat), "Ăn");
          showSeatMessage((Seat) seats.elementAt(prevSeat), "Bị ăn");
        }
      } else if (actionKind == 5) {
        int seat = indexOfSeat(seatId);
        Vector seatMelds = (Vector) melds.elementAt(seat);
        // An empty payload from a seat without groups adds text to that seat.
        if (data.length == 0) {
          if (seatMelds.size() == 0) {
            appendSeatText(seatId, "Móm");
          }
        } else {
          Vector seatDiscards;
          (seatDiscards = (Vector) discards.elementAt(seat)).removeAllElements();
          byte meldTotal = data[0];
          int pos = 1;
          for (int k = 0; k < meldTotal; k++) {
            byte cardCount = data[pos];
            pos++;
            Vector meld = new Vector();
            for (int m = 0; m < cardCount; m++) {
              meld.addElement(new Card((byte) (data[pos] / 4),
                  (byte) (data[pos] % 4), (byte) 0));
              pos++;
            }
            seatMelds.addElement(meld);
          }
        }
      } else if (actionKind == 6) {
        if (data.length > 0) {
          // Additions from another seat use the same 6-byte records. They extend groups starting
          // from that seat.
          int count = data.length / 6;
          Vector group = new Vector();
          for (int k = 0; k < count; k++) {
            group.addElement(new Card((byte) (data[k * 6] / 4),
                (byte) (data[k * 6] % 4), (byte) 0));
          }
          extendAll(group, indexOfSeat(seatId));
        }
        // If the next seat already has four played cards, the timer stops and the client waits.
        // Otherwise the turn advances as after a play.
        if (isPileFull()) {
          waitingServer = true;
          timerRunning = false;
          timeLeftMs = 0;
          secondsLeft = 0;
        } else {
          secondsLeft = 30;
          timeLeftMs = 30000;
          turnIndex = nextActiveSeat(turnIndex);
          if (turnIndex == 0) {
            takeBlocked = false;
            turnStep = 2;
            if (watchedId == -1) {
              GameCanvas.connection.sendAck(requestId);
            }
          }
        }
      }
    }
    refreshMenu();
    GameCanvas.requestRepaint();
    this.requestId = reqId;
    // Unless bit 2 is set, the base class also gets the message, with bit 4 cleared.
    if ((flags & 2) != 2) {
      super.onServerMessage(seatId, flags & ~4, data, reqId);
    }
  }

  /**
   * After the base start, the local hand is arranged runs-first. A hand with no group, no pair and
   * no near-run sends request 1, 5. A nine-card hand that fully splits into groups sends request
   * 1, 3.
   */
  public final void startGame() {
    super.startGame();
    if (watchedId == -1) {
      // Step 1 lets the first player play at once; others wait in step 0.
      turnStep = (turnIndex == 0) ? 1 : 0;
      int[] counts = arrangeHand(hand, true, true);
      int groups = 0;
      for (int k = 0; (k < counts.length) && (counts[k] > 0); k++) {
        groups++;
      }
      cursor = hand.size() - 1;
      int result = -1;
      Vector rest = sortByRank(hand);
      if (groups == 0) {
        if (findGroup(1, rest) == null && findGroup(4, rest) == null) {
          result = 0;
        }
      } else if (hand.size() == 9 && canArrange(new Vector(), rest)) {
        result = 1;
      }
      if (result >= 0) {
        secondsLeft = 0;
        waitingServer = true;
        timerRunning = false;
        timeLeftMs = 0;
        GameCanvas.connection.send(1, result == 0 ? 5 : 3, new byte[0]);
      }
    }
    refreshMenu();
    GameCanvas.requestRepaint();
  }

  /**
   * Sets the soft keys for the current state. Watching or an empty hand shows only the menu,
   * waiting shows a wait label, and otherwise each turnStep gets its own labels.
   */
  public final void refreshPlayingMenu() {
    if ((watchedId != -1) || (hand.size() == 0)) {
      setSoftKeys(3, -1, "Menu", "");
    } else if (waitingServer) {
      setSoftKeys(1, -1, 1, "Menu", "", "Đợi ...");
    } else {
      switch (turnStep) {
        case 0: {
          setSoftKeys(1, 1, "Menu", "Xếp bài");
          break;
        }
        case 1: {
          setSoftKeys(1, 1, 1, "Menu", "Xếp bài", "Đánh");
          break;
        }
        case 2: {
          // With takeBlocked the right key is disabled and its label left blank.
          setSoftKeys(1, 1, takeBlocked ? -1 : 1, "Menu",
              "Nhận", takeBlocked ? "" : "Ăn");
          break;
        }
        case 3: {
          setSoftKeys(1, -1, 1, "Menu", "", "Hạ bài");
          break;
        }
        case 4: {
          setSoftKeys(1, -1, 1, "Menu", "", "Gửi");
          break;
        }
        case 5: {
          setSoftKeys(1, 1, "Menu", "Vui lòng đợi ...");
          break;
        }
      }
    }
  }

  /**
   * Called on timer expiry, it acts for the local player. It marks the timeout, clears the
   * selection, and sends what the current step needs.
   */
  private synchronized void autoPlay() {
    if (waitingServer) {
      return;
    }
    timedOut = true;
    int size = hand.size();
    for (int k = 0; k < size; k++) {
      ((Card) hand.elementAt(k)).flags &= ~1;
    }
    if (turnStep == 1) {
      // With four cards already played, step 1 does nothing.
      if (((Vector) piles.elementAt(0)).size() == 4) {
        return;
      }
      // Plays the last card in hand that is not bound to a take (bits 8 and 16 clear).
      for (int k = 0; k < size; k++) {
        Card card;
        if ((((card = (Card) hand.elementAt(size - k - 1)).flags & 8) == 0)
            && (card.flags & 16) == 0) {
          playCard(card);
          break;
        }
      }
      refreshMenu();
      GameCanvas.requestRepaint();
      return;
    }
    if (turnStep == 2) {
      GameCanvas.connection.send(2, new byte[0], requestId);
      waitingServer = true;
      return;
    }
    if (turnStep == 3) {
      sendMelds(hand);
      return;
    }
    if (turnStep == 4) {
      waitingServer = true;
      GameCanvas.connection.send(96, new byte[0], requestId);
      refreshMenu();
      GameCanvas.requestRepaint();
    }
  }

  /**
   * Returns a sorted copy; the input is left unchanged. The sort key is mapped rank * 4 + suit,
   * where ranks 11 and 12 become -2 and -1. Example: rank 12 suit 0 gives -4, rank 0 suit 3 gives
   * 3.
   */
  private Vector sortByRank(Vector cards) {
    int size = cards.size();
    Vector sorted = deepCopy(cards);
    for (int k = 0; k < size - 1; k++) {
      for (int m = k + 1; m < size; m++) {
        int firstRank;
        Card first = (Card) sorted.elementAt(k);
        Card second = (Card) sorted.elementAt(m);
        if ((firstRank = first.rank + 2) > 12) {
          firstRank = first.rank - 13;
        }
        int secondRank;
        if ((secondRank = second.rank + 2) > 12) {
          secondRank = second.rank - 13;
        }
        if ((firstRank * 4 + first.suit) > (secondRank * 4 + second.suit)) {
          sorted.setElementAt(second, k);
          sorted.setElementAt(first, m);
        }
      }
    }
    return sorted;
  }

  /**
   * Adds one card from pool to group if one fits, removes it from pool and returns a non-negative
   * value, or returns -1. Callers loop until -1 and only compare the result with -1.
   */
  private int extendMeld(Vector group, Vector pool) {
    int size;
    if ((size = group.size()) < 3) {
      return -1;
    }
    Card first = (Card) group.elementAt(0);
    Card second = (Card) group.elementAt(1);
    // A set of three is assumed to be in suit order, and its missing suit is found from the gaps.
    // Example: suits 0, 1, 3 give suit 2; with rank 5 the card sought is code 22.
    if (first.rank == second.rank) {
      if (size == 4) {
        return -1;
      }
      Card third = (Card) group.elementAt(2);
      int suit;
      if (first.suit == 1) {
        suit = 0;
      } else if ((second.suit - first.suit) == 2) {
        suit = 1;
      } else if ((third.suit - second.suit) == 2) {
        suit = 2;
      } else {
        suit = 3;
      }
      int index;
      Card found;
      // The missing card is added unless both it and some card of the group are taken cards, so a
      // group never holds two taken cards.
      if ((index = indexOfCard(4 * first.rank + suit, pool)) != -1
          && (((found = (Card) pool.elementAt(index)).flags & 4) == 0
              || ((first.flags & 4) == 0
                  && (second.flags & 4) == 0
              && (third.flags & 4) == 0))) {
        group.insertElementAt(found, suit);
        pool.removeElementAt(index);
        return 4 * first.rank + suit;
      }
    } else {
      // A run grows downward first, then upward. Going down from rank 0 wraps to 12. Rank 10 is
      // never added below and rank 11 never above, which keeps runs inside the order 11, 12, 0 …
      // 10.
      Card head = (Card) group.elementAt(0);
      Card tail = (Card) group.elementAt(size - 1);
      int low;
      if ((low = head.rank - 1) < 0) {
        low += 13;
      }
      int high = tail.rank + 1;
      int index;
      if ((low != 10) && (index = indexOfCard(low * 4
          + head.suit, pool)) != -1) {
        boolean hasFlagged = false;
        for (int k = 0; k < group.size(); k++) {
          if ((((Card) group.elementAt(k)).flags & 4) == 4) {
            hasFlagged = true;
            break;
          }
        }
        // Downward growth skips a taken card when the run already holds one. The upward step has
        // no such check.
        if (!hasFlagged
            || (((Card) pool.elementAt(index)).flags & 4) == 0) {
          group.insertElementAt((Card) pool.elementAt(index), 0);
          pool.removeElementAt(index);
          return low * 4 + head.suit;
        }
      }
      int index2;
      if ((high != 11) && (index2 = indexOfCard(high * 4
          + tail.suit, pool)) != -1) {
        group.addElement((Card) pool.elementAt(index2));
        pool.removeElementAt(index2);
        return low * 4 + tail.suit;
      }
    }
    return -1;
  }

  /**
   * Moves fitting cards out of group into the real laid groups, visiting seats round-robin from
   * seatIndex. The given seat's groups therefore get first pick of each card.
   */
  private void extendAll(Vector group, int seatIndex) {
    int seatCount = melds.size();
    for (int k = 0; k < seatCount; k++) {
      Vector seatMelds;
      int size = (seatMelds = (Vector) melds.elementAt((k + seatIndex)
          % seatCount)).size();
      for (int m = 0; m < size; m++) {
        Vector meld = (Vector) seatMelds.elementAt(m);
        for (int n = 0; n != -1;) {
          n = extendMeld(meld, group);
        }
      }
    }
  }

  /**
   * Finds the seat index of the group holding the card code. The second value is the code of the
   * first card in that group that is not the searched card. {-1, -1} is returned when no group
   * holds it.
   */
  private int[] findCardOwner(int code) {
    for (int k = 0; k < melds.size(); k++) {
      Vector seatMelds;
      int size = (seatMelds = (Vector) melds.elementAt(k)).size();
      for (int m = 0; m < size; m++) {
        Vector meld = (Vector) seatMelds.elementAt(m);
        if (indexOfCard(code, meld) != -1) {
          int value = 0;
          for (int n = 0; (n < meld.size())
              && (value = ((Card) meld.elementAt(n)).getCode()) == code; n++) {
          }
          return new int[] {
              k, value
          };
        }
      }
    }
    return new int[] {
        -1, -1
    };
  }

  /**
   * Returns the first position of the card with code 4 * rank + suit, or -1.
   */
  private static int indexOfCard(int code, Vector cards) {
    int size = cards.size();
    for (int k = 0; k < size; k++) {
      Card card = (Card) cards.elementAt(k);
      if (4 * card.rank + card.suit == code) {
        return k;
      }
    }
    return -1;
  }

  /**
   * Backtracking test of whether the sorted cards can all go into groups. It first tries adding
   * the first card to existing groups, then each new group leadingSets offers for it, and last
   * adding every card to the existing groups. On success, groups holds the result.
   */
  private boolean canArrange(Vector groups, Vector cards) {
    int size;
    if ((size = cards.size()) == 0) {
      return true;
    }
    // rest holds copies of the groups, so a failed attempt leaves groups untouched.
    Vector rest = deepCopy(groups);
    Vector tail;
    (tail = deepCopy(cards)).removeElementAt(0);
    Vector head;
    (head = new Vector()).addElement(cards.elementAt(0));
    int restCount = rest.size();
    for (int k = 0; k < restCount; k++) {
      Vector group = (Vector) rest.elementAt(k);
      for (int m = 0; m != -1;) {
        m = extendMeld(group, head);
      }
    }
    if (head.size() == 0 && canArrange(rest, tail)) {
      groups.removeAllElements();
      for (int k = 0; k < rest.size(); k++) {
        groups.addElement(rest.elementAt(k));
      }
      return true;
    }
    Vector variants = leadingSets(cards);
    for (int k = 0; k < variants.size(); k++) {
      Vector next = new Vector();
      Vector variant = (Vector) variants.elementAt(k);
      // groups is restored from saved after each failed variant. rest has the same count as groups
      // had, so the restore loop copies every saved group.
      Vector saved = deepCopy(groups);
      groups.addElement(variant);
      for (int m = 0; m < cards.size(); m++) {
        if (!variant.contains(cards.elementAt(m))) {
          next.addElement(cards.elementAt(m));
        }
      }
      if (canArrange(groups, next)) {
        return true;
      }
      groups.removeAllElements();
      for (int m = 0; m < rest.size(); m++) {
        groups.addElement(saved.elementAt(m));
      }
    }
    Vector leftover = deepCopy(cards);
    int groupCount = groups.size();
    for (int k = 0; k < groupCount; k++) {
      Vector copy = deepCopy((Vector) groups.elementAt(k));
      for (int m = 0; m != -1;) {
        m = extendMeld(copy, leftover);
      }
    }
    // When every card fits existing groups, the real groups are extended with a fresh copy of the
    // cards so the result is kept.
    if (leftover.size() == 0) {
      Vector fresh = deepCopy(cards);
      for (int k = 0; k < groupCount; k++) {
        Vector group = (Vector) groups.elementAt(k);
        for (int m = 0; m != -1;) {
          m = extendMeld(group, fresh);
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Lists the new groups a sorted list can start with: sets from the first three or four cards,
   * and a run from the first card. A fourth equal rank adds three more sets, one without the first
   * card.
   */
  private Vector leadingSets(Vector cards) {
    Vector result = new Vector();
    int size;
    if ((size = cards.size()) < 3) {
      return result;
    }
    Card first = (Card) cards.elementAt(0);
    Card third = (Card) cards.elementAt(2);
    if (first.rank == third.rank) {
      Vector set1;
      (set1 = new Vector()).addElement(first);
      set1.addElement(cards.elementAt(1));
      set1.addElement(third);
      result.addElement(set1);
      if (size > 3) {
        Card fourth = (Card) cards.elementAt(3);
        if (first.rank == fourth.rank) {
          Vector set2;
          (set2 = new Vector()).addElement(first);
          set2.addElement(cards.elementAt(1));
          set2.addElement(fourth);
          result.addElement(set2);
          Vector set3;
          (set3 = new Vector()).addElement(first);
          set3.addElement(third);
          set3.addElement(fourth);
          result.addElement(set3);
          Vector set4;
          (set4 = new Vector()).addElement(cards.elementAt(1));
          set4.addElement(third);
          set4.addElement(fourth);
          result.addElement(set4);
        }
      }
    }
    // Runs starting at rank 9 or 10 would cross from 10 to 11, so none is built. Otherwise ranks
    // first + 1 and first + 2 of the same suit are looked up anywhere in the list.
    if ((first.rank != 9) && (first.rank != 10)) {
      int up;
      if ((up = first.rank + 1) > 12) {
        up -= 13;
      }
      int up2;
      if ((up2 = first.rank + 2) > 12) {
        up2 -= 13;
      }
      int idxUp = indexOfCard(up * 4 + first.suit, cards);
      int idxUp2 = indexOfCard(up2 * 4 + first.suit, cards);
      if (idxUp != -1 && idxUp2 != -1) {
        Vector run;
        (run = new Vector()).addElement(first);
        run.addElement(cards.elementAt(idxUp));
        run.addElement(cards.elementAt(idxUp2));
        result.addElement(run);
      }
    }
    // A removed set's slot k is scanned again, since the next set moves into it.
    for (int k = 0; k < result.size(); k++) {
      Vector variant = (Vector) result.elementAt(k);
      int flagged = 0;
      for (int m = 0; m < 3; m++) {
        if ((((Card) variant.elementAt(m)).flags & 4) == 4) {
          flagged++;
        }
      }
      if (flagged > 1) {
        result.removeElement(variant);
        k--;
      }
    }
    return result;
  }

  /**
   * Builds every group of three that includes the card at index and exists in cards. The three
   * sets holding its suit come first, then the runs with it as top, middle or bottom, so element 0
   * is a set when one exists.
   */
  private Vector candidateSets(Vector cards, int index) {
    Vector result = new Vector();
    if (index >= cards.size()) {
      return result;
    }
    Card card = (Card) cards.elementAt(index);
    Vector patterns = new Vector();
    if (card.suit == 0) {
      patterns.addElement(new byte[] {
          (byte) (4 * card.rank),
          (byte) (4 * card.rank + 1),
          (byte) (4 * card.rank + 2)
      });
      patterns.addElement(new byte[] {
          (byte) (4 * card.rank),
          (byte) (4 * card.rank + 1),
          (byte) (4 * card.rank + 3)
      });
      patterns.addElement(new byte[] {
          (byte) (4 * card.rank),
          (byte) (4 * card.rank + 2),
          (byte) (4 * card.rank + 3)
      });
    } else if (card.suit == 1) {
      patterns.addElement(new byte[] {
          (byte) (4 * card.rank),
          (byte) (4 * card.rank + 1),
          (byte) (4 * card.rank + 2)
      });
      patterns.addElement(new byte[] {
          (byte) (4 * card.rank),
          (byte) (4 * card.rank + 1),
          (byte) (4 * card.rank + 3)
      });
      patterns.addElement(new byte[] {
          (byte) (4 * card.rank + 1),
          (byte) (4 * card.rank + 2),
          (byte) (4 * card.rank + 3)
      });
    } else if (card.suit == 2) {
      patterns.addElement(new byte[] {
          (byte) (4 * card.rank),
          (byte) (4 * card.rank + 1),
          (byte) (4 * card.rank + 2)
      });
      patterns.addElement(new byte[] {
          (byte) (4 * card.rank),
          (byte) (4 * card.rank + 2),
          (byte) (4 * card.rank + 3)
      });
      patterns.addElement(new byte[] {
          (byte) (4 * card.rank + 1),
          (byte) (4 * card.rank + 2),
          (byte) (4 * card.rank + 3)
      });
    } else {
      patterns.addElement(new byte[] {
          (byte) (4 * card.rank),
          (byte) (4 * card.rank + 1),
          (byte) (4 * card.rank + 3)
      });
      patterns.addElement(new byte[] {
          (byte) (4 * card.rank),
          (byte) (4 * card.rank + 2),
          (byte) (4 * card.rank + 3)
      });
      patterns.addElement(new byte[] {
          (byte) (4 * card.rank + 1),
          (byte) (4 * card.rank + 2),
          (byte) (4 * card.rank + 3)
      });
    }
    // Ranks wrap within 0..12. Example: rank 0 gives down 12 and down2 11, allowing runs 11, 12, 0
    // and 12, 0, 1 and 0, 1, 2.
    int up;
    if ((up = card.rank + 1) > 12) {
      up -= 13;
    }
    int up2;
    if ((up2 = card.rank + 2) > 12) {
      up2 -= 13;
    }
    int down;
    if ((down = card.rank - 1) < 0) {
      down += 13;
    }
    int down2;
    if ((down2 = card.rank - 2) < 0) {
      down2 += 13;
    }
    // A run whose lowest rank is 9 or 10 is left out, as in leadingSets.
    if ((down2 != 9) && (down2 != 10)) {
      patterns.addElement(new byte[] {
          (byte) (down2 * 4 + card.suit),
          (byte) (down * 4 + card.suit),
          (byte) (4 * card.rank + card.suit)
      });
    }
    if ((down != 9) && (down != 10)) {
      patterns.addElement(new byte[] {
          (byte) (down * 4 + card.suit),
          (byte) (4 * card.rank + card.suit),
          (byte) (up * 4 + card.suit)
      });
    }
    if ((card.rank != 9) && (card.rank != 10)) {
      patterns.addElement(new byte[] {
          (byte) (4 * card.rank + card.suit),
          (byte) (up * 4 + card.suit),
          (byte) (up2 * 4 + card.suit)
      });
    }
    for (int k = 0; k < patterns.size(); k++) {
      Vector match;
      if ((match = matchCards(cards, (byte[]) patterns.elementAt(k))) != null) {
        result.addElement(match);
      }
    }
    return result;
  }

  /**
   * Returns the cards for all codes, in pattern order, or null when a code is missing or two or
   * more of the cards are taken cards.
   */
  private Vector matchCards(Vector cards, byte[] codes) {
    int flagged = 0;
    Vector matched = new Vector();
    for (int k = 0; k < codes.length; k++) {
      int idx;
      if ((idx = indexOfCard(codes[k], cards)) == -1) {
        return null;
      }
      Card card;
      matched.addElement(card = (Card) cards.elementAt(idx));
      if ((card.flags & 4) == 4) {
        flagged++;
      }
    }
    if (flagged < 2) {
      return matched;
    }
    return null;
  }

  /**
   * Checks that each taken card can get its own group of three from the given cards. It picks the
   * last taken card, tries each candidate group, and recurses on what is left; no taken card means
   * true.
   */
  private boolean canFinish(Vector cards) {
    int size = cards.size();
    boolean found = false;
    int foundAt = 0;
    for (int k = 0; k < size; k++) {
      if ((((Card) cards.elementAt(k)).flags & 4) == 4) {
        found = true;
        foundAt = k;
      }
    }
    if (!found) {
      return true;
    }
    Vector variants = candidateSets(cards, foundAt);
    for (int k = 0; k < variants.size(); k++) {
      Vector rest = new Vector();
      Vector variant = (Vector) variants.elementAt(k);
      for (int m = 0; m < cards.size(); m++) {
        if (!variant.contains(cards.elementAt(m))) {
          rest.addElement(cards.elementAt(m));
        }
      }
      if (canFinish(rest)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Validates a card to play and sends it. Taken cards are refused. A card bound to a take may go
   * only after a timeout or if the rest still covers every taken card.
   */
  private void playCard(Card card) {
    Vector rest;
    (rest = deepCopy(hand)).removeElement(card);
    boolean free = false;
    if ((card.flags & 4) == 4) {
      showSeatMessage((Seat) seats.elementAt(0), "Đánh bài không hợp lệ!");
      return;
    }
    if (timedOut || (card.flags & 8) == 0 && (card.flags & 16) == 0) {
      free = true;
    }
    if (!free && !canFinish(rest)) {
      showSeatMessage((Seat) seats.elementAt(0), "Đánh bài không hợp lệ!");
      return;
    }
    waitingServer = true;
    int code = 1;
    // On the fourth card, if the rest forms no group, code 5 is used. It becomes 133 when no
    // groups are laid or no card of the hand fits a laid group.
    if (((Vector) piles.elementAt(0)).size() >= 3 && arrangeHand(rest, true, true)[0] == 0) {
      code = 5;
      boolean noMeld = false;
      if (((Vector) melds.elementAt(0)).size() == 0) {
        noMeld = true;
      } else if (remainingCards(hand).size() == 0) {
        noMeld = true;
      }
      if (noMeld) {
        code = 133;
      }
    }
    GameCanvas.connection.send(code, new byte[] {
        (byte) (4 * card.rank + card.suit)
    }, requestId);
  }

  /**
   * Picks the better of the runs-first and sets-first arrangements, as onServerMessage does. It
   * sends the local laid groups plus the new ones as request 80, or an empty payload when there
   * are none.
   */
  private void sendMelds(Vector cards) {
    Vector sorted = deepCopy(cards);
    Vector copy = deepCopy(cards);
    byte[] payload;
    int n;
    Vector chosenCards;
    int[] chosenCounts;
    int firstCount = 0;
    int secondCount = 0;
    int[] counts = arrangeHand(sorted, true, true);
    for (int k = 0; (k < counts.length) && (counts[k] > 0); k++) {
      firstCount++;
    }
    int[] otherCounts = arrangeHand(copy, false, true);
    for (int k = 0; (k < otherCounts.length)
        && (otherCounts[k] > 0); k++) {
      secondCount++;
    }
    if ((firstCount >= secondCount) && ((firstCount != secondCount) || sortAscending)) {
      n = firstCount;
      chosenCounts = counts;
      chosenCards = sorted;
    } else {
      n = secondCount;
      chosenCounts = otherCounts;
      chosenCards = copy;
    }
    int pos = 0;
    if (n > 0) {
      Vector groupsOut = deepCopy((Vector) melds.elementAt(0));
      for (int k = 0; k < n; k++) {
        Vector group = new Vector();
        for (int m = 0; m < chosenCounts[k]; m++) {
          group.addElement(chosenCards.elementAt(pos));
          pos++;
        }
        groupsOut.addElement(group);
      }
      (payload = new byte[pos + 1 + groupsOut.size()])[0] = (byte) groupsOut.size();
      int bytePos = 1;
      for (int k = 0; k < groupsOut.size(); k++) {
        Vector group = (Vector) groupsOut.elementAt(k);
        payload[bytePos] = (byte) group.size();
        bytePos++;
        for (int m = 0; m < group.size(); m++) {
          Card card = (Card) group.elementAt(m);
          payload[bytePos] = (byte) (4 * card.rank + card.suit);
          bytePos++;
        }
      }
    } else {
      payload = new byte[0];
    }
    waitingServer = true;
    GameCanvas.connection.send(80, payload, requestId);
    refreshMenu();
    GameCanvas.requestRepaint();
  }

  /**
   * Copies one level deeper than Vector.clone: nested Vectors are replaced by new Vectors, but
   * Card objects are shared with the source.
   */
  private static Vector deepCopy(Vector cards) {
    Vector copy = new Vector();
    int size = cards.size();
    for (int k = 0; k < size; k++) {
      if (cards.elementAt(k) instanceof Vector) {
        Vector inner = new Vector();
        Vector source = (Vector) cards.elementAt(k);
        for (int m = 0; m < source.size(); m++) {
          inner.addElement(source.elementAt(m));
        }
        copy.addElement(inner);
      } else {
        copy.addElement(cards.elementAt(k));
      }
    }
    return copy;
  }

  /**
   * Rebuilds the per-seat piles, discards and groups. In phase 1 it reads them from each seat's
   * data; in phase 0 it starts them empty. The hand comes from seat 0's data only when playing in
   * phase 0; otherwise it is emptied.
   */
  public final void prepareTurn() {
    super.prepareTurn();
    piles = new Vector();
    melds = new Vector();
    discards = new Vector();
    if (super.phase == 1) {
      cursor = 0;
      movingIndex = -1;
      sortAscending = true;
      turnStep = 0;
      timedOut = false;
      meldCount = 0;
      eatCount = 0;
      chotCount = 0;
      takeBlocked = false;
      int seatCount = seats.size();
      for (int i = 0; i < seatCount; i++) {
        Seat seat = (Seat) seats.elementAt(i);
        Vector pile = new Vector();
        Vector seatDiscards = new Vector();
        Vector seatMelds = new Vector();
        if (seat.data.length > 0) {
          // layout: pile count + cards, discard count + cards, meld count + (size + cards) per meld
          byte pileCount = seat.data[0];
          for (int k = 0; k < pileCount; k++) {
            pile.addElement(new Card(seat.data[k + 1]));
          }
          int pos = pileCount + 1;
          byte discardCount = seat.data[pos];
          pos++;
          for (int k = 0; k < discardCount; k++) {
            seatDiscards.addElement(new Card(seat.data[k + pos]));
          }
          int meldPos = pos + discardCount;
          byte meldTotal = seat.data[meldPos];
          meldPos++;
          for (int k = 0; k < meldTotal; k++) {
            Vector meld = new Vector();
            byte cardCount = seat.data[meldPos];
            meldPos++;
            for (int m = 0; m < cardCount; m++) {
              meld.addElement(new Card(seat.data[meldPos]));
              meldPos++;
            }
            seatMelds.addElement(meld);
          }
        }
        piles.addElement(pile);
        discards.addElement(seatDiscards);
        melds.addElement(seatMelds);
      }
    } else if (super.phase == 0) {
      int seatCount = seats.size();
      for (int i = 0; i < seatCount; i++) {
        piles.addElement(new Vector());
        melds.addElement(new Vector());
        discards.addElement(new Vector());
      }
    }
    if (watchedId == -1 && super.phase == 0) {
      hand = Card.fromBytes(((Seat) seats.elementAt(0)).data);
      return;
    }
    hand.removeAllElements();
  }

  /**
   * Steps forward with wraparound to the next seat in state 2. Example: four seats starting at 3
   * check 0 first. If no seat qualifies, it returns the start after a full lap.
   */
  private int nextActiveSeat(int seat) {
    int seatCount = seats.size();
    for (int k = 0; k < seatCount; k++) {
      if (++seat == seatCount) {
        seat = 0;
      }
      if (((Seat) seats.elementAt(seat)).state == 2) {
        break;
      }
    }
    return seat;
  }

  /**
   * Same as nextActiveSeat but steps backward, wrapping from 0 to the last seat.
   */
  private int previousActiveSeat(int seat) {
    int seatCount = seats.size();
    for (int k = 0; k < seatCount; k++) {
      if (--seat < 0) {
        seat = seatCount - 1;
      }
      if (((Seat) seats.elementAt(seat)).state == 2) {
        break;
      }
    }
    return seat;
  }

  /**
   * After a seat loses a played card, the first following active seat with a larger pile gives it
   * its last card. Example: seat 1 down to 2 cards takes one from seat 2 holding 3.
   */
  private void takeDiscard(int seat) {
    int seatCount = seats.size();
    Vector pile = (Vector) piles.elementAt(seat);
    int other = seat;
    for (int k = 0; k < seatCount - 1; k++) {
      if (++other == seatCount) {
        other = 0;
      }
      if (((Seat) seats.elementAt(other)).state == 2) {
        Vector otherPile = (Vector) piles.elementAt(other);
        if (pile.size() < otherPile.size()) {
          pile.addElement(otherPile.elementAt(otherPile.size() - 1));
          otherPile.removeElementAt(otherPile.size() - 1);
          return;
        }
      }
    }
  }

  /**
   * Concatenates the cards of all groups in order.
   */
  private static Vector flatten(Vector groups) {
    Vector result = new Vector();
    for (int k = 0; k < groups.size(); k++) {
      Vector group = (Vector) groups.elementAt(k);
      for (int m = 0; m < group.size(); m++) {
        result.addElement(group.elementAt(m));
      }
    }
    return result;
  }

  /**
   * Removes the leaving seat's piles, groups and discards. In phase 1 it may hand the turn to the
   * next seat and block the take for the local player.
   */
  public final void onSeatChange(int leaverId, int hostId,
      byte[] data) {
    int turnId = 0;
    int seat = indexOfSeat(leaverId);
    piles.removeElementAt(seat);
    melds.removeElementAt(seat);
    discards.removeElementAt(seat);
    if (super.phase == 1) {
      // turnId keeps the id of the turn seat so turnIndex can be found again after the base
      // class removes the seat and indices shift.
      int prevTurnId = turnId = ((Seat) seats.elementAt(turnIndex)).id;
      int nextSeat = nextActiveSeat(turnIndex);
      if (turnId == leaverId) {
        // When the turn holder leaves, the turn passes with a fresh 30-second limit. If it passes
        // to the local player, the take step opens blocked.
        secondsLeft = 30;
        timeLeftMs = 30000;
        if ((turnId = ((Seat) seats.elementAt(nextSeat)).id) == GameCanvas.currentUser.id) {
          turnStep = 2;
          if (prevTurnId == leaverId) {
            takeBlocked = true;
          }
        }
      }
      int checkedSeat;
      // The seat after the leaver is found while the leaver is still in the seats list.
      if ((checkedSeat = nextActiveSeat(seat)) == 0) {
        chotCount = 0;
      }
      if ((checkedSeat == turnIndex)
          && turnIndex == 0 && turnStep == 2 && prevTurnId == leaverId) {
        takeBlocked = true;
      }
    }
    super.onSeatChange(leaverId, hostId, data);
    if (super.phase == 1) {
      turnIndex = indexOfSeat(turnId);
    }
    refreshMenu();
    GameCanvas.requestRepaint();
  }

  /**
   * Adds empty per-seat vectors so the lists stay as long as seats.
   */
  public final void joinSeat(Seat seat, byte[] data) {
    super.joinSeat(seat, data);
    piles.addElement(new Vector());
    melds.addElement(new Vector());
    discards.addElement(new Vector());
  }

  /**
   * ready takes the result of loading the card images.
   */
  protected final void markReady() {
    ready = Card.loadImages();
  }
}
