/*
 * Changes passwords through ChangePassFragment and checks the password the routes store for the
 * account. The open helper fills the three fields and submits, and a successful change finishes
 * the host activity. One test chains two changes and then logs in again, one checks that
 * mismatched new passwords are rejected locally, and one checks that a '+' survives the trip
 * before the password is set back.
 */
package cn.com.quarelor.oa;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.fragment.ChangePassFragment;
import standin.LoginRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Change password: checked against the password used at login, then changed on the server. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    /**
     * A second account, so that changing its password leaves the main account's seeded password
     * for the other tests.
     */
    private static final String OTHER = "13800000002";
    private static final String OTHER_UID = "1002";

    /**
     * Opens a fresh host each call and taps submit straight away. Callers wait on isFinishing,
     * which becomes true only after a change the server accepted.
     */
    private static FragmentHostActivity open(Activity main, String oldPass, String newPass, String again) {
        FragmentHostActivity host = OaScreens.open(main, ChangePassFragment.class, null);
        ((EditText) host.findViewById(R.id.old_pass)).setText(oldPass);
        ((EditText) host.findViewById(R.id.new_pass)).setText(newPass);
        ((EditText) host.findViewById(R.id.pass)).setText(again);
        // button1 is the submit button; old_pass, new_pass and pass are the old, new and repeated
        // passwords.
        host.findViewById(R.id.button1).performClick();
        return host;
    }

    @Test
    public void twoChangesInARowEachSucceed() throws Exception {
        // another account than the other test's, whose password stays
        Activity main = TestSupport.login(OTHER, LoginRoutes.PASSWORD);
        final FragmentHostActivity host = open(main, LoginRoutes.PASSWORD, "new12345", "new12345");
        assertTrue(TestSupport.waitFor(host::isFinishing, 10000));
        assertEquals("new12345", LoginRoutes.passwordOf(OTHER_UID));
        // the second change, with the first one's new password as the old one
        final FragmentHostActivity again = open(main, "new12345", "new67890", "new67890");
        assertTrue(TestSupport.waitFor(again::isFinishing, 10000));
        assertEquals("new67890", LoginRoutes.passwordOf(OTHER_UID));
        // the login takes the last password and refuses the first
        TestSupport.tapLogin(OTHER, LoginRoutes.PASSWORD);
        assertTrue(TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // Logging in with the last password has to succeed.
        TestSupport.login(OTHER, "new67890");
    }

    @Test
    public void differentNewPasswordsAreRefusedBeforeAnyRequest() throws Exception {
        Activity main = TestSupport.login();
        FragmentHostActivity host = open(main, LoginRoutes.PASSWORD, "new12345", "new54321");
        // The mismatch is reported by a toast right after the tap, before any request is sent.
        assertEquals(main.getString(R.string.oa_new_password_error), ShadowToast.getTextOfLatestToast());
        // A 300 ms pause gives any request time to land, so the stored password is checked only
        // after a late change could have happened.
        TestSupport.waitFor(() -> false, 300);
        assertEquals(LoginRoutes.PASSWORD, LoginRoutes.passwordOf(LoginRoutes.UID));
        assertTrue(!host.isFinishing());
    }

    @Test
    public void aNewPasswordWithAPlusReachesTheServerAsTyped() throws Exception {
        Activity main = TestSupport.login();
        final FragmentHostActivity host = open(main, LoginRoutes.PASSWORD, "new+1234", "new+1234");
        assertTrue(TestSupport.waitFor(host::isFinishing, 10000));
        // Under form encoding a bare '+' reads as a space, so this checks that the plus arrives as
        // typed instead of as "new 1234".
        assertEquals("new+1234", LoginRoutes.passwordOf(LoginRoutes.UID));
        // back to the seeded password, which the other jobs log in with
        final FragmentHostActivity back = open(main, "new+1234", LoginRoutes.PASSWORD, LoginRoutes.PASSWORD);
        assertTrue(TestSupport.waitFor(back::isFinishing, 10000));
        assertEquals(LoginRoutes.PASSWORD, LoginRoutes.passwordOf(LoginRoutes.UID));
    }
}
