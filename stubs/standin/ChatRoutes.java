package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in routes (not the real server) for the chat screens: avatar upload (api/savephoto; the
 * picture is kept by the file stand-in and becomes the user's icon) and the teacher's picture and
 * video library (ls_toPictureManage.do pages one type, from page 1, of those carrying any of the chosen
 * tags when some are chosen; ls_toFindPicture.do finds the pictures carrying any of the chosen tags). Seed
 * data: a few pictures and videos with tags.
 */
public final class ChatRoutes {

    /** User id -> address of the icon set through api/savephoto. */
    public static final Map<String, String> ICONS = new LinkedHashMap<String, String>();

    /** The user's icon address, "" when none was set. */
    public static String icon(String uid) {
        String icon = ICONS.get(uid);
        return icon == null ? "" : icon;
    }

    /** One picture or video of the library. */
    public static final class Media {
        public final String id, type, src, cover;
        public final List<String> tags;

        public Media(String id, String type, String src, String cover, String... tags) {
            this.id = id;
            this.type = type;
            this.src = src;
            this.cover = cover;
            this.tags = Arrays.asList(tags);
        }
    }

    public static final List<Media> LIBRARY = new ArrayList<Media>();

    static {
        LIBRARY.add(new Media("p1", "image", "image/p1.jpg", "", "11", "12"));
        LIBRARY.add(new Media("p2", "image", "image/p2.jpg", "", "12"));
        LIBRARY.add(new Media("v1", "video", "file/v1.mp4", "image/v1.jpg", "11"));
    }

    private ChatRoutes() {
    }

    private static JSONObject page(List<Media> items) throws Exception {
        JSONArray map = new JSONArray();
        for (Media m : items) {
            map.put(new JSONObject().put("id", m.id).put("src", m.src).put("relatedId", m.cover)
                    .put("tagCount", m.tags.size()));
        }
        return new JSONObject().put("error", new JSONObject().put("errorID", 0).put("errorMessage", ""))
                .put("result", new JSONArray().put(new JSONObject().put("resultMap", map)));
    }

    private static List<String> chosen(HttpStandIn.Request req) {
        List<String> chosen = new ArrayList<String>();
        for (Map.Entry<String, String> p : req.params.entrySet()) {
            if (p.getKey().endsWith("IdsAndNames") || p.getKey().endsWith("IdAndNames")) {
                for (String t : p.getValue().split(",")) {
                    if (t.contains("@")) {
                        chosen.add(t.substring(0, t.indexOf('@')));
                    }
                }
            }
        }
        return chosen;
    }

    public static void install(final HttpStandIn s) {
        s.route("/api/savephoto", req -> {
            String uid = req.param("uid");
            byte[] data = req.file("iconfile");
            if (uid == null || data == null || data.length == 0) {
                return new JSONObject().put("success", false).put("message", "上传失败");
            }
            String type = req.param("icontype", "jpg");
            String icon = s.baseUrl() + "postdata/" + FileRoutes.store("icon", data, "." + type.replace(".", ""));
            ICONS.put(uid, icon);
            return new JSONObject().put("success", true).put("message", "上传成功").put("icon", icon);
        });

        s.route("/api/ls_toPictureManage.do", req -> {
            String type = req.param("type", "image");
            int curr = Integer.parseInt(req.param("curr", "1")) - 1; // pages count from 1
            int limit = Integer.parseInt(req.param("limit", "18"));
            List<String> chosen = chosen(req);
            List<Media> of = new ArrayList<Media>();
            for (Media m : LIBRARY) {
                if (m.type.equals(type) && (chosen.isEmpty() || !java.util.Collections.disjoint(m.tags, chosen))) {
                    of.add(m);
                }
            }
            return page(of.subList(Math.min(curr * limit, of.size()), Math.min((curr + 1) * limit, of.size())));
        });

        // Chosen tags come as "id@name," lists in several parameters.
        s.route("/api/ls_toFindPicture.do", req -> {
            List<String> chosen = chosen(req);
            List<Media> found = new ArrayList<Media>();
            for (Media m : LIBRARY) {
                if ("image".equals(m.type) && !java.util.Collections.disjoint(m.tags, chosen)) {
                    found.add(m);
                }
            }
            return page(found);
        });
    }
}
