package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in routes (not the real server) for the tools: personal schedules (remind_*.do, JSON
 * bodies), the duty roster, the location track, the step counter rankings (pedometer/...) and the
 * attendance sign-in upload. Everything is kept in memory: an added schedule is listed, a deleted
 * one is gone; uploaded steps count in the rankings. Seed data: one schedule and a track for today
 * for the seeded user, a few days of steps for the seeded staff (ContactRoutes.EMPS), a duty
 * rotation over the staff.
 */
public final class ToolRoutes {

    /** scheduleId -> schedule (content, time, status, level, recycletype, remark, remindTime, createTime, userId, ToUserId) */
    public static final Map<String, JSONObject> SCHEDULES = new ConcurrentHashMap<String, JSONObject>();
    /** userid -> track points {begin_time, end_time, latitude, longitude, time, locationTxt, residence_time} */
    public static final Map<String, List<JSONObject>> LOCATIONS = new ConcurrentHashMap<String, List<JSONObject>>();
    /** date (yyyy-MM-dd) -> user_id -> steps */
    public static final Map<String, Map<String, Integer>> STEPS = new ConcurrentHashMap<String, Map<String, Integer>>();
    /** the sign-ins received: their form fields, plus "photos" = number of files */
    public static final List<Map<String, String>> SIGNINS = new CopyOnWriteArrayList<Map<String, String>>();
    /** the people the duty roster rotates over */
    private static final String[] DUTY_STAFF = {"1001", "1002", "1003"};

    private static final AtomicInteger NEXT_ID = new AtomicInteger(100);

    /** the messenger's schedule server (ldbook.tools.ApiUtil); the OA module's schedules (OaRoutes) sit under another path */
    private static final String LDBOOK = "/trueNoticeManager/";

