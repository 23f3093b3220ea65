/*
 * These Robolectric tests cover the picture preview pager that the post editor opens. The first
 * test starts in EditWorkGroupActivity with three paths under "select_result" and taps the second
 * thumbnail. It builds the pager from the intent the editor started for a result, deletes the
 * shown picture through a confirm dialog, and leaves with the back button. The other two tests
 * start the pager from a hand-made intent. One checks that the top bar is still visible after a
 * pause, and the other checks that recreating the activity keeps the index label. Each test logs
 * in first through TestSupport.login.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.spbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job: preview the pictures picked for a post and delete one; the rest go back to the editor. */
@RunWith(RobolectricTestRunner.class)
public class WorkGroupViewPagerActivityTest {

    @Test
    public void deletesShownPictureAndReturnsTheRest() throws Exception {
        TestSupport.login();
        // Three picks, of which the second is tapped below, so the preview should read 2 of 3, and
        // deleting that picture should leave a.jpg and c.jpg in their order.
        ArrayList<String> picked = new ArrayList<String>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditWorkGroupActivity.class);
        open.putStringArrayListExtra("select_result", picked);
        EditWorkGroupActivity edit = Robolectric.buildActivity(EditWorkGroupActivity.class, open).setup().get();
        // tapping the second picture opens the preview on it
        edit.findViewById(R.id.img2).performClick();
        // Robolectric records started activities instead of running them, so the intent the editor
        // started for a result is taken from its shadow and replayed into a real pager activity.
        Intent preview = shadowOf(edit).getNextStartedActivityForResult().intent;
        WorkGroupViewPagerActivity pager = Robolectric.buildActivity(WorkGroupViewPagerActivity.class, preview).setup().get();
        // The label is position over total with the first picture counted as 1, so tapping img2 of
        // three gives "2/3".
        assertEquals("2/3", ((TextView) pager.findViewById(R.id.indexText)).getText().toString());

        // The tap does not delete at once: it raises a dialog, and the delete only happens once
        // that dialog's button is pressed.
        pager.findViewById(R.id.sendBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog's button id comes from the word module's R rather than this app's, so the
        // dialog's layout belongs to that module.
        confirm.findViewById(cn.com.quarelor.word.R.id.button1).performClick();
        pager.findViewById(R.id.backBtn).performClick();
        // 2999 is the result code the editor receives, and the extra holds the list without the
        // deleted b.jpg.
        assertEquals(2999, shadowOf(pager).getResultCode());
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/c.jpg"),
                shadowOf(pager).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void thePreviewOpensWithItsTopBarShowing() throws Exception {
        TestSupport.login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WorkGroupViewPagerActivity.class)
                .putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")))
                .putExtra("index", 1);
        WorkGroupViewPagerActivity pager = Robolectric.buildActivity(WorkGroupViewPagerActivity.class, open).setup().get();
        // waitFor with a condition that is never true works as a plain 200 ms pause, so any
        // delayed work on the screen has run before the visibility check.
        TestSupport.waitFor(() -> false, 200);
        // the back and delete buttons stay on screen until the user pages or taps the picture
        assertEquals(View.VISIBLE, pager.findViewById(R.id.topRela).getVisibility());
    }

    @Test
    public void thePreviewTurnedSidewaysStillShowsThePictures() throws Exception {
        TestSupport.login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WorkGroupViewPagerActivity.class)
                .putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")));
        // The controller is kept rather than only its activity, because recreate() is called on it
        // below.
        ActivityController<WorkGroupViewPagerActivity> controller = Robolectric.buildActivity(WorkGroupViewPagerActivity.class, open).setup();
        TestSupport.waitFor(() -> false, 200);
        // turning the phone re-creates the screen and its picture pages
        controller.recreate();
        TestSupport.waitFor(() -> false, 200);
        // With no "index" extra the pager starts on the first picture, so after recreation the
        // rebuilt label must still read "1/2".
        assertEquals("1/2", ((TextView) controller.get().findViewById(R.id.indexText)).getText().toString());
    }
}
