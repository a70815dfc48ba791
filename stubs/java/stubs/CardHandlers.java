// Stand-in for the game's server (a game's server is not rebuilt here): the card tables. It deals,
// relays each move to the table and ends a game when a hand is out, a hand is claimed or the
// betting is over. It checks no rule and plays no card itself.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Card games: 4 Tiến lên miền Bắc, 5 Tiến lên miền Nam, 6 Phỏm, 7 3 Cây, 8 Xì dách, 9 Liêng, 10 Xì tố.
 * A card is 4*rank+suit (rank 0..12 = 3..K, A, 2). Frames to the clients:
 * <ul>
 * <li>113 start: int first player, byte n, n x (int id, short n + bytes seat data). Seat data, for the
 * receiving player's own seat and for the others: Tiến lên the codes / [count]; Phỏm the codes / [];
 * betting games [int bet, byte 1 (in the hand), 4 x 0, byte count, codes] (others' cards -1).</li>
 * <li>110 move: int sender, int flags, short n + bytes, int message id (the move as CardTable,
 * CardGameScreen and GameTableScreen read it).</li>
 * <li>114 end: byte result (3 the hand was claimed, 5 Ù khan), byte n, n x (int id, byte rank, short n +
 * bytes): Tiến lên the codes left; Phỏm [points, codes left]; betting [hand label or -1, count, codes].</li>
 * </ul>
 */
public final class CardHandlers {

    /** One game at a table. */
    public static final class Game {
        final int mode;
        /** The players in seat order, the first leads. */
        final int[] ids;
        final List<List<Integer>> hands = new ArrayList<>();
        final List<Integer> deck;
        int messageId;
        /** Players out of cards, in order (Tiến lên); players done laying off (Phỏm). */
        final List<Integer> finished = new ArrayList<>();
        /** Phỏm: each player's played cards. */
        final List<List<Integer>> piles = new ArrayList<>();
        /** Betting games. */
        final int[] bets;
        final boolean[] folded;
        final Set<Integer> acted = new HashSet<>();

        Game(int mode, int[] ids, List<Integer> deck) {
            this.mode = mode;
            this.ids = ids;
            this.deck = deck;
            bets = new int[ids.length];
            folded = new boolean[ids.length];
            for (int i = 0; i < ids.length; i++) {
                hands.add(new ArrayList<>());
                piles.add(new ArrayList<>());
            }
        }

        int index(int id) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == id) {
                    return i;
                }
            }
            return -1;
        }
    }

    private CardHandlers() {
    }

    /** Whether a mode is a card game. */
    public static boolean isCardMode(int mode) {
        return mode >= 4 && mode <= 10;
    }

    /**
     * Starts a game: ids in seat order (the first leads), bet the table's bet. Deals the next deck a
     * test set in the store, else a shuffled one.
     */
    public static void start(GameServer server, int mode, int[] ids, int bet) {
        List<Integer> deck = new ArrayList<>();
        synchronized (server.store) {
            if (server.store.nextDeck != null) {
                deck.addAll(server.store.nextDeck);
                server.store.nextDeck = null;
            }
        }
        if (deck.isEmpty()) {
            for (int c = 0; c < 52; c++) {
                deck.add(c);
            }
            Collections.shuffle(deck);
        }
        Game g = new Game(mode, ids, deck);
        for (int i = 0; i < ids.length; i++) {
            int count = mode <= 5 ? 13 : mode == 6 ? (i == 0 ? 10 : 9) : 2;
            for (int k = 0; k < count && !deck.isEmpty(); k++) {
                g.hands.get(i).add(deck.remove(0));
            }
            g.bets[i] = bet;
            synchronized (server.store) {
                server.store.cardGames.put(ids[i], g);
            }
        }
        for (int to = 0; to < ids.length; to++) {
            Payload p = new Payload();
            try {
                p.writeInt(ids[0]);
                p.writeByte(ids.length);
                for (int i = 0; i < ids.length; i++) {
                    p.writeInt(ids[i]);
                    writeData(p, seatData(g, i, to == i, bet));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.sendTo(ids[to], 113, p);
        }
    }

    private static byte[] seatData(Game g, int i, boolean own, int bet) {
        List<Integer> hand = g.hands.get(i);
        if (g.mode <= 6) {
            if (own) {
                return codes(hand);
            }
            return g.mode == 6 ? new byte[0] : new byte[] {(byte) hand.size()};
        }
        byte[] d = new byte[10 + hand.size()];
        System.arraycopy(int4(bet), 0, d, 0, 4);
        d[4] = 1;
        d[9] = (byte) hand.size();
        for (int k = 0; k < hand.size(); k++) {
            d[10 + k] = own ? (byte) (int) hand.get(k) : -1;
        }
        return d;
    }

    /** Request 110, a move, as GameServer reads it: the flags and the move's bytes. */
    static void move(GameServer server, Session s, int flags, byte[] data) throws IOException {
        Game g;
        synchronized (server.store) {
            g = server.store.cardGames.get(s.userId);
        }
        if (g == null) {
            server.error(s, "Bàn chưa chơi");
            return;
        }
        synchronized (g) {
            int i = g.index(s.userId);
            if (g.mode <= 5) {
                tienLen(server, g, i, flags, data);
            } else if (g.mode == 6) {
                phom(server, g, i, flags, data);
            } else {
                bet(server, g, i, flags, data);
            }
        }
    }

    private static void tienLen(GameServer server, Game g, int i, int flags, byte[] data) {
        if ((flags & 1) == 1) {
            relay(server, g, g.ids[i], flags, new byte[0]);
            return;
        }
        List<Integer> played = new ArrayList<>();
        if (g.mode == 5) {
            for (int k = 1; k < data.length; k++) {
                played.add((int) data[k]);
            }
        } else {
            // The Tiến lên miền Bắc combo: type, count, rank, suit 1, suit 2 (HandSolver.pickPlay).
            int combo = data[0] & 0xff | (data[1] & 0xff) << 8;
            int type = combo & 0xf;
            int count = combo >> 4 & 0xf;
            int rank = combo >> 8 & 0xf;
            int s1 = combo >> 12 & 3;
            int s2 = combo >> 14 & 3;
            if (type == 4) {
                for (int k = 0; k < count; k++) {
                    played.add(4 * (rank + k) + (rank + k == 12 ? s2 : s1));
                }
            } else if (type == 0) {
                played.add(4 * rank + s1);
            } else if (type == 1) {
                played.add(4 * rank + s1);
                played.add(4 * rank + s2);
            } else {
                for (int s = 0; s < 4; s++) {
                    if (type == 3 || s != s1) {
                        played.add(4 * rank + s);
                    }
                }
            }
        }
        g.hands.get(i).removeAll(played);
        relay(server, g, g.ids[i], flags, data);
        if (g.hands.get(i).isEmpty()) {
            g.finished.add(g.ids[i]);
        }
        if (g.ids.length - g.finished.size() <= 1) {
            end(server, g, 0);
        }
    }

    private static void phom(GameServer server, Game g, int i, int flags, byte[] data) {
        List<Integer> hand = g.hands.get(i);
        if ((flags & 1) == 1) {
            hand.remove(Integer.valueOf(data[0]));
            g.piles.get(i).add((int) data[0]);
            relay(server, g, g.ids[i], flags, data);
        } else if (flags == 2) {
            if (g.deck.isEmpty()) {
                end(server, g, 0);
                return;
            }
            int card = g.deck.remove(0);
            hand.add(card);
            int id = ++g.messageId;
            for (int to : g.ids) {
                server.sendTo(to, 110, move(g.ids[i], to == g.ids[i] ? 8 : 2,
                        to == g.ids[i] ? new byte[] {(byte) card} : new byte[0], id));
            }
        } else if ((flags & 0x50) == 0x50) {
            for (int k = 1, n = data.length > 0 ? data[0] : 0; n > 0; n--) {
                int size = data[k++];
                for (int m = 0; m < size; m++) {
                    hand.remove(Integer.valueOf(data[k++]));
                }
            }
            relay(server, g, g.ids[i], flags, data);
            if ((flags & 0x80) == 0x80) {
                // Nothing to lay off (208): the lay-off is done, as after 0x60.
                phom(server, g, i, 0x60, new byte[0]);
            }
        } else if ((flags & 0x60) == 0x60) {
            for (int k = 0; k + 5 < data.length; k += 6) {
                hand.remove(Integer.valueOf(data[k]));
            }
            relay(server, g, g.ids[i], flags, data);
            g.finished.add(g.ids[i]);
            if (g.finished.size() == g.ids.length) {
                end(server, g, 0);
            }
        } else {
            // A take: the top card of the previous player's pile.
            for (int k = 1; k < g.ids.length; k++) {
                List<Integer> pile = g.piles.get((i - k + g.ids.length) % g.ids.length);
                if (pile.remove(Integer.valueOf(data[0]))) {
                    break;
                }
            }
            hand.add((int) data[0]);
            relay(server, g, g.ids[i], flags, data);
        }
    }

    private static void bet(GameServer server, Game g, int i, int flags, byte[] data) {
        int top = 0;
        for (int b : g.bets) {
            top = Math.max(top, b);
        }
        int out = flags & 2;
        int amount = 0;
        if ((flags & 1) == 1) {
            amount = (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | data[3] & 0xff;
            g.bets[i] += amount;
            out = amount == top - (g.bets[i] - amount) ? 1 | 32 : 1;
        } else {
            g.folded[i] = true;
        }
        g.acted.add(i);
        int next = -1;
        List<Integer> in = new ArrayList<>();
        for (int k = 0; k < g.ids.length; k++) {
            if (!g.folded[(i + 1 + k) % g.ids.length]) {
                in.add((i + 1 + k) % g.ids.length);
            }
        }
        byte[] dealt = new byte[0];
        if (in.size() > 1) {
            boolean even = true;
            for (int k : in) {
                even &= g.acted.contains(k) && g.bets[k] == g.bets[in.get(0)];
            }
            if (!even) {
                next = in.get(0);
            } else if (g.hands.get(in.get(0)).size() < 4 && g.deck.size() >= in.size()) {
                // The round is over: one more card to each player in the hand, from the next player on.
                g.acted.clear();
                next = in.get(0);
                dealt = new byte[in.size()];
                for (int k = 0; k < in.size(); k++) {
                    int card = g.deck.remove(0);
                    g.hands.get(in.get(k)).add(card);
                    dealt[k] = (byte) card;
                }
                out |= 64;
            }
        }
        Payload p = new Payload();
        try {
            if ((out & 1) == 1) {
                p.writeInt(amount);
            }
            p.writeInt(next == -1 ? -1 : g.ids[next]);
            p.write(dealt);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        relay(server, g, g.ids[i], out, p.bytes());
        if (next == -1) {
            end(server, g, 0);
        }
    }

    /** Request 111, a claim: int kind, int value, short n + bytes. (1, 3) a winning hand, (1, 5) Ù khan. */
    static void claim(GameServer server, Session s, DataInputStream in) throws IOException {
        int kind = in.readInt();
        int value = in.readInt();
        Game g;
        synchronized (server.store) {
            g = server.store.cardGames.get(s.userId);
        }
        if (g == null || kind != 1 || (value != 3 && value != 5)) {
            return;
        }
        synchronized (g) {
            g.finished.clear();
            g.finished.add(s.userId);
            end(server, g, value);
        }
    }

    /** Request 112: the player's turn has started. Nothing to answer. */
    static void ack(GameServer server, Session s, DataInputStream in) throws IOException {
        in.readInt();
    }

    /** Ends the game: places in finishing order, or by points (Phỏm) or by hand (betting). */
    private static void end(GameServer server, Game g, int result) {
        int n = g.ids.length;
        int[] score = new int[n];
        for (int i = 0; i < n; i++) {
            for (int c : g.hands.get(i)) {
                score[i] += g.mode == 6 ? (c / 4 + 2) % 13 + 1 : c;
            }
            score[i] += g.mode >= 7 ? 1000 * label(g.hands.get(i)) : 0;
        }
        List<Integer> order = new ArrayList<>();
        if (result != 0 || g.mode <= 5) {
            for (int id : g.finished) {
                order.add(g.index(id));
            }
        }
        List<Integer> rest = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (!order.contains(i)) {
                rest.add(i);
            }
        }
        if (result == 0 && g.mode >= 6) {
            // Phỏm: fewest points first; betting: the best hand still in first.
            int[] key = new int[n];
            for (int i = 0; i < n; i++) {
                key[i] = g.mode == 6 ? -score[i] : g.folded[i] ? -1 : score[i];
            }
            rest.sort((a, b) -> key[b] - key[a]);
        }
        order.addAll(rest);
        Payload p = new Payload();
        try {
            p.writeByte(result);
            p.writeByte(n);
            for (int place = 0; place < n; place++) {
                int i = order.get(place);
                List<Integer> hand = g.hands.get(i);
                p.writeInt(g.ids[i]);
                p.writeByte(g.mode >= 7 ? (place == 0 ? 1 : 0) : place + 1);
                if (g.mode <= 5) {
                    writeData(p, codes(hand));
                } else if (g.mode == 6) {
                    byte[] d = new byte[hand.size() + 1];
                    d[0] = (byte) (score[i]);
                    System.arraycopy(codes(hand), 0, d, 1, hand.size());
                    writeData(p, d);
                } else {
                    byte[] d = new byte[hand.size() + 2];
                    d[0] = (byte) (g.mode == 10 ? label(hand) : -1);
                    d[1] = (byte) hand.size();
                    System.arraycopy(codes(hand), 0, d, 2, hand.size());
                    writeData(p, d);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        synchronized (server.store) {
            for (int id : g.ids) {
                server.store.cardGames.remove(id, g);
            }
        }
        for (int id : g.ids) {
            server.sendTo(id, 114, p);
        }
    }

    /** The Xì tố hand label: 0 Mậu, 1 Đôi, 2 Thú, 3 Xám cô, 7 Tứ quý (by equal ranks only). */
    private static int label(List<Integer> hand) {
        int[] ranks = new int[13];
        for (int c : hand) {
            ranks[c / 4]++;
        }
        int pairs = 0;
        int most = 0;
        for (int r : ranks) {
            pairs += r == 2 ? 1 : 0;
            most = Math.max(most, r);
        }
        return most == 4 ? 7 : most == 3 ? 3 : pairs >= 2 ? 2 : pairs;
    }

    private static void relay(GameServer server, Game g, int from, int flags, byte[] data) {
        int id = ++g.messageId;
        for (int to : g.ids) {
            server.sendTo(to, 110, move(from, flags, data, id));
        }
    }

    static Payload move(int from, int flags, byte[] data, int id) {
        Payload p = new Payload();
        try {
            p.writeInt(from);
            p.writeInt(flags);
            writeData(p, data);
            p.writeInt(id);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return p;
    }

    static void writeData(Payload p, byte[] data) throws IOException {
        p.writeShort(data.length);
        p.write(data);
    }

    private static byte[] codes(List<Integer> cards) {
        byte[] b = new byte[cards.size()];
        for (int k = 0; k < b.length; k++) {
            b[k] = (byte) (int) cards.get(k);
        }
        return b;
    }

    private static byte[] int4(int v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }
}
