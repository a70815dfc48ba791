// Stand-in for the game's server (a game's server is not rebuilt here): the data it keeps, in memory.
package stubs;

import java.util.HashMap;
import java.util.Map;

/** All data the stand-in server keeps. Every method is synchronized on the store. */
public class Store {

    /** One account. */
    public static class User {
        public final int id;
        public final String nick;
        public String password;
        public String displayName;
        public byte avatarId;
        public byte level = 1;
        public int coins = 10000;
        public int victories;
        public int points;
        public int flags;
        public int ownedItems;

        User(int id, String nick, String password) {
            this.id = id;
            this.nick = nick;
            this.password = password;
            this.displayName = nick;
        }
    }

    /** The shop's catalogue and what was bought (ShopHandlers). */
    public static class Shop {
        /** Top-up offers: shortcode, price (VND), coins, SMS text. */
        public final Object[][] topUps = {
            {(short) 8785, (short) 5000, 5000, "NAP5"},
            {(short) 9029, (short) 15000, 20000, "NAP15"},
        };
        /** Gift and avatar categories: id, name; 91 [1] lists the first, 91 [2] the second. */
        public final Object[][] giftCategories = {{11, "Hoa"}, {12, "Thú bông"}};
        public final Object[][] avatarCategories = {{21, "Nam"}, {22, "Nữ"}};
        /** Gifts: category, id, name, price, points, days. */
        public final Object[][] gifts = {
            {11, 101, "Hoa hồng", 500, 10, 7},
            {11, 102, "Hoa ly", 800, 15, 7},
            {12, 111, "Gấu bông", 1200, 30, 14},
        };
        /** Avatars: category, id, name, price, unit, info. */
        public final Object[][] avatars = {
            {21, 1, "Chàng trai", 2000, "xu", "Ảnh đại diện nam"},
            {21, 2, "Hiệp sĩ", 3000, "xu", "Ảnh đại diện nam"},
            {22, 3, "Cô gái", 2000, "xu", "Ảnh đại diện nữ"},
        };
        /** Treasures: id, name, description, price, unit, bit in User.ownedItems. */
        public final Object[][] treasures = {
            {201, "Bùa may mắn", "Tăng may mắn khi chơi bài, dùng được trong mọi bàn chơi của bạn", 3000, "xu", 0},
            {202, "Gậy phép", "Phép thuật", 20000, "xu", 1},
        };
        /** Avatars each user has bought. */
        public final Map<Integer, java.util.Set<Integer>> ownedAvatars = new HashMap<>();
        /** Gifts given or bought: "from to giftId message". */
        public final java.util.List<String> giftLog = new java.util.ArrayList<>();
        /** Top-up records the client sent after a paid SMS: "nick shortcode text". */
        public final java.util.List<String> topUpRecords = new java.util.ArrayList<>();
    }

    public final Shop shop = new Shop();

    /** The card game each player is in (CardHandlers). */
    public final Map<Integer, CardHandlers.Game> cardGames = new HashMap<>();
    /** The board game each player or watcher is at (BoardHandlers). */
    public final Map<Integer, BoardHandlers.Game> boardGames = new HashMap<>();
    /** The cards of the next deal in order (a test sets it); null deals a shuffled deck. */
    public java.util.List<Integer> nextDeck;

    /**
     * Walls, albums, photos, comments, likes, messages and notifications (PostHandlers). Wall
     * entries, photos, comments, albums and messages share one id space, so a like (67) or a
     * delete (68) finds its object by id alone.
     */
    public static class Posts {
        /** An object of the id space; kind says which fields are used. */
        public static class Post {
            public static final int WALL = 1, PHOTO = 2, COMMENT = 3, ALBUM = 4, MESSAGE = 5;
            public final int id;
            public final int kind;
            /** The author (sender of a message, owner of an album or photo). */
            public final int authorId;
            /** Wall entry: whose wall; comment: the commented object; photo: its album; message: the recipient. */
            public int targetId;
            /** Text of an entry or comment, name of an album, subject of a message. */
            public String text;
            public String body = "";
            /** Wall entry: its photo and album, -1 for none; album: its privacy. */
            public int photoId = -1;
            public int albumId = -1;
            public byte type;
            /** Photo: the uploaded picture, null for a generated one. */
            public byte[] picture;
            public boolean read;
            public final long time = System.currentTimeMillis();
            public final java.util.Set<Integer> likes = new java.util.HashSet<>();

