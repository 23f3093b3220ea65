/*
 * Robolectric tests that open OA screens and use views looked up by id in the tasks those screens
 * serve: the SMS button of a contact's number, adding a notebook entry from a popup and a dialog,
 * the new-item schedule editor, and back navigation through nested notebook folders. The action
 * helper taps an entry under R.id.actionbar_more, while the folder test taps the action bar
 * through OaScreens.tapAction. The shown helper reads the single entry the notebook grid holds at
 * the current folder level.
 */
package cn.com.quarelor.oa;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.fragment.ContactDetailFragment;
import cn.com.quarelor.oa.fragment.NoteFragment;
import cn.com.quarelor.oa.models.ContactModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OA screens whose layouts must hold what their code looks up, opened in the jobs they serve. */
@RunWith(RobolectricTestRunner.class)
public class OaLayoutJobsTest {

    /** Taps the host's action bar entry with the given text or, with null, the index-th one. */
    private static void action(Activity host, String text, int index) {
        ViewGroup more = (ViewGroup) host.findViewById(R.id.actionbar_more);
        for (int i = 0; i < more.getChildCount(); i++) {
            View v = more.getChildAt(i);
            // With text null, only the index decides; otherwise the index is ignored, and a child
            // matches when it is a TextView whose text equals the given text.
            if (text == null ? i == index : v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                // Only the first matching child is clicked.
                v.performClick();
                return;
            }
        }
        // This fails the test when nothing matches, for example an index beyond the child count.
        throw new AssertionError("no action " + text + " " + index);
    }

    @Test
    public void aContactPersonsMobileRowSendsAText() throws Exception {
        Activity main = TestSupport.login();
        ContactModel person = new ContactModel();
        person.setName("李主任");
        person.setMobile("13900001111");
        Bundle args = new Bundle();
        args.putSerializable("model", person);
        args.putInt("type", 2);
        FragmentHostActivity screen = OaScreens.open(main, ContactDetailFragment.class, args);
        ListView numbers = (ListView) screen.findViewById(android.R.id.list);
        // getChildAt sees only laid-out rows, so the test waits for the list to lay out at least
        // one.
        assertTrue(TestSupport.waitFor(() -> numbers.getChildCount() > 0, 5000));

        View row = numbers.getChildAt(0);
        assertEquals("13900001111", ((TextView) row.findViewById(R.id.text_number)).getText().toString());
        row.findViewById(R.id.but_send_phone).performClick();
        // The SMS intent is read from the application's started activities.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The data is the smsto scheme followed by the contact's mobile number.
        assertEquals("smsto:13900001111", sms.getDataString());
    }

    @Test
    public void aNotebookEntryIsAddedFromThePickWindow() throws Exception {
        Activity main = TestSupport.login();
        FragmentHostActivity notes = OaScreens.open(main, NoteFragment.class, null);
        // The -1 index is ignored because a text is given.
        action(notes, notes.getString(R.string.oa_add), -1);
        // The pick window is a popup window, so its content is reached through the latest popup.
        View pick = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, pick.findViewById(R.id.button4).getVisibility());
        pick.findViewById(R.id.button1).performClick();
        // Choosing button1 opens a dialog that asks for the entry's name.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.custom_bar)).setText("周例会记录");
        name.findViewById(R.id.button1).performClick();

        GridView grid = (GridView) notes.findViewById(R.id.menu_gridView);
        // The grid must hold exactly one entry: the one just added.
        assertTrue(TestSupport.waitFor(() -> grid.getChildCount() == 1, 5000));
        assertEquals("周例会记录", ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aNewScheduleItemOpensInTheEditor() throws Exception {
        Activity main = TestSupport.login();
        FragmentHostActivity schedule = TaskCenterTest.openModule(main, "日程管理");
        // The second action bar entry (index 1) is matched by position, with no text.
        action(schedule, null, 1);
        // The editor fragment's transaction is run now so its views exist before the lookups
        // below.
        schedule.getSupportFragmentManager().executePendingTransactions();

        String[] levels = schedule.getResources().getStringArray(R.array.oa_schedules_level);
        // The level labels come from the first and fourth items of oa_schedules_level.
        assertEquals(levels[0], ((TextView) schedule.findViewById(R.id.level_1)).getText().toString());
        assertEquals(levels[3], ((TextView) schedule.findViewById(R.id.level_4)).getText().toString());
        assertEquals(View.GONE, schedule.findViewById(R.id.custom_bar).getVisibility());
        assertTrue(schedule.findViewById(R.id.title) instanceof EditText);
    }

    @Test
    public void backFromANestedNotebookFolderShowsEachLevelInTurn() throws Exception {
        Activity main = TestSupport.login();
        // Each createFile call gets its parent's id, which builds a three-level chain rooted at 0.
        cn.com.quarelor.oa.models.NoteFilePojo first = cn.com.quarelor.oa.models.NoteFilePojo.createFile("一级", 0, 0, "");
        cn.com.quarelor.oa.models.NoteFilePojo second = cn.com.quarelor.oa.models.NoteFilePojo.createFile("二级", 0, first.getId().intValue(), "");
        cn.com.quarelor.oa.models.NoteFilePojo.createFile("三级", 0, second.getId().intValue(), "");
        FragmentHostActivity notes = OaScreens.open(main, NoteFragment.class, null);
        GridView grid = (GridView) notes.findViewById(R.id.menu_gridView);
        // Every level holds one folder, so tapping position 0 descends one level.
        for (String folder : new String[]{"一级", "二级", "三级"}) {
            assertEquals(folder, shown(grid));
            grid.performItemClick(null, 0, 0);
        }
        // After the loop the grid is inside the third folder; each back tap climbs one level and
        // shows the folder that was just left.
        OaScreens.tapAction(notes, R.drawable.back);
        assertEquals("三级", shown(grid));
        OaScreens.tapAction(notes, R.drawable.back);
        assertEquals("二级", shown(grid));
        OaScreens.tapAction(notes, R.drawable.back);
        assertEquals("一级", shown(grid));
    }

    /** The name of the only entry the notebook grid shows. */
    private static String shown(GridView grid) {
        // The count is asserted first so that item 0 is the only entry.
        assertEquals(1, grid.getAdapter().getCount());
        return ((cn.com.quarelor.oa.models.NoteFilePojo) grid.getAdapter().getItem(0)).getFileNmae();
    }
}
