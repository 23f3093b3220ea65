/*
 * Drives AddDynamicActivity under Robolectric after a login. A click on the picture grid's last
 * cell leads to buttons that start an album picker or the camera, and the test writes real image
 * files and feeds them back as the activity result. It then waits for background uploads to give
 * each picture a server id. The first test also saves the dynamic and checks the record stored in
 * DynamicRoutes. uploaded counts the grid entries that carry an id.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import cn.com.quarelor.ldbook.AddDynamicActivity;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.spbook.R;
import standin.DynamicRoutes;
import standin.LoginRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: a class dynamic for a student, with two pictures from the album, saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class AddDynamicActivityTest {

    @Test
    public void aDynamicWithTwoPicturesKeepsBothFiles() throws Exception {
        TestSupport.login();
        AddDynamicActivity add = Robolectric.buildActivity(AddDynamicActivity.class).setup().get();
        // student mode: the first class is chosen and its students listed after "全班"
        GridView students = (GridView) add.findViewById(R.id.studentGrid);
        // Students load asynchronously. A count above one means at least one real student follows
        // the leading whole-class cell, and position 1 picks that first student.
        assertTrue(TestSupport.waitFor(() -> students.getAdapter().getCount() > 1, 10000));
        students.performItemClick(null, 1, 1);

        GridView pictures = (GridView) add.findViewById(R.id.imgGrid);
        // The last cell of the picture grid is the add cell, and its image view is what opens the
        // chooser.
        pictures.getAdapter().getView(pictures.getAdapter().getCount() - 1, null, pictures)
                .findViewById(R.id.image).performClick();
        // Runs main-looper tasks queued for up to 400 ms, so whatever the click posted is shown
        // before btn_2 is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        add.findViewById(R.id.btn_2).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        ArrayList<String> chosen = new ArrayList<String>();
        // Writes two real 8×8 PNG files to the cache dir so each upload has non-empty bytes. Their
        // paths go back under EXTRA_RESULT, the key the activity reads the picker's result from.
        for (String name : new String[]{"d1.png", "d2.png"}) {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            FileOutputStream out = new FileOutputStream(photo);
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            chosen.add(photo.getAbsolutePath());
        }
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(AddDynamicActivity.EXTRA_RESULT, chosen));
        assertTrue(TestSupport.waitFor(() -> uploaded(pictures) == 2, 10000));
        assertEquals(3, pictures.getAdapter().getCount()); // each picture once, then the add cell

        ((EditText) add.findViewById(R.id.editText)).setText("今天学画画");
        // The new record's index equals the old size, so get(before) reads the dynamic this click
        // saved, as long as nothing else saves in between.
        int before = DynamicRoutes.DYNAMICS.size();
        add.findViewById(cn.com.quarelor.word.R.id.btn_right).performClick();
        assertTrue(TestSupport.waitFor(() -> DynamicRoutes.DYNAMICS.size() > before, 10000));
        JSONObject saved = DynamicRoutes.DYNAMICS.get(before);
        assertEquals("今天学画画", saved.getString("content"));
        assertEquals(LoginRoutes.UID, saved.getString("creatorId"));
        // picIds is comma-separated. Each id must resolve to a stored picture with bytes, which
        // shows that both files reached the server and did not only appear in the grid.
        String[] ids = saved.getString("picIds").split(",");
        assertEquals(2, ids.length);
        for (String id : ids) {
            assertTrue(DynamicRoutes.PICTURES.get(id).bytes.length > 0);
        }
        // A student id is sent, as picked at grid position 1.
        assertTrue(saved.getString("studentId").startsWith("st"));
        assertTrue(TestSupport.waitFor(add::isFinishing, 5000));
    }

    @Test
    public void aPhotoTheCameraReturnsAsAFileUriIsUploaded() throws Exception {
        TestSupport.login();
        AddDynamicActivity add = Robolectric.buildActivity(AddDynamicActivity.class).setup().get();
        GridView pictures = (GridView) add.findViewById(R.id.imgGrid);
        pictures.getAdapter().getView(pictures.getAdapter().getCount() - 1, null, pictures)
                .findViewById(R.id.image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        add.findViewById(R.id.btn_3).performClick();
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        // The camera intent carries its target file Uri in EXTRA_OUTPUT. The test writes a JPEG
        // there itself and returns the same Uri as the result data.
        android.net.Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(photo.getPath());
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(TestSupport.waitFor(() -> uploaded(pictures) == 1, 10000));
    }

    /** the uploaded pictures the grid shows (those with a server id) */
    private static long uploaded(GridView grid) {
        long n = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The loop casts every item, the trailing add cell included, so that cell must also be
            // a PictureModel, with a null id, or the cast would fail.
            if (((cn.com.quarelor.ldbook.model.PictureModel) grid.getAdapter().getItem(i)).getId() != null) {
                n++;
            }
        }
        return n;
    }
}
