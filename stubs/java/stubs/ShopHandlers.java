// Stand-in for the game's server (a game's server is not rebuilt here): the shop's catalogue and
// purchases. Purchases debit the buyer's coins and are refused when the coins are short; a top-up
// record credits nothing (the real server would wait for the operator's billing).
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashSet;

/** The shop's request handlers; GameServer.dispatch calls one per code. */
final class ShopHandlers {

    private ShopHandlers() {
    }

    /**
     * Request 5, no payload. Reply 5: byte n, n x (short shortcode, short price, int coins, UTF text);
     * byte n, n x gift (int id, UTF name, int price, int points, int days) of the first gift category;
     * byte n, n x avatar (int id, UTF name, int price, UTF unit, UTF info) of the first avatar category;
     * byte n, n x treasure (int id, UTF name, UTF description, int price, UTF unit, byte bitIndex).
     */
    static void list(GameServer server, Session s, DataInputStream in) throws IOException {
        Store.Shop shop = server.store.shop;
        Payload p = new Payload();
        p.writeByte(shop.topUps.length);
        for (Object[] t : shop.topUps) {
            p.writeShort((Short) t[0]);
            p.writeShort((Short) t[1]);
            p.writeInt((Integer) t[2]);
            p.writeUTF((String) t[3]);
        }
        writeGifts(p, shop, (Integer) shop.giftCategories[0][0]);
        writeAvatars(p, shop, (Integer) shop.avatarCategories[0][0]);
        p.writeByte(shop.treasures.length);
        for (Object[] t : shop.treasures) {
            p.writeInt((Integer) t[0]);
            p.writeUTF((String) t[1]);
            p.writeUTF((String) t[2]);
            p.writeInt((Integer) t[3]);
            p.writeUTF((String) t[4]);
            p.writeByte((Integer) t[5]);
        }
        s.send(5, p);
    }

    private static void writeGifts(Payload p, Store.Shop shop, int category) throws IOException {
        p.writeByte((int) java.util.Arrays.stream(shop.gifts).filter(g -> (Integer) g[0] == category).count());
        for (Object[] g : shop.gifts) {
            if ((Integer) g[0] == category) {
                p.writeInt((Integer) g[1]);
                p.writeUTF((String) g[2]);
                p.writeInt((Integer) g[3]);
                p.writeInt((Integer) g[4]);
                p.writeInt((Integer) g[5]);
            }
        }
    }

    private static void writeAvatars(Payload p, Store.Shop shop, int category) throws IOException {
        p.writeByte((int) java.util.Arrays.stream(shop.avatars).filter(a -> (Integer) a[0] == category).count());
        for (Object[] a : shop.avatars) {
            if ((Integer) a[0] == category) {
                p.writeInt((Integer) a[1]);
                p.writeUTF((String) a[2]);
                p.writeInt((Integer) a[3]);
                p.writeUTF((String) a[4]);
                p.writeUTF((String) a[5]);
            }
        }
    }

    /**
     * Request 91: int n; 1 asks for the gift categories, 2 for the avatar categories, another n for
     * the items of category n. Reply 91: byte kind, then by kind: 0 = byte n, n x (int id, UTF name)
     * of categories; 1 = gifts and 2 = avatars, as in reply 5.
     */
    static void more(GameServer server, Session s, DataInputStream in) throws IOException {
        int n = in.readInt();
        Store.Shop shop = server.store.shop;
        Payload p = new Payload();
        if (n == 1 || n == 2) {
            Object[][] categories = n == 1 ? shop.giftCategories : shop.avatarCategories;
            p.writeByte(0);
            p.writeByte(categories.length);
            for (Object[] c : categories) {
                p.writeInt((Integer) c[0]);
                p.writeUTF((String) c[1]);
            }
        } else if (find(shop.giftCategories, 0, n) != null) {
            p.writeByte(1);
            writeGifts(p, shop, n);
        } else if (find(shop.avatarCategories, 0, n) != null) {
            p.writeByte(2);
            writeAvatars(p, shop, n);
        } else {
            server.error(s, "Kh\u00f4ng c\u00f3 danh m\u1ee5c n\u00e0y");
            return;
        }
        s.send(91, p);
    }

