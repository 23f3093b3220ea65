/*
 * Logs in, opens SetPasswordActivity and uses the submit helper to fill its three password fields
 * and click submit. One test changes the password on a second account, then checks that the screen
 * finishes, LoginActivity starts and a login with the new password works. The other sends five bad
 * inputs, each of which must produce its own toast. Throughout it, the server's stored password
 * stays unchanged and the screen stays open.
 */
package cn.com.quarelor.ldbook.main;

import cn.com.quarelor.ldbook.*;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.quarelor.spbook.R;
import standin.LoginRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Changing my password: the checks before sending, then the server change and back to login. */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {

    private SetPasswordActivity open(String username) throws Exception {
        TestSupport.login(username, LoginRoutes.PASSWORD);
        // Built after login so the activity has a logged-in account to act on.
        return Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
    }

    private void submit(SetPasswordActivity a, String old, String newPass, String again) {
        ((EditText) a.findViewById(R.id.old_pass)).setText(old);
        ((EditText) a.findViewById(R.id.new_pass)).setText(newPass);
        ((EditText) a.findViewById(R.id.pass)).setText(again);
        a.findViewById(R.id.button1).performClick();
    }

    @Test
    public void changesThePasswordOnTheServerAndGoesBackToLogin() throws Exception {
        // another account than the other tests', whose password stays
        SetPasswordActivity a = open("13800000002");
        String sixteen = "abcd1234efgh5678";
        // Sixteen characters are accepted, while the seventeen-character case in the other test is
        // refused.
        submit(a, LoginRoutes.PASSWORD, sixteen, sixteen);

        assertNotNull(TestSupport.waitForStarted(LoginActivity.class, 5000));
        assertTrue(a.isFinishing());
        // the next login needs the new password
        TestSupport.login("13800000002", sixteen);
    }

    @Test
    public void refusesBadInputWithoutAskingTheServer() throws Exception {
        SetPasswordActivity a = open(LoginRoutes.USER);

        // A confirmation that differs from the new password gives the new_pwd_byz toast.
        submit(a, LoginRoutes.PASSWORD, "abc12345x", "abc12345y");
        assertEquals(a.getString(R.string.new_pwd_byz), ShadowToast.getTextOfLatestToast());

        submit(a, "wrong-old", "abc123456", "abc123456");
        assertEquals(a.getString(R.string.old_pwd_byz), ShadowToast.getTextOfLatestToast());

        // Five characters give the minimum-length message.
        submit(a, LoginRoutes.PASSWORD, "abc12", "abc12");
        assertEquals(a.getString(R.string.pwd_min_six), ShadowToast.getTextOfLatestToast());

        // One character more than the sixteen accepted above, so the maximum-length message
        // appears.
        String seventeen = "abcd1234efgh56789";
        submit(a, LoginRoutes.PASSWORD, seventeen, seventeen);
        assertEquals(a.getString(R.string.pwd_max_sixty), ShadowToast.getTextOfLatestToast());

        // A space inside an otherwise acceptable nine-character password is refused.
        submit(a, LoginRoutes.PASSWORD, "abc 12345", "abc 12345");
        assertEquals(a.getString(R.string.toast_fail_pwd_02), ShadowToast.getTextOfLatestToast());

        TestSupport.waitFor(() -> false, 300);
        // After a short pause the default uid's stored password is still the original, showing
        // that none of the five submissions changed it on the server.
        assertEquals(LoginRoutes.PASSWORD, LoginRoutes.passwordOf(LoginRoutes.UID));
        assertFalse(a.isFinishing());
    }
}
