/*
 * Draws one stroke on the doodle screen and checks the picture it returns. doodleIntent builds the
 * launch intent, a FileObject with mode 3 and a title plus the target image path; the test then
 * lets the screen lay out, feeds touch events, confirms through a dialog and reads the result.
 */
package cn.com.quarelor.oa.write;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.write.activity.DrawActivity;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: draw by hand (the notice screen's doodle button) and get the picture back. */
@RunWith(RobolectricTestRunner.class)
public class DrawActivityTest {

    /** The intent PublicNoticeActivity builds for its doodle button. */
    static Intent doodleIntent(File img) {
        FileObject fileObj = new FileObject();
        fileObj.setMode(3);
        fileObj.setFileTitle("随笔涂鸦");
        return new Intent().putExtra("img", img.getAbsolutePath()).putExtra("fileobj", fileObj);
    }

    @Test
    public void strokeIsSavedAsPictureAndReturned() {
        // The target is a file named doodle in the image folder under FileUtil's base path; its
        // length is checked at the end to show the drawing was written there.
        File img = new File(new File(FileUtil.getBasePath(), "image"), "doodle");
        DrawActivity activity = Robolectric.buildActivity(DrawActivity.class, doodleIntent(img)).setup().get();
        // Idling two seconds lets the reader view lay out; a zero width would mean the touches
        // land on an unmeasured view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View reader = ((LinearLayout) activity.findViewById(R.id.canvas)).getChildAt(0);
        assertTrue(reader.getWidth() > 0);

        // The stroke is a down at (60,80), ten moves stepping 12 px right and 9 px down every 20
        // ms to (180,170) at 200 ms, and an up there at 240 ms; all events share the down time t.
        long t = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 80, 0));
        for (int i = 1; i <= 10; i++) {
            reader.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 60 + i * 12, 80 + i * 9, 0));
        }
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 180, 170, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Finishing asks for confirmation in a dialog; after its button1, the activity must finish
        // with RESULT_OK, the image path as the result data and drawFlag set.
        activity.findViewById(R.id.finish).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button1).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(img.getAbsolutePath(), result.getData().toString());
        assertTrue(result.getBooleanExtra("drawFlag", false));
        assertTrue(img.length() > 0);
    }
}
