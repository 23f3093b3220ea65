package cn.com.quarelor.ldbook.main;

import cn.com.quarelor.ldbook.*;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.quarelor.spbook.R;
import standin.LoginRoutes;
import standin.MainRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Changing my password: the checks before sending, then the server change and back to login. */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {

    private SetPasswordActivity open() throws Exception {
        TestSupport.login();
        SetPasswordActivity a = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        // the screen's own HTTP client reaches the OA host through the JVM's proxy setting, as the shared one does
        Field client = SetPasswordActivity.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        ((AsyncHttpClient) client.get(a)).setProxy(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort"));
        return a;
    }

    private void submit(SetPasswordActivity a, String old, String newPass, String again) {
        ((EditText) a.findViewById(R.id.old_pass)).setText(old);
        ((EditText) a.findViewById(R.id.new_pass)).setText(newPass);
        ((EditText) a.findViewById(R.id.pass)).setText(again);
        a.findViewById(R.id.button1).performClick();
    }

    @Test
    public void changesThePasswordOnTheServerAndGoesBackToLogin() throws Exception {
        SetPasswordActivity a = open();
        String sixteen = "abcd1234efgh5678";
        submit(a, LoginRoutes.PASSWORD, sixteen, sixteen);

        assertTrue(TestSupport.waitFor(() -> sixteen.equals(MainRoutes.PASSWORDS.get(LoginRoutes.UID)), 5000));
        assertNotNull(TestSupport.waitForStarted(LoginActivity.class, 5000));
        assertTrue(a.isFinishing());
        MainRoutes.PASSWORDS.remove(LoginRoutes.UID);
    }

    @Test
    public void refusesBadInputWithoutAskingTheServer() throws Exception {
        SetPasswordActivity a = open();

        submit(a, LoginRoutes.PASSWORD, "abc12345x", "abc12345y");
        assertEquals(a.getString(R.string.new_pwd_byz), ShadowToast.getTextOfLatestToast());

        submit(a, "wrong-old", "abc123456", "abc123456");
        assertEquals(a.getString(R.string.old_pwd_byz), ShadowToast.getTextOfLatestToast());

        submit(a, LoginRoutes.PASSWORD, "abc12", "abc12");
        assertEquals(a.getString(R.string.pwd_min_six), ShadowToast.getTextOfLatestToast());

        String seventeen = "abcd1234efgh56789";
        submit(a, LoginRoutes.PASSWORD, seventeen, seventeen);
        assertEquals(a.getString(R.string.pwd_max_sixty), ShadowToast.getTextOfLatestToast());

        submit(a, LoginRoutes.PASSWORD, "abc 12345", "abc 12345");
        assertEquals(a.getString(R.string.toast_fail_pwd_02), ShadowToast.getTextOfLatestToast());

        TestSupport.waitFor(() -> false, 300);
        assertFalse(MainRoutes.PASSWORDS.containsKey(LoginRoutes.UID));
        assertFalse(a.isFinishing());
    }
}