    private static final String DAY = "yyyy-MM-dd";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static {
        try {
            Calendar c = Calendar.getInstance();
            String today = fmt(c.getTime(), DAY);
            SCHEDULES.put("1", new JSONObject().put("scheduleId", "1").put("userId", LoginRoutes.UID).put("ToUserId", "")
                    .put("content", "周例会").put("remark", "三楼会议室").put("time", today + " 23:30:00")
                    .put("remindTime", today + " 23:20:00").put("createTime", today + " 08:00:00")
                    .put("status", 0).put("level", 1).put("recycletype", "0"));
            List<JSONObject> track = new CopyOnWriteArrayList<JSONObject>();
            track.add(point(today + " 09:00:00", today + " 11:30:00", 30.2741, 120.1551, "市政府大楼", "150分钟"));
            track.add(point(today + " 14:00:00", today + " 15:00:00", 30.2591, 120.2192, "信息中心", "60分钟"));
            LOCATIONS.put(LoginRoutes.UID, track);
            for (int back = 1; back <= 3; back++) {
                c.add(Calendar.DAY_OF_MONTH, -1);
                Map<String, Integer> day = new ConcurrentHashMap<String, Integer>();
                day.put("1001", 6000 + back * 100);
                day.put("1002", 8000 - back * 1000);
                day.put("1003", 4000);
                STEPS.put(fmt(c.getTime(), DAY), day);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private ToolRoutes() {
    }

    private static JSONObject point(String begin, String end, double lat, double lng, String text, String stay) throws Exception {
        return new JSONObject().put("begin_time", begin).put("end_time", end).put("latitude", lat).put("longitude", lng)
                .put("time", new SimpleDateFormat(TIME, Locale.CHINA).parse(begin).getTime())
                .put("locationTxt", text).put("residence_time", stay);
    }

    private static String fmt(Date d, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
    }

    private static Date parse(String s, String pattern) throws Exception {
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(s);
    }

    private static JSONObject body(HttpStandIn.Request req) throws Exception {
        String s = new String(req.body, StandardCharsets.UTF_8).trim();
        return s.isEmpty() ? new JSONObject() : new JSONObject(s);
    }

    /** the user's schedules: his own and those sent to him, in time order */
    private static List<JSONObject> schedulesOf(String userId) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject s : SCHEDULES.values()) {
            boolean to = false;
            for (String id : s.optString("ToUserId").split(";")) {
                to |= id.equals(userId);
            }
            if (to || s.optString("userId").equals(userId)) {
                list.add(s);
            }
        }
        Collections.sort(list, (a, b) -> a.optString("time").compareTo(b.optString("time")));
        return list;
    }

    /** schedules of the user whose time lies in [from, to) (yyyy-MM-dd) */
    private static JSONArray between(String userId, String from, String to) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject s : schedulesOf(userId)) {
            String day = s.optString("time");
            if (day.compareTo(from) >= 0 && day.compareTo(to) < 0) {
                out.put(s);
            }
        }
        return out;
    }

    private static String plusDays(String day, int n) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(parse(day, DAY));
        c.add(Calendar.DAY_OF_MONTH, n);
        return fmt(c.getTime(), DAY);
    }

    private static int steps(String date, String user) {
        Map<String, Integer> day = STEPS.get(date);
        Integer n = day == null ? null : day.get(user);
        return n == null ? 0 : n;
    }

    private static int allSteps(String user, String upTo) {
        int sum = 0;
        for (Map.Entry<String, Map<String, Integer>> d : STEPS.entrySet()) {
            if (d.getKey().compareTo(upTo) <= 0 && d.getValue().containsKey(user)) {
                sum += d.getValue().get(user);
            }
        }
        return sum;
    }

    private static int topSteps(String user) {
        int top = 0;
        for (Map<String, Integer> d : STEPS.values()) {
            if (d.containsKey(user)) {
                top = Math.max(top, d.get(user));
            }
        }
        return top;
    }

    private static String[] employee(String id) {
        for (String[] e : ContactRoutes.EMPS) {
            if (e[0].equals(id)) {
                return e;
            }
        }
        return null;
    }

    private static String deptName(String id) {
        for (String[] d : ContactRoutes.DEPTS) {
            if (d[0].equals(id)) {
                return d[1];
            }
        }
        return "";
    }

    /** everyone with steps, most first: {user_id, step, week_step, all_step, top_step, depart_name} */
    private static JSONArray ranking(String date, String deptId, boolean week) throws Exception {
        TreeSet<String> users = new TreeSet<String>();
        for (Map<String, Integer> d : STEPS.values()) {
            users.addAll(d.keySet());
        }
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(parse(date, DAY));
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String monday = fmt(c.getTime(), DAY);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (String u : users) {
            String[] e = employee(u);
            if (deptId != null && (e == null || !e[2].equals(deptId))) {
                continue;
            }
            int weekSum = 0;
            for (String d = monday; d.compareTo(date) <= 0; d = plusDays(d, 1)) {
                weekSum += steps(d, u);
            }
            rows.add(new JSONObject().put("user_id", u).put("step", steps(date, u)).put("week_step", weekSum)
                    .put("all_step", allSteps(u, date)).put("top_step", topSteps(u))
                    .put("depart_name", e == null ? "" : deptName(e[2]).isEmpty() ? e[10] : deptName(e[2])));
        }
        final String key = week ? "week_step" : "step";
        Collections.sort(rows, (a, b) -> b.optInt(key) - a.optInt(key));
        JSONArray out = new JSONArray();
        for (JSONObject r : rows) {
            out.put(r);
        }
        return out;
    }

    public static void install(HttpStandIn s) {
        // ---- schedules (ldbook.tools.ApiUtil) ----
        s.route(LDBOOK + "remind_getJScheduleData.do", req -> {
            JSONObject in = body(req);
            String user = in.optString("userId");
            String today = in.optString("time");
            Calendar c = Calendar.getInstance();
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.setTime(parse(today, DAY));
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            String monday = fmt(c.getTime(), DAY);
            return new JSONObject()
                    .put("lastWeekSchedule", between(user, plusDays(monday, -7), monday))
                    .put("thisWeekSchedule", between(user, monday, plusDays(monday, 7)))
                    .put("nextWeekSchedule", between(user, plusDays(monday, 7), plusDays(monday, 14)))
                    .put("mothRemind", monthDays(user, today.substring(0, 7)))
                    .put("todaySchedule", between(user, today, plusDays(today, 1)));
        });
        s.route(LDBOOK + "remind_getScheduleByMonth.do", req -> {
            JSONObject in = body(req);
            return monthDays(in.optString("userId"), in.optString("time"));
        });
        s.route(LDBOOK + "remind_getScheduleByDay.do", req -> {
            JSONObject in = body(req);
            String day = in.optString("time");
            return between(in.optString("userId"), day, plusDays(day, 1));
        });
        s.route(LDBOOK + "remind_addJSchedule.do", req -> {
            JSONObject in = body(req);
            if (in.optString("content").isEmpty() || in.optString("time").isEmpty()) {
                return new JSONObject().put("success", 0);
            }
            String id = in.optString("scheduleId");
            if (id.isEmpty()) {
                id = String.valueOf(NEXT_ID.getAndIncrement());
            } else if (!SCHEDULES.containsKey(id)) {
                return new JSONObject().put("success", 0);
            }
            JSONObject item = new JSONObject();
            for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
                String k = keys.next();
                item.put(k, in.get(k));
            }
            item.put("scheduleId", id);
            if (SCHEDULES.containsKey(id)) {
                item.put("ToUserId", SCHEDULES.get(id).optString("ToUserId"));
            }
            SCHEDULES.put(id, item);
            return new JSONObject().put("success", 1).put("scheduleId", id);
        });
        s.route(LDBOOK + "remind_deleteSchedule.do", req -> {
            JSONObject in = body(req);
            JSONObject item = SCHEDULES.get(in.optString("scheduleId"));
            if (item == null || !item.optString("userId").equals(in.optString("userId"))) {
                return new JSONObject().put("success", 0);
            }
            SCHEDULES.remove(in.optString("scheduleId"));
            return new JSONObject().put("success", 1);
        });
        s.route(LDBOOK + "remind_querySchedule.do", req -> {
            JSONObject in = body(req);
            String key = in.optString("keyword");
            JSONArray out = new JSONArray();
            for (JSONObject item : schedulesOf(in.optString("userId"))) {
                if (!key.isEmpty() && (item.optString("content").contains(key) || item.optString("remark").contains(key))) {
                    out.put(item);
                }
            }
            return out;
        });

        // ---- duty roster (DutyActivity): staff rotate by day, weekends have the morning shift only ----
        s.route("/trueNoticeManager/duty_getDutyListForApp.do", req -> {
            int year = Integer.parseInt(req.param("year"));
            int month = Integer.parseInt(req.param("month"));
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, 1);
            JSONArray out = new JSONArray();
            while (c.get(Calendar.MONTH) == month - 1) {
                int d = c.get(Calendar.DAY_OF_MONTH);
                int dow = c.get(Calendar.DAY_OF_WEEK);
                boolean weekend = dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;
                String am = DUTY_STAFF[d % 3];
                String nt = weekend ? "" : DUTY_STAFF[(d + 1) % 3];
                String pm = weekend ? "" : DUTY_STAFF[(d + 2) % 3];
                out.put(new JSONObject().put("day", fmt(c.getTime(), DAY))
                        .put("personIdAM", am).put("personNameAM", employee(am)[1])
                        .put("personIdNT", nt).put("personNameNT", nt.isEmpty() ? "" : employee(nt)[1])
                        .put("personIdPM", pm).put("personNamePM", pm.isEmpty() ? "" : employee(pm)[1]));
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            return out;
        });

        // ---- my route (MyRouteActivity): datetime is "yyyy-M-d" ----
        s.route("/trueMoments/location/getAllLocations", req -> {
            String day = fmt(parse(req.param("datetime", ""), DAY), DAY);
            JSONArray out = new JSONArray();
            List<JSONObject> points = LOCATIONS.get(req.param("userid", ""));
            if (points != null) {
                for (JSONObject p : points) {
                    if (p.getString("begin_time").startsWith(day)) {
                        out.put(p);
                    }
                }
            }
            return out;
        });

        // ---- step counter (ConstantPedometerURL) ----
        s.route("/pedometer/upload", req -> {
            String user = req.param("user_id", "");
            String date = req.param("upload_date", "");
            if (user.isEmpty() || date.isEmpty()) {
                return new JSONObject().put("success", "false");
            }
            Map<String, Integer> day = STEPS.get(date);
            if (day == null) {
                day = new ConcurrentHashMap<String, Integer>();
                STEPS.put(date, day);
            }
            day.put(user, Integer.parseInt(req.param("step", "0")));
            return new JSONObject().put("success", "true");
        });
        s.route("/pedometer/mystep", req -> {
            // the user's last seven days that have steps: his steps, his place and the day's champion
            String user = req.param("user_id", "");
            String date = req.param("date", "");
            JSONArray out = new JSONArray();
            for (String d = plusDays(date, -6); d.compareTo(date) <= 0; d = plusDays(d, 1)) {
                Map<String, Integer> day = STEPS.get(d);
                if (day == null || !day.containsKey(user)) {
                    continue;
                }
                JSONArray rank = ranking(d, null, false);
                int seq = 0;
                for (int i = 0; i < rank.length(); i++) {
                    if (rank.getJSONObject(i).getString("user_id").equals(user)) {
                        seq = i + 1;
                    }
                }
                String[] champion = employee(rank.getJSONObject(0).getString("user_id"));
                out.put(new JSONObject().put("step", day.get(user)).put("user_seq", seq).put("date", d)
                        .put("champion_name", champion == null ? "" : champion[1]));
            }
            return new JSONObject().put("success", "true").put("data", out);
        });
        s.route("/pedometer/selfinfo", req -> {
            String user = req.param("user_id", "");
            String date = req.param("date", "");
            return new JSONObject().put("success", "true").put("data", new JSONObject().put("step", steps(date, user))
                    .put("all_step", allSteps(user, date)).put("top_step", topSteps(user)));
        });
        s.route("/pedometer/daylist", req -> new JSONObject().put("success", "true")
                .put("data", ranking(req.param("date", ""), null, false)));
        s.route("/pedometer/weeklist", req -> new JSONObject().put("success", "true")
                .put("data", ranking(req.param("date", ""), null, true)));
        s.route("/pedometer/deptlist", req -> new JSONObject().put("success", "true")
                .put("data", ranking(req.param("date", ""), req.param("depart_id", ""), false)));

        // ---- attendance sign-in (kqgl.SignSecondActivity), multipart ----
        s.route("/ts/dkqd_saveDkqd.do", req -> {
            if (req.param("qdrid", "").isEmpty()) {
                return new JSONObject().put("success", false);
            }
            Map<String, String> signin = new LinkedHashMap<String, String>(req.params);
            int photos = 0;
            for (java.util.List<byte[]> same : req.files.values()) {
                photos += same.size();
            }
            signin.put("photos", String.valueOf(photos));
            SIGNINS.add(signin);
            return new JSONObject().put("success", true);
        });
    }

    /** the days of month (yyyy-MM) that hold a schedule of the user: [{day}] */
    private static JSONArray monthDays(String userId, String month) throws Exception {
        TreeSet<String> days = new TreeSet<String>();
        for (JSONObject s : schedulesOf(userId)) {
            if (s.optString("time").startsWith(month)) {
                days.add(s.optString("time").substring(0, 10));
            }
        }
        JSONArray out = new JSONArray();
        for (String d : days) {
            out.put(new JSONObject().put("day", d));
        }
        return out;
    }
}
