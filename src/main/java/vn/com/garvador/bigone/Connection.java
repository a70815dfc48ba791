package vn.com.garvador.bigone;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import unnamed.AccountScreen;
import unnamed.CardInfo;
import unnamed.AlbumScreen;
import unnamed.CommentData;
import unnamed.CommentScreen;
import unnamed.AvatarOffer;
import unnamed.DataReader;
import unnamed.Friend;
import unnamed.FeedEntry;
import unnamed.FeedScreen;
import unnamed.FriendListScreen;
import unnamed.FriendRequestScreen;
import unnamed.ImageCache;
import unnamed.ListItem;
import unnamed.MessageInfo;
import unnamed.MessageScreen;
import unnamed.ItemData;
import unnamed.Layout;
import unnamed.MessageFactory;
import unnamed.PlayerInfo;
import unnamed.PlayerRecord;
import unnamed.NotificationInfo;
import unnamed.NotificationScreen;
import unnamed.PageData;
import unnamed.ReplyScreen;
import unnamed.Option;
import unnamed.RequestBuilder;
import unnamed.Session;
import unnamed.SelectList;
import unnamed.TreasureOffer;
import unnamed.SocialMenu;
import unnamed.Turn;

/**
 * The socket to the game server. Its thread connects to the address in the MIDlet's
 * "Server-Address" property, logs in as GameCanvas.currentUser, then reads reply frames
 * (short code, int length, payload) and hands each to dispatch.
 */
public final class Connection implements Runnable {

	/** Reconnects since the last successful login. */
	public static int retryCount;

	/**
	 * Volatile because disconnect clears it from another thread; the reading loop and its catch
	 * compare it with their own connection.
	 */
	private volatile StreamConnection socket;
	private DataOutputStream out;

	public Connection() {
		GameCanvas.online = true;
	}

	public void run() {
		StreamConnection mine = null;
		try {
			// Opened outside sendLock, so a slow connect does not hold up other senders.
			mine = (StreamConnection) Connector.open("socket://" + GameCanvas.midlet.getAppProperty("Server-Address"));
			DataInputStream input = mine.openDataInputStream();
			// The streams are set and the login frame written under sendLock, so no other frame
			// can go out before the login.
			synchronized (GameCanvas.sendLock) {
				socket = mine;
				out = mine.openDataOutputStream();
				Account user = GameCanvas.currentUser;
				send(MessageFactory.frame(1, new Object[] { new Byte((byte) user.loginType), user.nick, user.password }));
			}
			// Stops reading once disconnect or a reconnect has replaced this connection.
			while (socket == mine) {
				int code = input.readShort();
				// The length comes from the frame; a read error or a negative length ends up in
				// the catch below.
				byte[] payload = new byte[input.readInt()];
				input.readFully(payload);
				received(code, payload);
			}
		} catch (Exception e) {
			// A lost connection: the watchdog of the waiting request reconnects.
			if (mine != null && socket == mine) {
				// Only this thread's own connection is dropped; an old thread failing after a
				// reconnect must not close the newer socket.
				disconnect(-1);
			}
		}
	}

	/** Connects again on this object, for a login after the last connection was closed. */
	public void resume() {
		GameCanvas.online = true;
		// Each call starts a new reader thread on this same object, which replaces socket and out.
		new Thread(this).start();
	}

	public void disconnect(int reason) {
		StreamConnection s = socket;
		// Cleared before close, so the reader's catch sees another socket and does not call
		// disconnect again.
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
		Turn request = GameCanvas.currentRequest;
		// The request code is the frame's first two bytes, big-endian: 0x00, 0x6E gives 110. Only
		// the first matching frame is kept, so a resend does not overwrite it.
		if (request != null && request.getData() == null && request.code == ((frame[0] & 0xFF) << 8 | frame[1] & 0xFF)) {
			request.setData(frame);
		}
		try {
			out.write(frame);
			out.flush();
		} catch (Exception e) {
			// The watchdog reconnects and sends the waiting request again.
		}
	}

