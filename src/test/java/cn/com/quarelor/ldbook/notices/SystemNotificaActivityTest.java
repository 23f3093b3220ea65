/*
 * Tests SystemNotificaActivity against system notices placed on the ImStandIn user record before
 * the IM login; each is an Object[] whose fifth element is a JSON string with text, name, type,
 * processId and action. The first test checks the row's title, content and sender, then confirms
 * the popup and expects a SetSystemNoticeHasOpen request, the id in openedNotices and a started
 * activity. The second uses a null messageId and a task action on the test HTTP server, and
 * expects a failure toast and no started activity.
 */
package cn.com.quarelor.ldbook.notices;

import cn.com.quarelor.ldbook.*;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.ImTestSupport;
import cn.com.quarelor.spbook.R;
import standin.ImStandIn;
import standin.LoginRoutes;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** System notifications: the list from the IM server, and opening one marks it read there. */
@RunWith(RobolectricTestRunner.class)
public class SystemNotificaActivityTest {

    /**
     * Set in each test after the notices are seeded; tearDown disconnects it.
     */
    private ServiceController<AutostartServer> service;

    @After
    public void tearDown() {
        ImTestSupport.disconnect(service);
    }

    @Test
    public void listsTheSystemNotificationsAndMarksAnOpenedOneRead() throws Exception {
        TestSupport.start();
        ImStandIn im = ImTestSupport.im();
        ImStandIn.User me = im.user(LoginRoutes.UID);
        // Clearing and adding under im's lock before the login leaves exactly this one notice for
        // the app to load.
        synchronized (im) {
            me.systemNotices.clear();
            // The element order is id, source code, sender name, owner uid, JSON payload and a
            // time one minute ago.
            me.systemNotices.add(new Object[]{"s1", "oa", "办公系统", LoginRoutes.UID,
                    new JSONObject().put("text", "请审批请假单").put("name", "待办提醒").put("imageUrl", "")
                            .put("type", 2).put("processId", "p1")
                            .put("action", TestSupport.http.baseUrl() + "notice/p1.html").toString(), System.currentTimeMillis() - 60000L});
        }
        service = ImTestSupport.loginConnected(20000);

        SystemNotificaActivity a = Robolectric.buildActivity(SystemNotificaActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.system_listview);
        // The notices arrive over IM after login, so the test waits up to 10 s for the single row.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1, 10000));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("待办提醒", ((TextView) row.findViewById(R.id.item_system_title)).getText().toString());
        assertEquals("请审批请假单", ((TextView) row.findViewById(R.id.item_system_content)).getText().toString());
        assertEquals("办公系统", ((TextView) row.findViewById(R.id.item_system_name)).getText().toString());

        list.performItemClick(row, 0, 0);
        // idleFor advances the main looper's clock by 600 ms and runs the tasks then due, so a
        // popup posted after a short delay is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("请审批请假单", ((TextView) popup.getContentView().findViewById(R.id.newnotify_content)).getText().toString());
        // The popup's button2 opens the notice, which reports it as opened to the server and
        // starts an activity.
        popup.getContentView().findViewById(R.id.button2).performClick();
        assertTrue(ImTestSupport.waitForRequest(im, "SetSystemNoticeHasOpen", LoginRoutes.UID, 1));
        synchronized (im) {
            // The server updates openedNotices on its own thread, so the check holds im's lock.
            assertTrue(me.openedNotices.contains("s1"));
        }
        assertNotNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aTaskWithANullMessageIdIsFetchedNotOpenedAsAMail() throws Exception {
        TestSupport.start();
        ImStandIn im = ImTestSupport.im();
        ImStandIn.User me = im.user(LoginRoutes.UID);
        synchronized (im) {
            me.systemNotices.clear();
            me.systemNotices.add(new Object[]{"s2", "oa", "办公系统", LoginRoutes.UID,
                    new JSONObject().put("text", "请审批报销单").put("name", "待办提醒").put("imageUrl", "")
                            .put("type", 0).put("processId", "p2").put("messageId", JSONObject.NULL)
                            .put("action", TestSupport.http.baseUrl() + "task/none").toString(), System.currentTimeMillis() - 60000L});
        }
        service = ImTestSupport.loginConnected(20000);

        SystemNotificaActivity a = Robolectric.buildActivity(SystemNotificaActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.system_listview);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1, 10000));
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.button2).performClick();

        // no mail detail for an id of "null": the task detail is asked for, and its failure is told
        assertTrue(TestSupport.waitFor(() -> a.getString(R.string.request_fail_retry).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Letting pending HTTP calls finish first means an activity started late by the task
        // request would still be caught by the next assertion.
        TestSupport.waitForHttp(5000);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
