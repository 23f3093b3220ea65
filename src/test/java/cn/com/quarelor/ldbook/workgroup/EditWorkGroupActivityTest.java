/*
 * Tests the work-group post editor in three cases: picking gallery pictures through
 * Multi9ImageSelectorActivity and posting them, a picture that fails to decode, and a cancelled
 * camera shot. Gallery is a content provider registered under the MediaStore authority. It answers
 * every query with one DATA column of file paths, so the selector lists exactly the files a test
 * added to PATHS. Each activity result is wired by hand: the test builds the next activity from
 * the intent the previous one started, then passes the result intent back through receiveResult.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import cn.com.quarelor.ldbook.Multi9ImageSelectorActivity;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.spbook.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.WorkGroupRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: post a work-group message with pictures picked from the phone's gallery. */
@RunWith(RobolectricTestRunner.class)
public class EditWorkGroupActivityTest {

    /** The phone's gallery: MediaStore images, newest first. */
    public static class Gallery extends TestSupport.QueryOnlyProvider {
        /**
         * Static because Robolectric creates the provider instance from the class, so the test can
         * reach the data only through the class itself.
         */
        static final ArrayList<String> PATHS = new ArrayList<String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores uri, projection, selection, args and sort. Every query gets one DATA row per
            // path, in list order.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String p : PATHS) {
                c.addRow(new Object[]{p});
            }
            return c;
        }
    }

    @Test
    public void postsTextWithTwoGalleryPictures() throws Exception {
        TestSupport.login();
        // Writes three real 40×30 JPEGs, so the selector shows three cells and decoding later
        // succeeds.
        for (String n : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), n);
            FileOutputStream out = new FileOutputStream(f);
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            Gallery.PATHS.add(f.getAbsolutePath());
        }
        // Must run before the selector queries MediaStore, or the selector would not see these
        // rows.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        // as the work-group page opens it: no pictures yet
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditWorkGroupActivity.class);
        // An empty list makes the editor start with no pictures. The same extra key carries the
        // selector's result back below.
        open.putStringArrayListExtra("select_result", new ArrayList<String>());
        EditWorkGroupActivity edit = Robolectric.buildActivity(EditWorkGroupActivity.class, open).setup().get();
        // img1 is the first picture slot. Clicking it shows a dialog whose album and take buttons
        // the tests use.
        edit.findViewById(R.id.img1).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.btn_album).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Multi9ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());

        Multi9ImageSelectorActivity selector = Robolectric.buildActivity(Multi9ImageSelectorActivity.class, pick)
                .setup().get();
        GridView grid = findGrid(selector.getWindow().getDecorView());
        assertEquals(3, grid.getAdapter().getCount());
        // Positions 0 and 2 pick the first and third paths, so the result must hold two paths.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        ((android.widget.Button) findDone(selector)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        Intent picked = shadowOf(selector).getResultIntent();
        assertEquals(2, picked.getStringArrayListExtra("select_result").size());
        // pick is the request the editor started, so receiveResult routes the selector's reply to
        // the editor.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, picked);

        ((EditText) edit.findViewById(cn.com.quarelor.word.R.id.content)).setText("周五下午开会");
        // Counting before the send lets the wait detect the new moment, which is then read as the
        // last element.
        final int before = WorkGroupRoutes.MOMENTS.size();
        edit.findViewById(R.id.sendBtn).performClick();
        assertTrue(TestSupport.waitFor(() -> WorkGroupRoutes.MOMENTS.size() > before, 20000));
        WorkGroupRoutes.Moment m = WorkGroupRoutes.MOMENTS.get(WorkGroupRoutes.MOMENTS.size() - 1);
        assertEquals("周五下午开会", m.fields.get("content"));
        // shareTo is "0" when no visibility was chosen. SkykActivityTest covers "2".
        assertEquals("0", m.fields.get("shareTo"));
        // the two picked pictures, uploaded as two files
        assertEquals(2, m.pictures);
        assertTrue(TestSupport.waitFor(edit::isFinishing, 5000));
        // The editor must finish with exactly this result code after a successful post.
        assertEquals(2345, shadowOf(edit).getResultCode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: three bytes are no picture
    public void aPictureThatCannotBeReadReportsTheFailureAndLetsTheUserSendAgain() throws Exception {
        TestSupport.login();
        File bad = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bad.jpg");
        FileOutputStream out = new FileOutputStream(bad);
        // These three bytes decode as no image. The path goes straight into select_result, so no
        // selector is involved.
        out.write(new byte[]{1, 2, 3});
        out.close();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(bad.getPath());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditWorkGroupActivity.class);
        open.putStringArrayListExtra("select_result", picked);
        EditWorkGroupActivity edit = Robolectric.buildActivity(EditWorkGroupActivity.class, open).setup().get();
        edit.findViewById(R.id.sendBtn).performClick();
        // After the failure toast, the send button is enabled again and the latest dialog is no
        // longer showing, so the user can send again.
        assertTrue(TestSupport.waitFor(() -> ShadowToast.showedToast("发布失败"), 10000));
        assertTrue(edit.findViewById(R.id.sendBtn).isEnabled());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPhotoNotTakenAddsNoPicture() throws Exception {
        TestSupport.login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditWorkGroupActivity.class);
        open.putStringArrayListExtra("select_result", new ArrayList<String>());
        EditWorkGroupActivity edit = Robolectric.buildActivity(EditWorkGroupActivity.class, open).setup().get();
        edit.findViewById(R.id.img1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        // A cancelled result with null data must leave the second slot img2 hidden, so no picture
        // was added.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_CANCELED, null); // the camera closed without a photo
        assertEquals(android.view.View.GONE, edit.findViewById(R.id.img2).getVisibility());
    }

    /**
     * Depth-first search of the view tree. It returns the first GridView it meets, or null if
     * there is none.
     */
    private static GridView findGrid(android.view.View v) {
        if (v instanceof GridView) {
            return (GridView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((android.view.ViewGroup) v).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    /**
     * Collects the views whose text contains "完成". get(0) throws if none matches, and the caller
     * casts the first match to a Button.
     */
    private static android.view.View findDone(Activity a) {
        java.util.ArrayList<android.view.View> out = new java.util.ArrayList<android.view.View>();
        a.getWindow().getDecorView().findViewsWithText(out, "完成", android.view.View.FIND_VIEWS_WITH_TEXT);
        return out.get(0);
    }
}
