/*
 * Encodes client requests as byte frames. frame writes the arguments into a payload buffer, then
 * writes the short code and the payload's int length, then the payload. Each named method fixes a
 * code and an argument order. The boxed type chosen for each argument sets its width on the wire,
 * so a Byte and an Integer holding the same number give different frames.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds the request frames: short code, int payload length, then the arguments in order
 * (Integer as int, Short as short, Byte as byte, Boolean as boolean, byte[] as short length and bytes,
 * String as UTF).
 */
public final class MessageFactory {

	/**
	 * Only the static methods are used; no instance is made.
	 */
	private MessageFactory() {
	}

	public static byte[] frame(int code, Object[] args) {
		try {
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(payload);
			// Arguments are written in array order and the order of the type checks matters:
			// anything that is not an Integer, Short, Byte, Boolean or byte[] is cast to String.
			for (int i = 0; i < args.length; i++) {
				Object a = args[i];
				if (a instanceof Integer) {
					out.writeInt(((Integer) a).intValue());
				} else if (a instanceof Short) {
					out.writeShort(((Short) a).shortValue());
				} else if (a instanceof Byte) {
					out.writeByte(((Byte) a).byteValue());
				} else if (a instanceof Boolean) {
					out.writeBoolean(((Boolean) a).booleanValue());
				} else if (a instanceof byte[]) {
					// writeShort keeps only the low 16 bits of the array's length.
					out.writeShort(((byte[]) a).length);
					out.write((byte[]) a);
				} else {
					// writeUTF writes a two-byte length, then modified UTF-8. A null throws
					// NullPointerException, and more than 65535 encoded bytes throws
					// UTFDataFormatException, which the catch below rethrows.
					out.writeUTF((String) a);
				}
			}
			// The header is written after the payload because its length is known only then;
			// chooseGame(3) gives 00 02, then 00 00 00 01, then 03, seven bytes in all.
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			DataOutputStream f = new DataOutputStream(frame);
			f.writeShort(code);
			f.writeInt(payload.size());
			payload.writeTo(f);
			return frame.toByteArray();
		} catch (IOException e) {
			// Rethrown unchecked, keeping only the exception's text.
			throw new RuntimeException(e.toString());
		}
	}

	/** Withdraws the invitation to play sent with request 7. */
	public static byte[] cancelInvite(int userId) {
		// Payload is the single int userId, four bytes.
		return frame(8, new Object[] { new Integer(userId) });
	}

	public static byte[] chooseGame(byte game) {
		return frame(2, new Object[] { new Byte(game) });
	}

	public static byte[] reloadRoom(int roomId) {
		return frame(4, new Object[] { new Integer(roomId) });
	}

	public static byte[] shop() {
		// With no arguments the frame is just the six header bytes, with length 0.
		return frame(5, new Object[0]);
	}

	public static byte[] joinRoom(byte roomId, short page) {
		// A byte then a short: three payload bytes.
		return frame(10, new Object[] { new Byte(roomId), new Short(page) });
	}

	public static byte[] quickPlay() {
		return frame(11, new Object[0]);
	}

	public static byte[] joinTable(int playerId, String password, byte game) {
		// int, UTF password, byte; an empty password still writes its two length bytes.
		return frame(12, new Object[] { new Integer(playerId), password, new Byte(game) });
	}

	public static byte[] createTable(int bet, String password, byte vsMachine) {
		return frame(16, new Object[] { new Integer(bet), password, new Byte(vsMachine) });
	}

	public static byte[] tableInfo(int a0) {
		return frame(18, new Object[] { new Integer(a0) });
	}

	public static byte[] register(String a0, String a1, byte a2, String a3, byte a4, byte a5, byte a6, String a7, String a8, String a9, String a10, String a11) {
		// Twelve fields in the order given, the five Strings as UTF and the four bytes as single
		// bytes.
		return frame(19, new Object[] { a0, a1, new Byte(a2), a3, new Byte(a4), new Byte(a5), new Byte(a6), a7, a8, a9, a10, a11 });
	}

	public static byte[] useAvatar(int avatarId) {
		return frame(20, new Object[] { new Integer(avatarId) });
	}

	public static byte[] toggleOption(int a0, byte a1) {
		return frame(21, new Object[] { new Integer(a0), new Byte(a1) });
	}

	public static byte[] toggleSetting(int a0, byte a1) {
		return frame(22, new Object[] { new Integer(a0), new Byte(a1) });
	}

