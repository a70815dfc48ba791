// Stand-in for the game's server (a game's server is not rebuilt here): the games, their rooms and
// tables before a game: seats, ready, bet, host, kick, mute, chat, invitations, watchers and
// private chat. Starting a game is left to the game's handlers once every player is ready.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

import stubs.Store.Lobby;
import stubs.Store.Lobby.Room;
import stubs.Store.Lobby.Table;

/**
 * Frames the server pushes to the players and watchers of a table: 160 a player sat down (a seat),
 * 161 a player left or was kicked (int id, int new host; to the others then short 4, int the next player
 * to act: -1, as no game goes on past a leave here), 162 ready (int id), 163 the bet (int), 164
 * chat (int id, UTF text), 165 an invitation (int from, UTF nick, int bet, byte game), 166 a private
 * chat line (int from, UTF nick, UTF text).
 */
public final class TableHandlers {

    private TableHandlers() {
    }

    private static int seatsFor(int mode) {
        return mode <= 3 ? 2 : 4;
    }

    /** Request 2, byte game. Answer: byte game, int lowest bet, int highest bet, int points, short n, n x (int id, UTF name, short players). */
    static void chooseGame(GameServer server, Session s, DataInputStream in) throws IOException {
        int mode = in.readByte();
        Payload p = new Payload();
        synchronized (server.store) {
            Lobby l = server.store.lobby;
            l.gameOf.put(s.userId, mode);
            p.writeByte(mode);
            p.writeInt(Lobby.MIN_BET);
            p.writeInt(Lobby.MAX_BET);
            p.writeInt(server.store.user(s.userId).points);
            List<Room> rooms = l.rooms.stream().filter(r -> r.mode == mode).toList();
            p.writeShort(rooms.size());
            for (Room r : rooms) {
                p.writeInt(r.id);
                p.writeUTF(r.name);
                p.writeShort((int) l.roomOf.values().stream().filter(id -> id == r.id).count());
            }
        }
        layouts(s, mode);
        s.send(2, p);
    }

    /** The sprite layouts the tables of the game need, before any of its tables opens (2, 12, 41). */
    private static void layouts(Session s, int mode) throws IOException {
        if (BoardHandlers.isBoardMode(mode) || mode >= 7) {
            BoardHandlers.layouts(s);
        }
    }

    /** Request 10, byte room, short page: enters the room. Answer: the tables (writeTables). */
    static void joinRoom(GameServer server, Session s, DataInputStream in) throws IOException {
        tables(server, s, 10, in.readByte());
    }

    /** Request 4, int room: the tables again. */
    static void reloadRoom(GameServer server, Session s, DataInputStream in) throws IOException {
        tables(server, s, 4, in.readInt());
    }

    private static void tables(GameServer server, Session s, int code, int roomId) throws IOException {
        Payload p = new Payload();
        synchronized (server.store) {
            Room room = server.store.lobby.room(roomId);
            if (room == null) {
                server.error(s, "Phòng không tồn tại");
                return;
            }
            server.store.lobby.roomOf.put(s.userId, roomId);
            writeTables(server.store.lobby, room, p);
        }
        s.send(code, p);
    }

    /** int room, UTF name, short n, n x (int host, int number, byte players, byte seats, int bet, byte password 1). */
    private static void writeTables(Lobby l, Room room, Payload p) throws IOException {
        List<Table> list = l.tables.values().stream()
                .filter(t -> t.room == room && !t.vsMachine && t.waitingInviter == 0).toList();
        p.writeInt(room.id);
        p.writeUTF(room.name);
        p.writeShort(list.size());
        for (Table t : list) {
            p.writeInt(t.hostId);
            p.writeInt(t.number);
            p.writeByte(t.players().size());
            p.writeByte(t.slots.length);
            p.writeInt(t.bet);
            p.writeByte(t.password.isEmpty() ? 0 : 1);
        }
    }

