/*
 * Robolectric tests for the OA home grid and one of its modules. The home screen loads the user's
 * modules from the server into a GridView, the first child of R.id.frame. Tapping the notices
 * module starts a host-screen intent that carries NotifyFragment and the module title. The
 * leaders' schedule module, opened through TaskCenterTest.openModule, is searched depth-first for
 * an ExpandableListView that has an adapter, and the group count of the first tab shown is
 * checked.
 */
package cn.com.quarelor.oa;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.fragment.MainMenuFragment;
import cn.com.quarelor.oa.fragment.NotifyFragment;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.ApiUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The OA home: the user's modules from the server, each opening its screen at its own address. */
@RunWith(RobolectricTestRunner.class)
public class OaMenuTest {

    @Test
    public void modulesComeFromTheServerAndOpenTheirScreens() throws Exception {
        Activity main = TestSupport.login();
        FragmentHostActivity home = OaScreens.open(main, MainMenuFragment.class, null);
        final GridView grid = findGrid(home);
        // The server answers with nine modules; the wait ends only at that exact count.
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getCount() == 9, 10000));
        // each module's address is kept by its pid for the screens to build on
        assertTrue(ApiUtil.getInstance().DEPART_CONTACT_URL().startsWith("http://oa.example/functions/"));

        // This stays -1 if no module has the title; if several match, the last one wins.
        int notices = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("通知公告".equals(((MenuItem) grid.getAdapter().getItem(i)).getTitle())) {
                notices = i;
            }
        }
        grid.performItemClick(null, notices, notices);
        // The intent is only inspected; the notices screen is not built.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NotifyFragment.class.getName(), next.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
        assertEquals("通知公告", next.getBundleExtra(FragmentHostActivity.EXTRA_ARGS).getString("title"));
    }

    private static GridView findGrid(FragmentHostActivity host) {
        android.view.ViewGroup frame = (android.view.ViewGroup) host.findViewById(R.id.frame);
        return (GridView) frame.getChildAt(0);
    }

    @Test
    public void theLeadersScheduleEntryShowsTheWeekByDepartment() throws Exception {
        Activity main = TestSupport.login();
        FragmentHostActivity leaders = TaskCenterTest.openModule(main, "领导日程");
        // The one-element array lets the lambda store the list it finds while remaining
        // effectively final.
        final android.widget.ExpandableListView[] list = new android.widget.ExpandableListView[1];
        // one department header in this week's tab (the one shown first)
        assertTrue(TestSupport.waitFor(() -> (list[0] = bound(leaders.getWindow().getDecorView())) != null
                && list[0].getExpandableListAdapter().getGroupCount() == 1, 10000));
        // The group row is built directly from the adapter, so it needs no layout pass.
        android.view.View group = list[0].getExpandableListAdapter().getGroupView(0, false, null, list[0]);
        assertTrue(((android.widget.TextView) group.findViewById(R.id.title)).getText().toString().startsWith("办公室 ("));
    }

    /** The expandable list under the view that has its data adapter. */
    private static android.widget.ExpandableListView bound(android.view.View v) {
        // A list whose adapter is not yet set is passed over, so polling continues until the data
        // is bound.
        if (v instanceof android.widget.ExpandableListView && ((android.widget.ExpandableListView) v).getExpandableListAdapter() != null) {
            return (android.widget.ExpandableListView) v;
        }
        // The loop condition re-checks for ViewGroup, so leaf views skip the loop; children are
        // searched in order and the first hit wins.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.ExpandableListView found = bound(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // Returning null keeps the wait above polling.
        return null;
    }
}
