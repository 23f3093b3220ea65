/*
 * Exercises sending a signed workflow document to its next node. signAndSend opens the document
 * through WorkflowDocumentTest and draws one stroke. It then taps submit, confirms a warning if
 * one is showing, picks the named node in SelectPersonActivity and returns the newest entry in
 * PdfRoutes.uploads. setUp clears the recorded uploads and truepaper so that no test sees earlier
 * sends. The last test calls getFormatResult from a separate thread, as a WebView bridge call
 * would.
 */
package cn.com.quarelor.oa.write;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.write.activity.CallActivity;
import cn.com.quarelor.oa.write.activity.SelectPersonActivity;
import cn.com.quarelor.oa.write.activity.SimplePdfActivity;
import cn.com.quarelor.word.model.NodeInfoObj;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: submit a signed workflow document to the next step ("完成办理"); a second send is refused. */
@RunWith(RobolectricTestRunner.class)
public class SubmitDocumentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PdfRoutes.uploads.clear();
        PdfRoutes.truepaper.clear();
    }

    /** Signs the open document, taps submit and picks the node named {@code node}; returns the upload. */
    static JSONObject signAndSend(String node) {
        SimplePdfActivity doc = WorkflowDocumentTest.open();
        doc.findViewById(R.id.normal_edit).performClick();
        TestSupport.waitFor(() -> false, 1200);
        WorkflowDocumentTest.stroke(WorkflowDocumentTest.reader(doc), 60, 120);
        doc.findViewById(R.id.button3).performClick();
        // The warning dialog is optional. Its button1 is tapped only when a dialog is actually
        // showing, otherwise the flow goes straight to the next started activity.
        Dialog warning = ShadowDialog.getLatestDialog();
        if (warning != null && warning.isShowing()) {
            warning.findViewById(R.id.button1).performClick();
        }
        Intent next = shadowOf(doc).getNextStartedActivity();
        assertEquals(SelectPersonActivity.class.getName(), next.getComponent().getClassName());
        SelectPersonActivity select = Robolectric.buildActivity(SelectPersonActivity.class, next).setup().get();
        final ListView nodes = (ListView) select.findViewById(android.R.id.list);
        // The node list fills after the activity starts, so the test waits until it holds at least
        // two entries.
        assertTrue(TestSupport.waitFor(() -> nodes.getAdapter().getCount() >= 2, 5000));
        int at = -1;
        // Every entry is scanned without breaking out of the loop, so if two nodes share the name,
        // the last one is picked.
        for (int i = 0; i < nodes.getAdapter().getCount(); i++) {
            if (node.equals(((NodeInfoObj) nodes.getAdapter().getItem(i)).getNodeName())) {
                at = i;
            }
        }
        assertTrue(at >= 0);
        // The count is taken before the click, so the wait detects a new upload even when an
        // earlier send already added entries.
        int before = PdfRoutes.uploads.size();
        // The click passes a null view, with the list index used as both position and id.
        nodes.performItemClick(null, at, at);
        assertTrue(TestSupport.waitFor(() -> PdfRoutes.uploads.size() > before, 10000));
        // The result of this toast wait is ignored; callers assert on the toast text themselves.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 3000);
        return PdfRoutes.uploads.get(PdfRoutes.uploads.size() - 1);
    }

    @Test
    public void documentIsSentWithItsHandwriting() throws Exception {
        JSONObject sent = signAndSend("完成办理");
        assertEquals("table_saveElementAndSendNextForMobile.do", sent.getString("path"));
        assertEquals(PdfRoutes.INSTANCE_ID, sent.getJSONObject("other").getString("instanceId"));
        assertEquals(PdfRoutes.PROCESS_ID, sent.getJSONObject("other").getString("processId"));
        // The upload's truepaper object must include "pages", which shows that the handwriting was
        // sent along.
        assertTrue(sent.getJSONObject("truepaper").toString().contains("pages"));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendingTheSameDocumentTwiceAsksToRefreshTheList() throws Exception {
        signAndSend("完成办理");
        // Clearing toasts first means the assertion below reads the message from the second send
        // only.
        ShadowToast.reset();
        JSONObject again = signAndSend("完成办理");
        // The repeated send is still recorded as an upload, marked as refused with "repeat".
        assertEquals("repeat", again.getString("refused"));
        assertEquals("请刷新待办列表", ShadowToast.getTextOfLatestToast());
    }

    /** A form's page script hands its checked result back on the WebView's bridge thread; a step without a master sends at once. */
    @Test
    public void aFormResultFromThePageScriptSendsTheDocument() throws Exception {
        TaskModel task = WorkflowDocumentTest.task();
        // Master "0" selects the path that sends without going through node selection; the shared
        // task() sets "1".
        task.setMaster("0");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        WordTool.callHand(list, "", task, false);
        Activity call = Robolectric.buildActivity(CallActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        final SimplePdfActivity doc = Robolectric.buildActivity(SimplePdfActivity.class, shadowOf(call).getNextStartedActivity()).setup().get();
        final ReaderView reader = WorkflowDocumentTest.reader(doc);
        assertTrue(TestSupport.waitFor(() -> reader.getAdapter() != null && reader.getDisplayedView() != null, 15000));

        // A one-slot array carries any Throwable out of the lambda, because an exception on
        // another thread would not fail the test by itself.
        final Throwable[] failed = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                // The result has an empty "json" array and an empty "errs" string, so the form
                // reports no errors.
                doc.getFormatResult("{\"json\":[],\"errs\":\"\"}");
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        bridge.start();
        // Joining before the check ensures the bridge call has returned before failed is read.
        bridge.join();
        assertNull(failed[0]);
        // The first upload must be the send-next request, because setUp cleared the list.
        assertTrue(TestSupport.waitFor(() -> !PdfRoutes.uploads.isEmpty(), 10000));
        assertEquals("table_saveElementAndSendNextForMobile.do", PdfRoutes.uploads.get(0).getString("path"));
        TestSupport.waitForHttp(10000);
    }
}
