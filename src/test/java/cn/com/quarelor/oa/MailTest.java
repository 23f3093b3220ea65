package cn.com.quarelor.oa;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.fragment.MailMainFragament;
import standin.OaRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Mail: the mailbox opens on the inbox from the server; removing a mail there drops it on the server. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

    private static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    @Test
    public void inboxListsTheMailsAndRemovesOne() throws Exception {
        Activity main = TestSupport.login();
        OaScreens.open(main, MailMainFragament.class, OaScreens.title("内部邮件"));
        // the folder menu opens the inbox straight away
        FragmentHostActivity inbox = OaScreens.next();
        final ListView list = (ListView) inbox.findViewById(android.R.id.list);
        int mails = OaRoutes.MAILS.get(0).size();
        assertTrue(TestSupport.waitFor(() -> rows(list) == mails, 10000));
        String id = OaRoutes.MAILS.get(0).get(0).getString("messageId");

        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(TestSupport.waitFor(() -> rows(list) == mails - 1, 10000));
        for (int i = 0; i < OaRoutes.MAILS.get(0).size(); i++) {
            assertTrue(!id.equals(OaRoutes.MAILS.get(0).get(i).optString("messageId")));
        }
    }
}
