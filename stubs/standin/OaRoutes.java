package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in routes (not the real server) for part oa: the OA module's menu, notices, mail, task
 * centre, attendance, feedback and password change, answered from the data kept here for the
 * user LoginRoutes seeds (JSON bodies as the OA screens post them).
 */
public final class OaRoutes {

    private OaRoutes() {
    }

    /** Notices: id, title, author, date; the ids a user has read. */
    public static final List<JSONObject> NOTICES = new ArrayList<JSONObject>();
    public static final Map<String, List<String>> READ_NOTICES = new LinkedHashMap<String, List<String>>();
    /** Mails by folder type (0 inbox, 1 sent, 3 trash) in the list's own form, plus their bodies. */
    public static final Map<Integer, List<JSONObject>> MAILS = new LinkedHashMap<Integer, List<JSONObject>>();
    public static final Map<String, String> MAIL_BODIES = new LinkedHashMap<String, String>();
    /** Mails saved (sent) through mail4m_saveMail.do. */
    public static final List<JSONObject> SENT = new ArrayList<JSONObject>();
    /** Workflow tasks to do (type 0) and done (type 1); the favourites by instance id. */
    public static final Map<Integer, List<JSONObject>> TASKS = new LinkedHashMap<Integer, List<JSONObject>>();
    public static final List<String> FAVOURITES = new ArrayList<String>();
    /** Attendance: next button per user (mcheck, ncheck, echeck, done); feedback received. */
    public static final Map<String, String> CHECK_STATE = new LinkedHashMap<String, String>();
    public static final List<JSONObject> FEEDBACK = new ArrayList<JSONObject>();
    /** Schedules in the server's form ("time" yyyy-MM-dd HH:mm:ss). */
    public static final List<JSONObject> SCHEDULES = new ArrayList<JSONObject>();
    /** Work diaries by user id, newest first (the new-style diary's fields). */
    public static final Map<String, List<JSONObject>> DIARIES = new LinkedHashMap<String, List<JSONObject>>();
    /** The one file in the personal cloud folder. */
    public static final byte[] CLOUD_FILE = "本周工作计划：完成年度总结。".getBytes(StandardCharsets.UTF_8);
    /** OA passwords by login name. */
    public static final Map<String, String> PASSWORDS = new LinkedHashMap<String, String>();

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
        MAILS.put(0, new ArrayList<JSONObject>());
        MAILS.put(1, new ArrayList<JSONObject>());
        MAILS.put(3, new ArrayList<JSONObject>());
        mail(0, "m1", "下周例会安排", "请各部门准备汇报材料", "0", "2001", "李主任");
        mail(0, "m2", "项目进度", "附件为本月进度表", "1", "2002", "王工");
        mail(3, "m3", "旧通知", "已作废", "1", "2003", "赵科长");
        TASKS.put(0, new ArrayList<JSONObject>());
        TASKS.put(1, new ArrayList<JSONObject>());
        task(0, "i1", "关于采购办公设备的请示", "20");
        task(0, "i2", "年终总结报送", "21");
        task(1, "i3", "请假申请（已办）", "20");
        PASSWORDS.put(LoginRoutes.USER, LoginRoutes.PASSWORD);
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
    }

    private static void schedule(String id, String content, String time, String remark) throws Exception {
        SCHEDULES.add(new JSONObject().put("scheduleId", id).put("content", content).put("time", time).put("status", 0)
                .put("level", 1).put("recycletype", "0").put("remark", remark).put("remindTime", time)
                .put("scheduleType", "0").put("is_public", "0"));
    }

    /** Schedules whose day lies in [from, to) (days as yyyy-MM-dd). */
    private static JSONArray schedulesBetween(String from, String to) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject item : SCHEDULES) {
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

    /** Days ({"day": d}) of the month (yyyy-MM) that hold schedules. */
    private static JSONArray monthDays(String month) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject item : SCHEDULES) {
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
    }

    private static void task(int type, String instanceId, String title, String itemId) throws Exception {
        TASKS.get(type).add(new JSONObject().put("isfavourite", "0").put("title", title).put("processId", "p" + instanceId)
                .put("date", "2026-12-15").put("commentJson", "[]").put("pdfPath", "").put("workFlowId", "w1")
                .put("instanceId", instanceId).put("itemId", itemId).put("nodeId", "n1").put("formId", "f1")
                .put("userId", LoginRoutes.UID).put("isMaster", "1").put("isRead", "0").put("itemName", itemId.equals("20") ? "收文" : "发文"));
    }

    private static JSONObject body(HttpStandIn.Request r) throws Exception {
        String s = new String(r.body, StandardCharsets.UTF_8).trim();
        return s.startsWith("{") ? new JSONObject(s) : new JSONObject();
    }

    public static void install(HttpStandIn s) {
        // Module menu: columns (pid -> base address of that module), task tags, apps.
        s.route("functions/settings_getNjColumn.do", r -> {
            String base = "http://" + "oa.example/";
            JSONArray columns = new JSONArray();
            String[][] cols = {{"1", "任务中心", "workflow/"}, {"2", "通知公告", "functions/"}, {"3", "内部邮件", "mail/"},
                    {"6", "日程管理", "functions/"}, {"7", "通讯录", "functions/"}, {"61", "工作日志", "functions/"},
                    {"8", "文件柜", "functions/"}};
            for (int i = 0; i < cols.length; i++) {
                columns.put(new JSONObject().put("id", String.valueOf(100 + i)).put("pid", cols[i][0]).put("columnname", cols[i][1])
                        .put("actionurl", base + cols[i][2]).put("index", i + 1).put("icon_yuan", ""));
            }
            JSONArray tags = new JSONArray().put(new JSONObject().put("name", "待办").put("actionurl", "0").put("index", 1))
                    .put(new JSONObject().put("name", "已办").put("actionurl", "1").put("index", 2));
            return new JSONObject().put("columns", columns).put("tags", tags).put("apps", new JSONArray());
        });

        // Notices (NOTICE=0 endpoints): the list as [{"data":[...]}], read state per user.
        s.route("manage/mobile_getNoticeList.do", r -> {
            JSONObject q = body(r);
            int page = q.optInt("pageNum", 0);
            List<String> read = READ_NOTICES.get(q.optString("userId"));
            JSONArray data = new JSONArray();
            for (int i = page * 10; i < Math.min(NOTICES.size(), page * 10 + 10); i++) {
                JSONObject n = NOTICES.get(i);
                data.put(new JSONObject(n.toString()).put("isRead", read != null && read.contains(n.getString("id")) ? 1 : 0));
            }
            return new JSONArray().put(new JSONObject().put("data", data));
        });
        s.route("manage/mobile_getOneNoticetoRead.do", r -> {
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
        s.route("mail/mail4m_getMailList.do", r -> {
            JSONObject q = body(r);
            List<JSONObject> list = MAILS.get(q.optInt("type"));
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
        s.route("mail/settings_getMailCount.do", r -> {
            int unread = 0;
            for (JSONObject m : MAILS.get(0)) {
                if ("0".equals(m.getString("isRead"))) {
                    unread++;
                }
            }
            return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("num", unread)));
        });
        s.route("mail/mail4m_getContentOfMail.do", r -> {
            String id = body(r).optString("messageId");
            for (List<JSONObject> list : MAILS.values()) {
                for (JSONObject m : list) {
                    if (m.getString("messageId").equals(id)) {
                        m.put("isRead", "1");
                        JSONObject from = m.getJSONObject("from");
                        return new JSONObject().put("subject", m.getString("title")).put("msgContent", MAIL_BODIES.get(id))
                                .put("from", new JSONArray().put(from))
                                .put("to", new JSONArray().put(new JSONObject().put("id", LoginRoutes.UID).put("name", LoginRoutes.REALNAME)))
                                .put("cc", new JSONArray()).put("bcc", new JSONArray()).put("attachments", new JSONArray());
                    }
                }
            }
            return new JSONObject();
        });
        s.route("mail/mail4m_setMailToDeleted.do", r -> moveMails(body(r), 3));
        s.route("mail/mail4m_revertMail.do", r -> moveMails(body(r), 0));
        s.route("mail/mail4m_deleteMail.do", r -> moveMails(body(r), -1));
        s.route("mail/mail4m_saveMail.do", r -> {
            String text = new String(r.body, StandardCharsets.UTF_8);
            JSONObject mail = r.params.containsKey("mail") ? new JSONObject(r.param("mail"))
                    : text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject().put("raw", text);
            SENT.add(mail);
            return new JSONObject().put("success", "true");
        });

        // Task centre: counts per type, the item types, the list, favourites (added: "2",
        // removed: "1", otherwise "0").
        s.route("workflow/table_getTodoCountOfMobile.do", r -> {
            JSONArray out = new JSONArray();
            for (Map.Entry<Integer, List<JSONObject>> e : TASKS.entrySet()) {
                out.put(new JSONObject().put("type", String.valueOf(e.getKey())).put("count", String.valueOf(e.getValue().size())));
            }
            return new JSONObject().put("data", out);
        });
        s.route("workflow/item_getItemList4Mobile.do", r -> new JSONObject().put("items", new JSONArray()
                .put(new JSONObject().put("itemId", "20").put("itemName", "收文"))
                .put(new JSONObject().put("itemId", "21").put("itemName", "发文"))));
        s.route("workflow/table_getTodoListOfMobile.do", r -> {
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
        s.route("workflow/table_addFavouriteOfMobile.do", r -> {
            String id = body(r).optString("instanceId");
            if (FAVOURITES.contains(id)) {
                return "0";
            }
            FAVOURITES.add(id);
            return "2";
        });
        s.route("workflow/table_deletefavouriteOfMobile.do", r -> {
            return FAVOURITES.remove(body(r).optString("instanceId")) ? "1" : "0";
        });

        // Schedule: the overview around a day (weeks, month days, the day), a month, a day.
        s.route("remind_getJScheduleData.do", r -> {
            String today = body(r).optString("time");
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(today));
            String monday = shift(today, -((c.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7));
            return new JSONObject().put("lastWeekSchedule", schedulesBetween(shift(monday, -7), monday))
                    .put("thisWeekSchedule", schedulesBetween(monday, shift(monday, 7)))
                    .put("nextWeekSchedule", schedulesBetween(shift(monday, 7), shift(monday, 14)))
                    .put("mothRemind", monthDays(today.substring(0, 7)))
                    .put("todaySchedule", schedulesBetween(today, shift(today, 1)));
        });
        s.route("remind_getScheduleByMonth.do", r -> monthDays(body(r).optString("time").substring(0, 7)));
        s.route("remind_getScheduleByDay.do", r -> {
            String day = body(r).optString("time");
            return schedulesBetween(day, shift(day, 1));
        });

        // New-style work diary: the user's own diaries, 10 a page.
        s.route("functions/mobile_getWorkLogByUserId.do", r -> {
            JSONObject q = body(r);
            List<JSONObject> list = DIARIES.get(q.optString("userId"));
            int page = Math.max(1, Integer.parseInt(q.optString("pageNum", "1")));
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * 10; list != null && i < Math.min(list.size(), page * 10); i++) {
                out.put(list.get(i));
            }
            return out;
        });

        // Cloud files: a folder's subfolders and files by folder type (0 public, 1 personal,
        // 2 shared) and parent ("-1": top), the shared-file count, and the files themselves.
        s.route("fileForJson_getFileFolder.do", r -> {
            JSONObject q = body(r);
            String key = q.optString("folderType") + "/" + q.optString("folderId");
            JSONArray folders = new JSONArray();
            JSONArray files = new JSONArray();
            if (key.equals("1/-1")) {
                folders.put(new JSONObject().put("folder_Index", 1).put("name", "项目资料").put("id", "f10")
                        .put("employeeGuid", q.optString("userId")));
                files.put(new JSONObject().put("name", "工作计划.txt").put("id", "a1").put("uploader", LoginRoutes.REALNAME)
                        .put("size", String.valueOf(CLOUD_FILE.length)).put("uploadTime", "2026-12-01").put("path", "cloud/plan.txt"));
            }
            return new JSONObject().put("folder", folders).put("file", files);
        });
        s.route("fileForJson_getShareFileNumber.do", r -> new JSONObject().put("remindNum", 0));
        s.route("functions/cloud/plan.txt", r -> CLOUD_FILE);

        // Contacts: the unit's departments and people, one flat list (pid links them).
        s.route("employeeJson_searchForDepartment4New.do", r -> new JSONArray()
                .put(new JSONObject().put("isHaveChild", "y").put("id", "dep1").put("pid", "").put("tableindex", "1").put("name", "办公室"))
                .put(new JSONObject().put("isHaveChild", "n").put("employeeMobile", "13900001111-6111").put("pid", "dep1")
                        .put("employeePosition", "主任").put("employeeHomePhone", "").put("employeeOffice", "025-88880001")
                        .put("tableindex", "1").put("name", "李主任")));

        // Attendance: the button to show, then clock in at that step.
        s.route("functions/eattence_getButtonState.do", r -> new JSONObject()
                .put("buttonState", CHECK_STATE.getOrDefault(r.param("userId", ""), "mcheck")));
        s.route("functions/eattence_personCheckCard.do", r -> {
            String user = r.param("userId", "");
            String state = CHECK_STATE.getOrDefault(user, "mcheck");
            if (!state.equals(r.param("state", ""))) {
                return new JSONObject().put("success", "0");
            }
            CHECK_STATE.put(user, "mcheck".equals(state) ? "ncheck" : "ncheck".equals(state) ? "echeck" : "done");
            return new JSONObject().put("success", "1");
        });

        // Feedback and password change.
        s.route("functions/employeeRight_addFeedBack.do", r -> {
            JSONObject q = body(r);
            if (q.optString("content").isEmpty()) {
                return "fail";
            }
            FEEDBACK.add(q);
            return "success";
        });
        s.route("trueids/user/modifyPwd", r -> {
            String name = r.param("loginName", "");
            String pwd = r.param("pwd", "");
            boolean ok = PASSWORDS.containsKey(name) && PASSWORDS.get(name).equals(r.param("oldPwd", ""))
                    && !pwd.isEmpty() && pwd.equals(r.param("rePwd", ""));
            if (ok) {
                PASSWORDS.put(name, pwd);
            }
            return new JSONObject().put("success", ok);
        });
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
