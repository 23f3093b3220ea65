package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in routes (not the real server) for the login jobs: the login server's company list
 * (api/twlogin: each company's id, name and the addresses of its HTTP, file, chat and p2p servers,
 * here all the stand-ins on this machine), the html resources and their version, password login,
 * tourist check, device registration and the customer code lookup. Seed data: two companies and a few accounts, kept in
 * memory; the password changes (MainRoutes, OaRoutes) write the same accounts.
 */
public final class LoginRoutes {

    /** Seeded account that logs in with a password. */
    public static final String USER = "13800000001";
    public static final String PASSWORD = "abc12345";
    public static final String UID = "1001";
    public static final String REALNAME = "张老师";
    /** Seeded account whose login needs a registered (approved) device. */
    public static final String DEVICE_USER = "13800000009";
    /** Seeded tourist account. */
    public static final String TOURIST = "13900000001";
    public static final int CID = 1;
    /** Seeded account belonging to both companies, CID and CID2. */
    public static final String TWO_COMPANY_USER = "13800000003";
    public static final int CID2 = 2;
    /** Company names by cid. */
    public static final Map<Integer, String> COMPANIES = new LinkedHashMap<Integer, String>();

    /** Version of the web (html) resources the server offers: above the app's default (1), so a new install downloads them. */
    public static int htmlVersion = 2;

    static final class Account {
        final String uid, username, realname;
        String password;
        final boolean needsDevice;
        final boolean tourist;
        final String expired;
        /** The companies the account belongs to (CID when none are given). */
        final int[] cids;

        Account(String uid, String username, String password, String realname, boolean needsDevice, boolean tourist,
                String expired, int... cids) {
            this.uid = uid;
            this.username = username;
            this.password = password;
            this.realname = realname;
            this.needsDevice = needsDevice;
            this.tourist = tourist;
            this.expired = expired;
            this.cids = cids.length == 0 ? new int[]{CID} : cids;
        }

        boolean in(int cid) {
            for (int c : cids) {
                if (c == cid) {
                    return true;
                }
            }
            return false;
        }
    }

    static final Map<String, Account> ACCOUNTS = new LinkedHashMap<String, Account>();
    /** Devices registered through api/idRegister: device id -> user name (approved at once here). */
    public static final Map<String, String> REGISTERED_DEVICES = new LinkedHashMap<String, String>();
    /** Customer codes the customer lookup (CheckingActivity, before logging in) knows. */
    public static final java.util.Set<String> CUSTOMER_CODES = new java.util.LinkedHashSet<String>();
    /** User names that logged in, in order. */
    public static final java.util.List<String> LOGINS = new java.util.concurrent.CopyOnWriteArrayList<String>();

    static {
        add(new Account(UID, USER, PASSWORD, REALNAME, false, false, null));
        add(new Account("1002", "13800000002", "abc12345", "李老师", false, false, null));
        add(new Account("1003", TWO_COMPANY_USER, "abc12345", "王强", false, false, null, CID, CID2));
        add(new Account("1009", DEVICE_USER, "abc12345", "王老师", true, false, null));
        add(new Account("9001", TOURIST, "123456", "游客", false, true, "0"));
        add(new Account("9002", "13900000002", "123456", "游客2", false, true, "-2"));
        COMPANIES.put(CID, "示范学校");
        COMPANIES.put(CID2, "示范学校分校");
        CUSTOMER_CODES.add("A1B2C3");
    }

    private static void add(Account a) {
        ACCOUNTS.put(a.username, a);
    }

    private LoginRoutes() {
    }

    /** The current password of the account with this uid, or null. */
    public static String passwordOf(String uid) {
        for (Account a : ACCOUNTS.values()) {
            if (a.uid.equals(uid)) {
                return a.password;
            }
        }
        return null;
    }

    /** Sets the password of the account with this uid (the password change). */
    static void setPassword(String uid, String password) {
        for (Account a : ACCOUNTS.values()) {
            if (a.uid.equals(uid)) {
                a.password = password;
            }
        }
    }

