/*
 * Checks that the GIF viewer, given a path to a file whose bytes are plain text rather than an
 * image, shows its error toast and finishes instead of staying open.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.com.quarelor.spbook.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The GIF viewer. */
@RunWith(RobolectricTestRunner.class)
public class GifViewActivityTest {

    @Test
    public void aFileThatIsNotAGifShowsTheToastAndClosesTheViewer() throws Exception {
        TestSupport.login();
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.gif");
        // The file holds text, so it cannot decode as a GIF. It sits in the app's files directory,
        // so the viewer can read it by its absolute path.
        Files.write(broken.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        // The path goes in the "img" extra. The assertions run right after setup() with no wait,
        // so the viewer must report the failure while the lifecycle starts.
        GifViewActivity viewer = Robolectric.buildActivity(GifViewActivity.class,
                new Intent().putExtra("img", broken.getAbsolutePath())).setup().get();
        assertEquals(viewer.getString(R.string.tpwfdk), ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }
}