    /**
     * Request 23: int giftId, int recipient (-1 = none), UTF message. Reply 23: UTF text to show.
     * Code 0 when the coins are short.
     */
    static void gift(GameServer server, Session s, DataInputStream in) throws IOException {
        int giftId = in.readInt();
        int recipient = in.readInt();
        String message = in.readUTF();
        Store.Shop shop = server.store.shop;
        Object[] g = find(shop.gifts, 1, giftId);
        if (g == null) {
            server.error(s, "Kh\u00f4ng c\u00f3 qu\u00e0 n\u00e0y");
            return;
        }
        synchronized (server.store) {
            Store.User u = server.store.user(s.userId);
            if (!pay(server, s, u, (Integer) g[3])) {
                return;
            }
            shop.giftLog.add(u.id + " " + recipient + " " + giftId + " " + message);
        }
        Payload p = new Payload();
        p.writeUTF(recipient == -1 ? "B\u1ea1n \u0111\u00e3 mua " + g[2] : "B\u1ea1n \u0111\u00e3 t\u1eb7ng " + g[2]);
        s.send(23, p);
    }

    /** Request 24: int avatarId, int recipient (-1). Reply 24: UTF text to show. Code 0 when short. */
    static void buyAvatar(GameServer server, Session s, DataInputStream in) throws IOException {
        int avatarId = in.readInt();
        in.readInt();
        Store.Shop shop = server.store.shop;
        Object[] a = find(shop.avatars, 1, avatarId);
        if (a == null) {
            server.error(s, "Kh\u00f4ng c\u00f3 \u1ea3nh \u0111\u1ea1i di\u1ec7n n\u00e0y");
            return;
        }
        synchronized (server.store) {
            Store.User u = server.store.user(s.userId);
            if (!pay(server, s, u, (Integer) a[3])) {
                return;
            }
            shop.ownedAvatars.computeIfAbsent(u.id, k -> new HashSet<>()).add(avatarId);
        }
        Payload p = new Payload();
        p.writeUTF("B\u1ea1n \u0111\u00e3 mua \u1ea3nh \u0111\u1ea1i di\u1ec7n " + a[2]);
        s.send(24, p);
    }

    /**
     * Request 20: int avatarId, sent after request 24 to wear the avatar. Reply 20: byte the user's
     * avatar id (unchanged when the user does not own that avatar).
     */
    static void useAvatar(GameServer server, Session s, DataInputStream in) throws IOException {
        int avatarId = in.readInt();
        Payload p = new Payload();
        synchronized (server.store) {
            Store.User u = server.store.user(s.userId);
            if (server.store.shop.ownedAvatars.getOrDefault(u.id, new HashSet<>()).contains(avatarId)) {
                u.avatarId = (byte) avatarId;
            }
            p.writeByte(u.avatarId);
        }
        s.send(20, p);
    }

    /**
     * Request 49: int treasureId. Reply 49: int the user's ownedItems, UTF text to show. Code 0 when
     * the coins are short or the treasure is owned already.
     */
    static void buyTreasure(GameServer server, Session s, DataInputStream in) throws IOException {
        int treasureId = in.readInt();
        Object[] t = find(server.store.shop.treasures, 0, treasureId);
        if (t == null) {
            server.error(s, "Kh\u00f4ng c\u00f3 b\u1ea3o b\u1ed1i n\u00e0y");
            return;
        }
        int bit = 1 << (Integer) t[5];
        Payload p = new Payload();
        synchronized (server.store) {
            Store.User u = server.store.user(s.userId);
            if ((u.ownedItems & bit) != 0) {
                server.error(s, "B\u1ea1n \u0111\u00e3 c\u00f3 b\u1ea3o b\u1ed1i n\u00e0y");
                return;
            }
            if (!pay(server, s, u, (Integer) t[3])) {
                return;
            }
            u.ownedItems |= bit;
            p.writeInt(u.ownedItems);
        }
        p.writeUTF("B\u1ea1n \u0111\u00e3 mua b\u1ea3o b\u1ed1i " + t[1]);
        s.send(49, p);
    }

    /** Request 89: UTF nick, UTF shortcode, UTF SMS text, after a paid top-up SMS. No reply; credits nothing. */
    static void topUpRecord(GameServer server, Session s, DataInputStream in) throws IOException {
        String record = in.readUTF() + " " + in.readUTF() + " " + in.readUTF();
        synchronized (server.store) {
            server.store.shop.topUpRecords.add(record);
        }
    }

    /** Debits price; sends the refusal and returns false when the coins are short. Holds the store. */
    private static boolean pay(GameServer server, Session s, Store.User u, int price) {
        if (u.coins < price) {
            server.error(s, "B\u1ea1n kh\u00f4ng \u0111\u1ee7 xu (c\u1ea7n " + price + " xu, c\u00f2n " + u.coins + " xu)");
            return false;
        }
        u.coins -= price;
        return true;
    }

    private static Object[] find(Object[][] rows, int column, int id) {
        for (Object[] r : rows) {
            if ((Integer) r[column] == id) {
                return r;
            }
        }
        return null;
    }
}
