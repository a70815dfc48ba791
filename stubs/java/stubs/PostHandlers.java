// Stand-in for the game's server (a game's server is not rebuilt here): walls, albums, photos,
// comments, likes, messages, notifications and the pictures the client asks for. Photos are
// plain generated pictures (a flat fill) unless a user uploaded one.
package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.Store.Posts.Post;

/** The social request handlers; GameServer.dispatch calls one per code. */
public final class PostHandlers {

    /** Rows on one page of a wall, comments, albums, inbox or notifications. */
    static final int PAGE = 5;

    private PostHandlers() {
    }

    private static Store.Posts posts(GameServer server) {
        return server.store.posts;
    }

    private static String name(GameServer server, int userId) {
        Store.User u = server.store.user(userId);
        return u == null ? "?" : u.displayName;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("HH:mm dd/MM").format(new Date(millis));
    }

    private static int pageCount(int n) {
        return (n + PAGE - 1) / PAGE;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(Math.max(page, 0) * PAGE, all.size());
        return all.subList(from, Math.min(from + PAGE, all.size()));
    }

    /** The user whose wall, album or photo an object belongs to. */
    private static int owner(Post p) {
        return p.kind == Post.WALL ? p.targetId : p.authorId;
    }

    /**
     * Request 61: int userId, int page, byte mode (1 userId's wall, 0 the entries userId wrote or
     * got), int target (an entry id: only that entry; -1 all). Reply 61: int userId, UTF userName,
     * int pageCount, int pageIndex, short n, n x (int id, int authorId, int ownerId, UTF authorName,
     * UTF text, int photoId, short likes, short comments, int avatarId, UTF time, int albumId,
     * byte type).
     */
    static void wall(GameServer server, Session s, DataInputStream in) throws IOException {
        int userId = in.readInt();
        int page = in.readInt();
        byte mode = in.readByte();
        int target = in.readInt();
        Payload p = new Payload();
        synchronized (server.store) {
            List<Post> all = posts(server).list(e -> e.kind == Post.WALL && (target != -1 ? e.id == target
                    : e.targetId == userId || mode == 0 && e.authorId == userId));
            java.util.Collections.reverse(all);
            // One entry (a notification's) is shown on its owner's wall.
            int owner = target != -1 && !all.isEmpty() ? all.get(0).targetId : userId;
            p.writeInt(owner);
            p.writeUTF(name(server, owner));
            p.writeInt(pageCount(all.size()));
            p.writeInt(page);
            List<Post> rows = page(all, page);
            p.writeShort(rows.size());
            for (Post e : rows) {
                Store.User author = server.store.user(e.authorId);
                p.writeInt(e.id);
                p.writeInt(e.authorId);
                p.writeInt(e.targetId);
                p.writeUTF(author.displayName);
                p.writeUTF(e.text);
                p.writeInt(e.photoId);
                p.writeShort(e.likes.size());
                p.writeShort(comments(server, e.id).size());
                p.writeInt(author.avatarId);
                p.writeUTF(time(e.time));
                p.writeInt(e.albumId);
                p.writeByte(e.type);
            }
        }
        s.send(61, p);
    }

    private static List<Post> comments(GameServer server, int targetId) {
        return posts(server).list(c -> c.kind == Post.COMMENT && c.targetId == targetId);
    }

    /**
     * The comment page layout of replies 64, 65 and 67: int targetId, int pageCount, int pageIndex,
     * short n, n x (int id, int authorId, UTF author, int timestamp (s), UTF text, short likes,
     * byte kind (0)).
     */
    private static void writeComments(GameServer server, Payload p, int targetId, int page) throws IOException {
        List<Post> all = comments(server, targetId);
        int pages = pageCount(all.size());
        if (page < 0 || page >= pages) {
            page = Math.max(pages - 1, 0);
        }
        p.writeInt(targetId);
        p.writeInt(pages);
        p.writeInt(page);
        List<Post> rows = page(all, page);
        p.writeShort(rows.size());
        for (Post c : rows) {
            p.writeInt(c.id);
            p.writeInt(c.authorId);
            p.writeUTF(name(server, c.authorId));
            p.writeInt((int) (c.time / 1000));
            p.writeUTF(c.text);
            p.writeShort(c.likes.size());
            p.writeByte(0);
        }
    }

