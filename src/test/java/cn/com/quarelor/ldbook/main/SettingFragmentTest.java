/*
 * Drives the Me tab of MainTabActivity after TestSupport.login(): openMe clicks tab_me, gives the
 * fragment tagged tab4 time to appear and keeps its root view in page. Every test reads or clicks
 * views under page. They check the profile rows, that logout reaches the server and reopens
 * LoginActivity, that the second list opens the password and gesture-lock screens, that two
 * entries open a local index.html in WebViewActivity, and that a picked photo file is handed to
 * ImageCropActivity.
 */
package cn.com.quarelor.ldbook.main;

import cn.com.quarelor.ldbook.*;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.SetPasswordActivity;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.ldbook.gesturelogin.SetGesPwdActivity;
import cn.com.quarelor.spbook.R;
import standin.LoginRoutes;
import standin.MainRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "Me" tab: my profile from the server, its entries, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * Both fields are set only by openMe, so each test must call it before touching main or page.
     */
    private MainTabActivity main;
    private View page;

    private void openMe() throws Exception {
        main = (MainTabActivity) TestSupport.login();
        main.findViewById(R.id.tab_me).performClick();
        // The condition is always false, so this returns only after its 100 ms limit; it serves as
        // a pause so the tab4 fragment exists and has a view before getView is read.
        TestSupport.waitFor(() -> false, 100);
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("tab4");
        page = me.getView();
    }

    /**
     * Casts the view under page to TextView, so an id that names another kind of view throws
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsMyProfileFromTheServer() throws Exception {
        openMe();
        // The occupation line is filled in later than the screen opens, so the test waits up to 5
        // s for it before comparing the other fields.
        assertTrue(TestSupport.waitFor(() -> text(R.id.occupation).length() > 0, 5000));
        assertEquals(LoginRoutes.REALNAME, text(R.id.name));
        assertEquals("职级：主教老师", text(R.id.occupation));
        ListView list = (ListView) page.findViewById(android.R.id.list);
        // Row 0 of the first list is the phone row, whose subname must equal the logged-in user
        // name.
        View phoneRow = list.getAdapter().getView(0, null, list);
        assertEquals(LoginRoutes.USER, ((TextView) phoneRow.findViewById(R.id.item_subname)).getText().toString());
    }

    @Test
    public void logoutClearsTheLoginAndReturnsToTheLoginScreen() throws Exception {
        openMe();
        // LOGOUTS is static and keeps entries from earlier tests, so only growth past this
        // snapshot proves the click reached the server.
        int before = MainRoutes.LOGOUTS.size();
        page.findViewById(R.id.logout).performClick();

        assertTrue(TestSupport.waitFor(() -> MainRoutes.LOGOUTS.size() > before, 5000));
        assertNotNull(TestSupport.waitForStarted(LoginActivity.class, 5000));
        assertTrue(main.isFinishing());
        assertFalse(main.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).contains("uid"));
    }

    @Test
    public void secondListOpensPasswordChangeAndHoldsTheGestureLockSwitch() throws Exception {
        openMe();
        ListView list2 = (ListView) page.findViewById(R.id.list2);
        // The second list has exactly three rows: position 1 opens the password change and
        // position 2 holds the gesture-lock switch.
        assertEquals(3, list2.getAdapter().getCount());

        list2.performItemClick(null, 1, 1);
        Intent password = TestSupport.waitForStarted(SetPasswordActivity.class, 2000);
        assertNotNull(password);

        View lockRow = list2.getAdapter().getView(2, null, list2);
        assertEquals("手势密码", ((TextView) lockRow.findViewById(R.id.item_setting_name)).getText().toString());
        // The switch inside the row, not a row click, is what must start SetGesPwdActivity.
        lockRow.findViewById(R.id.btn_switch).performClick();
        assertNotNull(TestSupport.waitForStarted(SetGesPwdActivity.class, 2000));
    }

    @Test
    public void myClassAndMyTimetableOpenTheLocalPageTheLoginUnpacked() throws Exception {
        openMe();
        ListView list = (ListView) page.findViewById(android.R.id.list);
        // Each pair is a row label and the route expected after "#/" in the opened URL.
        String[][] entries = {{main.getString(R.string.my_class), "myclass"}, {main.getString(R.string.my_timetable), "course"}};
        for (String[] entry : entries) {
            // Scans rows until the item's name equals the label; if no row matches, getItem runs
            // past the end and the test fails with an exception.
            int row = 0;
            while (!entry[0].equals(((cn.com.quarelor.ldbook.model.SettingItem) list.getAdapter().getItem(row)).getName())) {
                row++;
            }
            list.performItemClick(null, row, row);
            Intent open = TestSupport.waitForStarted(WebViewActivity.class, 2000);
            String url = open.getStringExtra("url");
            assertTrue(url.endsWith("/index.html#/" + entry[1]));
            File file = new File(url.substring("file://".length(), url.indexOf('#')));
            // The page must contain the htmlVersion that LoginRoutes served, so it comes from the
            // package unpacked at login.
            assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").contains("version " + LoginRoutes.htmlVersion));
            // Building the activity from the same intent checks that its WebView loads exactly
            // that URL.
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
            assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.webview_http)).getLastLoadedUrl());
        }
    }

    @Test
    public void aPhotoPickedAsAFileGoesToTheCropScreenWithItsFullPath() throws Exception {
        openMe();
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("tab4");
        File photo = new File(main.getCacheDir(), "avatar.jpg");
        // Calls onActivityResult directly with a file Uri, as a picker would return it; the crop
        // screen must receive the absolute path, not the Uri string.
        me.onActivityResult(3021, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));

        Intent crop = TestSupport.waitForStarted(ImageCropActivity.class, 2000);
        assertNotNull(crop);
        assertEquals(photo.getAbsolutePath(), crop.getStringExtra("file"));
    }
}
