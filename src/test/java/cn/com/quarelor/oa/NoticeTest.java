package cn.com.quarelor.oa;

import android.content.Intent;
import android.widget.ListView;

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
        assertTrue(TestSupport.waitFor(() -> list.getCount() - list.getHeaderViewsCount() > OaRoutes.NOTICES.size() - 1, 10000));
        NotifyModel first = (NotifyModel) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("关于国庆放假的通知", first.getTitle());
        assertEquals(0, first.getIsRead());

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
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
        assertTrue(TestSupport.waitFor(() -> list.getCount() - list.getHeaderViewsCount() > 1, 10000));
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        OaScreens.next();
        assertTrue(TestSupport.waitFor(() -> OaRoutes.READ_NOTICES.containsKey(LoginRoutes.UID)
                && OaRoutes.READ_NOTICES.get(LoginRoutes.UID).contains("n2"), 10000));

        // the next list load carries the read flag the server now keeps
        FragmentHostActivity again = OaScreens.open(main, NotifyFragment.class, OaScreens.title("通知公告"));
        final ListView list2 = (ListView) again.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> list2.getCount() - list2.getHeaderViewsCount() > 1, 10000));
        assertEquals(1, ((NotifyModel) list2.getAdapter().getItem(list2.getHeaderViewsCount() + 1)).getIsRead());
    }

    @Test
    public void searchListsTheNoticesWhoseTitleHoldsTheWord() throws Exception {
        Activity main = TestSupport.login();
        FragmentHostActivity notices = TaskCenterTest.openModule(main, "通知公告");
        FragmentHostActivity search = OaScreens.open(notices, cn.com.quarelor.oa.fragment.NotifySearchFragment.class,
                OaScreens.title("通知公告"));
        android.widget.EditText word = (android.widget.EditText) search.findViewById(R.id.search);
        word.setText("考核");
        word.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        final ListView list = (ListView) search.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1, 10000));
        assertEquals("年度考核工作安排", ((NotifyModel) list.getItemAtPosition(list.getHeaderViewsCount())).getTitle());
    }
}