    /**
     * The table as a viewer sees it: int number, int table id, int room, UTF room name, int bet, byte
     * password 1, byte against the machine 1, byte n, n seats (writeSeat), positions counted from the
     * viewer's seat (a watcher's from the first).
     */
    private static Payload tablePayload(Store store, Table t, int viewer) throws IOException {
        Payload p = new Payload();
        p.writeInt(t.number);
        p.writeInt(t.id);
        p.writeInt(t.room.id);
        p.writeUTF(t.room.name);
        p.writeInt(t.bet);
        p.writeByte(t.password.isEmpty() ? 0 : 1);
        p.writeByte(t.vsMachine ? 1 : 0);
        p.writeByte(t.players().size());
        for (int id : t.players()) {
            writeSeat(store, t, id, viewer, p);
        }
        return p;
    }

    /** int id, UTF nick, byte avatar, byte level, int money, int wins, byte position, byte host 1, byte ready 1. */
    private static void writeSeat(Store store, Table t, int id, int viewer, Payload p) throws IOException {
        Store.User u = store.user(id);
        int from = Math.max(t.slotOf(viewer), 0);
        int rel = (t.slotOf(id) - from + t.slots.length) % t.slots.length;
        p.writeInt(id);
        p.writeUTF(u.nick);
        p.writeByte(u.avatarId);
        p.writeByte(u.level);
        p.writeInt(u.coins);
        p.writeInt(u.victories);
        p.writeByte(t.slots.length == 2 ? (rel == 0 ? 1 : 3) : rel + 1);
        p.writeByte(t.hostId == id ? 1 : 0);
        p.writeByte(t.ready.contains(id) ? 1 : 0);
    }

    /** Sends a frame to every member of the table but one (0 none). */
    private static void tell(GameServer server, Table t, int except, int code, Payload p) {
        for (int id : t.members()) {
            if (id != except) {
                server.sendTo(id, code, p);
            }
        }
    }

    private static Table tableOf(Lobby l, int userId) {
        Integer id = l.tableOf.get(userId);
        return id == null ? null : l.tables.get(id);
    }

    /** A new table in a room with the user as its host. */
    private static Table newTable(Lobby l, Room room, int userId, int bet, String password, boolean vs) {
        int number = 1;
        for (Table t : l.tables.values()) {
            if (t.room == room && t.number >= number) {
                number = t.number + 1;
            }
        }
        Table t = new Table(l.nextTableId++, room, number, seatsFor(room.mode));
        t.bet = bet;
        t.password = password;
        t.vsMachine = vs;
        t.hostId = userId;
        t.slots[0] = userId;
        l.tables.put(t.id, t);
        l.tableOf.put(userId, t.id);
        return t;
    }

    /** The user's room in the chosen game, else the game's first room. */
    private static Room roomFor(Lobby l, int userId, int mode) {
        Room r = l.room(l.roomOf.getOrDefault(userId, 0));
        if (r == null || r.mode != mode) {
            r = l.rooms.stream().filter(x -> x.mode == mode).findFirst().orElse(null);
        }
        return r;
    }

    /** Request 16, int bet, UTF password, byte against the machine: a new table. Answer: the table. */
    static void create(GameServer server, Session s, DataInputStream in) throws IOException {
        int bet = in.readInt();
        String password = in.readUTF();
        boolean vs = in.readByte() == 1;
        Payload p;
        synchronized (server.store) {
            Lobby l = server.store.lobby;
            int mode = l.gameOf.getOrDefault(s.userId, 0);
            if (bet < Lobby.MIN_BET || bet > Lobby.MAX_BET) {
                server.error(s, "Tiền cược từ " + Lobby.MIN_BET + "$ đến " + Lobby.MAX_BET + "$");
                return;
            }
            if (vs && mode > 3) {
                server.error(s, "Trò chơi này không chơi với máy");
                return;
            }
            leave(server, s.userId);
            Table t = newTable(l, roomFor(l, s.userId, mode), s.userId, bet, password, vs);
            p = tablePayload(server.store, t, s.userId);
        }
        s.send(16, p);
    }

    /** Request 11: an open table of the game with a free seat, else a new one. Answer: the table. */
    static void quickPlay(GameServer server, Session s, DataInputStream in) throws IOException {
        synchronized (server.store) {
            Lobby l = server.store.lobby;
            int mode = l.gameOf.getOrDefault(s.userId, 0);
            for (Table t : l.tables.values()) {
                if (t.room.mode == mode && !t.vsMachine && t.waitingInviter == 0 && t.password.isEmpty()
                        && t.slotOf(s.userId) < 0 && t.players().size() < t.slots.length) {
                    sit(server, s, 11, t);
                    return;
                }
            }
            leave(server, s.userId);
            Table t = newTable(l, roomFor(l, s.userId, mode), s.userId, Lobby.MIN_BET, "", false);
            s.send(11, tablePayload(server.store, t, s.userId));
        }
    }

