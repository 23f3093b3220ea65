/*
 * Opens ScanCodeLoginActivity as the scanner would, with a PC code uuid and a device name, checks
 * the prompt built from that name, and presses confirm. The activity finishes once the
 * confirmation completes, and the routes then record the logged-in user against that uuid.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.content.Intent;
import android.widget.TextView;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.spbook.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import standin.LoginRoutes;
import standin.WorkGroupRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: confirm a PC login scanned from its code; the server learns which phone confirmed it. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeLoginActivityTest {

    @Test
    public void confirmsPcLoginWithTheLoggedInPhoneNumber() throws Exception {
        TestSupport.login();
        // as the scanner opens it for a PC login code
        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), ScanCodeLoginActivity.class);
        scanned.putExtra("uuid", "pc-7f3a");
        scanned.putExtra("name", "办公室电脑");
        final ScanCodeLoginActivity a = Robolectric.buildActivity(ScanCodeLoginActivity.class, scanned).setup().get();
        // The name extra is embedded in the fixed prompt text.
        assertEquals("即将登录办公室电脑,请确认是本人操作", ((TextView) a.findViewById(R.id.name2)).getText().toString());
        a.findViewById(R.id.okLogin).performClick();
        assertTrue(TestSupport.waitFor(a::isFinishing, 15000));
        // The confirmed entry, keyed by the scanned uuid, must be the logged-in user from
        // LoginRoutes.
        assertEquals(LoginRoutes.USER, WorkGroupRoutes.CONFIRMED_LOGINS.get("pc-7f3a"));
    }
}
