/*
 * Opens FeedBackFragment, types text and taps the first action in the action bar, then checks what
 * the routes recorded in OaRoutes.FEEDBACK. A successful send finishes the host. The tests check
 * that text is trimmed and sent with the user id, that blank text sends nothing, and that the
 * device field names the app version.
 */
package cn.com.quarelor.oa;

import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.fragment.FeedBackFragment;
import standin.LoginRoutes;
import standin.OaRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings' feedback: the typed text goes to the server and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void submittedFeedbackReachesTheServer() throws Exception {
        Activity main = TestSupport.login();
        final FragmentHostActivity host = OaScreens.open(main, FeedBackFragment.class, null);
        ((EditText) host.findViewById(R.id.text)).setText("  希望增加夜间模式  ");
        int before = OaRoutes.FEEDBACK.size();
        ((ViewGroup) host.findViewById(R.id.actionbar_more)).getChildAt(0).performClick();

        assertTrue(TestSupport.waitFor(host::isFinishing, 10000));
        // The entry is read at index before, the slot just added, so earlier feedback in the list
        // does not matter.
        assertEquals(before + 1, OaRoutes.FEEDBACK.size());
        assertEquals("希望增加夜间模式", OaRoutes.FEEDBACK.get(before).getString("content"));
        assertEquals(LoginRoutes.UID, OaRoutes.FEEDBACK.get(before).getString("userId"));
    }

    @Test
    public void blankFeedbackIsNotSent() throws Exception {
        Activity main = TestSupport.login();
        FragmentHostActivity host = OaScreens.open(main, FeedBackFragment.class, null);
        ((EditText) host.findViewById(R.id.text)).setText("   ");
        int before = OaRoutes.FEEDBACK.size();
        ((ViewGroup) host.findViewById(R.id.actionbar_more)).getChildAt(0).performClick();
        // Nothing signals that no send happened, so a 500 ms pause stands in before checking that
        // the count did not move.
        TestSupport.waitFor(() -> false, 500);
        assertEquals(before, OaRoutes.FEEDBACK.size());
    }

    @Test
    public void feedbackNamesTheAppVersion() throws Exception {
        Activity main = TestSupport.login();
        final FragmentHostActivity host = OaScreens.open(main, FeedBackFragment.class, null);
        ((EditText) host.findViewById(R.id.text)).setText("列表刷新慢");
        int before = OaRoutes.FEEDBACK.size();
        ((ViewGroup) host.findViewById(R.id.actionbar_more)).getChildAt(0).performClick();

        assertTrue(TestSupport.waitFor(host::isFinishing, 10000));
        android.content.pm.PackageInfo pi = main.getPackageManager().getPackageInfo(main.getPackageName(), 0);
        // The device field is versionName, " : ", then versionCode; for example name 1.2 and code
        // 5 give "1.2 : 5".
        assertEquals(pi.versionName + " : " + pi.versionCode, OaRoutes.FEEDBACK.get(before).getString("device"));
    }
}
