/*
 * Robolectric tests that drive the mailbox after TestSupport.login. Each test opens
 * MailMainFragament through OaScreens, takes the inbox host screen that this screen then starts,
 * and polls for up to ten seconds until rows loaded over HTTP appear. From there a test either
 * opens the first mail and checks its detail, removes a mail through its confirm dialog and checks
 * OaRoutes.MAILS, or taps rows of the detail's attachment list. The rows helper counts only data
 * rows, because the inbox ListView's getCount includes its header and footer views.
 */
package cn.com.quarelor.oa;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.fragment.MailMainFragament;
import cn.com.quarelor.oa.mail.MailItem;
import standin.LoginRoutes;
import standin.OaRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Mail: the mailbox opens on the inbox from the server; removing a mail there drops it on the server. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

    @Test
    public void aMailOpensWithItsRecipientsFromTheServer() throws Exception {
        Activity main = TestSupport.login();
        // Two hops happen here: open starts the mail main screen, and that screen starts the
        // inbox, which the next call picks up.
        OaScreens.open(main, MailMainFragament.class, OaScreens.title("内部邮件"));
        FragmentHostActivity inbox = OaScreens.next();
        final ListView list = (ListView) inbox.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> rows(list) > 0, 10000));
        // The first data row sits at the position equal to the header count; with one header,
        // position 1 is the first mail. Its title is read now so it can be compared with the
        // detail screen.
        String title = ((MailItem) list.getItemAtPosition(list.getHeaderViewsCount())).title;

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        final FragmentHostActivity detail = OaScreens.next();
        final TextView receive = (TextView) detail.findViewById(R.id.receive);
        // The detail fills its fields asynchronously, so the title is compared only after the
        // recipients have arrived.
        assertTrue(TestSupport.waitFor(() -> receive.getText().length() > 0, 10000));
        assertEquals(title, ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertTrue(receive.getText().toString().contains(LoginRoutes.REALNAME));
        // no copies: the Cc row is hidden
        assertEquals(View.GONE, ((View) detail.findViewById(R.id.cc).getParent()).getVisibility());
    }

    /** The rows of an OA list, its header and footer left out. */
    static int rows(ListView list) {
        // For example, getCount 7 with one header and one footer gives 5 mails.
        return list.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    @Test
    public void inboxListsTheMailsAndRemovesOne() throws Exception {
        Activity main = TestSupport.login();
        OaScreens.open(main, MailMainFragament.class, OaScreens.title("内部邮件"));
        // the folder menu opens the inbox straight away
        FragmentHostActivity inbox = OaScreens.next();
        final ListView list = (ListView) inbox.findViewById(android.R.id.list);
        // The first list in OaRoutes.MAILS is the inbox the screen shows, so the wait needs
        // exactly that many rows.
        int mails = OaRoutes.MAILS.get(0).size();
        assertTrue(TestSupport.waitFor(() -> rows(list) == mails, 10000));
        // The id is read before the removal, which changes this list.
        String id = OaRoutes.MAILS.get(0).get(0).getString("messageId");

        // The row is built through the adapter instead of being taken from the list's laid-out
        // children, so its remove button can be clicked without a layout pass.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // The list drops by one only after it reloads following the removal.
        assertTrue(TestSupport.waitFor(() -> rows(list) == mails - 1, 10000));
        // optString gives "" instead of throwing when an entry has no messageId, so such entries
        // simply fail to match.
        for (int i = 0; i < OaRoutes.MAILS.get(0).size(); i++) {
            assertTrue(!id.equals(OaRoutes.MAILS.get(0).get(i).optString("messageId")));
        }
    }

    @Test
    public void tappingTheHeaderOfAnOpenMailKeepsItOpen() throws Exception {
        Activity main = TestSupport.login();
        OaScreens.open(main, MailMainFragament.class, OaScreens.title("内部邮件"));
        FragmentHostActivity inbox = OaScreens.next();
        final ListView list = (ListView) inbox.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> rows(list) > 0, 10000));
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        final FragmentHostActivity detail = OaScreens.next();
        final TextView receive = (TextView) detail.findViewById(R.id.receive);
        assertTrue(TestSupport.waitFor(() -> receive.getText().length() > 0, 10000));

        // the mail's header and the closing line are rows of the attachment list too
        ListView attachments = (ListView) detail.findViewById(R.id.list);
        // Position 0 is the mail's header row and the last position is the closing line; neither
        // tap may close the detail.
        attachments.performItemClick(null, 0, 0);
        attachments.performItemClick(null, attachments.getCount() - 1, 0);
        assertTrue(!detail.isFinishing());
    }
}