    /** Request 64: int targetId, int page. Reply 64: the comment page. */
    static void comments(GameServer server, Session s, DataInputStream in) throws IOException {
        int targetId = in.readInt();
        int page = in.readInt();
        Payload p = new Payload();
        synchronized (server.store) {
            writeComments(server, p, targetId, page);
        }
        s.send(64, p);
    }

    /**
     * Request 65: int targetId, int authorId, UTF text. Reply 65: the last comment page. The owner of
     * the target is told (type 2; subType 2 for a photo, 1 for a wall entry).
     */
    static void comment(GameServer server, Session s, DataInputStream in) throws IOException {
        int targetId = in.readInt();
        in.readInt();
        String text = in.readUTF();
        Payload p = new Payload();
        synchronized (server.store) {
            Store.Posts ps = posts(server);
            ps.add(Post.COMMENT, s.userId, targetId, text);
            Post target = ps.posts.get(targetId);
            if (target != null) {
                ps.notify(owner(target), 2, target.kind == Post.PHOTO ? 2 : 1, s.userId, targetId,
                        name(server, s.userId) + " đã bình luận " + (target.kind == Post.PHOTO ? "ảnh" : "tin") + " của bạn");
                SocialHandlers.pushCounts(server, owner(target));
                writeAction(server, s.userId, target, "đã bình luận ", (byte) 3);
            }
            writeComments(server, p, targetId, -1);
        }
        s.send(65, p);
    }

    /**
     * Request 67: int objectId, int userId, int context, byte 1, int page. Likes the object and tells
     * its owner (type 6). Reply 67: byte 0 when page is -1; else byte 1 and the comment page of
     * context.
     */
    static void like(GameServer server, Session s, DataInputStream in) throws IOException {
        int objectId = in.readInt();
        in.readInt();
        int context = in.readInt();
        in.readByte();
        int page = in.readInt();
        Payload p = new Payload();
        synchronized (server.store) {
            Store.Posts ps = posts(server);
            Post o = ps.posts.get(objectId);
            if (o != null && o.likes.add(s.userId)) {
                ps.notify(owner(o), 6, o.kind == Post.PHOTO ? 2 : 1, s.userId, o.kind == Post.COMMENT ? o.targetId : objectId,
                        name(server, s.userId) + " thích " + (o.kind == Post.COMMENT ? "bình luận" : o.kind == Post.PHOTO ? "ảnh" : "tin")
                                + " của bạn");
                SocialHandlers.pushCounts(server, owner(o));
                writeAction(server, s.userId, o, "thích ", (byte) 4);
            }
            if (page < 0) {
                p.writeByte(0);
            } else {
                p.writeByte(1);
                writeComments(server, p, context, page);
            }
        }
        s.send(67, p);
    }

    /** A wall entry on the user's own wall telling what was done to another user's photo or entry. */
    private static void writeAction(GameServer server, int userId, Post o, String verb, byte type) {
        if (owner(o) != userId && o.kind != Post.COMMENT) {
            boolean photo = o.kind == Post.PHOTO;
            posts(server).addWallEntry(userId, userId, verb + (photo ? "ảnh" : "tin") + " của " + name(server, owner(o)),
                    photo ? o.id : o.photoId, photo ? o.targetId : o.albumId, type);
        }
    }

