/*
 * Checks the file picker against a real folder on Robolectric's external storage: it writes
 * docs/report.pdf, opens the picker, enters the folder and picks the file. The picker's rows are
 * ChoosePDFItem objects, and the name and indexOf helpers find rows by their name field. The main
 * looper is idled after setup and after entering the folder so the list refresh runs before the
 * rows are read.
 */
package cn.com.quarelor.oa.write;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import cn.com.quarelor.oa.write.activity.ChooseFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: pick a local file (as PublicNoticeActivity.chooseFile opens it); the path comes back. */
@RunWith(RobolectricTestRunner.class)
public class ChooseFileActivityTest {

    @Test
    public void picksFileInsideFolderAndReturnsItsPath() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "docs");
        dir.mkdirs();
        File doc = new File(dir, "report.pdf");
        FileOutputStream out = new FileOutputStream(doc);
        // 2048 bytes is what makes the size label read 2KB.
        out.write(new byte[2048]);
        out.close();

        ActivityController<ChooseFileActivity> c = Robolectric.buildActivity(ChooseFileActivity.class,
                new Intent()).setup();
        ChooseFileActivity activity = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(android.R.id.list);

        // the storage root lists the folder; opening it lists "back up" and the file with its size
        int docs = indexOf(list, "docs");
        assertTrue(docs >= 0);
        list.performItemClick(null, docs, docs);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("返回上一级", name(list, 0));
        assertTrue(name(list, 1).startsWith("report.pdf") && name(list, 1).contains("大小：2KB"));

        // Position 1 is the file, since position 0 is the go-up row; choosing it must finish the
        // picker with result code 1 and the file's absolute path under "path".
        list.performItemClick(null, 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(doc.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    private static String name(ListView list, int i) {
        return ((cn.com.quarelor.word.model.ChoosePDFItem) list.getAdapter().getItem(i)).name;
    }

    private static int indexOf(ListView list, String n) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name(list, i).equals(n)) {
                return i;
            }
        }
        // -1 when no row has the name, which the caller asserts against.
        return -1;
    }
}
