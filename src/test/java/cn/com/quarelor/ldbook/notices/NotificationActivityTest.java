/*
 * Checks that the notificaton view on the main tab starts NotificationActivity, and that the
 * started activity lists two notices: the first with title, content, replier and a visible unread
 * marker, the second with the marker hidden.
 */
package cn.com.quarelor.ldbook.notices;

import cn.com.quarelor.ldbook.*;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.spbook.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The notice bar of the conversation list opens the list of notices sent to me. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void noticeBarOpensMyNotices() throws Exception {
        MainTabActivity main = (MainTabActivity) TestSupport.login();
        // The view id is spelled notificaton in the layout and is used as it stands.
        main.findViewById(R.id.notificaton).performClick();
        Intent open = TestSupport.waitForStarted(NotificationActivity.class, 2000);
        assertNotNull(open);

        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // The rows arrive asynchronously; the test waits up to 5 s for both.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2, 5000));

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("[班级通知]", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("本周五下午召开家长会", ((TextView) first.findViewById(R.id.content)).getText().toString());
        assertEquals("李老师", ((TextView) first.findViewById(R.id.replyer)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.unread_ll).getVisibility());
        View second = list.getAdapter().getView(1, null, list);
        // GONE rather than INVISIBLE is required for a read notice.
        assertEquals(View.GONE, second.findViewById(R.id.unread_ll).getVisibility());
    }
}
