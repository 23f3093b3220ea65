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
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getCount() == 9, 10000));
        // each module's address is kept by its pid for the screens to build on
        assertTrue(ApiUtil.getInstance().DEPART_CONTACT_URL().startsWith("http://oa.example/functions/"));

        int notices = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("通知公告".equals(((MenuItem) grid.getAdapter().getItem(i)).getTitle())) {
                notices = i;
            }
        }
        grid.performItemClick(null, notices, notices);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NotifyFragment.class.getName(), next.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
        assertEquals("通知公告", next.getBundleExtra(FragmentHostActivity.EXTRA_ARGS).getString("title"));
    }

    private static GridView findGrid(FragmentHostActivity host) {
        android.view.ViewGroup frame = (android.view.ViewGroup) host.findViewById(R.id.frame);
        return (GridView) frame.getChildAt(0);
    }
}