	/** A move at the table (code 110): flags, the game's bytes, the id of the server message it answers. */
	public void send(int flags, byte[] payload, int requestId) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(110, new Object[] { new Integer(flags), payload, new Integer(requestId) }));
		}
	}

	/** A claim at the table (code 111), e.g. (1, 3) the hand wins at once, (0, 0) the turn ran out. */
	public void send(int kind, int value, byte[] payload) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(111, new Object[] { new Integer(kind), new Integer(value), payload }));
		}
	}

	/** The local player's turn has started (code 112), for the server message requestId. */
	public void sendAck(int requestId) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(112, new Object[] { new Integer(requestId) }));
		}
	}

	/** Sends what the request queue holds. */
	void flushQueue() {
		// queueLock is taken before sendLock here; code that takes them in the other order could
		// deadlock with this.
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
	 * oldest of all). A request cancelled while waiting (cancelled 1) has its reply dropped.
	 */
	private void received(int code, byte[] payload) {
		// Every reply, matched or not, resets the idle watch and sets the timeout back to 20000.
		WaitDialog.getInstance().resetIdle(code);
		GameCanvas.timeout = 20000;
		Turn answered = null;
		synchronized (GameCanvas.stateLock) {
			for (int i = 0; i < GameCanvas.pendingRequests.size(); i++) {
				Turn t = (Turn) GameCanvas.pendingRequests.elementAt(i);
				// Only one waiting request is removed per reply, the oldest that matches.
				if (code == 0 || t.code == code) {
					answered = t;
					GameCanvas.pendingRequests.removeElementAt(i);
					break;
				}
			}
			// A cancelled request's reply returns here, so it is neither dispatched nor repainted.
			if (answered != null && answered.cancelled == 1) {
				return;
			}
			// The waiting dialog closes only for the request it belongs to; answers to older
			// requests leave it open.
			if (answered != null && answered == GameCanvas.currentRequest) {
				GameCanvas.closeWaiting();
			}
		}
		// Dispatched outside stateLock, so handlers that show screens or send do not hold it.
		dispatch(code, new DataReader(payload), payload);
		GameCanvas.requestRepaint();
	}

	private void dispatch(int code, DataReader r, byte[] payload) {
		switch (code) {
		case RequestBuilder.IMAGE:
			// The record as the cache keeps it: int id, byte type, short w, short h, short likes,
			// short comments, the PNG.
			ImageCache.getInstance().store(r.readInt(), r.readByte(), r.readShort(), r.readShort(), payload);
			break;
		case 61: {
			// The layouts of the social replies are written at the stand-in server's handlers
			// (stubs/PostHandlers).
			int userId = r.readInt();
			String userName = r.readString();
			int pages = r.readInt();
			int page = r.readInt();
			ListItem[] rows = new ListItem[r.readShort()];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = new ListItem(r.readInt(), r.readInt(), r.readInt(), r.readString(), r.readString(), r.readInt(),
						r.readShort(), r.readShort(), r.readInt(), r.readString(), r.readInt(), r.readByte());
			}
			FeedScreen.getInstance().setFeed(userId, userName, pages, page, rows);
			GameCanvas.showScreen(FeedScreen.getInstance(), 2);
			break;
		}
		case 67:
			// A byte of 0 ends the reply; any other value falls through to the comment page
			// layout.
			if (r.readByte() == 0) {
				break;
			}
			// A like of a comment: its page follows.
		case 64:
		case 65: {
			int targetId = r.readInt();
			int pages = r.readInt();
			int page = r.readInt();
			FeedEntry[] comments = new FeedEntry[r.readShort()];
			for (int i = 0; i < comments.length; i++) {
				comments[i] = new FeedEntry(r.readInt(), r.readInt(), r.readString(), r.readInt(), r.readString(),
						r.readShort(), r.readByte());
			}
			CommentScreen.getInstance().setData(targetId, pages, page, comments);
			GameCanvas.showScreen(CommentScreen.getInstance(), 2);
			break;
		}
		case 77:
		case 80: {
			int ownerId = r.readInt();
			int albumId = r.readInt();
			String name = r.readString();
			int[] photos = new int[r.readShort()];
			for (int i = 0; i < photos.length; i++) {
				photos[i] = r.readInt();
			}
			Session.getInstance().setPhotos(ownerId, albumId, name, photos);
			GameCanvas.showScreen(Session.getInstance(), 2);
			break;
		}
		case 79: {
			int ownerId = r.readInt();
			int pages = r.readInt();
			int page = r.readInt();
			CommentData[] albums = new CommentData[r.readShort()];
			for (int i = 0; i < albums.length; i++) {
				albums[i] = new CommentData(r.readInt(), r.readString(), r.readShort(), r.readInt(), r.readByte());
			}
			AlbumScreen.getInstance().setAlbums(ownerId, albums, pages, page);
			GameCanvas.showScreen(AlbumScreen.getInstance(), 2);
			break;
		}
		case 82: {
			short unread = r.readShort();
			int pages = r.readInt();
			int page = r.readInt();
			byte mode = r.readByte();
			MessageInfo[] messages = new MessageInfo[r.readShort()];
			for (int i = 0; i < messages.length; i++) {
				messages[i] = new MessageInfo(r.readInt(), r.readInt(), r.readString(), r.readString(), r.readString(),
						r.readString(), r.readByte());
			}
			MessageScreen.getInstance().setMessages(messages, unread, pages, page, mode);
			GameCanvas.showScreen(MessageScreen.getInstance(), 2);
			break;
		}
		case 83:
			ReplyScreen.getInstance().loadData(new PageData(r.readInt(), r.readInt(), r.readString(), r.readString(),
					r.readString(), r.readByte()));
			GameCanvas.showScreen(ReplyScreen.getInstance(), 2);
			break;
		case 84:
		case 93:
		case 99:
			GameCanvas.showDialog(-1, r.readString(), GameCanvas.currentScreen);
			break;
		case 103: {
			short unread = r.readShort();
			int pages = r.readInt();
			int page = r.readInt();
			NotificationInfo[] notifications = new NotificationInfo[r.readShort()];
			for (int i = 0; i < notifications.length; i++) {
				notifications[i] = new NotificationInfo(r.readInt(), r.readByte(), r.readByte(), r.readInt(), r.readInt(),
						r.readString(), r.readByte());
			}
			NotificationScreen.getInstance().setNotifications(notifications, unread, pages, page);
			GameCanvas.showScreen(NotificationScreen.getInstance(), 2);
			break;
		}
		// A refusal matches the oldest waiting request, whatever its code.
		case 0:
			GameCanvas.showDialog(-1, r.readString(), GameCanvas.currentScreen);
			break;
		case 1:
			// A refused login: disconnect runs before clearSession, which sets
			// GameCanvas.connection to null.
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
			user.avatarId = r.readByte();
			user.level = r.readByte();
			user.coins = r.readInt();
			user.victories = r.readInt();
			user.points = r.readInt();
			user.flags = r.readInt();
			user.ownedItems = r.readInt();
			// The account exists now: a reconnect logs in.
			user.loginType = 1;
			// A login while already logged in is a reconnect: the waiting requests are sent again
			// and the screen stays.
			boolean relogin = GameCanvas.loggedIn;
			GameCanvas.loggedIn = true;
			retryCount = 0;
			if (relogin) {
				resendWaiting();
			} else {
				GameCanvas.setScreen(MainMenu.getInstance(), 2, true);
			}
			break;
		case 5: {
			// The shop: top-ups, gifts, avatars, treasures (layout at stubs.ShopHandlers.list).
			PlayerRecord[] topUps = new PlayerRecord[r.readByte()];
			for (int i = 0; i < topUps.length; i++) {
				topUps[i] = new PlayerRecord();
				topUps[i].shortcode = r.readShort();
				topUps[i].price = r.readShort();
				topUps[i].coins = r.readInt();
				topUps[i].text = r.readString();
			}
			PlayerInfo[] gifts = readGifts(r);
			AvatarOffer[] avatars = readAvatars(r);
			TreasureOffer[] treasures = new TreasureOffer[r.readByte()];
			for (int i = 0; i < treasures.length; i++) {
				treasures[i] = new TreasureOffer();
				treasures[i].id = r.readInt();
				treasures[i].name = r.readString();
				treasures[i].description = r.readString();
				treasures[i].price = r.readInt();
				treasures[i].priceUnit = r.readString();
				treasures[i].bitIndex = r.readByte();
			}
			ShopScreen shop = ShopScreen.getInstance();
			shop.setShopData(topUps, gifts, avatars, treasures);
			GameCanvas.showScreen(shop, 2);
			break;
		}
		case 91: {
			// The shop's "Xem thêm" (stubs.ShopHandlers.more): kind 0 categories, 1 gifts, 2 avatars.
			byte kind = r.readByte();
			if (kind == 0) {
				Friend[] choices = new Friend[r.readByte()];
				for (int i = 0; i < choices.length; i++) {
					choices[i] = new Friend();
					choices[i].id = r.readInt();
					choices[i].name = r.readString();
				}
				ShopScreen.getInstance().setChoices(choices);
			} else if (kind == 1) {
				ShopScreen.getInstance().setGiftItems(readGifts(r));
			} else {
				ShopScreen.getInstance().setAvatarItems(readAvatars(r));
			}
			break;
		}
		case 23:
		case 24:
			// A gift or an avatar bought: UTF text.
			GameCanvas.showDialog(-1, r.readString(), GameCanvas.currentScreen);
			break;
		case 20:
			// The avatar the user wears: byte id.
			GameCanvas.currentUser.avatarId = r.readByte();
			break;
		case 49:
			// A treasure bought: int the user's owned treasures, UTF text.
			GameCanvas.currentUser.ownedItems = r.readInt();
			ShopScreen.getInstance().updatePrice();
			GameCanvas.showDialog(-1, r.readString(), GameCanvas.currentScreen);
			break;
		case 25: {
			// Search by nick (layouts: stubs/java/stubs/SocialHandlers.java).
			ItemData[] found = new ItemData[r.readInt()];
			for (int i = 0; i < found.length; i++) {
				ItemData d = found[i] = new ItemData();
				d.id = r.readInt();
				d.name = r.readString();
				d.status = r.readByte();
				d.mode = r.readByte();
				d.hasPassword = r.readByte();
				d.avatarId = r.readInt();
				d.permissions = r.readInt();
				d.info = r.readString();
				d.level = r.readByte();
				d.flags = r.readByte();
			}
			SearchResultScreen results = SearchResultScreen.getInstance();
			ActionMenus.refreshList(results, found);
			results.setPreviousScreen(GameCanvas.currentScreen);
			GameCanvas.showScreen(results, 2);
			break;
		}
		case 69:
			AccountScreen.getInstance().setAccount(r.readInt(), r.readString(), r.readString(), r.readByte(),
					r.readByte(), r.readInt(), r.readInt(), r.readInt());
			GameCanvas.showScreen(AccountScreen.getInstance(), 2);
			break;
		case 71: {
			int userId = r.readInt();
			String name = r.readString();
			int pageCount = r.readInt();
			int pageIndex = r.readInt();
			CardInfo[] friends = new CardInfo[r.readInt()];
			for (int i = 0; i < friends.length; i++) {
				friends[i] = new CardInfo(r.readInt(), r.readString(), r.readInt(), r.readByte(), r.readByte(),
						r.readByte());
			}
			FriendListScreen.getInstance().setFriendData(userId, name, friends, pageCount, pageIndex);
			GameCanvas.showScreen(FriendListScreen.getInstance(), 2);
			break;
		}
		case 73:
		case 74:
		case 75: {
			// The answer to a request is the page of requests left.
			int count = r.readInt();
			int pageCount = r.readInt();
			int pageIndex = r.readInt();
			Option[] requests = new Option[r.readInt()];
			for (int i = 0; i < requests.length; i++) {
				requests[i] = new Option(r.readInt(), r.readByte(), r.readString(), r.readInt());
			}
			FriendRequestScreen.getInstance().setRequests(count, requests, pageCount, pageIndex);
			GameCanvas.showScreen(FriendRequestScreen.getInstance(), 2);
			break;
		}
		case 58:
			GameCanvas.currentUser.coins = r.readInt();
			GameCanvas.showDialog(-1, r.readString(), GameCanvas.currentScreen);
			break;
		case 30:
		case 72:
		case 100:
			GameCanvas.showDialog(-1, r.readString(), GameCanvas.currentScreen);
			break;
		case 102:
			SocialMenu.getInstance().updateCounts(r.readShort(), r.readShort(), r.readShort());
			break;
		case 2:
			LobbyScreen.getInstance().setRooms(r);
			break;
		case 3:
		case 4:
		case 10:
		case 56:
			// 3 and 56 leave the table: the answer is the room's tables, as to 4 and 10.
			LobbyScreen.getInstance().setTables(r);
			break;
		case 7:
		case 11:
		case 12:
		case 13:
		case 16:
		case 41:
			LobbyScreen.openTable(code, r);
			break;
		case 55: {
			// The users to invite (stubs.TableHandlers.inviteList): short n, n x (int id, UTF name).
			GameTable table = GameTable.forCurrentMode();
			SelectList list = new SelectList("M\u1eddi ng\u01b0\u1eddi ch\u01a1i", GameCanvas.textRenderer, 131, 5, GameCanvas.canvas);
			list.setTag(100);
			// The count is read once; each pass reads one id and one name.
			for (int n = r.readShort(); n > 0; n--) {
				list.addItemFull(r.readInt(), r.readString(), GameCanvas.playerIcons, 1, 3, false);
			}
			list.layoutItems();
			table.popupList = list;
			table.popupOpen = true;
			table.refreshMenu();
			break;
		}
		case 152:
			// A player's record: UTF text.
			GameCanvas.showDialog(-1, r.readString(), GameCanvas.currentScreen);
			break;
		case 160:
			// A player sat down at the table: a seat (LobbyScreen.readSeat).
			GameTable.forCurrentMode().joinSeat(LobbyScreen.readSeat(r), null);
			break;
		case 161: {
			// A player left or was kicked: int id, int host id; to the others then short n + the data of
			// onSeatChange (int next player to act, -1 none). The kicked player gets the room's tables (3) next,
			// so his message goes on the lobby.
			int leaver = r.readInt();
			int host = r.readInt();
			// The user who was kicked gets the message on the lobby instead of a seat change.
			if (leaver == GameCanvas.currentUser.id) {
				GameCanvas.showDialog(-1, "B\u1ea1n \u0111\u00e3 b\u1ecb m\u1eddi ra kh\u1ecfi b\u00e0n", LobbyScreen.getInstance());
			} else {
				GameTable.forCurrentMode().onSeatChange(leaver, host, readData(r));
			}
			break;
		}
		case 162:
			// int id: ready.
			GameTable.forCurrentMode().markSeatReady(r.readInt());
			break;
		case 163:
			// int bet: the host set it.
			GameTable.forCurrentMode().setBetAndRedraw(r.readInt());
			break;
		case 164: {
			// int id, UTF text: a chat line at the table.
			int from = r.readInt();
			GameTable.forCurrentMode().setSeatText(from, r.readString());
			break;
		}
		case 165: {
			// An invitation to play: int from, UTF name, int bet, byte game.
			int from = r.readInt();
			String name = r.readString();
			int bet = r.readInt();
			int mode = r.readByte();
			GameCanvas.showDialog(44, name + " m\u1eddi b\u1ea1n ch\u01a1i " + GameTable.modeNameLong(mode) + ", c\u01b0\u1ee3c " + bet
					+ "$. \u0110\u1ed3ng \u00fd?", GameCanvas.currentScreen).setArgs(new Object[] { new Integer(from), new Integer(mode) });
			break;
		}
		case 166: {
			int from = r.readInt();
			String name = r.readString();
			ChatScreen.receive(from, name, r.readString());
			break;
		}
		case 110: {
			// A move at the table (stubs.CardHandlers.relay): int sender, int flags, short n + bytes, int id.
			int sender = r.readInt();
			int flags = r.readInt();
			// The data is read before the final id, matching the frame's order.
			byte[] data = readData(r);
			GameTable.forCurrentMode().onServerMessage(sender, flags, data, r.readInt());
			break;
		}
		case 113: {
			// A game starts (stubs.CardHandlers.start): int first player, byte n, n x (int id, short n + bytes).
			GameTable table = GameTable.forCurrentMode();
			int first = r.readInt();
			for (int n = r.readByte(); n > 0; n--) {
				// A seat not found still has its bytes read, so the reader stays in step with the
				// frame.
				Seat seat = table.findSeatById(r.readInt());
				byte[] data = readData(r);
				if (seat != null) {
					seat.data = data;
				}
			}
			// The phase and turn are set before the seat is selected and the game started.
			table.setPhase(0, new byte[0]);
			table.prepareTurn();
			table.selectSeat(first);
			// The board games: side 1 (the first to move) for the player who moves first, as seen
			// by a seated player or by a watcher of watchedId.
			table.side = first == (GameTable.watchedId == -1 ? GameCanvas.currentUser.id : GameTable.watchedId) ? 1 : 0;
			table.startGame();
			break;
		}
		case 130: {
			// An answer at a board table (stubs.BoardHandlers): byte kind, int player. Kind 0 the undo
			// is refused, 1 the player's undo is taken back (the player and the watchers), 2 the
			// opponent's undo is taken back, 3 the player offers a draw.
			int kind = r.readByte();
			int player = r.readInt();
			GameTable table = GameTable.forCurrentMode();
			if (kind == 2) {
				table.onOpponentUndo(player);
			} else if (kind == 3) {
				table.appendSeatText(player, "Cầu hòa");
			} else {
				table.onUndoAnswer(player, (byte) kind);
			}
			break;
		}
		case 131: {
			// The position of a board game in play, for a watcher or a player back at the table
			// (stubs.BoardHandlers.state): int player to move, byte side, short n + the game's bytes.
			GameTable table = GameTable.forCurrentMode();
			int turn = r.readInt();
			table.side = r.readByte();
			table.setPhase(1, readData(r));
			table.selectSeat(turn);
			table.prepareTurn();
			break;
		}
		case 132: {
			// A board game ends (stubs.BoardHandlers.end): byte result type, short n + its bytes (the
			// Caro line), byte n, n x (int id, byte rank: 1 won, 0 lost, -1 draw).
			GameTable table = GameTable.forCurrentMode();
			byte type = r.readByte();
			// The result bytes must be read before the rank list that follows them.
			table.setResult(type, readData(r));
			table.endGame();
			for (int n = r.readByte(); n > 0; n--) {
				Seat seat = table.findSeatById(r.readInt());
				byte rank = r.readByte();
				if (seat != null) {
					seat.rank = rank;
					if (rank < 0) {
						GameTable.showSeatMessage(seat, "Hòa");
					} else {
						table.showResult(seat);
					}
				}
			}
			break;
		}
		case 133: {
			// The sprite layouts (stubs.BoardHandlers.layouts): short n, n x (byte group, int image
			// id, short n + bytes). Their images come as image records next.
			Layout[] layouts = new Layout[r.readShort()];
			for (int i = 0; i < layouts.length; i++) {
				layouts[i] = new Layout();
				layouts[i].group = r.readByte();
				layouts[i].imageId = r.readInt();
				layouts[i].data = readData(r);
			}
			GameCanvas.layouts = layouts;
			break;
		}
		case 114: {
			// A game ends (stubs.CardHandlers.end): byte result, byte n, n x (int id, byte rank, short n + bytes).
			GameTable table = GameTable.forCurrentMode();
			byte result = r.readByte();
			Seat[] ranked = new Seat[r.readByte()];
			for (int i = 0; i < ranked.length; i++) {
				ranked[i] = table.findSeatById(r.readInt());
				byte rank = r.readByte();
				byte[] data = readData(r);
				if (ranked[i] != null) {
					ranked[i].rank = rank;
					ranked[i].data = data;
				}
			}
			table.setResult(result, null);
			// The betting games show each seat's result, then endGame puts Xì tố's hand labels over it;
			// the others show the places as they finish.
			for (int i = 0; GameCanvas.gameMode >= 7 && i < ranked.length; i++) {
				if (ranked[i] != null) {
					table.showResult(ranked[i]);
				}
			}
			table.endGame();
			break;
		}
		}
	}

	/** The shop's gifts: byte n, n x (int id, UTF name, int price, int points, int days). */
	private static PlayerInfo[] readGifts(DataReader r) {
		// Count first, then five fields per gift in this order.
		PlayerInfo[] gifts = new PlayerInfo[r.readByte()];
		for (int i = 0; i < gifts.length; i++) {
			gifts[i] = new PlayerInfo();
			gifts[i].id = r.readInt();
			gifts[i].name = r.readString();
			gifts[i].price = r.readInt();
			gifts[i].points = r.readInt();
			gifts[i].days = r.readInt();
		}
		return gifts;
	}

	/** The shop's avatars: byte n, n x (int id, UTF name, int price, UTF unit, UTF info). */
	private static AvatarOffer[] readAvatars(DataReader r) {
		AvatarOffer[] avatars = new AvatarOffer[r.readByte()];
		for (int i = 0; i < avatars.length; i++) {
			avatars[i] = new AvatarOffer();
			avatars[i].id = r.readInt();
			avatars[i].name = r.readString();
			avatars[i].price = r.readInt();
			avatars[i].priceUnit = r.readString();
			avatars[i].info = r.readString();
		}
		return avatars;
	}

	/** short n, then n bytes. */
	private static byte[] readData(DataReader r) {
		try {
			// A read error gives an empty array instead of ending the dispatch.
			return r.readBytes(r.readShort());
		} catch (IOException e) {
			return new byte[0];
		}
	}

	/** After a reconnect, the requests still waiting go out again. */
	private void resendWaiting() {
		synchronized (GameCanvas.sendLock) {
			for (int i = 0; i < GameCanvas.pendingRequests.size(); i++) {
				Turn t = (Turn) GameCanvas.pendingRequests.elementAt(i);
				// Only requests that are not cancelled and have a saved frame are sent again. send
				// does not save them a second time because their data is already set.
				if (t.cancelled == 0 && t.getData() != null) {
					t.reset(t.code, t.number, 0, 0);
					send(t.getData());
				}
			}
		}
	}

	/** Every request the client sends waits for the server's answer. */
	public static boolean isTimed(int code) {
		// The code is not looked at: every request is timed.
		return true;
	}

	/** Drops the connection and opens a new one that logs in again. */
	public static void reconnect(boolean resetCount) {
		// Example: counts 0, 1, 2 on repeated failures; true starts again at 0.
		retryCount = resetCount ? 0 : retryCount + 1;
		// Disconnect first, so the old reader sees a different socket and stops; resume then opens
		// a new one on the same object.
		GameCanvas.connection.disconnect(-1);
		GameCanvas.connection.resume();
	}

	/** Forgets the login: the next connect request makes a new connection. */
	public static void clearSession() {
		// The connection is set to null here; anything that runs after this must not use
		// GameCanvas.connection.
		GameCanvas.connection = null;
		GameCanvas.loggedIn = false;
		GameCanvas.online = false;
		retryCount = 0;
		synchronized (GameCanvas.stateLock) {
			// Cleared under stateLock, the lock received takes when it matches replies.
			GameCanvas.pendingRequests.removeAllElements();
		}
	}

	public void leaveTable(int tableId) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(3, new Object[] { new Integer(tableId) }));
		}
	}

	public void requestPlay(int userId, int bet, int mode, int roomId) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(7, new Object[] { new Integer(userId), new Integer(bet), new Integer(mode), new Integer(roomId) }));
		}
	}

	public void requestSeat(int tableId, int seat, boolean watch) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(9, new Object[] { new Integer(tableId), new Integer(seat), new Boolean(watch) }));
		}
	}

	public void playAgain() {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(13, new Object[0]));
		}
	}

	public void addContact(int userId) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(30, new Object[] { new Integer(userId) }));
		}
	}

	public void resignOrDraw(int kind) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(38, new Object[] { new Integer(kind) }));
		}
	}

	public void requestRanking(int page) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(70, new Object[] { new Integer(page) }));
		}
	}

	public void addFriend(int userId, int otherId) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(72, new Object[] { new Integer(userId), new Integer(otherId) }));
		}
	}

	/** Ready at the table the user sits at. */
	public void sendReady() {
		synchronized (GameCanvas.sendLock) {
			// The ready flag is always 1 here.
			send(MessageFactory.ready((byte) 1, GameCanvas.currentUser.roomId));
		}
	}

	/** A chat line to the table. */
	public void sendChat(String text) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.chat(text));
		}
	}

	/** 0 turns invitations to play off, 1 on. */
	public void setNotifications(int on) {
		synchronized (GameCanvas.sendLock) {
			// Only the low byte of on is sent.
			send(MessageFactory.frame(155, new Object[] { new Byte((byte) on) }));
		}
	}

	public void setNotificationState(int objectId, byte type, byte state) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(104, new Object[] { new Integer(objectId), new Byte(type), new Byte(state) }));
		}
	}

	/** Asks for the unread counts (frame 102), which the server sends again whenever they change. */
	public void requestUpdates(int userId) {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(102, new Object[] { new Integer(userId) }));
		}
	}

	/** Stops the count updates (frame 106). */
	public void stopUpdates() {
		synchronized (GameCanvas.sendLock) {
			send(MessageFactory.frame(106, new Object[0]));
		}
	}
}
