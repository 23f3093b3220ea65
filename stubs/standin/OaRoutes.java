/*
 * Answers the OA module's HTTP paths from in-memory maps and lists, which a static initializer
 * seeds when the class loads; a failure while seeding is rethrown as an IllegalStateException.
 * Each handler takes its input either from request parameters or from the JSON body read by body,
 * which gives an empty object when the text does not start with a brace; the notice, mail, task
 * and diary lists are paged ten at a time. State is shared across routes. fileMail puts a read
 * copy of a mail in the sender's sent folder and unread copies in the inbox of each person named
 * in to, cc and bcc, while the delete, restore and remove routes act only on the logged-in user's
 * mailbox. moveTask shifts a task between lists: handleTask sends to-do or batch tasks to done,
 * and the recall route brings a done task back to to-do. Schedules are kept per user and chosen by
 * comparing their yyyy-MM-dd day prefixes.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in routes (not the real server) for the OA module: its menu, notices, mail, task
 * centre, schedules, diaries, cloud files, contacts, attendance, feedback, password change and
 * the version file, answered from the data kept here (seeded for the user LoginRoutes seeds, JSON
 * bodies as the OA screens post them). Keys are the exact paths under the OA config's bases.
 */
public final class OaRoutes {

    private OaRoutes() {
    }

    /** Notices: id, title, author, date; the ids a user has read. */
    public static final List<JSONObject> NOTICES = new ArrayList<JSONObject>();
    public static final Map<String, List<String>> READ_NOTICES = new LinkedHashMap<String, List<String>>();
    /** Mailboxes by user id: folder type (0 inbox, 1 sent, 3 trash) to mails in the list's own form. */
    public static final Map<String, Map<Integer, List<JSONObject>>> BOXES = new LinkedHashMap<String, Map<Integer, List<JSONObject>>>();
    /** The logged-in user's mailbox. */
    public static final Map<Integer, List<JSONObject>> MAILS = box(LoginRoutes.UID);
    public static final Map<String, String> MAIL_BODIES = new LinkedHashMap<String, String>();
    /** Per mail id: its "to", "cc", "bcc" and "attachments" as the detail answers them. */
    public static final Map<String, JSONObject> MAIL_PARTS = new LinkedHashMap<String, JSONObject>();
    /** Mails saved (sent) through mail4m_saveMail.do, as posted. */
    public static final List<JSONObject> SENT = new ArrayList<JSONObject>();
    /** Uploaded mail attachments by their server path. */
    public static final Map<String, byte[]> MAIL_FILES = new LinkedHashMap<String, byte[]>();
    /** People the mail picker offers: id to name. */
    public static final Map<String, String> PEOPLE = new LinkedHashMap<String, String>();
    /** Workflow tasks to do (type 0), done (type 1) and to do in a batch (type 14); the favourites by instance id. */
    public static final Map<Integer, List<JSONObject>> TASKS = new LinkedHashMap<Integer, List<JSONObject>>();
    public static final List<String> FAVOURITES = new ArrayList<String>();
    /** Attendance: next button per user (mcheck, ncheck, echeck, done); feedback received. */
    public static final Map<String, String> CHECK_STATE = new LinkedHashMap<String, String>();
    public static final List<JSONObject> FEEDBACK = new ArrayList<JSONObject>();
    /** Schedules by user id, in the server's form ("time" yyyy-MM-dd HH:mm:ss). */
    public static final Map<String, List<JSONObject>> SCHEDULES = new LinkedHashMap<String, List<JSONObject>>();
    /** Work diaries by user id, newest first (the new-style diary's fields). */
    public static final Map<String, List<JSONObject>> DIARIES = new LinkedHashMap<String, List<JSONObject>>();
    /** The file in the top personal cloud folder. */
    public static final byte[] CLOUD_FILE = "本周工作计划：完成年度总结。".getBytes(StandardCharsets.UTF_8);
    /** Cloud folders by "folderType/folderId" ({"folder": [...], "file": [...]}); files by path. */
    public static final Map<String, JSONObject> FOLDERS = new LinkedHashMap<String, JSONObject>();
    public static final Map<String, byte[]> CLOUD_FILES = new LinkedHashMap<String, byte[]>();
    /** Comments by diary id; personal address books by user id. */
    public static final Map<String, List<JSONObject>> COMMENTS = new LinkedHashMap<String, List<JSONObject>>();
    public static final Map<String, JSONArray> PERSONAL = new LinkedHashMap<String, JSONArray>();

