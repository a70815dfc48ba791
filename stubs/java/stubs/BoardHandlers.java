// Stand-in for the game's server (a game's server is not rebuilt here): the board tables, 1 Caro,
// 2 Cờ tướng, 3 Cờ vua. It starts a game, relays the moves, keeps the position for watchers and
// players coming back, answers undo, draw and resign, and ends a game when a client reports its
// end. Against the machine it answers with the first legal move it finds, using the client's own
// rule classes.
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import unnamed.Board;
import unnamed.BoardCoords;
import unnamed.ChessBoard;
import unnamed.ChessMove;
import unnamed.Widget;

/**
 * Board games. Moves as the clients send and get them (110): Caro [x, y]; Cờ tướng [from, to] cells
 * of the 16x16 board in the sender's view (its own pieces at the bottom); Cờ vua the 5-byte
 * ChessMove (from, to, promotion, flags, piece). Frames to the clients:
 * <ul>
 * <li>113 start: int first player, byte 0 (the first player has side 1: Caro stone 0, red, White).</li>
 * <li>110 move: int sender, int flags, short n + bytes, int message id.</li>
 * <li>130 answer: byte kind (0 undo refused, 1 the player's undo taken back, 2 the opponent's undo
 * taken back, 3 draw offered), int player.</li>
 * <li>131 position: int player to move, byte side of the receiver (or of the watched player), short n +
 * bytes: Caro 61 bytes (GomokuBoard.load), Cờ tướng 8 + 256 (Board.load, red at the bottom), Cờ vua 41
 * (ChessBoard.reset).</li>
 * <li>132 end: byte result type (1 with the Caro line), short n + bytes, byte n, n x (int id, byte rank 1
 * won, 0 lost, -1 draw).</li>
 * <li>133 sprite layouts: short n, n x (byte group, int image id, short n + bytes), then the images as
 * records (90) of type 9.</li>
 * </ul>
 */
public final class BoardHandlers {

    /** One game at a table. */
    public static final class Game {
        final int mode;
        /** ids[0] moves first (side 1); -1 is the machine. */
        final int[] ids;
        final Set<Integer> watchers = new LinkedHashSet<>();
        /** The moves played, Cờ tướng moves turned to red's view. */
        final List<byte[]> moves = new ArrayList<>();
        int messageId;
        /** The player whose draw offer is open, 0 none. */
        int drawOffer;

        Game(int mode, int[] ids) {
            this.mode = mode;
            this.ids = ids;
        }

        int index(int id) {
            return ids[0] == id ? 0 : ids[1] == id ? 1 : -1;
        }

        /** The player to move. */
        int toMove() {
            return ids[moves.size() % 2];
        }

        List<Integer> audience() {
            List<Integer> to = new ArrayList<>();
            for (int id : ids) {
                if (id != -1) {
                    to.add(id);
                }
            }
            to.addAll(watchers);
            return to;
        }
    }

    /** Layout groups (sized for a 176 x 220 screen) with their data and sprite strips: group, data, frame width, height, frames. */
    private static final Object[][] LAYOUTS = {
        {1, new byte[] {11, 0, (byte) 173}, 173, 173, 1},
        {2, new byte[] {0, 11}, 11, 11, 4},
        {3, new byte[] {16, 9, 0, (byte) 146, 0, (byte) 162}, 146, 162, 1},
        {4, new byte[] {0, 16, 0, 16}, 16, 16, 14},
        {5, new byte[] {0, 18, 0, 18}, 18, 18, 3},
        {11, new byte[] {20}, 20, 20, 12},
        {13, new byte[0], 24, 32, 1},
    };
    private static final int IMAGE_BASE = 9000;

    private BoardHandlers() {
    }

    public static boolean isBoardMode(int mode) {
        return mode >= 1 && mode <= 3;
    }

    /** Whether a user plays or watches a board game. */
    public static boolean playing(GameServer server, Session s) {
        synchronized (server.store) {
            return server.store.boardGames.containsKey(s.userId);
        }
    }

