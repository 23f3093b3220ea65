/*
 * Displays file messages as list rows and drives downloading and opening of the files through the
 * shared FileDownloadManager. Each adapter registers itself as the manager's download listener
 * when constructed and unregisters in onDestory. A row button either opens the local copy or, on
 * the app's executor, probes the file URL; a non-200 response marks that URI as expired in the
 * map, and a 200 response starts a download through the handler. Download callbacks post progress
 * and refreshes through the same handler and open the file once it finishes. setShowSubFlag
 * supplies the handler, both sender names and a fresh expired-URI map.
 */
package cn.com.quarelor.ldbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.DestoryListeren;
import cn.com.quarelor.ldbook.loader.FileDownloadListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.spbook.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件消息adapter
 */
public class FileListAdapter extends EnhancedAdapter<FileMsgItem> implements View.OnClickListener, DestoryListeren, FileDownloadListener {

    /**
     * Built once when the class loads: the first %s takes the formatted file size and the second
     * the sender name, around the localized "from" string.
     */
    private static final String FILE_FORMAT = "%s " + MyApp.getContext().getString(R.string.from) + "%s";

    /**
     * Used to post list refreshes and manager updates; set by the two-argument constructor or by
     * setShowSubFlag.
     */
    private Handler mHandler;
    /**
     * The "files" folder under the base path, created if missing; tapping a downloaded row opens
     * the file from here.
     */
    private File baseFile;

    public void setShowSubFlag(Handler mHandler, String otherName) {
        // A new map here drops every earlier expired mark.
        hashMap = new HashMap<>();
        this.mHandler = mHandler;
        myName = MyApp.getInstance().getAccount().getName();
        this.otherName = otherName;
    }
    /**
     * Keys are file URIs that answered with a non-200 code; only key presence is checked, and the
     * value is always true.
     */
    private Map<String, Boolean> hashMap;

    /**
     * myName labels items whose speckId equals the signed-in user id; otherName labels all other
     * items.
     */
    private String myName, otherName;

    public FileListAdapter(Context context, Handler mHandler) {
        super(context);
        baseFile = new File(FileUtil.getBasePath(), "files");
        if (!baseFile.exists())
            baseFile.mkdirs();
        this.mHandler = mHandler;
        // The manager calls back into this adapter for download results until onDestory removes
        // it.
        FileDownloadManager.getInstance().setListener(this);

    }

    public FileListAdapter(Context context) {
        super(context);
        FileDownloadManager.getInstance().setListener(this);
        baseFile = new File(FileUtil.getBasePath(), "files");
        if (!baseFile.exists())
            baseFile.mkdirs();
    }

    @Override
    public void addAll(List<FileMsgItem> list) {
        dataList.clear();
        dataList.addAll(list);
        // Unlike a bare add, this refreshes the rows right away.
        notifyDataSetChanged();

    }

