package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (not the real server) for class dynamics and the teacher's album: the
 * students of each class (seed data), pictures and videos uploaded under "pics" (each file kept
 * and served back), the students tagged on each picture (ls_saveTags.do), and the dynamics saved
 * with the pictures they carry. Every answer is {error:{errorID, errorMessage}, result}.
 */
public final class DynamicRoutes {

    private static final String API = "/api/";

    /** One uploaded picture or video. */
    public static final class Picture {
        public final String id, teacherId, classId, type;
        public final byte[] bytes;
        /** students tagged on it */
        public final List<String> studentIds = new ArrayList<String>();

        Picture(String id, String teacherId, String classId, String type, byte[] bytes) {
            this.id = id;
            this.teacherId = teacherId;
            this.classId = classId;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** classId -> {studentId, studentName} */
    public static final Map<String, List<String[]>> STUDENTS = new LinkedHashMap<String, List<String[]>>();
    public static final Map<String, Picture> PICTURES = new LinkedHashMap<String, Picture>();
    /** saved dynamics: the "param" object as posted, with its id */
    public static final List<JSONObject> DYNAMICS = new ArrayList<JSONObject>();

    static {
        STUDENTS.put("c1", new ArrayList<String[]>(Arrays.<String[]>asList(new String[]{"st1", "小明"}, new String[]{"st2", "小红"})));
        STUDENTS.put("c2", new ArrayList<String[]>(Arrays.<String[]>asList(new String[]{"st3", "小刚"})));
    }

    private DynamicRoutes() {
    }

    public static void install(HttpStandIn s) {
        s.route(API + "ls_getStudentListByClassId.do", r -> {
            JSONArray result = new JSONArray();
            List<String[]> students = STUDENTS.get(r.param("classId", ""));
            for (String[] st : students == null ? new ArrayList<String[]>() : students) {
                result.put(new JSONObject().put("studentId", st[0]).put("studentName", st[1]));
            }
            return answer(result);
        });
        // pictures tagged with any of the students (comma-joined)
        s.route(API + "ls_getStudentJrdtPic.do", r -> {
            JSONArray result = new JSONArray();
            for (Picture p : tagged(r.param("studentId", ""), "")) {
                result.put(new JSONObject().put("id", p.id).put("src", src(p)).put("studentIds", join(p.studentIds)));
            }
            return answer(result);
        });
        // ids of the pictures of studentId that none of studentIds (kept students) is tagged on
        s.route(API + "ls_deleteJrdtPicByStudentId.do", r -> {
            JSONArray result = new JSONArray();
            for (Picture p : tagged(r.param("studentId", ""), r.param("studentIds", ""))) {
                result.put(p.id);
            }
            return answer(result);
        });
        s.route(API + "ls_uploadJrdt.do", r -> {
            JSONArray result = new JSONArray();
            for (Picture p : upload(r)) {
                result.put(new JSONObject().put("picId", p.id).put("localPath", src(p)).put("type", p.type)
                        .put("relatedId", p.type.equals("video") ? src(p) : ""));
            }
            return result.length() == 0 ? error("没有文件") : answer(result);
        });
        s.route(API + "ls_upload.do", r -> {
            JSONArray result = new JSONArray();
            for (Picture p : upload(r)) {
                result.put(new JSONObject().put("id", p.id).put("src", src(p))
                        .put("relatedId", p.type.equals("video") ? src(p) : "").put("tag", new JSONArray()));
            }
            return result.length() == 0 ? error("没有文件") : answer(result);
        });
        s.route(API + "ls_saveDynamic.do", r -> {
            JSONObject d = new JSONObject(r.param("param", "{}"));
            if (d.optString("content").isEmpty() || d.optString("creatorId").isEmpty()) {
                return error("内容不能为空");
            }
            for (String id : d.optString("picIds").split(",")) {
                if (!id.isEmpty() && !PICTURES.containsKey(id)) {
                    return error("图片不存在");
                }
            }
            synchronized (DYNAMICS) {
                d.put("id", d.optString("dyId").isEmpty() ? "d" + (DYNAMICS.size() + 1) : d.getString("dyId"));
                DYNAMICS.add(d);
            }
            return answer(new JSONArray().put(d.getString("id")));
        });
        // the teacher's album, newest first, page curr (from 1) of limit
        s.route(API + "ls_picList.do", r -> {
            List<Picture> mine = new ArrayList<Picture>();
            synchronized (PICTURES) {
                for (Picture p : PICTURES.values()) {
                    if (p.teacherId.equals(r.param("teacherId")) && p.type.equals("image")) {
                        mine.add(0, p);
                    }
                }
            }
            int limit = Integer.parseInt(r.param("limit", "18"));
            int from = Math.max(0, Integer.parseInt(r.param("curr", "1")) - 1) * limit;
            JSONArray result = new JSONArray();
            for (int i = from; i < Math.min(from + limit, mine.size()); i++) {
                result.put(new JSONObject().put("picId", mine.get(i).id).put("src", src(mine.get(i))));
            }
            return answer(result);
        });
        // param: [{picId, stuIdsAndNames, tagIdsAndNames, ...: "id@name,id@name,"}]; the students
        // are kept on the picture, every tag also goes to the picture's labels (ls_toUpdateTag.do)
        s.route(API + "ls_saveTags.do", r -> {
            JSONArray pics = new JSONArray(r.param("param", "[]"));
            for (int i = 0; i < pics.length(); i++) {
                JSONObject o = pics.getJSONObject(i);
                Picture p = PICTURES.get(o.optString("picId"));
                if (p == null) {
                    return error("图片不存在");
                }
                for (String category : new String[]{"stuIdsAndNames", "tagIdsAndNames", "msIdAndNames",
                        "nlzbIdAndNames", "lcbIdAndNames", "jrdtIdAndNames"}) {
                    for (String pair : o.optString(category).split(",")) {
                        int at = pair.indexOf('@');
                        if (at <= 0) {
                            continue;
                        }
                        if (category.equals("stuIdsAndNames") && !p.studentIds.contains(pair.substring(0, at))) {
                            p.studentIds.add(pair.substring(0, at));
                        }
                        WorkGroupRoutes.addTag(p.id, pair.substring(0, at), pair.substring(at + 1), category);
                    }
                }
            }
            return answer(new JSONArray());
        });
        // the files, at the path the app joins to its API address
        s.route(API + "album/dynamic/*", r -> {
            Picture p = PICTURES.get(r.path.substring(r.path.lastIndexOf('/') + 1));
            return p == null ? "" : p.bytes;
        });
    }

    /** Keeps every file uploaded under "pics". */
    private static List<Picture> upload(HttpStandIn.Request r) {
        List<Picture> added = new ArrayList<Picture>();
        List<byte[]> files = r.files.get("pics");
        if (r.param("teacherId", "").isEmpty() || files == null) {
            return added;
        }
        synchronized (PICTURES) {
            for (byte[] f : files) {
                boolean video = f.length > 8 && new String(f, 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1).equals("ftyp");
                Picture p = new Picture("pic" + (PICTURES.size() + 1), r.param("teacherId"), r.param("classId", ""),
                        video ? "video" : "image", f);
                PICTURES.put(p.id, p);
                added.add(p);
            }
        }
        return added;
    }

    /** Pictures tagged with one of the students and with none of the kept ones. */
    private static List<Picture> tagged(String students, String kept) {
        List<String> ids = Arrays.asList(students.split(","));
        List<String> keep = Arrays.asList(kept.split(","));
        List<Picture> out = new ArrayList<Picture>();
        synchronized (PICTURES) {
            for (Picture p : PICTURES.values()) {
                boolean hit = false;
                for (String st : p.studentIds) {
                    if (keep.contains(st)) {
                        hit = false;
                        break;
                    }
                    hit |= ids.contains(st);
                }
                if (hit) {
                    out.add(p);
                }
            }
        }
        return out;
    }

    /** a picture's path, relative to the API address as the app reads it */
    private static String src(Picture p) {
        return "album/dynamic/" + p.id;
    }

    private static String join(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            sb.append(id).append(',');
        }
        return sb.toString();
    }

    private static JSONObject answer(JSONArray result) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("errorID", 0).put("errorMessage", ""))
                .put("result", result);
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("errorID", 1).put("errorMessage", message))
                .put("result", new JSONArray());
    }
}