    /** The sprite layouts of the board games (13: the back of a card of the betting games) and their images; a client needs them before it opens a table. */
    public static void layouts(Session s) throws IOException {
        Payload p = new Payload();
        p.writeShort(LAYOUTS.length);
        for (Object[] l : LAYOUTS) {
            p.writeByte((Integer) l[0]);
            p.writeInt(IMAGE_BASE + (Integer) l[0]);
            CardHandlers.writeData(p, (byte[]) l[1]);
        }
        s.send(133, p);
        for (Object[] l : LAYOUTS) {
            int frames = (Integer) l[4];
            Payload img = new Payload();
            img.writeInt(IMAGE_BASE + (Integer) l[0]);
            img.writeByte(9);
            img.writeShort((Integer) l[2] * frames);
            img.writeShort((Integer) l[3]);
            img.writeInt(0);
            img.write(strip((Integer) l[2], (Integer) l[3], frames));
            s.send(90, img);
        }
    }

    /** A strip of frames side by side, each a flat fill of its own colour. */
    private static byte[] strip(int w, int h, int frames) throws IOException {
        BufferedImage img = new BufferedImage(w * frames, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int f = 0; f < frames; f++) {
            g.setColor(new Color(frames == 1 ? 0xC89040 : Color.HSBtoRGB(f / (float) frames, 0.8f, 0.9f)));
            g.fillRect(f * w, 0, w, h);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * Starts a game once the seats are ready: ids in seat order, the first moves first; a single id
     * plays the machine. The table's watchers follow it.
     */
    public static void start(GameServer server, int mode, int[] ids, Set<Integer> watchers) {
        Game g = new Game(mode, ids.length == 1 ? new int[] {ids[0], -1} : ids);
        List<Integer> to;
        synchronized (server.store) {
            g.watchers.addAll(watchers);
            to = g.audience();
            for (int id : to) {
                server.store.boardGames.put(id, g);
            }
        }
        for (int id : to) {
            Payload p = new Payload();
            try {
                p.writeInt(g.ids[0]);
                p.writeByte(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.sendTo(id, 113, p);
        }
    }

    /** A user watches a player's game, or a player comes back to it: the position, in that player's view. */
    public static void watch(GameServer server, int userId, int playerId) throws IOException {
        Payload p = new Payload();
        synchronized (server.store) {
            Game g = server.store.boardGames.get(playerId);
            if (g == null) {
                return;
            }
            if (g.index(userId) < 0) {
                g.watchers.add(userId);
                server.store.boardGames.put(userId, g);
            }
            p.writeInt(g.toMove());
            p.writeByte(g.index(playerId) == 0 ? 1 : 0);
            CardHandlers.writeData(p, position(g));
        }
        server.sendTo(userId, 131, p);
    }

    /** Request 110, a move, as GameServer reads it: the flags and the move's bytes. */
    static void move(GameServer server, Session s, int flags, byte[] data) throws IOException {
        Game g;
        synchronized (server.store) {
            g = server.store.boardGames.get(s.userId);
            if (g == null || g.toMove() != s.userId) {
                server.error(s, "Chưa đến lượt");
                return;
            }
            g.moves.add(g.mode == 2 && g.index(s.userId) == 1 ? mirror(data) : data);
            g.drawOffer = 0;
        }
        relay(server, g, s.userId, flags, data);
        if (g.ids[1] == -1 && (flags & 4) == 0) {
            byte[] answer;
            synchronized (server.store) {
                answer = machineMove(g);
                if (answer != null) {
                    g.moves.add(g.mode == 2 ? mirror(answer) : answer);
                }
            }
            if (answer != null) {
                relay(server, g, -1, 0, answer);
            }
        }
    }

    private static void relay(GameServer server, Game g, int from, int flags, byte[] data) {
        List<Integer> to;
        int id;
        synchronized (server.store) {
            id = ++g.messageId;
            to = g.audience();
        }
        for (int user : to) {
            server.sendTo(user, 110, CardHandlers.move(from, flags, data, id));
        }
    }

    /** The machine's move in its own view: the first legal one found, or null. */
    private static byte[] machineMove(Game g) {
        if (g.mode == 1) {
            byte[] position = position(g);
            for (int i = 0; i < 225; i++) {
                if ((position[4 + i / 4] >> (6 - 2 * (i % 4)) & 3) == 3) {
                    return new byte[] {(byte) (i % 15), (byte) (i / 15)};
                }
            }
            return null;
        }
        if (g.mode == 2) {
            Board b = xiangqi(g);
            for (int i = 16; i < 32; i++) {
                Widget piece = b.pieces[i];
                if (piece.captured) {
                    continue;
                }
                int from = piece.getSlot();
                for (int to : piece.legalTargets(b)) {
                    if (to != -1 && b.tryMove(from, to)) {
                        return new byte[] {(byte) BoardCoords.mirror(from), (byte) BoardCoords.mirror(to)};
                    }
                }
            }
            return null;
        }
        ChessBoard b = chess(g);
        for (Object o : b.getMoves()) {
            ChessMove m = (ChessMove) o;
            if (b.applyMove(m)) {
                // ChessMove.hashCode packs from, to and promotion
                int h = m.hashCode();
                return new byte[] {(byte) h, (byte) (h >> 8), (byte) (h >> 16), 0, 'P'};
            }
        }
        return null;
    }

    /** Request 111, the end a client reports: int result (1 the sender won, 0 lost, 2 draw), int how, short n + bytes (the Caro line). */
    static void claim(GameServer server, Session s, DataInputStream in) throws IOException {
        int result = in.readInt();
        in.readInt();
        byte[] line = new byte[in.readShort()];
        in.readFully(line);
        Game g;
        synchronized (server.store) {
            g = server.store.boardGames.get(s.userId);
        }
        if (g != null && g.index(s.userId) >= 0) {
            end(server, g, s.userId, result, line);
        }
    }

    /**
     * Request 121, the player asks to take back a move. On the player's own turn the last two moves
     * go (the opponent's answer and the player's move), else the player's last move.
     */
    static void undo(GameServer server, Session s, DataInputStream in) throws IOException {
        Game g;
        boolean ok;
        List<Integer> to;
        synchronized (server.store) {
            g = server.store.boardGames.get(s.userId);
            if (g == null) {
                return;
            }
            int plies = g.toMove() == s.userId ? 2 : 1;
            ok = g.moves.size() >= plies;
            for (int i = 0; ok && i < plies; i++) {
                g.moves.remove(g.moves.size() - 1);
            }
            to = g.audience();
        }
        for (int user : to) {
            int opponent = g.ids[1 - g.index(s.userId)];
            if (user == s.userId || user != opponent && ok) {
                answer(server, user, ok ? 1 : 0, s.userId);
            } else if (ok) {
                answer(server, user, 2, s.userId);
            }
        }
    }

    /** Request 38: int kind, 0 resign, 2 offer a draw (a draw when the other player has offered one too). Answer 38, empty. */
    static void resignOrDraw(GameServer server, Session s, DataInputStream in) throws IOException {
        int kind = in.readInt();
        s.send(38, new Payload());
        Game g;
        synchronized (server.store) {
            g = server.store.boardGames.get(s.userId);
        }
        if (g == null || g.index(s.userId) < 0) {
            return;
        }
        int opponent = g.ids[1 - g.index(s.userId)];
        if (kind == 0) {
            end(server, g, s.userId, 0, new byte[0]);
        } else if (g.drawOffer == opponent && opponent != -1) {
            end(server, g, s.userId, 2, new byte[0]);
        } else {
            g.drawOffer = s.userId;
            if (opponent != -1) {
                answer(server, opponent, 3, s.userId);
            }
        }
    }

    private static void answer(GameServer server, int to, int kind, int player) throws IOException {
        Payload p = new Payload();
        p.writeByte(kind);
        p.writeInt(player);
        server.sendTo(to, 130, p);
    }

    /** Ends the game for everyone at it: result 1 the player won, 0 lost, 2 draw. */
    private static void end(GameServer server, Game g, int player, int result, byte[] line) throws IOException {
        List<Integer> to;
        synchronized (server.store) {
            to = g.audience();
            for (int id : to) {
                server.store.boardGames.remove(id, g);
            }
        }
        int other = g.ids[1 - g.index(player)];
        for (int user : to) {
            Payload p = new Payload();
            p.writeByte(line.length == 3 ? 1 : 0);
            CardHandlers.writeData(p, line);
            p.writeByte(2);
            p.writeInt(player);
            p.writeByte(result == 2 ? -1 : result);
            p.writeInt(other);
            p.writeByte(result == 2 ? -1 : 1 - result);
            server.sendTo(user, 132, p);
        }
    }

    /** The position as the clients load it. */
    private static byte[] position(Game g) {
        if (g.mode == 1) {
            byte[] d = new byte[61];
            int n = g.moves.size();
            byte[] last = n > 0 ? g.moves.get(n - 1) : new byte[] {-1, -1};
            byte[] prev = n > 1 ? g.moves.get(n - 2) : new byte[] {-1, -1};
            d[0] = last[0];
            d[1] = last[1];
            d[2] = prev[0];
            d[3] = prev[1];
            int[] cells = new int[225];
            java.util.Arrays.fill(cells, 3);
            for (int i = 0; i < n; i++) {
                byte[] m = g.moves.get(i);
                cells[m[1] * 15 + m[0]] = i % 2;
            }
            for (int i = 0; i < 225; i++) {
                d[4 + i / 4] |= cells[i] << (6 - 2 * (i % 4));
            }
            return d;
        }
        if (g.mode == 2) {
            return xiangqiPosition(g);
        }
        ChessBoard b = chess(g);
        byte[] d = new byte[41];
        if (!g.moves.isEmpty()) {
            System.arraycopy(g.moves.get(g.moves.size() - 1), 0, d, 0, 5);
        }
        d[5] = (byte) b.turn;
        d[6] = (byte) b.halfMoves;
        d[7] = (byte) b.castling;
        d[8] = (byte) b.enPassantFile;
        for (int sq = 0; sq < 64; sq++) {
            int v = b.pieceType(sq) == 6 ? 12 : b.pieceColor(sq) * 6 + b.pieceType(sq);
            d[9 + sq / 2] |= v << (sq % 2 == 0 ? 4 : 0);
        }
        return d;
    }

    /** Board.load's layout: (cell, piece) for the last and the previous move, then a piece index or -1 per cell. */
    private static byte[] xiangqiPosition(Game g) {
        byte[] d = new byte[264];
        // no move: cell 0 (off the board in both views) and no piece
        byte[] header = {0, -1, 0, -1, 0, -1, 0, -1};
        Board b = new Board();
        b.turn = 0;
        b.reset();
        int n = g.moves.size();
        for (int i = 0; i < n; i++) {
            byte[] m = g.moves.get(i);
            int from = m[0] & 0xFF;
            int to = m[1] & 0xFF;
            if (i >= n - 2) {
                int at = i == n - 1 ? 0 : 4;
                header[at] = (byte) from;
                header[at + 1] = (byte) pieceIndex(b, from);
                header[at + 2] = (byte) to;
                header[at + 3] = (byte) pieceIndex(b, to);
            }
            b.tryMove(from, to);
        }
        System.arraycopy(header, 0, d, 0, 8);
        for (int cell = 0; cell < 256; cell++) {
            d[8 + cell] = (byte) pieceIndex(b, cell);
        }
        return d;
    }

    private static int pieceIndex(Board b, int cell) {
        Widget w = b.pieceAtIndex(cell);
        for (int i = 0; w != null && i < b.pieces.length; i++) {
            if (b.pieces[i] == w) {
                return i;
            }
        }
        return -1;
    }

    private static Board xiangqi(Game g) {
        Board b = new Board();
        b.turn = 0;
        b.reset();
        for (byte[] m : g.moves) {
            b.tryMove(m[0] & 0xFF, m[1] & 0xFF);
        }
        return b;
    }

    private static ChessBoard chess(Game g) {
        ChessBoard b = new ChessBoard();
        for (byte[] m : g.moves) {
            b.applyMove(new ChessMove(m));
        }
        return b;
    }

    private static byte[] mirror(byte[] move) {
        return new byte[] {(byte) BoardCoords.mirror(move[0] & 0xFF), (byte) BoardCoords.mirror(move[1] & 0xFF)};
    }
}
