/*
 * Tests of the code-entry screen. An empty code is refused with a toast. A scanned code arrives as
 * a QREvent on the default EventBus and fills the field. The server rejects an unknown code and
 * accepts a known one by opening the login screen. The statement link opens AvowActivity.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.quarelor.ldbook.event.QREvent;
import cn.com.quarelor.spbook.R;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckingActivityTest {

    @Test
    public void aScannedCodeFillsTheFieldAndAnEmptyOneIsAskedFor() {
        CheckingActivity checking = Robolectric.buildActivity(CheckingActivity.class).setup().get();

        // The field is still empty, so the click is refused before any request is sent.
        checking.findViewById(R.id.but_login).performClick();
        assertEquals("请输入客户码", ShadowToast.getTextOfLatestToast());

        EventBus.getDefault().post(new QREvent("A1B2C3"));
        // Checked right after posting, so the test relies on the event being handled before post
        // returns.
        assertEquals("A1B2C3", checking.obtainEdittext.getText().toString());
    }

    @Test
    public void theServerChecksTheCodeBeforeTheLoginOpens() throws Exception {
        // Called before the activity is built, in the only test here that waits on a server reply.
        TestSupport.start();
        CheckingActivity checking = Robolectric.buildActivity(CheckingActivity.class).setup().get();

        checking.obtainEdittext.setText("ZZZ999");
        checking.findViewById(R.id.but_login).performClick();
        // The reply arrives asynchronously, so the toast is awaited with the 15000 ms limit passed
        // in.
        assertTrue(TestSupport.waitFor(() -> "客户码不存在".equals(ShadowToast.getTextOfLatestToast()), 15000));

        checking.obtainEdittext.setText("A1B2C3");
        checking.findViewById(R.id.but_login).performClick();
        assertNotNull(TestSupport.waitForStarted(LoginActivity.class, 15000));
        // The checking screen finishes itself once login has been started.
        assertTrue(checking.isFinishing());
    }

    @Test
    public void theStatementOpensTheAvowScreen() {
        CheckingActivity checking = Robolectric.buildActivity(CheckingActivity.class).setup().get();

        checking.findViewById(R.id.statement).performClick();

        // Robolectric records the started intent rather than creating the activity.
        Intent next = shadowOf(checking).getNextStartedActivity();
        assertEquals(AvowActivity.class.getName(), next.getComponent().getClassName());
    }
}
