package vn.com.garvador.bigone;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import unnamed.DataReader;
import unnamed.MessageFactory;
import unnamed.Turn;

/**
 * The socket to the game server. Its thread connects to the address in the MIDlet's
 * "Server-Address" property, logs in as GameCanvas.currentUser, then reads reply frames
 * (short code, int length, payload) and hands each to dispatch.
 */
public final class Connection implements Runnable {

	/** Reconnects since the last successful login. */
	public static int retryCount;

	private volatile StreamConnection socket;
	private DataOutputStream out;

	public Connection() {
		GameCanvas.online = true;
	}

	public void run() {
		StreamConnection mine = null;
		try {
			mine = (StreamConnection) Connector.open("socket://" + GameCanvas.midlet.getAppProperty("Server-Address"));
			DataInputStream input = mine.openDataInputStream();
			synchronized (GameCanvas.sendLock) {
				socket = mine;
				out = mine.openDataOutputStream();
				Account user = GameCanvas.currentUser;
				send(MessageFactory.frame(1, new Object[] { new Byte((byte) user.loginType), user.nick, user.password }));
			}
			while (socket == mine) {
				int code = input.readShort();
				byte[] payload = new byte[input.readInt()];
				input.readFully(payload);
				received(code, payload);
			}
		} catch (Exception e) {
			// A lost connection: the watchdog of the waiting request reconnects.
			if (mine != null && socket == mine) {
				disconnect(-1);
			}
		}
	}

	/** Connects again on this object, for a login after the last connection was closed. */
	public void resume() {
		GameCanvas.online = true;
		new Thread(this).start();
	}

	public void disconnect(int reason) {
		StreamConnection s = socket;
		socket = null;
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
		}
	}

	/** Writes one frame; callers hold GameCanvas.sendLock. A frame of the request being waited for is kept for a resend. */
	public void send(byte[] frame) {
		Turn turn = GameCanvas.currentTurn;
		if (turn != null && turn.getData() == null && turn.rank == ((frame[0] & 0xFF) << 8 | frame[1] & 0xFF)) {
			turn.setData(frame);
		}
		try {
			out.write(frame);
			out.flush();
		} catch (Exception e) {
			// The watchdog reconnects and sends the waiting request again.
		}
	}

	/** Sends what the request queue holds. */
	void flushQueue() {
		synchronized (GameCanvas.queueLock) {
			byte[] frame;
			while ((frame = GameCanvas.requestQueue.poll()) != null) {
				synchronized (GameCanvas.sendLock) {
					send(frame);
				}
			}
		}
	}

	/**
	 * The reply matches the oldest waiting request with its code (code 0, a refusal, matches the
	 * oldest of all). A request cancelled while waiting (count 1) has its reply dropped.
	 */
	private void received(int code, byte[] payload) {
		WaitDialog.getInstance().resetIdle(code);
		GameCanvas.timeout = 20000;
		Turn answered = null;
		synchronized (GameCanvas.stateLock) {
			for (int i = 0; i < GameCanvas.turns.size(); i++) {
				Turn t = (Turn) GameCanvas.turns.elementAt(i);
				if (code == 0 || t.rank == code) {
					answered = t;
					GameCanvas.turns.removeElementAt(i);
					break;
				}
			}
			if (answered != null && answered.count == 1) {
				return;
			}
			if (answered != null && answered == GameCanvas.currentTurn) {
				GameCanvas.closeWaiting();
			}
		}
		dispatch(code, new DataReader(payload));
		GameCanvas.requestRepaint();
	}

	private void dispatch(int code, DataReader r) {
		switch (code) {
		case 0:
			GameCanvas.showDialog(-1, r.readString(), GameCanvas.currentScreen);
			break;
		case 1:
			if (r.readByte() == 0) {
				String reason = r.readString();
				disconnect(-1);
				clearSession();
				GameCanvas.showDialog(-1, reason, GameCanvas.currentScreen);
				break;
			}
			Account user = GameCanvas.currentUser;
			user.id = r.readInt();
			user.nick = r.readString();
			user.displayName = r.readString();
			// The account exists now: a reconnect logs in.
			user.loginType = 1;
			boolean relogin = GameCanvas.loggedIn;
			GameCanvas.loggedIn = true;
			retryCount = 0;
			if (relogin) {
				resendWaiting();
			} else {
				GameCanvas.setScreen(MainMenu.getInstance(), 2, true);
			}
			break;
		}
	}

	/** After a reconnect, the requests still waiting go out again. */
	private void resendWaiting() {
		synchronized (GameCanvas.sendLock) {
			for (int i = 0; i < GameCanvas.turns.size(); i++) {
				Turn t = (Turn) GameCanvas.turns.elementAt(i);
				if (t.count == 0 && t.getData() != null) {
					t.reset(t.rank, t.suit, 0, 0);
					send(t.getData());
				}
			}
		}
	}

	/** Every request the client sends waits for the server's answer. */
	public static boolean isTimed(int code) {
		return true;
	}

	/** Drops the connection and opens a new one that logs in again. */
	public static void reconnect(boolean resetCount) {
		retryCount = resetCount ? 0 : retryCount + 1;
		GameCanvas.connection.disconnect(-1);
		GameCanvas.connection.resume();
	}

	/** Forgets the login: the next connect request makes a new connection. */
	public static void clearSession() {
		GameCanvas.connection = null;
		GameCanvas.loggedIn = false;
		GameCanvas.online = false;
		retryCount = 0;
		synchronized (GameCanvas.stateLock) {
			GameCanvas.turns.removeAllElements();
		}
	}

	public void requestRoom(int roomId) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(3, new Object[] { new Integer(roomId) }));
		}
	}

	public void requestPlay(int userId, int bet, int mode, int tableId) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(7, new Object[] { new Integer(userId), new Integer(bet), new Integer(mode), new Integer(tableId) }));
		}
	}

	public void requestSeat(int tableId, int seat, boolean watch) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(9, new Object[] { new Integer(tableId), new Integer(seat), new Boolean(watch) }));
		}
	}

	public void requestLogout() {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(13, new Object[0]));
		}
	}

	public void requestChannel(int userId) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(30, new Object[] { new Integer(userId) }));
		}
	}

	public void requestHistory(int kind) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(38, new Object[] { new Integer(kind) }));
		}
	}

	public void requestRanking(int page) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(70, new Object[] { new Integer(page) }));
		}
	}

	public void requestTables(int userId, int otherId) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(72, new Object[] { new Integer(userId), new Integer(otherId) }));
		}
	}

	public void requestTournament(int id, byte kind, byte state) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(104, new Object[] { new Integer(id), new Byte(kind), new Byte(state) }));
		}
	}
}