    public static void install(final HttpStandIn s) {
        // The login server's company list for a user name: the companies of that account (a name it
        // doesn't know gets the first company, whose login then refuses it).
        s.route("/api/twlogin", req -> {
            Account a = ACCOUNTS.get(req.param("username", ""));
            String im = "127.0.0.1:" + ImStandIn.start().port();
            JSONArray list = new JSONArray();
            for (int cid : a == null ? new int[]{CID} : a.cids) {
                list.put(new JSONObject().put("cid", cid).put("cname", COMPANIES.get(cid))
                        .put("httpip", s.hostPort()).put("fileip", s.hostPort())
                        .put("chatip", im).put("p2pip", im));
            }
            return new JSONObject().put("success", true).put("data", list);
        });

        s.route("/api/album/teacher/wekids-version.json", req -> new JSONObject()
                .put("version", htmlVersion)
                .put("baseUrl", s.baseUrl())
                .put("distUrl", "album/teacher/dist.zip"));

        // The web resources of the current version, as a zip holding index.html.
        s.route("/album/teacher/dist.zip", req -> {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
            zip.putNextEntry(new java.util.zip.ZipEntry("index.html"));
            zip.write(("<html><body>version " + htmlVersion + "</body></html>").getBytes("UTF-8"));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        });

        s.route("/api/userlogin", req -> {
            String username = req.param("username", "");
            String password = req.param("password", "");
            if (username.isEmpty() || password.isEmpty() || req.param("cid", "").isEmpty()) {
                return new JSONObject().put("success", false).put("error", -1);
            }
            Account a = ACCOUNTS.get(username);
            int cid = Integer.parseInt(req.param("cid"));
            if (a == null || !a.password.equals(password) || !a.in(cid)) {
                return new JSONObject().put("success", false).put("error", -5);
            }
            if (a.needsDevice && !username.equals(REGISTERED_DEVICES.get(req.param("deviceId", "")))) {
                return new JSONObject().put("success", false).put("error", -3);
            }
            LOGINS.add(username);
            JSONObject user = new JSONObject().put("uid", a.uid).put("uname", a.username)
                    .put("urealname", a.realname).put("cid", cid).put("csid", cid).put("vid", 1)
                    .put("vtype", 4).put("level", 1).put("levels", "1").put("olevels", "")
                    .put("icon", ChatRoutes.icon(a.uid)).put("g", String.valueOf(cid));
            return new JSONObject().put("success", true).put("data", new JSONArray().put(user));
        });

        // Customer code lookup (CheckingActivity): a known code may go on to the login.
        s.route("/api/customer/info", req -> CUSTOMER_CODES.contains(req.param("code", ""))
                ? new JSONObject().put("success", true)
                : new JSONObject().put("success", false).put("message", "客户码不存在"));

        // Tourist account check: "0" may log in, "-2" expired.
        s.route("/api/temp_user", req -> {
            for (Account a : ACCOUNTS.values()) {
                if (a.tourist && a.uid.equals(req.param("uuid"))) {
                    return new JSONObject().put("success", a.expired);
                }
            }
            return new JSONObject().put("success", "-2");
        });

        // Device registration for an account bound to devices; a device bound to another account is refused.
        s.route("/api/idRegister", req -> {
            String id = req.param("id", "");
            String username = req.param("username", "");
            if (id.isEmpty() || username.isEmpty()) {
                return new JSONObject().put("success", false).put("error", -1);
            }
            if (!ACCOUNTS.containsKey(username)) {
                return new JSONObject().put("success", false).put("error", -2);
            }
            String bound = REGISTERED_DEVICES.get(id);
            if (bound != null && !bound.equals(username)) {
                return new JSONObject().put("success", false).put("error", -4);
            }
            REGISTERED_DEVICES.put(id, username);
            return new JSONObject().put("success", true);
        });
    }
}
