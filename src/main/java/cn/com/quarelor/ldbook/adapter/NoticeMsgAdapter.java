/*
 * Drives a list of notice messages: getItemViewType maps each message's msgType to a view type,
 * newView inflates the matching layout and wires its listeners once into a ViewHolder, and
 * bindView fills that holder for the row's message. Taps and long presses are routed by view id to
 * voice playback, the image pager, the video player, merged-message details, file open or
 * download, a forward or delete dialog, or a resend confirmation. File rows share one FileMsgItem
 * per message id through hashMap, which bindView, onClick and the upload and download managers all
 * work on. The adapter registers itself with both file managers on construction; downloadSuccess,
 * setProgress and uploadSuccess post their work to mHandler, and uploadEnd sends the finished file
 * message through PushSDK on the app executor.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.ImageViewPagerActivity;
import cn.com.quarelor.ldbook.MergedDetailsActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.VideoPlaybackActivity;
import cn.com.quarelor.ldbook.loader.DestoryListeren;
import cn.com.quarelor.ldbook.loader.FileDownloadListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.loader.FileUploadListener;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.MultiImageLoader;
import cn.com.quarelor.ldbook.loader.RecordLoader;
import cn.com.quarelor.ldbook.loader.VideoLoaderPro;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.oa.R;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 消息适配器
 */