    /** Request 12, int a player's id, UTF password, byte game: sits at that player's table. Answer: the table. */
    static void join(GameServer server, Session s, DataInputStream in) throws IOException {
        int playerId = in.readInt();
        String password = in.readUTF();
        in.readByte();
        synchronized (server.store) {
            Table t = tableOf(server.store.lobby, playerId);
            if (t == null || t.vsMachine) {
                server.error(s, "Bàn chơi không còn");
            } else if (t.players().size() == t.slots.length) {
                server.error(s, "Bàn đã đủ người chơi");
            } else if (!t.password.isEmpty() && !t.password.equals(password) && !t.invited.contains(s.userId)) {
                server.error(s, "Mật khẩu không đúng");
            } else {
                sit(server, s, 12, t);
                BoardHandlers.watch(server, s.userId, s.userId);
            }
        }
    }

    /** Seats the user at t (from a watcher's place too); everyone's ready is cleared. */
    private static void sit(GameServer server, Session s, int code, Table t) throws IOException {
        Lobby l = server.store.lobby;
        if (!t.watchers.remove(s.userId)) {
            leave(server, s.userId);
        }
        for (int i = 0; i < t.slots.length; i++) {
            if (t.slots[i] == null) {
                t.slots[i] = s.userId;
                break;
            }
        }
        l.tableOf.put(s.userId, t.id);
        l.gameOf.put(s.userId, t.room.mode);
        t.invited.remove(s.userId);
        t.ready.clear();
        int inviter = t.waitingInviter;
        t.waitingInviter = 0;
        for (int id : t.members()) {
            if (id == s.userId) {
                layouts(s, t.room.mode);
                s.send(code, tablePayload(server.store, t, id));
            } else if (id == inviter) {
                server.sendTo(id, 7, tablePayload(server.store, t, id));
            } else {
                Payload p = new Payload();
                writeSeat(server.store, t, s.userId, id, p);
                server.sendTo(id, 160, p);
            }
        }
    }

    /** Request 41, int a player's id, byte game: watches that player's table. Answer: the table. */
    static void watch(GameServer server, Session s, DataInputStream in) throws IOException {
        int playerId = in.readInt();
        in.readByte();
        synchronized (server.store) {
            Lobby l = server.store.lobby;
            Table t = tableOf(l, playerId);
            if (t == null || t.vsMachine) {
                server.error(s, "Bàn chơi không còn");
                return;
            }
            leave(server, s.userId);
            t.watchers.add(s.userId);
            l.tableOf.put(s.userId, t.id);
            l.gameOf.put(s.userId, t.room.mode);
            layouts(s, t.room.mode);
            s.send(41, tablePayload(server.store, t, s.userId));
        }
        BoardHandlers.watch(server, s.userId, playerId);
    }

