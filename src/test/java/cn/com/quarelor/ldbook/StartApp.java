/*
 * Runs the start of the app as one Robolectric test and prints what each screen shows, rather than
 * asserting it. It starts TestSupport's servers, launches whatever activity the manifest names as
 * launcher, lets the splash delay pass, types the seeded account into the login screen and then
 * clicks each main tab in turn. Each step builds the next activity from the intent the previous
 * one started, taken through TestSupport.waitForStarted. print() and describe() dump the visible
 * texts of the window, any dialog that is showing, and the latest toast.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.LoginRoutes;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start runner: starts the app under Robolectric from its launcher with the stand-in servers,
 * walks splash, login and the main tabs, and prints what each screen shows.
 * Run: {@code mvn -q -B test -Dtest=StartApp} (or its main method).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static final String[] TABS = {"tab_conversation", "tab_schedule", "tab_application", "tab_dynamic", "tab_me"};

    /**
     * Lets the walk run outside a test runner: it prints each failure's stack trace and exits with
     * 1 on any failure, 0 otherwise.
     */
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(StartApp.class);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void walk() throws Exception {
        TestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== HTTP stand-in " + TestSupport.http.baseUrl() + ", IM stand-in " + TestSupport.imAddress);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest's launch intent, so the walk starts wherever
        // the manifest points rather than at a fixed class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        print("Launcher " + launcher.getSimpleName(), splash);

        // Three seconds of looper time cover the splash delay for permissions already held, which
        // TestSupport.start() grants. The login intent is then waited for up to five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent toLogin = TestSupport.waitForStarted(LoginActivity.class, 5000);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        print("LoginActivity", login);

        System.out.println("-- typing " + LoginRoutes.USER + " / " + LoginRoutes.PASSWORD + ", ticking the agreement, tapping 登录");
        login.nameText.setText(LoginRoutes.USER);
        login.passText.setText(LoginRoutes.PASSWORD);
        login.check_yhxy.setChecked(true);
        login.btn_login.performClick();
        Intent toMain = TestSupport.waitForStarted(MainTabActivity.class, 20000);
        if (toMain == null) {
            print("LoginActivity after tapping login (MainTabActivity did not open)", login);
            throw new AssertionError("login did not open MainTabActivity");
        }
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, toMain).setup().get();
        // A condition that never holds turns waitFor into a one-second pause that keeps running
        // the main looper, so answers arriving meanwhile reach the screen before it is printed.
        TestSupport.waitFor(() -> false, 1000);
        print("MainTabActivity", main);
        for (String tab : TABS) {
            // Tabs are looked up by resource name, and one that yields no view is skipped.
            View v = main.findViewById(main.getResources().getIdentifier(tab, "id", app.getPackageName()));
            if (v == null) {
                continue;
            }
            v.performClick();
            TestSupport.waitFor(() -> false, 1000);
            print("MainTabActivity, tab " + tab, main);
        }
    }

    /**
     * Prints a title, marked when the activity is finishing, then the window's texts. The dialog
     * and toast lines come from Robolectric's app-wide record of the latest dialog and toast.
     */
    private static void print(String title, Activity activity) {
        System.out.println();
        System.out.println("=== " + title + (activity.isFinishing() ? " (finished)" : ""));
        if (describe(activity.getWindow().getDecorView(), "  ") == 0) {
            System.out.println("  (no text on this screen)");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            describe(dialog.getWindow().getDecorView(), "    ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("  toast: " + toast);
        }
    }

    /** Prints the texts of the visible views under v; returns how many it printed. */
    private static int describe(View v, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int n = 0;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            // An empty EditText is printed by its hint in parentheses, so an empty field still
            // shows which field it is; a non-empty text always wins over the hint.
            if (text.isEmpty() && t instanceof EditText && t.getHint() != null) {
                text = "(" + t.getHint() + ")";
            }
            if (!text.isEmpty()) {
                System.out.println(indent + "[" + v.getClass().getSimpleName() + idName(v) + "] " + text.replace('\n', ' '));
                n++;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children are printed in child order with the same indent, so the output is flat,
                // and the return value adds up the printed lines of the whole subtree.
                n += describe(g.getChildAt(i), indent);
            }
        }
        return n;
    }

    /**
     * Returns the id's resource entry name with a leading space. It returns an empty string when
     * the view has no id, or when getResourceEntryName throws because the id has no resource name.
     */
    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : " " + v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
