package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's IM server (not the real server): a small TCP server on a free loopback
 * port that keeps users, sessions, groups, meetings and messages in memory and answers the
 * requests the app sends, computing each answer from the requests it got.
 *
 * <h3>Wire format</h3>
 * Each frame, both ways, is a 4-byte big-endian length and a payload. A request payload starts
 * with the request's int id (the literal in web/SendRequest), a server frame with the id of an
 * IReceiveCallback method ({@code "OnUserMessage".hashCode()}); the arguments follow in order:
 * int 4 bytes, long 8 bytes, boolean 1 byte, String as an int byte count (-1 for null) and UTF-8
 * bytes, enums as their ordinal, lists as a count and the items, records as their fields in
 * order. The enum ordinals used here are the constants below. Frames are plain (the app's
 * "Encode" setting is off).
 *
 * <h3>API for the handler classes</h3>
 * <ul>
 * <li>{@link #start()} starts the one server of this JVM (TestSupport does); {@link #port()}.</li>
 * <li>A handler class adds or replaces request handlers in {@code standin.<Name>.install(ImStandIn s)},
 * named in {@link #HANDLERS}: {@code s.on(id, "RequestName", (s, from, req) -> ...)}.
 * A handler reads the request's arguments in order from {@link In} ({@code req.str()},
 * {@code req.i32()}, {@code req.strList()}, {@code req.font()} ...), changes the data
 * ({@link #user}, {@link #groups}, {@link #meetings}, {@link #messages}) and answers with
 * {@link #reply} (to the requesting session) or {@link #send} (to every live session of a user),
 * giving the callback's name and its arguments: String, Integer, Long, Boolean, a List (list
 * type) or an Object[] (a record's fields in order; see {@link #groupInfo2}, {@link #userMsgInfo}
 * ...).</li>
 * <li>{@link #received} lists every request got, as "RequestName from userId" (unknown ids as
 * "#id"); {@link #drop} closes a user's connections from the server side.</li>
 * <li>Handlers run one at a time (the server's lock is held), so they can use the maps freely.</li>
 * </ul>
 * A licence request (GetLicenseInfo) is always refused: it gets no answer.
 */
public final class ImStandIn {

    /** Handler classes, each with {@code public static void install(ImStandIn s)}. */
    private static final String[] HANDLERS = {"ChatIm", "NoticeIm"};

    /** Enum ordinals (as web.Method declares them). */
    public static final int TERMINAL_PC = 0, TERMINAL_ANDROID = 1, TERMINAL_IPHONE = 2;
    public static final int CHAT_USER = 0, CHAT_GROUP = 1, CHAT_MEET = 2, CHAT_SYSTEM = 3;
    public static final int ROLE_CREATER = 0, ROLE_ADMIN = 1, ROLE_MEMBER = 2;
    public static final int MEETING_NOT_START = 0, MEETING_DOING = 1, MEETING_END = 2;
    public static final int MSG_TEXT = 0;

    public interface Handler {
        void handle(ImStandIn s, Session from, In req) throws Exception;
    }

    /** A request's arguments, read in order. */
    public static final class In {
        private final DataInputStream in;

        In(byte[] data) {
            in = new DataInputStream(new java.io.ByteArrayInputStream(data));
        }

        public int i32() throws IOException {
            return in.readInt();
        }

        public long i64() throws IOException {
            return in.readLong();
        }

        public boolean bool() throws IOException {
            return in.readBoolean();
        }

        public String str() throws IOException {
            int n = in.readInt();
            if (n < 0) {
                return null;
            }
            byte[] b = new byte[n];
            in.readFully(b);
            return new String(b, StandardCharsets.UTF_8);
        }

        public List<String> strList() throws IOException {
            int n = in.readInt();
            List<String> l = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                l.add(str());
            }
            return l;
        }

        public List<Integer> intList() throws IOException {
            int n = in.readInt();
            List<Integer> l = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                l.add(i32());
            }
            return l;
        }

        /** FontInfo: font type, size, colour. */
        public Object[] font() throws IOException {
            return new Object[]{str(), i32(), i32()};
        }

        /** AttachFile: id, name, download path, size, uploader, upload time. */
        public Object[] attachFile() throws IOException {
            return new Object[]{str(), str(), str(), i64(), str(), i64()};
        }
    }

    /** One client connection. */
    public final class Session {
        final Socket socket;
        private final DataOutputStream out;
        public String userId;
        public int terminal;
        public String deviceId;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(socket.getOutputStream());
        }

        void write(byte[] frame) {
            synchronized (out) {
                try {
                    out.writeInt(frame.length);
                    out.write(frame);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static final class User {
        public final String id;
        public String name;
        public final List<Session> sessions = new ArrayList<>();
        /** Messages sent to this user and not yet acknowledged (MsgHasRecved). */
        public final List<Msg> pending = new ArrayList<>();
        public final long[] lastLogin = new long[3];
        public final Map<String, Integer> pushStates = new HashMap<>();
        /** SystemNotifyMsgInfo: id, source, source name, user, text (JSON), time. */
        public final List<Object[]> systemNotices = new ArrayList<>();
        /** Ids of the system notices the user opened (SetSystemNoticeHasOpen). */
        public final Set<String> openedNotices = new LinkedHashSet<>();
        /** Push token and Android push type (SetAndoridDeviceType). */
        public String pushToken;
        public int androidType;
        public int packetMoney;
        /** Recent chats the user removed, with the time of removal. */
        public final Map<String, Long> recentRemoved = new HashMap<>();
        /** Messages the user deleted from his own view. */
        public final Set<String> deleted = new LinkedHashSet<>();

        User(String id) {
            this.id = id;
            this.name = id;
        }

        public boolean online() {
            return !sessions.isEmpty();
        }
    }

    public static final class Group {
        public final String id;
        public String name;
        public String creator;
        public String headPic = "";
        public int state;
        public int official;
        public final Set<String> members = new LinkedHashSet<>();
        public final Set<String> admins = new LinkedHashSet<>();
        public final Map<String, Integer> disturb = new HashMap<>();
        public final List<Object[]> notices = new ArrayList<>();

        Group(String id) {
            this.id = id;
        }
    }

    public static final class Meeting {
        public final String id;
        public String title;
        public String creator;
        public String startText;
        public long start;
        public long end;
        public int state = MEETING_DOING;
        public String conclusion = "";
        public final Set<String> members = new LinkedHashSet<>();
        public final List<Object[]> files = new ArrayList<>();

        Meeting(String id) {
            this.id = id;
        }
    }

    /** A stored message of a user chat, a group or a meeting. */
    public static final class Msg {
        public String id;
        public int chatType;
        public String src;
        public String srcName;
        /** The user (user chat) or group/meeting the message went to. */
        public String dst;
        public int type;
        public String text;
        public Object[] font;
        public long time;
        public boolean hasCall;
        /** Terminals of a message between the user's own devices (UserDeviceMessage). */
        public int fromDevice, toDevice;
    }

    private static ImStandIn running;

    private final ServerSocket server;
    private final Map<Integer, Handler> handlers = new HashMap<>();
    private final Map<Integer, String> names = new HashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, Meeting> meetings = new LinkedHashMap<>();
    public final List<Msg> messages = new ArrayList<>();
    /** Push projects: id to name. */
    public final Map<String, String> pushProjects = new LinkedHashMap<>();
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private int nextId = 1;

    private ImStandIn() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        ImHandlers.install(this);
    }

    /** Starts the server once per JVM, with every handler class installed. */
    public static synchronized ImStandIn start() throws Exception {
        if (running == null) {
            ImStandIn s = new ImStandIn();
            for (String handlers : HANDLERS) {
                Class.forName("standin." + handlers).getMethod("install", ImStandIn.class).invoke(null, s);
            }
            Thread t = new Thread(s::acceptLoop, "ImStandIn-accept");
            t.setDaemon(true);
            t.start();
            running = s;
        }
        return running;
    }

    public int port() {
        return server.getLocalPort();
    }

    public String host() {
        return server.getInetAddress().getHostAddress();
    }

    /** Adds (or replaces) the handler of a request id. */
    public synchronized void on(int requestId, String name, Handler h) {
        handlers.put(requestId, h);
        names.put(requestId, name);
    }

    public synchronized User user(String id) {
        User u = users.get(id);
        if (u == null) {
            u = new User(id);
            users.put(id, u);
        }
        return u;
    }

    public synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    /** Sends a callback frame to the requesting session. */
    public void reply(Session to, String callback, Object... args) {
        to.write(frame(callback, args));
    }

    /** Sends a callback frame to every live session of a user; false if the user is offline. */
    public synchronized boolean send(String userId, String callback, Object... args) {
        User u = users.get(userId);
        if (u == null || u.sessions.isEmpty()) {
            return false;
        }
        byte[] f = frame(callback, args);
        for (Session s : new ArrayList<>(u.sessions)) {
            s.write(f);
        }
        return true;
    }

    /** Sends to each of the users. */
    public void sendAll(Collection<String> userIds, String callback, Object... args) {
        for (String id : new ArrayList<>(userIds)) {
            send(id, callback, args);
        }
    }

    /** Closes a user's connections from the server side. */
    public synchronized void drop(String userId) {
        User u = users.get(userId);
        if (u != null) {
            for (Session s : new ArrayList<>(u.sessions)) {
                s.close();
            }
        }
    }

    public static byte[] frame(String callback, Object... args) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(callback.hashCode());
            for (Object a : args) {
                write(out, a);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void write(DataOutputStream out, Object a) throws IOException {
        if (a == null || a instanceof String) {
            if (a == null) {
                out.writeInt(-1);
            } else {
                byte[] b = ((String) a).getBytes(StandardCharsets.UTF_8);
                out.writeInt(b.length);
                out.write(b);
            }
        } else if (a instanceof Integer) {
            out.writeInt((Integer) a);
        } else if (a instanceof Long) {
            out.writeLong((Long) a);
        } else if (a instanceof Boolean) {
            out.writeBoolean((Boolean) a);
        } else if (a instanceof Collection) {
            out.writeInt(((Collection<?>) a).size());
            for (Object o : (Collection<?>) a) {
                write(out, o);
            }
        } else if (a instanceof Object[]) {
            for (Object o : (Object[]) a) {
                write(out, o);
            }
        } else {
            throw new IllegalArgumentException("no wire form for " + a.getClass());
        }
    }

    private void acceptLoop() {
        while (true) {
            try {
                final Session s = new Session(server.accept());
                Thread t = new Thread(() -> serve(s), "ImStandIn-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Session s) {
        try {
            DataInputStream in = new DataInputStream(s.socket.getInputStream());
            while (true) {
                int len = in.readInt();
                byte[] payload = new byte[len];
                in.readFully(payload);
                In req = new In(payload);
                int id = req.i32();
                synchronized (this) {
                    Handler h = handlers.get(id);
                    if (h != null) {
                        try {
                            h.handle(this, s, req);
                        } catch (Exception e) {
                            System.err.println("ImStandIn: " + names.get(id) + " failed: " + e);
                        }
                    }
                    received.add((names.containsKey(id) ? names.get(id) : "#" + id) + " from " + s.userId);
                }
            }
        } catch (IOException closed) {
            // client gone
        } finally {
            s.close();
            ended(s);
        }
    }

    private synchronized void ended(Session s) {
        if (s.userId == null) {
            return;
        }
        User u = user(s.userId);
        if (u.sessions.remove(s) && u.sessions.isEmpty()) {
            for (User other : users.values()) {
                if (other != u) {
                    send(other.id, "OnUserOfflineNotify", u.id);
                }
            }
        }
    }

    /** Sets the session's user, for the login handler. */
    public synchronized void loggedIn(Session s, String userId, int terminal, String deviceId) {
        s.userId = userId;
        s.terminal = terminal;
        s.deviceId = deviceId;
        user(userId).sessions.add(s);
    }

    // ---- records, in the field order of web.Method's classes ----

    /** GroupInfo2: id, name, creator, head picture, state, official, disturb state, members, admins. */
    public Object[] groupInfo2(Group g, String forUser) {
        Integer d = g.disturb.get(forUser);
        return new Object[]{g.id, g.name, g.creator, g.headPic, g.state, g.official, d == null ? 0 : d,
                new ArrayList<>(g.members), new ArrayList<>(g.admins)};
    }

    /** GroupInfo: GroupInfo2 without the admins. */
    public Object[] groupInfo(Group g, String forUser) {
        Object[] o = groupInfo2(g, forUser);
        Object[] r = new Object[o.length - 1];
        System.arraycopy(o, 0, r, 0, r.length);
        return r;
    }

    /** MeetingInfo: id, title, creator, start time, members, state. */
    public Object[] meetingInfo(Meeting m) {
        return new Object[]{m.id, m.title, m.creator, m.start, new ArrayList<>(m.members), m.state};
    }

    /** UserMsgInfo: source, destination, source name, type, text, font, id, time. */
    public Object[] userMsgInfo(Msg m) {
        return new Object[]{m.src, m.dst, m.srcName, m.type, m.text, m.font, m.id, m.time};
    }

    /** GroupMsgInfo: group, source, source name, type, text, font, id, time. */
    public Object[] groupMsgInfo(Msg m) {
        return new Object[]{m.dst, m.src, m.srcName, m.type, m.text, m.font, m.id, m.time};
    }
}
