/*
 * Shows a wait indicator while one numbered network command runs, and turns that command number
 * and an argument array into the matching outgoing message. Callers take the shared instance from
 * getInstance, call setup with the command and blocking flag, then setParentScreen and setArgs,
 * and finally sendCommand. Setup clears the parent screen and args, so they must be set after it.
 * While waiting, tick advances the animation and an idle watchdog that can reconnect, and
 * drawDialog paints a row of dots, a boxed message with a spinner, or a title. When the user
 * leaves, handleExit decides whether to cancel the pending request, drop the connection, or keep
 * the dialog open.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.TextLabel;
import unnamed.Action;
import unnamed.MessageFactory;

public final class WaitDialog extends Action {

	/**
	 * Shared instance, created lazily by getInstance without any locking.
	 */
	private static WaitDialog instance;

	/**
	 * Screen whose soft keys sendCommand sets; setup nulls it, so setParentScreen must run after
	 * setup and before sendCommand or the setSoftKeys call dereferences null.
	 */
	private Screen parentScreen;
	/**
	 * Selects the branch in sendCommand, whether tick does anything (Connection.isTimed), and the
	 * cancel path in handleExit (7 sends a cancel, 1 drops the connection).
	 */
	private int command;
	/**
	 * When false, handleExit refuses to close the dialog unless the wait has timed out.
	 */
	private boolean blocking;
	/**
	 * In this class only command 7 sets a message; a non-null message switches tick to the faster
	 * animation and drawDialog to the boxed layout.
	 */
	private String message;
	private TextLabel textArea;
	/**
	 * Positional arguments read by sendCommand; each index must hold the type its case casts to
	 * (Integer, Boolean, Byte or String), otherwise the cast throws ClassCastException.
	 */
	private Object[] args;
	/**
	 * Counts ticks and wraps from 16 back to 0, giving 16 values that animFrame is derived from.
	 */
	private int frameTick;
	private int elapsedMs;
	/**
	 * Idle time seen by the watchdog; grows by dt on each tick without a reconnect and is zeroed
	 * by a reconnect, resetIdle or setup.
	 */
	private int idleMs;
	private boolean timedOut;
	/**
	 * Current drawing frame: frameTick/4 (0 to 3) for the dots, or frameTick/2 (0 to 7) for the
	 * spinner.
	 */
	private int animFrame;
	/**
	 * A non-empty title makes drawDialog draw only the title text.
	 */
	private String title;
	/**
	 * Set when the watchdog reconnects and blocks the request-age trigger until setup clears it.
	 */
	private boolean reconnectPending;

	public WaitDialog() {
		this.title = "";
		this.message = null;

		this.elapsedMs = 0;
		this.idleMs = 0;
		this.timedOut = false;
		this.args = null;
		// The width field inherited from Action is set 10 px narrower than the canvas, for example
		// 230 on a 240 px canvas.
		this.width = -10 + GameCanvas.canvas.getWidth();
		this.title = "";
		this.reconnectPending = false;
	}

	/**
	 * Resets all per-request state for a new command, including the parent screen and args.
	 */
	public final void setup(int command, boolean blocking) {
		this.command = command;
		this.blocking = blocking;
		this.message = null;

		this.elapsedMs = 0;
		this.idleMs = 0;
		this.timedOut = false;
		this.frameTick = 0;
		this.textArea = null;
		this.animFrame = 0;
		this.args = null;
		this.parentScreen = null;
		this.reconnectPending = false;
		boolean keepTitle;
		// Commands 59, 62 and 78 keep a title set earlier through setTitle; every other command
		// blanks it, which brings back the dots or box drawing.
		switch (command) {
		case 59:
		case 62:
		case 78:
			keepTitle = true;
			break;
		default:
			keepTitle = false;
		}

		if (!keepTitle) {
			this.title = "";
		}

	}

	/**
	 * Not synchronized, so it relies on being first called from a single thread.
	 */
	public static WaitDialog getInstance() {
		if (instance == null) {
			instance = new WaitDialog();
		}

		return instance;
	}

	public final void setParentScreen(Screen parentScreen) {
		this.parentScreen = parentScreen;
	}

	public final void setArgs(Object[] args) {
		this.args = args;
	}

	/**
	 * Restarts the animation and the timeout clock (idleMs is left alone), installs the soft keys,
	 * calls GameCanvas.beginRequest, then sends whatever matches the command; a number with no
	 * case sends nothing. Cases that read args throw NullPointerException if setArgs was not
	 * called after setup.
	 */
	public final void sendCommand() {
		this.frameTick = 0;
		this.animFrame = 0;
		this.elapsedMs = 0;
		this.timedOut = false;
		// Only the right soft key gets a label and action code 4; the left is disabled with -1.
		this.parentScreen.setSoftKeys(-1, 4, "", "H\u1ee7y");
		GameCanvas.beginRequest();
		switch (this.command) {
		// The first connect creates the Connection and runs it on its own thread; later connects
		// resume the existing one.
		case 1:
			if (GameCanvas.connection == null) {
				GameCanvas.connection = new Connection();
				(new Thread(GameCanvas.connection)).start();
			} else {
				GameCanvas.connection.resume();
			}
			break;
		case 2:
			// sendLock keeps messages from different threads from interleaving on the connection.
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.chooseGame((byte) toInt(this.args[0])));
			}
			break;
		case 3:
			GameCanvas.connection.leaveTable(toInt(this.args[0]));
			break;
		case 4:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.reloadRoom(toInt(this.args[0])));
			}
			break;
		case 5:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.shop());
			}
			break;
		case 7:
			// The only branch that sets a message, and so the only way to reach the boxed layout;
			// its height is the label height plus 32, for example 52 for a 20 px label.
			String waitText = "Vui l\u00f2ng \u0111\u1ee3i ng\u01b0\u1eddi ch\u01a1i \u0111\u1ed3ng \u00fd";
			this.message = waitText;
			this.textArea = new TextLabel(-10 + GameCanvas.canvas
					.getWidth(), 0, Graphics.VCENTER | Graphics.HCENTER, GameCanvas.textFont);
			this.textArea.setText(waitText);
			this.height = 32 + this.textArea.getHeight();
			GameCanvas.connection.requestPlay(toInt(this.args[0]), toInt(this.args[1]), toInt(this.args[2]),
					toInt(this.args[3]));
			break;
		case 9:
			GameCanvas.connection.requestSeat(toInt(this.args[0]), toInt(this.args[1]), ((Boolean) this.args[2])
					.booleanValue());
			break;
		case 10:
			synchronized (GameCanvas.sendLock) {
				int roomId = toInt(this.args[0]);
				// The room id is recorded with RequestTracker before the join is sent; it is the
				// same value passed as the byte argument.
				RequestTracker.mark(roomId);
				GameCanvas.connection.send(MessageFactory.joinRoom((byte) roomId, (short) toInt(this.args[1])));
			}
			break;
		case 11:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.quickPlay());
			}
			break;
		case 12:
			synchronized (GameCanvas.sendLock) {
				// Here args[2] must be a Byte, not an Integer, or the cast fails.
				byte game = ((Byte) this.args[2]).byteValue();
				RequestTracker.mark(game);
				GameCanvas.connection.send(MessageFactory.joinTable(toInt(this.args[0]), (String) this.args[1], game));
			}
			break;
		case 13:
			GameCanvas.connection.playAgain();
			break;
		case 16:
			synchronized (GameCanvas.sendLock) {
				RequestTracker.mark(GameCanvas.selectedRoom);
				GameCanvas.connection.send(MessageFactory.createTable(toInt(this.args[0]), (String) this.args[1],
						(byte) toInt(this.args[2])));
			}
			break;
		case 18:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.tableInfo(toInt(this.args[0])));
			}
			break;
		case 19:
			synchronized (GameCanvas.sendLock) {
				// Arguments are not taken in index order (args[11] goes second, args[3] ninth,
				// args[1] last), so args needs at least 12 elements laid out to match.
				GameCanvas.connection.send(MessageFactory.register((String) this.args[0], (String) this.args[11],
						(byte) toInt(this.args[2]), (String) this.args[4], (byte) toInt(this.args[5]),
						(byte) toInt(this.args[6]), (byte) toInt(this.args[7]), (String) this.args[8],
						(String) this.args[3], (String) this.args[9], (String) this.args[10], (String) this.args[1]));
			}
			break;
		case 20:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.useAvatar(toInt(this.args[0])));
			}
			break;
		case 21:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.toggleOption(toInt(this.args[0]),
						(byte) (((Boolean) this.args[1]).booleanValue() ? 1 : 0)));
			}
			break;
		case 22:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.toggleSetting(toInt(this.args[0]),
						(byte) (((Boolean) this.args[1]).booleanValue() ? 1 : 0)));
			}
			break;
		case 23:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.gift(toInt(this.args[0]), toInt(this.args[1]), (String) this.args[2]));
			}
			break;
		case 24:
			synchronized (GameCanvas.sendLock) {
				int avatarId = toInt(this.args[0]);
				GameCanvas.connection.send(MessageFactory.buyAvatar(avatarId, toInt(this.args[1])));
				// Both the buy and the optional use message go out under one hold of sendLock, so
				// nothing else is sent between them.
				if (((Boolean) this.args[2]).booleanValue()) {
					GameCanvas.connection.send(MessageFactory.useAvatar(avatarId));
				}
			}
			break;
		case 25:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.searchPlayer((String) this.args[0]));
			}
			break;
		case 27:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.kick(toInt(this.args[0])));
			}
			break;
		case 28:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.updateProfile((String) this.args[0], (byte) toInt(this.args[1]),
						(byte) toInt(this.args[2]), (byte) toInt(this.args[3]), toInt(this.args[4]),
						(byte) toInt(this.args[5]), (byte) (((Boolean) this.args[6]).booleanValue() ? 1 : 0)));
			}
			break;
		case 30:
			GameCanvas.connection.addContact(toInt(this.args[0]));
			break;
		case 31:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.leaveTable(toInt(this.args[0])));
			}
			break;
		case 32:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.ready(
						(byte) (((Boolean) this.args[0]).booleanValue() ? 1 : 0), toInt(this.args[1])));
			}
			break;
		case 36:
			synchronized (GameCanvas.sendLock) {
				// The tracked requests are cleared before the start message goes out.
				RequestTracker.clear();
				GameCanvas.connection.send(MessageFactory.startGame((byte) toInt(this.args[0])));
			}
			break;
		case 38:
			GameCanvas.connection.resignOrDraw(toInt(this.args[0]));
			break;
		case 40:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.chat((String) this.args[0]));
			}
			break;
		case 41:
			synchronized (GameCanvas.sendLock) {
				byte mode = ((Byte) this.args[1]).byteValue();
				RequestTracker.mark(mode);
				GameCanvas.connection.send(MessageFactory.watchTable(toInt(this.args[0]), mode));
			}
			break;
		case 42:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.changeMode((byte) toInt(this.args[0])));
			}
			break;
		case 45:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.answerInvite(toInt(this.args[0]),
						(byte) (((Boolean) this.args[1]).booleanValue() ? 1 : 0), (byte) toInt(this.args[2])));
			}
			break;
		case 46:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.topPlayers((byte) toInt(this.args[0])));
			}
			break;
		case 47:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.listPage((byte) toInt(this.args[0]), toInt(this.args[1])));
			}
			break;
		case 49:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.buyTreasure(toInt(this.args[0])));
			}
			break;
		case 50:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.shopList());
			}
			break;
		case 51:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.useItem(toInt(this.args[0])));
			}
			break;
		case 52:
			synchronized (GameCanvas.sendLock) {
				// The list request always asks with the fixed byte 20.
				GameCanvas.connection.send(MessageFactory.newsList((byte) 20));
			}
			break;
		case 54:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.inbox());
			}
			break;
		case 55:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.inviteList());
			}
			break;
		case 56:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.leaveMachineTable());
			}
			break;
		case 58:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.transfer(toInt(this.args[0]), toInt(this.args[1])));
			}
			break;
		case 59:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.gameAction(((Byte) this.args[0]).byteValue(), toInt(this.args[1])));
			}
			break;
		case 61:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.wall(toInt(this.args[0]), toInt(this.args[1]),
						((Byte) this.args[2]).byteValue(), toInt(this.args[3])));
			}
			break;
		case 62:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.playCardsWithText(toInt(this.args[0]), toInt(this.args[1]),
						((Byte) this.args[2]).byteValue(), (String) this.args[3], toInt(this.args[4])));
			}
			break;
		case 64:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.comments(toInt(this.args[0]), toInt(this.args[1])));
			}
			break;
		case 65:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.addComment(toInt(this.args[0]), toInt(this.args[1]), (String) this.args[2]));
			}
			break;
		case 67:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.like(toInt(this.args[0]), toInt(this.args[1]),
						toInt(this.args[2]), ((Byte) this.args[3]).byteValue(), toInt(this.args[4])));
			}
			break;
		case 68:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.delete(toInt(this.args[0]), toInt(this.args[1])));
			}
			break;
		case 69:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.account(toInt(this.args[0])));
			}
			break;
		case 70:
			GameCanvas.connection.requestRanking(toInt(this.args[0]));
			break;
		case 71:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.friends(toInt(this.args[0]), toInt(this.args[1])));
			}
			break;
		case 72:
			GameCanvas.connection.addFriend(toInt(this.args[0]), toInt(this.args[1]));
			break;
		case 73:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.friendRequests(toInt(this.args[0]), toInt(this.args[1])));
			}
			break;
		case 74:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.acceptFriend(toInt(this.args[0]), toInt(this.args[1])));
			}
			break;
		case 75:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.rejectFriend(toInt(this.args[0]), toInt(this.args[1])));
			}
			break;
		case 76:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.removeFriend(toInt(this.args[0]), toInt(this.args[1])));
			}
			break;
		case 77:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.albumPhotos(toInt(this.args[0]), toInt(this.args[1])));
			}
			break;
		case 78:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.drawCard(toInt(this.args[0]), toInt(this.args[1])));
			}
			break;
		case 79:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.albums(toInt(this.args[0]), toInt(this.args[1])));
			}
			break;
		case 80:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.createAlbum((String) this.args[0]));
			}
			break;
		case 81:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.renameAlbum(toInt(this.args[0]), (String) this.args[1]));
			}
			break;
		case 82:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.messages(toInt(this.args[0]), toInt(this.args[1])));
			}
			break;
		case 83:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.readMessage(toInt(this.args[0]), ((Byte) this.args[1]).byteValue()));
			}
			break;
		case 84:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.sendMessage(toInt(this.args[0]), (String) this.args[1],
						(String) this.args[2]));
			}
			break;
		case 91:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.shopMore(toInt(this.args[0])));
			}
			break;
		case 92:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.selectSlot((byte) toInt(this.args[0]), toInt(this.args[1])));
			}
			break;
		case 93:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.setAvatarPhoto(toInt(this.args[0])));
			}
			break;
		case 94:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.openChest(toInt(this.args[0])));
			}
			break;
		case 95:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.setMinBet(toInt(this.args[0]), (short) toInt(this.args[1])));
			}
			break;
		case 96:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.setMaxBet(toInt(this.args[0]), (short) toInt(this.args[1])));
			}
			break;
		case 97:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.achievementList(toInt(this.args[0])));
			}
			break;
		case 98:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.questList(toInt(this.args[0])));
			}
			break;
		case 99:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.reportPhoto(toInt(this.args[0]), toInt(this.args[1])));
			}
			break;
		case 100:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.reportPlayer(toInt(this.args[0]), (String) this.args[1]));
			}
			break;
		case 101:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.setPrivacy(toInt(this.args[0]),
						((Byte) this.args[1]).byteValue(), ((Byte) this.args[2]).byteValue()));
			}
			break;
		case 103:
			synchronized (GameCanvas.sendLock) {
				GameCanvas.connection.send(MessageFactory.notifications(toInt(this.args[0]), toInt(this.args[1])));
			}
			break;
		case 104:
			GameCanvas.connection.setNotificationState(toInt(this.args[0]), ((Byte) this.args[1]).byteValue(),
					((Byte) this.args[2]).byteValue());
		}

	}

	/**
	 * Does nothing for commands that Connection.isTimed rejects. Otherwise it runs the 60 s
	 * timeout clock, the reconnect watchdog, and the animation step, in that order.
	 */
	public final void tick(long dt) {
		if (!Connection.isTimed(this.command)) {
			return;
		}

		// elapsedMs stops growing once it reaches 60000; the tick after that sets timedOut, which
		// lets handleExit close a non-blocking dialog.
		if (elapsedMs < 60000)
			elapsedMs += dt;
		else if (!timedOut)
			timedOut = true;

		// GameCanvas.watchdogOff turns off only the reconnect logic; the timeout and animation
		// still advance.
		if (!GameCanvas.watchdogOff) {
			boolean reconnect = false;
			// The watchdog reconnects after 30 s idle. It also reconnects after 5 s idle if the
			// oldest waiting request is older than 35 s. reconnectPending is cleared only by setup(),
			// so the request-age trigger fires at most once per request, while the 30 s trigger can
			// fire again.
			if (this.idleMs >= 30000) {
				reconnect = true;
			} else if (this.idleMs >= 5000 && !this.reconnectPending
					&& GameCanvas.pendingRequests.size() > 0) {
				unnamed.Turn first = (unnamed.Turn) GameCanvas.pendingRequests.elementAt(0);
				if (System.currentTimeMillis() - first.getTimestamp() > 35000L) {
					reconnect = true;
				}
			}

			if (reconnect) {
				this.reconnectPending = true;
				// Zeroing idleMs here means the 30 s trigger counts from the reconnect, not from
				// the start of the wait.
				GameCanvas.timeout = 20000;
				this.idleMs = 0;
				// A logged-in session gets up to three quiet reconnects, judged by
				// Connection.retryCount, then an error; before login the old connection is dropped
				// and a new one started on its own thread, as command 1 does the first time.
				if (GameCanvas.loggedIn) {
					if (Connection.retryCount < 3) {
						Connection.reconnect(false);
					} else {
						GameCanvas.showError("L\u1ed7i k\u1ebft n\u1ed1i. Vui l\u00f2ng \u0111\u0103ng nh\u1eadp l\u1ea1i.");
					}
				} else {
					GameCanvas.connection.disconnect(-1);
					GameCanvas.connection = new Connection();
					(new Thread(GameCanvas.connection)).start();
				}

			} else {
				// The cast keeps the int field; dt is a long and is added as is.
				this.idleMs = (int) (this.idleMs + dt);
			}
		}

		++this.frameTick;
		// The center is half the canvas size, using a right shift by one.
		int centerX = GameCanvas.canvas.getWidth() >> 1;
		int centerY = GameCanvas.canvas.getHeight() >> 1;
		if (null == this.message) {
			if (this.frameTick > 15) {
				this.frameTick = 0;
			}

			int frame;
			// Dots use frameTick/4, so frameTick 7 gives frame 1, and only a frame change repaints
			// the 100 by 26 area around the center.
			if (this.animFrame != (frame = this.frameTick / 4)) {
				this.animFrame = frame;
				GameCanvas.canvas.repaint(centerX - 50, centerY - 13, 100, 26);
			}
		} else {
			if (this.frameTick > 15) {
				this.frameTick = 0;
			}

			int frame;
			// The box uses frameTick/2, giving frames 0 to 7 to match the 8-frame spinner, and
			// repaints only the dialog rectangle.
			if (this.animFrame != (frame = this.frameTick / 2)) {
				this.animFrame = frame;
				GameCanvas.canvas.repaint(centerX - (this.width >> 1), centerY - (this.height >> 1),
						this.width, this.height);
			}
		}

	}

	/**
	 * With an empty title it draws the dots, or the box when a message is set; with any other
	 * title it draws only that title.
	 */
	public final void drawDialog(Graphics g) {
		if (this.title.equals("")) {
			int centerX = GameCanvas.canvas.getWidth() >> 1;
			int centerY = GameCanvas.canvas.getHeight() >> 1;
			if (null == this.message) {
				// Four inactive dots from dotImage frame 1 at offsets -50, -25, 0 and 25 from the
				// center, then the active dot in frame 0 over one of them, for example animFrame 3
				// at offset +25.
				for (int i = -2; i < 2; ++i) {
					unnamed.GeomUtil.drawFrame(g, centerX + i * 25, centerY, Graphics.VCENTER | Graphics.LEFT, GameCanvas.dotImage,
							1, 2);
				}

				unnamed.GeomUtil.drawFrame(g, centerX + 25 * (this.animFrame - 2), centerY, Graphics.VCENTER | Graphics.LEFT,
						GameCanvas.dotImage, 0, 2);
			} else {
				int left = centerX - (this.width >> 1);
				int top = centerY - (this.height >> 1);
				// Fills the box, then draws the top and left edges in one color and the bottom and
				// right edges in another, giving the box a raised border.
				g.setColor(14725248);
				g.fillRect(left, top, this.width, this.height);
				g.setColor(15790320);
				g.drawLine(left, top, left + this.width - 1, top);
				g.drawLine(left, top, left, top + this.height - 1);
				g.setColor(3158064);
				g.drawLine(left, top + this.height - 1, left + this.width - 1, top + this.height - 1);
				g.drawLine(left + this.width - 1, top, left + this.width - 1, top + this.height - 1);
				// The caller's clip is saved so the text and spinner can be limited to the inside
				// of the border and the clip restored afterwards.
				int clipX = g.getClipX();
				int clipY = g.getClipY();
				int clipWidth = g.getClipWidth();
				int clipHeight = g.getClipHeight();
				g.setClip(left + 1, top + 2, this.width - 2, this.height - 4);
				this.textArea.paint(g, centerX, top, Graphics.TOP | Graphics.HCENTER);
				// The spinner sits below the center by half the text height and uses animFrame as
				// one of 8 frames.
				unnamed.GeomUtil.drawFrame(g, centerX, centerY + (this.textArea.getTextHeight() >> 1), Graphics.VCENTER | Graphics.HCENTER,
						GameCanvas.spinnerImage, this.animFrame, 8);
				g.setClip(clipX, clipY, clipWidth, clipHeight);
			}
		} else {
			if (!this.title.equals(""))
			{
				// The canvas width is used for both axes, e.g. a width of 240 gives y = 20 +
				// 100 = 120 and x = 120.
				int y = 20 + ((Screen.getCanvasWidth() - 40) >> 1);
				// Center Text
				int x = Screen.getCanvasWidth() >> 1;
				GameCanvas.titleFont.drawString(g, 
					this.title, 
					x, 
					y, 
					Graphics.VCENTER | Graphics.HCENTER);
			}
		}

	}

	/**
	 * Returns true when the dialog may close, and does all checks under stateLock. Offline it
	 * always closes. A non-blocking wait returns false but closes itself through closeWaiting once
	 * timed out. A blocking wait cancels by command type, pops the matching history entry and
	 * returns true.
	 */
	public final boolean handleExit() {
		synchronized (GameCanvas.stateLock) {
			if (!GameCanvas.online) {
				return true;
			}

			if (!this.blocking) {
				if (this.timedOut) {
					GameCanvas.closeWaiting();
				}

				return false;
			}

			// Withdrawing an invite sends cancelInvite with the same first argument used by the
			// request.
			if (this.command == 7) {
				synchronized (GameCanvas.sendLock) {
					GameCanvas.connection.send(MessageFactory.cancelInvite(toInt(this.args[0])));
				}
				// Frame 8 closes the invitation's table, so no answer comes: the request stops waiting.
				GameCanvas.pendingRequests.removeElement(GameCanvas.currentRequest);
			} else if (this.command != 1) {
				// Only the first waiting request whose number matches currentRequestNumber is cancelled,
				// together with currentRequest.
				int total = GameCanvas.pendingRequests.size();

				// If no waiting request has the current number, nothing is marked cancelled, yet
				// the method still returns true.
				for (int i = 0; i < total; ++i) {
					unnamed.Turn request = (unnamed.Turn) GameCanvas.pendingRequests.elementAt(i);
					if (request.number == GameCanvas.currentRequestNumber) {
						request.cancelled = 1;
						GameCanvas.currentRequest.cancelled = 1;
						break;
					}
				}
			} else {
				// Leaving a connect attempt drops any connection, clears the session and, if the
				// user is on an online screen, returns to the start screen.
				if (GameCanvas.connection != null) {
					GameCanvas.connection.disconnect(-1);
				}

				Connection.clearSession();
				if (GameCanvas.currentScreen instanceof OnlineScreen) {
					GameCanvas.setScreen(StartScreen.getInstance(), 0, true);
				}
			}
			int size;
			HistoryEntry last;
			// Pops the top history entry only when it matches the current screen's id and state,
			// so going back does not reopen the screen being left; for example, three entries with
			// a matching top leave two.
			if ((size = Screen.history.size()) > 0
					&& (last = (HistoryEntry) Screen.history.elementAt(size - 1)).screen.screenId == GameCanvas.currentScreen.screenId
					&& last.screen.stateId == GameCanvas.currentScreen.stateId) {
				Screen.history.removeElementAt(size - 1);
			}

			return true;
		}
	}

	/**
	 * Unboxes an Integer; a Byte or a null argument throws instead of converting.
	 */
	private static int toInt(Object value) {
		return ((Integer) value).intValue();
	}

	/**
	 * Restarts the watchdog's idle count, so the 30 s trigger measures from this call; the
	 * argument has no effect on the result.
	 */
	public final void resetIdle(int value) {
		this.idleMs = 0;
	}

	/**
	 * A non-empty title replaces all other drawing; it survives setup only for commands 59, 62 and
	 * 78.
	 */
	public final void setTitle(String name) {
		this.title = name;
	}
}
