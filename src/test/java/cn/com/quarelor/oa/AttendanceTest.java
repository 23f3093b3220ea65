/*
 * Opens the attendance CheckFragment and checks that only the step the server reports as next is
 * enabled, then that clocking in moves the enabled step from the morning button to the noon
 * button.
 */
package cn.com.quarelor.oa;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.fragment.CheckFragment;
import standin.LoginRoutes;
import standin.OaRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Attendance: the screen offers the step the server says is next, and clocking in moves it on. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    @Test
    public void clockingInTheMorningOpensTheNoonStep() throws Exception {
        // Removing the user's entry from CHECK_STATE makes the routes start from the first step,
        // so a state left by another test cannot enable a different button.
        OaRoutes.CHECK_STATE.remove(LoginRoutes.UID);
        Activity main = TestSupport.login();
        FragmentHostActivity host = OaScreens.open(main, CheckFragment.class, OaScreens.title("考勤打卡"));
        final View morning = host.findViewById(cn.com.quarelor.oa.R.id.button1);
        final View noon = host.findViewById(cn.com.quarelor.oa.R.id.button2);
        // The enabled state arrives over HTTP, so the test polls for up to 10 s instead of
        // checking once.
        assertTrue(TestSupport.waitFor(morning::isEnabled, 10000));
        assertFalse(noon.isEnabled());

        morning.performClick();
        assertTrue(TestSupport.waitFor(noon::isEnabled, 10000));
        assertFalse(morning.isEnabled());
        // After the morning tap the routes have stored "ncheck" for this user, which is the state
        // that enables the noon button.
        assertEquals("ncheck", OaRoutes.CHECK_STATE.get(LoginRoutes.UID));
    }
}