    @Override
    protected void bindView(View view, Context context, int position) {
        final FileMsgItem item = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.imgView.setImageResource(FileUtil.getFileDrawable(item.getFileName()));
        holder.nameView.setText(item.getFileName());
        holder.progressView.setTotalSize(item.getFileSize());
        // Expired rows show grey "expired" text and skip the manager's display, so their progress
        // and button state are no longer updated.
        if (hashMap != null && hashMap.containsKey(item.getFileUri())) {
            holder.btnView.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.btnView.setText(R.string.expired);
        } else {

            holder.btnView.setTextColor(mContext.getResources().getColor(R.color.btn_file_blue));
            holder.btnView.setTextColor(mContext.getResources().getColor(R.color.color_file_button));
            FileDownloadManager.getInstance().display(holder.progressView, holder.btnView, item, "1");
        }

        // The button carries its item so that the shared onClick can find which row was tapped.
        holder.btnView.setTag(item);
        String name = myName;
        if (!item.getSpeckId().equals(MyApp.getInstance().getAccount().getUserid())) {
            name = otherName;
        }
        holder.subView.setText(String.format(FILE_FORMAT, FileUtil.getFileLengthString(item.getFileSize()), name));
        // The creation time is converted with Utils.getTrueTime before formatting.
        holder.timeView.setText(DateUtil.formatTime(Utils.getTrueTime(item.getCreateTime())));
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        // Inflated with no parent, so the row root's own layout attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.telep_record_item, null);
        ViewHolder holder = new ViewHolder();
        view.findViewById(com.dalong.recordlib.R.id.num).setVisibility(View.GONE);
        holder.imgView = (ImageView) view.findViewById(android.support.v4.R.id.icon);
        holder.nameView = (TextView) view.findViewById(R.id.tri_text_name);
        holder.subView = (TextView) view.findViewById(com.dalong.recordlib.R.id.num);
        holder.btnView = (TextView) view.findViewById(R.id.tri_text_time);
        holder.timeView = (TextView) view.findViewById(android.support.v4.R.id.time);
        holder.progressView = (LineProgress) view.findViewById(R.id.progress);
        holder.subView.setVisibility(View.VISIBLE);
        holder.timeView.setVisibility(View.VISIBLE);
        holder.progressView.setVisibility(View.VISIBLE);
        holder.btnView.setTextColor(mContext.getResources().getColor(R.color.blue_color));
        holder.nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // One listener, this adapter, serves every row button; the item comes from the button's
        // tag.
        holder.btnView.setOnClickListener(this);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onClick(View v) {
        final FileMsgItem item = (FileMsgItem) v.getTag();
        // Taps on expired rows are ignored.
        if (!(hashMap != null && hashMap.containsKey(item.getFileUri()))) {
            TextView tv = (TextView) v;
            String fileName = item.getFileName();
            // The button text set by the manager chooses the action: the "downloaded" label opens
            // the local copy, and any other text starts the expiry check.
            if (MyApp.getContext().getResources().getString(R.string.downloaded).equals(tv.getText())) {
                UtilsHelper.openFile(getContext(), item.getFileName(), new File(baseFile, fileName));
            } else {
                // The network probe runs on the app's executor, off the UI thread; the connection
                // is closed in finally before the response code is used.
                MyApp.getInstance().getExcutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL(item.getFileUri());
                            HttpURLConnection con = (HttpURLConnection) url.openConnection();
                            int responseCode;
                            try {
                                responseCode = con.getResponseCode();
                            } finally {
                                con.disconnect();
                            }
                            // A non-200 response marks the URI expired and shows a toast on the UI
                            // thread; mContext must be an Activity for this cast to work.
                            if (responseCode != HttpURLConnection.HTTP_OK) {//文件已过期
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hashMap.put(item.getFileUri(), true);
                                        Toast.makeText(mContext, MyApp.getContext().getResources().getString(R.string.file_expired), Toast.LENGTH_SHORT).show();
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                });
                            } else {
                                // On 200 the download starts on the handler's thread, with needTip
                                // cleared first, and the rows refresh to show its progress.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        item.setNeedTip(false);
                                        FileDownloadManager.getInstance().toDownload(item, "1");
                                        notifyDataSetChanged();
                                    }
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(e.getMessage());

                        }

                    }
                });

            }

        }
    }


    public long getLastRow() {
        // Gives the creation time of the last item, or 0 when the list is empty.
        return isEmpty() ? 0 : getItem(getCount() - 1).getCreateTime();
    }

    private static class ViewHolder {
        ImageView imgView;
        TextView nameView, subView;
        TextView timeView, btnView;
        LineProgress progressView;
    }

    @Override
    public void onDestory() {
        // Must be called when the owning screen is torn down, or the singleton manager keeps
        // calling this adapter.
        FileDownloadManager.getInstance().removeListener(this);
    }

    @Override
    public void downloadSuccess(final FileMsgItem item) {
        // Records the item as downloaded under the "1" key and broadcasts a refresh action before
        // refreshing this list and opening the file from the manager's base folder.
        FileDownloadManager.getInstance().setHadDownload(item, "1");
        Intent intent = new Intent("zwtx_action_refersh_current_msg");
        getContext().sendBroadcast(intent);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                String fileName = item.getFileName();
                UtilsHelper.openFile(getContext(), item.getFileName(), new File(FileDownloadManager.getInstance().getBaseFile(), fileName));
            }
        });
    }

    @Override
    public void downloadFail(FileMsgItem item) {

    }

    @Override
    public void setProgress(final FileMsgItem item, final long progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The manager's progress key joins createTime and "1" as text, so a createTime of
                // 1700 becomes the key "17001".
                FileDownloadManager.getInstance().setProgress(item.getCreateTime() + "1", progress);
            }
        });

    }

}
