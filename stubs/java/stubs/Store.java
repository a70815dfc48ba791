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
}
