/*
 * Opens PictureDetailActivity on picture p1 in viewing mode and follows its tags against the
 * PICTURE_TAGS map in WorkGroupRoutes. The one tag from the server is shown, and clicking it
 * deletes the tag on screen and on the server. A label returned from the label picker is then
 * added. Each step waits on the TagContainerLayout, because loading, removing and adding all
 * finish asynchronously.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.app.Activity;
import android.content.Intent;

import cn.com.quarelor.ldbook.PictureDetailActivity;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.ldbook.model.PictureTagModel;
import cn.com.quarelor.ldbook.model.SubLabelModel;
import cn.com.quarelor.spbook.R;

import com.next.tagview.TagContainerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import standin.WorkGroupRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: a class-album picture's tags: shown from the server, one removed, a picked label added. */
@RunWith(RobolectricTestRunner.class)
public class PictureDetailActivityTest {

    @Test
    public void showsRemovesAndAddsPictureTags() throws Exception {
        TestSupport.login();
        // as the video-manage grid opens a picture (viewing page, pageType 1)
        PictureTagModel picture = new PictureTagModel();
        // The picture id is the key into PICTURE_TAGS, and the url is a server path.
        picture.setPicId("p1");
        picture.setUrl("/album/p1.jpg");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PictureDetailActivity.class);
        open.putExtra("model", picture);
        open.putExtra("pageType", 1);
        PictureDetailActivity a = Robolectric.buildActivity(PictureDetailActivity.class, open).setup().get();
        final TagContainerLayout tags = (TagContainerLayout) a.findViewById(R.id.tagLayout);
        // p1 starts with exactly one tag, and the layout must list only its name.
        assertTrue(TestSupport.waitFor(() -> tags.getTags().equals(Arrays.asList("小明")), 10000));

        // the tag's cross removes it on the server
        tags.getChildAt(0).performClick();
        assertTrue(TestSupport.waitFor(() -> tags.getTags().isEmpty(), 10000));
        assertTrue(WorkGroupRoutes.PICTURE_TAGS.get("p1").isEmpty());

        // a label picked on the label screen is added on the server and shown
        a.findViewById(R.id.add_label).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        SubLabelModel label = new SubLabelModel();
        label.setId("n1");
        label.setName("语言表达");
        ArrayList<SubLabelModel> picked = new ArrayList<SubLabelModel>();
        picked.add(label);
        // The label picker is not run. Its result is built by hand as a list of SubLabelModel
        // under the extra key "list".
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("list", picked));
        assertTrue(TestSupport.waitFor(() -> tags.getTags().equals(Arrays.asList("语言表达")), 10000));
        // The removal left the list empty, so get(0) is the entry the add just stored. Its fourth
        // field must be the literal nlzbIdAndNames.
        assertEquals("nlzbIdAndNames", WorkGroupRoutes.PICTURE_TAGS.get("p1").get(0)[3]);
    }
}
