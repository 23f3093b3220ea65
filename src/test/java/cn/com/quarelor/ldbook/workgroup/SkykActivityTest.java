/*
 * Covers SkykActivity, the visibility chooser of the work-group editor, and the tag editor it
 * opens. Each test first saves a WorkGroupBiaoQianPojo row to the local database, because the
 * partial-visibility list is built from saved tags. The first test carries the chosen tag back
 * into EditWorkGroupActivity and checks the posted shareTo and friends fields. The second renames
 * a tag and reads the row back by its cid.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.LoginRoutes;
import standin.WorkGroupRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: choose who may see a post ("部分可见" with a saved tag); the post goes out to those people only. */
@RunWith(RobolectricTestRunner.class)
public class SkykActivityTest {

    @Test
    public void postVisibleOnlyToTaggedPeople() throws Exception {
        TestSupport.login();
        WorkGroupBiaoQianPojo tag = new WorkGroupBiaoQianPojo();
        tag.setCid("t100");
        // The owner is the logged-in user. pids and pnames are parallel comma-separated lists with
        // one id and one name per person.
        tag.setPid(LoginRoutes.UID);
        tag.setName("教研组");
        tag.setPids("1002,1003");
        tag.setPnames("李老师,王强");
        tag.save();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditWorkGroupActivity.class);
        open.putStringArrayListExtra("select_result", new ArrayList<String>());
        EditWorkGroupActivity edit = Robolectric.buildActivity(EditWorkGroupActivity.class, open).setup().get();
        // The editor starts the chooser for a result. The test builds SkykActivity from that same
        // intent, so the chooser sees what the editor passed.
        edit.findViewById(R.id.skyk).performClick();
        Intent choose = shadowOf(edit).getNextStartedActivityForResult().intent;
        SkykActivity skyk = Robolectric.buildActivity(SkykActivity.class, choose).setup().get();

        // "部分可见" lists the saved tags; the user ticks 教研组 and confirms
        skyk.findViewById(R.id.bfkjRela).performClick();
        LinearLayout tags = (LinearLayout) skyk.findViewById(R.id.bfkjLinearContent);
        assertEquals("教研组", ((TextView) tags.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // gkRela is the tick area of the first tag row.
        tags.getChildAt(0).findViewById(R.id.gkRela).performClick();
        skyk.findViewById(R.id.sendBtn).performClick();
        // The chooser returns this fixed result code and index 2 for the partial choice. The post
        // below must then carry shareTo "2" and the tag's pids as friends.
        assertEquals(2008, shadowOf(skyk).getResultCode());
        assertEquals(2, shadowOf(skyk).getResultIntent().getIntExtra("index", -1));
        // Passing the same result code back lets the editor recognise the chooser's reply, and the
        // subtitle then shows the chosen tag's name.
        shadowOf(edit).receiveResult(choose, 2008, shadowOf(skyk).getResultIntent());
        assertEquals("教研组", ((TextView) edit.findViewById(R.id.skyk_subtitle)).getText().toString());

        ((EditText) edit.findViewById(cn.com.quarelor.word.R.id.content)).setText("教研组周会改到周四");
        final int before = WorkGroupRoutes.MOMENTS.size();
        edit.findViewById(R.id.sendBtn).performClick();
        assertTrue(TestSupport.waitFor(() -> WorkGroupRoutes.MOMENTS.size() > before, 20000));
        WorkGroupRoutes.Moment m = WorkGroupRoutes.MOMENTS.get(WorkGroupRoutes.MOMENTS.size() - 1);
        assertEquals("2", m.fields.get("shareTo"));
        assertEquals("1002,1003", m.fields.get("friends"));
    }

    @Test
    public void aTagWhosePeopleAreNotInTheAddressBookYetCanBeRenamed() throws Exception {
        TestSupport.login();
        WorkGroupBiaoQianPojo tag = new WorkGroupBiaoQianPojo();
        tag.setCid("t200");
        tag.setPid(LoginRoutes.UID);
        tag.setName("备课组");
        tag.setPids("1002,1003");
        tag.setPnames("李老师,王强");
        tag.save();

        // The chooser is opened directly here, without the editor.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SkykActivity.class);
        SkykActivity skyk = Robolectric.buildActivity(SkykActivity.class, open).setup().get();
        skyk.findViewById(R.id.bfkjRela).performClick();
        LinearLayout tags = (LinearLayout) skyk.findViewById(R.id.bfkjLinearContent);
        tags.getChildAt(0).findViewById(R.id.editImg).performClick();
        EditBiaoQianActivity2 label = Robolectric.buildActivity(EditBiaoQianActivity2.class,
                shadowOf(skyk).getNextStartedActivityForResult().intent).setup().get();
        // the people list loads (empty: nobody of the tag is stored on the phone yet)
        TestSupport.waitFor(() -> false, 500);
        ((EditText) label.findViewById(R.id.nameText)).setText("语文备课组");
        // Saving closes the tag editor with this result code.
        label.findViewById(R.id.sendBtn).performClick();
        assertEquals(9988, shadowOf(label).getResultCode());
        // Reading the row by cid shows the rename changed the name but kept pids, even though no
        // member of the tag is known on the phone.
        WorkGroupBiaoQianPojo saved = new Select().from(WorkGroupBiaoQianPojo.class).where("cid=?", "t200").executeSingle();
        assertEquals("语文备课组", saved.getName());
        assertEquals("1002,1003", saved.getPids());
    }
}
