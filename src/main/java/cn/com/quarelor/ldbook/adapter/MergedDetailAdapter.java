/*
 * Renders the rows of a merged (forwarded) chat bundle, choosing one of five inflated layouts by
 * view type and filling it for each message kind. newView inflates the layout and caches its
 * widgets in a MsgHolder stored as the view's tag. bindView reads that holder back and fills it,
 * so both methods must group the view types the same way. Every bubble row passes through
 * showChatItem, which puts the logged-in account's own messages on the right and everyone else's
 * on the left. File rows hand their progress bar and label to the singleton upload and download
 * managers, which this adapter registers with when it is constructed.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.FileDownloadListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.loader.FileUploadListener;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.spbook.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergedDetailAdapter extends BaseChatAdapter implements FileDownloadListener, FileUploadListener {

    /**
     * Keyed by file URI. A file row whose URI is a key here is drawn as expired in bindView
     * instead of being handed to the download manager.
     */
    private Map<String, Boolean> hashMap = new HashMap<String, Boolean>();

    /**
     * Registers this instance with the singleton download and upload managers so that their file
     * callbacks reach this adapter.
     */
    public MergedDetailAdapter(Context context,
                               List<MessagePojo> messContext, String person) {
        super(context, messContext, person);
        FileDownloadManager.getInstance().setListener(this);
        FileUploadManager.getInstance().setListener(this);
    }

    /**
     * Appends the row and its source message together, so that index i of dataList and index i of
     * source always describe the same message.
     */
    @Override
    public void addItem(ItemRow row, MessagePojo p) {
        dataList.add(row);
        source.add(p);
    }

    /**
     * Keeps dataList and source aligned in the same way as the two-argument overload.
     */
    @Override
    public void addItem(ItemRow row, String sendTo, MessagePojo p) {
        dataList.add(row);
        source.add(p);
    }

    @Override
    public void removeItem(ItemRow row) {

    }

    /**
     * Inflates the layout for the row's view type and caches its child views in a MsgHolder tag.
     * Each branch fills only the holder fields its own layout has, and the rest stay null, which
     * is why showChatItem checks msgView before using it.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View v;
        int itemViewType = getItemViewType(position);
        // 0: time row, 7: fraction row
        if (itemViewType == 0 || itemViewType == 7) {
            v = LayoutInflater.from(context).inflate(R.layout.time_row, null);
            MsgHolder holder = new MsgHolder();
            holder.titleView = (TextView) v.findViewById(android.support.v4.R.id.title);
            v.setTag(holder);
        } else if (itemViewType == 3 ||
                itemViewType == 4 ||
                itemViewType == 5 ||
                itemViewType == 11) {
            // image, map, video and usbkey rows share the image layout
            v = LayoutInflater.from(context).inflate(R.layout.img_msg_row_merged, null);
            MsgHolder holder = new MsgHolder();
            holder.leftHead = (ImageView) v.findViewById(R.id.button1);
            holder.rightHead = (ImageView) v.findViewById(R.id.button2);
            holder.imgView = (ImageView) v.findViewById(R.id.img);
            holder.frame = v.findViewById(R.id.frame);
            holder.iv_resend = (ImageView) v.findViewById(R.id.iv_resend);
            holder.mainView = (LinearLayout) v.findViewById(R.id.main);
            holder.nameView = (TextView) v.findViewById(R.id.name);
            v.setTag(holder);
        } else if (itemViewType == 6) {
            // file row
            v = LayoutInflater.from(context).inflate(R.layout.file_msg_row_merged, null);
            MsgHolder holder = new MsgHolder();
            holder.mainView = (LinearLayout) v.findViewById(R.id.main);
            holder.leftHead = (ImageView) v.findViewById(R.id.button1);
            holder.rightHead = (ImageView) v.findViewById(R.id.button2);
            holder.imgView = (ImageView) v.findViewById(R.id.img);
            holder.iv_resend = (ImageView) v.findViewById(R.id.iv_resend);
            holder.frame = v.findViewById(R.id.frame);
            holder.progressView = (LineProgress) v.findViewById(R.id.progress);
            holder.downloadView = (TextView) v.findViewById(R.id.download);
            holder.fileIconView = (ImageView) v.findViewById(android.support.v4.R.id.icon);
            holder.fileNameView = (TextView) v.findViewById(android.support.v4.R.id.title);
            holder.fileSizeView = (TextView) v.findViewById(R.id.subTitle);
            holder.nameView = (TextView) v.findViewById(R.id.name);
            v.setTag(holder);
        } else if (itemViewType == 8) {
            // merged (forwarded) messages row
            v = LayoutInflater.from(context).inflate(R.layout.merge_msg_row_merged, null);
            MsgHolder holder = new MsgHolder();
            holder.mainView = (LinearLayout) v.findViewById(R.id.main);
            holder.leftHead = (ImageView) v.findViewById(R.id.button1);
            holder.rightHead = (ImageView) v.findViewById(R.id.button2);
            holder.iv_resend = (ImageView) v.findViewById(R.id.iv_resend);
            holder.frame = v.findViewById(R.id.frame);
            holder.mergemsgtitle = (TextView) v.findViewById(R.id.mergemsg_title);
            holder.mergemsgbottom = (TextView) v.findViewById(R.id.mergemsg_bottom);
            holder.nameView = (TextView) v.findViewById(R.id.name);
            v.setTag(holder);
        } else {
            // Every type not matched above, including voice type 2 and plain text, uses the text
            // layout. This is the only layout that sets msgView and the two voice icons.
            v = LayoutInflater.from(context).inflate(R.layout.msg_row_merged, null);
            MsgHolder holder = new MsgHolder();
            holder.mainView = (LinearLayout) v.findViewById(R.id.main);
            holder.leftHead = (ImageView) v.findViewById(R.id.button1);
            holder.rightHead = (ImageView) v.findViewById(R.id.button2);

            holder.msgView = (TextViewEx) v.findViewById(R.id.msg);
            holder.frame = v.findViewById(R.id.frame);
            holder.iv_resend = (ImageView) v.findViewById(R.id.iv_resend);

            holder.voiceFriend = (ImageView) v.findViewById(R.id.msg_friend_voice);
            holder.voiceUser = (ImageView) v.findViewById(R.id.msg_user_voice);
            holder.nameView = (TextView) v.findViewById(R.id.name);
            v.setTag(holder);
        }
        return v;
    }

    @Override
    protected void bindView(View v, Context context, int position) {

        // The type read here must map to the same layout that newView inflated; otherwise the
        // holder fields used below would be null.
        int itemViewType = getItemViewType(position);
        final MsgHolder holder = (MsgHolder) v.getTag();

        // Time rows show getTime() in the title, and a null item leaves whatever text the view
        // already had.
        if (itemViewType == 0) {
            ItemRow row = getItem(position);
            if (row != null) {
                holder.titleView.setText(row.getTime());
            }
        } else if (itemViewType == 7) {
            // Fraction rows must hold a SimpleMsgItem, whose message text goes into the time
            // layout's title.
            SimpleMsgItem row = (SimpleMsgItem) getItem(position);
            holder.titleView.setText(row.getMsg());
        } else if (itemViewType == 3 ||
                itemViewType == 11) {
            // Image and usbkey rows reset the image view to wrap content and centre the picture
            // without scaling on every bind, so the loaded image shows at its own size.
            LinearLayout.LayoutParams wlp = (LinearLayout.LayoutParams) holder.imgView.getLayoutParams();
            wlp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            wlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            holder.imgView.setLayoutParams(wlp);
            holder.imgView.setScaleType(ImageView.ScaleType.CENTER);
            final ImageMsgItem rowMap = (ImageMsgItem) getItem(position);
            // The frame's tag carries the list position, so code that receives the frame can map
            // it back to this row.
            holder.frame.setTag(position);
            showChatItem(rowMap.getSpeckId(), holder, rowMap);
            imageLoader.uploadImage(rowMap, holder.imgView, "", 0);
        } else if (itemViewType == 4) {
            LinearLayout.LayoutParams wlp = (LinearLayout.LayoutParams) holder.imgView.getLayoutParams();
            // Map rows use a fixed 200 x 120 dp box. The 450*270 image requested below has the
            // same 5:3 ratio, so it fills the box evenly.
            wlp.width = DisplayUtil.dip2px(200);
            wlp.height = DisplayUtil.dip2px(120);
            holder.imgView.setLayoutParams(wlp);

            final MapMsgItem rowMap = (MapMsgItem) getItem(position);
            holder.frame.setTag(position);
            showChatItem(rowMap.getSpeckId(), holder, rowMap);
            // Builds a static map request that places a marker at the message text and uses zoom
            // 17 and size 450*270, then loads the result into the image view.
            StringBuilder sb = new StringBuilder("http://restapi.amap.com/v3/staticmap?markers=mid,,:");
            sb.append(rowMap.getMsg())
                    .append("&key=YOUR_AMAP_KEY")
                    .append("&zoom=17")
                    .append("&size=450*270");
            imageLoader.DisplayMapImage(sb.toString(), holder.imgView);

        } else if (itemViewType == 5) {
            LinearLayout.LayoutParams wlp = (LinearLayout.LayoutParams) holder.imgView.getLayoutParams();
            wlp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            wlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            holder.imgView.setLayoutParams(wlp);

            final VideoMsgItem rowMap = (VideoMsgItem) getItem(position);
            holder.frame.setTag(position);
            showChatItem(rowMap.getSpeckId(), holder, rowMap);
            imageLoader.uploadVideo(rowMap, holder.imgView, "");
        } else if (itemViewType == 6) {
            final FileMsgItem sendMsg = (FileMsgItem) getItem(position);
            holder.frame.setTag(position);
            showChatItem(sendMsg.getSpeckId(), holder, sendMsg);
            // The icon is chosen from the file name, while the visible title comes from getMsg().
            holder.fileIconView.setImageResource(FileUtil.getFileDrawable(sendMsg.getFileName()));
            holder.fileNameView.setText(sendMsg.getMsg());
            holder.fileSizeView.setText(FileUtil.getFileLengthString(sendMsg.getFileSize()));

            // Gives the bar the full file size, so that byte counts reported later by the managers
            // can be drawn against it.
            holder.progressView.setTotalSize(sendMsg.getFileSize());

            // Own files whose URI starts with "||" take the upload path. With uploadFlag set, the
            // upload starts and draws into progressView; otherwise the resend button is shown with
            // the message as its tag. This runs after showChatItem, so it overrides the resend
            // visibility set there.
            if (sendMsg.getIsSend() && sendMsg.getFileUri().startsWith("||")) {
                if (sendMsg.isUploadFlag()) {
                    holder.iv_resend.setVisibility(View.GONE);
                    FileUploadManager.getInstance().uploadFile(sendMsg, holder.progressView);
                } else {
                    holder.iv_resend.setVisibility(View.VISIBLE);
                    holder.iv_resend.setTag(sendMsg);
                    holder.progressView.setVisibility(View.INVISIBLE);
                }
                holder.downloadView.setVisibility(View.GONE);
                // White text matches the right-hand bubble that showChatItem uses for own
                // messages.
                holder.fileNameView.setTextColor(getContext().getResources().getColor(cn.com.quarelor.oa.R.color.white));
                holder.fileSizeView.setTextColor(getContext().getResources().getColor(cn.com.quarelor.oa.R.color.white));
            } else {
                holder.downloadView.setVisibility(View.VISIBLE);

                // All other file rows show the download label. A URI found in hashMap gets the
                // expired text in gray and no progress bar.
                if (hashMap.containsKey(sendMsg.getFileUri())) {
                    holder.downloadView.setText(R.string.expired);
                    holder.progressView.setVisibility(View.INVISIBLE);
                    holder.downloadView.setTextColor(getContext().getResources().getColor(R.color.gray));
                } else {
                    // Own files that did not take the upload path are also drawn in white text, to
                    // match their bubble.
                    if (sendMsg.getIsSend()) {
                        holder.downloadView.setTextColor(getContext().getResources().getColor(cn.com.quarelor.oa.R.color.white));
                        holder.fileNameView.setTextColor(getContext().getResources().getColor(cn.com.quarelor.oa.R.color.white));
                        holder.fileSizeView.setTextColor(getContext().getResources().getColor(cn.com.quarelor.oa.R.color.white));
                        // For own files, an existing local copy means there is nothing to fetch,
                        // so the bar is hidden. Without one, the download manager receives the bar
                        // and label to fill. In both cases the label is then set to the sent text.
                        if (!TextUtils.isEmpty(sendMsg.getLocalFile()) && new File(sendMsg.getLocalFile()).exists()) {
                            holder.progressView.setVisibility(View.INVISIBLE);
                        } else {
                            holder.progressView.setVisibility(View.VISIBLE);
                            FileDownloadManager.getInstance().display(holder.progressView, holder.downloadView, sendMsg, "0");
                        }
                        holder.downloadView.setText(R.string.sended);
                    } else {
                        // Files from others always go to the download manager, drawn in the
                        // colours used for the left-hand bubble.
                        holder.fileSizeView.setTextColor(getContext().getResources().getColor(R.color.gray));
                        holder.downloadView.setTextColor(getContext().getResources().getColor(R.color.color_file_button));
                        holder.fileNameView.setTextColor(getContext().getResources().getColor(R.color.person_name));
                        holder.progressView.setVisibility(View.VISIBLE);
                        FileDownloadManager.getInstance().display(holder.progressView, holder.downloadView, sendMsg, "0");
                    }
                }
            }
        } else if (itemViewType == 8) {
            final MergeMsgItem sendMsg = (MergeMsgItem) getItem(position);
            holder.frame.setTag(position);

            showChatItem(sendMsg.getSpeckId(), holder, sendMsg);

            String msg = sendMsg.getMsg();
            // The bundle text is "||"-separated: field 0 is the title and field 2 is a
            // ";"-separated list of message ids. For example, "Chat||x||a;b;c" gives a count of 3.
            // split drops trailing empty fields, so "t||x||" yields only 2 parts; the texts are
            // then cleared.
            String[] chat = msg.split("\\|\\|");
            if (chat != null && chat.length > 2) {
                // Both texts are set back to black on every bind, so a reused view starts from the
                // same colours.
                holder.mergemsgtitle.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.mergemsgbottom.setTextColor(mContext.getResources().getColor(R.color.black));
                String[] msgids = chat[2].split(";");
                // 共xx条转发消息
                String look = MyApp.getContext().getResources().getString(R.string.look);
                String forward_msg = MyApp.getContext().getResources().getString(R.string.forward_msg);
                // For three ids this joins the look text, then 3, then the forward_msg text, with
                // no spaces added between them.
                String title2 = look + msgids.length + forward_msg;
                holder.mergemsgtitle.setText(chat[0]);
                holder.mergemsgbottom.setText(title2);

            } else {
                // Clearing both texts stops a reused view from keeping the previous bundle's title
                // and count.
                holder.mergemsgtitle.setText("");
                holder.mergemsgbottom.setText("");
            }
        } else {

            // Text, voice and any other unlisted type are read as SimpleMsgItem, so every item
            // reaching this branch must be one.
            final SimpleMsgItem sendMsg = (SimpleMsgItem) getItem(position);
            holder.frame.setTag(position);

            // 2: voice row
            if (itemViewType == 2) {
                // Voice rows must be RecordMsgItem. The record is loaded into voiceUser for either
                // side, and then only the icon for the message's side is shown.
                recorderLoader.loadRecord(((RecordMsgItem)sendMsg).getRecordFilePath(), holder.voiceUser, sendMsg.getSendTo());
                if (sendMsg.getIsSend()) {
                    holder.voiceUser.setVisibility(View.VISIBLE);
                    holder.voiceFriend.setVisibility(View.GONE);
                } else {
                    holder.voiceUser.setVisibility(View.GONE);
                    holder.voiceFriend.setVisibility(View.VISIBLE);
                }
            } else {
                // Rows that are not voice hide both icons, so no voice icon appears on them.
                holder.voiceUser.setVisibility(View.GONE);
                holder.voiceFriend.setVisibility(View.GONE);
            }
            // showChatItem sets the text colour for the side before the message text is filled in.
            showChatItem(sendMsg.getSpeckId(), holder, sendMsg);
            holder.msgView.setGifText(sendMsg.getMsg());
        }

    }

    @Override
    public void downloadSuccess(FileMsgItem item) {

    }

    @Override
    public void downloadFail(FileMsgItem item) {
    }

    @Override
    public void setProgress(FileMsgItem item, long progress) {
    }


    @Override
    public void uploadProgress(FileMsgItem item, long progress, long total) {
    }

    @Override
    public void uploadSuccess(FileMsgItem item) {

    }

    @Override
    public void uploadFail(FileMsgItem item) {

    }

    @Override
    public void uploadEnd(FileMsgItem item, String sendPid) {
    }

    /**
     * Compares the speaker id with the logged-in account's user id. A match puts the bubble on the
     * right with the account avatar and shows the resend button only when row.isSuccess() is
     * false. Any other id goes on the left with getOtherIcon() and no resend button. spid must not
     * be null, because equals is called on it. The name comes from the persons cache by spid and
     * is set to empty when missing, so old text does not linger.
     */
    private void showChatItem(String spid, MsgHolder holder, ItemRow row) {
        // 根据发送者
        if (spid.equals(MyApp.getInstance().getAccount().getUserid())) {
            // Own messages make the left avatar INVISIBLE, which keeps its space, and show the
            // right one.
            holder.leftHead.setVisibility(View.INVISIBLE);
            holder.rightHead.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            if (IMCache.getInstance().getPersonsCache().containsKey(spid)) {
                PersonPojo person = IMCache.getInstance().getPersonsCache().get(spid);
                holder.nameView.setText(person.getName());
            } else {
                holder.nameView.setText("");
            }
            // An empty account icon falls back to the bundled people_icon drawable.
            if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())) {
                AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.rightHead);
            } else {
                AvatarUtil.displayAvatar(MyApp.getInstance().getAccount().getIcon(), holder.rightHead);
            }
            holder.mainView.setGravity(Gravity.RIGHT);
            holder.frame.setBackgroundResource(R.drawable.aio_user_bg);
            if (row.isSuccess()) {
                holder.iv_resend.setVisibility(View.GONE);
            } else {
                holder.iv_resend.setVisibility(View.VISIBLE);
                holder.iv_resend.setTag(row);
            }
            // Only the text layout sets msgView, so the other row types skip the colour change.
            if (holder.msgView != null) {
                holder.msgView.setTextColor(mContext.getResources().getColor(cn.com.quarelor.oa.R.color.white));
            }
        } else {
            // Messages from others are left-aligned on the friend background, and their resend
            // button is always hidden.
            holder.mainView.setGravity(Gravity.LEFT);
            holder.frame.setBackgroundResource(R.drawable.aio_friend_bg);
            holder.iv_resend.setVisibility(View.GONE);
            holder.leftHead.setVisibility(View.VISIBLE);
            holder.rightHead.setVisibility(View.INVISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);

            if (IMCache.getInstance().getPersonsCache().containsKey(spid)) {
                PersonPojo person = IMCache.getInstance().getPersonsCache().get(spid);
                holder.nameView.setText(person.getName());
            } else {
                holder.nameView.setText("");
            }
            if (TextUtils.isEmpty(getOtherIcon())) {
                AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.leftHead);
            } else {
                AvatarUtil.displayAvatar(getOtherIcon(), holder.leftHead);
            }
            if (holder.msgView != null) {
                holder.msgView.setTextColor(mContext.getResources().getColor(R.color.person_name));
            }
        }
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Widget cache for one row. Which fields are set depends on the layout newView chose, and the
     * unset ones are null.
     */
    public static class MsgHolder {
        TextView titleView, nameView, mergemsgtitle, mergemsgbottom, fileNameView, fileSizeView, downloadView;
        ImageView leftHead, rightHead, voiceUser, voiceFriend, imgView, iv_resend, fileIconView;
        TextViewEx msgView;
        View frame;
        LinearLayout mainView;
        LineProgress progressView;
    }
}
