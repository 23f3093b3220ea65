/*
 * Shows a full-screen list of the PDF documents described by a JSON array, downloads them one at a
 * time, and appends each file's pages to a shared SplitePdf so the caller can refresh its page
 * count. bindData fills the adapter with FileData items, then initPdfModel builds the popup and
 * calls download(). download() merges items already on disk, or starts the first pending download
 * and stops. Each download's callbacks move onto the handler's looper, merge the file on a worker
 * thread, then call download() again, so items are merged in list order. Tapping a row asks the
 * listener to jump to that document's first page.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.loader.FileDownloadTool;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.util.FileUtil;

import com.artifex.mupdfdemo.MuPDFCore;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfFilePopupWindow implements Handler.Callback {

    private Context mContext;
    private PopupWindow popupWindow;
    private PdfRefershListener listener;
    private FileAdapter adapter;
    private Handler handler;
    private TextView loadingView;

    /**
     * Calls cancelDownload on every item that has a download tool unless it is in NO_MERGE state;
     * items that never started have no tool and are skipped.
     */
    public void clean() {
        for (int i = 0; i < adapter.getCount(); i++) {
            FileData item = adapter.getItem(i);
            if (item.downloadType != FileData.NO_MERGE
                    && item.downloadTool != null) {
                item.downloadTool.cancelDownload();
            }
        }
    }

    public void setSplitePdf(SplitePdf splitePdf) {
        this.splitePdf = splitePdf;
    }

    /**
     * Receives the pages of each merged file. When null, files are still opened and counted but
     * not appended. It must be set before a row can be tapped, because onItemClick calls it
     * without a null check.
     */
    private SplitePdf splitePdf;

    /**
     * 获取SplitePdf对象
     *
     * @return SplitePdf对象
     */
    public SplitePdf getSplitePdf() {
        return splitePdf;
    }

    public interface PdfRefershListener {
        /**
         * 跳转页面
         *
         * @param page 页码
         */
        void jumpPage(int page);

        /**
         * 界面刷新
         *
         * @param count 新增的页数
         */
        void refersh(int count);
    }

    /**
     * Runs on the looper of the handler given to the constructor. Only what == 1 is handled: its
     * obj is the Long position posted by the download listener, and it is applied to the item now
     * in IS_DOWNNLOAD state. Returning false lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int position = adapter.findDownLinePosition();
        FileData data = adapter.getItem(position);
        switch (msg.what) {
            case 1:
                if (data != null) {
                    data.setProgress((Long) msg.obj);
                    adapter.notifyDataSetChanged();
                    if (loadingView != null) {
                        // Example: the 3rd of 5 items with 512 KB of 2048 KB received gives "3/5
                        // (25%,...)", where 512 * 100 / 2048 = 25.
                        loadingView.setText(String.format("公文下载中，请稍候... \n%d/%d (%s,%s)",
                                position + 1,
                                adapter.getCount(),
                                (int) (data.progress * 100.0F / data.totalSize) + "%",
                                Utils.formatFileSize(data.progress) + "/" + Utils.formatFileSize(data.totalSize)));
                    }
                }
                break;
        }
        return false;
    }

    /**
     * The new handler uses the given handler's looper with this object as callback, so progress
     * messages reach handleMessage and every posted Runnable runs on that looper. The listener is
     * called without null checks in download(), so it must not be null.
     */
    public PdfFilePopupWindow(Context context, Handler handler,
                              PdfRefershListener listener) {
        this.mContext = context;
        this.handler = new Handler(handler.getLooper(), this);
        this.adapter = new FileAdapter(mContext);
        this.listener = listener;
    }

    /**
     * Adds one item per JSON entry, from index position to the end. An entry with a "files" array
     * expands to one item per sub-file, titled name_1, name_2 and so on, and every sub-file but
     * the last gets isNotEnd true. Example: name "A" with three files gives A_1 and A_2 marked as
     * continuing and A_3 not. Any other entry becomes a single item with an empty title.
     */
    public void bindData(int position, JSONArray files) throws JSONException {
        for (int i = position; i < files.length(); i++) {
            JSONObject jsonObject = files.getJSONObject(i);
            if (jsonObject.has("files")) {
                JSONArray array = jsonObject.getJSONArray("files");
                for (int j = 0; j < array.length(); j++) {
                    createFileData(array.getJSONObject(j), jsonObject.getString("name") + "_" + (j + 1), j != array.length() - 1);
                }
            } else {
                createFileData(jsonObject, "", false);
            }
        }
    }

    /**
     * Takes the address from "pdfPath", falling back to "pdfUrl"; getString throws JSONException
     * if neither exists. The display name comes from "name", falling back to the given title.
     */
    private void createFileData(JSONObject jsonObject, String title, boolean isNotEnd) throws JSONException {
        FileData fileData = new FileData();
        fileData.isNotEnd = isNotEnd;
        String file_url;
        if (jsonObject.has("pdfPath")) {
            file_url = jsonObject.getString("pdfPath");
        } else {
            file_url = jsonObject.getString("pdfUrl");
        }
        if (jsonObject.has("name")) {
            fileData.pdfName = jsonObject.getString("name");
        } else {
            fileData.pdfName = title;
        }
        fileData.pdfPath = file_url; // 文件的地址
        // The local file name is the last path segment, so "docs/x.pdf" becomes "x.pdf". An
        // address with no slash is used whole, because lastIndexOf returns -1.
        String t = file_url.substring(
                file_url.lastIndexOf("/") + 1,
                file_url.length()
        );
        File file = new File(FileUtil.getBasePath(), t);// 文件存放的地址
        // 未合并的文件：删除本地旧文件并标记为待下载
        if (fileData.downloadType != FileData.HAS_MERGE) {
            if (file.exists()) {
                file.delete();
                fileData.downloadType = FileData.DO_NOT_DOWNNLOAD;
            } else {
                fileData.downloadType = FileData.DO_NOT_DOWNNLOAD;
            }
        }
        adapter.addItem(fileData);
    }

    /**
     * 初始化Pdf对象
     */
    public void initPdfModel() {
        // begin builds the popup and binds the adapter before download starts changing item
        // states. Items must already have been added with bindData, or nothing is downloaded.
        begin();
        download();
    }

    /**
     * 初始化Pdf对象
     */
    public void initPdfModel(TextView loadingView) {
        // The loading view is shown now and hidden once the last list item has been merged or has
        // failed.
        this.loadingView = loadingView;
        this.loadingView.setVisibility(View.VISIBLE);
        begin();
        download();
    }

    /**
     * 把Pdf对象 追加合并
     *
     * @return 合并的页数
     */
    private int appendPdfCore(FileData item) {
        // count stays 0 when opening or appending throws; the exception is only printed.
        int count = 0;
        String pdfPath = null;
        String file_url = item.pdfPath;
        String t = file_url.substring(
                file_url.lastIndexOf("/") + 1,
                file_url.length());
        File file = new File(FileUtil.getBasePath(), t);// 文件存放的地址
        MuPDFCore pdfCore = null;
        // A ".trueSeal" file is first converted into a PDF beside it, e.g. "x.trueSeal" into
        // "x.pdf". The JSON returned by the parse is passed to appendPdf, and a null result leaves
        // count at 0.
        if (file.getName().endsWith(".trueSeal")) {
            File trueFile = new File(FileUtil.getBasePath(), file.getName().replace(".trueSeal", "") + ".pdf");
            JSONObject jb = WordTool.parseTrueSealFile(file, trueFile);
            if (jb != null) {
                try {
                    pdfPath = trueFile.getAbsolutePath();
                    pdfCore = new MuPDFCore(mContext, pdfPath);
                    if (splitePdf != null) {
                        splitePdf.appendPdf(pdfCore, jb, "");
                    }
                    count = pdfCore.countPages();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                pdfPath = file.getAbsolutePath();
                pdfCore = new MuPDFCore(mContext, pdfPath);
                if (splitePdf != null) {
                    // Plain PDFs pass the item's isNotEnd flag, which bindData sets for every
                    // sub-file of a group except the last.
                    splitePdf.appendPdf(pdfCore, "", item.isNotEnd);
                }
                count = pdfCore.countPages();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    private void begin() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.oa_list_window, null);
        // The popup is full-screen and focusable. Both the close button and a tap on the content
        // view itself dismiss it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        view.findViewById(R.id.button3).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ListView lv = (ListView) view.findViewById(R.id.listView);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (listener != null) {
                    // Rows are mapped to SplitePdf models by position + 1 - startPage, so with
                    // startPage 1, row 2 looks up index 2. A null model leaves the popup open.
                    SplitePdf.PdfModel model = splitePdf.findByIndex(position + 1 - splitePdf.getStartPage());
                    if (model != null) {
                        listener.jumpPage(model.startPage);
                        dismiss();
                    }
                }
            }
        });
        lv.setAdapter(adapter);
    }

    /**
     * Requires initPdfModel to have run first, since begin creates popupWindow.
     */
    public void show(View parent) {
        popupWindow.showAtLocation(parent,
                Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * State moves DO_NOT_DOWNNLOAD, then IS_DOWNNLOAD (beginDownload), then NO_MERGE (file on
     * disk), then HAS_MERGE (pages appended, or the download failed and the item is skipped).
     */
    public static class FileData {
        public String pdfName;// 公文名称
        public String pdfPath;// 文件的下载地址
        /**
         * Received and total sizes for the current download, drawn by the row's progress line and
         * shown in the loading text.
         */
        private long progress;
        private long totalSize;
        private FileDownloadTool downloadTool;
        private boolean isNotEnd; // 是否连接下一个文件

        public static final int DO_NOT_DOWNNLOAD = 0;
        public static final int IS_DOWNNLOAD = 1;
        public static final int NO_MERGE = 2;
        public static final int HAS_MERGE = 3;
        public int downloadType = DO_NOT_DOWNNLOAD; // 标识

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public void setProgress(long progress) {
            this.progress = progress;
        }

    }

    /**
     * Scans items in list order. HAS_MERGE and IS_DOWNNLOAD items are skipped, NO_MERGE items are
     * merged right here on the caller's thread, and the first DO_NOT_DOWNNLOAD item starts
     * downloading and ends the scan. Since the success and failure callbacks call this method
     * again, only one download runs at a time.
     */
    private void download() {
        for (int i = 0; i < adapter.getCount(); i++) {
            FileData data = adapter.getItem(i);
            if (data.downloadType == FileData.DO_NOT_DOWNNLOAD) {
                beginDownload(data);
                break;
            } else if (data.downloadType == FileData.NO_MERGE) {
                int count = appendPdfCore(data);
                data.downloadType = FileData.HAS_MERGE;
                listener.refersh(count);
                // The loading view is hidden only when the item merged here is the last in the
                // list.
                if (loadingView != null && i == adapter.getCount() - 1) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The item is marked IS_DOWNNLOAD before the download starts. findDownLine and
     * findDownLinePosition return the first such item, so callbacks resolve to this one.
     */
    public void beginDownload(final FileData fileData) {
        final FileDownloadTool downloadTool = new FileDownloadTool();
        FileItem item = new FileItem();
        item.setFileType(2);
        item.setPath(fileData.pdfPath);
        downloadTool.setDataSource(item);
        fileData.downloadType = FileData.IS_DOWNNLOAD;
        fileData.downloadTool = downloadTool;
        adapter.notifyDataSetChanged();
        downloadTool.setDownloadListener(new FileDownloadTool.FileDownloadListener() {

            @Override
            public void setProgress(FileItem item, long position) {
                // position is boxed to a Long, matching the cast in handleMessage.
                handler.obtainMessage(1, position).sendToTarget();
            }

            @Override
            public void setFileLength(long fileLength) {
                // Stores the length on the first IS_DOWNNLOAD item found by scanning the list, not
                // directly on fileData.
                FileData data = adapter.findDownLine();
                if (data != null) {
                    data.setTotalSize(fileLength);
                }
            }

            @Override
            public void downloadSuccess(FileItem item) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The position is read before the state leaves IS_DOWNNLOAD, because after
                        // that findDownLinePosition no longer finds this item.
                        final int position = adapter.findDownLinePosition();
                        fileData.downloadType = FileData.NO_MERGE;
                        adapter.notifyDataSetChanged();
                        // The merge runs on a new thread. The loading-view update, the refresh and
                        // the next download() go back to the handler's looper.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                final int count = appendPdfCore(fileData);
                                fileData.downloadType = FileData.HAS_MERGE;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingView != null && position == adapter.getCount() - 1) {
                                            loadingView.setVisibility(View.GONE);
                                        }
                                        listener.refersh(count);
                                        download();
                                    }
                                });
                            }
                        }).start();
                    }
                });
            }

            @Override
            public void downloadFail(FileItem item) {
                // A failed item is skipped on the handler's looper so the remaining items still load.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // HAS_MERGE keeps download() from picking this item again, and no page
                        // refresh is sent for it.
                        fileData.downloadType = FileData.HAS_MERGE;
                        adapter.notifyDataSetChanged();
                        if (loadingView != null && adapter.getItem(adapter.getCount() - 1) == fileData) {
                            loadingView.setVisibility(View.GONE);
                        }
                        download();
                    }
                });
            }
        });
        downloadTool.startDownload();
    }

    private class FileAdapter extends EnhancedAdapter<FileData> {
        private LayoutInflater inflater;

        public FileAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            FileData data = getItem(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.titleView.setText(data.pdfName);
            // Only the row that is downloading shows its progress line; all others hide it.
            if (data.downloadType == FileData.IS_DOWNNLOAD) {
                holder.lineView.setVisibility(View.VISIBLE);
                holder.lineView.setTotalSize(data.totalSize);
                holder.lineView.setProgress(data.progress);
            } else {
                holder.lineView.setVisibility(View.GONE);
            }
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            // The holder stored as the view's tag is what bindView reads back to fill the row.
            View view = inflater.inflate(R.layout.oa_pdf_file_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.lineView = ((LineProgress) view.findViewById(R.id.progress));
            holder.lineView.setUpload(false);
            holder.titleView = (TextView) view.findViewById(R.id.name);
            view.setTag(holder);
            return view;
        }

        /**
         * Returns the first IS_DOWNNLOAD item, or null if there is none. findDownLinePosition
         * follows the same rule and returns -1 instead of null.
         */
        public FileData findDownLine() {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).downloadType == FileData.IS_DOWNNLOAD) {
                    return dataList.get(i);
                }
            }
            return null;
        }

        public int findDownLinePosition() {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).downloadType == FileData.IS_DOWNNLOAD) {
                    return i;
                }
            }
            return -1;
        }
    }

    private class ViewHolder {
        LineProgress lineView;
        TextView titleView;
    }
}