    static {
        try {
            seed();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void seed() throws Exception {
        NOTICES.add(new JSONObject().put("id", "n1").put("title", "关于国庆放假的通知").put("author", "办公室").put("date", "2026-09-28"));
        NOTICES.add(new JSONObject().put("id", "n2").put("title", "年度考核工作安排").put("author", "人事处").put("date", "2026-11-02"));
        NOTICES.add(new JSONObject().put("id", "n3").put("title", "消防演练通知").put("author", "保卫处").put("date", "2026-12-01"));
        PEOPLE.put(LoginRoutes.UID, LoginRoutes.REALNAME);
        PEOPLE.put("2001", "李主任");
        PEOPLE.put("2002", "王工");
        PEOPLE.put("2003", "赵科长");
        mail(0, "m1", "下周例会安排", "请各部门准备汇报材料", "0", "2001", "李主任");
        mail(0, "m2", "项目进度", "附件为本月进度表", "1", "2002", "王工");
        mail(3, "m3", "旧通知", "已作废", "1", "2003", "赵科长");
        TASKS.put(0, new ArrayList<JSONObject>());
        TASKS.put(1, new ArrayList<JSONObject>());
        TASKS.put(14, new ArrayList<JSONObject>());
        task(0, "i1", "关于采购办公设备的请示", "20");
        task(0, "i2", "年终总结报送", "21");
        task(1, "i3", "请假申请（已办）", "20");
        task(14, "i4", "关于召开安全会议的通知", "20");
        task(14, "i5", "办公用品领用登记", "21");
        TASKS.get(1).get(0).put("stepIndex", "1");
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        List<JSONObject> diaries = new ArrayList<JSONObject>();
        diaries.add(new JSONObject().put("id", "d2").put("time", "2026-12-16").put("submitTime", "2026-12-16 18:00")
                .put("content", "周二工作日志").put("log_content", "完成需求评审").put("content_formobile", "完成需求评审")
                .put("status", "1").put("isSubmit", "1"));
        diaries.add(new JSONObject().put("id", "d1").put("time", "2026-12-15").put("submitTime", "2026-12-15 18:00")
                .put("content", "周一工作日志").put("log_content", "整理周报").put("content_formobile", "整理周报")
                .put("status", "0").put("isSubmit", "1"));
        DIARIES.put(LoginRoutes.UID, diaries);
        schedule("s1", "部门例会", f.format(new java.util.Date(now + 86400000L)), "三楼会议室");
        schedule("s2", "项目评审", f.format(new java.util.Date(now + 3 * 86400000L)), "");
        cloud("1/-1", new JSONObject().put("folder_Index", 1).put("name", "项目资料").put("id", "f10").put("employeeGuid", LoginRoutes.UID),
                "工作计划.txt", "a1", "cloud/plan.txt", CLOUD_FILE);
        cloud("1/f10", null, "需求说明.txt", "a2", "cloud/f10/need.txt", "需求说明：一期上线。".getBytes(StandardCharsets.UTF_8));
        cloud("0/-1", new JSONObject().put("folder_Index", 1).put("name", "规章制度").put("id", "f20").put("employeeGuid", "2001"),
                "办公室通讯录.txt", "a3", "cloud/public/phones.txt", "办公室 025-88880001".getBytes(StandardCharsets.UTF_8));
        cloud("0/f20", null, "考勤制度.txt", "a4", "cloud/public/f20/rules.txt", "上班时间 9:00".getBytes(StandardCharsets.UTF_8));
        PERSONAL.put(LoginRoutes.UID, new JSONArray().put(new JSONObject().put("employeeMobile", "13900002222").put("employeeDepartment", "常用联系人")
                .put("employeePosition", "经理").put("employeeTabindex", 1).put("employeeHomePhone", "").put("employeeOffice", "")
                .put("employeeTelecomPhone", "").put("employeeTelecomPhoneShort", "").put("employeeSpellL", "chenjingli")
                .put("employeeIsleader", 0).put("employeeName", "陈经理")));
    }

    /** Adds a file (and a subfolder, if given) to the cloud folder "type/id". */
    private static void cloud(String key, JSONObject folder, String name, String id, String path, byte[] data) throws Exception {
        JSONObject f = new JSONObject().put("folder", new JSONArray()).put("file", new JSONArray());
        if (folder != null) {
            f.getJSONArray("folder").put(folder);
        }
        f.getJSONArray("file").put(new JSONObject().put("name", name).put("id", id).put("uploader", LoginRoutes.REALNAME)
                .put("size", String.valueOf(data.length)).put("uploadTime", "2026-12-01").put("path", path));
        FOLDERS.put(key, f);
        CLOUD_FILES.put("/functions/" + path, data);
    }

    /** A user's mailbox, made on first use. */
    public static synchronized Map<Integer, List<JSONObject>> box(String userId) {
        Map<Integer, List<JSONObject>> b = BOXES.get(userId);
        if (b == null) {
            BOXES.put(userId, b = new LinkedHashMap<Integer, List<JSONObject>>());
            for (int type : new int[]{0, 1, 3}) {
                b.put(type, new ArrayList<JSONObject>());
            }
        }
        return b;
    }

    /** A user's schedules, made on first use. */
    private static synchronized List<JSONObject> schedules(String userId) {
        List<JSONObject> list = SCHEDULES.get(userId);
        if (list == null) {
            SCHEDULES.put(userId, list = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>());
        }
        return list;
    }

    private static void schedule(String id, String content, String time, String remark) throws Exception {
        schedules(LoginRoutes.UID).add(new JSONObject().put("scheduleId", id).put("content", content).put("time", time).put("status", 0)
                .put("level", 1).put("recycletype", "0").put("remark", remark).put("remindTime", time)
                .put("scheduleType", "0").put("is_public", "0"));
    }

    /** The user's schedules whose day lies in [from, to) (days as yyyy-MM-dd). */
    private static JSONArray schedulesBetween(String user, String from, String to) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject item : schedules(user)) {
            String day = item.getString("time").substring(0, 10);
            if (day.compareTo(from) >= 0 && day.compareTo(to) < 0) {
                out.put(item);
            }
        }
        return out;
    }

