package standin;

/**
 * Stand-in IM data (not the real server) for the notices: {@link #seedGroup} adds a group of
 * the seeded accounts (1001 creating it, 1002 an admin) with two announcements, newest first.
 */
public final class NoticeIm {

    private NoticeIm() {
    }

    public static void install(ImStandIn s) {
    }

    /** Adds the group and returns its id. */
    public static String seedGroup(ImStandIn s) {
        synchronized (s) {
            ImStandIn.Group g = new ImStandIn.Group(s.newId("g"));
            g.name = "教研组";
            g.creator = LoginRoutes.UID;
            g.members.add(LoginRoutes.UID);
            g.members.add("1002");
            g.members.add("1003");
            g.admins.add("1002");
            g.notices.add(new Object[]{s.newId("n"), "1002", "教研活动", "周三下午三点在三楼会议室", "", "2024-09-02 10:00:00"});
            g.notices.add(new Object[]{s.newId("n"), LoginRoutes.UID, "开学通知", "九月一日正式上课", "", "2024-08-30 09:00:00"});
            s.groups.put(g.id, g);
            return g.id;
        }
    }
}
