/*
 * Covers a workflow document opened from the task list, and provides helpers that the other tests
 * in the package reuse. task builds the TaskModel from PdfRoutes' seeded ids. open follows list,
 * CallActivity and SimplePdfActivity, then waits for the first page to show. reader takes the
 * ReaderView as the first child of the canvas layout, and stroke feeds one synthetic gesture. The
 * tests check the title, the page count, undo and redo of a stroke, turning a page, the text
 * comment editor, and closing on the logout broadcast.
 */
package cn.com.quarelor.oa.write;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.write.activity.CallActivity;
import cn.com.quarelor.oa.write.activity.SimplePdfActivity;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.view.ReaderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.PdfRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: handle a workflow document from the task list (mode 4): read its pages and sign by hand with undo. */
@RunWith(RobolectricTestRunner.class)
public class WorkflowDocumentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The task the OA task list hands to WordTool for the seeded document. */
    static TaskModel task() {
        TaskModel model = new TaskModel();
        model.setTitle(PdfRoutes.TITLE);
        model.setProcessId(PdfRoutes.PROCESS_ID);
        model.setInstanceId(PdfRoutes.INSTANCE_ID);
        model.setWorkFlowId(PdfRoutes.WORKFLOW_ID);
        model.setNodeId(PdfRoutes.NODE_ID);
        model.setFormId(PdfRoutes.FORM_ID);
        model.setItemId("item1");
        // Master "1" is the default here; SubmitDocumentTest overrides it with "0" for the
        // send-at-once path.
        model.setMaster("1");
        model.setId("T1");
        return model;
    }

    /** Opens the document as a tap in the task list does; returns the screen once its PDF is shown. */
    static SimplePdfActivity open() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        WordTool.callHand(list, "", task(), false);
        Intent call = shadowOf(list).getNextStartedActivity();
        Activity callActivity = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        Intent doc = shadowOf(callActivity).getNextStartedActivity();
        assertEquals(SimplePdfActivity.class.getName(), doc.getComponent().getClassName());
        SimplePdfActivity activity = Robolectric.buildActivity(SimplePdfActivity.class, doc).setup().get();
        final ReaderView reader = reader(activity);
        // The helper waits for both an adapter and a displayed page view, so callers can draw at
        // once.
        assertTrue("the document did not load", TestSupport.waitFor(
                () -> reader.getAdapter() != null && reader.getDisplayedView() != null, 15000));
        return activity;
    }

    static ReaderView reader(Activity activity) {
        // Every helper caller depends on the ReaderView being the first child of R.id.canvas.
        return (ReaderView) ((LinearLayout) activity.findViewById(R.id.canvas)).getChildAt(0);
    }

    static void stroke(View reader, float x, float y) {
        // All events share t as their down time, so the view sees one continuous gesture.
        long t = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Eight MOVE events come 20 ms apart, each 10 px further right and 6 px further down. For
        // (60, 120) they run from (70, 126) to (140, 168), and UP lands at (140, 168) at 200 ms.
        for (int i = 1; i <= 8; i++) {
            reader.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + i * 10, y + i * 6, 0));
        }
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + 80, y + 48, 0));
        TestSupport.waitFor(() -> true, 0);
    }

    @Test
    public void documentPagesShowAndHandwritingCanBeUndone() {
        SimplePdfActivity activity = open();
        ReaderView reader = reader(activity);
        assertEquals(PdfRoutes.TITLE, ((TextView) activity.findViewById(R.id.file_name)).getText().toString());
        assertEquals(PdfRoutes.PAGES, reader.getAdapter().getCount());

        // handwriting tab, one stroke on the page, then undo and redo
        activity.findViewById(R.id.normal_edit).performClick();
        TestSupport.waitFor(() -> false, 1200);
        stroke(reader, 60, 120);
        ReaderViewListener listener = (ReaderViewListener) reader;
        assertEquals(1, listener.getCurrentShapes().getShapes().size());
        activity.findViewById(R.id.undo).performClick();
        // Undo may either drop the stroke or keep it flagged as erased; the assertion accepts
        // either.
        assertTrue(listener.getCurrentShapes().getShapes().isEmpty()
                || listener.getCurrentShapes().getShapes().get(0).isErased());
        activity.findViewById(R.id.redo).performClick();
        assertEquals(1, listener.getCurrentShapes().getShapes().size());

        // the next page
        reader.moveToNext();
        // moveToNext turns the page, and the wait allows up to 3 s for index 1 to be displayed.
        TestSupport.waitFor(() -> reader.getDisplayedView() != null && reader.getDisplayedViewIndex() == 1, 3000);
        // The page title is one-based, so the second page reads "2/" followed by the total page
        // count.
        assertEquals("2/" + PdfRoutes.PAGES, ((TextView) activity.findViewById(R.id.page_title)).getText().toString());
    }

    @Test
    public void aTextCommentOpensItsEditorWhereTheBoxIsDrawn() {
        SimplePdfActivity activity = open();
        ReaderView reader = reader(activity);
        // This test uses the text comment tool instead of the pen; the same stroke then outlines a
        // box.
        activity.findViewById(R.id.input_edit).performClick();
        TestSupport.waitFor(() -> false, 1200);
        stroke(reader, 60, 120);
        // Drawing the box must make the moveEdit editor visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moveEdit).getVisibility());
    }

    @Test
    public void theOaLogoutClosesAnOpenDocument() {
        SimplePdfActivity activity = open();
        // The broadcast uses the OA app's QUIT_ACTION constant; receiving it must finish the open
        // document within 3 s.
        activity.sendBroadcast(new Intent(cn.com.quarelor.oa.tools.Constant.QUIT_ACTION));
        assertTrue(TestSupport.waitFor(activity::isFinishing, 3000));
    }
}
