/*
 * Robolectric tests for notices. The list loaded from the server opens a detail screen through an
 * intent that carries the fragment class name and an args bundle with the model. Opening a notice
 * records it as read per user in OaRoutes.READ_NOTICES, and the next list load reflects that flag.
 * Search runs on the keyboard's search action. The detail writes a page file named by notice id
 * through FileUtil.getWebFile, and openFile downloads into FileUtil.getBasePath. One test appends
 * to the shared OaRoutes.NOTICES and removes the entry again in a finally block.
 */
package cn.com.quarelor.oa;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.fragment.NotifyDetailFragment;
import cn.com.quarelor.oa.fragment.NotifyFragment;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import standin.LoginRoutes;
import standin.OaRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices: the list from the server after login, and a tap opening the notice. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Test
    public void listShowsTheNoticesAndATapOpensOne() throws Exception {
        Activity main = TestSupport.login();
        // the OA config shipped in assets is what the module reads
        assertTrue(Constant.FUNCTION_URL().endsWith("/functions/"));

        FragmentHostActivity host = OaScreens.open(main, NotifyFragment.class, OaScreens.title("通知公告"));
        final ListView list = (ListView) host.findViewById(android.R.id.list);
        // Footers are not subtracted, so the wait ends once header-free rows exceed size minus
        // one; with 3 notices, more than 2 rows are needed.
        assertTrue(TestSupport.waitFor(() -> list.getCount() - list.getHeaderViewsCount() > OaRoutes.NOTICES.size() - 1, 10000));
        NotifyModel first = (NotifyModel) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("关于国庆放假的通知", first.getTitle());
        // A fresh login sees the first notice as unread (0).
        assertEquals(0, first.getIsRead());

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The tap only starts an intent; the detail screen is never built here, so the test checks
        // the intent's extras instead.
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(NotifyDetailFragment.class.getName(), detail.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
        assertEquals("n1", ((NotifyModel) detail.getBundleExtra(FragmentHostActivity.EXTRA_ARGS).getSerializable("model")).getNid());
    }

    @Test
    public void openingANoticeMarksItReadForThatUser() throws Exception {
        Activity main = TestSupport.login();
        FragmentHostActivity host = OaScreens.open(main, NotifyFragment.class, OaScreens.title("通知公告"));
        final ListView list = (ListView) host.findViewById(android.R.id.list);
        // At least two rows are needed because the tap below hits the second notice, at header
        // count plus one.
        assertTrue(TestSupport.waitFor(() -> list.getCount() - list.getHeaderViewsCount() > 1, 10000));
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        // Building the detail screen runs its load, and that load is what reports the notice as
        // read.
        OaScreens.next();
        // The read ids are kept per UID; the tapped second notice is expected to be "n2".
        assertTrue(TestSupport.waitFor(() -> OaRoutes.READ_NOTICES.containsKey(LoginRoutes.UID)
                && OaRoutes.READ_NOTICES.get(LoginRoutes.UID).contains("n2"), 10000));

        // the next list load carries the read flag the server now keeps
        FragmentHostActivity again = OaScreens.open(main, NotifyFragment.class, OaScreens.title("通知公告"));
        // The screen is reopened so the list is fetched again and carries the server's read flag.
        final ListView list2 = (ListView) again.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> list2.getCount() - list2.getHeaderViewsCount() > 1, 10000));
        assertEquals(1, ((NotifyModel) list2.getAdapter().getItem(list2.getHeaderViewsCount() + 1)).getIsRead());
    }

    @Test
    public void searchListsTheNoticesWhoseTitleHoldsTheWord() throws Exception {
        Activity main = TestSupport.login();
        // The search screen is opened from the notices module's own screen, just as the app would
        // open it.
        FragmentHostActivity notices = TaskCenterTest.openModule(main, "通知公告");
        FragmentHostActivity search = OaScreens.open(notices, cn.com.quarelor.oa.fragment.NotifySearchFragment.class,
                OaScreens.title("通知公告"));
        android.widget.EditText word = (android.widget.EditText) search.findViewById(R.id.search);
        word.setText("考核");
        // The search runs only on the search editor action; setting the text alone starts nothing.
        word.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        final ListView list = (ListView) search.findViewById(android.R.id.list);
        // Headers and footers are both excluded, so exactly one matching notice must remain.
        assertTrue(TestSupport.waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1, 10000));
        assertEquals("年度考核工作安排", ((NotifyModel) list.getItemAtPosition(list.getHeaderViewsCount())).getTitle());
    }

    @Test
    public void everyFileLinkInANoticeIsOfferedForDownload() throws Exception {
        Activity main = TestSupport.login();
        String link = "<a class='showurlfileA' id='f%1$s' href=\"javascript:window.AOS.openFile('http://files/%1$s.doc','%1$s.doc');\">打开</a>";
        // The title holds both links, so the detail for n9 renders two file links.
        OaRoutes.NOTICES.add(new JSONObject().put("id", "n9").put("title", String.format(link, "a") + String.format(link, "b"))
                .put("author", "办公室").put("date", "2026-12-02"));
        try {
            NotifyModel model = new NotifyModel();
            model.setNid("n9");
            Bundle args = OaScreens.title("通知公告");
            args.putSerializable("model", model);
            OaScreens.open(main, NotifyDetailFragment.class, args);
            // The detail writes its rendered page to a file named after the notice id.
            final File page = FileUtil.getWebFile("n9");
            // Below, split with limit -1 keeps trailing empty pieces, so the piece count minus one
            // equals the number of occurrences, which is 2 here.
            assertTrue(TestSupport.waitFor(page::exists, 10000));
            // neither file is on the device yet, so both links read "download"
            assertEquals(2, new String(Files.readAllBytes(page.toPath()), "UTF-8").split(">下载</a>", -1).length - 1);
        } finally {
            // This drops the entry appended above; the finally block keeps the shared list
            // unchanged for later tests even when an assertion fails.
            OaRoutes.NOTICES.remove(OaRoutes.NOTICES.size() - 1);
        }
    }

    @Test
    public void aFileOpenedFromTheNoticePageOnTheBridgeThreadIsDownloaded() throws Exception {
        Activity main = TestSupport.login();
        NotifyModel model = new NotifyModel();
        model.setNid("n1");
        Bundle args = OaScreens.title("通知公告");
        args.putSerializable("model", model);
        FragmentHostActivity host = OaScreens.open(main, NotifyDetailFragment.class, args);
        // The detail's own requests finish first, so the download below does not race them.
        TestSupport.waitForHttp(10000);
        NotifyDetailFragment detail = (NotifyDetailFragment) host.getSupportFragmentManager().findFragmentById(R.id.frame);
        byte[] data = "放假安排".getBytes("UTF-8");
        // FileRoutes.store returns the path of the stored bytes, which is served under postdata/.
        String url = TestSupport.http.baseUrl() + "postdata/" + standin.FileRoutes.store("file", data, ".doc");
        // the page's link calls AOS.openFile on the WebView's bridge thread
        Thread bridge = new Thread(() -> detail.openFile(url, "%E6%94%BE%E5%81%87.doc"));
        bridge.start();
        // join waits only for the openFile call itself; the download may go on afterwards, so the
        // file length is polled below.
        bridge.join();
        // The name is passed percent-encoded, and the file is expected under its decoded name in
        // the base path.
        final File saved = new File(FileUtil.getBasePath(), "放假.doc");
        // A length equal to the data's length means the whole body was written.
        assertTrue(TestSupport.waitFor(() -> saved.length() == data.length, 10000));
    }
}
