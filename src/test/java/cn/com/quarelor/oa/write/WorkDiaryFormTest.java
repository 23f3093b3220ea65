/*
 * Opens forms the way a web page's ActivityPlugin does, by calling WordTool.callHand from a plain
 * host activity. It then follows host, CallActivity and SimplePdfDynActivity, and submits through
 * the choice dialog of the upload button. openDiary fixes the mode to "6", while openForm accepts
 * any mode. submit returns the newest recorded upload, whose "other" object carries type, state
 * and trueid. The tests cover one diary, a second diary on the same day that the server refuses,
 * and a leave form whose truepaper is then found under "message/L1".
 */
package cn.com.quarelor.oa.write;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.write.activity.CallActivity;
import cn.com.quarelor.oa.write.activity.SimplePdfDynActivity;
import cn.com.quarelor.word.view.ReaderView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PdfRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: fill the work-diary form over its PDF template (mode 6) and submit it; one a day. */
@RunWith(RobolectricTestRunner.class)
public class WorkDiaryFormTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PdfRoutes.uploads.clear();
    }

    /** Opens the diary form the way a web page's ActivityPlugin does; returns the loaded screen. */
    static SimplePdfDynActivity openDiary(String itemId) {
        return openForm("6", itemId);
    }

    /** Opens the form of the given mode (2 leave, 6 diary) as a web page's ActivityPlugin does. */
    static SimplePdfDynActivity openForm(String mode, String itemId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host is passed last and is the activity whose started intent is read next. The
        // boolean argument is true here.
        WordTool.callHand(null, mode, itemId, true, host);
        Intent call = shadowOf(host).getNextStartedActivity();
        Activity callActivity = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        Intent form = shadowOf(callActivity).getNextStartedActivity();
        assertEquals(SimplePdfDynActivity.class.getName(), form.getComponent().getClassName());
        SimplePdfDynActivity activity = Robolectric.buildActivity(SimplePdfDynActivity.class, form).setup().get();
        final ReaderView reader = (ReaderView) ((LinearLayout) activity.findViewById(R.id.canvas)).getChildAt(0);
        // Up to 15 s is allowed for the template to load. The page count must then match
        // PdfRoutes.PAGES.
        assertTrue("the form PDF did not load", TestSupport.waitFor(() -> reader.getAdapter() != null, 15000));
        assertEquals(PdfRoutes.PAGES, reader.getAdapter().getCount());
        return activity;
    }

    /** Taps the upload button and picks "提交" (submit); returns the server's record of it. */
    static JSONObject submit(SimplePdfDynActivity activity) {
        int before = PdfRoutes.uploads.size();
        activity.findViewById(R.id.button3).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView items = (ListView) choice.findViewById(android.R.id.list);
        // The label at position 1 is checked before clicking, so a reordered list fails the test
        // instead of silently sending a different choice.
        assertEquals("提交", items.getAdapter().getItem(1));
        items.performItemClick(null, 1, 1);
        // Comparing with the count taken before the tap makes the wait succeed only on a new
        // upload.
        assertTrue(TestSupport.waitFor(() -> PdfRoutes.uploads.size() > before, 10000));
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 3000);
        return PdfRoutes.uploads.get(PdfRoutes.uploads.size() - 1);
    }

    @Test
    public void diaryIsSubmittedWithItsTypeAndState() throws Exception {
        SimplePdfDynActivity activity = openDiary("D1");
        JSONObject sent = submit(activity);
        JSONObject other = sent.getJSONObject("other");
        assertEquals("worklog", other.getString("type"));
        assertEquals("submit", other.getString("state"));
        assertEquals("D1", other.getString("trueid"));
        assertNotNull(sent.optJSONObject("truepaper"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondDiarySubmittedTheSameDayIsRefused() throws Exception {
        // Both diaries are submitted in the same test run, so they fall on the same day.
        submit(openDiary("D2"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        JSONObject again = submit(openDiary("D3"));
        // The refused diary is still uploaded and recorded with its own trueid; only the server's
        // answer differs, as the toast shows.
        assertEquals("D3", again.getJSONObject("other").getString("trueid"));
        assertEquals("当天的日记已存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leaveFormIsSubmittedAndReadBack() throws Exception {
        JSONObject sent = submit(openForm("2", "L1"));
        JSONObject other = sent.getJSONObject("other");
        assertEquals("message", other.getString("type"));
        assertEquals("L1", other.getString("trueid"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // PdfRoutes.truepaper is keyed as type/trueid, so "message/L1" is the stored page data of
        // the leave form.
        assertNotNull(PdfRoutes.truepaper.get("message/L1"));
    }
}
