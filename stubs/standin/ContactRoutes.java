package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the backend's address-book paths (not the real server): the
 * directory of one company (departments, employees, IM users, its version), resigned staff,
 * the teacher's schools/terms/classes and the home-page module layout (saved and read back), all
 * held in memory.
 */
public final class ContactRoutes {

    /** Directory version; a client sending an older one gets the whole user list. */
    public static int version = 3;
    /** vutimes of the directory: grows when the directory changes. */
    public static int vutimes = 20240101;

    /** did, dname, dpid (parent, "1" = top), mindex, g (site department) */
    public static final List<String[]> DEPTS = new ArrayList<String[]>();
    /** userId, name, deptId, job, mobile1, s_mobile1, officetel, mail, aletter, g, groupId, level */
    public static final List<String[]> EMPS = new ArrayList<String[]>();
    /** userId, name, job, cid, vid */
    public static final List<String[]> RESIGNED = new ArrayList<String[]>();
    /** vid of each resigned-staff request, in order */
    public static final List<String> RESIGNED_QUERIES = new java.util.concurrent.CopyOnWriteArrayList<String>();
    /** teacher's schools: schoolId, schoolName; terms and classes per school */
    public static final List<String[]> SCHOOLS = new ArrayList<String[]>();
    public static final List<String[]> TERMS = new ArrayList<String[]>();
    public static final List<String[]> CLASSES = new ArrayList<String[]>();
    /** number of school/term/class list requests served */
    public static final java.util.concurrent.atomic.AtomicInteger CLASS_QUERIES = new java.util.concurrent.atomic.AtomicInteger();
    /** default class chosen by each teacher: teacherId -> classId */
    public static final java.util.Map<String, String> DEFAULT_CLASS = new java.util.HashMap<String, String>();
    /** last saved module layout (settings_saveModuleDrag.do) per user: all its parameters */
    public static final java.util.Map<String, java.util.Map<String, String>> MODULE_DRAG =
            new java.util.HashMap<String, java.util.Map<String, String>>();

    static {
        DEPTS.add(new String[]{"10", "办公室", "1", "1", "1"});
        DEPTS.add(new String[]{"20", "信息中心", "1", "2", "1"});
        DEPTS.add(new String[]{"21", "网络科", "20", "1", "1"});
        // 1001, 1002, 1009 are the accounts LoginRoutes seeds
        EMPS.add(new String[]{"1001", "张老师", "1", "主任", "13800000001", "601", "0571-88000001", "zhang@example.com", "ZLS", "1", "市政府", "1"});
        EMPS.add(new String[]{"1002", "李老师", "10", "秘书", "13800000002", "602", "0571-88000002", "li@example.com", "LLS", "1", "市政府", "1"});
        EMPS.add(new String[]{"1003", "王强", "20", "工程师", "13800000003", "603", "0571-88000003", "wangqiang@example.com", "WQ", "1", "市政府", "1"});
        EMPS.add(new String[]{"1004", "赵敏", "21", "科员", "13800000004", "604", "", "zhaomin@example.com", "ZM", "1", "市政府", "2"});
        EMPS.add(new String[]{"1009", "王老师", "10", "科员", "13800000009", "609", "", "wang@example.com", "WLS", "1", "市政府", "1"});
        RESIGNED.add(new String[]{"0901", "陈晨", "原办公室秘书", "1", "1"});
        RESIGNED.add(new String[]{"0902", "刘洋", "原信息中心工程师", "1", "1"});
        SCHOOLS.add(new String[]{"s1", "实验小学"});
        SCHOOLS.add(new String[]{"s2", "第二中学"});
        TERMS.add(new String[]{"s1", "t1", "2024学年上学期"});
        TERMS.add(new String[]{"s1", "t2", "2024学年下学期"});
        TERMS.add(new String[]{"s2", "t3", "2024学年上学期"});
        CLASSES.add(new String[]{"t1", "c1", "一年级(1)班"});
        CLASSES.add(new String[]{"t1", "c2", "一年级(2)班"});
        CLASSES.add(new String[]{"t2", "c3", "一年级(1)班"});
        CLASSES.add(new String[]{"t3", "c4", "初一(3)班"});
    }

    private ContactRoutes() {
    }

    /** The department row of the given id, or null. */
    private static String[] dept(String id) {
        for (String[] d : DEPTS) {
            if (d[0].equals(id)) {
                return d;
            }
        }
        return null;
    }

    private static boolean knownUser(String uid) {
        for (String[] e : EMPS) {
            if (e[0].equals(uid)) {
                return true;
            }
        }
        return false;
    }

