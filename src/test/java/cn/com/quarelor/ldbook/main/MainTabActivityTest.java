/*
 * Logs in through TestSupport and drives MainTabActivity in five ways. Clicking the tab views
 * switches which fragment, found by the tags tab0 and tab4, is visible. Unread counts are summed
 * into the conversations tab badge after a refresh broadcast, and the zwtx_action_user broadcast
 * opens a chat. The dynamic page's WebView is checked on a video link and on pause and resume.
 * Fragment visibility is read after short fixed pauses, since tab switches may settle on the
 * looper.
 */
package cn.com.quarelor.ldbook.main;

import cn.com.quarelor.ldbook.*;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import com.activeandroid.query.Select;

import cn.com.quarelor.ldbook.adapter.fragment.ConversationFragment;
import cn.com.quarelor.ldbook.adapter.fragment.SettingFragment;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.spbook.R;
import standin.LoginRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after login: its tabs and the unread count on the conversations tab. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Test
    public void loginOpensTheTabsAndTheyShowTheirPages() throws Exception {
        MainTabActivity main = (MainTabActivity) TestSupport.login();

        Fragment conversations = main.getSupportFragmentManager().findFragmentByTag("tab0");
        assertTrue(conversations instanceof ConversationFragment);
        // tab0 is shown right after login, without any click.
        assertTrue(conversations.isVisible());

        main.findViewById(R.id.tab_me).performClick();
        // A condition that is never true makes this a fixed 200 ms pause before visibility is
        // read.
        TestSupport.waitFor(() -> false, 200);
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("tab4");
        assertTrue(me instanceof SettingFragment);
        assertTrue(me.isVisible());
        assertFalse(conversations.isVisible());
        assertTrue(main.findViewById(R.id.tab_me).isSelected());

        main.findViewById(R.id.tab_conversation).performClick();
        TestSupport.waitFor(() -> false, 200);
        assertTrue(conversations.isVisible());
        assertFalse(me.isVisible());
    }

    @Test
    public void unreadMessagesShowOnTheConversationsTab() throws Exception {
        MainTabActivity main = (MainTabActivity) TestSupport.login();
        TextView unread = (TextView) main.findViewById(R.id.tab_unread);
        assertEquals(View.GONE, unread.getVisibility());

        ConversationPojo.saveBatch(LoginRoutes.UID, "1002", 0, "你好", 0);
        ConversationPojo.saveBatch(LoginRoutes.UID, "1003", 0, "在吗", 0);
        for (ConversationPojo c : new Select().from(ConversationPojo.class).where("pid = ?", LoginRoutes.UID).<ConversationPojo>execute()) {
            // Sets isRead to 2 on the 1002 row and 3 on the 1003 row; the badge is expected to
            // show 2 + 3 = 5, so this field holds an unread count here.
            c.setIsRead("1002".equals(c.getTid()) ? 2 : 3);
            c.save();
        }
        main.sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
        // The wait's result is not asserted; the text check below fails anyway if the badge never
        // updates.
        TestSupport.waitFor(() -> unread.getVisibility() == View.VISIBLE, 5000);

        assertEquals("5", unread.getText().toString());
    }

    @Test
    public void aFileSharedFromTheForwardScreenOpensTheChatWithIt() throws Exception {
        MainTabActivity main = (MainTabActivity) TestSupport.login();
        TalkerRow row = new TalkerRow();
        row.setPid("1002");
        row.setName("李老师");
        row.setRowType(0);
        // The row and a file path travel as extras on the broadcast, and the chat screen must
        // receive both unchanged.
        main.sendBroadcast(new Intent("zwtx_action_user").putExtra("user", row).putExtra("imgPath", "/sdcard/a.pdf"));
        Intent chat = TestSupport.waitForStarted(ChatActivity.class, 5000);
        assertEquals("1002", ((TalkerRow) chat.getSerializableExtra("user")).getPid());
        assertEquals("/sdcard/a.pdf", chat.getStringExtra("imgPath"));
    }

    @Test
    public void aVideoLinkOnTheDynamicPageWithNoPlayerDoesNotCrash() throws Exception {
        MainTabActivity main = (MainTabActivity) TestSupport.login();
        main.findViewById(R.id.tab_dynamic).performClick();
        TestSupport.waitFor(() -> false, 200);
        WebView web = (WebView) main.findViewById(R.id.webView);
        // Makes startActivity throw when no activity resolves the intent, so the video link
        // handler has to cope with that case; a true result means the WebViewClient took the URL
        // instead of loading it.
        shadowOf(main.getApplication()).checkActivities(true); // no app here plays videos
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://oa.example/files/meeting.mp4"));
    }

    @Test
    public void theDynamicPageRunsAgainWhenTheMainScreenComesBack() throws Exception {
        // Logs in through the login screen's own UI, then builds the main screen from the intent
        // it started, giving a controller that can step through lifecycle states.
        TestSupport.tapLogin(LoginRoutes.USER, LoginRoutes.PASSWORD);
        ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class,
                TestSupport.waitForStarted(MainTabActivity.class, 20000)).setup();
        c.get().findViewById(R.id.tab_dynamic).performClick();
        TestSupport.waitFor(() -> false, 200);
        ShadowWebView web = shadowOf((WebView) c.get().findViewById(R.id.webView));
        // the user opens another screen (the editor) and comes back
        c.pause().stop().restart().start().resume();
        assertTrue(web.wasOnPauseCalled());
        assertTrue(web.wasOnResumeCalled());
    }
}
