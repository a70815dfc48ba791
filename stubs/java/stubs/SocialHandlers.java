// Stand-in for the game's server (a game's server is not rebuilt here): friends, friend requests,
// accounts, search by nick, contacts, reports, privacy, unread counts and money transfers.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubs.Store.Lobby;
import stubs.Store.Posts.Post;
import stubs.Store.Social;
import stubs.Store.User;

/** Handlers of the social requests; each reply layout is written at its handler. */
final class SocialHandlers {

    private static final int PAGE = 8;

    private SocialHandlers() {
    }

    private static Social social(GameServer server) {
        return server.store.social;
    }

    /** 0 offline, 1 free, 2 at a table with a free seat, 3 at a full table (to watch). */
    private static byte status(GameServer server, int userId) {
        Lobby l = server.store.lobby;
        Integer table = l.tableOf.get(userId);
        if (table != null && l.tables.get(table) != null) {
            Lobby.Table t = l.tables.get(table);
            return (byte) (t.players().size() < t.slots.length ? 2 : 3);
        }
        return (byte) (server.session(userId) != null ? 1 : 0);
    }

    private static byte mode(GameServer server, int userId) {
        return (byte) server.store.lobby.gameOf.getOrDefault(userId, 0).intValue();
    }

    private static <T> List<T> page(List<T> all, int page) {
        return all.subList(Math.min(all.size(), page * PAGE), Math.min(all.size(), (page + 1) * PAGE));
    }

    private static void message(Session s, int code, String text) throws IOException {
        Payload p = new Payload();
        p.writeUTF(text);
        s.send(code, p);
    }

    /**
     * Request 25: UTF part of a nick. Reply 25: int n, n x (int id, UTF nick, byte status, byte game
     * mode, byte 1 when the table has a password, int avatar id, int permissions (1 already a friend,
     * 2 already a contact), UTF info, byte level, byte 0). None found: a refusal.
     */
    static void search(GameServer server, Session s, DataInputStream in) throws IOException {
        String part = in.readUTF().toLowerCase();
        Payload p = new Payload();
        synchronized (server.store) {
            List<User> found = new ArrayList<>();
            for (User u : server.store.users()) {
                if (u.nick.toLowerCase().contains(part)) {
                    found.add(u);
                }
            }
            if (found.isEmpty()) {
                server.error(s, "Kh\u00f4ng t\u00ecm th\u1ea5y ng\u01b0\u1eddi ch\u01a1i");
                return;
            }
            Social so = social(server);
            p.writeInt(found.size());
            for (User u : found) {
                Integer table = server.store.lobby.tableOf.get(u.id);
                Lobby.Table t = table == null ? null : server.store.lobby.tables.get(table);
                p.writeInt(u.id);
                p.writeUTF(u.nick);
                p.writeByte(status(server, u.id));
                p.writeByte(mode(server, u.id));
                p.writeByte(t != null && !t.password.isEmpty() ? 1 : 0);
                p.writeInt(u.avatarId);
                p.writeInt((so.of(so.friends, s.userId).contains(u.id) ? 1 : 0)
                        | (so.of(so.contacts, s.userId).contains(u.id) ? 2 : 0));
                p.writeUTF("C\u1ea5p " + u.level);
                p.writeByte(u.level);
                p.writeByte(0);
            }
        }
        s.send(25, p);
    }

    /**
     * Request 69: int user id. Reply 69: int id, UTF nick, UTF name, byte avatar id, byte level,
     * int coins, int victories, int points.
     */
    static void account(GameServer server, Session s, DataInputStream in) throws IOException {
        User u = server.store.user(in.readInt());
        if (u == null) {
            server.error(s, "Kh\u00f4ng c\u00f3 t\u00e0i kho\u1ea3n n\u00e0y");
            return;
        }
        Payload p = new Payload();
        synchronized (server.store) {
            GameServer.writeUser(p, u);
        }
        s.send(69, p);
    }

