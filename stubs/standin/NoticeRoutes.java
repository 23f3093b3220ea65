package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in routes (not the real server) for the notices: the list of notices sent to a teacher
 * (the same notices whose summary MainRoutes' ls_getNoticeIndex.do gives), from memory.
 */
public final class NoticeRoutes {

    private NoticeRoutes() {
    }

    public static void install(HttpStandIn s) {
        s.route("/api/ls_getNoticeList.do", r -> {
            String teacherId = r.param("teacherId", "");
            JSONObject error = new JSONObject().put("errorID", 0).put("errorMessage", "");
            JSONArray result = new JSONArray();
            if (!MainRoutes.PROFILES.containsKey(teacherId)) {
                error.put("errorID", 1).put("errorMessage", "用户不存在");
            } else {
                List<JSONObject> list = MainRoutes.NOTICES.get(teacherId);
                if (list != null) {
                    for (JSONObject n : list) {
                        result.put(new JSONObject().put("noticeType", n.getString("noticeType"))
                                .put("content", n.getString("replyContent")).put("sendTime", n.getString("replyTime"))
                                .put("senderName", n.getString("senderName")).put("isRead", n.getString("isRead")));
                    }
                }
            }
            return new JSONObject().put("error", error).put("result", result);
        });
    }
}