	public static byte[] gift(int giftId, int recipientId, String message) {
		return frame(23, new Object[] { new Integer(giftId), new Integer(recipientId), message });
	}

	public static byte[] buyAvatar(int avatarId, int recipientId) {
		return frame(24, new Object[] { new Integer(avatarId), new Integer(recipientId) });
	}

	public static byte[] searchPlayer(String nick) {
		return frame(25, new Object[] { nick });
	}

	public static byte[] kick(int userId) {
		return frame(27, new Object[] { new Integer(userId) });
	}

	public static byte[] updateProfile(String a0, byte a1, byte a2, byte a3, int a4, byte a5, byte a6) {
		return frame(28, new Object[] { a0, new Byte(a1), new Byte(a2), new Byte(a3), new Integer(a4), new Byte(a5), new Byte(a6) });
	}

	public static byte[] leaveTable(int a0) {
		return frame(31, new Object[] { new Integer(a0) });
	}

	public static byte[] ready(byte ready, int tableId) {
		return frame(32, new Object[] { new Byte(ready), new Integer(tableId) });
	}

	public static byte[] startGame(byte a0) {
		return frame(36, new Object[] { new Byte(a0) });
	}

	public static byte[] chat(String text) {
		return frame(40, new Object[] { text });
	}

	public static byte[] watchTable(int playerId, byte game) {
		return frame(41, new Object[] { new Integer(playerId), new Byte(game) });
	}

	public static byte[] changeMode(byte a0) {
		return frame(42, new Object[] { new Byte(a0) });
	}

	public static byte[] answerInvite(int a0, byte a1, byte a2) {
		return frame(45, new Object[] { new Integer(a0), new Byte(a1), new Byte(a2) });
	}

	public static byte[] topPlayers(byte a0) {
		return frame(46, new Object[] { new Byte(a0) });
	}

	public static byte[] listPage(byte a0, int a1) {
		return frame(47, new Object[] { new Byte(a0), new Integer(a1) });
	}

	public static byte[] buyTreasure(int treasureId) {
		return frame(49, new Object[] { new Integer(treasureId) });
	}

	public static byte[] shopList() {
		return frame(50, new Object[0]);
	}

	public static byte[] useItem(int a0) {
		return frame(51, new Object[] { new Integer(a0) });
	}

	public static byte[] newsList(byte a0) {
		return frame(52, new Object[] { new Byte(a0) });
	}

	public static byte[] inbox() {
		return frame(54, new Object[0]);
	}

	public static byte[] inviteList() {
		return frame(55, new Object[0]);
	}

	public static byte[] leaveMachineTable() {
		return frame(56, new Object[0]);
	}

	public static byte[] transfer(int userId, int amount) {
		return frame(58, new Object[] { new Integer(userId), new Integer(amount) });
	}

	public static byte[] gameAction(byte a0, int a1) {
		return frame(59, new Object[] { new Byte(a0), new Integer(a1) });
	}

	public static byte[] wall(int userId, int page, byte mode, int entryId) {
		// Same argument order that FeedScreen sends with code 61; payload 4 + 4 + 1 + 4 = 13
		// bytes.
		return frame(61, new Object[] { new Integer(userId), new Integer(page), new Byte(mode), new Integer(entryId) });
	}

	public static byte[] playCardsWithText(int a0, int a1, byte a2, String a3, int a4) {
		return frame(62, new Object[] { new Integer(a0), new Integer(a1), new Byte(a2), a3, new Integer(a4) });
	}

	public static byte[] comments(int targetId, int page) {
		// FeedScreen asks for page 0 under this code.
		return frame(64, new Object[] { new Integer(targetId), new Integer(page) });
	}

	public static byte[] addComment(int targetId, int authorId, String text) {
		return frame(65, new Object[] { new Integer(targetId), new Integer(authorId), text });
	}

	public static byte[] like(int objectId, int userId, int context, byte state, int page) {
		// Payload 4 + 4 + 4 + 1 + 4 = 17 bytes, in the order FeedScreen uses for a like.
		return frame(67, new Object[] { new Integer(objectId), new Integer(userId), new Integer(context), new Byte(state), new Integer(page) });
	}

	public static byte[] delete(int objectId, int context) {
		// Two ints: the object, then the context, as FeedScreen's delete sends the entry and wall
		// owner.
		return frame(68, new Object[] { new Integer(objectId), new Integer(context) });
	}

	public static byte[] account(int userId) {
		return frame(69, new Object[] { new Integer(userId) });
	}

	public static byte[] friends(int userId, int page) {
		return frame(71, new Object[] { new Integer(userId), new Integer(page) });
	}

