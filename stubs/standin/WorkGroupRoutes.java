package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the moments (work-group) service and the class-album label paths (not the real
 * servers): posts are kept in memory and the feed page shows those the viewer may
 * see, each with the comments and replies posted to it; picture tags and the label catalogue are held per picture; PC login codes confirmed by a
 * phone are recorded.
 */
public final class WorkGroupRoutes {

    /** One post: its form fields plus the number of pictures it carried, and its comments. */
    public static final class Moment {
        public final int id;
        public final Map<String, String> fields;
        public final int pictures;
        /** comments and replies in order: {userid, toId, toName, content, type (1 comment, 2 reply)} */
        public final List<String[]> comments = new ArrayList<String[]>();

        Moment(int id, Map<String, String> fields, int pictures) {
            this.id = id;
            this.fields = fields;
            this.pictures = pictures;
        }
    }

    public static final List<Moment> MOMENTS = new ArrayList<Moment>();
    /** PC login codes confirmed by a phone: uuid -> mobile */
    public static final Map<String, String> CONFIRMED_LOGINS = new LinkedHashMap<String, String>();
    /** label catalogue: category key -> {id, name} */
    public static final Map<String, List<String[]>> LABELS = new LinkedHashMap<String, List<String[]>>();
    /** tags on each picture: picId -> {picTagId, labelId, name, category key} */
    public static final Map<String, List<String[]>> PICTURE_TAGS = new LinkedHashMap<String, List<String[]>>();
    private static final String[] CATEGORIES = {"stuIdsAndNames", "nlzbIdAndNames", "lcbIdAndNames",
            "msIdAndNames", "jrdtIdAndNames", "tagIdsAndNames"};
    private static int nextTagId = 1;

    static {
        MOMENTS.add(new Moment(1, fields("userid", "1002", "username", "李老师", "content", "今天的教研活动很成功",
                "shareTo", "0", "friends", "", "mention", ""), 0));
        MOMENTS.add(new Moment(2, fields("userid", "1003", "username", "王强", "content", "只给赵敏看的消息",
                "shareTo", "2", "friends", "1004", "mention", ""), 0));
        for (String c : CATEGORIES) {
            LABELS.put(c, new ArrayList<String[]>());
        }
        LABELS.get("stuIdsAndNames").add(new String[]{"st1", "小明"});
        LABELS.get("stuIdsAndNames").add(new String[]{"st2", "小红"});
        LABELS.get("nlzbIdAndNames").add(new String[]{"n1", "语言表达"});
        LABELS.get("lcbIdAndNames").add(new String[]{"l1", "入园第一天"});
        LABELS.get("msIdAndNames").add(new String[]{"m1", "美术"});
        LABELS.get("jrdtIdAndNames").add(new String[]{"j1", "户外活动"});
        LABELS.get("tagIdsAndNames").add(new String[]{"t1", "精彩瞬间"});
        PICTURE_TAGS.put("p1", new ArrayList<String[]>());
        PICTURE_TAGS.get("p1").add(new String[]{"pt" + (nextTagId++), "st1", "小明", "stuIdsAndNames"});
    }

    private WorkGroupRoutes() {
    }