    /** Request 68: int objectId, int context. Deletes an album (and its photos), a message, a comment or a wall entry of the user's. Reply 68: empty. */
    static void delete(GameServer server, Session s, DataInputStream in) throws IOException {
        int objectId = in.readInt();
        in.readInt();
        synchronized (server.store) {
            Store.Posts ps = posts(server);
            Post o = ps.posts.get(objectId);
            if (o == null || s.userId != o.authorId && s.userId != owner(o) && s.userId != o.targetId) {
                server.error(s, "Không xóa được");
                return;
            }
            ps.posts.remove(objectId);
            if (o.kind == Post.ALBUM) {
                ps.posts.values().removeIf(x -> x.kind == Post.PHOTO && x.targetId == objectId);
            }
        }
        s.send(68, new Payload());
    }

    /** The album layout of replies 77, 80 and the push after 105: int ownerId, int albumId, UTF name, short n, n x int photoId. */
    private static void sendAlbum(GameServer server, Session s, int code, Post album) throws IOException {
        Payload p = new Payload();
        synchronized (server.store) {
            List<Post> photos = posts(server).list(x -> x.kind == Post.PHOTO && x.targetId == album.id);
            p.writeInt(album.authorId);
            p.writeInt(album.id);
            p.writeUTF(album.text);
            p.writeShort(photos.size());
            for (Post x : photos) {
                p.writeInt(x.id);
            }
        }
        s.send(code, p);
    }

    private static Post album(GameServer server, Session s, int albumId) {
        Post a = posts(server).posts.get(albumId);
        if (a == null || a.kind != Post.ALBUM) {
            server.error(s, "Album không tồn tại");
            return null;
        }
        return a;
    }

    /** Request 77: int ownerId, int albumId. Reply 77: the album. */
    static void albumPhotos(GameServer server, Session s, DataInputStream in) throws IOException {
        in.readInt();
        int albumId = in.readInt();
        Post a;
        synchronized (server.store) {
            a = album(server, s, albumId);
        }
        if (a != null) {
            sendAlbum(server, s, 77, a);
        }
    }

    /**
     * Request 79: int ownerId (-2 the albums with the most photos), int page. Reply 79: int ownerId,
     * int pageCount, int pageIndex, short n, n x (int id, UTF name, short photos, int coverPhotoId
     * (-1 none), byte privacy).
     */
    static void albums(GameServer server, Session s, DataInputStream in) throws IOException {
        int ownerId = in.readInt();
        int page = in.readInt();
        Payload p = new Payload();
        synchronized (server.store) {
            Store.Posts ps = posts(server);
            List<Post> all = ps.list(a -> a.kind == Post.ALBUM && (ownerId == -2 || a.authorId == ownerId));
            if (ownerId == -2) {
                all.sort((a, b) -> photos(ps, b).size() - photos(ps, a).size());
            }
            p.writeInt(ownerId);
            p.writeInt(pageCount(all.size()));
            p.writeInt(page);
            List<Post> rows = page(all, page);
            p.writeShort(rows.size());
            for (Post a : rows) {
                List<Post> photos = photos(ps, a);
                p.writeInt(a.id);
                p.writeUTF(a.text);
                p.writeShort(photos.size());
                p.writeInt(photos.isEmpty() ? -1 : photos.get(0).id);
                p.writeByte(a.type);
            }
        }
        s.send(79, p);
    }

    private static List<Post> photos(Store.Posts ps, Post album) {
        return ps.list(x -> x.kind == Post.PHOTO && x.targetId == album.id);
    }

    /** Request 80: UTF name. Creates an album of the user's (privacy 4). Reply 80: the new album. */
    static void createAlbum(GameServer server, Session s, DataInputStream in) throws IOException {
        String name = in.readUTF();
        Post a;
        synchronized (server.store) {
            a = posts(server).add(Post.ALBUM, s.userId, s.userId, name);
            a.type = 4;
        }
        sendAlbum(server, s, 80, a);
    }

    /** Request 81: int albumId, UTF name. Reply 81: empty. */
    static void renameAlbum(GameServer server, Session s, DataInputStream in) throws IOException {
        int albumId = in.readInt();
        String name = in.readUTF();
        synchronized (server.store) {
            Post a = album(server, s, albumId);
            if (a == null) {
                return;
            }
            a.text = name;
        }
        s.send(81, new Payload());
    }