    public static void install(HttpStandIn s) {
        // 版本：api/versionslist?uid=
        s.route("/api/versionslist", r -> {
            JSONObject out = new JSONObject();
            if (!knownUser(r.param("uid", ""))) {
                return out.put("success", false).put("message", "unknown user");
            }
            JSONObject v = new JSONObject().put("vid", 1).put("vname", "市政府通讯录").put("vutimes", vutimes)
                    .put("cid", 1).put("vtype", 4).put("sortkey", "0").put("mark", 0).put("keyword", 0);
            return out.put("success", true).put("data", new JSONArray().put(v));
        });
        // 部门与人员：api/emps?vid&uid&all
        s.route("/api/emps", r -> {
            JSONArray depts = new JSONArray();
            JSONArray emps = new JSONArray();
            if (knownUser(r.param("uid", ""))) {
                for (String[] d : DEPTS) {
                    depts.put(new JSONObject().put("did", d[0]).put("dname", d[1]).put("dpid", d[2])
                            .put("mindex", Integer.parseInt(d[3])).put("g", d[4]));
                }
                int i = 0;
                for (String[] e : EMPS) {
                    i++;
                    emps.put(new JSONObject().put("id", "e" + e[0]).put("userId", e[0]).put("name", e[1])
                            .put("deptId", e[2]).put("job", e[3]).put("mobile1", e[4]).put("s_mobile1", e[5])
                            .put("mobile2", "").put("mobile3", "").put("s_mobile2", "").put("s_mobile3", "")
                            .put("officetel", e[6]).put("hometel", "").put("fax", "").put("mail", e[7])
                            .put("uname", e[4]).put("userindex", i).put("leader", 0).put("g", e[9])
                            .put("otherDeptIds", "").put("groupId", e[10]).put("aletter", e[8])
                            .put("jletter", e[8]).put("level", Integer.parseInt(e[11])));
                }
            }
            return new JSONObject().put("depts", depts).put("emps", emps);
        });
        // 通讯录人员（按部门的旧式通讯录）：api/contactslist?uid&vid&level；GroupName 是顶级部门，
        // SuperDepartment 是本人所在部门
        s.route("/api/contactslist", r -> {
            JSONArray data = new JSONArray();
            int i = 0;
            for (String[] e : knownUser(r.param("uid", "")) && "1".equals(r.param("vid")) ? EMPS : new ArrayList<String[]>()) {
                String[] own = dept(e[2]), top = own;
                while (top != null && !"1".equals(top[2])) {
                    top = dept(top[2]);
                }
                JSONObject row = new JSONObject().put("employeeGuid", e[0]).put("Name", e[1]).put("Position", e[3])
                        .put("Mobile", e[4]).put("NumberShort", e[5]).put("Office", e[6]).put("Email", e[7])
                        .put("NameFirstLetter", e[8].substring(0, 1)).put("Spell", e[8]).put("SpellL", e[8])
                        .put("GroupName", top == null ? "" : top[1]).put("GroupTabindex", top == null ? 0 : Integer.parseInt(top[3]))
                        .put("SuperDepartment", own == null ? "" : own[1]).put("superDepartmentTabindex", own == null ? 0 : Integer.parseInt(own[3]))
                        .put("Tabindex", ++i).put("versionNumber", r.param("vid")).put("customerId", LoginRoutes.CID)
                        .put("Isleader", "0").put("level", e[11]).put("uname", e[4]);
                for (String k : new String[]{"Officeaddress", "QQ", "LianTong", "LianTongShort", "HomePhone", "OfficeOther",
                        "OfficeShort", "OfficeShortOther", "TelecomPhone", "TelecomPhoneShort"}) {
                    row.put(k, "");
                }
                data.put(row);
            }
            return new JSONObject().put("data", data);
        });
        // IM 用户：api/userlist?vid&cid&version&username&password&all
        s.route("/api/userlist", r -> {
            String cid = r.param("cid", ""), vid = r.param("vid", "");
            if (!String.valueOf(LoginRoutes.CID).equals(cid) || !"1".equals(vid)) {
                return new JSONObject().put("success", false).put("code", 2);
            }
            JSONObject out = new JSONObject().put("success", true).put("version", version);
            int clientVersion = Integer.parseInt(r.param("version", "0"));
            if (clientVersion < version) {
                JSONArray data = new JSONArray();
                for (String[] e : EMPS) {
                    data.put(new JSONObject().put("uid", e[0]).put("urealname", e[1]).put("cid", cid)
                            .put("csid", cid).put("icon", ChatRoutes.icon(e[0])).put("uname", e[4]).put("vid", vid).put("g", e[9]));
                }
                out.put("data", data);
            }
            return out;
        });
        // 通讯录显示范围：0 只显示我的部门，其余显示全部
        s.route("/functions/mobileApp_showSiteId.do", r -> knownUser(r.param("userId", "")) ? "1" : "0");
        // 离职人员
        s.route("/api/resigning_list", r -> {
            RESIGNED_QUERIES.add(r.param("vid", ""));
            JSONArray data = new JSONArray();
            for (String[] p : RESIGNED) {
                if (p[4].equals(r.param("vid"))) {
                    data.put(new JSONObject().put("userId", p[0]).put("name", p[1]).put("job", p[2])
                            .put("cid", p[3]).put("vid", p[4]));
                }
            }
            return new JSONObject().put("success", "true").put("data", data);
        });
        // 教师的学校、学期、班级；默认项由所选默认班级推出
        s.route("/api/ls_getMySchool.do", r -> {
            CLASS_QUERIES.incrementAndGet();
            JSONArray result = new JSONArray();
            String[] def = defaults(r.param("teacherId", ""));
            for (String[] sc : SCHOOLS) {
                result.put(new JSONObject().put("schoolId", sc[0]).put("schoolName", sc[1])
                        .put("defaultSelect", sc[0].equals(def[0]) ? "1" : "0"));
            }
            return ok(result);
        });
        s.route("/api/ls_getSemesterBySchoolId.do", r -> {
            CLASS_QUERIES.incrementAndGet();
            JSONArray result = new JSONArray();
            String[] def = defaults(r.param("teacherId", ""));
            for (String[] t : TERMS) {
                if (t[0].equals(r.param("schoolId"))) {
                    result.put(new JSONObject().put("semesterId", t[1]).put("semesterName", t[2])
                            .put("defaultSelect", t[1].equals(def[1]) ? "1" : "0"));
                }
            }
            return ok(result);
        });
        s.route("/api/ls_getMyClass.do", r -> {
            CLASS_QUERIES.incrementAndGet();
            JSONArray result = new JSONArray();
            String[] def = defaults(r.param("teacherId", ""));
            for (String[] c : CLASSES) {
                String school = null;
                for (String[] t : TERMS) {
                    if (t[1].equals(c[0])) {
                        school = t[0];
                    }
                }
                boolean inTerm = r.param("semesterId") == null || c[0].equals(r.param("semesterId"));
                boolean inSchool = r.param("schoolId") == null || r.param("schoolId").equals(school);
                if (inTerm && inSchool) {
                    result.put(new JSONObject().put("classId", c[1]).put("className", c[2])
                            .put("defaultSelect", c[1].equals(def[2]) ? "1" : "0"));
                }
            }
            return ok(result);
        });
        s.route("/api/ls_updateTeacherDefaultClass.do", r -> {
            DEFAULT_CLASS.put(r.param("teacherId", ""), r.param("classId", ""));
            return ok(new JSONArray());
        });
        // 首页模块布局保存：记下该用户提交的全部参数
        s.route("/functions/settings_saveModuleDrag.do", r -> {
            MODULE_DRAG.put(r.param("userId", ""), new java.util.LinkedHashMap<String, String>(r.params));
            return new JSONObject().put("success", true);
        });
        // 读回保存的布局：各分组所选模块（oaContent 等，JSON 数组）与版式（oaType 等）
        s.route("/functions/portalInterface_getModuleJsonForMobile.do", r -> {
            JSONObject out = new JSONObject();
            java.util.Map<String, String> saved = MODULE_DRAG.get(r.param("userId", ""));
            if (saved != null) {
                for (java.util.Map.Entry<String, String> e : saved.entrySet()) {
                    String v = e.getValue();
                    out.put(e.getKey(), v.startsWith("[") ? new JSONArray(v) : (Object) v);
                }
            }
            return out;
        });
    }

    /** schoolId, semesterId, classId of the teacher's default class ("" when none) */
    private static String[] defaults(String teacherId) {
        String classId = DEFAULT_CLASS.get(teacherId);
        String[] def = {"", "", ""};
        for (String[] c : CLASSES) {
            if (c[1].equals(classId)) {
                def[2] = c[1];
                def[1] = c[0];
            }
        }
        for (String[] t : TERMS) {
            if (t[1].equals(def[1])) {
                def[0] = t[0];
            }
        }
        return def;
    }

    private static JSONObject ok(JSONArray result) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("errorID", 0).put("errorMessage", ""))
                .put("result", result);
    }
}
