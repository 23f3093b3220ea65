/*
 * Tests group announcements in NotifyActivity for a group that NoticeIm.seedGroup creates on the
 * ImStandIn server before the IM login. The screen is opened with a TalkerRow of rowType 1 whose
 * pid is that group. One test reads the two seeded announcements, switches the more menu into
 * delete mode and deletes the first, then checks the adapter, the DelNoticeMessageByNoticeID
 * request and the server's notice list. The other publishes through SendNotifyActivity and checks
 * the server, the result code and the refreshed list.
 */
package cn.com.quarelor.ldbook.notices;

import cn.com.quarelor.ldbook.*;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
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
import org.robolectric.shadows.ShadowDialog;

import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.ImTestSupport;
import cn.com.quarelor.spbook.R;
import standin.ImStandIn;
import standin.LoginRoutes;
import standin.NoticeIm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group announcements: read from the IM server, and deleted by the group's creator. */
@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {

    /**
     * Set by both tests after the group is seeded; tearDown disconnects it.
     */
    private ServiceController<AutostartServer> service;

    @After
    public void tearDown() {
        ImTestSupport.disconnect(service);
    }

    /**
     * With a header or footer, getAdapter returns a HeaderViewListAdapter whose positions count
     * them; unwrapping keeps position 0 on the first announcement, so a header cannot shift it to
     * 1.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    @Test
    public void creatorReadsTheAnnouncementsAndDeletesOne() throws Exception {
        TestSupport.start();
        ImStandIn im = ImTestSupport.im();
        String group = NoticeIm.seedGroup(im);
        service = ImTestSupport.loginConnected(20000);
        // Saves user 1002 locally under the logged-in account's cid and vid; the first row is then
        // expected to show this name as its author.
        PersonPojo li = new PersonPojo();
        li.setPid("1002");
        li.setName("李老师");
        li.setCid(MyApp.getInstance().getAccount().getCid());
        li.setVid(MyApp.getInstance().getAccount().getVid());
        li.save();

        TalkerRow row = new TalkerRow();
        row.setPid(group);
        row.setName("教研组");
        row.setRowType(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyActivity.class).putExtra("user", row);
        NotifyActivity a = Robolectric.buildActivity(NotifyActivity.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // The announcements load from the server, so the test waits up to 10 s for both rows.
        assertTrue(TestSupport.waitFor(() -> rows(list).getCount() == 2, 10000));
        View first = rows(list).getView(0, null, list);
        assertEquals("教研活动", ((TextView) first.findViewById(R.id.textView1)).getText().toString());
        assertEquals("李老师", ((TextView) first.findViewById(R.id.textView2)).getText().toString());

        View more = a.findViewById(R.id.btn_right);
        // The more button is clicked only once it is visible, waiting up to 10 s.
        assertTrue(TestSupport.waitFor(() -> more.getVisibility() == View.VISIBLE, 10000));
        more.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's button2 turns on delete mode, which makes each row's img view visible.
        menu.getContentView().findViewById(R.id.button2).performClick();

        // A fresh getView is needed so the row reflects delete mode.
        View del = rows(list).getView(0, null, list).findViewById(R.id.img);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.com.quarelor.word.R.id.button1).performClick();

        // The adapter drops the row at once, before the server's notice list is checked.
        assertEquals(1, rows(list).getCount());
        assertTrue(ImTestSupport.waitForRequest(im, "DelNoticeMessageByNoticeID", LoginRoutes.UID, 1));
        // The server's list changes on its own thread, so it is read under im's lock until one
        // notice is left.
        assertTrue(TestSupport.waitFor(() -> {
            synchronized (im) {
                return im.groups.get(group).notices.size() == 1;
            }
        }, 5000));
    }

    @Test
    public void creatorPublishesAnAnnouncement() throws Exception {
        TestSupport.start();
        ImStandIn im = ImTestSupport.im();
        String group = NoticeIm.seedGroup(im);
        service = ImTestSupport.loginConnected(20000);

        TalkerRow row = new TalkerRow();
        row.setPid(group);
        row.setName("教研组");
        row.setRowType(1);
        NotifyActivity list = Robolectric.buildActivity(NotifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotifyActivity.class).putExtra("user", row)).setup().get();
        View more = list.findViewById(R.id.btn_right);
        assertTrue(TestSupport.waitFor(() -> more.getVisibility() == View.VISIBLE, 10000));
        more.performClick();
        // The popup's button1 opens the compose screen; getNextStartedActivity returns the intent
        // it started.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.button1).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(SendNotifyActivity.class.getName(), open.getComponent().getClassName());

        SendNotifyActivity send = Robolectric.buildActivity(SendNotifyActivity.class, open).setup().get();
        ((EditText) send.findViewById(R.id.editText1)).setText("运动会");
        ((EditText) send.findViewById(R.id.editText2)).setText("下周五举行秋季运动会");
        // editText1 holds the title and editText2 the body sent with the NoticeMessage request.
        send.findViewById(R.id.button1).performClick();

        assertTrue(ImTestSupport.waitForRequest(im, "NoticeMessage", LoginRoutes.UID, 1));
        // The compose screen finishes itself and sets RESULT_OK once the send completes.
        assertTrue(TestSupport.waitFor(send::isFinishing, 10000));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(send).getResultCode());
        synchronized (im) {
            // Index 0 of the group's notices is the newest; elements 2 and 3 hold the title and
            // body.
            Object[] newest = im.groups.get(group).notices.get(0);
            assertEquals("运动会", newest[2]);
            assertEquals("下周五举行秋季运动会", newest[3]);
        }
        // back on the list the new announcement is listed at once
        shadowOf(list).receiveResult(open, android.app.Activity.RESULT_OK, null);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // Returning RESULT_OK to the list must put the new title at row 0, checked for up to 10 s.
        assertTrue(TestSupport.waitFor(() -> rows(rows).getCount() > 0 && "运动会".equals(((TextView) rows(rows)
                .getView(0, null, rows).findViewById(R.id.textView1)).getText().toString()), 10000));
    }
}