public class NoticeMsgAdapter extends EnhancedAdapter<NoticeMsg> implements View.OnClickListener, View.OnLongClickListener,
        FileDownloadListener, FileUploadListener, DestoryListeren {

    /**
     * Holds the body most recently built by resendMsg. The send runnable reads a local copy taken
     * right after the build, so a later resend that overwrites this field does not change a send
     * already queued.
     */
    byte[] msgBody = null;
    protected MultiImageLoader imageLoader;
    /**
     * Loads voice files into record rows during binding and resolves the local record file when a
     * voice row is tapped; getRecorderLoader hands the same instance to callers.
     */
    private RecordLoader recorderLoader;

    /**
     * View type ids returned by getItemViewType. getViewTypeCount returns VIEW_SIGN_LOCATION + 1,
     * so every id used here must lie between 0 and 16; a new type above 16 needs that count
     * raised.
     */
    protected final static int View_TEXT = 0;

    protected final static int VIEW_IMAGE = 1;

    protected final static int VIEW_RECORD = 2;

    protected final static int VIEW_FILE = 3;

    protected final static int VIEW_VIDEO = 5;

    /**
     * Fallback type for any msgType not matched in getItemViewType; it shares the generic
     * notice_item layout with record and sign rows.
     */
    protected final static int VIEW_ROW = 6;

    // 融合消息的类型
    protected final static int VIEW_MERGE = 11;

    protected final static int VIEW_FACE = 15;

    // 签到图片消息
    protected final static int VIEW_SIGN_LOCATION = 16;

    /**
     * Bound to the looper of the thread that constructs the adapter; the file manager callbacks
     * post through it before touching the list, and onClick uses it for the delayed refresh after
     * starting a download.
     */
    protected Handler mHandler;

    /**
     * Kept for the broadcast sent at the end of uploadEnd; the other methods use the base class's
     * mContext.
     */
    private Context context;

    /**
     * Construction order matters: mHandler must exist before the record and image loaders, which
     * are given it. The adapter then registers itself as listener on both file manager singletons,
     * so upload and download callbacks can arrive as soon as it exists; onDestory removes only the
     * download listener.
     */
    public NoticeMsgAdapter(Context context) {
        super(context);
        this.context = context;
        mHandler = new Handler();
        recorderLoader = new RecordLoader(mHandler);
        imageLoader = new MultiImageLoader(context, "image", mHandler, this);
        FileUploadManager.getInstance().setListener(this);
        FileDownloadManager.getInstance().setListener(this);
    }

    public RecordLoader getRecorderLoader() {
        return recorderLoader;
    }

    /**
     * Prepends the rows in their given order, e.g. a list [c, d] plus rows [a, b] becomes [a, b,
     * c, d]. It does not notify, so the caller must call notifyDataSetChanged afterwards.
     */
    public void addLoadContents(List<NoticeMsg> rows) {
        dataList.addAll(0, rows);
    }

    /**
     * Fills the holder that newView stored in the view tag. Each type branch reads only the holder
     * fields that newView set for the same type, so the two methods must change together. The time
     * label and the resend icon are updated for every type.
     */
    @Override
    protected void bindView(View view, Context context, int position) {
        final NoticeMsg noticeMsg = getItem(position);
        final ViewHolder vHolder = (ViewHolder) view.getTag();

        int type = getItemViewType(position);

        vHolder.timeView.setText(DateUtil.msgTime(noticeMsg.getCreateTime()));
        if (type == View_TEXT) { // 文本消息

            vHolder.textView.setVisibility(View.VISIBLE);
            vHolder.textView.setGifText(noticeMsg.getContent());
            vHolder.textView.setTag(position);

        } else if (type == VIEW_IMAGE || type == VIEW_FACE) { // 图片消息
            // The frame tag remembers the message it was last bound to. The image is cleared and
            // reloaded only when that message changes, so rebinding the same row does not restart
            // the load.
            if (vHolder.frame.getTag() == null
                    || (vHolder.frame.getTag() != null && vHolder.frame.getTag() != noticeMsg)) {
                vHolder.frame.setTag(noticeMsg);
                NoticeMsg msg = getItem(position);
                vHolder.imgView.setImageDrawable(null);
                ImageLoaderPro.getInstance().displayNoticeImg(mContext, msg, vHolder.imgView, "", 0);
            }
            // Set on every bind, because the image click listener reads this tag to pick which
            // image the pager opens first.
            vHolder.imgView.setTag(noticeMsg);

        } else if (type == VIEW_RECORD) { // 语音消息
            // The generic layout is shared with VIEW_ROW and sign rows, so a record row resets the
            // image size to wrap content and hides the text and image before showing the voice
            // block.
            final FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) vHolder.imgView
                    .getLayoutParams();
            lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            vHolder.imgView.setLayoutParams(lp);
            vHolder.textView.setVisibility(View.GONE);
            vHolder.imgView.setVisibility(View.GONE);
            vHolder.mainView.setVisibility(View.VISIBLE);
            // Appends the '' marker only when it is missing, e.g. content "5" shows as 5'' while
            // "5''" is shown unchanged.
            if (noticeMsg.getContent().contains("''")) {
                vHolder.msgView.setText(noticeMsg.getContent());
            } else {
                vHolder.msgView.setText(noticeMsg.getContent() + "''");
            }
            // The tag lets onClick play this record and onLongClick open the forward or delete
            // dialog for it.
            vHolder.mainView.setTag(noticeMsg);
            recorderLoader.loadRecord(noticeMsg.getFilePath(), vHolder.voiceView, "true");

        } else if (type == VIEW_VIDEO) { // 视频消息
            // The video row tags its frame with the message, so the thumbnail and the 23dp play
            // margin are set only when the row's message changes.
            if (vHolder.frame.getTag() == null
                    || (vHolder.frame.getTag() != null && vHolder.frame.getTag() != noticeMsg)) {
                vHolder.frame.setTag(noticeMsg);

                vHolder.imagVideo.setImageDrawable(null);

                VideoLoaderPro.getInstance().displayNoticeVedio(mContext, noticeMsg, vHolder.imagVideo, "", 0);

                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vHolder.play
                        .getLayoutParams();

                // Converts 23dp to pixels for the play icon's left margin; the params object is
                // changed in place rather than passed back through setLayoutParams.
                layoutParams.leftMargin = DisplayUtil.convertDIP2PX(23);
            }
            vHolder.imagVideo.setTag(noticeMsg);
        } else if (type == VIEW_FILE) { // 文件消息
            // One FileMsgItem is cached per mId, so upload and download state survives view
            // recycling. Its name and size are filled only when the content is non-empty; without
            // content the name is empty.
            if (!hashMap.containsKey(noticeMsg.mId)) {
                FileMsgItem msgItem = new FileMsgItem();
                if (!TextUtils.isEmpty(noticeMsg.getContent())) {
                    // Content is read as name||size, e.g. "a.pdf||2048" gives name a.pdf and size
                    // 2048; the size part has to parse as a long.
                    String[] split = noticeMsg.getContent().split("\\|\\|");
                    msgItem.setFileName(split[0]);
                    msgItem.setFileSize(Long.parseLong(split[1]));
                } else {
                    msgItem.setFileName("");
                }
                // The URI is the file base URL plus postdata/ plus the message's file path; the
                // check below strips that same prefix to compare it with the local path.
                msgItem.setFileUri(MyApp.getInstance().getFileBaseUrl(0)
                        + String.format("postdata/%s", noticeMsg.getFilePath()));
                msgItem.setId(noticeMsg.getId());
                msgItem.setCreateTime(noticeMsg.getCreateTime());
                msgItem.setTargets(noticeMsg.getTargets());
                // A non-empty local path here is what later selects the upload branch for this
                // row.
                msgItem.setLocalFile(noticeMsg.getLocalPath());
                msgItem.setSpeckId("");
                hashMap.put(noticeMsg.mId, msgItem);

            }

            vHolder.fileNameView.setTextColor(getContext().getResources().getColor(R.color.white));
            if (!TextUtils.isEmpty(noticeMsg.getContent())) {
                String[] split = noticeMsg.getContent().split("\\|\\|");
                vHolder.fileNameView.setText(split[0]);
                vHolder.fileSizeView.setText(FileUtil.getFileLengthString(Long.parseLong(split[1])));
                vHolder.fileIconView.setImageResource(FileUtil.getFileDrawable(split[0]));
            }

            vHolder.fileSizeView.setTextColor(getContext().getResources().getColor(R.color.white));
            vHolder.frameView.setTag(noticeMsg);

            // Upload is chosen when the cached item still has a local file and its file path
            // equals the message's local path, e.g. filePath and localPath both /sdcard/a.pdf.
            // After uploadEnd clears the local file on this cached item, the same row takes the
            // download branch instead.
            if (!TextUtils.isEmpty(hashMap.get(noticeMsg.mId).getLocalFile())
                    && hashMap.get(noticeMsg.mId).getFileUri()
                    .replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", "")
                    .equals(noticeMsg.getLocalPath())) {
                // 上传的话
                FileUploadManager.getInstance().uploadFile(hashMap.get(noticeMsg.mId), vHolder.progressView);
                // The download label is hidden while this row's file is uploading, and the
                // progress bar is handed to the upload manager.
                vHolder.downloadView.setVisibility(View.GONE);
            } else {
                // 下载的话
                vHolder.downloadView.setVisibility(View.VISIBLE);
                vHolder.downloadView.setTextColor(getContext().getResources().getColor(R.color.white));
                FileDownloadManager mg = FileDownloadManager.getInstance();
                FileMsgItem item = hashMap.get(noticeMsg.mId);
                mg.display(vHolder.progressView, vHolder.downloadView, item, "0");
                // Whatever label display left, other than the cancel string, is replaced with the
                // sended string; only the cancel label survives.
                if (!MyApp.getContext().getResources().getString(cn.com.quarelor.spbook.R.string.cancel)
                        .equals(vHolder.downloadView.getText())) {
                    vHolder.downloadView.setText(cn.com.quarelor.spbook.R.string.sended);
                }
            }

        } else if (type == VIEW_MERGE) { // 合并消息

            // Merged content is split on "||". Part 0 is the title and part 2 is a ";"-separated
            // id list, e.g. "T||x||a;b;c" shows "T" and the look text, 3, then the forward_msg
            // text. With fewer than three parts both texts are cleared.
            String[] contents = noticeMsg.getContent().split("\\|\\|");
            if (contents != null && contents.length > 2) {
                vHolder.mergemsgtitle.setTextColor(mContext.getResources().getColor(cn.com.quarelor.spbook.R.color.black));
                vHolder.mergemsgbottom.setTextColor(mContext.getResources().getColor(cn.com.quarelor.spbook.R.color.black));
                // The count in the bottom line is the number of ";"-separated ids in the third
                // part; an empty third part still counts as 1.
                String[] msgids = contents[2].split(";");
                String title2 = MyApp.getContext().getResources().getString(cn.com.quarelor.spbook.R.string.look)
                        + msgids.length
                        + MyApp.getContext().getResources().getString(cn.com.quarelor.spbook.R.string.forward_msg);
                vHolder.mergemsgtitle.setText(contents[0]);
                vHolder.mergemsgbottom.setText(title2);
            } else {
                vHolder.mergemsgtitle.setText("");
                vHolder.mergemsgbottom.setText("");
            }

        }

        // Failed messages show the resend icon; its tag is read by onClick when the resend dialog
        // is confirmed.
        if (noticeMsg.isSuccess()) {
            vHolder.iv_resend.setVisibility(View.GONE);
        } else {
            vHolder.iv_resend.setVisibility(View.VISIBLE);
            vHolder.iv_resend.setTag(noticeMsg);
        }
    }

    /**
     * One FileMsgItem per message mId, created lazily in bindView and reused by onClick and by the
     * upload and download managers; deleteItem does not remove entries from it.
     */
    private Map<Long, FileMsgItem> hashMap = new HashMap<Long, FileMsgItem>();

    /**
     * Returns 17 so that every id from 0 to 16 is a legal type, including the unused gaps between
     * the constants.
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_SIGN_LOCATION + 1;
    }

    /**
     * Rebuilt from the whole data list on each image tap and passed to the pager as its image
     * list.
     */
    private List<String> imageList = new ArrayList<>();

    /**
     * Maps msgType to a view type, e.g. 3 gives VIEW_FILE, 99 gives VIEW_FACE and 59 gives
     * VIEW_SIGN_LOCATION, while an unlisted value such as 7 gives VIEW_ROW.
     */
    @Override
    public int getItemViewType(int position) {

        final NoticeMsg row = getItem(position);

        // A null item fails the instanceof check and yields -1.
        if (row instanceof NoticeMsg) {
            if (row.getMsgType() == 3) {
                return VIEW_FILE;
            } else if (row.getMsgType() == 1) {

                return VIEW_IMAGE;
            } else if (row.getMsgType() == 99) {
                return VIEW_FACE;
            } else if (row.getMsgType() == 5) {
                return VIEW_VIDEO;
            } else if (row.getMsgType() == 0) {
                return View_TEXT;
            } else if (row.getMsgType() == 11) {
                return VIEW_MERGE;
            } else if (row.getMsgType() == 2) {
                return VIEW_RECORD;
            } else if (row.getMsgType() == 59) {
                return VIEW_SIGN_LOCATION;
            } else {
                return VIEW_ROW;
            }
        }
        return -1;
    }

    /**
     * Inflates the layout for the row's type with no parent, builds its ViewHolder and attaches
     * listeners once, so bindView only has to refresh contents and tags. Each branch sets the time
     * label and resend icon, which bindView reads for every type.
     */
    @Override
    protected View newView(final Context context, final int position, ViewGroup parent) {

        final NoticeMsg row = getItem(position);

        int type = getItemViewType(position);

        View convertView;

        if (type == VIEW_FILE) {
            convertView = LayoutInflater.from(context).inflate(cn.com.quarelor.spbook.R.layout.file_notice_item, null);
            ViewHolder holder = new ViewHolder();
            holder.fileNameView = (TextView) convertView.findViewById(android.support.v4.R.id.title);
            holder.fileIconView = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
            holder.fileSizeView = (TextView) convertView.findViewById(cn.com.quarelor.spbook.R.id.subTitle);
            holder.frameView = convertView.findViewById(cn.com.quarelor.spbook.R.id.frame);
            holder.downloadView = (TextView) convertView.findViewById(cn.com.quarelor.spbook.R.id.download);
            holder.progressView = (LineProgress) convertView.findViewById(cn.com.quarelor.spbook.R.id.progress);
            // The file frame's click reaches onClick, which opens the file or starts its download.
            holder.frameView.setOnClickListener(this);
            holder.timeView = (TextView) convertView.findViewById(android.support.v4.R.id.time);
            holder.iv_resend = (ImageView) convertView.findViewById(cn.com.quarelor.spbook.R.id.iv_resend);
            holder.iv_resend.setOnClickListener(this);
            convertView.setTag(holder);
        } else if (type == VIEW_MERGE) { // 融合消息
            convertView = LayoutInflater.from(context).inflate(cn.com.quarelor.spbook.R.layout.notice_item_merge, null);
            ViewHolder holder = new ViewHolder();
            holder.mainView = convertView.findViewById(cn.com.quarelor.spbook.R.id.main);
            holder.mergemsgtitle = (TextView) convertView.findViewById(cn.com.quarelor.spbook.R.id.mergemsg_title);
            holder.mergemsgbottom = (TextView) convertView.findViewById(cn.com.quarelor.spbook.R.id.mergemsg_bottom);
            holder.timeView = (TextView) convertView.findViewById(android.support.v4.R.id.time);
            holder.iv_resend = (ImageView) convertView.findViewById(cn.com.quarelor.spbook.R.id.iv_resend);
            holder.iv_resend.setOnClickListener(this);
            convertView.setTag(holder);
        } else if (type == VIEW_IMAGE || type == VIEW_FACE) {
            convertView = LayoutInflater.from(context).inflate(cn.com.quarelor.spbook.R.layout.notice_item_pic, null);
            ViewHolder holder = new ViewHolder();
            holder.imgView = (ImageView) convertView.findViewById(cn.com.quarelor.spbook.R.id.img);
            // Each tap rebuilds the pager's image list from all messages, so it reflects rows
            // loaded since the view was inflated.
            holder.imgView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    imageList.clear();
                    for (int i = 0; i < dataList.size(); i++) {
                        NoticeMsg messagePojo = dataList.get(i);
                        if (messagePojo.getMsgType() == 1) {
                            if (messagePojo.getLocalPath() != null) {
                                // Local images get the LocalPath suffix, so the pager can tell
                                // them apart from remote file paths.
                                imageList.add(messagePojo.getLocalPath() + "LocalPath");
                            } else {
                                imageList.add(messagePojo.getFilePath());
                            }

                        } else if (messagePojo.getMsgType() == 6 && messagePojo.getContent().contains("[")) {
                            // Takes the text between the first "[" and the first "]", drops its
                            // first and last characters and keeps the second "||" part, e.g.
                            // "x[<a||b>]" gives "<a||b>", then "a||b", then "b".
                            String getString = messagePojo.getContent().substring(
                                    messagePojo.getContent().indexOf("[") + 1,
                                    messagePojo.getContent().indexOf("]"));
                            String[] imgs = getString.substring(1, getString.length() - 1).split("\\|\\|");
                            imageList.add(imgs[1]);
                        }
                    }
                    // The first image to show is the tapped message's local path, else its file
                    // path when content is empty, else its content.
                    final Intent intent = new Intent(mContext, ImageViewPagerActivity.class);
                    final NoticeMsg current = (NoticeMsg) v.getTag();
                    if (!TextUtils.isEmpty(current.getLocalPath())) {
                        intent.putExtra("current", current.getLocalPath());
                    } else {
                        if (TextUtils.isEmpty(current.getContent())) {
                            intent.putExtra("current", current.getFilePath());
                        } else {
                            intent.putExtra("current", current.getContent());
                        }
                    }
                    // The pager receives the shared list instance, which the next tap clears and
                    // refills.
                    intent.putStringArrayListExtra("bigurl", (ArrayList<String>) imageList);
                    mContext.startActivity(intent);
                }
            });

            holder.mainView = convertView.findViewById(cn.com.quarelor.spbook.R.id.main);
            holder.frame = convertView.findViewById(cn.com.quarelor.spbook.R.id.frame);
            holder.timeView = (TextView) convertView.findViewById(android.support.v4.R.id.time);
            holder.iv_resend = (ImageView) convertView.findViewById(cn.com.quarelor.spbook.R.id.iv_resend);
            holder.iv_resend.setOnClickListener(this);
            convertView.setTag(holder);
        } else if (type == VIEW_VIDEO) {
            convertView = LayoutInflater.from(context).inflate(cn.com.quarelor.spbook.R.layout.notice_item_video, null);
            ViewHolder holder = new ViewHolder();
            holder.imagVideo = (SimpleDraweeView) convertView.findViewById(cn.com.quarelor.spbook.R.id.img);
            holder.frame = convertView.findViewById(cn.com.quarelor.spbook.R.id.frame);
            holder.play = convertView.findViewById(cn.com.quarelor.spbook.R.id.play);
            holder.timeView = (TextView) convertView.findViewById(android.support.v4.R.id.time);
            holder.iv_resend = (ImageView) convertView.findViewById(cn.com.quarelor.spbook.R.id.iv_resend);
            holder.iv_resend.setOnClickListener(this);
            // The click reads the message tag that bindView sets on the video image.
            holder.imagVideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    playActivity((NoticeMsg) v.getTag());
                }
            });
            convertView.setTag(holder);
        } else if (type == View_TEXT) {
            convertView = LayoutInflater.from(context).inflate(cn.com.quarelor.spbook.R.layout.notice_item_text, null);
            ViewHolder holder = new ViewHolder();
            holder.textView = (TextViewEx) convertView.findViewById(android.support.v4.R.id.text);
            holder.timeView = (TextView) convertView.findViewById(android.support.v4.R.id.time);
            holder.iv_resend = (ImageView) convertView.findViewById(cn.com.quarelor.spbook.R.id.iv_resend);
            holder.iv_resend.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            // Generic layout used by record, sign, VIEW_ROW and any other type; its main view,
            // image and text all get click and long-click handling from this adapter.
            convertView = LayoutInflater.from(context).inflate(cn.com.quarelor.spbook.R.layout.notice_item, null);
            ViewHolder holder = new ViewHolder();
            holder.imgView = (ImageView) convertView.findViewById(cn.com.quarelor.spbook.R.id.img);
            holder.msgView = (TextView) convertView.findViewById(cn.com.quarelor.spbook.R.id.msg);
            holder.textView = (TextViewEx) convertView.findViewById(android.support.v4.R.id.text);
            holder.voiceView = (ImageView) convertView.findViewById(cn.com.quarelor.spbook.R.id.msg_friend_voice);
            holder.mainView = convertView.findViewById(cn.com.quarelor.spbook.R.id.main);
            holder.mainView.setOnClickListener(this);
            holder.imgView.setOnClickListener(this);
            holder.textView.setOnLongClickListener(this);
            holder.imgView.setOnLongClickListener(this);
            holder.mainView.setOnLongClickListener(this);
            holder.timeView = (TextView) convertView.findViewById(android.support.v4.R.id.time);
            holder.iv_resend = (ImageView) convertView.findViewById(cn.com.quarelor.spbook.R.id.iv_resend);
            holder.iv_resend.setOnClickListener(this);
            convertView.setTag(holder);
        }

        return convertView;
    }

    // 成功下载的回调方法
    @Override
    public void downloadSuccess(final FileMsgItem item) {
        // The item is marked downloaded before the posted work runs, so a refresh sees the
        // finished state.
        FileDownloadManager mg = FileDownloadManager.getInstance();
        mg.setHadDownload(item, "0");
        // On mHandler the local file is set to the download directory plus the file name, the file
        // is opened, and the list is refreshed.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                String fileName = item.getFileName();
                File file = new File(FileDownloadManager.getInstance().getBaseFile(), fileName);
                item.setLocalFile(file.getAbsolutePath());
                UtilsHelper.openFile(getContext(), item.getFileName(), file);
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public void downloadFail(FileMsgItem item) {

    }

    // 传递当前的下载进度
    @Override
    public void setProgress(final FileMsgItem item, final long progress) {
        // Progress is keyed by the create time with "0" appended, e.g. create time 123 gives key
        // 1230, matching the "0" tag used when the download was started.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                FileDownloadManager mg = FileDownloadManager.getInstance();
                mg.setProgress(item.getCreateTime() + "0", progress);
            }
        });

    }

    /**
     * Forwards progress to the upload manager on the calling thread, unlike uploadSuccess, which
     * posts through mHandler.
     */
    @Override
    public void uploadProgress(FileMsgItem fileItem, long progress, long total) {
        FileUploadManager mgr = FileUploadManager.getInstance();
        mgr.updateProgress(fileItem, progress, total);
    }

    /**
     * The manager update and the list refresh are posted to mHandler, so the row redraws with the
     * finished upload state.
     */
    @Override
    public void uploadSuccess(final FileMsgItem item) {

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                FileUploadManager mgr = FileUploadManager.getInstance();
                mgr.uploadSuccess(item);
                notifyDataSetChanged();
            }
        });

    }

    // 上传失败的回调的方法
    @Override
    public void uploadFail(FileMsgItem item) {
        // Handed to the upload manager on the calling thread; nothing in the list is refreshed
        // here.
        FileUploadManager mgr = FileUploadManager.getInstance();
        mgr.uploadFail(item);
    }

    /**
     * Runs after a file upload returns its response. The cached item is marked sent and its local
     * file cleared, so the next bind takes the download branch. When the response has at least two
     * "||" parts, the first part becomes the stored file path and a file message carrying the full
     * response is sent; with one part nothing is sent or saved.
     */
    @Override
    public void uploadEnd(FileMsgItem fileMsgItem, String response) {

        fileMsgItem.setSuccess(true);
        fileMsgItem.setUploadFlag(true);
        fileMsgItem.setDownload(2);
        fileMsgItem.setLocalFile("");
        // Loads the stored message by the item's id so the server path can be saved on it.
        NoticeMsg noticeMsg = new Select().from(NoticeMsg.class).where("Id=?", Long.valueOf(fileMsgItem.getId())).executeSingle();

        // Example: a response "abc/x.pdf||x.pdf||2048" stores abc/x.pdf as the file path and sets
        // the URI to the base URL plus postdata/abc/x.pdf.
        String[] msgs = response.split("\\|\\|");
        if (msgs.length > 1) {
            if (noticeMsg != null) {
                noticeMsg.setFilePath(msgs[0]);
                fileMsgItem.setFileUri(msgs[0]);
                noticeMsg.save();
            }

            String sendBody = response;

            // This full URI replaces the bare path set a few lines above on the same item.
            String uri = MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", msgs[0]);

            fileMsgItem.setFileUri(uri);

            // 发送文件消息
            int id = new Long(fileMsgItem.getId()).intValue();
            // The sender id and name come from the current account; the message id is a new
            // time-based UUID, unlike resendMsg, which reuses the stored id.
            PersonModel account = MyApp.getInstance().getAccount();

            Method.FontInfo fontInfo = new Method.FontInfo();
            fontInfo.fontColor = 0;
            fontInfo.szFontType = "";
            final byte[] msg = SendRequest.MultipleUsersMessage2(account.getUserid(), account.getName(),
                    Method.MessageType.MessageType_File, sendBody, fontInfo, fileMsgItem.getTargets(), TimeBasedUUIDGenerator
                            .generateId().toString());
            // The tracker is told about the message using the item id narrowed to int, its create
            // time and 1.
            MessageTracker.getInstance().trackMsg(String.valueOf(id), fileMsgItem.getCreateTime(), 1);
            // The send runs on the app executor so the network call stays off the calling thread.
            MyApp.getInstance().getExcutorService().submit(new Runnable() {
                @Override
                public void run() {
                    PushSDK.getInstance().sendData(getContext(), msg);
                }
            });
            // Each target's conversation summary is saved as the bracketed file_info string, and
            // the zwtx_action_load broadcast asks listeners to reload.
            ConversationPojo.saveBatch(fileMsgItem.getTargets(), "["
                    + MyApp.getContext().getResources().getString(cn.com.quarelor.spbook.R.string.file_info) + "]");
            context.sendBroadcast(new Intent("zwtx_action_load"));

        }

    }

    /**
     * Removes the adapter only from the download manager; the upload listener set in the
     * constructor stays registered.
     */
    @Override
    public void onDestory() {
        FileDownloadManager mg = FileDownloadManager.getInstance();
        mg.removeListener(this);
    }

    /**
     * Union of the fields used by every layout; each newView branch fills only its own subset and
     * leaves the rest null.
     */
    private static class ViewHolder {
        public View frame;
        public View frameView;
        public TextView fileNameView;
        public TextView fileSizeView;
        public TextView downloadView;
        public LineProgress progressView;
        public ImageView fileIconView;
        public View play;
        public View mainView;
        public TextViewEx textView;
        public ImageView imgView;
        public SimpleDraweeView imagVideo;
        public ImageView voiceView;
        public TextView msgView;
        // 合并转发消息
        public TextView mergemsgtitle;
        public TextView mergemsgbottom;
        public TextView timeView;
        public ImageView iv_resend;
    }

    /**
     * Shows a two-item dialog: index 0 opens ForwardActivity in forward mode with the message, and
     * any other index deletes it.
     */
    protected void forward(final NoticeMsg sendMsg) {
        TwDialogBuilder dialogBuilder = new TwDialogBuilder(mContext);
        dialogBuilder.setItems(new String[] {
                MyApp.getContext().getResources().getString(cn.com.quarelor.spbook.R.string.forward),
                MyApp.getContext().getResources().getString(cn.com.quarelor.spbook.R.string.delete) },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            Intent intent = new Intent(mContext, ForwardActivity.class);
                            intent.putExtra("model", "forward");
                            intent.putExtra("msg", sendMsg);
                            mContext.startActivity(intent);
                        } else {
                            deleteItem(sendMsg);
                        }

                    }
                }).create().show();
    }

    /**
     * Routes by view id: the text view gets a copy, forward and delete dialog built from the
     * message_action array, while the main view and image open the forward or delete dialog.
     * Returning true consumes every long press, so no click fires after it.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case android.support.v4.R.id.text:
                final NoticeMsg noticeMsg = (NoticeMsg) view.getTag();
                TwDialogBuilder dialogBuilder = new TwDialogBuilder(mContext);
                dialogBuilder.setItems(mContext.getResources().getStringArray(cn.com.quarelor.spbook.R.array.message_action),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Index 0 copies the message content, 1 forwards it and 2 deletes
                                // it; any other index does nothing.
                                if (which == 0) {
                                    // 实现复制
                                    ClipboardManager clipboard = (ClipboardManager) mContext
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboard.setText(noticeMsg.getContent());
                                } else if (which == 1) {
                                    Intent intent = new Intent(mContext, ForwardActivity.class);
                                    intent.putExtra("model", "forward");
                                    intent.putExtra("msg", noticeMsg);
                                    mContext.startActivity(intent);
                                } else if (which == 2) {
                                    deleteItem(noticeMsg);
                                }
                            }
                        }).create().show();
                break;
            case cn.com.quarelor.spbook.R.id.main:
                forward((NoticeMsg) view.getTag());
                break;
            case cn.com.quarelor.spbook.R.id.img:
                forward((NoticeMsg) view.getTag());
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Deletes the message from storage and from the list, then updates the parent NoticeList's
     * last-message summary from whatever is now the last row. An empty list leaves the summary
     * empty. The order matters: the summary is computed after removal, so it describes the new
     * last message.
     */
    private void deleteItem(NoticeMsg noticeMsg) {
        new Delete().from(NoticeMsg.class).where("Id=?", noticeMsg.getId()).execute();
        dataList.remove(noticeMsg);

        // The parent list is found by the message's nid, compared as a string against Id.
        NoticeList noticeList = new Select().from(NoticeList.class).where("Id=?", String.valueOf(noticeMsg.getNid()))
                .executeSingle();
        if (noticeList != null) {
            if (getCount() <= 0) {
                noticeList.setLastMsg("");
                noticeList.save();
            } else {
                // Known types get a fixed summary string; any other type, a merge message
                // included, uses its raw content.
                NoticeMsg lastMsgCache = getItem(getCount() - 1);
                if (lastMsgCache.getMsgType() == 1) {
                    noticeList.setLastMsg(MyApp.getContext().getResources()
                            .getString(cn.com.quarelor.spbook.R.string.mimage));
                } else if (lastMsgCache.getMsgType() == 99) {
                    noticeList.setLastMsg("表情信息");
                } else if (lastMsgCache.getMsgType() == 59) {
                    noticeList.setLastMsg("签到信息");
                } else if (lastMsgCache.getMsgType() == 2) {
                    noticeList.setLastMsg(MyApp.getContext().getResources()
                            .getString(cn.com.quarelor.spbook.R.string.maudio));
                } else if (lastMsgCache.getMsgType() == 5) {
                    noticeList.setLastMsg(MyApp.getContext().getResources()
                            .getString(cn.com.quarelor.spbook.R.string.mvideo));
                } else if (lastMsgCache.getMsgType() == 3) {
                    noticeList.setLastMsg(MyApp.getContext().getResources()
                            .getString(cn.com.quarelor.spbook.R.string.mfile));
                } else {
                    noticeList.setLastMsg(lastMsgCache.getContent());
                }

                noticeList.save();
            }

        }

        // Refreshes this list, then broadcasts so the notice list screen reloads its summaries.
        notifyDataSetChanged();
        mContext.sendBroadcast(new Intent("zwtx_action_refersh_noticelist"));

    }

    /**
     * Dispatches taps by view id: the main view plays a voice record or opens merged details, the
     * frame opens or downloads a file, and the resend icon asks for confirmation before resending.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case cn.com.quarelor.spbook.R.id.main:
                final NoticeMsg item = (NoticeMsg) view.getTag();
                // For a record, a fresh animation drawable goes into the tapped row's voice icon,
                // and the file name is the second "/" segment of the file path, e.g. voice/a.amr
                // gives a.amr.
                if (item.getMsgType() == 2) {
                    ImageView viewNeedChange = (ImageView) view.findViewById(cn.com.quarelor.spbook.R.id.msg_friend_voice);
                    AnimationDrawable anim = (AnimationDrawable) mContext.getResources().getDrawable(
                            cn.com.quarelor.spbook.R.drawable.left_voice);
                    viewNeedChange.setImageDrawable(anim);
                    MediaPlayService.getInstance().palyRecord(
                            viewNeedChange,
                            anim,
                            true,
                            recorderLoader.getRecordFile((item.getFilePath().split("/"))[1]));
                } else if (item.getMsgType() == 11) {
                    // Passes the whole merged content, so the details screen receives the title,
                    // the id list and the rest.
                    Intent intent = new Intent(mContext, MergedDetailsActivity.class);
                    intent.putExtra("mergedcontent", item.getContent());
                    mContext.startActivity(intent);
                }
                break;
            case cn.com.quarelor.spbook.R.id.frame:
                final NoticeMsg item2 = (NoticeMsg) view.getTag();
                try {
                    final FileMsgItem fileItem = hashMap.get(item2.mId);
                    // A local file that exists is opened directly, with its name taken from the
                    // first "||" part of the content. If it is missing, it is downloaded again and
                    // the list refreshes 500 ms later to show progress.
                    if (!TextUtils.isEmpty(fileItem.getLocalFile())) {
                        File file = new File(fileItem.getLocalFile());
                        if (file.exists()) {
                            UtilsHelper.openFile(mContext, item2.getContent().split("\\|\\|")[0], file);
                        } else {
                            FileDownloadManager mg = FileDownloadManager.getInstance();

                            mg.toDownload(fileItem, "0");
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            }, 500);
                        }
                    } else {
                        // Without a local file, a finished download opens from the download
                        // directory under the file name; otherwise a download starts with the same
                        // delayed refresh.
                        if (fileItem.isDownload()) {
                            String fileName = fileItem.getFileName();
                            UtilsHelper.openFile(getContext(), fileItem.getFileName(), new File(FileDownloadManager
                                    .getInstance().getBaseFile(), fileName));
                        } else {
                            FileDownloadManager mg = FileDownloadManager.getInstance();
                            mg.toDownload(fileItem, "0");
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            }, 500);
                        }
                    }

                } catch (Exception e) {

                }

                break;
            case cn.com.quarelor.spbook.R.id.iv_resend:
                TwDialogBuilder builder = new TwDialogBuilder(mContext);
                // The confirm button resends the message tagged on the resend icon at the time of
                // the tap.
                builder.setTitle(cn.com.quarelor.spbook.R.string.attention).setMessage(cn.com.quarelor.spbook.R.string.resend_tip)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final NoticeMsg noticeMsg = (NoticeMsg) view.getTag();
                                resendMsg(noticeMsg);
                            }
                        }).setNegativeButton(cn.com.quarelor.spbook.R.string.cancel, null).create().show();
                break;
        }
    }

    /**
     * The player gets the content as the message and the file path as the video URL.
     */
    private void playActivity(NoticeMsg item) {
        final VideoMsgItem itemVideo = new VideoMsgItem();
        itemVideo.setMsg(item.getContent());
        itemVideo.setVideoUrl(item.getFilePath());
        Intent i = new Intent(mContext, VideoPlaybackActivity.class);
        i.putExtra("video_msg", itemVideo);
        mContext.startActivity(i);
    }

    /**
     * 消息重发
     */
    private void resendMsg(final NoticeMsg noticeMsg) {
        // The parent notice is looked up by the message's nid and the current user's id, and its
        // tids JSON array gives the targets, e.g. ["u1","u2"] gives u1 and u2.
        PersonModel account = MyApp.getInstance().getAccount();
        NoticeList targetNotice = new Select().from(NoticeList.class).where("id = ? and pid = ?", Long.valueOf(noticeMsg.getNid()), account.getUserid()).executeSingle();
        String tids = targetNotice.getTids();
        Method.StrList targets = new Method.StrList();
        //将tids转为StrList
        try {
            JSONArray jsonArray = new JSONArray(tids);
            for (int i = 0; i < jsonArray.length(); i++) {
                targets.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            // A parse failure is logged, and the send goes ahead with whatever targets were added
            // before it failed.
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        // Known msgTypes map to their message type; any other, plain images and merge messages
        // included, is sent as MessageType_Image.
        Method.MessageType messageType;
        if (noticeMsg.getMsgType() == 0) {
            messageType = Method.MessageType.MessageType_Text;
        } else if (noticeMsg.getMsgType() == 59) {
            messageType = Method.MessageType.MessageType_Signed;
        } else if (noticeMsg.getMsgType() == 2) {
            messageType = Method.MessageType.MessageType_Sound;
        } else if (noticeMsg.getMsgType() == 5) {
            messageType = Method.MessageType.MessageType_MicroVideo;
        } else if (noticeMsg.getMsgType() == 3) {
            messageType = Method.MessageType.MessageType_File;
        } else if (noticeMsg.getMsgType() == 99) {
            messageType = Method.MessageType.MessageType_Face;
        } else {
            messageType = Method.MessageType.MessageType_Image;
        }
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = "";
        fontInfo.fontColor = 0;
        // The stored message id is used as the message id rather than a newly generated one. The
        // result lands in the msgBody field, and the runnable sends the body built by this call.
        msgBody = SendRequest.MultipleUsersMessage2(
                account.getUserid(),
                account.getName(),
                messageType,
                noticeMsg.getSendBody(),
                fontInfo,
                targets,
                "" + noticeMsg.getId());
        final byte[] body = msgBody;
        // Only a body longer than one byte is sent; otherwise the resend does nothing.
        if (msgBody != null && msgBody.length > 1) {

            MyApp.getInstance().getExcutorService().submit(new Runnable() {
                @Override
                public void run() {

                    PushSDK.getInstance().sendData(mContext, body);
                    // After the send on the executor thread, the broadcast asks the current
                    // message screen to refresh.
                    Intent intent = new Intent("zwtx_action_refersh_current_msg");
                    MyApp.getContext().sendBroadcast(intent);
                }
            });
        }
    }

}