    /**
     * Request 105: int albumId, short length, the picture. Adds it as a photo of the user's album
     * and writes a wall entry; answers with the album (code 77).
     */
    static void upload(GameServer server, Session s, DataInputStream in) throws IOException {
        int albumId = in.readInt();
        byte[] picture = new byte[in.readUnsignedShort()];
        in.readFully(picture);
        Post a;
        synchronized (server.store) {
            a = album(server, s, albumId);
            if (a == null) {
                return;
            }
            Post photo = posts(server).add(Post.PHOTO, s.userId, albumId, "");
            photo.picture = picture;
            posts(server).addWallEntry(s.userId, s.userId, "đã thêm ảnh vào album " + a.text, photo.id, albumId, (byte) 2);
        }
        sendAlbum(server, s, 77, a);
    }

    /**
     * Request 82: int userId, int page. Reply 82: short unread, int pageCount, int pageIndex, byte
     * mode (who may send messages), short n, n x (int id, int senderId, UTF senderName, UTF subject,
     * UTF body, UTF time, byte read).
     */
    static void inbox(GameServer server, Session s, DataInputStream in) throws IOException {
        in.readInt();
        int page = in.readInt();
        Payload p = new Payload();
        synchronized (server.store) {
            Store.Posts ps = posts(server);
            List<Post> all = ps.list(m -> m.kind == Post.MESSAGE && m.targetId == s.userId);
            java.util.Collections.reverse(all);
            p.writeShort(ps.unreadMessages(s.userId));
            p.writeInt(pageCount(all.size()));
            p.writeInt(page);
            p.writeByte(ps.messageMode.getOrDefault(s.userId, (byte) 4));
            List<Post> rows = page(all, page);
            p.writeShort(rows.size());
            for (Post m : rows) {
                p.writeInt(m.id);
                p.writeInt(m.authorId);
                p.writeUTF(name(server, m.authorId));
                p.writeUTF(m.text);
                p.writeUTF(m.body);
                p.writeUTF(time(m.time));
                p.writeByte(m.read ? 1 : 0);
            }
        }
        s.send(82, p);
    }

    /** Request 83: int messageId, byte readState. Marks it read. Reply 83: int id, int senderId, UTF senderName, UTF subject, UTF body, byte readState. */
    static void readMessage(GameServer server, Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        byte state = in.readByte();
        Payload p = new Payload();
        synchronized (server.store) {
            Post m = posts(server).posts.get(id);
            if (m == null || m.kind != Post.MESSAGE || m.targetId != s.userId) {
                server.error(s, "Tin nhắn không tồn tại");
                return;
            }
            m.read = true;
            p.writeInt(m.id);
            p.writeInt(m.authorId);
            p.writeUTF(name(server, m.authorId));
            p.writeUTF(m.text);
            p.writeUTF(m.body);
            p.writeByte(state);
        }
        s.send(83, p);
    }

    /** Request 84: int toId, UTF subject, UTF body. Reply 84: UTF text to show. */
    static void sendMessage(GameServer server, Session s, DataInputStream in) throws IOException {
        int toId = in.readInt();
        String subject = in.readUTF();
        String body = in.readUTF();
        synchronized (server.store) {
            if (server.store.user(toId) == null) {
                server.error(s, "Người nhận không tồn tại");
                return;
            }
            posts(server).add(Post.MESSAGE, s.userId, toId, subject).body = body;
            SocialHandlers.pushCounts(server, toId);
        }
        message(s, 84, "Tin nhắn đã được gửi");
    }

    /** Reply layout of 84, 93 and 99: UTF text to show. */
    private static void message(Session s, int code, String text) throws IOException {
        Payload p = new Payload();
        p.writeUTF(text);
        s.send(code, p);
    }

    /** Request 93: int photoId. Reply 93: UTF text. */
    static void setAvatar(GameServer server, Session s, DataInputStream in) throws IOException {
        in.readInt();
        message(s, 93, "Đã chọn ảnh làm avatar");
    }

