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
 * Routes of the PDF module on the HTTP stand-in (not the real server): workflow documents (their
 * data, their PDF, saving and sending them to the next step, ending, sending back, forwarding by
 * mail or into chats through the IM stand-in) and the leave / work-diary forms. One store of
 * documents: the seeded one here and those the task centre (OaRoutes) lists; what the app sends
 * is kept in memory and read back. Keys are the exact paths under the OA config's bases.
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
    /** Saved form fields ("trueform") per document id / form id. */
    public static final Map<String, JSONArray> trueform = Collections.synchronizedMap(new LinkedHashMap<String, JSONArray>());
    /** Documents by process id: instanceId, title, isDoEnd ("1": the step can be ended). */
    public static final Map<String, JSONObject> DOCS = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    /** Every upload the app made (its JSON, with "path" set to the route it went to). */
    public static final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The routes that handle a document. */
    private static final List<String> HANDLING = java.util.Arrays.asList("table_saveElementAndSendNextForMobile.do",
            "table_endForMobile.do", "table_saveForChildMoblie.do", "table_endForChildMobile.do", "table_doSendBack.do");

    private PdfRoutes() {
    }

    static {
        document(PROCESS_ID, INSTANCE_ID, TITLE, false);
    }

    /** Adds a document to the store. */
    public static void document(String processId, String instanceId, String title, boolean canEnd) {
        try {
            DOCS.put(processId, new JSONObject().put("instanceId", instanceId).put("title", title).put("isDoEnd", canEnd ? "1" : "0"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A document's form: one text field (the opinion) with what was saved into it. */
    private static JSONArray form(String key) throws Exception {
        if (trueform.containsKey(key)) {
            return trueform.get(key);
        }
        return new JSONArray().put(new JSONObject().put("id", "opinion").put("name", "意见").put("type", "text").put("x", 100)
                .put("y", 300).put("width", 400).put("height", 80).put("value", "").put("values", new JSONArray())
                .put("nodeId", NODE_ID).put("nodeName", "拟稿").put("urlHeight", 0).put("urlWidth", 0).put("page", 0));
    }

    public static void install(final HttpStandIn s) {
        // data of a workflow document (processId in the posted JSON)
        s.route("/workflow/table_getAllTrueJson.do", req -> {
            JSONObject in = new JSONObject(new String(req.body, "UTF-8"));
            String processId = in.optString("processId");
            JSONObject doc = DOCS.get(processId);
            if (doc == null) {
                return "{}";
            }
            JSONObject out = new JSONObject();
            out.put("truepaper", truepaper.containsKey(processId) ? truepaper.get(processId) : emptyPaper());
            out.put("trueform", form(processId));
            out.put("isDoEnd", doc.getString("isDoEnd"));
            JSONArray comments = new JSONArray();
            for (String c : new String[]{"同意", "已阅", "请办理"}) {
                comments.put(new JSONObject().put("value", c));
            }
            out.put("personalComment", comments);
            out.put("processUrl", "");
            out.put("needFj", "0");
            out.put("msgInfo", "");
            out.put("isOver", String.valueOf(isSent(doc.getString("instanceId"), null)));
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
        s.route("/functions/mobileTrue_messageTrueShow_App.do", req -> {
            String key = req.param("type", "") + "/" + req.param("trueid", "");
            JSONObject out = new JSONObject();
            out.put("truepaper", truepaper.containsKey(key) ? truepaper.get(key) : emptyPaper());
            out.put("trueform", trueform.containsKey(key) ? trueform.get(key) : new JSONArray());
            out.put("pdfurl", s.baseUrl() + "word/pdf/" + req.param("type", "form") + ".pdf");
            out.put("other", new JSONObject().put("trueid", req.param("trueid", "")));
            return out;
        });
        s.route("/functions/mobileTrue_messageTrueSubmit_App.do", req -> {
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
            keep(json, other.optString("type") + "/" + other.optString("trueid"));
            return "ok";
        });
        // send to the next step / end; a document already sent answers "repeat"
        HttpStandIn.Route send = req -> {
            JSONObject json = readUpload(req.body, req.path.substring(req.path.lastIndexOf('/') + 1));
            String instanceId = instanceOf(json);
            if (isSent(instanceId, json)) {
                json.put("refused", "repeat");
                return "repeat";
            }
            JSONObject other = json.optJSONObject("other");
            if (other != null && other.has("processId")) {
                keep(json, other.getString("processId"));
            }
            // handled: the task leaves the pending list
            OaRoutes.handleTask(instanceId);
            return "success";
        };
        s.route("/workflow/table_saveElementAndSendNextForMobile.do", send);
        s.route("/workflow/table_endForMobile.do", send);
        s.route("/workflow/table_saveForChildMoblie.do", send);
        s.route("/workflow/table_endForChildMobile.do", send);
        // send back to an earlier step: the document leaves this user's pending list
        s.route("/workflow/table_doSendBack.do", req -> {
            JSONObject q = new JSONObject(new String(req.body, "UTF-8"));
            q.put("path", "table_doSendBack.do");
            uploads.add(q);
            if (q.optString("nodeId").isEmpty() || !DOCS.containsKey(q.optString("processId"))) {
                q.put("refused", "no node");
                return "fail";
            }
            OaRoutes.handleTask(q.optString("instanceId"));
            return "success";
        });
        // the people to send a step to, as a picker page
        s.route("/workflow/table_toAndroidDepartmentJsp.do", req -> {
            StringBuilder page = new StringBuilder("<html><body><h4>" + req.param("nodeId", "") + "</h4><ul>");
            for (Map.Entry<String, String> p : OaRoutes.PEOPLE.entrySet()) {
                page.append("<li data-id=\"").append(p.getKey()).append("\">").append(p.getValue()).append("</li>");
            }
            return page.append("</ul></body></html>").toString();
        });
        // forward a document into chats: each chat gets a message through the IM stand-in
        s.route("/workflow/table_getPdfPathForChatMobile.do", req -> {
            JSONObject json = readUpload(req.body, "table_getPdfPathForChatMobile.do");
            JSONObject other = json.optJSONObject("other");
            JSONArray chats = other == null ? null : other.optJSONArray("chatId");
            if (chats == null || chats.length() == 0 || chats.optString(0).isEmpty()) {
                json.put("refused", "no chat");
                return "fail";
            }
            JSONObject doc = DOCS.get(other.optString("processId"));
            String text = (doc == null ? "" : doc.getString("title")) + " " + s.baseUrl() + "word/pdf/" + other.optString("processId") + ".pdf";
            for (int i = 0; i < chats.length(); i++) {
                chat(other.optString("userid", other.optString("userId")), chats.getString(i), other.optInt("chatType"), text);
            }
            return "success";
        });
        // forward a document by mail: the picked people get it in their inboxes, the PDF attached
        s.route("/workflow/table_getPdfPathForMailMobile.do", req -> {
            JSONObject json = readUpload(req.body, "table_getPdfPathForMailMobile.do");
            JSONObject other = json.optJSONObject("other");
            JSONObject doc = other == null ? null : DOCS.get(other.optString("processId"));
            if (doc == null || other.optString("userIds").isEmpty()) {
                json.put("refused", "no document or people");
                return "fail";
            }
            String path = "upload/mail/doc/" + other.getString("processId") + ".pdf";
            OaRoutes.MAIL_FILES.put(path, pdf(PAGES));
            JSONArray to = new JSONArray();
            String[] ids = other.getString("userIds").split(";");
            String[] names = other.optString("userNames").split(";");
            for (int i = 0; i < ids.length; i++) {
                to.put(new JSONObject().put("id", ids[i]).put("name", i < names.length ? names[i] : ids[i]));
            }
            OaRoutes.fileMail(other.optString("userId"), doc.getString("title"), "<p>" + doc.getString("title") + "</p>", to,
                    new JSONArray(), new JSONArray(), new JSONArray().put(new JSONObject().put("name", doc.getString("title") + ".pdf")
                            .put("size", OaRoutes.MAIL_FILES.get(path).length).put("url", path)));
            return "success";
        });
        // the PDFs (generated: PAGES blank A4 pages with a frame)
        s.route("/word/pdf/*", req -> pdf(PAGES));
    }

    /** Keeps an upload's handwriting and form under the document / form key. */
    private static void keep(JSONObject json, String key) throws Exception {
        if (json.optJSONObject("truepaper") != null) {
            truepaper.put(key, json.getJSONObject("truepaper"));
        }
        if (json.optJSONArray("trueform") != null) {
            trueform.put(key, json.getJSONArray("trueform"));
        }
    }

    /** Delivers a text message from a user into a user (0) or group (1) chat on the IM stand-in. */
    private static void chat(String from, String to, int chatType, String text) throws Exception {
        ImStandIn x = ImStandIn.start();
        java.util.Collection<String> members = chatType == ImStandIn.CHAT_GROUP && x.groups.containsKey(to)
                ? x.groups.get(to).members : java.util.Collections.singletonList(to);
        for (String member : members) {
            if (member.equals(from)) {
                continue;
            }
            ImStandIn.Msg m = new ImStandIn.Msg();
            m.chatType = chatType;
            m.src = from;
            m.srcName = OaRoutes.PEOPLE.containsKey(from) ? OaRoutes.PEOPLE.get(from) : from;
            m.dst = chatType == ImStandIn.CHAT_GROUP ? to : member;
            m.type = ImStandIn.MSG_TEXT;
            m.text = text;
            m.font = new Object[]{"宋体", 12, 0};
            m.id = x.newId("pdf");
            ImHandlers.store(x, m);
            x.user(member).pending.add(m);
            if (chatType == ImStandIn.CHAT_GROUP) {
                x.send(member, "OnGroupMessage3", m.dst, m.src, m.type, m.time, m.text, m.font, m.id, false);
            } else {
                x.send(member, "OnUserMessage", m.dst, m.src, m.type, m.time, m.text, m.font, m.id);
            }
        }
    }

    /** The workflow instance an upload is for (the app sends it in "other"; a send-back at the top). */
    private static String instanceOf(JSONObject upload) {
        JSONObject other = upload.optJSONObject("other");
        return other == null ? upload.optString("instanceId") : other.optString("instanceId", other.optString("finstanceId"));
    }

    /** Handwriting of a document nobody has written on yet. */
    private static JSONObject emptyPaper() throws Exception {
        return new JSONObject().put("pages", new JSONArray());
    }

    /** Whether an upload handled its document (sent it on, ended it, sent it back); forwarding doesn't. */
    private static boolean handles(JSONObject upload) {
        return HANDLING.contains(upload.optString("path"));
    }

    /** Whether an upload other than {@code except} handled the instance. */
    private static boolean isSent(String instanceId, JSONObject except) {
        for (JSONObject u : snapshot()) {
            if (u != except && !u.has("refused") && handles(u) && instanceId.equals(instanceOf(u))) {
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
