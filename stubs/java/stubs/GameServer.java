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
            p.writeInt(u.id);
            p.writeUTF(u.nick);
            p.writeUTF(u.displayName);
            p.writeByte(u.avatarId);
            p.writeByte(u.level);
            p.writeInt(u.coins);
            p.writeInt(u.victories);
            p.writeInt(u.points);
            p.writeInt(u.flags);
            p.writeInt(u.ownedItems);
        }
        s.send(LOGIN, p);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7777;
        GameServer server = start(port);
        System.out.println("GameServer (stand-in) listening on 127.0.0.1:" + server.port());
        server.acceptThread.join();
    }
}
