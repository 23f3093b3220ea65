/*
 * Checks the read-only PDF path. A file written to the app cache is passed to FileUtil.openFile,
 * which starts CallActivity, which in turn starts PdfViewActivity. Robolectric only records
 * started intents, so each hop is read with getNextStartedActivity and built by hand. One test
 * expects a three-page PDF to show with its editing controls hidden. The other expects bytes that
 * are not a PDF to close the viewer with a toast.
 */
package cn.com.quarelor.oa.write;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.write.activity.CallActivity;
import cn.com.quarelor.oa.write.activity.PdfViewActivity;
import cn.com.quarelor.word.view.ReaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.PdfRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: view a downloaded PDF read-only (FileUtil.openFile hands it to the PDF module, mode 8). */
@RunWith(RobolectricTestRunner.class)
public class PdfViewActivityTest {

    @Test
    public void opensDownloadedPdfWithItsPagesAndNoEditing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notice.pdf");
        FileOutputStream out = new FileOutputStream(pdf);
        // PdfRoutes.pdf(3) supplies the bytes of a three-page document, which matches the page
        // count asserted below.
        out.write(PdfRoutes.pdf(3));
        out.close();

        FileUtil.openFile(RuntimeEnvironment.getApplication(), "通知", pdf, false);
        // getNextStartedActivity takes the intent that openFile started from the application
        // context; the first hop must target CallActivity.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        Activity callActivity = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        Intent view = shadowOf(callActivity).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), view.getComponent().getClassName());

        PdfViewActivity activity = Robolectric.buildActivity(PdfViewActivity.class, view).setup().get();
        // The ReaderView is the first child of the canvas layout.
        final ReaderView reader = (ReaderView) ((LinearLayout) activity.findViewById(R.id.canvas)).getChildAt(0);
        // The adapter is set only once the document has been read, which can happen after setup
        // returns, so the test waits up to 10 s.
        assertTrue(TestSupport.waitFor(() -> reader.getAdapter() != null, 10000));
        assertEquals(3, reader.getAdapter().getCount());
        assertEquals("通知", ((TextView) activity.findViewById(R.id.file_name)).getText().toString());
        // Both the slide bar and the temporary-save button are GONE, which is how this viewer
        // keeps the document read-only.
        assertEquals(View.GONE, activity.findViewById(R.id.slideBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_temp_save).getVisibility());
        // the first page is laid out in the reader
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(reader.getDisplayedView());
        assertEquals(0, reader.getDisplayedViewIndex());
    }

    @Test
    public void fileThatIsNoPdfClosesTheViewerWithAMessage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.pdf");
        FileOutputStream out = new FileOutputStream(broken);
        // Plain text bytes under a .pdf name, so only the content is wrong.
        out.write("not a pdf".getBytes("UTF-8"));
        out.close();

        FileUtil.openFile(RuntimeEnvironment.getApplication(), "坏文件", broken, false);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity callActivity = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        Intent view = shadowOf(callActivity).getNextStartedActivity();
        final PdfViewActivity activity = Robolectric.buildActivity(PdfViewActivity.class, view).setup().get();
        // The viewer is expected to finish itself, and the latest toast must carry the
        // read-failure message.
        assertTrue(TestSupport.waitFor(activity::isFinishing, 10000));
        assertEquals("文件读取失败", ShadowToast.getTextOfLatestToast());
    }
}
