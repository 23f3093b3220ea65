/*
 * Builds and runs the settings screen as a list of menu rows, with a header showing the account's
 * real name and department, rows from the oa_menus string array, and a logout row. onCreate
 * assembles the rows and starts a background job that totals the size of three cache locations,
 * then writes the result into the clear-cache row on the UI thread. onCreateView wraps the shared
 * adapter in a padded ListView and maps taps to update checks, cache clearing, navigation or
 * logout. The size job and the clear task share the total, cleared and itemCache fields, so a size
 * result arriving after a clear is ignored.
 */
package cn.com.quarelor.oa.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.SlidingMenuAdapter;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.UpdateApk;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.core.OffLineDataUtil;

public class SettingFragment extends BaseFragment {

    private SlidingMenuAdapter menuAdapter;
    /**
     * The clear-cache row, kept so both the size job and the clear task can rewrite its text in
     * place.
     */
    private MenuItem itemCache;
    /**
     * Bytes summed by calculate across all three cache locations; reset to zero only after a
     * clear.
     */
    private long total = 0L;
    /**
     * Set once a clear finishes so that a slower size calculation cannot overwrite the "0" result
     * with the old size.
     */
    private boolean cleared = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<MenuItem> menus = new ArrayList<MenuItem>();
        MenuItem headItem = new MenuItem(0, MyOAApp.getInstance().getAccount().getRealName());
        headItem.setText(MyOAApp.getInstance().getAccount().getDepartName());
        menus.add(headItem);
        String[] menuTitles = getResources().getStringArray(R.array.oa_menus);
        int[] drawables = new int[]{
                R.drawable.oa_menu_update,
                R.drawable.oa_menu_clear,
                R.drawable.oa_icon_traffic,
                R.drawable.oa_menu_feedback,
                R.drawable.oa_menu_about
        };
        // Titles and drawables are paired by index, so index 0 (the update row) is included only
        // when PASSWORD() returns 1.
        int start = 1;
        if (Constant.PASSWORD() == 1) {
            start = 0;
        }
        // With five titles and start 1, the list becomes header, clear, traffic, feedback, about
        // (showing company text), then logout.
        for (int i = start; i < menuTitles.length; i++) {
            menus.add(new MenuItem(drawables[i], menuTitles[i]));
            if (i == 0) {
                PackageManager pm = getActivity().getPackageManager();
                PackageInfo pi = null;
                try {
                    pi = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
                    // The header sits at position 0, so the row just added for title index 0 is at
                    // position 1; if the package lookup throws, that row simply keeps no version
                    // text.
                    menus.get(i + 1).setText(getString(R.string.oa_current_version) + pi.versionName);
                } catch (Exception e) {
                }
            } else if (i == menuTitles.length - 1) {
                // This branch is tested before the clear-cache one, so whichever row is last
                // always gets the company text instead.
                menus.get(menus.size() - 1).setText(getString(R.string.oa_company));
            } else if (drawables[i] == R.drawable.oa_menu_clear) {
                menus.get(menus.size() - 1).setText(getString(R.string.oa_calculating));
                itemCache = menus.get(menus.size() - 1);
                final String occupy = getString(R.string.oa_occupy);
                // Walking the directories is disk work, so it runs on the app's executor and only
                // the final text update goes back to the UI thread.
                MyOAApp.getInstance().getExcutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader mInstance = ImageLoader.getInstance();
                        File imgCache = mInstance.getDiskCache().getDirectory();
                        calculate(imgCache);
                        calculate(new File(OffLineDataUtil.getCacheFile()));
                        calculate(FileUtil.getBasePath());
                        final String value = occupy + Utils.formatFileSize(total);
                        Activity activity = getActivity();
                        // The fragment may have been detached while sizes were being summed;
                        // getActivity then returns null and the result is dropped.
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A clear that finished first has already shown zero, so this
                                // stale total is not applied.
                                if (cleared) {
                                    return;
                                }
                                itemCache.setText(value);
                                menuAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        }
        // The logout row has drawable 0 like the header, so the click handler recognises it by its
        // title instead.
        menus.add(new MenuItem(0, getResources().getString(R.string.oa_logout)));
        menuAdapter = new SlidingMenuAdapter(getActivity());
        menuAdapter.setSettingFlag(true);
        menuAdapter.addAll(menus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.back;
            }

            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return getResources().getString(R.string.word_setting);
            }
        });
        ListView lv = new ListView(getContext());
        int padding=Utils.convertDIP2PX(getContext(),10);
        lv.setPadding(padding,0,padding,0);
        lv.setAdapter(menuAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MenuItem item = (MenuItem) adapterView.getItemAtPosition(i);
                // Rows are dispatched by drawable id rather than position, so the varying start
                // index does not shift the actions.
                if (item.getDrawable() == R.drawable.oa_menu_use) {
                    new TwDialogBuilder(getActivity())
                            .setTitle(R.string.oa_attention)
                            .setMessage(item.getTitle())
                            .setPositiveButton(R.string.oa_ok, null)
                            .create().show();
                } else if (item.getDrawable() == R.drawable.oa_menu_update) {
                    new UpdateApk(getActivity(), Constant.UPDATE_URL()).xmlCheckAPP(true);
                } else if (item.getDrawable() == R.drawable.oa_menu_clear) {
                    toClearCache();
                } else if (item.getDrawable() == R.drawable.oa_menu_feedback) {
                    FragmentUtil.navigateToInNewActivity(getActivity(), FeedBackFragment.class, null);
                } else if (item.getDrawable() == R.drawable.oa_icon_traffic) {
                    FragmentUtil.navigateToInNewActivity(getActivity(), TrafficFragment.class,null);
                } else if (item.getDrawable() == R.drawable.oa_menu_about) {
                    FragmentUtil.navigateToInWebviewActivity(getActivity(), AboutFragment.class, null);
                } else {
                    // The header also falls through to here, but its title does not match, so
                    // tapping it does nothing.
                    if (item.getTitle().equals(getResources().getString(R.string.oa_logout))) {
                        quit();
                    }
                }
            }
        });
        return lv;
    }

    /**
     * Recursively adds every regular file's length under the given path to the total field; a
     * missing path adds nothing.
     */
    private void calculate(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                total += file.length();
            } else {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        this.calculate(files[i]);
                    }
                }
            }
        }
    }

    /**
     * Deletes depth-first, because a directory can only be removed once its children are gone.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                /**有目录时的操作  */
                if (file.isDirectory()) {
                    File files[] = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        this.deleteFile(files[i]);
                    }
                }
            }
            // Runs for both files and directories, removing the directory itself after its
            // contents have been emptied.
            file.delete();
        }
    }

    private void toClearCache() {
        AsyncTask<Void, Void, Object> clearTask = new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                // The offline data cache is removed only when external storage is mounted; the
                // download folder and image disk cache are deleted regardless.
                String status = Environment.getExternalStorageState();
                if (status.equals(Environment.MEDIA_MOUNTED)) {
                    File fileRoot = new File(OffLineDataUtil.getCacheFile());
                    deleteFile(fileRoot);
                }
                File fileDownload = FileUtil.getBasePath();
                deleteFile(fileDownload);
                File fileImg = ImageLoader.getInstance().getDiskCache().getDirectory();
                deleteFile(fileImg);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                Toast.makeText(getActivity(), R.string.oa_succeed_to_clean, Toast.LENGTH_SHORT).show();
                // Marking the clear and zeroing the total keeps a later size callback from
                // restoring the old figure.
                cleared = true;
                total = 0L;
                itemCache.setText(getString(R.string.oa_occupy) + Utils.formatFileSize(0L));
                menuAdapter.notifyDataSetChanged();
            }
        };
        clearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void quit() {
        new TwDialogBuilder(getActivity())
                .setTitle(R.string.oa_attention)
                .setMessage(R.string.oa_quit_confirm)
                .setPositiveButton(R.string.oa_quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Broadcasts the quit action so other components can react to logout, then
                        // closes this screen.
                        getActivity().sendBroadcast(new Intent("cn.com.quarelor.pro.ui.quit_action"));
                        finish();
                    }
                })
                .setNegativeButton(R.string.oa_cancel, null)
                .create().show();
    }
}
