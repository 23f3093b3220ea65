package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in routes (not the real server) for the application tabs: the application groups of the
 * applications tab and a user's app list. Seed data: two groups of apps, kept in memory; the
 * group names follow the requested font type.
 */
public final class AppRoutes {

    /** group (simplified name) -> apps: {name, iconPath, accessPath} */
    public static final Map<String, JSONArray> GROUPS = new LinkedHashMap<String, JSONArray>();
    /** eventId -> "userId phoneNum" of each sign-in (event/toSignIn), with the photo's size when one came */
    public static final Map<String, java.util.List<String>> SIGN_INS = new LinkedHashMap<String, java.util.List<String>>();
    /** eventId -> invited userIds (event/toInvite) */
    public static final Map<String, java.util.List<String>> INVITES = new LinkedHashMap<String, java.util.List<String>>();
    /** teacherId -> "field:size" of the pictures a web page uploaded (ls_uploadPic.do; kept by FileRoutes) */
    public static final Map<String, java.util.List<String>> PICTURES = new LinkedHashMap<String, java.util.List<String>>();
    /** simplified -> traditional group names */
    private static final Map<String, String> TRADITIONAL = new LinkedHashMap<String, String>();

    static {
        try {
            GROUPS.put("办公应用", new JSONArray()
                    .put(app("通知公告", "album/app/notice.png", "menu/notice.html"))
                    .put(app("日程安排", "album/app/schedule.png", "app/schedule.html"))
                    .put(app("移动办公", "album/app/oa.png", "native:oa")));
            GROUPS.put("常用工具", new JSONArray()
                    .put(app("视频管理", "album/app/video.png", "native:videomanage")));
            TRADITIONAL.put("办公应用", "辦公應用");
            TRADITIONAL.put("常用工具", "常用工具");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private AppRoutes() {
    }

    private static synchronized void add(Map<String, java.util.List<String>> map, String key, String value) {
        java.util.List<String> list = map.get(key);
        if (list == null) {
            list = new java.util.concurrent.CopyOnWriteArrayList<String>();
            map.put(key, list);
        }
        list.add(value);
    }

    private static JSONObject app(String name, String icon, String path) throws Exception {
        return new JSONObject().put("name", name).put("iconPath", icon).put("accessPath", path);
    }

    public static void install(HttpStandIn s) {
        s.route("/api/ls_getParentApplicationList.do", req -> {
            if (req.param("userId", "").isEmpty()) {
                return new JSONObject().put("error", new JSONObject().put("errorID", 1).put("errorMessage", "缺少用户"));
            }
            boolean traditional = "zh_tw".equals(req.param("fontType"));
            JSONArray result = new JSONArray();
            for (Map.Entry<String, JSONArray> g : GROUPS.entrySet()) {
                result.put(new JSONObject().put("type", traditional ? TRADITIONAL.get(g.getKey()) : g.getKey())
                        .put("application", g.getValue()));
            }
            return new JSONObject().put("error", new JSONObject().put("errorID", 0).put("errorMessage", ""))
                    .put("result", result);
        });
        s.route("/trueMoments/event/toSignIn", req -> {
            String event = req.param("eventId", "");
            if (event.isEmpty() || req.param("userId", "").isEmpty()) {
                return new JSONObject().put("success", false);
            }
            byte[] photo = req.file("files");
            add(SIGN_INS, event, req.param("userId") + " " + req.param("phoneNum", "")
                    + (photo == null ? "" : " photo:" + photo.length));
            return new JSONObject().put("success", true);
        });
        s.route("/trueMoments/event/toInvite", req -> {
            if (req.param("eventId", "").isEmpty() || req.param("userId", "").isEmpty()) {
                return new JSONObject().put("success", false);
            }
            add(INVITES, req.param("eventId", ""), req.param("userId", ""));
            return new JSONObject().put("success", true);
        });
        s.route("/api/ls_uploadPic.do", req -> {
            JSONArray result = new JSONArray();
            for (String name : req.files.keySet()) {
                for (byte[] pic : req.files.get(name)) {
                    add(PICTURES, req.param("teacherId", ""), name + ":" + pic.length);
                    result.put(new JSONObject().put("url", s.baseUrl() + "postdata/" + FileRoutes.store("image", pic, ".jpg")));
                }
            }
            int id = result.length() == 0 ? 1 : 0;
            return new JSONObject().put("error", new JSONObject().put("errorID", id)
                    .put("errorMessage", id == 0 ? "" : "没有图片")).put("result", result);
        });
        s.route("/api/userapps", req -> {
            JSONArray apps = new JSONArray();
            int id = 1;
            for (JSONArray group : GROUPS.values()) {
                for (int i = 0; i < group.length(); i++) {
                    JSONObject a = group.getJSONObject(i);
                    apps.put(new JSONObject().put("name", a.getString("name")).put("appType", "web")
                            .put("createTime", "2024-09-01").put("downloadUrl", a.getString("accessPath"))
                            .put("iosUrl", "").put("packageName", "").put("appId", String.valueOf(id++))
                            .put("imgUrl", a.getString("iconPath")).put("isStarted", "1"));
                }
            }
            return new JSONObject().put("flag", !req.param("userid", "").isEmpty()).put("apps", apps);
        });
    }
}
