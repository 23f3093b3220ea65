package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in routes (not the real server) for the file server: uploads to {@code file/postdata}
 * (multipart "attachment", or the raw request body), kept in memory and served back at
 * {@code postdata/<type>/<name>}. The answer to an upload is "path||..." as the app's parsers read
 * it:
 * image/notify_img "name||name" (thumb||big), sound "name||other" (the length the app sent),
 * file "name||original name||size" (other carries "original name||size", or "1" for a video).
 */
public final class FileRoutes {

    /** Stored files: name -> bytes. */
    public static final Map<String, byte[]> FILES = new LinkedHashMap<String, byte[]>();
    /** Every upload, in order: "type|name|size". */
    public static final java.util.List<String> UPLOADS = new CopyOnWriteArrayList<String>();

    private static final AtomicInteger SEQ = new AtomicInteger();
    private static HttpStandIn server;

    private FileRoutes() {
    }

    public static void install(final HttpStandIn s) {
        server = s;
        s.route("/file/postdata", req -> {
            String type = req.param("type", "file");
            String other = req.param("other", "");
            java.util.List<byte[]> all = new java.util.ArrayList<byte[]>();
            for (java.util.List<byte[]> field : req.files.values()) {
                all.addAll(field);
            }
            byte[] data = all.isEmpty() ? req.body : all.get(0);
            String ext = "image".equals(type) || "notify_img".equals(type) ? ".jpg" : "sound".equals(type) ? ".amr" : "";
            String original = null;
            int sep = other.lastIndexOf("||");
            if ("file".equals(type) && sep > 0) {
                original = other.substring(0, sep);
                int dot = original.lastIndexOf('.');
                ext = dot >= 0 ? original.substring(dot) : "";
            }
            String name = store(type, data, ext);
            for (byte[] more : all.subList(Math.min(1, all.size()), all.size())) {
                store(type, more, ext); // every file of the upload is kept; the answer names the first
            }
            if ("sound".equals(type)) {
                return name + "||" + other;
            } else if ("file".equals(type)) {
                return name + "||" + (original != null ? original : name) + "||" + data.length;
            }
            return name + "||" + name;
        });
    }

    /** Keeps the bytes under a new name and serves them at postdata/name. */
    public static synchronized String store(String type, byte[] data, String ext) {
        String name = type + "/" + type + SEQ.incrementAndGet() + ext;
        FILES.put(name, data);
        UPLOADS.add(type + "|" + name + "|" + data.length);
        final String key = name;
        server.route("/postdata/" + name, req -> FILES.containsKey(key) ? FILES.get(key)
                : "".getBytes(StandardCharsets.UTF_8));
        return name;
    }
}
