// Stand-in for the game's server (a game's server is not rebuilt here): in memory, on 127.0.0.1,
// speaking the client's wire format. It keeps data and plays no game well.
package stubs;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server. Tests: {@code GameServer s = GameServer.start(0); s.port(); s.stop();}.
 * By hand: {@code main} with the port as the first argument (default 7777).
 *
 * <p>To answer a new request code: add a constant, a case in {@link #dispatch} and a handler method
 * {@code void name(Session s, DataInputStream in) throws IOException} that reads the payload and sends the reply.
 */
public class GameServer {

    // Request and reply codes. A reply carries the code of the request it answers.
    public static final int ERROR = 0;
    public static final int LOGIN = 1;

    /** loginType of request 1 that registers a new account. */
    public static final int LOGIN_TYPE_REGISTER = 2;
    /**
     * An empty frame to everyone at a table every 5 s, so that the table's watchdog (a reconnect
     * after 20 s without a frame) never fires on a live connection; the client takes it without effect.
     */
    public static final int ALIVE = 112;

    private final ServerSocket listener;
    private final Thread acceptThread;
    /** The data the server keeps. */
    public final Store store = new Store();
    /** Logged-in sessions by user id. */
    private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    /** Every open connection, logged in or not. */
    private final Set<Session> connections = ConcurrentHashMap.newKeySet();
    private volatile boolean stopped;

    private GameServer(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(this::acceptLoop, "GameServer-accept-" + listener.getLocalPort());
        acceptThread.setDaemon(true);
    }

    /** Starts listening on 127.0.0.1:port (0 = a free port) and returns once it listens. */
    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer(port);
        server.acceptThread.start();
        Thread alive = new Thread(server::aliveLoop, "GameServer-alive-" + server.port());
        alive.setDaemon(true);
        alive.start();
        return server;
    }

    public int port() {
        return listener.getLocalPort();
    }

    /** Closes the listening socket and all sessions. */
    public void stop() {
        stopped = true;
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        try {
            // The socket is fully closed only once the accept thread has left accept().
            acceptThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Session s : connections) {
            s.close();
        }
    }

    /** The logged-in session of a user, or null. */
    public Session session(int userId) {
        return sessions.get(userId);
    }

    /** The ids of the logged-in users. */
    public Set<Integer> onlineIds() {
        return sessions.keySet();
    }

    /** Sends a frame to a user if logged in; returns whether it was sent. */
    public boolean sendTo(int userId, int code, Payload payload) {
        Session s = sessions.get(userId);
        if (s == null) {
            return false;
        }
        s.send(code, payload);
        return true;
    }

    private void acceptLoop() {
        while (!stopped) {
            Socket socket;
            try {
                socket = listener.accept();
            } catch (IOException e) {
                break;
            }
            try {
                socket.setTcpNoDelay(true);
                Session s = new Session(this, socket);
                connections.add(s);
                if (stopped) {
                    s.close();
                }
                Thread t = new Thread(s, "GameServer-session-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void aliveLoop() {
        while (!stopped) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
            Set<Integer> ids = new HashSet<>();
            synchronized (store) {
                ids.addAll(store.lobby.tableOf.keySet());
            }
            for (int id : ids) {
                sendTo(id, ALIVE, new Payload());
            }
        }
    }

    /** Called by a session's thread when its connection has ended. */
    void closed(Session s) {
        connections.remove(s);
        if (s.userId != 0) {
            sessions.remove(s.userId, s);
        }
    }

    /** Answers one request frame. Runs on the session's own thread. */
    void dispatch(Session s, int code, DataInputStream in) {
        try {
            if (code != LOGIN && s.userId == 0) {
                error(s, "Chưa đăng nhập");
                return;
            }
            switch (code) {
                case LOGIN: login(s, in); break;
                case 2: TableHandlers.chooseGame(this, s, in); break;
                case 3: TableHandlers.leaveTable(this, s, 3); break;
                case 4: TableHandlers.reloadRoom(this, s, in); break;
                case 7: TableHandlers.invite(this, s, in); break;
                case 8: TableHandlers.cancelInvite(this, s, in); break;
                case 10: TableHandlers.joinRoom(this, s, in); break;
                case 11: TableHandlers.quickPlay(this, s, in); break;
                case 12: TableHandlers.join(this, s, in); break;
                case 13: TableHandlers.again(this, s, in); break;
                case 16: TableHandlers.create(this, s, in); break;
                case 27: TableHandlers.kick(this, s, in); break;
                case 32: TableHandlers.ready(this, s, in); break;
                case 40: TableHandlers.chat(this, s, in); break;
                case 41: TableHandlers.watch(this, s, in); break;
                case 55: TableHandlers.inviteList(this, s, in); break;
                case 56: TableHandlers.leaveTable(this, s, 56); break;
                case 150: TableHandlers.privateChat(this, s, in); break;
                case 152: TableHandlers.playerInfo(this, s, in); break;
                case 153: TableHandlers.mute(this, s, in); break;
                case 154: TableHandlers.setBet(this, s, in); break;
                case 155: TableHandlers.notifications(this, s, in); break;
                case 5: ShopHandlers.list(this, s, in); break;
                case 20: ShopHandlers.useAvatar(this, s, in); break;
                case 23: ShopHandlers.gift(this, s, in); break;
                case 24: ShopHandlers.buyAvatar(this, s, in); break;
                case 49: ShopHandlers.buyTreasure(this, s, in); break;
                case 61: PostHandlers.wall(this, s, in); break;
                case 64: PostHandlers.comments(this, s, in); break;
                case 65: PostHandlers.comment(this, s, in); break;
                case 67: PostHandlers.like(this, s, in); break;
                case 68: PostHandlers.delete(this, s, in); break;
                case 77: PostHandlers.albumPhotos(this, s, in); break;
                case 79: PostHandlers.albums(this, s, in); break;
                case 80: PostHandlers.createAlbum(this, s, in); break;
                case 81: PostHandlers.renameAlbum(this, s, in); break;
                case 82: PostHandlers.inbox(this, s, in); break;
                case 83: PostHandlers.readMessage(this, s, in); break;
                case 84: PostHandlers.sendMessage(this, s, in); break;
                case 89: ShopHandlers.topUpRecord(this, s, in); break;
                case 90: PostHandlers.image(this, s, in); break;
                case 91: ShopHandlers.more(this, s, in); break;
                case 38: BoardHandlers.resignOrDraw(this, s, in); break;
                case 110: move(s, in); break;
                case 111: if (BoardHandlers.playing(this, s)) BoardHandlers.claim(this, s, in); else CardHandlers.claim(this, s, in); break;
                case 112: CardHandlers.ack(this, s, in); break;
                case 151: BoardHandlers.undo(this, s, in); break;
                case 93: PostHandlers.setAvatar(this, s, in); break;
                case 99: PostHandlers.report(this, s, in); break;
                case 103: PostHandlers.notifications(this, s, in); break;
                case 104: PostHandlers.notificationState(this, s, in); break;
                case 105: PostHandlers.upload(this, s, in); break;
                case 25: SocialHandlers.search(this, s, in); break;
                case 30: SocialHandlers.addContact(this, s, in); break;
                case 58: SocialHandlers.transfer(this, s, in); break;
                case 69: SocialHandlers.account(this, s, in); break;
                case 71: SocialHandlers.friends(this, s, in); break;
                case 72: SocialHandlers.addFriend(this, s, in); break;
                case 73: SocialHandlers.requests(this, s, in); break;
                case 74: SocialHandlers.answer(this, s, in, 74); break;
                case 75: SocialHandlers.answer(this, s, in, 75); break;
                case 76: SocialHandlers.removeFriend(this, s, in); break;
                case 100: SocialHandlers.report(this, s, in); break;
                case 101: SocialHandlers.privacy(this, s, in); break;
                case 102: SocialHandlers.watchCounts(this, s, in); break;
                case 106: SocialHandlers.stopCounts(this, s); break;
                default: error(s, "Yêu cầu không được hỗ trợ: " + code); break;
            }
        } catch (EOFException | UTFDataFormatException e) {
            error(s, "Yêu cầu sai định dạng: " + code);
        } catch (IOException e) {
            error(s, "Lỗi máy chủ: " + code);
        }
    }

    /** Reply code 0: a message the client shows. */
    void error(Session s, String message) {
        Payload p = new Payload();
        try {
            p.writeUTF(message);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.send(ERROR, p);
    }

    // ---- handlers ----

    /** Request 1: byte loginType (2 = register), UTF nick, UTF password. */
    void login(Session s, DataInputStream in) throws IOException {
        byte loginType = in.readByte();
        String nick = in.readUTF();
        String password = in.readUTF();
        Store.User u;
        String refusal;
        if (loginType == LOGIN_TYPE_REGISTER) {
            u = store.register(nick, password);
            refusal = "Tên đăng nhập đã tồn tại";
        } else {
            u = store.login(nick, password);
            refusal = "Sai tên đăng nhập hoặc mật khẩu";
        }
        Payload p = new Payload();
        if (u == null) {
            p.writeByte(0);
            p.writeUTF(refusal);
            s.send(LOGIN, p);
            return;
        }
        if (s.userId != 0 && s.userId != u.id) {
            sessions.remove(s.userId, s);
        }
        s.userId = u.id;
        Session old = sessions.put(u.id, s);
        if (old != null && old != s) {
            old.userId = 0;
            old.close();
        }
        synchronized (store) {
            p.writeByte(1);
            writeUser(p, u);
            p.writeInt(u.flags);
            p.writeInt(u.ownedItems);
        }
        s.send(LOGIN, p);
    }

    /** Request 110, a move: int flags, short n + bytes, int message id; a board or a card game takes it. */
    void move(Session s, DataInputStream in) throws IOException {
        int flags = in.readInt();
        byte[] data = new byte[in.readShort()];
        in.readFully(data);
        in.readInt();
        if (BoardHandlers.playing(this, s)) {
            BoardHandlers.move(this, s, flags, data);
        } else {
            CardHandlers.move(this, s, flags, data);
        }
    }

    /** A user as the login and account replies give it: int id, UTF nick, UTF display name, byte avatar, byte level, int coins, int victories, int points. */
    static void writeUser(Payload p, Store.User u) throws IOException {
        p.writeInt(u.id);
        p.writeUTF(u.nick);
        p.writeUTF(u.displayName);
        p.writeByte(u.avatarId);
        p.writeByte(u.level);
        p.writeInt(u.coins);
        p.writeInt(u.victories);
        p.writeInt(u.points);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7777;
        GameServer server = start(port);
        System.out.println("GameServer (stand-in) listening on 127.0.0.1:" + server.port());
        server.acceptThread.join();
    }
}
