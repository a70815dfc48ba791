// Stand-in for the game's server (a game's server is not rebuilt here): one client connection.
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * One client connection with its own thread. Reads frames {@code short code, int length, byte[length] payload}
 * (big-endian) and hands each to {@link GameServer#dispatch}. {@link #send} may be called from any thread.
 */
public class Session implements Runnable {

    /** Larger frames close the connection. */
    static final int MAX_PAYLOAD = 16 * 1024 * 1024;

    private final GameServer server;
    private final Socket socket;
    private final DataOutputStream out;
    /** The logged-in account's id, 0 before a login. */
    volatile int userId;

    Session(GameServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    public int userId() {
        return userId;
    }

    /** Sends one frame; safe from any thread. A failed send closes the session. */
    public void send(int code, byte[] payload) {
        synchronized (out) {
            try {
                out.writeShort(code);
                out.writeInt(payload.length);
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    public void send(int code, Payload payload) {
        send(code, payload.bytes());
    }

    /** Closes the socket; the reading thread then ends and the server forgets the session. */
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void run() {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
            while (true) {
                short code = in.readShort();
                int length = in.readInt();
                if (length < 0 || length > MAX_PAYLOAD) {
                    break;
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                server.dispatch(this, code, new DataInputStream(new ByteArrayInputStream(payload)));
            }
        } catch (IOException e) {
            // connection closed or broken
        } finally {
            close();
            server.closed(this);
        }
    }
}
