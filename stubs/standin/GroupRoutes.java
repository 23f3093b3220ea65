/*
 * Registers HTTP routes on the given HttpStandIn for a group's shared files, group icons and
 * temporary meeting users, all kept in static in-memory collections. Registering a shared file
 * (file/uploadGroup) only succeeds for a path that FileRoutes.store already holds. The file list
 * keeps a group's files created strictly before the "time" parameter, sorts them newest first and
 * answers at most PAGE of them. An uploaded icon is stored through FileRoutes and served back by
 * group id. File ids and temporary user ids share one counter, so the first id handed out is 101.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in routes (not the real server) for groups and meetings: a group's shared files (list by
 * group, newest first, paged by time; register an upload; delete; count downloads), the group
 * icon service (api/groupIcon keeps it; static/groupIcon/<gid>.png serves an uploaded one) and the
 * meeting server's temporary users (api/tmp_user, api/meetingusers, api/remove_tmpuser). Data kept in memory.
 */
public final class GroupRoutes {

    /** One shared file of a group. */
    public static final class GroupFile {
        public final String fileid, groupid, userid, filename, filepath, createtime;
        public final long filesize;
        public int downloads;

        public GroupFile(String fileid, String groupid, String userid, String filename, String filepath, long filesize,
                String createtime) {
            this.fileid = fileid;
            this.groupid = groupid;
            this.userid = userid;
            this.filename = filename;
            this.filepath = filepath;
            this.filesize = filesize;
            this.createtime = createtime;
        }
    }

    /** A temporary (outside) meeting user. */
    public static final class TmpUser {
        public final String userid, nickname, meetingId;

        TmpUser(String userid, String nickname, String meetingId) {
            this.userid = userid;
            this.nickname = nickname;
            this.meetingId = meetingId;
        }
    }

    public static final List<GroupFile> FILES = new CopyOnWriteArrayList<GroupFile>();
    public static final Map<String, TmpUser> TMP_USERS = new LinkedHashMap<String, TmpUser>();
    /** Group id -> the last icon request's "name" (joined member initials) or uploaded icon. */
    public static final Map<String, String> GROUP_ICONS = new LinkedHashMap<String, String>();
    private static final AtomicInteger SEQ = new AtomicInteger(100);
    private static final int PAGE = 20;

    private GroupRoutes() {
    }

    public static void install(final HttpStandIn s) {
        s.route("/file/files", req -> {
            String gid = req.param("groupid", "");
            String time = req.param("time", "");
            List<GroupFile> list = new ArrayList<GroupFile>();
            for (GroupFile f : FILES) {
                if (f.groupid.equals(gid) && (time.isEmpty() || f.createtime.compareTo(time) < 0)) {
                    list.add(f);
                }
            }
            list.sort((a, b) -> b.createtime.compareTo(a.createtime));
            JSONArray data = new JSONArray();
            for (GroupFile f : list.subList(0, Math.min(PAGE, list.size()))) {
                data.put(new JSONObject().put("fileid", f.fileid).put("filename", f.filename)
                        .put("filepath", f.filepath).put("filesize", f.filesize).put("userid", f.userid)
                        .put("createtime", f.createtime));
            }
            return new JSONObject().put("success", true).put("data", data);
        });

        s.route("/file/uploadGroup", req -> {
            String gid = req.param("groupid");
            String path = req.param("attachment");
            if (gid == null || path == null || !FileRoutes.FILES.containsKey(path)) {
                return new JSONObject().put("success", false).put("message", "文件不存在");
            }
            String time = req.param("create_time",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            GroupFile f = new GroupFile(String.valueOf(SEQ.incrementAndGet()), gid, req.param("userid", ""),
                    req.param("filename", path), path, Long.parseLong(req.param("filesize", "0")), time);
            FILES.add(f);
            return new JSONObject().put("success", true).put("message", new JSONObject().put("fileid", f.fileid));
        });

        s.route("/file/deletefile", req -> {
            GroupFile f = find(req.param("fid", ""));
            if (f == null) {
                return new JSONObject().put("success", false);
            }
            FILES.remove(f);
            return new JSONObject().put("success", true);
        });

        s.route("/file/files_download", req -> {
            GroupFile f = find(req.param("fid", ""));
            if (f == null) {
                return new JSONObject().put("success", false);
            }
            f.downloads++;
            return new JSONObject().put("success", true).put("count", f.downloads);
        });

        // Group avatar: an uploaded picture (iconfile), the members' icons (imagepath) or the
        // members' name characters (name).
        s.route("/api/groupIcon", req -> {
            String gid = req.param("gid");
            if (gid == null) {
                return new JSONObject().put("success", false).put("message", "缺少群组");
            }
            byte[] icon = req.file("iconfile");
            GROUP_ICONS.put(gid, icon != null ? FileRoutes.store("groupicon", icon, ".png")
                    : req.param("imagepath", req.param("name", "")));
            return new JSONObject().put("success", true).put("message", "");
        });

        // The group avatar the app shows: media host's static/groupIcon/<gid>.png, the uploaded picture.
        s.route("/static/groupIcon/*", req -> {
            String gid = req.path.substring("/static/groupIcon/".length()).replaceFirst("\\.png$", "");
            byte[] icon = FileRoutes.FILES.get(GROUP_ICONS.get(gid));
            return icon != null ? icon : new byte[0];
        });

        // Temporary users for a meeting: one per comma-separated name, ids starting with "#".
        s.route("/api/tmp_user", req -> {
            String names = req.param("name", "");
            String meetingId = req.param("meetingId", "");
            JSONArray data = new JSONArray();
            for (String name : names.split(",")) {
                if (name.trim().isEmpty()) {
                    continue;
                }
                TmpUser u = new TmpUser("#" + SEQ.incrementAndGet(), name.trim(), meetingId);
                TMP_USERS.put(u.userid, u);
                data.put(new JSONObject().put("userid", u.userid).put("nickname", u.nickname));
            }
            return new JSONObject().put("success", "true").put("data", data);
        });

        s.route("/api/meetingusers", req -> {
            String meetingId = req.param("meetingId", "");
            JSONArray data = new JSONArray();
            for (TmpUser u : TMP_USERS.values()) {
                if (u.meetingId.equals(meetingId)) {
                    data.put(new JSONObject().put("userid", u.userid).put("nickname", u.nickname));
                }
            }
            return new JSONObject().put("success", "true").put("data", data);
        });

        s.route("/api/remove_tmpuser", req -> {
            boolean removed = TMP_USERS.remove(req.param("userid", "")) != null;
            return new JSONObject().put("success", removed);
        });
    }

    private static GroupFile find(String fid) {
        for (GroupFile f : FILES) {
            if (f.fileid.equals(fid)) {
                return f;
            }
        }
        return null;
    }
}