    /**
     * Request 71: int user id, int page. Reply 71: int user id, UTF name, int page count, int page,
     * int n, n x (int id, UTF nick, int avatar id, byte 1 when the asker may not add the friend (self
     * or already a friend), byte status, byte game mode).
     */
    static void friends(GameServer server, Session s, DataInputStream in) throws IOException {
        User owner = server.store.user(in.readInt());
        int page = in.readInt();
        if (owner == null) {
            server.error(s, "Kh\u00f4ng c\u00f3 t\u00e0i kho\u1ea3n n\u00e0y");
            return;
        }
        Payload p = new Payload();
        synchronized (server.store) {
            Social so = social(server);
            List<Integer> all = new ArrayList<>(so.of(so.friends, owner.id));
            p.writeInt(owner.id);
            p.writeUTF(owner.displayName);
            p.writeInt((all.size() + PAGE - 1) / PAGE);
            p.writeInt(page);
            List<Integer> rows = page(all, page);
            p.writeInt(rows.size());
            for (int id : rows) {
                User f = server.store.user(id);
                p.writeInt(id);
                p.writeUTF(f.nick);
                p.writeInt(f.avatarId);
                p.writeByte(id == s.userId || so.of(so.friends, s.userId).contains(id) ? 1 : 0);
                p.writeByte(status(server, id));
                p.writeByte(mode(server, id));
            }
        }
        s.send(71, p);
    }

    /** Request 72: int me, int other. Reply 72: UTF message. The other is asked (request 73 lists it). */
    static void addFriend(GameServer server, Session s, DataInputStream in) throws IOException {
        in.readInt();
        int other = in.readInt();
        synchronized (server.store) {
            Social so = social(server);
            if (server.store.user(other) == null || other == s.userId) {
                server.error(s, "Kh\u00f4ng th\u1ec3 k\u1ebft b\u1ea1n");
            } else if (so.of(so.friends, s.userId).contains(other)) {
                server.error(s, "Hai b\u1ea1n \u0111\u00e3 l\u00e0 b\u1ea1n b\u00e8");
            } else {
                so.of(so.requests, other).add(s.userId);
                message(s, 72, "\u0110\u00e3 g\u1eedi y\u00eau c\u1ea7u k\u1ebft b\u1ea1n");
                pushCounts(server, other);
            }
        }
    }

    /**
     * Request 73: int user id, int page. Reply 73 (and 74, 75 after an answer, with page 0): int
     * request count, int page count, int page, int n, n x (int requester id, byte status, UTF nick,
     * int avatar id).
     */
    static void requests(GameServer server, Session s, DataInputStream in) throws IOException {
        in.readInt();
        sendRequests(server, s, 73, in.readInt());
    }

    private static void sendRequests(GameServer server, Session s, int code, int page) throws IOException {
        Payload p = new Payload();
        synchronized (server.store) {
            Social so = social(server);
            List<Integer> all = new ArrayList<>(so.of(so.requests, s.userId));
            p.writeInt(all.size());
            p.writeInt((all.size() + PAGE - 1) / PAGE);
            p.writeInt(page);
            List<Integer> rows = page(all, page);
            p.writeInt(rows.size());
            for (int id : rows) {
                User u = server.store.user(id);
                p.writeInt(id);
                p.writeByte(status(server, id));
                p.writeUTF(u.nick);
                p.writeInt(u.avatarId);
            }
        }
        s.send(code, p);
    }

    /** Request 74 (accept) or 75 (refuse): int me, int requester. Reply: the requests' first page. */
    static void answer(GameServer server, Session s, DataInputStream in, int code) throws IOException {
        in.readInt();
        int requester = in.readInt();
        synchronized (server.store) {
            Social so = social(server);
            if (so.of(so.requests, s.userId).remove(requester) && code == 74) {
                so.of(so.friends, s.userId).add(requester);
                so.of(so.friends, requester).add(s.userId);
            }
            sendRequests(server, s, code, 0);
            pushCounts(server, s.userId);
        }
    }