            Post(int id, int kind, int authorId, int targetId, String text) {
                this.id = id;
                this.kind = kind;
                this.authorId = authorId;
                this.targetId = targetId;
                this.text = text;
            }
        }

        /** What a user is told: type (2 comment, 6 like, ...) and subType (1 wall entry, 2 photo, 5 album). */
        public static class Notification {
            public final int id;
            public final int recipientId;
            public final byte type;
            public final byte subType;
            public final int userId;
            public final int objectId;
            public final String text;
            public boolean read;

            Notification(int id, int recipientId, byte type, byte subType, int userId, int objectId, String text) {
                this.id = id;
                this.recipientId = recipientId;
                this.type = type;
                this.subType = subType;
                this.userId = userId;
                this.objectId = objectId;
                this.text = text;
            }
        }

        /** Every object by id, in the order written. */
        public final Map<Integer, Post> posts = new java.util.LinkedHashMap<>();
        public final java.util.List<Notification> notifications = new java.util.ArrayList<>();
        /** Who may send a user messages (privacy category 4); 4 everyone when not set. */
        public final Map<Integer, Byte> messageMode = new HashMap<>();
        private int nextId = 1;
        private int nextNotificationId = 1;

        public Post add(int kind, int authorId, int targetId, String text) {
            Post p = new Post(nextId++, kind, authorId, targetId, text);
            posts.put(p.id, p);
            return p;
        }

        /** A wall entry on ownerId's wall, e.g. written by a new photo, a comment or a friendship. */
        public Post addWallEntry(int authorId, int ownerId, String text, int photoId, int albumId, byte type) {
            Post p = add(Post.WALL, authorId, ownerId, text);
            p.photoId = photoId;
            p.albumId = albumId;
            p.type = type;
            return p;
        }

        /** Tells recipientId (not when it is the user who acted). */
        public void notify(int recipientId, int type, int subType, int userId, int objectId, String text) {
            if (recipientId != userId) {
                notifications.add(new Notification(nextNotificationId++, recipientId, (byte) type, (byte) subType,
                        userId, objectId, text));
            }
        }

        public java.util.List<Post> list(java.util.function.Predicate<Post> which) {
            java.util.List<Post> l = new java.util.ArrayList<>();
            for (Post p : posts.values()) {
                if (which.test(p)) {
                    l.add(p);
                }
            }
            return l;
        }

        public int unreadMessages(int userId) {
            return list(p -> p.kind == Post.MESSAGE && p.targetId == userId && !p.read).size();
        }

        public int unreadNotifications(int userId) {
            int n = 0;
            for (Notification x : notifications) {
                if (x.recipientId == userId && !x.read) {
                    n++;
                }
            }
            return n;
        }
    }

    public final Posts posts = new Posts();

    /** Friends, friend requests, contacts, reports and who hears count changes (SocialHandlers). */
    public static class Social {
        /** Each user's friends, in the order they became friends. */
        public final Map<Integer, java.util.Set<Integer>> friends = new HashMap<>();
        /** Each user's pending friend requests: who asked, oldest first. */
        public final Map<Integer, java.util.Set<Integer>> requests = new HashMap<>();
        public final Map<Integer, java.util.Set<Integer>> contacts = new HashMap<>();
        public final java.util.List<String> reports = new java.util.ArrayList<>();
        /** Users whose unread counts are sent again (frame 102) when they change. */
        public final java.util.Set<Integer> countWatchers = new java.util.HashSet<>();

        /** userId's set in m, made empty on first use. */
        public java.util.Set<Integer> of(Map<Integer, java.util.Set<Integer>> m, int userId) {
            return m.computeIfAbsent(userId, k -> new java.util.LinkedHashSet<>());
        }
    }

