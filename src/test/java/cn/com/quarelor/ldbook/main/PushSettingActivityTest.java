/*
 * Adds a push project to the ImStandIn server object with no stored switch state for the user,
 * logs in with a live IM connection, and opens PushSettingActivity. The list is polled until rows
 * arrive and the row whose name matches the new project is found. Its switch must start selected,
 * and a click must deselect it at once and make the server store state 0 for that project.
 * tearDown disconnects the service that loginConnected started.
 */
package cn.com.quarelor.ldbook.main;

import cn.com.quarelor.ldbook.*;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.ImTestSupport;
import cn.com.quarelor.spbook.R;
import standin.ImStandIn;
import standin.LoginRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Push settings: the projects and my switch state come from the IM server; a flip is saved there. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingActivityTest {

    private ServiceController<AutostartServer> service;

    @After
    public void tearDown() {
        ImTestSupport.disconnect(service);
    }

    @Test
    public void listsThePushProjectsAndSwitchesOneOff() throws Exception {
        TestSupport.start();
        ImStandIn im = ImTestSupport.im();
        String project;
        // The server object's maps are changed only while holding its lock; removing the state
        // means the switch shows the server's answer for a project with no stored state.
        synchronized (im) {
            project = im.newId("p");
            im.pushProjects.put(project, "会议通知");
            im.user(LoginRoutes.UID).pushStates.remove(project);
        }
        service = ImTestSupport.loginConnected(20000);

        PushSettingActivity a = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.pushset_listview);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() >= 1, 10000));
        int row = -1;
        // Scans every row instead of assuming a position, since other projects may be listed too;
        // the last matching row wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if ("会议通知".contentEquals(((TextView) v.findViewById(R.id.item_pushset_name)).getText())) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        View switchView = list.getAdapter().getView(row, null, list).findViewById(R.id.pushset_switch);
        assertTrue(switchView.isSelected());

        switchView.performClick();
        assertFalse(switchView.isSelected());
        assertTrue(TestSupport.waitFor(() -> {
            synchronized (im) {
                // The check is false while the state is still absent, so the wait holds until the
                // server records 0.
                return Integer.valueOf(0).equals(im.user(LoginRoutes.UID).pushStates.get(project));
            }
        }, 10000));
    }
}