    /** Request 76: int me, int friend. Reply 76: empty. */
    static void removeFriend(GameServer server, Session s, DataInputStream in) throws IOException {
        in.readInt();
        int other = in.readInt();
        synchronized (server.store) {
            Social so = social(server);
            so.of(so.friends, s.userId).remove(other);
            so.of(so.friends, other).remove(s.userId);
        }
        s.send(76, new Payload());
    }

    /** Request 30: int user id. Reply 30: UTF message. */
    static void addContact(GameServer server, Session s, DataInputStream in) throws IOException {
        int other = in.readInt();
        synchronized (server.store) {
            social(server).of(social(server).contacts, s.userId).add(other);
        }
        message(s, 30, "\u0110\u00e3 th\u00eam v\u00e0o danh b\u1ea1");
    }

    /** Request 58: int user id, int amount. Reply 58: int the sender's coins left, UTF message. Short: a refusal. */
    static void transfer(GameServer server, Session s, DataInputStream in) throws IOException {
        User to = server.store.user(in.readInt());
        int amount = in.readInt();
        synchronized (server.store) {
            User me = server.store.user(s.userId);
            if (to == null || amount <= 0 || me.coins < amount) {
                server.error(s, "B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n \u0111\u1ec3 chuy\u1ec3n");
                return;
            }
            me.coins -= amount;
            to.coins += amount;
            Payload p = new Payload();
            p.writeInt(me.coins);
            p.writeUTF("\u0110\u00e3 chuy\u1ec3n " + amount + "$ cho " + to.nick);
            s.send(58, p);
        }
    }

    /** Request 100: int user id, UTF reason. Reply 100: UTF message. */
    static void report(GameServer server, Session s, DataInputStream in) throws IOException {
        int other = in.readInt();
        String reason = in.readUTF();
        synchronized (server.store) {
            social(server).reports.add(s.userId + " -> " + other + ": " + reason);
        }
        message(s, 100, "\u0110\u00e3 g\u1eedi b\u00e1o x\u1ea5u");
    }

    /**
     * Request 101: int item id, byte value 1..4, byte category (1 an album of the user's, 4 who may
     * send the user messages). Reply 101: empty.
     */
    static void privacy(GameServer server, Session s, DataInputStream in) throws IOException {
        int itemId = in.readInt();
        byte value = in.readByte();
        byte category = in.readByte();
        synchronized (server.store) {
            if (category == 1) {
                Post album = server.store.posts.posts.get(itemId);
                if (album != null && album.kind == Post.ALBUM && album.authorId == s.userId) {
                    album.type = value;
                }
            } else if (category == 4) {
                server.store.posts.messageMode.put(s.userId, value);
            }
        }
        s.send(101, new Payload());
    }

    /** Request 102: int user id. Reply 102 now and whenever they change: short messages, short friend requests, short notifications. */
    static void watchCounts(GameServer server, Session s, DataInputStream in) throws IOException {
        in.readInt();
        synchronized (server.store) {
            social(server).countWatchers.add(s.userId);
            pushCounts(server, s.userId);
        }
    }

    /** Request 106: no reply; the counts are no longer sent. */
    static void stopCounts(GameServer server, Session s) {
        synchronized (server.store) {
            social(server).countWatchers.remove(s.userId);
        }
    }

    /** Sends userId's unread counts if the user watches them. */
    static void pushCounts(GameServer server, int userId) throws IOException {
        synchronized (server.store) {
            Social so = social(server);
            if (!so.countWatchers.contains(userId)) {
                return;
            }
            Set<Integer> requests = so.of(so.requests, userId);
            Payload p = new Payload();
            p.writeShort(server.store.posts.unreadMessages(userId));
            p.writeShort(requests.size());
            p.writeShort(server.store.posts.unreadNotifications(userId));
            server.sendTo(userId, 102, p);
        }
    }
}
