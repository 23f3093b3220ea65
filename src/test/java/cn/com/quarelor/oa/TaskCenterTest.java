/*
 * Drives the task centre under Robolectric: it logs in, opens the module from the main menu grid
 * by its title, waits for the list to fill, then taps rows and buttons and checks both the screen
 * and the server lists held in OaRoutes. openModule is also used by TaskDocumentTest, and
 * openTaskCentre builds on it, so every test here starts from the same two-row first tab. The
 * server lists are static and shared across tests, which is why the favourite test clears its set
 * before the list loads.
 */
package cn.com.quarelor.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.fragment.MainMenuFragment;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.models.TaskModel;
import standin.OaRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Task centre: the to-do list from the workflow server; a tap hands the document to the PDF module. */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterTest {

    /**
     * Opens the main menu in a FragmentHostActivity, waits up to 10 s for the grid's adapter to
     * hold items, then clicks the first item whose MenuItem title matches and returns the screen
     * that click starts, taken from OaScreens.next(); with no match it fails with an
     * AssertionError naming the title.
     */
    static FragmentHostActivity openModule(Activity main, String title) {
        FragmentHostActivity home = OaScreens.open(main, MainMenuFragment.class, null);
        // The grid is read as the first child of the frame container, so this depends on the menu
        // fragment placing its GridView there.
        final GridView grid = (GridView) ((ViewGroup) home.findViewById(R.id.frame)).getChildAt(0);
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getCount() > 0, 10000));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) grid.getAdapter().getItem(i)).getTitle())) {
                // A null view is passed and the index serves as both position and id; returning at
                // once means only one module is opened even if titles repeat.
                grid.performItemClick(null, i, i);
                return OaScreens.next();
            }
        }
        throw new AssertionError("no module " + title);
    }

    /** Logs in and opens the task centre once its first list shows its two tasks. */
    private static FragmentHostActivity openTaskCentre() throws Exception {
        FragmentHostActivity tasks = openModule(TestSupport.login(), "任务中心");
        ListView list = (ListView) tasks.findViewById(android.R.id.list);
        // Two rows is the number of tasks the first tab is expected to list; waiting for it keeps
        // the tests from reading a list that is still empty.
        assertTrue(TestSupport.waitFor(() -> MailTest.rows(list) == 2, 10000));
        return tasks;
    }

    @Test
    public void aToDoTaskOpensInThePdfModule() throws Exception {
        FragmentHostActivity tasks = openTaskCentre();
        final ListView list = (ListView) tasks.findViewById(android.R.id.list);
        // Data rows start after any header views, so the header count is the position of the first
        // task.
        int first = list.getHeaderViewsCount();
        assertEquals("关于采购办公设备的请示", ((TaskModel) list.getItemAtPosition(first)).getTitle());

        list.performItemClick(null, first, first);
        // The started intent is read from the shadow rather than launched, so the extras handed to
        // the PDF module can be checked directly.
        Intent call = shadowOf(tasks).getNextStartedActivity();
        assertNotNull(call);
        assertEquals("cn.com.quarelor.oa.write.activity.CallActivity", call.getComponent().getClassName());
        // The request bundle is stored under the extra key "true"; mode 4 and instance i1 are what
        // the first task must carry.
        Bundle request = call.getBundleExtra("true");
        assertEquals(4, request.getInt("mode"));
        assertEquals("i1", request.getString("instanceId"));
        // a task still to do is opened for handling, not read only
        assertFalse(request.getBoolean("notUpload"));
    }

    @Test
    public void favouriteIsSetAndClearedOnTheServer() throws Exception {
        // Clearing the shared favourites set first keeps an earlier test's state from deciding the
        // contains checks below.
        OaRoutes.FAVOURITES.clear();
        FragmentHostActivity tasks = openTaskCentre();
        final ListView list = (ListView) tasks.findViewById(android.R.id.list);
        final TaskModel task = (TaskModel) list.getItemAtPosition(list.getHeaderViewsCount());
        // The row view is built straight from the adapter, detached from the list, so its
        // favourite button can be clicked without laying out the list.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);

        // Each click toggles the favourite: after the first, both the model's isFav and the server
        // set must gain the task; after the second, both must lose it.
        row.findViewById(R.id.fav).performClick();
        assertTrue(TestSupport.waitFor(task::isFav, 10000));
        assertTrue(OaRoutes.FAVOURITES.contains(task.getInstanceId()));

        row.findViewById(R.id.fav).performClick();
        assertTrue(TestSupport.waitFor(() -> !task.isFav(), 10000));
        assertFalse(OaRoutes.FAVOURITES.contains(task.getInstanceId()));
    }

    @Test
    public void twoTasksAreBatchHandledFromTheBatchTab() throws Exception {
        FragmentHostActivity tasks = openTaskCentre();
        final ListView list = (ListView) tasks.findViewById(android.R.id.list);
        // the third tab: the tasks to handle in a batch
        tasks.findViewById(R.id.main).findViewWithTag(2).performClick();
        // The wait checks both the row count and that the first row has type 14, so it cannot pass
        // early on the two rows still shown from the first tab.
        assertTrue(TestSupport.waitFor(() -> MailTest.rows(list) == 2
                && ((TaskModel) list.getItemAtPosition(list.getHeaderViewsCount())).getType() == 14, 10000));
        // 批量办理, select all, 完成
        tasks.findViewById(R.id.batch_opreate).performClick();
        tasks.findViewById(R.id.all).performClick();
        tasks.findViewById(R.id.finish).performClick();
        // Finishing the batch must empty the list and the server's type-14 list, and leave the
        // batch success toast as the latest one.
        assertTrue(TestSupport.waitFor(() -> MailTest.rows(list) == 0, 10000));
        assertTrue(OaRoutes.TASKS.get(14).isEmpty());
        assertEquals("批量办理成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
