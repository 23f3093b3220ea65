package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in routes (not the real server) for the main tabs and settings: the notice summary of the
 * conversation list, the ad list and its page, my profile (read and edit; an uploaded avatar is
 * served at the headPhoto address), password change, logout and the IM users lookup. Seed data: the profiles and notices of the accounts LoginRoutes seeds, kept
 * in memory.
 */
public final class MainRoutes {

    /** teacherId -> profile (the fields ls_login.do answers) */
    public static final Map<String, JSONObject> PROFILES = new LinkedHashMap<String, JSONObject>();
    /** teacherId -> notices sent to that teacher, newest first: {replyTime, replyContent, noticeType, senderName, isRead} */
    public static final Map<String, List<JSONObject>> NOTICES = new LinkedHashMap<String, List<JSONObject>>();
    /** ads of api/adlist */
    public static final JSONArray ADS = new JSONArray();
    /** teacherIds that logged out, in order */
    public static final List<String> LOGOUTS = new CopyOnWriteArrayList<String>();
    /** feedback received (api/feedback): "uid: content" */
    public static final List<String> FEEDBACK = new CopyOnWriteArrayList<String>();
    /** files uploaded as avatars: teacherId -> bytes */
    public static final Map<String, byte[]> AVATARS = new LinkedHashMap<String, byte[]>();

    static {
        try {
            PROFILES.put(LoginRoutes.UID, new JSONObject().put("teacherId", LoginRoutes.UID)
                    .put("teacherName", LoginRoutes.REALNAME).put("rank", "A+")
                    .put("mobilephone", LoginRoutes.USER).put("email", "zhang@example.com")
                    .put("headPhoto", "").put("sex", "1").put("birthday", "1985-06-01"));
            PROFILES.put("1002", new JSONObject().put("teacherId", "1002").put("teacherName", "李老师")
                    .put("rank", "B").put("mobilephone", "13800000002").put("email", "li@example.com")
                    .put("headPhoto", "").put("sex", "0").put("birthday", ""));
            List<JSONObject> notices = new ArrayList<JSONObject>();
            notices.add(new JSONObject().put("replyTime", "2024-09-02 08:30").put("replyContent", "本周五下午召开家长会")
                    .put("noticeType", "班级通知").put("senderName", "李老师").put("isRead", "0"));
            notices.add(new JSONObject().put("replyTime", "2024-09-01 09:00").put("replyContent", "新学期开学通知")
                    .put("noticeType", "学校通知").put("senderName", "教务处").put("isRead", "1"));
            NOTICES.put(LoginRoutes.UID, notices);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private MainRoutes() {
    }

    private static JSONObject error(int id, String message) throws Exception {
        return new JSONObject().put("errorID", id).put("errorMessage", message);
    }

    private static JSONObject answer(int id, String message, JSONArray result) throws Exception {
        return new JSONObject().put("error", error(id, message)).put("result", result);
    }

    public static void install(final HttpStandIn s) throws Exception {
        // 会话页的通知摘要：条数和最新一条
        s.route("/api/ls_getNoticeIndex.do", r -> {
            String teacherId = r.param("teacherId", "");
            if (!PROFILES.containsKey(teacherId)) {
                return answer(1, "用户不存在", new JSONArray());
            }
            List<JSONObject> list = NOTICES.get(teacherId);
            JSONObject item = new JSONObject().put("count", list == null ? 0 : list.size());
            if (list != null && !list.isEmpty()) {
                item.put("replyTime", list.get(0).getString("replyTime"))
                        .put("replyContent", list.get(0).getString("replyContent"));
            }
            return answer(0, "", new JSONArray().put(item));
        });

        ADS.put(new JSONObject().put("imgUrl", "album/ad/1.png").put("adUrl", s.baseUrl() + "album/ad/1.html").put("delay", 5000));
        s.route("/api/adlist", r -> ADS.toString());
        s.route("/album/ad/1.html", r -> "<html><body>新学期招生</body></html>");
        // 头像：ls_updateTeacherInfo.do 答的 headPhoto（用户号_大小.jpg），拼在 API 地址后
        s.route("/api/upload/head/*", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            byte[] photo = AVATARS.get(name.substring(0, name.indexOf('_')));
            return photo != null ? photo : new byte[0];
        });

        // 我的资料
        s.route("/api/ls_login.do", r -> {
            JSONObject profile = PROFILES.get(r.param("teacherId", ""));
            if (profile == null) {
                return answer(1, "用户不存在", new JSONArray());
            }
            return answer(0, "", new JSONArray().put(profile));
        });

        // 修改资料：性别、邮箱、电话、生日，或者只传头像文件
        s.route("/api/ls_updateTeacherInfo.do", r -> {
            String teacherId = r.param("teacherId", "");
            JSONObject profile = PROFILES.get(teacherId);
            if (profile == null) {
                return answer(1, "用户不存在", new JSONArray());
            }
            if (r.files.containsKey("file")) {
                AVATARS.put(teacherId, r.file("file"));
                profile.put("headPhoto", "upload/head/" + teacherId + "_" + AVATARS.get(teacherId).length + ".jpg");
            } else {
                profile.put("sex", r.param("sex", profile.optString("sex")))
                        .put("email", r.param("email", profile.optString("email")))
                        .put("mobilephone", r.param("mobilePhone", profile.optString("mobilephone")))
                        .put("birthday", r.param("birthday", profile.optString("birthday")));
            }
            return answer(0, "", new JSONArray().put(profile));
        });

        // the password change writes the accounts the login reads
        s.route("/api/ls_updatePassword.do", r -> {
            String teacherId = r.param("teacherId", "");
            String current = LoginRoutes.passwordOf(teacherId);
            if (current == null) {
                return answer(1, "用户不存在", new JSONArray());
            }
            if (!current.equals(r.param("oldPassword", ""))) {
                return answer(2, "原密码错误", new JSONArray());
            }
            String newPassword = r.param("newPassword", "");
            if (newPassword.length() < 6) {
                return answer(3, "新密码太短", new JSONArray());
            }
            LoginRoutes.setPassword(teacherId, newPassword);
            return answer(0, "", new JSONArray());
        });

        s.route("/api/ls_logout.do", r -> {
            String teacherId = r.param("teacherId", "");
            if (!PROFILES.containsKey(teacherId)) {
                return answer(1, "用户不存在", new JSONArray());
            }
            LOGOUTS.add(teacherId);
            return answer(0, "", new JSONArray());
        });

        // 意见反馈
        s.route("/api/feedback", r -> {
            String content = r.param("content", "").trim();
            if (content.isEmpty() || r.param("uid", "").isEmpty()) {
                return new JSONObject().put("success", false);
            }
            FEEDBACK.add(r.param("uid") + ": " + content);
            return new JSONObject().put("success", true);
        });

        // IM 用户资料：uid 为逗号分隔的用户号
        s.route("/api/findims", r -> {
            JSONArray data = new JSONArray();
            for (String uid : r.param("uid", "").split(",")) {
                for (String[] e : ContactRoutes.EMPS) {
                    if (e[0].equals(uid)) {
                        data.put(new JSONObject().put("uid", e[0]).put("urealname", e[1]).put("uname", e[4])
                                .put("cid", String.valueOf(LoginRoutes.CID)).put("csid", String.valueOf(LoginRoutes.CID))
                                .put("icon", ChatRoutes.icon(e[0])).put("g", e[9]));
                    }
                }
            }
            return new JSONObject().put("success", true).put("data", data);
        });
    }
}
