/*
 * Drives the login screen against the HTTP routes in LoginRoutes and checks what a login leaves
 * behind: the login preferences, the app's account, the LOGINS record, toasts, dialogs and started
 * activities. The cases cover a normal login, a user of two companies choosing one, a wrong
 * password, a password holding & and #, an empty name, valid and expired tourists, registering a
 * phone on a device-bound account, and the first-run web page download. setUp clears LOGINS, so
 * each test reads only its own logins. The tourist tests first log in once, then drain the
 * activities that login started.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowToast;

import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.ShareUtils;
import cn.com.quarelor.spbook.R;

import standin.LoginRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        LoginRoutes.LOGINS.clear();
    }

    /**
     * The preferences file the login screen writes. The tests read uid, cid, server addresses and
     * the tourist keys from it.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.LOGIN_PREFERENCE, Context.MODE_PRIVATE);
    }

    @Test
    public void loginWithNameAndPasswordOpensTheMainTabs() throws Exception {
        Activity main = TestSupport.login(LoginRoutes.USER, LoginRoutes.PASSWORD);

        // LOGINS records each user name the server accepted, and the first entry is this login.
        assertEquals(LoginRoutes.USER, LoginRoutes.LOGINS.get(0));
        assertEquals(LoginRoutes.UID, prefs().getString("uid", null));
        assertEquals(LoginRoutes.REALNAME, prefs().getString("urealname", null));
        assertEquals(LoginRoutes.USER, prefs().getString("username", null));
        assertEquals(LoginRoutes.UID, MyApp.getInstance().getAccount().getUserid());
        assertFalse(MyApp.getInstance().isLoginOut());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aUserOfTwoCompaniesPicksTheSecondAndItsServersAreSaved() throws Exception {
        // tapLogin only submits the form, so the test waits for the outcome itself.
        TestSupport.tapLogin(LoginRoutes.TWO_COMPANY_USER, "abc12345");
        // The company chooser is a dialog holding a ListView, polled for up to 20 seconds.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.list) instanceof ListView, 20000));
        ListView companies = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Row 1 is the second company as the server lists it.
        assertEquals(LoginRoutes.COMPANIES.get(LoginRoutes.CID2), companies.getAdapter().getItem(1));

        companies.performItemClick(null, 1, 1);

        assertNotNull(TestSupport.waitForStarted(MainTabActivity.class, 20000));
        // Choosing saves the chosen cid, the HTTP base URL and the IM address.
        assertEquals(String.valueOf(LoginRoutes.CID2), prefs().getString("cid", null));
        assertEquals(TestSupport.http.baseUrl(), prefs().getString("login_base_url", null));
        assertEquals(TestSupport.imAddress, prefs().getString("p2pip", null));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() throws Exception {
        final Activity login = TestSupport.tapLogin(LoginRoutes.USER, "wrong-password");

        // The toast shows the error text the server returned.
        assertTrue(TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(LoginRoutes.LOGINS.isEmpty());
        assertFalse(login.isFinishing());
        // A 200 ms wait that finds no MainTabActivity start shows the login went no further.
        assertNull(TestSupport.waitForStarted(MainTabActivity.class, 200));
    }

    @Test
    public void aPasswordWithAnAmpersandAndAHashLogsIn() throws Exception {
        // setPassword is reached by reflection to change the accepted password for this user.
        java.lang.reflect.Method setPassword = LoginRoutes.class.getDeclaredMethod("setPassword", String.class, String.class);
        setPassword.setAccessible(true);
        // & and # would split a form or query string if sent unescaped, so a successful login
        // shows the password arrived whole.
        setPassword.invoke(null, LoginRoutes.UID, "ab&c#123");
        try {
            TestSupport.login(LoginRoutes.USER, "ab&c#123");
            assertEquals(LoginRoutes.USER, LoginRoutes.LOGINS.get(0));
        } finally {
            // Restored in finally, so later tests log in with the usual password.
            setPassword.invoke(null, LoginRoutes.UID, LoginRoutes.PASSWORD);
        }
    }

    @Test
    public void emptyUserNameAsksForIt() throws Exception {
        Activity login = TestSupport.tapLogin("", LoginRoutes.PASSWORD);

        assertTrue(TestSupport.waitFor(() -> "请输入用户名".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(login.isFinishing());
    }

    /** A login on this phone before: the app saved the company's servers, which the tourist check asks. */
    private void loggedInBefore() throws Exception {
        TestSupport.login();
        // the screens that login still starts are not the tourist's
        TestSupport.waitFor(() -> false, 1000);
        // The empty body is intended: each call pops one started activity until none remain.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // Cleared, so the tourist test sees only its own login.
        LoginRoutes.LOGINS.clear();
    }

    @Test
    public void aTouristWhoseAccountIsValidLogsInWithTheTypedPassword() throws Exception {
        loggedInBefore();
        // The number goes under "tourist" and its id under "uuid", which marks this user name as a
        // tourist on this phone.
        prefs().edit().putString("tourist", LoginRoutes.TOURIST).putString("uuid", "9001").commit();

        TestSupport.login(LoginRoutes.TOURIST, "123456");

        assertEquals(LoginRoutes.TOURIST, LoginRoutes.LOGINS.get(0));
        // The saved uid becomes the tourist's uuid, 9001.
        assertEquals("9001", prefs().getString("uid", null));
        assertEquals(LoginRoutes.TOURIST, prefs().getString("tourist", null));
    }

    @Test
    public void anExpiredTouristIsToldSo() throws Exception {
        loggedInBefore();
        // A tourist number the server reports as expired.
        prefs().edit().putString("tourist", "13900000002").putString("uuid", "9002").commit();

        Activity login = TestSupport.tapLogin("13900000002", "123456");

        assertTrue(TestSupport.waitFor(() -> "游客账号已过期".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(LoginRoutes.LOGINS.isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anAccountBoundToDevicesRegistersThisPhone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The phone gets one active subscription in slot 0, so the device registration has SIM
        // details to read.
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
                        .setIccId("89860000000000000009").buildSubscriptionInfo());

        TestSupport.tapLogin(LoginRoutes.DEVICE_USER, "abc12345");
        // The register dialog is recognised by its visible custom_bar text field.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_bar) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_bar).getVisibility() == View.VISIBLE, 20000));
        Dialog register = ShadowDialog.getLatestDialog();
        ((EditText) register.findViewById(R.id.custom_bar)).setText(LoginRoutes.DEVICE_USER);
        register.findViewById(R.id.button1).performClick();

        // Success shows as a new dialog, different from the register dialog, with the registration
        // message.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != register
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()
                .equals("注册成功，请等待管理员审核"), 20000));
        // The server records the device under this account, the name is kept as tempusername, and
        // no login happens.
        assertTrue(LoginRoutes.REGISTERED_DEVICES.containsValue(LoginRoutes.DEVICE_USER));
        assertEquals(LoginRoutes.DEVICE_USER, prefs().getString("tempusername", null));
        assertTrue(LoginRoutes.LOGINS.isEmpty());
    }

    @Test
    public void aNewInstallDownloadsAndUnpacksTheWebPagesBeforeLoggingIn() throws Exception {
        TestSupport.login(LoginRoutes.USER, LoginRoutes.PASSWORD);

        Context app = RuntimeEnvironment.getApplication();
        // The saved html_version must match the server's, and index.html must exist in the html
        // folder, which shows the pages were unpacked.
        assertEquals(LoginRoutes.htmlVersion, ShareUtils.getInt(app, "html_version", 1));
        assertTrue(new File(FileUtil.getHtmlFolder(app), "index.html").isFile());
        assertEquals(LoginRoutes.USER, LoginRoutes.LOGINS.get(0));
    }
}