	public static byte[] friendRequests(int userId, int page) {
		return frame(73, new Object[] { new Integer(userId), new Integer(page) });
	}

	public static byte[] acceptFriend(int userId, int requesterId) {
		return frame(74, new Object[] { new Integer(userId), new Integer(requesterId) });
	}

	public static byte[] rejectFriend(int userId, int requesterId) {
		return frame(75, new Object[] { new Integer(userId), new Integer(requesterId) });
	}

	public static byte[] removeFriend(int userId, int friendId) {
		return frame(76, new Object[] { new Integer(userId), new Integer(friendId) });
	}

	public static byte[] albumPhotos(int ownerId, int albumId) {
		return frame(77, new Object[] { new Integer(ownerId), new Integer(albumId) });
	}

	public static byte[] drawCard(int a0, int a1) {
		return frame(78, new Object[] { new Integer(a0), new Integer(a1) });
	}

	public static byte[] albums(int ownerId, int page) {
		return frame(79, new Object[] { new Integer(ownerId), new Integer(page) });
	}

	public static byte[] createAlbum(String name) {
		return frame(80, new Object[] { name });
	}

	public static byte[] renameAlbum(int albumId, String name) {
		return frame(81, new Object[] { new Integer(albumId), name });
	}

	public static byte[] messages(int userId, int page) {
		return frame(82, new Object[] { new Integer(userId), new Integer(page) });
	}

	public static byte[] readMessage(int messageId, byte readState) {
		// Message id as int, then the read state as one byte.
		return frame(83, new Object[] { new Integer(messageId), new Byte(readState) });
	}

	public static byte[] sendMessage(int toId, String subject, String body) {
		// Recipient id first, then two UTF strings.
		return frame(84, new Object[] { new Integer(toId), subject, body });
	}

	public static byte[] shopMore(int category) {
		return frame(91, new Object[] { new Integer(category) });
	}

	public static byte[] selectSlot(byte a0, int a1) {
		return frame(92, new Object[] { new Byte(a0), new Integer(a1) });
	}

	public static byte[] setAvatarPhoto(int photoId) {
		return frame(93, new Object[] { new Integer(photoId) });
	}

	public static byte[] openChest(int a0) {
		return frame(94, new Object[] { new Integer(a0) });
	}

	public static byte[] setMinBet(int a0, short a1) {
		// An int then a short: six payload bytes.
		return frame(95, new Object[] { new Integer(a0), new Short(a1) });
	}

	public static byte[] setMaxBet(int a0, short a1) {
		// Same layout as setMinBet, under its own code.
		return frame(96, new Object[] { new Integer(a0), new Short(a1) });
	}

	public static byte[] achievementList(int a0) {
		return frame(97, new Object[] { new Integer(a0) });
	}

	public static byte[] questList(int a0) {
		return frame(98, new Object[] { new Integer(a0) });
	}

	public static byte[] reportPhoto(int userId, int photoId) {
		return frame(99, new Object[] { new Integer(userId), new Integer(photoId) });
	}

	public static byte[] reportPlayer(int userId, String reason) {
		return frame(100, new Object[] { new Integer(userId), reason });
	}

	public static byte[] setPrivacy(int itemId, byte value, byte category) {
		return frame(101, new Object[] { new Integer(itemId), new Byte(value), new Byte(category) });
	}

	public static byte[] notifications(int userId, int page) {
		return frame(103, new Object[] { new Integer(userId), new Integer(page) });
	}

	/** A private chat line to a user. */
	public static byte[] privateChat(int userId, String text) {
		// Payload is the four-byte user id, then the text as UTF.
		return frame(150, new Object[] { new Integer(userId), text });
	}

	/** Asks the opponent to take back the last move. */
	public static byte[] undoRequest() {
		// Header only, six bytes.
		return frame(151, new Object[0]);
	}

	/** The record of a player at the table in a game. */
	public static byte[] playerInfo(int userId, byte mode) {
		return frame(152, new Object[] { new Integer(userId), new Byte(mode) });
	}

	/** The host forbids a player's chat at the table (kind 0). */
	public static byte[] mute(byte kind, int userId) {
		// The kind byte goes first, before the user id.
		return frame(153, new Object[] { new Byte(kind), new Integer(userId) });
	}

	/** The host sets the table's bet. */
	public static byte[] setBet(int bet) {
		// A four-byte bet and nothing else.
		return frame(154, new Object[] { new Integer(bet) });
	}
}