    private static Map<String, String> fields(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** shareTo: 0 公开, 1 私密, 2 部分可见 (friends), 3 不给谁看 (friends) */
    static boolean visible(Moment m, String viewer) {
        String owner = m.fields.get("userid");
        if (viewer.equals(owner)) {
            return true;
        }
        List<String> friends = java.util.Arrays.asList(m.fields.get("friends") == null ? new String[0]
                : m.fields.get("friends").split(","));
        switch (m.fields.get("shareTo") == null ? "0" : m.fields.get("shareTo")) {
            case "1":
                return false;
            case "2":
                return friends.contains(viewer);
            case "3":
                return !friends.contains(viewer);
            default:
                return true;
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void install(HttpStandIn s) {
        // 工作圈页面：toShowMoments/<userid>，最新的在前，只列出该用户可见的。页面调用应用的 AOS 桥：
        // comment/reply(序号, 动态id, 对方id, 对方姓名)、add()；应用输入后回调页面的
        // onload(序号, 动态id, 对方id, 对方姓名, 内容, 1 评论/2 回复)，页面提交到 comment 后重新载入。
        s.route("/trueMoments/moments/toShowMoments/*", r -> {
            String viewer = r.path.substring(r.path.lastIndexOf('/') + 1);
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>工作圈</title><script>"
                    + "function onload(i,id,toId,toName,content,type){var x=new XMLHttpRequest();"
                    + "x.open('POST','/trueMoments/moments/comment',false);"
                    + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                    + "x.send('momentId='+id+'&userid=" + viewer + "&toId='+toId+'&toName='+encodeURIComponent(toName)"
                    + "+'&content='+encodeURIComponent(content)+'&type='+type);load();}"
                    + "function load(){location.reload();}</script></head><body>"
                    + "<a href=\"javascript:AOS.add()\">发表</a>");
            int index = 0;
            for (int i = MOMENTS.size() - 1; i >= 0; i--) {
                Moment m = MOMENTS.get(i);
                if (visible(m, viewer)) {
                    html.append("<div class=\"moment\" id=\"m").append(m.id).append("\"><b>")
                            .append(escape(m.fields.get("username"))).append("</b><p>")
                            .append(escape(m.fields.get("content"))).append("</p>")
                            .append(bridge("comment", index, m.id, m.fields.get("userid"), m.fields.get("username"))).append("评论</a>");
                    for (String[] c : m.comments) {
                        String[] who = employee(c[0]);
                        String name = who == null ? c[0] : who[1];
                        html.append("<p class=\"comment\">").append(escape(name))
                                .append("2".equals(c[4]) ? "回复" + escape(c[2]) : "").append("：").append(escape(c[3]))
                                .append(bridge("reply", index, m.id, c[0], name)).append("回复</a></p>");
                    }
                    html.append("</div>");
                    index++;
                }
            }
            return html.append("</body></html>").toString();
        });
        s.route("/trueMoments/moments/comment", r -> {
            for (Moment m : MOMENTS) {
                if (String.valueOf(m.id).equals(r.param("momentId")) && !r.param("content", "").isEmpty()) {
                    m.comments.add(new String[]{r.param("userid", ""), r.param("toId", ""), r.param("toName", ""),
                            r.param("content"), r.param("type", "1")});
                    return new JSONObject().put("result", "success");
                }
            }
            return new JSONObject().put("result", "fail");
        });
        // 发布：multipart（content, location, shareTo, friends, mention, userid, username, files...）
        HttpStandIn.Route share = r -> {
            if (r.param("userid", "").isEmpty()) {
                return new JSONObject().put("result", "fail").put("message", "no userid");
            }
            int pictures = r.files.get("files") == null ? 0 : r.files.get("files").size();
            Moment m = new Moment(MOMENTS.size() + 1, new LinkedHashMap<String, String>(r.params), pictures);
            MOMENTS.add(m);
            return new JSONObject().put("result", "success").put("id", m.id);
        };
        s.route("/app/moments/shareMoment", share);
        s.route("/trueMoments/moments/shareMoment", share);
        // 扫码登录电脑端：手机确认
        s.route("/functions/phonelogin_addCode.do", r -> {
            if (r.param("uuid", "").isEmpty()) {
                return new JSONObject().put("success", false);
            }
            CONFIRMED_LOGINS.put(r.param("uuid", ""), r.param("mobile", ""));
            return new JSONObject().put("success", true);
        });
        // 标签目录
        s.route("/api/ls_toTagLayer.do", r -> {
            JSONObject all = new JSONObject();
            for (Map.Entry<String, List<String[]>> e : LABELS.entrySet()) {
                all.put(e.getKey(), labels(e.getValue(), 0));
            }
            return ok(new JSONArray().put(all));
        });
        // 图片已有的标签，按类别
        s.route("/api/ls_toUpdateTag.do", r -> {
            JSONObject all = new JSONObject();
            for (String c : CATEGORIES) {
                JSONArray arr = new JSONArray();
                for (String[] t : tags(r.param("picId", ""))) {
                    if (t[3].equals(c)) {
                        arr.put(new JSONObject().put("id", t[0]).put("name", t[2]));
                    }
                }
                all.put(c, arr);
            }
            return ok(new JSONArray().put(all));
        });
        // 添加标签：tagIdAndNames = "id@name,id@name,"
        s.route("/api/ls_addPictrueTags.do", r -> {
            for (String pair : r.param("tagIdAndNames", "").split(",")) {
                int at = pair.indexOf('@');
                if (at <= 0) {
                    continue;
                }
                String labelId = pair.substring(0, at);
                String category = "tagIdsAndNames";
                for (Map.Entry<String, List<String[]>> e : LABELS.entrySet()) {
                    for (String[] l : e.getValue()) {
                        if (l[0].equals(labelId)) {
                            category = e.getKey();
                        }
                    }
                }
                addTag(r.param("picId", ""), labelId, pair.substring(at + 1), category);
            }
            return ok(new JSONArray());
        });
        s.route("/api/ls_removeTagById2.do", r -> {
            List<String[]> list = tags(r.param("picId", ""));
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i)[0].equals(r.param("picTagId"))) {
                    list.remove(i);
                    return ok(new JSONArray());
                }
            }
            return new JSONObject().put("error", new JSONObject().put("errorID", 1).put("errorMessage", "标签不存在"));
        });
    }

    /** An anchor calling the app's bridge: AOS.name(index, momentId, userId, userName) */
    private static String bridge(String name, int index, int momentId, String userId, String userName) {
        return "<a href=\"javascript:AOS." + name + "(" + index + ",'" + momentId + "','" + escape(userId) + "','"
                + escape(userName).replace("'", "\\'") + "')\">";
    }

    private static String[] employee(String id) {
        for (String[] e : ContactRoutes.EMPS) {
            if (e[0].equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** Tags a picture with a label of the category. */
    static synchronized void addTag(String picId, String labelId, String name, String category) {
        tags(picId).add(new String[]{"pt" + (nextTagId++), labelId, name, category});
    }

    private static List<String[]> tags(String picId) {
        List<String[]> list = PICTURE_TAGS.get(picId);
        if (list == null) {
            list = new ArrayList<String[]>();
            PICTURE_TAGS.put(picId, list);
        }
        return list;
    }

    private static JSONArray labels(List<String[]> list, int idIndex) throws Exception {
        JSONArray arr = new JSONArray();
        for (String[] l : list) {
            arr.put(new JSONObject().put("id", l[idIndex]).put("name", l[idIndex + 1]));
        }
        return arr;
    }

    private static JSONObject ok(JSONArray result) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("errorID", 0).put("errorMessage", ""))
                .put("result", result);
    }
}
