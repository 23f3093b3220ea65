/*
 * Tests the work diary screens. openMyDiaries logs in, opens 工作日志 and its "my diaries" list, and
 * waits for the rows the routes serve. The tests read the list, add an entry through the editor
 * and its confirm dialog, and send a comment whose refusal arrives after the diary screen has
 * closed. They also open the older 日志 entry point. Entries are checked against OaRoutes.DIARIES
 * for the logged-in user.
 */
package cn.com.quarelor.oa;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.ldbook.TestSupport;
import standin.LoginRoutes;
import standin.OaRoutes;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.models.PersonalDiaryObj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Work diary: "my diaries" lists the user's diaries from the server, grouped by day; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

    /** Logs in and opens "my diaries", waiting for its two days (each a header row and its diary). */
    private static FragmentHostActivity openMyDiaries() throws Exception {
        Activity main = TestSupport.login();
        FragmentHostActivity diary = TaskCenterTest.openModule(main, "工作日志");
        diary.findViewById(R.id.layout_my_diary).performClick();
        diary.getSupportFragmentManager().executePendingTransactions();
        final ListView list = (ListView) diary.findViewById(android.R.id.list);
        // The wait allows up to 10 s because the list is filled from an HTTP reply.
        assertTrue(TestSupport.waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 4, 10000));
        return diary;
    }

    @Test
    public void myDiariesAreListedUnderTheirDays() throws Exception {
        FragmentHostActivity diary = openMyDiaries();
        final ListView list = (ListView) diary.findViewById(android.R.id.list);
        int first = list.getHeaderViewsCount();
        // A day header row is a plain date string, not a diary object.
        assertEquals("2026-12-15", list.getItemAtPosition(first));
        assertEquals("整理周报", ((PersonalDiaryObj) list.getItemAtPosition(first + 1)).getNoteContent());

        // tapping the diary opens it
        list.performItemClick(null, first + 1, first + 1);
        diary.getSupportFragmentManager().executePendingTransactions();
        TextView content = (TextView) diary.findViewById(R.id.tv_content);
        assertEquals("整理周报", content.getText().toString());
    }

    @Test
    public void aDiaryEntryAddedIsKeptAndListed() throws Exception {
        FragmentHostActivity diary = openMyDiaries();
        final ListView list = (ListView) diary.findViewById(android.R.id.list);
        // The count is taken before the add, so the check below does not depend on how many
        // diaries the routes hold.
        int before = OaRoutes.DIARIES.get(LoginRoutes.UID).size();

        // The add action is found by its icon drawable.
        OaScreens.tapAction(diary, R.drawable.oa_diarly_add);
        diary.getSupportFragmentManager().executePendingTransactions();
        ((android.widget.EditText) diary.findViewById(R.id.et_content)).setText("编写接口文档");
        diary.findViewById(R.id.but_submit).performClick();
        // Submitting raises a confirm dialog, and nothing is sent until its button1 is pressed.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(TestSupport.waitFor(() -> OaRoutes.DIARIES.get(LoginRoutes.UID).size() == before + 1, 10000));
        // The new entry is at index 0, marked submitted with "1" and dated today in the yyyy年M月d日
        // pattern.
        assertEquals("编写接口文档", OaRoutes.DIARIES.get(LoginRoutes.UID).get(0).getString("log_content"));
        assertEquals("1", OaRoutes.DIARIES.get(LoginRoutes.UID).get(0).getString("isSubmit"));
        assertEquals(new java.text.SimpleDateFormat("yyyy年M月d日").format(new java.util.Date()), OaRoutes.DIARIES.get(LoginRoutes.UID).get(0).getString("time"));
    }

    @Test
    public void aCommentRejectedAfterTheDiaryWasClosedDoesNotCrash() throws Exception {
        FragmentHostActivity diary = openMyDiaries();
        final ListView list = (ListView) diary.findViewById(android.R.id.list);
        android.os.Bundle args = new android.os.Bundle();
        // The diary row's model is passed under "model", opening the detail fragment directly
        // instead of through a tap.
        args.putSerializable("model", (PersonalDiaryObj) list.getItemAtPosition(list.getHeaderViewsCount() + 1));
        cn.com.quarelor.oa.tools.FragmentUtil.navigateTo(diary.getSupportFragmentManager(), new cn.com.quarelor.oa.fragment.DiaryDetailWorkFragment(), args);
        diary.getSupportFragmentManager().executePendingTransactions();
        // Waiting for the comments request keeps it from being mistaken for the comment post
        // below.
        TestSupport.waitForHttp(10000); // the diary's comments
        java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
        // The replacement route blocks until the latch is released, so the refusal ("success" "0")
        // only comes back after the screen has been left.
        TestSupport.http.route("/functions/mobile_addCriticismForWorkLog.do", req -> {
            closed.await(10, java.util.concurrent.TimeUnit.SECONDS);
            return new org.json.JSONObject().put("success", "0");
        });
        try {
            ((android.widget.EditText) diary.findViewById(R.id.comment)).setText("收到");
            diary.findViewById(R.id.submit).performClick();
            // Going back closes the diary while the post is still pending, and only then is the
            // route released.
            diary.onBackPressed();
            diary.getSupportFragmentManager().executePendingTransactions();
            closed.countDown();
            TestSupport.waitForHttp(10000); // the refusal reaches the closed diary
        } finally {
            // Reinstalling the routes removes the blocking handler, so later tests get the normal
            // comment route.
            OaRoutes.install(TestSupport.http);
        }
    }

    @Test
    public void theOldStyleDiaryEntryListsTheUsersDiaries() throws Exception {
        Activity main = TestSupport.login();
        FragmentHostActivity diary = TaskCenterTest.openModule(main, "日志");
        final ListView list = (ListView) diary.findViewById(android.R.id.list);
        // The older entry point shows one row per stored diary, with no day headers.
        assertTrue(TestSupport.waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount()
                == OaRoutes.DIARIES.get(LoginRoutes.UID).size(), 10000));
    }
}