    public final Social social = new Social();

    /** The rooms of each game and their tables (TableHandlers). */
    public static class Lobby {
        public static final int MIN_BET = 100, MAX_BET = 100000;

        public static class Room {
            public final int id;
            public final int mode;
            public final String name;

            Room(int id, int mode, String name) {
                this.id = id;
                this.mode = mode;
                this.name = name;
            }
        }

        public static class Table {
            public final int id;
            public final Room room;
            public final int number;
            /** Seat slots in order, null when free; the game's seat order. */
            public final Integer[] slots;
            public int bet;
            public String password = "";
            public boolean vsMachine;
            public int hostId;
            public final java.util.Set<Integer> ready = new java.util.HashSet<>();
            public final java.util.Set<Integer> watchers = new java.util.LinkedHashSet<>();
            public final java.util.Set<Integer> muted = new java.util.HashSet<>();
            /** Users invited (request 7), who come in without the password. */
            public final java.util.Set<Integer> invited = new java.util.HashSet<>();
            /** The host who invited from the invite screen and waits for the answer to 7; 0 none. */
            public int waitingInviter;

            Table(int id, Room room, int number, int seats) {
                this.id = id;
                this.room = room;
                this.number = number;
                this.slots = new Integer[seats];
            }

            public java.util.List<Integer> players() {
                java.util.List<Integer> l = new java.util.ArrayList<>();
                for (Integer id : slots) {
                    if (id != null) {
                        l.add(id);
                    }
                }
                return l;
            }

            public int slotOf(int userId) {
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] != null && slots[i] == userId) {
                        return i;
                    }
                }
                return -1;
            }

            /** The seated players and the watchers. */
            public java.util.List<Integer> members() {
                java.util.List<Integer> l = players();
                l.addAll(watchers);
                return l;
            }
        }

        public final java.util.List<Room> rooms = new java.util.ArrayList<>();
        public final Map<Integer, Table> tables = new java.util.LinkedHashMap<>();
        /** The game, the room and the table of each user. */
        public final Map<Integer, Integer> gameOf = new HashMap<>();
        public final Map<Integer, Integer> roomOf = new HashMap<>();
        public final Map<Integer, Integer> tableOf = new HashMap<>();
        /** Users who turned invitations off. */
        public final java.util.Set<Integer> invitesOff = new java.util.HashSet<>();
        public int nextTableId = 1;

        Lobby() {
            for (int mode = 1; mode <= 10; mode++) {
                for (int k = 1; k <= 2; k++) {
                    rooms.add(new Room(mode * 10 + k, mode, "Ph\u00f2ng " + k));
                }
            }
        }

        public Room room(int id) {
            for (Room r : rooms) {
                if (r.id == id) {
                    return r;
                }
            }
            return null;
        }
    }

    public final Lobby lobby = new Lobby();

    private final Map<Integer, User> usersById = new HashMap<>();
    private final Map<String, User> usersByNick = new HashMap<>();
    private int nextUserId = 1;

    /** Registers a new account; null when the nick is taken. */
    public synchronized User register(String nick, String password) {
        if (usersByNick.containsKey(nick)) {
            return null;
        }
        User u = new User(nextUserId++, nick, password);
        usersById.put(u.id, u);
        usersByNick.put(nick, u);
        return u;
    }

    /** The account with this nick and password; null when either is wrong. */
    public synchronized User login(String nick, String password) {
        User u = usersByNick.get(nick);
        return u != null && u.password.equals(password) ? u : null;
    }

    public synchronized User user(int id) {
        return usersById.get(id);
    }

    public synchronized User userByNick(String nick) {
        return usersByNick.get(nick);
    }

    /** Every account, in the order registered. */
    public synchronized java.util.List<User> users() {
        java.util.List<User> l = new java.util.ArrayList<>(usersById.values());
        l.sort((x, y) -> x.id - y.id);
        return l;
    }
}
