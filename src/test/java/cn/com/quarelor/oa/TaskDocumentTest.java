/*
 * Follows a task from the task centre into the PDF module and through each way of handling it:
 * sending to the next step, ending, sending back, forwarding by mail and saving a form field.
 * openListed, submit and pick form a chain most tests walk: find the row, let CallActivity then
 * SimplePdfActivity start, wait for the document, press submit, and click a step in
 * SelectPersonActivity, whose work shows up as a new entry in PdfRoutes.uploads. setUp calls
 * OaRoutes.moveTask(id, 1, 0) for i1 and i2, the same call used mid-test to relist i1, and clears
 * the uploads, so each test reads only its own.
 */
package cn.com.quarelor.oa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.write.activity.CallActivity;
import cn.com.quarelor.oa.write.activity.SelectPersonActivity;
import cn.com.quarelor.oa.write.activity.SimplePdfActivity;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.model.NodeInfoObj;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.view.ReaderView;
import standin.LoginRoutes;
import standin.OaRoutes;
import standin.PdfRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A task the task centre lists, opened in the PDF module and handled there. */
@RunWith(RobolectricTestRunner.class)
public class TaskDocumentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PdfRoutes.uploads.clear();
        OaRoutes.moveTask("i1", 1, 0);
        OaRoutes.moveTask("i2", 1, 0);
    }

    /** Logs in, taps the task of the given title in the task centre and gives its loaded document. */
    static SimplePdfActivity openListed(String title) throws Exception {
        Activity main = TestSupport.login();
        FragmentHostActivity tasks = TaskCenterTest.openModule(main, "任务中心");
        final ListView list = (ListView) tasks.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> MailTest.rows(list) == 2, 10000));
        // at stays -1 if no title matches; the loop keeps the last match rather than the first,
        // and its bounds skip header and footer views.
        int at = -1;
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            if (title.equals(((TaskModel) list.getItemAtPosition(i)).getTitle())) {
                at = i;
            }
        }
        list.performItemClick(null, at, at);
        // taken by class: a late start of the main screen from the login may be queued before them
        Robolectric.buildActivity(CallActivity.class, TestSupport.waitForStarted(CallActivity.class, 5000)).setup();
        // Robolectric does not launch started activities by itself, so CallActivity is built from
        // its started intent so it can go on to start SimplePdfActivity, which is then built here
        // as well.
        SimplePdfActivity doc = Robolectric.buildActivity(SimplePdfActivity.class,
                TestSupport.waitForStarted(SimplePdfActivity.class, 5000)).setup().get();
        // The ReaderView is the first child of the canvas layout; the document counts as loaded
        // once it has both an adapter and a displayed page view, waited for up to 15 s.
        final ReaderView reader = (ReaderView) ((LinearLayout) doc.findViewById(R.id.canvas)).getChildAt(0);
        assertTrue("the document did not load", TestSupport.waitFor(
                () -> reader.getAdapter() != null && reader.getDisplayedView() != null, 15000));
        return doc;
    }

    /** Taps submit and gives the step picker with its steps shown. */
    static SelectPersonActivity submit(SimplePdfActivity doc) {
        // button3 starts submitting; a warning dialog may appear, and only when it is showing is
        // its button1 pressed to go on.
        doc.findViewById(R.id.button3).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        if (warning != null && warning.isShowing()) {
            warning.findViewById(R.id.button1).performClick();
        }
        // The step picker is built from the intent the document screen started, and it must list
        // at least two steps before the caller picks one.
        SelectPersonActivity select = Robolectric.buildActivity(SelectPersonActivity.class,
                shadowOf(doc).getNextStartedActivity()).setup().get();
        final ListView nodes = (ListView) select.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> nodes.getAdapter().getCount() >= 2, 5000));
        return select;
    }

    /** Picks the step of the given name; gives the server's record of what was sent. */
    static JSONObject pick(SelectPersonActivity select, String step) {
        ListView nodes = (ListView) select.findViewById(android.R.id.list);
        // The upload count is taken before the click so the wait passes only on a new upload, and
        // the last upload is returned as the one this pick sent; every row whose step name matches
        // is clicked.
        int before = PdfRoutes.uploads.size();
        for (int i = 0; i < nodes.getAdapter().getCount(); i++) {
            if (step.equals(((NodeInfoObj) nodes.getAdapter().getItem(i)).getNodeName())) {
                nodes.performItemClick(null, i, i);
            }
        }
        assertTrue(TestSupport.waitFor(() -> PdfRoutes.uploads.size() > before, 10000));
        // The result of this wait is ignored: it only gives the screen time to show its toast
        // before the caller checks it.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 3000);
        return PdfRoutes.uploads.get(PdfRoutes.uploads.size() - 1);
    }

    /**
     * A task counts as pending while an entry with its instanceId is in the server's list 0.
     */
    private static boolean pending(String instanceId) {
        for (JSONObject t : OaRoutes.TASKS.get(0)) {
            if (t.optString("instanceId").equals(instanceId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aListedTaskIsSubmittedAndLeavesPending() throws Exception {
        SimplePdfActivity doc = openListed("关于采购办公设备的请示");
        JSONObject sent = pick(submit(doc), "完成办理");
        // Picking the finishing step on i1 must go through the save-and-send-next path with i1 in
        // the upload's other object, and drop i1 from the pending list.
        assertEquals("table_saveElementAndSendNextForMobile.do", sent.getString("path"));
        assertEquals("i1", sent.getJSONObject("other").getString("instanceId"));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertFalse(pending("i1"));
    }

    @Test
    public void aStepThatCanEndIsEnded() throws Exception {
        SimplePdfActivity doc = openListed("年终总结报送");
        // The second task's step can end the flow, so the same pick goes to the end path instead
        // and i2 leaves the pending list.
        JSONObject sent = pick(submit(doc), "完成办理");
        assertEquals("table_endForMobile.do", sent.getString("path"));
        assertFalse(pending("i2"));
    }

    @Test
    public void aDocumentIsSentBackToAnEarlierStep() throws Exception {
        SimplePdfActivity doc = openListed("关于采购办公设备的请示");
        SelectPersonActivity select = submit(doc);
        ListView nodes = (ListView) select.findViewById(android.R.id.list);
        // Picking the send-back entry opens a step list screen; its first data row is chosen
        // (position after the headers, id 0) and its submit action tapped, and the upload must
        // name node N0.
        for (int i = 0; i < nodes.getAdapter().getCount(); i++) {
            if ("退回".equals(((NodeInfoObj) nodes.getAdapter().getItem(i)).getNodeName())) {
                nodes.performItemClick(null, i, i);
            }
        }
        FragmentHostActivity back = OaScreens.next();
        ListView steps = (ListView) back.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> steps.getAdapter().getCount() > steps.getHeaderViewsCount(), 5000));
        steps.performItemClick(null, steps.getHeaderViewsCount(), 0);
        OaScreens.tapAction(back, R.drawable.word_btn_submit);
        // Waiting for i1 to leave the pending list means that by then the send-back upload is the
        // last one recorded.
        assertTrue(TestSupport.waitFor(() -> !pending("i1"), 10000));
        JSONObject sent = PdfRoutes.uploads.get(PdfRoutes.uploads.size() - 1);
        assertEquals("table_doSendBack.do", sent.getString("path"));
        assertEquals("N0", sent.getString("nodeId"));
    }

    @Test
    public void aDocumentForwardedByMailReachesTheInbox() throws Exception {
        SimplePdfActivity doc = openListed("关于采购办公设备的请示");
        doc.findViewById(R.id.commonBtn).performClick();
        Intent picker = shadowOf(doc).getNextStartedActivity();
        // User 2001's first inbox list is counted before the forward so the wait can detect the
        // new mail; the picker screen is not run, its result is fed back directly as a JSON array
        // naming one person.
        int before = OaRoutes.box("2001").get(0).size();
        shadowOf(doc).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("data", "[{\"id\":\"2001\",\"name\":\"李主任\"}]"));
        assertTrue(TestSupport.waitFor(() -> OaRoutes.box("2001").get(0).size() > before, 10000));
        // The box's first entry is taken as the forwarded mail; it must carry the document's
        // title, be flagged as having an attachment and come from the logged-in user.
        JSONObject mail = OaRoutes.box("2001").get(0).get(0);
        assertEquals("关于采购办公设备的请示", mail.getString("title"));
        assertEquals("1", mail.getString("isHaveAttach"));
        assertEquals(LoginRoutes.UID, mail.getJSONObject("from").getString("id"));
    }

    @Test
    public void aDocumentForwardedByMailIsStillSubmitted() throws Exception {
        SimplePdfActivity doc = openListed("关于采购办公设备的请示");
        doc.findViewById(R.id.commonBtn).performClick();
        shadowOf(doc).receiveResult(shadowOf(doc).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", "[{\"id\":\"2001\",\"name\":\"李主任\"}]"));
        assertTrue(TestSupport.waitFor(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Clearing toasts after the forward's success toast means the later send toast check
        // cannot be satisfied by it.
        ShadowToast.reset();
        JSONObject sent = pick(submit(doc), "完成办理");
        assertEquals("table_saveElementAndSendNextForMobile.do", sent.getString("path"));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertFalse(pending("i1"));
    }

    @Test
    public void aFilledFormFieldIsReadBack() throws Exception {
        SimplePdfActivity doc = openListed("关于采购办公设备的请示");
        ReaderView reader = (ReaderView) ((LinearLayout) doc.findViewById(R.id.canvas)).getChildAt(0);
        // The first component shape of the current page is taken as the form field, and its value
        // is set directly rather than typed.
        NativeComponent field = ((ReaderViewListener) reader).getCurrentShapes().getComponentShapes().get(0);
        field.setValue("同意采购");
        pick(submit(doc), "完成办理");
        // trueform under key pi1 holds what the server stored for the form, so the set text must
        // appear in it.
        assertTrue(PdfRoutes.trueform.get("pi1").toString().contains("同意采购"));

        // Relisting i1 and clearing the uploads lets the task be opened a second time, and the
        // reopened field must show the saved value.
        OaRoutes.moveTask("i1", 1, 0);
        PdfRoutes.uploads.clear();
        SimplePdfActivity again = openListed("关于采购办公设备的请示");
        ReaderView reader2 = (ReaderView) ((LinearLayout) again.findViewById(R.id.canvas)).getChildAt(0);
        assertEquals("同意采购", ((ReaderViewListener) reader2).getCurrentShapes().getComponentShapes().get(0).getValue());
    }

    @Test
    public void aLinkedFieldWhoseValueEndsInAStarIsDrawn() throws Exception {
        SimplePdfActivity doc = openListed("关于采购办公设备的请示");
        ReaderView reader = (ReaderView) ((LinearLayout) doc.findViewById(R.id.canvas)).getChildAt(0);
        // The field's JSON is given an action URL and a value ending in *, a new NativeComponent
        // is built from it and drawn onto a 600 by 600 bitmap; the test needs drawing not to throw
        // and the value to keep its star.
        JSONObject json = ((ReaderViewListener) reader).getCurrentShapes().getComponentShapes().get(0).obj2Json();
        json.put("actionurl", "http://127.0.0.1/pick.html");
        json.put("value", "同意*");
        NativeComponent field = new NativeComponent(json, 1, 1);
        field.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)), 1);
        assertEquals("同意*", field.getValue());
    }
}
