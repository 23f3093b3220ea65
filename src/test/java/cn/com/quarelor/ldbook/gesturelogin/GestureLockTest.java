/*
 * Checks the gesture lock under Robolectric. Drawing a gesture twice sets it and switches the lock
 * on, while a different second drawing is refused. The stored gesture unlocks into the main tabs
 * and logs in again. Five wrong tries lead to password login and a logout. Coming back after
 * fifteen minutes asks for the gesture. setUp leaves the preferences a login would leave and
 * clears the account, draw turns cell indices into touch events on the GestureLockView, and
 * results are read back through CacheUtils, GestureLockInfo and the activities each screen starts.
 */
package cn.com.quarelor.ldbook.gesturelogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.am.gesturelocklib.widget.GestureLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.gesturelogin.utils.MyConst;
import cn.com.quarelor.ldbook.model.GestureLockInfo;
import cn.com.quarelor.spbook.R;
import standin.LoginRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    /**
     * Application context used to read and write the preferences and cache flags the screens
     * share.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        app = RuntimeEnvironment.getApplication();
        // the state a login leaves behind
        app.getSharedPreferences(LoginActivity.LOGIN_PREFERENCE, Context.MODE_PRIVATE).edit()
                .putString("uid", LoginRoutes.UID).putString("urealname", LoginRoutes.REALNAME).commit();
        // No account is set, so a test that needs a live session calls TestSupport.login itself.
        MyApp.getInstance().setAccount(null);
    }

    /** Drags a finger over the given points (0..8, row by row) of the gesture view. */
    private static void draw(GestureLockView view, int... cells) {
        // One third of the view's shorter side; for a 300 by 300 view, step is 100.
        float step = Math.min(view.getWidth(), view.getHeight()) / 3f;
        // With zero size every point would land on the origin and no cell would be hit.
        assertTrue("gesture view has no size", step > 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Column is the index mod 3 and row is the index divided by 3, each placed at the
            // centre of its cell; cell 5 with step 100 gives column 2 and row 1, so x is 250 and y
            // is 150.
            float x = (cells[i] % 3 + 0.5f) * step;
            float y = (cells[i] / 3 + 0.5f) * step;
            // The first point presses down and each later point is a move, so one continuous
            // stroke crosses the cells in order.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i == cells.length - 1) {
                // Lifting at the last point ends the stroke, which is when the view hands over the
                // finished gesture.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs the callbacks posted on the main looper so the screen has reacted before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The set screen and the check screen both use the mGlvSet id for their gesture view.
     */
    private static GestureLockView lockView(Activity a) {
        return (GestureLockView) a.findViewById(R.id.mGlvSet);
    }

    @Test
    public void settingAGestureTwiceSavesItAndTurnsTheLockOn() {
        SetGesPwdActivity set = Robolectric.buildActivity(SetGesPwdActivity.class).setup().get();
        TextView tip = (TextView) set.findViewById(R.id.mTvTip);

        // The first drawing only sets the tip asking for the gesture again; nothing is saved yet.
        draw(lockView(set), 0, 1, 2, 5);
        assertEquals("请再次绘制手势", tip.getText().toString());
        draw(lockView(set), 0, 1, 2, 5);

        assertEquals("设置手势成功", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        // The saved password is the cell indices in drawing order, so cells 0, 1, 2 and 5 give
        // "0125".
        assertEquals("0125", CacheUtils.getString(app, MyConst.GESTRUE_PWD_KEY, null));
        assertTrue(CacheUtils.getBoolean(app, MyConst.GESTRUE_IS_LIVE));
        // The same gesture is also stored under the user's id.
        assertEquals("0125", GestureLockInfo.getPass(LoginRoutes.UID));
    }

    @Test
    public void aSecondDrawingThatDiffersIsRefused() {
        SetGesPwdActivity set = Robolectric.buildActivity(SetGesPwdActivity.class).setup().get();

        draw(lockView(set), 0, 1, 2, 5);
        // Only the last cell differs (4 instead of 5), which is enough for a mismatch.
        draw(lockView(set), 0, 1, 2, 4);

        assertEquals("与首次绘制不一致，请再次绘制", ((TextView) set.findViewById(R.id.mTvTip)).getText().toString());
        assertFalse(set.isFinishing());
        // A refused second drawing leaves the lock switched off.
        assertFalse(CacheUtils.getBoolean(app, MyConst.GESTRUE_IS_LIVE));
    }

    @Test
    public void theRightGestureUnlocksIntoTheMainTabs() {
        // Stores 3456 as the user's gesture before the check screen opens, so that screen has
        // something to compare against.
        GestureLockInfo.insert(LoginRoutes.UID, "3456");
        CheckGesPwdActivity check = Robolectric.buildActivity(CheckGesPwdActivity.class).setup().get();

        draw(lockView(check), 3, 4, 5, 6);

        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // The main tabs are started with loginvpn set to "1".
        assertEquals("1", next.getStringExtra("loginvpn"));
        assertTrue(check.isFinishing());
        // A correct unlock also sets GESTRUE_HAS_INPUT_PWD.
        assertTrue(CacheUtils.getBoolean(app, MyConst.GESTRUE_HAS_INPUT_PWD));
    }

    @Test
    public void anUnlockLogsInAgainWithTheUsersOwnPassword() throws Exception {
        TestSupport.login();
        // the name the customized login keeps for the unlock's login
        app.getSharedPreferences(LoginActivity.LOGIN_PREFERENCE, Context.MODE_PRIVATE).edit()
                .putString("loginname", LoginRoutes.USER).commit();
        // Clearing LOGINS means the wait below only succeeds on a login made by this unlock.
        LoginRoutes.LOGINS.clear();
        GestureLockInfo.insert(LoginRoutes.UID, "3456");
        CheckGesPwdActivity check = Robolectric.buildActivity(CheckGesPwdActivity.class).setup().get();

        draw(lockView(check), 3, 4, 5, 6);

        // Waits up to 10 seconds for a login under the user's own name.
        assertTrue(TestSupport.waitFor(() -> LoginRoutes.LOGINS.contains(LoginRoutes.USER), 10000));
    }

    @Test
    public void fiveWrongGesturesOfferThePasswordWhichLogsOut() {
        GestureLockInfo.insert(LoginRoutes.UID, "3456");
        // The lock starts switched on so the test can show the password path switches it off.
        CacheUtils.setBoolean(app, MyConst.GESTRUE_IS_LIVE, true);
        CheckGesPwdActivity check = Robolectric.buildActivity(CheckGesPwdActivity.class).setup().get();
        View passwordAgain = check.findViewById(R.id.password_again);
        TextView tip = (TextView) check.findViewById(R.id.mTvTip);

        draw(lockView(check), 0, 1, 2, 5);
        // After the first wrong try the tip reports four tries left out of five.
        assertEquals("手势密码输入错误，您还可以输入4次", tip.getText().toString());
        // Four more wrong tries make five in all.
        for (int i = 0; i < 4; i++) {
            draw(lockView(check), 0, 1, 2, 5);
        }
        assertEquals("手势密码不可用，请点击使用密码解锁", tip.getText().toString());
        assertEquals(View.VISIBLE, passwordAgain.getVisibility());
        // Running out of tries starts nothing; the user has to tap the password entry.
        assertNull(shadowOf(check).getNextStartedActivity());

        passwordAgain.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        // Choosing the password both switches the gesture lock off and logs out.
        assertFalse(CacheUtils.getBoolean(app, MyConst.GESTRUE_IS_LIVE));
        assertTrue(MyApp.getInstance().isLoginOut());
    }

    @Test
    public void comingBackAfterFifteenMinutesAsksForTheGesture() {
        CacheUtils.setBoolean(app, MyConst.GESTRUE_IS_LIVE, true);
        // Writes the last time as exactly fifteen minutes ago, in the same pattern the app stores
        // under NOW_TIME.
        String before = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() - 15 * 60 * 1000L));
        CacheUtils.setString(app, MyConst.NOW_TIME, before);

        // A plain Activity is enough here, since the test expects the time check to run when any
        // activity starts, not only a particular screen.
        Robolectric.buildActivity(Activity.class).setup();

        // Waits up to 1 second for the check screen to be started.
        Intent lock = TestSupport.waitForStarted(CheckGesPwdActivity.class, 1000);
        assertNotNull(lock);
    }

    @Test
    public void comingBackSoonAsksForNothing() {
        CacheUtils.setBoolean(app, MyConst.GESTRUE_IS_LIVE, true);
        // The stored time is now, so no gesture should be asked for.
        CacheUtils.setString(app, MyConst.NOW_TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));

        Robolectric.buildActivity(Activity.class).setup();

        // Waits 300 ms and expects no check screen in that time.
        assertNull(TestSupport.waitForStarted(CheckGesPwdActivity.class, 300));
    }
}
