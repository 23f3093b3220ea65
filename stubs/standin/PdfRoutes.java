package standin;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes of part pdf-sign on the HTTP stand-in (not the real server): workflow documents (their
 * data, their PDF, saving and sending them to the next step) and the leave / work-diary forms.
 * Documents are seeded here; what the app sends is kept in memory and read back.
 */
public final class PdfRoutes {

    /** A seeded workflow document waiting to be handled. */
    public static final String PROCESS_ID = "P1001";
    public static final String INSTANCE_ID = "I1001";
    public static final String WORKFLOW_ID = "W1";
    public static final String NODE_ID = "N1";
    public static final String FORM_ID = "F1";
    public static final String TITLE = "关于年度预算的请示";
    /** Pages of every served PDF. */
    public static final int PAGES = 2;

    /** Saved handwriting ("truepaper") per document id / form id. */
    public static final Map<String, JSONObject> truepaper = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    /** Every upload the app made (its JSON, with "path" set to the route it went to). */
    public static final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<JSONObject>());

    private PdfRoutes() {
    }

    public static void install(final HttpStandIn s) {
        // data of a workflow document (processId in the posted JSON)
        s.route("table_getAllTrueJson.do", req -> {
            JSONObject in = new JSONObject(new String(req.body, "UTF-8"));
            String processId = in.optString("processId");
            if (!PROCESS_ID.equals(processId)) {
                return "{}";
            }
            JSONObject out = new JSONObject();
            out.put("truepaper", truepaper.containsKey(processId) ? truepaper.get(processId) : emptyPaper());
            out.put("trueform", new JSONArray());
            JSONArray comments = new JSONArray();
            for (String c : new String[]{"同意", "已阅", "请办理"}) {
                comments.put(new JSONObject().put("value", c));
            }
            out.put("personalComment", comments);
            out.put("processUrl", "");
            out.put("needFj", "0");
            out.put("msgInfo", "");
            out.put("isOver", String.valueOf(isSent(in.optString("instanceId"))));
            out.put("lastStep", "0");
            out.put("routeType", "1");
            out.put("backNodeList", new JSONArray().put(new JSONObject().put("nodeId", "N0").put("nodeName", "拟稿")).toString());
            out.put("pdfurl", s.baseUrl() + "word/pdf/" + processId + ".pdf");
            // the steps it can go to next
            out.put("nodeInfoList", new JSONArray()
                    .put(new JSONObject().put("nodeId", "N2").put("nodeName", "部门审核").put("routeType", "1").put("operate", "0").put("formId", FORM_ID))
                    .put(new JSONObject().put("nodeId", "").put("nodeName", "完成办理").put("routeType", "").put("operate", "1").put("formId", FORM_ID)));
            out.put("childList", new JSONArray());
            out.put("other", new JSONObject());
            return out;
        });
        // leave request / work diary form: its saved data and the PDF to write on
        s.route("mobileTrue_messageTrueShow_App.do", req -> {
            String key = req.param("type", "") + "/" + req.param("trueid", "");
            JSONObject out = new JSONObject();
            out.put("truepaper", truepaper.containsKey(key) ? truepaper.get(key) : emptyPaper());
            out.put("trueform", new JSONArray());
            out.put("pdfurl", s.baseUrl() + "word/pdf/" + req.param("type", "form") + ".pdf");
            out.put("other", new JSONObject().put("trueid", req.param("trueid", "")));
            return out;
        });
        s.route("mobileTrue_messageTrueSubmit_App.do", req -> {
            JSONObject json = readUpload(req.body, "mobileTrue_messageTrueSubmit_App.do");
            JSONObject other = json.optJSONObject("other");
            if (other == null) {
                return "fail";
            }
            // one work diary a day and user
            if ("worklog".equals(other.optString("type")) && "submit".equals(other.optString("state"))) {
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                for (JSONObject u : snapshot()) {
                    JSONObject o = u.optJSONObject("other");
                    if (u != json && !u.has("refused") && o != null && "worklog".equals(o.optString("type")) && "submit".equals(o.optString("state"))
                            && o.optString("userid").equals(other.optString("userid")) && today.equals(u.optString("day"))) {
                        json.put("refused", "exist");
                        return "exist";
                    }
                }
            }
            json.put("day", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            if (json.has("truepaper")) {
                truepaper.put(other.optString("type") + "/" + other.optString("trueid"), json.getJSONObject("truepaper"));
            }
            return "ok";
        });
        // send to the next step / end; a document already sent answers "repeat"
        HttpStandIn.Route send = req -> {
            boolean sent = false;
            JSONObject json = readUpload(req.body, req.path.substring(req.path.lastIndexOf('/') + 1));
            String instanceId = instanceOf(json);
            synchronized (uploads) {
                for (JSONObject u : uploads) {
                    if (u != json && !u.has("refused") && u.optString("path").startsWith("table_") && instanceId.equals(instanceOf(u))) {
                        sent = true;
                    }
                }
            }
            if (sent) {
                json.put("refused", "repeat");
                return "repeat";
            }
            JSONObject paper = json.optJSONObject("truepaper");
            JSONObject other = json.optJSONObject("other");
            if (paper != null && other != null && other.has("processId")) {
                truepaper.put(other.getString("processId"), paper);
            }
            return "success";
        };
        s.route("table_saveElementAndSendNextForMobile.do", send);
        s.route("table_endForMobile.do", send);
        s.route("table_saveForChildMoblie.do", send);
        s.route("table_endForChildMobile.do", send);
        // forward a document into chats: the chats it went to are kept with the upload
        s.route("table_getPdfPathForChatMobile.do", req -> {
            JSONObject json = readUpload(req.body, "table_getPdfPathForChatMobile.do");
            JSONObject other = json.optJSONObject("other");
            JSONArray chats = other == null ? null : other.optJSONArray("chatId");
            if (chats == null || chats.length() == 0 || chats.optString(0).isEmpty()) {
                json.put("refused", "no chat");
                return "fail";
            }
            return "success";
        });
        // the PDFs (generated: PAGES blank A4 pages with a frame)
        s.route("word/pdf/", req -> pdf(PAGES));
        for (String name : new String[]{PROCESS_ID, "message", "worklog", "form"}) {
            s.route("word/pdf/" + name + ".pdf", req -> pdf(PAGES));
        }
    }

    /** The workflow instance an upload is for (the app sends it in "other"). */
    private static String instanceOf(JSONObject upload) {
        JSONObject other = upload.optJSONObject("other");
        return other == null ? "" : other.optString("instanceId", other.optString("finstanceId"));
    }

    /** Handwriting of a document nobody has written on yet. */
    private static JSONObject emptyPaper() throws Exception {
        return new JSONObject().put("pages", new JSONArray());
    }

    private static boolean isSent(String instanceId) {
        for (JSONObject u : snapshot()) {
            if (!u.has("refused") && u.optString("path").startsWith("table_") && instanceId.equals(instanceOf(u))) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> snapshot() {
        synchronized (uploads) {
            return new ArrayList<JSONObject>(uploads);
        }
    }

    /**
     * The app's upload body: a 4-byte big-endian length, that many bytes of URL-encoded JSON,
     * then the new attachments' bytes. The JSON is recorded in {@link #uploads}.
     */
    private static JSONObject readUpload(byte[] body, String path) throws Exception {
        int len = ((body[0] & 0xff) << 24) | ((body[1] & 0xff) << 16) | ((body[2] & 0xff) << 8) | (body[3] & 0xff);
        String text = URLDecoder.decode(new String(body, 4, len, "UTF-8"), "UTF-8");
        JSONObject json = new JSONObject(text);
        json.put("path", path);
        json.put("attachBytes", body.length - 4 - len);
        uploads.add(json);
        return json;
    }

    /** A PDF of the given number of blank A4 pages with a frame. */
    public static byte[] pdf(int pages) throws Exception {
        PDDocument doc = new PDDocument();
        for (int i = 0; i < pages; i++) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            PDPageContentStream cs = new PDPageContentStream(doc, page);
            cs.addRect(50, 50, 495, 742);
            cs.moveTo(50, 700);
            cs.lineTo(545, 700);
            cs.stroke();
            cs.close();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out);
        doc.close();
        return out.toByteArray();
    }
}
