package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in routes (not the real server) for the login jobs: the html resources and their
 * version, password login, tourist check and device registration. Seed data: one company and a
 * few accounts, kept in memory. (The login server's company list, api/twlogin, sits at a fixed address that the
 * login screen's own HTTP client can't be pointed at; the screen then uses the company and server
 * saved in its settings, LOGIN_PREFERENCE cid / login_base_url, which tests set.)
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

    /** Version of the web (html) resources the server offers. */
    public static int htmlVersion = 1;

    static final class Account {
        final String uid, username, password, realname;
        final boolean needsDevice;
        final boolean tourist;
        final String expired;

        Account(String uid, String username, String password, String realname, boolean needsDevice, boolean tourist,
                String expired) {
            this.uid = uid;
            this.username = username;
            this.password = password;
            this.realname = realname;
            this.needsDevice = needsDevice;
            this.tourist = tourist;
            this.expired = expired;
        }
    }

    static final Map<String, Account> ACCOUNTS = new LinkedHashMap<String, Account>();
    /** Devices registered through api/idRegister: device id -> user name (approved at once here). */
    public static final Map<String, String> REGISTERED_DEVICES = new LinkedHashMap<String, String>();
    /** User names that logged in, in order. */
    public static final java.util.List<String> LOGINS = new java.util.concurrent.CopyOnWriteArrayList<String>();

    static {
        add(new Account(UID, USER, PASSWORD, REALNAME, false, false, null));
        add(new Account("1002", "13800000002", "abc12345", "李老师", false, false, null));
        add(new Account("1009", DEVICE_USER, "abc12345", "王老师", true, false, null));
        add(new Account("9001", TOURIST, "123456", "游客", false, true, "0"));
        add(new Account("9002", "13900000002", "123456", "游客2", false, true, "-2"));
    }

    private static void add(Account a) {
        ACCOUNTS.put(a.username, a);
    }

    private LoginRoutes() {
    }

    public static void install(final HttpStandIn s) {
        s.route("album/teacher/wekids-version.json", req -> new JSONObject()
                .put("version", htmlVersion)
                .put("baseUrl", s.baseUrl())
                .put("distUrl", "album/teacher/dist.zip"));

        // The web resources of the current version, as a zip holding index.html.
        s.route("album/teacher/dist.zip", req -> {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
            zip.putNextEntry(new java.util.zip.ZipEntry("dist/index.html"));
            zip.write(("<html><body>version " + htmlVersion + "</body></html>").getBytes("UTF-8"));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        });

        s.route("api/userlogin", req -> {
            String username = req.param("username", "");
            String password = req.param("password", "");
            if (username.isEmpty() || password.isEmpty() || req.param("cid", "").isEmpty()) {
                return new JSONObject().put("success", false).put("error", -1);
            }
            Account a = ACCOUNTS.get(username);
            if (a == null || !a.password.equals(password)) {
                return new JSONObject().put("success", false).put("error", -5);
            }
            if (a.needsDevice && !username.equals(REGISTERED_DEVICES.get(req.param("deviceId", "")))) {
                return new JSONObject().put("success", false).put("error", -3);
            }
            LOGINS.add(username);
            JSONObject user = new JSONObject().put("uid", a.uid).put("uname", a.username)
                    .put("urealname", a.realname).put("cid", CID).put("csid", CID).put("vid", 1)
                    .put("vtype", 0).put("level", 1).put("levels", "1").put("olevels", "")
                    .put("icon", ChatRoutes.icon(a.uid)).put("g", String.valueOf(CID));
            return new JSONObject().put("success", true).put("data", new JSONArray().put(user));
        });

        // Tourist account check: "0" may log in, "-2" expired.
        s.route("api/temp_user", req -> {
            for (Account a : ACCOUNTS.values()) {
                if (a.tourist && a.uid.equals(req.param("uuid"))) {
                    return new JSONObject().put("success", a.expired);
                }
            }
            return new JSONObject().put("success", "-2");
        });

        // Device registration for an account bound to devices; a device bound to another account is refused.
        s.route("api/idRegister", req -> {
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
