/*
 * Lists the files in the logs folder under FileUtil's base path. The user can open each file,
 * delete one through a long-press confirmation, or delete all of them through the title bar's
 * clear item. onCreate runs initView and then initData. initData creates the folder if it is
 * missing, fills FileManagerAdapter with one FileMsgItem per file, and switches between the list
 * and the empty-state panel. The visibility of btn_right is shared state: initData and both delete
 * paths set it, and getRight reads it. Both delete paths call FileDownloadManager.clearAll after
 * removing files.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.EnhancedAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.word.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志文件管理界面
 */
public class LogFileManagerActivity extends BaseActivity implements ConfigureTitleBar {

    private ListView listView;
    private LinearLayout nofileTV;
    private FileManagerAdapter adapter;
    /**
     * A shared formatter producing year-month-day hour:minute, with the CHINA locale, for each
     * row's time label.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    @Override
    public BarItem getLeft() {
        final BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        return item;
    }

    @Override
    public String getBarTitle() {
        return getResources().getString(cn.com.quarelor.spbook.R.string.log);
    }

    @Override
    public BarItem getRight() {
        // Returns no item only when btn_right is GONE. Any other visibility, including the
        // INVISIBLE state set when there are no files, yields a clear item that calls toRemoveAll.
        if (findViewById(R.id.btn_right).getVisibility() == View.GONE) {
            return null;
        } else {
            final BarItem item = new BarItem();
            item.title = getResources().getString(cn.com.quarelor.spbook.R.string.clear);
            item.listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toRemoveAll();
                }
            };
            return item;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(cn.com.quarelor.spbook.R.layout.file_manager);

        initView();
        initData();

    }

    private void initView() {
        listView = (ListView) findViewById(android.R.id.list);
        // Registering the activity makes a long press on a row call onCreateContextMenu below.
        listView.setOnCreateContextMenuListener(this);

        nofileTV = (LinearLayout) findViewById(cn.com.quarelor.spbook.R.id.status);

        nofileTV.setVisibility(View.GONE);
    }

    /*
     * 初始化获取文件列信息
     */
    private void initData() {
        adapter = new FileManagerAdapter(this);
        listView.setAdapter(adapter);
        // The folder is created when missing, so listFiles reads a real directory; listFiles can
        // still return null on an I/O error.
        File file = new File(FileUtil.getBasePath(), "logs");
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] files = file.listFiles();
        // A null result and an empty array both lead to the empty-state panel.
        if (files != null && files.length > 0) {
            findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
            FileMsgItem item;
            for (File f : files) {
                item = new FileMsgItem();
                item.setFileName(f.getName());
                // The file's last-modified time is what each row later shows as its time.
                item.setCreateTime(f.lastModified());
                item.setFileUri(f.getAbsolutePath());
                adapter.addItem(item);
            }
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
            nofileTV.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, View v, final ContextMenu.ContextMenuInfo menuInfo) {
        // No menu entries are added; the long press opens a delete confirmation instead.
        // info.position indexes the same adapter that filled the list.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final FileMsgItem item = adapter.getItem(info.position);
        new TwDialogBuilder(this).setTitle(cn.com.quarelor.spbook.R.string.attention)
                .setMessage(getResources().getString(cn.com.quarelor.spbook.R.string.del_confirm))
                .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The adapter entry is removed whatever File.delete returns.
                        File f = new File(item.getFileUri());
                        f.delete();
                        adapter.remove(item);
                        adapter.notifyDataSetChanged();
                        // Removing the last entry switches the screen to the empty state and hides
                        // the clear button.
                        if (adapter.getCount() == 0) {
                            // 显示没有文件
                            nofileTV.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
                        }
                        FileDownloadManager.getInstance().clearAll();
                    }
                }).setNegativeButton(cn.com.quarelor.spbook.R.string.cancel, null)
                .create().show();
    }

    /**
     * One listener serves every row; the item comes from the tag that bindView sets on the button.
     * The path is rebuilt from the logs folder and the file name, which points to the same file
     * initData listed.
     */
    private View.OnClickListener openListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FileMsgItem item = (FileMsgItem) v.getTag();
            File dir = new File(FileUtil.getBasePath(), "logs");
            UtilsHelper.openFile(LogFileManagerActivity.this, item.getFileName()
                    , new File(dir, item.getFileName()));
        }
    };

    /**
     * 删除目录下所有文件
     */
    private void toRemoveAll() {
        new TwDialogBuilder(this).setTitle(cn.com.quarelor.spbook.R.string.attention)
                .setMessage(getResources().getString(cn.com.quarelor.spbook.R.string.clear_all_localfiles))
                .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        FileMsgItem item;

                        // Deletes each file by its stored path before the adapter is cleared.
                        // getCount does not change during the loop because nothing is removed from
                        // the adapter until afterwards.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            item = adapter.getItem(i);
                            File file = new File(item.getFileUri());
                            file.delete();
                        }

                        adapter.clear();
                        adapter.notifyDataSetChanged();

                        // 显示没有文件
                        nofileTV.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
                        FileDownloadManager.getInstance().clearAll();
                    }
                }).setNegativeButton(cn.com.quarelor.spbook.R.string.cancel, null)
                .create().show();

    }

    /**
     * 适配器
     */
    private class FileManagerAdapter extends EnhancedAdapter<FileMsgItem> {

        public FileManagerAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            FileMsgItem item = getItem(position);
            ViewHolder vHolder = (ViewHolder) view.getTag();

            // The display name drops everything up to and including the first underscore, so
            // "crash_main.txt" shows as "main.txt". Names without an underscore are shown whole.
            if (item.getFileName().indexOf("_") != -1) {
                vHolder.nameView.setText(item.getFileName().substring(item.getFileName().indexOf("_") + 1,
                        item.getFileName().length()));
            } else {
                vHolder.nameView.setText(item.getFileName());
            }
            // The icon is chosen by FileUtil from the file name.
            vHolder.imgView.setImageResource(FileUtil.getFileDrawable(item.getFileName()));
            String t1 = dateFormat.format(new Date(item.getCreateTime()));
            vHolder.timeView.setText(t1);
            vHolder.btnView.setText(getResources().getString(cn.com.quarelor.spbook.R.string.open));
            // The tag carries the item so the shared openListener knows which file to open.
            vHolder.btnView.setTag(item);
            vHolder.btnView.setOnClickListener(openListener);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            // Reuses the telep_record_item row layout. Its tri_text_time view serves as the open
            // button, and its num view is hidden.
            View view = LayoutInflater.from(context).inflate(cn.com.quarelor.spbook.R.layout.telep_record_item, null);

            ViewHolder vHolder = new ViewHolder();
            vHolder.btnView = (TextView) view.findViewById(cn.com.quarelor.spbook.R.id.tri_text_time);
            vHolder.btnView.setTextColor(getResources().getColor(cn.com.quarelor.spbook.R.color.btn_file_blue));
            vHolder.timeView = (TextView) view.findViewById(android.support.v4.R.id.time);
            vHolder.nameView = (TextView) view.findViewById(cn.com.quarelor.spbook.R.id.tri_text_name);
            view.findViewById(com.dalong.recordlib.R.id.num).setVisibility(View.GONE);
            vHolder.imgView = (ImageView) view.findViewById(android.support.v4.R.id.icon);
            view.setTag(vHolder);
            return view;
        }

        /**
         * Caches the row views that bindView fills for each file.
         */
        private class ViewHolder {
            TextView nameView;
            ImageView imgView;
            TextView timeView;
            TextView btnView;
        }
    }


}