    private static String shift(String day, int days) throws Exception {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(f.parse(day));
        c.add(java.util.Calendar.DATE, days);
        return f.format(c.getTime());
    }

    /** Days ({"day": d}) of the month (yyyy-MM) that hold the user's schedules. */
    private static JSONArray monthDays(String user, String month) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject item : schedules(user)) {
            if (item.getString("time").startsWith(month)) {
                out.put(new JSONObject().put("day", String.valueOf(Integer.parseInt(item.getString("time").substring(8, 10)))));
            }
        }
        return out;
    }

    private static void mail(int type, String id, String title, String desc, String isRead, String fromId, String fromName)
            throws Exception {
        MAILS.get(type).add(new JSONObject().put("messageId", id).put("title", title).put("desc", desc)
                .put("date", "2026-12-1" + MAILS.get(type).size() + " 09:30:00").put("isRead", isRead).put("isHaveAttach", "0")
                .put("from", new JSONObject().put("id", fromId).put("name", fromName)));
        MAIL_BODIES.put(id, "<p>" + desc + "</p>");
        MAIL_PARTS.put(id, new JSONObject().put("to", new JSONArray().put(new JSONObject().put("id", LoginRoutes.UID)
                .put("name", LoginRoutes.REALNAME))).put("cc", new JSONArray()).put("bcc", new JSONArray()).put("attachments", new JSONArray()));
    }

    private static void task(int type, String instanceId, String title, String itemId) throws Exception {
        TASKS.get(type).add(new JSONObject().put("isfavourite", "0").put("title", title).put("processId", "p" + instanceId)
                .put("date", "2026-12-15").put("commentJson", "{\"pages\":[{\"formdata\":[]}]}").put("pdfPath", "").put("workFlowId", "w1")
                .put("instanceId", instanceId).put("itemId", itemId).put("nodeId", "n1").put("formId", "f1")
                .put("userId", LoginRoutes.UID).put("isMaster", "1").put("isRead", "0").put("itemName", itemId.equals("20") ? "收文" : "发文"));
        PdfRoutes.document("p" + instanceId, instanceId, title, instanceId.equals("i2"));
    }

    /** Moves the task of an instance from one list to the other; false if it isn't in "from". */
    public static synchronized boolean moveTask(String instanceId, int from, int to) {
        for (JSONObject t : TASKS.get(from)) {
            if (t.optString("instanceId").equals(instanceId)) {
                TASKS.get(from).remove(t);
                TASKS.get(to).add(0, t);
                return true;
            }
        }
        return false;
    }

    /**
     * A people picker page: the OA contacts as check boxes, and a script whose {@code function} gives
     * the ticked ones ({@code out}, as [{"id","name"}]) as the JSON of {@code answer}; then {@code more}.
     */
    private static String pickerPage(String function, String answer, String more) {
        StringBuilder page = new StringBuilder("<html><body><ul>");
        for (Map.Entry<String, String> p : PEOPLE.entrySet()) {
            page.append("<li><input type=\"checkbox\" name=\"p\" value=\"").append(p.getKey()).append("\" data-name=\"")
                    .append(p.getValue()).append("\">").append(p.getValue()).append("</li>");
        }
        return page.append("</ul><script>function ").append(function).append("(){var out=[];var b=document.getElementsByName('p');")
                .append("for(var i=0;i<b.length;i++){if(b[i].checked){out.push({id:b[i].value,name:b[i].getAttribute('data-name')});}}")
                .append("return JSON.stringify(").append(answer).append(");}").append(more).append("</script></body></html>").toString();
    }

    /** Takes a handled task off its pending list (to do or batch) onto the done list. */
    public static boolean handleTask(String instanceId) {
        return moveTask(instanceId, 0, 1) || moveTask(instanceId, 14, 1);
    }

    private static JSONObject taskOf(String processId) {
        for (List<JSONObject> list : TASKS.values()) {
            for (JSONObject t : list) {
                if (t.optString("processId").equals(processId)) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Files a mail: the sender's sent folder and each recipient's inbox get it. */
    public static synchronized String fileMail(String fromId, String title, String body, JSONArray to, JSONArray cc,
            JSONArray bcc, JSONArray attachments) throws Exception {
        String id = "m" + (MAIL_BODIES.size() + 1);
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        JSONObject from = new JSONObject().put("id", fromId).put("name", PEOPLE.containsKey(fromId) ? PEOPLE.get(fromId) : fromId);
        JSONObject item = new JSONObject().put("messageId", id).put("title", title).put("desc", body.replaceAll("<[^>]*>", ""))
                .put("date", date).put("isHaveAttach", attachments.length() > 0 ? "1" : "0").put("from", from);
        MAIL_BODIES.put(id, body);
        MAIL_PARTS.put(id, new JSONObject().put("to", to).put("cc", cc).put("bcc", bcc).put("attachments", attachments));
        box(fromId).get(1).add(0, new JSONObject(item.toString()).put("isRead", "1"));
        for (JSONArray list : new JSONArray[]{to, cc, bcc}) {
            for (int i = 0; i < list.length(); i++) {
                box(list.getJSONObject(i).getString("id")).get(0).add(0, new JSONObject(item.toString()).put("isRead", "0"));
            }
        }
        return id;
    }

    private static JSONObject body(HttpStandIn.Request r) throws Exception {
        String s = new String(r.body, StandardCharsets.UTF_8).trim();
        return s.startsWith("{") ? new JSONObject(s) : new JSONObject();
    }

    public static void install(HttpStandIn s) {
        // Module menu: columns (pid -> the server's address, which the app extends by /functions/;
        // the leaders' schedule names its data page itself), task tags, apps.
        s.route("/functions/settings_getNjColumn.do", r -> {
            String base = "http://" + "oa.example";
            JSONArray columns = new JSONArray();
            String[][] cols = {{"1", "任务中心", ""}, {"2", "通知公告", ""}, {"3", "内部邮件", ""},
                    {"5", "日志", ""}, {"6", "日程管理", ""}, {"55", "领导日程", "/functions/remind_getLeaderSchedule.do"},
                    {"7", "通讯录", ""}, {"61", "工作日志", ""}, {"8", "文件柜", ""}};
            for (int i = 0; i < cols.length; i++) {
                columns.put(new JSONObject().put("id", String.valueOf(100 + i)).put("pid", cols[i][0]).put("columnname", cols[i][1])
                        .put("actionurl", base + cols[i][2]).put("index", i + 1).put("icon_yuan", ""));
            }
            JSONArray tags = new JSONArray().put(new JSONObject().put("name", "待办").put("actionurl", "0").put("index", 1))
                    .put(new JSONObject().put("name", "已办").put("actionurl", "1").put("index", 2))
                    .put(new JSONObject().put("name", "批量待办").put("actionurl", "14").put("index", 3));
            return new JSONObject().put("columns", columns).put("tags", tags).put("apps", new JSONArray());
        });

        // Notices (NOTICE=0 endpoints): the list as [{"data":[...]}], read state per user.
        HttpStandIn.Route notices = r -> {
            JSONObject q = body(r);
            int page = q.optInt("pageNum", 0);
            String keyword = q.optString("keyword");
            List<String> read = READ_NOTICES.get(q.optString("userId"));
            List<JSONObject> hits = new ArrayList<JSONObject>();
            for (JSONObject n : NOTICES) {
                if (n.getString("title").contains(keyword)) {
                    hits.add(n);
                }
            }
            JSONArray data = new JSONArray();
            for (int i = page * 10; i < Math.min(hits.size(), page * 10 + 10); i++) {
                JSONObject n = hits.get(i);
                data.put(new JSONObject(n.toString()).put("isRead", read != null && read.contains(n.getString("id")) ? 1 : 0));
            }
            return new JSONArray().put(new JSONObject().put("data", data));
        };
        s.route("/functions/manage/mobile_getNoticeList.do", notices);
        s.route("/functions/manage/mobile_queryNotice.do", notices);
        s.route("/functions/manage/mobile_getOneNoticetoRead.do", r -> {
            JSONObject q = body(r);
            String id = q.optString("artId");
            for (JSONObject n : NOTICES) {
                if (n.getString("id").equals(id)) {
                    List<String> read = READ_NOTICES.get(q.optString("userId"));
                    if (read == null) {
                        READ_NOTICES.put(q.optString("userId"), read = new ArrayList<String>());
                    }
                    if (!read.contains(id)) {
                        read.add(id);
                    }
                    return "<html><body><h3>" + n.getString("title") + "</h3><p>" + n.getString("author") + " "
                            + n.getString("date") + "</p></body></html>";
                }
            }
            return "<html><body></body></html>";
        });

        // Mail: folder lists (10 a page, "column" is the page), unread count, one mail, delete and
        // restore, send.
        s.route("/mail/mail4m_getMailList.do", r -> {
            JSONObject q = body(r);
            List<JSONObject> list = box(q.optString("userId")).get(q.optInt("type"));
            int page = q.optInt("column", 0);
            String title = q.optString("title", "");
            JSONArray out = new JSONArray();
            if (list != null) {
                List<JSONObject> hits = new ArrayList<JSONObject>();
                for (JSONObject m : list) {
                    if (title.isEmpty() || "null".equals(title) || m.getString("title").contains(title)) {
                        hits.add(m);
                    }
                }
                for (int i = page * 10; i < Math.min(hits.size(), page * 10 + 10); i++) {
                    out.put(hits.get(i));
                }
            }
            return out;
        });
        s.route("/mail/settings_getMailCount.do", r -> {
            int unread = 0;
            for (JSONObject m : box(r.param("userId", "")).get(0)) {
                if ("0".equals(m.getString("isRead"))) {
                    unread++;
                }
            }
            return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("num", unread)));
        });
        s.route("/mail/mail4m_getContentOfMail.do", r -> {
            String id = body(r).optString("messageId");
            for (Map<Integer, List<JSONObject>> b : BOXES.values()) {
                for (List<JSONObject> list : b.values()) {
                    for (JSONObject m : list) {
                        if (m.getString("messageId").equals(id)) {
                            m.put("isRead", "1");
                            JSONObject parts = MAIL_PARTS.get(id);
                            return new JSONObject(parts.toString()).put("subject", m.getString("title")).put("msgContent", MAIL_BODIES.get(id))
                                    .put("from", new JSONArray().put(m.getJSONObject("from")));
                        }
                    }
                }
            }
            return new JSONObject();
        });
        s.route("/mail/mail4m_setMailToDeleted.do", r -> moveMails(body(r), 3));
        s.route("/mail/mail4m_revertMail.do", r -> moveMails(body(r), 0));
        s.route("/mail/mail4m_deleteMail.do", r -> moveMails(body(r), -1));
        s.route("/mail/mail4m_saveMail.do", r -> {
            JSONObject mail = body(r);
            JSONArray to = mail.optJSONArray("to");
            if (mail.optString("userId").isEmpty() || to == null) {
                return new JSONObject().put("error", "no sender or recipients");
            }
            SENT.add(mail);
            JSONArray none = new JSONArray();
            fileMail(mail.getString("userId"), mail.optString("title"), mail.optString("contant"), to,
                    mail.optJSONArray("cc") == null ? none : mail.getJSONArray("cc"),
                    mail.optJSONArray("bcc") == null ? none : mail.getJSONArray("bcc"),
                    mail.optJSONArray("attach") == null ? none : mail.getJSONArray("attach"));
            return new JSONObject().put("success", "true");
        });
        // The attachment upload (the file is the body) and the uploaded files.
        s.route("/mail/attachment_uploadAtt4M.do", r -> {
            String path = "upload/mail/" + (MAIL_FILES.size() + 1) + "/" + r.param("uploadfilename", "file");
            MAIL_FILES.put(path, r.body);
            return new JSONObject().put("filePath", path);
        });
        s.route("/mail/upload/*", r -> MAIL_FILES.get(r.path.substring("/mail/".length())));
        // The people picker page: its script hands the ticked people to AOS.getValue as
        // [{"id","name"}], through getValue (the mail editor) or cdv_getvalues (a document's
        // forward); setValueOfPerson ticks those already chosen.
        s.route("/mail/departmentTree_showDepts4M.do", r -> pickerPage("getValue", "out",
                "function cdv_getvalues(){return getValue();}"
                        + "function setValueOfPerson(ids,names){var b=document.getElementsByName('p');"
                        + "var l=ids.split(',');for(var i=0;i<b.length;i++){b[i].checked=l.indexOf(b[i].value)>=0;}}"));

        // Task centre: counts per type, the item types, the list, favourites (added: "2",
        // removed: "1", otherwise "0").
        s.route("/workflow/table_getTodoCountOfMobile.do", r -> {
            JSONArray out = new JSONArray();
            for (Map.Entry<Integer, List<JSONObject>> e : TASKS.entrySet()) {
                out.put(new JSONObject().put("type", String.valueOf(e.getKey())).put("count", String.valueOf(e.getValue().size())));
            }
            return new JSONObject().put("data", out);
        });
        s.route("/workflow/item_getItemList4Mobile.do", r -> new JSONObject().put("items", new JSONArray()
                .put(new JSONObject().put("itemId", "20").put("itemName", "收文"))
                .put(new JSONObject().put("itemId", "21").put("itemName", "发文"))));
        s.route("/workflow/table_getTodoListOfMobile.do", r -> {
            List<JSONObject> list = TASKS.get(Integer.parseInt(r.param("type", "0")));
            String title = r.param("title", "");
            String items = r.param("itemIds", "");
            int page = Integer.parseInt(r.param("column", "0"));
            JSONArray hits = new JSONArray();
            if (list != null) {
                for (JSONObject t : list) {
                    boolean fav = FAVOURITES.contains(t.getString("instanceId"));
                    if ((title.isEmpty() || t.getString("title").contains(title))
                            && (items.isEmpty() || items.equals(t.getString("itemId")))) {
                        hits.put(new JSONObject(t.toString()).put("isfavourite", fav ? "1" : "0"));
                    }
                }
            }
            JSONArray out = new JSONArray();
            for (int i = page * 10; i < Math.min(hits.length(), page * 10 + 10); i++) {
                out.put(hits.get(i));
            }
            return out;
        });
        s.route("/workflow/table_addFavouriteOfMobile.do", r -> {
            String id = body(r).optString("instanceId");
            if (FAVOURITES.contains(id)) {
                return "0";
            }
            FAVOURITES.add(id);
            return "2";
        });
        s.route("/workflow/table_deletefavouriteOfMobile.do", r -> {
            return FAVOURITES.remove(body(r).optString("instanceId")) ? "1" : "0";
        });
        // Recall a handled task (back to pending); batch handling: who holds a pending task, then
        // save its opinion and take it off the pending list.
        s.route("/workflow/table_recycleTask.do", r -> moveTask(r.param("instanceId", ""), 1, 0) ? "yes" : "no");
        s.route("/workflow/tableExtend_getAutoJson.do", r -> {
            JSONObject q = body(r);
            JSONObject t = taskOf(q.optString("processId"));
            if (t == null || TASKS.get(1).contains(t)) {
                return new JSONObject().put("result", "false").put("userName", "其他人");
            }
            return new JSONObject().put("result", "true").put("areaId", "opinion").put("userInfo", new JSONObject()
                    .put("nodeId", t.getString("nodeId")).put("processId", t.getString("processId"))
                    .put("userId", q.optString("userId")).put("username", PEOPLE.get(q.optString("userId"))));
        });
        s.route("/workflow/table_onlySave4List.do", r -> {
            JSONObject q = body(r);
            JSONObject t = taskOf(q.optString("processId"));
            if (t == null || q.optString("json").isEmpty() || !handleTask(t.getString("instanceId"))) {
                return "fail";
            }
            t.put("commentJson", q.getString("json"));
            return "success";
        });

        // Schedule (each user's own): the overview around a day (weeks, month days, the day), a
        // month, a day; add or change, delete, search, set the state, the list; the people picker;
        // the leaders' schedules (last, this and next week, by department).
        s.route("/functions/remind_getJScheduleData.do", r -> {
            String user = body(r).optString("userId");
            String today = body(r).optString("time");
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(today));
            String monday = shift(today, -((c.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7));
            return new JSONObject().put("lastWeekSchedule", schedulesBetween(user, shift(monday, -7), monday))
                    .put("thisWeekSchedule", schedulesBetween(user, monday, shift(monday, 7)))
                    .put("nextWeekSchedule", schedulesBetween(user, shift(monday, 7), shift(monday, 14)))
                    .put("mothRemind", monthDays(user, today.substring(0, 7)))
                    .put("todaySchedule", schedulesBetween(user, today, shift(today, 1)));
        });
        s.route("/functions/remind_getScheduleByMonth.do", r -> monthDays(body(r).optString("userId"), body(r).optString("time").substring(0, 7)));
        s.route("/functions/remind_getScheduleByDay.do", r -> {
            String day = body(r).optString("time");
            return schedulesBetween(body(r).optString("userId"), day, shift(day, 1));
        });
        s.route("/functions/remind_addJSchedule.do", r -> {
            JSONObject q = body(r);
            String id = q.optString("scheduleId");
            if (q.optString("content").isEmpty() || q.optString("time").isEmpty()) {
                return new JSONObject().put("success", 0);
            }
            if (id.isEmpty()) {
                id = "s" + System.nanoTime();
            }
            JSONObject item = new JSONObject(q.toString()).put("scheduleId", id).put("status", q.optInt("status"));
            for (String user : q.optString("ToUserId", q.optString("userId")).split(",")) {
                List<JSONObject> list = schedules(user.trim());
                removeSchedule(list, id);
                list.add(item);
            }
            return new JSONObject().put("success", 1).put("scheduleId", id);
        });
        s.route("/functions/remind_deleteSchedule.do", r -> new JSONObject().put("success",
                removeSchedule(schedules(body(r).optString("userId")), body(r).optString("scheduleId")) ? 1 : 0));
        s.route("/functions/remind_querySchedule.do", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject item : schedules(body(r).optString("userId"))) {
                if (item.optString("content").contains(body(r).optString("keyword"))) {
                    out.put(item);
                }
            }
            return out;
        });
        s.route("/functions/remind_updateScheduleState.do", r -> {
            for (JSONObject item : schedules(body(r).optString("userId"))) {
                if (item.optString("scheduleId").equals(body(r).optString("scheduleId"))) {
                    item.put("status", body(r).optInt("status"));
                    return new JSONObject().put("success", 1);
                }
            }
            return new JSONObject().put("success", 0);
        });
        s.route("/functions/remind_getScheduleList.do", r -> new JSONArray(schedules(body(r).optString("userId"))));
        // The people picker page for whom a schedule reminds: its script hands the ticked people
        // to AOS.getValue (through cdv_getvalues) as {"data": [{"id","name"}]}.
        s.route("/functions/settings_makeTreejump.do", r -> pickerPage("cdv_getvalues", "{data:out}", ""));
        s.route("/functions/remind_getLeaderSchedule.do", r -> {
            String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
            java.util.Calendar c = java.util.Calendar.getInstance();
            String monday = shift(today, -((c.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7));
            JSONArray weeks = new JSONArray();
            for (int w = -1; w <= 1; w++) {
                JSONArray data = new JSONArray();
                for (Map.Entry<String, List<JSONObject>> e : SCHEDULES.entrySet()) {
                    JSONArray items = schedulesBetween(e.getKey(), shift(monday, 7 * w), shift(monday, 7 * w + 7));
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        data.put(new JSONObject().put("content", item.optString("content")).put("level", item.optString("level"))
                                .put("scheduleType", item.optString("scheduleType")).put("status", item.optString("status"))
                                .put("remindName", PEOPLE.containsKey(e.getKey()) ? PEOPLE.get(e.getKey()) : e.getKey())
                                .put("time", item.optString("time")));
                    }
                }
                weeks.put(new JSONArray().put(new JSONObject().put("bmname", "办公室").put("bmdata", data)));
            }
            return weeks;
        });

        // Work diary: the user's own diaries, 10 a page; add or save one; a diary's comments.
        s.route("/functions/mobile_getWorkLogByUserId.do", r -> {
            JSONObject q = body(r);
            List<JSONObject> list = DIARIES.get(q.optString("userId"));
            int page = Math.max(1, Integer.parseInt(q.optString("pageNum", "1")));
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * 10; list != null && i < Math.min(list.size(), page * 10); i++) {
                out.put(list.get(i));
            }
            return out;
        });
        s.route("/functions/mobile_addWorkLogByUserId.do", r -> {
            JSONObject q = body(r);
            if (q.optString("userId").isEmpty() || q.optString("log_content").isEmpty()) {
                return new JSONObject().put("sucess", "0");
            }
            List<JSONObject> list = DIARIES.get(q.getString("userId"));
            if (list == null) {
                DIARIES.put(q.getString("userId"), list = new ArrayList<JSONObject>());
            }
            String id = q.optString("workLogId");
            JSONObject diary = null;
            for (JSONObject d : list) {
                if (d.getString("id").equals(id)) {
                    diary = d;
                }
            }
            if (diary == null) {
                list.add(0, diary = new JSONObject().put("id", "d" + System.nanoTime()));
            }
            String day = q.optString("workLogDate");
            diary.put("time", day).put("submitTime", day)
                    .put("content", q.optString("workLogContent")).put("log_content", q.getString("log_content"))
                    .put("content_formobile", q.optString("content_formobile", q.getString("log_content")))
                    .put("status", "0").put("isSubmit", q.optString("saveOrSubmit"));
            return new JSONObject().put("sucess", "1");
        });
        s.route("/functions/mobile_getCriticismForWorkLog.do", r -> {
            List<JSONObject> list = COMMENTS.get(body(r).optString("id"));
            return list == null ? new JSONArray() : new JSONArray(list);
        });
        s.route("/functions/mobile_addCriticismForWorkLog.do", r -> {
            JSONObject q = body(r);
            if (q.optString("dailyId").isEmpty() || q.optString("comment_content").isEmpty()) {
                return new JSONObject().put("success", "0");
            }
            List<JSONObject> list = COMMENTS.get(q.getString("dailyId"));
            if (list == null) {
                COMMENTS.put(q.getString("dailyId"), list = new ArrayList<JSONObject>());
            }
            list.add(new JSONObject().put("id", "c" + System.nanoTime()).put("rjId", q.getString("dailyId"))
                    .put("content", q.getString("comment_content")).put("employeeId", q.optString("userId"))
                    .put("employeeName", q.optString("comment_signer")).put("type", q.optString("type"))
                    .put("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
            return new JSONObject().put("success", "1");
        });

        // Cloud files: a folder's subfolders and files by folder type (0 public, 1 personal,
        // 2 shared) and parent ("-1": top), the shared-file count, and the files themselves.
        s.route("/functions/fileForJson_getFileFolder.do", r -> {
            JSONObject q = body(r);
            JSONObject folder = FOLDERS.get(q.optString("folderType") + "/" + q.optString("folderId"));
            return folder != null ? folder : new JSONObject().put("folder", new JSONArray()).put("file", new JSONArray());
        });
        s.route("/functions/fileForJson_getShareFileNumber.do", r -> new JSONObject().put("remindNum", 0));
        s.route("/functions/cloud/*", r -> CLOUD_FILES.get(r.path));

        // Contacts: the unit's departments and people, one flat list (pid links them).
        s.route("/functions/employeeJson_searchForDepartment4New.do", r -> new JSONArray()
                .put(new JSONObject().put("isHaveChild", "y").put("id", "dep1").put("pid", "").put("tableindex", "1").put("name", "办公室"))
                .put(new JSONObject().put("isHaveChild", "n").put("employeeMobile", "13900001111-6111").put("pid", "dep1")
                        .put("employeePosition", "主任").put("employeeHomePhone", "").put("employeeOffice", "025-88880001")
                        .put("tableindex", "1").put("name", "李主任")));
        s.route("/functions/employeeJson_searchForPersonal.do", r -> {
            JSONArray list = PERSONAL.get(r.param("userId", ""));
            return list == null ? new JSONArray() : list;
        });

        // Attendance: the button to show, then clock in at that step.
        s.route("/functions/eattence_getButtonState.do", r -> new JSONObject()
                .put("buttonState", CHECK_STATE.getOrDefault(r.param("userId", ""), "mcheck")));
        s.route("/functions/eattence_personCheckCard.do", r -> {
            String user = r.param("userId", "");
            String state = CHECK_STATE.getOrDefault(user, "mcheck");
            if (!state.equals(r.param("state", ""))) {
                return new JSONObject().put("success", "0");
            }
            CHECK_STATE.put(user, "mcheck".equals(state) ? "ncheck" : "ncheck".equals(state) ? "echeck" : "done");
            return new JSONObject().put("success", "1");
        });

        // Feedback and password change.
        s.route("/functions/employeeRight_addFeedBack.do", r -> {
            JSONObject q = body(r);
            if (q.optString("content").isEmpty()) {
                return "fail";
            }
            FEEDBACK.add(q);
            return "success";
        });
        // The password change writes the account's password, which the login checks.
        s.route("/trueids/user/modifyPwd", r -> {
            LoginRoutes.Account a = LoginRoutes.ACCOUNTS.get(r.param("loginName", ""));
            String pwd = r.param("pwd", "");
            boolean ok = a != null && a.password.equals(r.param("oldPwd", ""))
                    && !pwd.isEmpty() && pwd.equals(r.param("rePwd", ""));
            if (ok) {
                LoginRoutes.setPassword(a.uid, pwd);
            }
            return new JSONObject().put("success", ok);
        });
        // The version file oa.properties names (APP_VERSION): the version served is the one
        // installed, so there is nothing newer.
        s.route("/app/oa-version.xml", r -> "<update><version>" + VERSION + "</version><name>oa</name><url>http://oa.example/app/oa.apk</url>"
                + "<msg></msg></update>");
    }

    /** The app version the version file names. */
    public static final int VERSION = 1;

    private static boolean removeSchedule(List<JSONObject> list, String id) {
        for (JSONObject item : list) {
            if (item.optString("scheduleId").equals(id)) {
                return list.remove(item);
            }
        }
        return false;
    }

    /** Moves the mails named in messageIds to folder "to" (-1: deletes them). */
    private static Object moveMails(JSONObject q, int to) throws Exception {
        JSONArray ids = q.optJSONArray("messageIds");
        int moved = 0;
        for (int i = 0; ids != null && i < ids.length(); i++) {
            for (List<JSONObject> folder : MAILS.values()) {
                for (JSONObject m : new ArrayList<JSONObject>(folder)) {
                    if (m.getString("messageId").equals(ids.getString(i)) && folder != MAILS.get(to)) {
                        folder.remove(m);
                        if (to >= 0) {
                            MAILS.get(to).add(m);
                        }
                        moved++;
                    }
                }
            }
        }
        return moved > 0 ? new JSONObject().put("success", "true") : new JSONObject().put("error", "no such mail");
    }
}
