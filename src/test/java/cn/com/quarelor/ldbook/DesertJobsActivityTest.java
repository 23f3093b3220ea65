/*
 * Two tests of the resigned-staff screen after login. One waits for two rows, taps the second, and
 * checks that the chat screen is started with that person's id and name. The other first switches
 * the account's directory id to "2", then checks that the request asked for that directory and
 * that the list stays empty.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.widget.ListView;

import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.spbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ContactRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: resigned staff of the account's directory are listed; tapping one opens a chat with them. */
@RunWith(RobolectricTestRunner.class)
public class DesertJobsActivityTest {

    @Test
    public void listsResignedStaffAndOpensChat() throws Exception {
        TestSupport.login();
        DesertJobsActivity a = Robolectric.buildActivity(DesertJobsActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.desert_listview);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2, 10000));
        // Position 1 is the second row; the position is also used as the id.
        list.performItemClick(null, 1, 1);
        Intent chat = TestSupport.waitForStarted(ChatActivity.class, 2000);
        TalkerRow user = (TalkerRow) chat.getSerializableExtra("user");
        assertEquals("0902", user.getPid());
        assertEquals("刘洋", user.getName());
    }

    @Test
    public void asksForTheAccountsOwnDirectory() throws Exception {
        TestSupport.login();
        // an account of another directory (vid 2) has no resigned staff on this server
        MyApp.getInstance().getAccount().setVid("2");
        DesertJobsActivity a = Robolectric.buildActivity(DesertJobsActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.desert_listview);
        // Waiting for "2" in ContactRoutes.RESIGNED_QUERIES shows the request used the account's
        // new vid.
        assertTrue(TestSupport.waitFor(() -> ContactRoutes.RESIGNED_QUERIES.contains("2"), 10000));
        // A condition that never holds turns waitFor into a fixed 300 ms pause, giving any reply
        // time to be applied before the count is checked.
        TestSupport.waitFor(() -> false, 300);
        assertEquals(0, list.getAdapter().getCount());
    }
}