    /**
     * Takes the user from his table; a host who leaves hands the table to the next player, and the
     * others hear of it (161). The last player's leaving closes the table.
     */
    private static void leave(GameServer server, int userId) {
        Lobby l = server.store.lobby;
        Table t = tableOf(l, userId);
        l.tableOf.remove(userId);
        // A board game left before its end is forgotten, so the user's next moves go to his next game.
        BoardHandlers.Game g = server.store.boardGames.remove(userId);
        if (g != null) {
            g.watchers.remove(userId);
        }
        if (t == null || t.watchers.remove(userId)) {
            return;
        }
        t.slots[t.slotOf(userId)] = null;
        t.ready.remove(userId);
        List<Integer> left = t.players();
        if (left.isEmpty()) {
            l.tables.remove(t.id);
            for (int w : t.watchers) {
                l.tableOf.remove(w);
            }
            return;
        }
        if (t.hostId == userId) {
            t.hostId = left.get(0);
        }
        Payload p = new Payload();
        try {
            p.writeInt(userId);
            p.writeInt(t.hostId);
            p.writeShort(4);
            p.writeInt(-1);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        tell(server, t, userId, 161, p);
    }

    /** Requests 3 (int table) and 56: leaves the table. Answer: the room's tables, as to 10. */
    static void leaveTable(GameServer server, Session s, int code) throws IOException {
        Payload p = new Payload();
        synchronized (server.store) {
            Lobby l = server.store.lobby;
            Table t = tableOf(l, s.userId);
            Room room = t != null ? t.room : roomFor(l, s.userId, l.gameOf.getOrDefault(s.userId, 0));
            leave(server, s.userId);
            l.roomOf.put(s.userId, room.id);
            writeTables(l, room, p);
        }
        s.send(code, p);
    }

    /** Request 13, after a game against the machine: the table again. */
    static void again(GameServer server, Session s, DataInputStream in) throws IOException {
        synchronized (server.store) {
            Table t = tableOf(server.store.lobby, s.userId);
            if (t == null) {
                server.error(s, "Bàn chơi không còn");
                return;
            }
            s.send(13, tablePayload(server.store, t, s.userId));
        }
    }

    /** Request 27, int id: the host (or a user with flag 8) sends a player away. */
    static void kick(GameServer server, Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        synchronized (server.store) {
            Lobby l = server.store.lobby;
            Table t = tableOf(l, s.userId);
            if (t == null || t.slotOf(id) < 0 || id == t.hostId
                    || (t.hostId != s.userId && (server.store.user(s.userId).flags & 8) == 0)) {
                server.error(s, "Không thể kick người chơi này");
                return;
            }
            Payload p = new Payload();
            p.writeInt(id);
            p.writeInt(t.hostId);
            server.sendTo(id, 161, p);
            leave(server, id);
            Payload back = new Payload();
            writeTables(l, t.room, back);
            server.sendTo(id, 3, back);
        }
    }

    /** Request 32, byte ready, int table: the player is ready; once all are (two at least) the game starts. */
    static void ready(GameServer server, Session s, DataInputStream in) throws IOException {
        in.readByte();
        in.readInt();
        int[] ids = null;
        Table t;
        synchronized (server.store) {
            t = tableOf(server.store.lobby, s.userId);
            if (t == null || t.slotOf(s.userId) < 0) {
                return;
            }
            t.ready.add(s.userId);
            Payload p = new Payload();
            p.writeInt(s.userId);
            tell(server, t, s.userId, 162, p);
            List<Integer> players = t.players();
            if ((players.size() >= 2 || t.vsMachine) && t.ready.containsAll(players)) {
                t.ready.clear();
                ids = players.stream().mapToInt(Integer::intValue).toArray();
            }
        }
        if (ids != null && CardHandlers.isCardMode(t.room.mode)) {
            CardHandlers.start(server, t.room.mode, ids, t.bet);
        }
        if (ids != null && BoardHandlers.isBoardMode(t.room.mode)) {
            BoardHandlers.start(server, t.room.mode, ids, t.watchers);
        }
    }

    /** Request 40, UTF text: a chat line to the table, unless the host forbade the player's chat. */
    static void chat(GameServer server, Session s, DataInputStream in) throws IOException {
        String text = in.readUTF();
        synchronized (server.store) {
            Table t = tableOf(server.store.lobby, s.userId);
            if (t == null || t.muted.contains(s.userId)) {
                return;
            }
            Payload p = new Payload();
            p.writeInt(s.userId);
            p.writeUTF(text);
            tell(server, t, s.userId, 164, p);
        }
    }

    /** Request 153, byte kind, int id: the player's chat at the table is no longer passed on. */
    static void mute(GameServer server, Session s, DataInputStream in) throws IOException {
        in.readByte();
        int id = in.readInt();
        synchronized (server.store) {
            Table t = tableOf(server.store.lobby, s.userId);
            if (t != null) {
                t.muted.add(id);
            }
        }
    }

    /** Request 154, int bet: the host sets the bet (163 to all); everyone's ready is cleared. */
    static void setBet(GameServer server, Session s, DataInputStream in) throws IOException {
        int bet = in.readInt();
        synchronized (server.store) {
            Table t = tableOf(server.store.lobby, s.userId);
            if (t == null || t.hostId != s.userId) {
                server.error(s, "Chỉ chủ bàn được đặt cược");
                return;
            }
            t.bet = bet;
            t.ready.clear();
            Payload p = new Payload();
            p.writeInt(bet);
            tell(server, t, 0, 163, p);
        }
    }

    /** Request 55: the users online, at no table, who take invitations. Answer: short n, n x (int id, UTF nick). */
    static void inviteList(GameServer server, Session s, DataInputStream in) throws IOException {
        Payload p = new Payload();
        synchronized (server.store) {
            Lobby l = server.store.lobby;
            List<Integer> ids = server.onlineIds().stream()
                    .filter(id -> id != s.userId && !l.tableOf.containsKey(id) && !l.invitesOff.contains(id))
                    .sorted().toList();
            if (ids.isEmpty()) {
                server.error(s, "Không có người chơi nào để mời");
                return;
            }
            p.writeShort(ids.size());
            for (int id : ids) {
                p.writeInt(id);
                p.writeUTF(server.store.user(id).nick);
            }
        }
        s.send(55, p);
    }

    /**
     * Request 7, int user, int bet, int game, int room or -1: invites the user (165). From a table
     * (-1) to it; else to a new table in the room, whose inviter gets the table (7) when the user comes.
     */
    static void invite(GameServer server, Session s, DataInputStream in) throws IOException {
        int userId = in.readInt();
        int bet = in.readInt();
        int mode = in.readInt();
        int roomId = in.readInt();
        synchronized (server.store) {
            Lobby l = server.store.lobby;
            Table t;
            if (server.session(userId) == null) {
                server.error(s, "Người chơi không trực tuyến");
                return;
            }
            if (l.invitesOff.contains(userId)) {
                server.error(s, "Người chơi không nhận lời mời");
                return;
            }
            if (roomId == -1) {
                t = tableOf(l, s.userId);
                if (t == null) {
                    return;
                }
            } else {
                Room room = l.room(roomId);
                if (room == null || room.mode != mode) {
                    room = roomFor(l, s.userId, mode);
                }
                leave(server, s.userId);
                l.gameOf.put(s.userId, mode);
                t = newTable(l, room, s.userId, bet, "", false);
                t.waitingInviter = s.userId;
            }
            t.invited.add(userId);
            Payload p = new Payload();
            p.writeInt(s.userId);
            p.writeUTF(server.store.user(s.userId).nick);
            p.writeInt(t.bet);
            p.writeByte(t.room.mode);
            server.sendTo(userId, 165, p);
        }
    }

    /** Request 8, int user: the inviter gives up waiting; the table made for the invitation closes. */
    static void cancelInvite(GameServer server, Session s, DataInputStream in) throws IOException {
        in.readInt();
        synchronized (server.store) {
            Table t = tableOf(server.store.lobby, s.userId);
            if (t != null && t.waitingInviter == s.userId) {
                leave(server, s.userId);
            }
        }
    }

    /** Request 155, byte on: invitations on (1) or off (0). */
    static void notifications(GameServer server, Session s, DataInputStream in) throws IOException {
        boolean on = in.readByte() == 1;
        synchronized (server.store) {
            if (on) {
                server.store.lobby.invitesOff.remove(s.userId);
            } else {
                server.store.lobby.invitesOff.add(s.userId);
            }
        }
    }

    /** Request 152, int id, byte game: a player's record. Answer: UTF text. */
    static void playerInfo(GameServer server, Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        in.readByte();
        Payload p = new Payload();
        synchronized (server.store) {
            Store.User u = server.store.user(id);
            if (u == null) {
                server.error(s, "Không có người chơi này");
                return;
            }
            p.writeUTF(u.nick + ": cấp " + u.level + ", " + u.coins + "$, thắng " + u.victories);
        }
        s.send(152, p);
    }

    /** Request 150, int user, UTF text: a private chat line (166 to the user). */
    static void privateChat(GameServer server, Session s, DataInputStream in) throws IOException {
        int to = in.readInt();
        String text = in.readUTF();
        Payload p = new Payload();
        p.writeInt(s.userId);
        synchronized (server.store) {
            p.writeUTF(server.store.user(s.userId).nick);
        }
        p.writeUTF(text);
        if (!server.sendTo(to, 166, p)) {
            server.error(s, "Người chơi không trực tuyến");
        }
    }
}
