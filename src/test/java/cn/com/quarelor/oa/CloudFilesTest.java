/*
 * Drives the 文件柜 module through its list screens. Each tap pushes a fragment, so
 * executePendingTransactions runs before the new android.R.id.list is looked up. Row counts
 * subtract header and footer views, and positions add the header count. The last test changes two
 * keys in the static ConfigProperties map by reflection and restores them in a finally block, so
 * later tests see the original settings.
 */
package cn.com.quarelor.oa;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.ConfigProperties;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import standin.OaRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud files: the personal folder lists its contents; a file is downloaded and handed to a viewer. */
@RunWith(RobolectricTestRunner.class)
public class CloudFilesTest {

    @Test
    public void aFileInThePersonalFolderIsDownloadedAndOpened() throws Exception {
        Activity main = TestSupport.login();
        FragmentHostActivity cloud = TaskCenterTest.openModule(main, "文件柜");
        ListView roots = (ListView) cloud.findViewById(android.R.id.list);
        // With the default settings there are three cabinet rows.
        assertEquals(3, roots.getCount() - roots.getHeaderViewsCount() - roots.getFooterViewsCount());

        roots.performItemClick(null, roots.getHeaderViewsCount(), 0); // 个人文件柜
        // The tap commits a fragment transaction. Running it now puts the new fragment's list in
        // place before findViewById, which would otherwise return the old list.
        cloud.getSupportFragmentManager().executePendingTransactions();
        final ListView files = (ListView) cloud.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> files.getCount() - files.getHeaderViewsCount() - files.getFooterViewsCount() == 2, 10000));
        // The second row after the headers holds the .txt file.
        int filePos = files.getHeaderViewsCount() + 1;
        FileItem file = (FileItem) files.getItemAtPosition(filePos);
        assertEquals("工作计划.txt", file.getTitle());

        files.performItemClick(null, filePos, filePos);
        // The download lands at the local path FileUtil derives from the item's path, and the test
        // waits for that file to appear.
        final File local = FileUtil.getCloudFile(file.getPath());
        assertTrue(TestSupport.waitFor(local::exists, 10000));
        // The saved bytes must match what the route served, exactly.
        assertArrayEquals(OaRoutes.CLOUD_FILE, Files.readAllBytes(local.toPath()));
        // A one-element array lets the polling lambda keep the intent it finds, since a lambda
        // cannot assign a local variable.
        final Intent[] view = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (view[0] = shadowOf(cloud).getNextStartedActivity()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        // The viewer is chosen by the MIME type, which is text/plain for a .txt file.
        assertEquals("text/plain", view[0].getType());
    }

    @Test
    public void thePublicCabinetListsItsFolderAndTheFolderItsFiles() throws Exception {
        Activity main = TestSupport.login();
        FragmentHostActivity cloud = TaskCenterTest.openModule(main, "文件柜");
        ListView roots = (ListView) cloud.findViewById(android.R.id.list);
        roots.performItemClick(null, roots.getHeaderViewsCount() + 1, 1); // 公共文件柜
        cloud.getSupportFragmentManager().executePendingTransactions();
        final ListView top = (ListView) cloud.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> top.getCount() - top.getHeaderViewsCount() - top.getFooterViewsCount() == 2, 10000));
        FileItem folder = (FileItem) top.getItemAtPosition(top.getHeaderViewsCount());
        assertEquals("规章制度", folder.getTitle());

        top.performItemClick(null, top.getHeaderViewsCount(), 0);
        cloud.getSupportFragmentManager().executePendingTransactions();
        final ListView inside = (ListView) cloud.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> inside.getCount() - inside.getHeaderViewsCount() - inside.getFooterViewsCount() == 1, 10000));
        assertEquals("考勤制度.txt", ((FileItem) inside.getItemAtPosition(inside.getHeaderViewsCount())).getTitle());
    }

    @Test
    public void withSharingOffTheLastOfFiveCabinetsOpensItsOwnCategory() throws Exception {
        Activity main = TestSupport.login();
        // myConfig is a static field, so get(null) reads it. mapKv is the map of config keys that
        // the module reads.
        Field config = Constant.class.getDeclaredField("myConfig");
        Field kv = ConfigProperties.class.getDeclaredField("mapKv");
        config.setAccessible(true);
        kv.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> keys = (Map<String, String>) kv.get(config.get(null));
        // put returns the previous values, which the finally block writes back even if an
        // assertion fails.
        String app = keys.put("APP_NAME", "统计局");
        String share = keys.put("CLOUD_SHARE", "0");
        try {
            FragmentHostActivity cloud = TaskCenterTest.openModule(main, "文件柜");
            ListView roots = (ListView) cloud.findViewById(android.R.id.list);
            // With these two settings the root list has four rows instead of three.
            assertEquals(4, roots.getCount() - roots.getHeaderViewsCount() - roots.getFooterViewsCount());
            roots.performItemClick(null, roots.getHeaderViewsCount() + 3, 3); // 归档文件柜, the fifth category
            cloud.getSupportFragmentManager().executePendingTransactions();
            // the fifth category is sent as folderType 4, i.e. type 5
            assertEquals(5, cloud.getSupportFragmentManager().findFragmentById(R.id.frame).getArguments().getInt("type"));
        } finally {
            keys.put("APP_NAME", app);
            keys.put("CLOUD_SHARE", share);
        }
    }
}
