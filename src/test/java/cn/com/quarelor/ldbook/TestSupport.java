package cn.com.quarelor.ldbook;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import cn.com.quarelor.ldbook.util.ShareUtils;
import cn.com.quarelor.spbook.R;
import com.zhy.http.okhttp.OkHttpUtils;
import de.greenrobot.event.EventBus;
import okhttp3.Dispatcher;
import standin.HttpStandIn;
import standin.ImStandIn;
import standin.LoginRoutes;
import standin.SocksStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test support: starts the stand-in servers and logs a user in through the real
 * LoginActivity, as a new install does.
 */
public final class TestSupport {

    public static final String LOGIN_ACTIVITY = "cn.com.quarelor.ldbook.LoginActivity";
    public static final String MAIN_TAB_ACTIVITY = "cn.com.quarelor.ldbook.MainTabActivity";

    public static HttpStandIn http;
    /** The IM stand-in's "host:port". */
    public static String imAddress;

    private TestSupport() {
    }

    /**
     * Starts the stand-ins (once per JVM): HTTP, IM, and the SOCKS relay that the fixed hosts and
     * IPs the code names reach them through (the run-level setting, with the hosts file pom.xml
     * names). Stores no server settings: the login screen asks the company list as on a new
     * install. Grants the permissions the start-up screens ask for. Call it in each test (@Before).
     */
    public static HttpStandIn start() throws Exception {
        freeEventBusMainThread();
        http = HttpStandIn.start();
        int imPort = ImStandIn.start().port();
        imAddress = "127.0.0.1:" + imPort;
        SocksStandIn.start(http.port(), imPort);
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        shadowApp.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        return http;
    }

    /**
     * Frees EventBus's main-thread poster when the test before left it stuck: an event that another
     * thread posted after that test last ran the main looper lost its message with Robolectric's queue,
     * and the poster, still marked active, would never hand an event to the main thread again in this
     * JVM. The events it holds are that test's and are dropped.
     */
    private static void freeEventBusMainThread() throws Exception {
        Field field = EventBus.class.getDeclaredField("mainThreadPoster");
        field.setAccessible(true);
        Handler poster = (Handler) field.get(EventBus.getDefault());
        Field active = poster.getClass().getDeclaredField("handlerActive");
        active.setAccessible(true);
        synchronized (poster) {
            if (active.getBoolean(poster) && !poster.hasMessages(0)) {
                field = poster.getClass().getDeclaredField("queue");
                field.setAccessible(true);
                Object queue = field.get(poster);
                Method poll = queue.getClass().getDeclaredMethod("poll");
                poll.setAccessible(true);
                while (poll.invoke(queue) != null) {
                    // that test's events
                }
                active.setBoolean(poster, false);
            }
        }
    }

    /** Logs the seeded user in through LoginActivity; returns the MainTabActivity it opens. */
    public static Activity login() throws Exception {
        return login(LoginRoutes.USER, LoginRoutes.PASSWORD);
    }

    /** Logs in with the given name and password; returns the MainTabActivity it opens. */
    public static Activity login(String username, String password) throws Exception {
        tapLogin(username, password);
        Intent next = waitForStarted(MAIN_TAB_ACTIVITY, 20000);
        if (next == null) {
            throw new AssertionError("login did not open MainTabActivity");
        }
        return Robolectric.buildActivity(Class.forName(MAIN_TAB_ACTIVITY).asSubclass(Activity.class), next).setup().get();
    }

    /** Starts the stand-ins, opens LoginActivity, types name and password, ticks the agreement and taps login. */
    public static Activity tapLogin(String username, String password) throws Exception {
        start();
        Activity login = Robolectric.buildActivity(Class.forName(LOGIN_ACTIVITY).asSubclass(Activity.class)).setup().get();
        // as a user does, types once a new install's screen has fetched the web pages: the screen then
        // logs in by itself with what the fields hold, and typed by then, that makes a second login
        waitFor(() -> ShareUtils.getInt(login, "html_version", 1) == LoginRoutes.htmlVersion, 20000);
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        CheckBox agreement = (CheckBox) login.findViewById(R.id.check_yhxy);
        if (!agreement.isChecked()) {
            agreement.setChecked(true);
        }
        login.findViewById(R.id.but_login).performClick();
        return login;
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Waits, running the main looper, until the calls made on the app's shared HTTP clients (okhttputils'
     * and MyApp's) have ended and their answers have run; an answer that does start a call is waited for
     * too. A test calls it before it ends: an answer left over runs in the next test, whose app has no
     * server address yet before its login.
     */
    public static void waitForHttp(long timeoutMs) {
        Dispatcher okhttp = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        ThreadPoolExecutor loopj = (ThreadPoolExecutor) MyApp.getInstance().getHttpClient().getThreadPool();
        BooleanSupplier idle = () -> okhttp.runningCallsCount() + okhttp.queuedCallsCount() + loopj.getActiveCount() == 0;
        waitFor(() -> idle.getAsBoolean() && waitFor(idle, 0), timeoutMs);
    }

    /** Waits until an activity of the given class has been started; returns (and takes) its intent, or null. */
    public static Intent waitForStarted(final String className, long timeoutMs) {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = app.getNextStartedActivity()) != null) {
                if (i.getComponent() != null && className.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return found[0];
    }

    public static Intent waitForStarted(Class<? extends Activity> cls, long timeoutMs) {
        return waitForStarted(cls.getName(), timeoutMs);
    }

    /** A device's content provider (phone book, call log, gallery) that a test fills: it answers queries only. */
    public abstract static class QueryOnlyProvider extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
