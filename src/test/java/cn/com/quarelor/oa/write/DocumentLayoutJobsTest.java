/*
 * Opens document screens and presses controls whose views their code looks up, so a missing or
 * wrongly typed view in a layout fails here. The first test records audio on a workflow document
 * opened by WorkflowDocumentTest.open and checks the row the attachment dialog shows; the second
 * writes a small PNG to the cache and opens it in ImageViewActivity the way a picture shape would.
 */
package cn.com.quarelor.oa.write;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.ImageViewActivity;
import cn.com.quarelor.oa.write.activity.SimplePdfActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Document screens whose layouts must hold what their code looks up. */
@RunWith(RobolectricTestRunner.class)
public class DocumentLayoutJobsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void aRecordingIsListedWithTheDocumentsAttachments() {
        SimplePdfActivity doc = WorkflowDocumentTest.open();
        // forwarding to a chat is off in the shipped settings, so its button stays hidden
        assertEquals(View.GONE, doc.findViewById(R.id.forward).getVisibility());

        // Starting a recording and pressing the last child of the record bar must add an
        // attachment, which tapping the attachment container then lists in a dialog.
        doc.findViewById(R.id.attach_voice_edit).performClick();
        ViewGroup bar = (ViewGroup) ((ViewGroup) doc.findViewById(R.id.frame_record)).getChildAt(0);
        bar.getChildAt(bar.getChildCount() - 1).performClick(); // 停止
        doc.findViewById(R.id.attach_container).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView attachments = (ListView) dialog.findViewById(R.id.attach_list);
        // Exactly one row is expected: the new recording.
        assertEquals(1, attachments.getAdapter().getCount());
        View row = attachments.getAdapter().getView(0, null, attachments);
        assertTrue(((TextView) row.findViewById(R.id.filename)).getText().toString()
                .startsWith(doc.getString(R.string.oa_audio)));
        // The row is marked as a recording by its ImageView icon and its name prefix, and its
        // delete button must stay gone.
        assertTrue(row.findViewById(R.id.recording_icon) instanceof ImageView);
        assertEquals(View.GONE, row.findViewById(R.id.delete_btn).getVisibility());
    }

    @Test
    public void anImageAttachmentOpensInTheImageView() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "签批附图.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 bitmap compressed to PNG gives the viewer a decodable file; the viewer
            // must then hold a drawable, and its left action bar button must finish it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the document screen opens a picture shape this way
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
                .putExtra("localpath", picture.getAbsolutePath());
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, open).setup().get();
        assertNotNull(viewer.photoView.getDrawable());
        viewer.findViewById(R.id.actionbar_left).performClick();
        assertTrue(viewer.isFinishing());
    }
}