    /** Request 99: int userId, int photoId. Reply 99: UTF text. */
    static void report(GameServer server, Session s, DataInputStream in) throws IOException {
        in.readInt();
        in.readInt();
        message(s, 99, "Cảm ơn bạn đã báo xấu ảnh này");
    }

    /**
     * Request 103: int userId, int page. Reply 103: short unread, int pageCount, int pageIndex, short
     * n, n x (int id, byte type, byte subType, int userId, int objectId, UTF text, byte read).
     */
    static void notifications(GameServer server, Session s, DataInputStream in) throws IOException {
        in.readInt();
        int page = in.readInt();
        Payload p = new Payload();
        synchronized (server.store) {
            Store.Posts ps = posts(server);
            List<Store.Posts.Notification> all = new java.util.ArrayList<>();
            for (Store.Posts.Notification x : ps.notifications) {
                if (x.recipientId == s.userId) {
                    all.add(0, x);
                }
            }
            p.writeShort(ps.unreadNotifications(s.userId));
            p.writeInt(pageCount(all.size()));
            p.writeInt(page);
            List<Store.Posts.Notification> rows = page(all, page);
            p.writeShort(rows.size());
            for (Store.Posts.Notification x : rows) {
                p.writeInt(x.id);
                p.writeByte(x.type);
                p.writeByte(x.subType);
                p.writeInt(x.userId);
                p.writeInt(x.objectId);
                p.writeUTF(x.text);
                p.writeByte(x.read ? 1 : 0);
            }
        }
        s.send(103, p);
    }

    /** Request 104: int objectId, byte type, byte state (0 read, 1 delete). Reply 104 (to a delete): empty. */
    static void notificationState(GameServer server, Session s, DataInputStream in) throws IOException {
        int objectId = in.readInt();
        byte type = in.readByte();
        byte state = in.readByte();
        synchronized (server.store) {
            for (Store.Posts.Notification x : server.store.posts.notifications) {
                if (x.recipientId == s.userId && x.objectId == objectId && x.type == type) {
                    x.read = true;
                }
            }
            if (state == 1) {
                server.store.posts.notifications.removeIf(x -> x.recipientId == s.userId && x.objectId == objectId && x.type == type);
            }
        }
        if (state == 1) {
            s.send(104, new Payload());
        }
    }

    /**
     * Request 90: int id, byte type, short w, short h. Reply 90: the image record int id, byte type,
     * short w, short h, short likes, short comments, PNG. An uploaded photo is scaled to w x h (as it
     * came for 0); any other picture is a flat fill of w x h (32 x 32 for 0) in a colour of the id.
     */
    static void image(GameServer server, Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        byte type = in.readByte();
        int w = in.readShort();
        int h = in.readShort();
        Payload p = new Payload();
        synchronized (server.store) {
            Post photo = posts(server).posts.get(id);
            boolean isPhoto = photo != null && photo.kind == Post.PHOTO && type != 1;
            p.writeInt(id);
            p.writeByte(type);
            p.writeShort(w);
            p.writeShort(h);
            p.writeShort(isPhoto ? photo.likes.size() : 0);
            p.writeShort(isPhoto ? comments(server, id).size() : 0);
            p.write(isPhoto && photo.picture != null ? scaled(photo.picture, w, h) : flatPng(w > 0 ? w : 32, h > 0 ? h : 32, id * 0x3D5A97));
        }
        s.send(90, p);
    }

    /** A w x h PNG of one colour. */
    public static byte[] flatPng(int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb & 0xFFFFFF));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return png(img);
    }

    /** An uploaded picture drawn at w x h, as a PNG; as it came when w or h is 0. */
    private static byte[] scaled(byte[] picture, int w, int h) throws IOException {
        if (w <= 0 || h <= 0) {
            return picture;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.drawImage(ImageIO.read(new ByteArrayInputStream(picture)), 0, 0, w, h, null);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
