/*
 * Renders a one-to-one chat as a scrolling list and carries out what the user does on its rows.
 * Display rows live in dataList and their MessagePojo records in source; newView inflates a layout
 * and a MsgHolder per view type, and bindView fills it from the row at that position, with time
 * headers, notices, text, voice, images, files, maps, video and merged messages each taking their
 * own branch. Clicks and long clicks on row views all come back to this adapter, which reads a
 * position or an item from the view's tag to open media, start downloads, confirm resends or show
 * a popup of copy, forward, SMS, recall and favourite actions. As listener of the file download
 * and upload managers it receives transfer callbacks, moves them to mHandler's thread, sends tip
 * or file messages through PushSDK and redraws the list. hashMap is the shared record of file URIs
 * found expired, written by beginDownload and read by bindView.
 */
package cn.com.quarelor.ldbook.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.ChatEmojiMangeActivity;
import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.GifViewActivity;
import cn.com.quarelor.ldbook.ImageViewPagerActivity;
import cn.com.quarelor.ldbook.MergedDetailsActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.RefreshConverEvent;
import cn.com.quarelor.ldbook.event.StartMoreActionActivityEvent;
import cn.com.quarelor.ldbook.loader.FileDownloadListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.loader.FileUploadListener;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.MapLoaderPro;
import cn.com.quarelor.ldbook.loader.VideoLoaderPro;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmojiFavPojo;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.EmojiEvent;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天
 */
public class ChatAdapter extends BaseChatAdapter implements FileDownloadListener, FileUploadListener {

    /**
     * Holds the stored flag that sendDownloadSuccessMsg reads by name; only while that flag is
     * false is a download tip saved locally, broadcast and sent.
     */
    NameKeyStorage nks = new NameKeyStorage();
    /**
     * Paths handed to the image pager on a non-gif image click. It is cleared and rebuilt from
     * every message in source on each such click, so it never carries entries from an earlier
     * click.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Nickname of the chat partner, looked up in the constructor. showChatItem draws it as a text
     * avatar on received rows when the partner has no icon.
     */
    public String name = "";

    /**
     * Built on the UI thread in sendDownloadSuccessMsg, which hands a copy to its executor runnable.
     */
    byte[] successMsgBody = null;

    /**
     * Filled by resendMsg, whose executor runnable sends a copy taken before it is queued. The recall handlers and uploadEnd use
     * their own local variables of the same name.
     */
    byte[] msgBody = null;

    Handler myHandler;

    /**
     * Sets up the adapter for a one-to-one chat with personId. It creates the expired-URI map
     * before any file row can be bound, and registers this adapter with the shared download and
     * upload managers so their transfer callbacks arrive here; onDestory later removes it from the
     * download manager.
     */
    public ChatAdapter(Context context, List<MessagePojo> source, String personId, Handler myHandler) {
        super(context, source, personId);
        this.myHandler = myHandler;
        // With isChannel false, the more-actions entry in toForword takes the partner id from
        // getSendTo rather than getSpeckId, and mChatType 0 is the chat type that event and the
        // merged-detail screen receive.
        isChannel = false;
        mChatType = 0;
        // bindView calls containsKey on this map for every file row, so it has to exist before the
        // first bind.
        hashMap = new HashMap<>();
        FileDownloadManager.getInstance().setListener(this);
        FileUploadManager.getInstance().setListener(this);
        name = IMCache.getInstance().getNickName(personId);
    }


    /**
     * Appends the row to dataList for display and the message to source, which deleteSource and
     * the image pager list in onClick work from. No sorting and no time header are added here.
     */
    @Override
    public void addItem(ItemRow row, MessagePojo message) {
        this.dataList.add(row);
        this.source.add(message);
    }

    /**
     * Same effect as the two-argument form: the row goes to dataList and pojo to source.
     */
    @Override
    public void addItem(ItemRow row, String text, MessagePojo pojo) {
        this.dataList.add(row);
        this.source.add(pojo);
    }

    /**
     * The list is scanned from the end for the first row with the same id. If the row directly
     * above it is not a message, such as a time header, and no message follows the removed row,
     * that row is removed too. For example, [time, msgA] with msgA removed becomes empty.
     */
    @Override
    public void removeItem(ItemRow row) {
        // Scanning from the end finds the last row with this id, and the neighbour check below
        // looks around that row.
        for (int i = dataList.size() - 1; i >= 0; i--) {
            if (row.getId() == dataList.get(i).getId()) {
                // The guard keeps i - 1 in range; a matched first row has nothing above it to
                // drop.
                if (i > 0) {
                    // 判断上面的数据
                    ItemRow upItem = dataList.get(i - 1);
                    // The row above goes only when it is not a message and the removed row is
                    // either last or followed by another non-message row. In [time1, msgA, time2,
                    // msgB], removing msgA drops time1 too, since time2 follows it; removing msgA
                    // from [time1, msgA, msgB] leaves time1 in place because msgB follows.
                    if (!(upItem instanceof SimpleMsgItem) && (i + 1 >= dataList.size()
                            || !(dataList.get(i + 1) instanceof SimpleMsgItem))) {
                        dataList.remove(upItem);
                    }
                }
                // Only the first match from the end is examined.
                break;
            }
        }
        // This removal is by object equality, apart from the id match above; the message is then
        // dropped from source by id so the displayed row and its record go together.
        dataList.remove(row);
        deleteSource(row.getId());
        // One refresh covers both list changes.
        notifyDataSetChanged();
    }


    /**
     * Applies the side-specific parts of a message row: which avatar shows and what it displays,
     * bubble gravity and background, the resend button and the text colour. isSend true lays the
     * row out on the right as the user's own, false on the left as the partner's. type is the view
     * type from bindView; it picks the frame background and the video play-icon margin.
     */
    private void showChatItem(boolean isSend, MsgHolder holder, SimpleMsgItem row, int type) {
        if (isSend) {
            // 设置显示右边头像
            holder.leftHead.setVisibility(View.INVISIBLE);
            holder.rightHead.setVisibility(View.VISIBLE);

            // A message whose sendTo is the user's own id belongs to a chat with the user's other
            // device, so a fixed device picture replaces the account avatar.
            if (row.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                AvatarUtil.displayLoaclAvatar(R.drawable.my_phone1, holder.rightHead);
            } else {
                // Without an account icon, a bitmap of size 250 is drawn from the account name on
                // the title colour.
                if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())) {
                    holder.rightHead.setImageBitmap(BitmapUtils
                            .textAsBitmap(mContext, R.color.title_bg, MyApp.getInstance().getAccount().getName(),
                                    250));
                } else {
                    AvatarUtil.displayAvatar(MyApp.getInstance().getAccount().getIcon(), holder.rightHead);
                }
            }
            // 设置显示聊天文本自己的背景
            holder.mainView.setGravity(Gravity.RIGHT);
            // 设置文本背景

            if (type != 3 && type != 4 && type != 5 && type != 11) {
                // Text-like rows get the user bubble; image, map, video and face rows (view types
                // 3, 4, 5 and 11) get the overlay frame in the else branch.
                holder.frame.setBackgroundResource(R.drawable.aio_user_bg);
            } else {
                holder.frame.setBackgroundResource(R.drawable.img_user_over);
            }
            // Video rows move the play icon 23 dp from the left; the received side sets the same
            // margin.
            if (type == 5) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.play.getLayoutParams();
                layoutParams.leftMargin = DisplayUtil.convertDIP2PX(23);
            }

            // 判断发送状态
            if (row.isSuccess()) {
                holder.iv_resend.setVisibility(View.GONE);
            } else {
                // A failed sent row shows the resend button, and the row itself becomes the
                // button's tag, which the resend dialog in onClick reads back as a SimpleMsgItem.
                holder.iv_resend.setVisibility(View.VISIBLE);
                holder.iv_resend.setTag(row);
            }

            // Only the text layout sets msgView, so the colour step is skipped for image, map,
            // video, file and merged rows.
            if (holder.msgView != null) {
                holder.msgView.setTextColor(mContext.getResources().getColor(cn.com.quarelor.oa.R.color.white));
            }

        } else {
            // 设置显示聊天文本好友的背景
            holder.mainView.setGravity(Gravity.LEFT);
            // 设置文本背景
            if (type != 3 && type != 4 && type != 5 && type != 11) {
                holder.frame.setBackgroundResource(R.drawable.aio_friend_bg);
            } else {
                holder.frame.setBackgroundResource(R.drawable.img_friend_over);
            }
            if (type == 5) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.play.getLayoutParams();
                layoutParams.leftMargin = DisplayUtil.convertDIP2PX(23);
            }
            // 影藏发送成功和失败的状态标志
            holder.iv_resend.setVisibility(View.GONE);
            // 设置显示左边头像
            holder.leftHead.setVisibility(View.VISIBLE);
            holder.rightHead.setVisibility(View.INVISIBLE);
            // Rows from the user's other device show a different fixed device picture on the left.
            if (row.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                AvatarUtil.displayLoaclAvatar(R.drawable.my_pc1, holder.leftHead);
            } else {
                // The partner's icon comes from getOtherIcon(); when it is empty, the nickname
                // cached in name is drawn as the avatar.
                if (TextUtils.isEmpty(getOtherIcon())) {
                    holder.leftHead.setImageBitmap(
                            BitmapUtils.textAsBitmap(mContext, R.color.title_bg, name, 250));
                } else {
                    AvatarUtil.displayAvatar(getOtherIcon(), holder.leftHead);
                }
            }

            if (holder.msgView != null) {
                holder.msgView.setTextColor(mContext.getResources().getColor(R.color.person_name));
            }
        }

    }


    /**
     * Fills a new or recycled row view for position. The view's MsgHolder carries only the fields
     * newView found for this view type, so each branch touches just those fields. Every message
     * branch stores the position in the frame's tag, which onClick and toForword read back as an
     * Integer; the time and notice branches set no tag.
     */
    @Override
    protected void bindView(View paramView, Context paramContext, int position) {
        final MsgHolder holder = (MsgHolder) paramView.getTag();
        int type = getItemViewType(position);
        // Types 0 and 7 share the time_row layout and write only titleView: a time header shows
        // the row's time, a system notice its message text.
        if (type == 0) {
            // 时间
            ItemRow item1 = getItem(position);
            // A null item leaves the recycled title text as it was.
            if (item1 != null) {
                holder.titleView.setText(item1.getTime());
            }
        } else if (type == 7) {
            // 系统通知
            SimpleMsgItem pojo = (SimpleMsgItem) getItem(position);
            holder.titleView.setText(pojo.getMsg());
        } else if (type == 3
                || type == 11)             // 图片显示
        {
            // The frame tag holds the position of the row and the main view tag the item last
            // bound to this recycled view. Image, face, map and video rows reload only when that
            // item changes. Rebinding the same item, for example after notifyDataSetChanged,
            // leaves the rest of the row untouched, including avatar and resend state.
            holder.frame.setTag(position);
            // The check compares object identity, so an equal but different item object still
            // reloads the picture.
            if (holder.mainView.getTag() != getItem(position)) {
                ImageMsgItem imgItem = (ImageMsgItem) getItem(position);
                holder.mainView.setTag(imgItem);
                // Clearing first keeps a recycled view from showing the previous item's picture
                // while the loader works.
                holder.imgView.setImageDrawable(null);
                // A big-image path containing the gif marker gets a fixed image area of 140 by 140
                // dp.
                if (imgItem.getBigImg() != null && imgItem.getBigImg().contains("pl/droidsonroids/gif")) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            Utils.convertDIP2PX(MyApp.getContext(), 140),
                            Utils.convertDIP2PX(MyApp.getContext(), 140));
                    holder.imgView.setLayoutParams(params);
                }
                ImageLoaderPro.getInstance().displayChatFavImg(imgItem, holder.imgView, "", 0);
                // showChatItem runs only inside this block, so side, avatar and resend state are
                // set when an item is first bound to this view.
                showChatItem(imgItem.getIsSend(), holder, imgItem, type);
            }

        } else if (type == 6) {
            // 附件显示
            FileMsgItem sendMsg = (FileMsgItem) getItem(position);
            // File rows rebind fully on every call, since transfer progress and state change while
            // the item object stays the same.
            holder.frame.setTag(position);
            showChatItem(sendMsg.getIsSend(), holder, sendMsg, type);
            holder.fileIconView.setImageResource(FileUtil.getFileDrawable(sendMsg.getFileName()));
            holder.fileNameView.setText(sendMsg.getMsg());
            holder.fileSizeView.setText(FileUtil.getFileLengthString(sendMsg.getFileSize()));
            holder.progressView.setTotalSize(sendMsg.getFileSize());
            // A tap on the frame goes to onClick, which opens or downloads the file at the
            // position just tagged.
            holder.frame.setOnClickListener(this);
            //判断此文件是不是自己的发送的,并且是未发送成功的.
            if (sendMsg.getIsSend() && sendMsg.getFileUri().startsWith("||")) {
                //判断一下是不是已经上传成功过,如果是手动点击的话,就直接上传,否则重新走上传流程
                if (sendMsg.isUploadFlag()) {
                    // A sent file whose URI still starts with "||" has not been uploaded. With its
                    // upload flag set, as the resend dialog does, the upload starts here with this
                    // row's progress bar; without it, the resend button is shown and the bar
                    // hidden.
                    holder.iv_resend.setVisibility(View.GONE);
                    FileUploadManager.getInstance().uploadFile(sendMsg, holder.progressView);

                } else {
                    //点击重新创建上传流程
                    holder.iv_resend.setVisibility(View.VISIBLE);
                    // The resend button's tag is the file item, which the resend dialog reads
                    // back.
                    holder.iv_resend.setTag(sendMsg);
                    holder.progressView.setVisibility(View.INVISIBLE);
                }
                // The download label is hidden for pending uploads and the file text turns white
                // to sit on the user bubble.
                holder.downloadView.setVisibility(View.GONE);
                holder.fileNameView.setTextColor(
                        getContext().getResources().getColor(cn.com.quarelor.oa.R.color.white));
                holder.fileSizeView.setTextColor(
                        getContext().getResources().getColor(cn.com.quarelor.oa.R.color.white));
            } else {
                //文件下载标志文本
                holder.downloadView.setVisibility(View.VISIBLE);
                // A URI in hashMap answered beginDownload with a non-200 status, so the row shows
                // the expired label in gray and no progress bar.
                if (hashMap.containsKey(sendMsg.getFileUri())) {
                    //文件过期
                    holder.downloadView.setText(R.string.expired);
                    holder.progressView.setVisibility(View.INVISIBLE);
                    holder.downloadView.setTextColor(
                            getContext().getResources().getColor(R.color.gray));
                } else if (sendMsg.getIsSend()) {
                    //自己不需要下载
                    holder.downloadView.setTextColor(
                            getContext().getResources().getColor(cn.com.quarelor.oa.R.color.white));
                    holder.fileNameView.setTextColor(
                            getContext().getResources().getColor(cn.com.quarelor.oa.R.color.white));
                    holder.fileSizeView.setTextColor(
                            getContext().getResources().getColor(cn.com.quarelor.oa.R.color.white));
                    // Own sent files show no progress unless a download of them is already
                    // running, in which case the manager fills the bar and label.
                    if (!sendMsg.isDownloading()) {
                        holder.progressView.setVisibility(View.INVISIBLE);
                    } else {
                        //可以继续下载
                        holder.progressView.setVisibility(View.VISIBLE);
                        FileDownloadManager.getInstance()
                                .display(holder.progressView, holder.downloadView, sendMsg, "0");
                    }

                    holder.downloadView.setText(R.string.sended);
                } else {
                    holder.fileSizeView.setTextColor(
                            getContext().getResources().getColor(R.color.gray));

                    holder.downloadView.setTextColor(
                            getContext().getResources().getColor(R.color.color_file_button));
                    holder.fileNameView.setTextColor(
                            getContext().getResources().getColor(R.color.person_name));
                    // Received files always show the progress bar, and the download manager fills
                    // it and the label from the item's transfer state.
                    holder.progressView.setVisibility(View.VISIBLE);
                    FileDownloadManager.getInstance()
                            .display(holder.progressView, holder.downloadView, sendMsg, "0");
                }
            }

        } else if (type == 4) {
            // Map rows follow the same reload-only-on-change rule as image rows.
            holder.frame.setTag(position);
            if (holder.mainView.getTag() != getItem(position)) {
                // 地图显示
                MapMsgItem mapItem = (MapMsgItem) getItem(position);
                holder.mainView.setTag(mapItem);
                holder.imgView.setImageDrawable(null);
                // The message text goes into the markers parameter of a static map image URL, with
                // zoom 17 and an image of 450*270.
                MapLoaderPro.getInstance().displayChatMap(String.format(
                                "http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=17&size=450*270",
                                mapItem.getMsg()),
                        holder.imgView);
                showChatItem(mapItem.getIsSend(), holder, mapItem, type);
            }

        } else if (type == 5) {
            holder.frame.setTag(position);
            if (holder.mainView.getTag() != getItem(position)) {

                VideoMsgItem videoItem = (VideoMsgItem) getItem(position);
                holder.mainView.setTag(videoItem);
                // Video thumbnails load into the SimpleDraweeView that only the video layout
                // provides.
                holder.imagVideo.setImageDrawable(null);
                VideoLoaderPro.getInstance().displayChatVedio(videoItem, holder.imagVideo, "", 0);
                showChatItem(videoItem.getIsSend(), holder, videoItem, type);
            }

        } else if (type == 8) {
            MergeMsgItem sendMsg = (MergeMsgItem) getItem(position);
            holder.frame.setTag(position);
            // Merged rows rebind on every call; their side and avatar come first, then the title
            // and footer.
            showChatItem(sendMsg.getIsSend(), holder, sendMsg, type);
            // Merged content is split on "||" and needs at least three parts: [0] is the title and
            // [2] holds ";"-separated ids whose count is shown. "T||x||a;b;c" shows "T" and a
            // count of 3. With fewer parts, the text views are cleared.
            String[] contents = sendMsg.getMsg().split("\\|\\|");
            if (contents != null && contents.length > 2) {
                holder.mergemsgtitle.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.mergemsgbottom.setTextColor(mContext.getResources().getColor(R.color.black));
                String[] msgids = contents[2].split(";");
                // The footer joins the look string, the id count and the forward-message string
                // with no spaces between them.
                String title2 =
                        mContext.getResources().getString(R.string.look) + msgids.length + mContext.getResources()
                                .getString(R.string.forward_msg);
                holder.mergemsgtitle.setText(contents[0]);
                holder.mergemsgbottom.setText(title2);
            } else {
                holder.mergemsgtitle.setText("");
                holder.mergemsgbottom.setText("");
            }
        } else {
            // 短信显示
            SimpleMsgItem sendMsg = (SimpleMsgItem) getItem(position);
            holder.frame.setTag(position);
            // View type 2 is a voice message: the frame takes taps for playback and the recorder
            // loader reads the record file for this row. Only the icon for the row's own side
            // stays visible.
            if (type == 2) {
                holder.frame.setOnClickListener(this);
                // 加载录音数据
                recorderLoader
                        .loadRecord(((RecordMsgItem) sendMsg).getRecordFilePath(), holder.voiceUser, sendMsg.getSendTo());
                if (sendMsg.getIsSend()) {
                    holder.voiceUser.setVisibility(View.VISIBLE);
                    holder.voiceFriend.setVisibility(View.GONE);
                } else {
                    holder.voiceUser.setVisibility(View.GONE);
                    holder.voiceFriend.setVisibility(View.VISIBLE);
                }

            } else {
                // Other text rows hide both voice icons, which a recycled voice row would
                // otherwise leave showing.
                holder.voiceUser.setVisibility(View.GONE);
                holder.voiceFriend.setVisibility(View.GONE);
            }
            // Long clicks on the text itself reach toForword, which reads this tag as the
            // position.
            holder.msgView.setTag(position);

            // A failure while drawing the avatar or bubble is printed and does not stop the
            // message text from being set below.
            try {
                showChatItem(sendMsg.getIsSend(), holder, sendMsg, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.msgView.setGifText(sendMsg.getMsg());
            // Links in received messages use the dark text colour.
            if (!sendMsg.getIsSend()) {
                holder.msgView.setLinkTextColor(MyApp.getContext().getResources().getColor(R.color.text_dark));
            }
        }

    }

    /**
     * Inflates the layout for the position's view type, with no parent, and stores a MsgHolder as
     * the view's tag for bindView. Every message layout routes frame clicks, frame long clicks and
     * resend-button clicks to this adapter, so onClick and onLongClick have to cope with every
     * kind of row.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup viewgroup) {

        View view;
        int type = getItemViewType(position);
        // Time headers and system notices share one layout that holds only a title view.
        if (type == 0 || type == 7) {
            view = LayoutInflater.from(context).inflate(R.layout.time_row, null);
            MsgHolder timeHolder = new MsgHolder();
            timeHolder.titleView = (TextView) view.findViewById(android.support.v4.R.id.title);
            view.setTag(timeHolder);
        } else if (type == 3) {
            // Image and face rows (types 3 and 11) hold the same fields, each in its own layout.
            view = LayoutInflater.from(context).inflate(R.layout.img_msg_row, null);
            MsgHolder msgHolder = new MsgHolder();
            msgHolder.leftHead = (ImageView) view.findViewById(R.id.button1);
            msgHolder.rightHead = (ImageView) view.findViewById(R.id.button2);
            msgHolder.imgView = (ImageView) view.findViewById(R.id.img);
            msgHolder.frame = view.findViewById(R.id.frame);
            msgHolder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            // Click and long click on the frame, and clicks on the resend button, all go to this
            // adapter.
            msgHolder.iv_resend.setOnClickListener(this);
            msgHolder.frame.setOnClickListener(this);
            msgHolder.frame.setOnLongClickListener(this);
            msgHolder.mainView = (LinearLayout) view.findViewById(R.id.main);
            view.setTag(msgHolder);
        } else if (type == 11) {
            view = LayoutInflater.from(context).inflate(R.layout.img_msg_face_row, null);
            MsgHolder msgHolder = new MsgHolder();
            msgHolder.leftHead = (ImageView) view.findViewById(R.id.button1);
            msgHolder.rightHead = (ImageView) view.findViewById(R.id.button2);
            msgHolder.imgView = (ImageView) view.findViewById(R.id.img);
            msgHolder.frame = view.findViewById(R.id.frame);
            msgHolder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            msgHolder.iv_resend.setOnClickListener(this);
            msgHolder.frame.setOnClickListener(this);
            msgHolder.frame.setOnLongClickListener(this);
            msgHolder.mainView = (LinearLayout) view.findViewById(R.id.main);
            view.setTag(msgHolder);
        } else if (type == 4) {
            view = LayoutInflater.from(context).inflate(R.layout.map_msg_row, null);
            MsgHolder msgHolder = new MsgHolder();
            msgHolder.leftHead = (ImageView) view.findViewById(R.id.button1);
            msgHolder.rightHead = (ImageView) view.findViewById(R.id.button2);
            msgHolder.imgView = (ImageView) view.findViewById(R.id.img);
            msgHolder.frame = view.findViewById(R.id.frame);
            msgHolder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            msgHolder.iv_resend.setOnClickListener(this);
            msgHolder.frame.setOnClickListener(this);
            msgHolder.frame.setOnLongClickListener(this);
            msgHolder.mainView = (LinearLayout) view.findViewById(R.id.main);
            view.setTag(msgHolder);
        } else if (type == 5) {
            // Video rows use a SimpleDraweeView for the picture and also hold the play icon whose
            // margin showChatItem sets.
            view = LayoutInflater.from(context).inflate(R.layout.video_msg_row, null);
            MsgHolder msgHolder = new MsgHolder();
            msgHolder.leftHead = (ImageView) view.findViewById(R.id.button1);
            msgHolder.rightHead = (ImageView) view.findViewById(R.id.button2);
            msgHolder.imagVideo = (SimpleDraweeView) view.findViewById(R.id.img);
            msgHolder.frame = view.findViewById(R.id.frame);
            msgHolder.play = view.findViewById(R.id.play);
            msgHolder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            msgHolder.iv_resend.setOnClickListener(this);
            msgHolder.frame.setOnClickListener(this);
            msgHolder.frame.setOnLongClickListener(this);
            msgHolder.mainView = (LinearLayout) view.findViewById(R.id.main);
            view.setTag(msgHolder);
        } else if (type == 6) {
            // File rows add the progress bar, the download label and the file icon, name and size
            // views.
            view = LayoutInflater.from(context).inflate(R.layout.file_msg_row, null);
            MsgHolder msgHolder = new MsgHolder();
            msgHolder.mainView = (LinearLayout) view.findViewById(R.id.main);
            msgHolder.leftHead = (ImageView) view.findViewById(R.id.button1);
            msgHolder.rightHead = (ImageView) view.findViewById(R.id.button2);
            msgHolder.imgView = (ImageView) view.findViewById(R.id.img);
            msgHolder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            msgHolder.iv_resend.setOnClickListener(this);
            msgHolder.frame = view.findViewById(R.id.frame);
            msgHolder.frame.setOnClickListener(this);
            msgHolder.frame.setOnLongClickListener(this);
            msgHolder.progressView = (LineProgress) view.findViewById(R.id.progress);
            msgHolder.downloadView = (TextView) view.findViewById(R.id.download);
            msgHolder.fileIconView = (ImageView) view.findViewById(android.support.v4.R.id.icon);
            msgHolder.fileNameView = (TextView) view.findViewById(android.support.v4.R.id.title);
            msgHolder.fileSizeView = (TextView) view.findViewById(R.id.subTitle);
            view.setTag(msgHolder);
        } else if (type == 8) {
            // Merged rows add the title and footer text views.
            view = LayoutInflater.from(context).inflate(R.layout.merge_msg_row, null);
            MsgHolder msgHolder = new MsgHolder();
            msgHolder.mainView = (LinearLayout) view.findViewById(R.id.main);
            msgHolder.leftHead = (ImageView) view.findViewById(R.id.button1);
            msgHolder.rightHead = (ImageView) view.findViewById(R.id.button2);
            msgHolder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            msgHolder.iv_resend.setOnClickListener(this);
            msgHolder.frame = view.findViewById(R.id.frame);
            msgHolder.frame.setOnClickListener(this);
            msgHolder.frame.setOnLongClickListener(this);
            msgHolder.mergemsgtitle = (TextView) view.findViewById(R.id.mergemsg_title);
            msgHolder.mergemsgbottom = (TextView) view.findViewById(R.id.mergemsg_bottom);
            view.setTag(msgHolder);
        } else {
            // Every remaining type, text and voice among them, uses msg_row, which holds the text
            // view and both voice icons.
            view = LayoutInflater.from(context).inflate(R.layout.msg_row, null);
            MsgHolder msgHolder = new MsgHolder();
            msgHolder.mainView = (LinearLayout) view.findViewById(R.id.main);
            msgHolder.leftHead = (ImageView) view.findViewById(R.id.button1);
            msgHolder.rightHead = (ImageView) view.findViewById(R.id.button2);
            msgHolder.msgView = (TextViewEx) view.findViewById(R.id.msg);
            msgHolder.frame = view.findViewById(R.id.frame);
            msgHolder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            msgHolder.iv_resend.setOnClickListener(this);
            msgHolder.frame.setOnClickListener(this);
            // 长按消息设置
            msgHolder.frame.setOnLongClickListener(this);
            // The text view has its own long-click listener so a long press on the message text
            // opens the popup too.
            msgHolder.msgView.setOnLongClickListener(this);
            msgHolder.voiceFriend = (ImageView) view.findViewById(R.id.msg_friend_voice);
            msgHolder.voiceUser = (ImageView) view.findViewById(R.id.msg_user_voice);
            view.setTag(msgHolder);
        }
        return view;

    }

    /**
     * Lets the user pick one of the given URLs and opens it with a view intent typed text/html.
     * The list is copied into an array for the dialog with the first entry preselected; nothing
     * opens until an entry is tapped, and the dialog closes before the intent starts.
     */
    public void showHttpUrls(final ArrayList<String> lists) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.sel_hyperlink);
        String[] items = new String[lists.size()];
        for (int i = 0; i < lists.size(); i++) {
            items[i] = lists.get(i);
        }
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // i is the tapped index, which matches the list order because the array was filled
                // in that order.
                String url = lists.get(i);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setDataAndType(uri, "text/html");
                getContext().startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Per-row view references found once in newView and kept as the row view's tag. Which fields
     * are set depends on the layout, so a field not looked up for that type stays null.
     */
    private static class MsgHolder {
        TextView titleView;

        LineProgress progressView;

        TextView downloadView;

        ImageView fileIconView;

        TextView fileNameView;

        TextView fileSizeView;

        SimpleDraweeView imagVideo;

        TextViewEx msgView;

        ImageView imgView;

        LinearLayout mainView;

        ImageView leftHead;

        ImageView voiceUser;

        ImageView voiceFriend;

        ImageView rightHead;

        ImageView iv_resend;

        TextView mergemsgtitle;

        TextView mergemsgbottom;

        View frame;

        View play;
    }

    /**
     * Every long-clicked view is a frame or text view carrying a position tag from bindView.
     * Returning true consumes the gesture so no click follows.
     */
    @Override
    public boolean onLongClick(View v) {
        toForword(v);
        return true;
    }

    /**
     * Looks up the partner's directory record for the account's company and vid, then the employee
     * row by user name, and copies name, post, department and phone numbers into a ContactModel.
     * The employee lookup happens only for version types 4 and 5. Returns null when no person is
     * found, when another version type applies or when no employee row matches.
     */
    public ContactModel getContactModel(String personId) {
        ContactModel cm = null;
        PersonPojo per = new Select().from(PersonPojo.class)
                .where("pid=? and cid=? and vid=?", personId, MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid()
                ).executeSingle();
        if (per != null) {
            EmpRow item = null;
            if (MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5) {
                item = DepartPojo.findEmployeeRow(per.getUname());
            }
            if (item != null) {
                cm = new ContactModel();
                cm.setPname(item.getName());
                cm.setPpost(item.getSubtitle());
                cm.setEmployeehomephone(item.getHomephone());
                cm.setUname(item.getUname());
                cm.setPofficenumber(item.getOfficephone());
                cm.setPphonenumber_1(item.getMobile1());
                cm.setPphonenumber_2(item.getMobileshort1());
                cm.setEmployeetelecomphone(item.getMobile3());
                cm.setEmployeetelecomphoneshort(item.getMobileshort3());
                cm.setLiantong(item.getMobile2());
                cm.setLiantongshort(item.getMobileshort2());
                cm.setPsecgroupname(item.getDepartId());
            }
        }
        return cm;
    }


    /**
     * Shows a list dialog of phone numbers; tapping one opens an SMS composer for that number with
     * the text as sms_body. mode is fixed at 0, so the dialog is always built before show is
     * called.
     */
    private void ChoosenumberDialog(final ArrayList<String> numbers, final String context) {
        int mode = 0;
        Dialog _tipAlert = null;
        // The array copy and the final text are what the click listener reads after this method
        // returns.
        final String[] smsnumber = new String[numbers.size()];
        final String smscontext = context;
        for (int i = 0; i < numbers.size(); i++) {
            smsnumber[i] = numbers.get(i);
        }
        if (mode == 0) {
            TwDialogBuilder builder_tip = new TwDialogBuilder(mContext);
            _tipAlert = builder_tip.setItems(smsnumber, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Uri smstoUri = Uri.parse("smsto:" + smsnumber[which]);
                    Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
                            smstoUri);
                    intent.putExtra("sms_body", smscontext);
                    mContext.startActivity(intent);
                }
            }).setTitle(R.string.choose).create();
        }
        _tipAlert.show();
    }

    /**
     * Shows a popup over or under the long-pressed row with actions chosen by message type: 0 and
     * 8 get copy, forward, SMS and recall; 1 and 99 forward, favourite and recall; 3 and 9
     * forward, open-with and recall; 2, 4, 5 and 11 forward and recall. The more-actions entry is
     * set up first for all types, but a type outside these groups gets no popup at all. SMS and
     * recall need the user's own message to another person, and recall also an interval below 5.
     */
    public void toForword(View v) {
        // The tag is the row position that bindView stored on the frame or text view.
        int position = (Integer) v.getTag();
        SimpleMsgItem sendMsg = (SimpleMsgItem) getItem(position);
        if (sendMsg == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View popupWindowView = inflater.inflate(R.layout.menu_window, null);
        final PopupWindow popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable lets the focusable popup close on an outside touch.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        int y = 0;
        // For the first visible row the popup drops 5 dp below it; otherwise it is lifted above
        // the row by the view's height plus 35 dp. A view 120 px high, where 35 dp is 70 px, gives
        // y = -120 - 70 = -190.
        int firstPosition = mListView.getFirstVisiblePosition();
        if (firstPosition == position) {
            y = DisplayUtil.convertDIP2PX(5);
        } else {
            y = -v.getHeight() - DisplayUtil.convertDIP2PX(35);
        }
        // Button5 and its divider are hidden for every type; its handler is attached all the same.
        Button button5 = (Button) popupWindowView.findViewById(R.id.button5);
        button5.setVisibility(View.GONE);
        LinearLayout l5 = (LinearLayout) popupWindowView.findViewById(R.id.l5);
        l5.setVisibility(View.GONE);

        button5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                deleteandsavetolocal(sendMsg);
                popupWindow.dismiss();
            }
        });
        // The more-actions entry shows for every type and posts an event with the chat mode, the
        // partner id, the message id and getCurrentCount().
        Button button6 = (Button) popupWindowView.findViewById(R.id.button6);
        button6.setVisibility(View.VISIBLE);
        button6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String pid;
                // A channel row would name its speaker; this adapter sets isChannel false, so the
                // send-to id is used.
                if (isChannel) {
                    pid = (sendMsg).getSpeckId();
                } else {
                    pid = (sendMsg).getSendTo();
                }
                EventBus.getDefault().post(
                        new StartMoreActionActivityEvent(isChannel, mChatType, pid, sendMsg.getId(),
                                getCurrentCount()));
                popupWindow.dismiss();
            }
        });

        // Types 0 and 8 get copy on button1 and forward on button2.
        if (sendMsg.getType() == 0 || sendMsg.getType() == 8) {
            Button button1 = (Button) popupWindowView.findViewById(R.id.button1);
            button1.setVisibility(View.VISIBLE);
            LinearLayout l1 = (LinearLayout) popupWindowView.findViewById(R.id.l1);
            l1.setVisibility(View.VISIBLE);
            Button button2 = (Button) popupWindowView.findViewById(R.id.button2);
            button2.setVisibility(View.VISIBLE);
            LinearLayout l2 = (LinearLayout) popupWindowView.findViewById(R.id.l2);
            l2.setVisibility(View.VISIBLE);
            // SMS is offered only for the user's own messages to another person, not to the user's
            // own devices.
            if (sendMsg.getIsSend() && !sendMsg.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                Button button3 = (Button) popupWindowView.findViewById(R.id.button3);
                button3.setVisibility(View.VISIBLE);
                LinearLayout l3 = (LinearLayout) popupWindowView.findViewById(R.id.l3);
                l3.setVisibility(View.VISIBLE);
                button3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        popupWindow.dismiss();
                        //获取发送对象的信息
                        SharedPreferences setingpres = mContext.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
                        boolean smssend = setingpres.getBoolean("Smssend", true);
                        if (smssend) {
                            ArrayList<String> mnumbers = new ArrayList<String>();
                            if (mnumbers != null && mnumbers.size() > 0) {
                                mnumbers.clear();
                            }
                            // Numbers come from the partner's directory entry in the order mobile
                            // 1, mobile 2, mobile 3, skipping empty ones. No number gives a toast,
                            // one opens the SMS composer directly, and two or three go through
                            // ChoosenumberDialog with the message text.
                            ContactModel sendtophone = getContactModel(personId);
                            if (sendtophone == null) {
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.nonumber),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                String sendtophonenumber1 = sendtophone.getPphonenumber_1().toString();
                                if (!"".equals(sendtophonenumber1)) {
                                    mnumbers.add(sendtophonenumber1);
                                }
                                String sendtophonenumber2 = sendtophone.getLiantong().toString();
                                if (!"".equals(sendtophonenumber2)) {
                                    mnumbers.add(sendtophonenumber2);
                                }
                                String sendtophonenumber3 = sendtophone.getEmployeetelecomphone().toString();
                                if (!"".equals(sendtophonenumber3)) {
                                    mnumbers.add(sendtophonenumber3);
                                }
                                String smscontext = sendMsg.getMsg().toString();
                                if (mnumbers.size() == 0) {
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.nonumber),
                                            Toast.LENGTH_SHORT).show();
                                } else if (mnumbers.size() == 1) {
                                    Uri smstoUri = Uri.parse("smsto:" + mnumbers.get(0).toString());
                                    Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
                                            smstoUri);
                                    intent.putExtra("sms_body", smscontext);
                                    mContext.startActivity(intent);
                                } else {
                                    // 选择对话框
                                    ChoosenumberDialog(mnumbers, smscontext);
                                }
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.connect_msgfailed),
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                });
            }

            // 判断是否是在撤回时间范围内，并且是属于发送的消息
            if (sendMsg.getIsSend() &&
                    (DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5) && !sendMsg.getSendTo()
                    .equals(MyApp.getInstance().getAccount().getUserid())) {
                // Recall is offered for the user's own message to another person while
                // DateUtil.getIntervalTime between its time and now is below 5.
                Button button4 = (Button) popupWindowView.findViewById(cn.com.quarelor.word.R.id.button4);
                button4.setVisibility(View.VISIBLE);
                LinearLayout l4 = (LinearLayout) popupWindowView.findViewById(R.id.l4);
                l4.setVisibility(View.VISIBLE);

                button4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // The stored record supplies the server id, and the conversation row's
                        // cType picks the chat type: 0 user, 1 group, 2 meeting, and any other
                        // value stays user chat.
                        MessagePojo mPojo = new Select().from(MessagePojo.class)
                                .where("Id=?", sendMsg.getId()).executeSingle();
                        ConversationPojo conversation = new Select().from(ConversationPojo.class)
                                .where("pid = ? and tid = ? and cid=?",
                                        MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(),
                                        MyApp.getInstance().getAccount().getCid()).executeSingle();
                        Method.ChatType msgtype = Method.ChatType.User_Chat;
                        if (conversation.getcType() == 0) {
                            msgtype = Method.ChatType.User_Chat;
                        } else if (conversation.getcType() == 1) {
                            msgtype = Method.ChatType.Group_Chat;
                        } else if (conversation.getcType() == 2) {
                            msgtype = Method.ChatType.Meet_Chat;
                        }
                        // Without a send-to id, a record or a server id nothing is sent, but the
                        // popup still closes; the local row is not changed here in either case.
                        if (sendMsg.getSendTo() != null && mPojo != null &&
                                mPojo.getServerId() != null) {
                            byte[] msgBody = SendRequest
                                    .RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(),
                                            sendMsg.getSendTo(),
                                            mPojo.getServerId(), msgtype);
                            PushSDK.getInstance().sendData(mContext, msgBody);
                        }
                        popupWindow.dismiss();
                    }
                });
            }

            // Copies the message text with the android.text clipboard API.
            button1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    ClipboardManager clipboard =
                            (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(sendMsg.getMsg());
                    popupWindow.dismiss();
                }
            });

            // Forwarding passes the whole item as the msg extra to ForwardActivity in forward
            // mode, with checked set to false.
            button2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(mContext, ForwardActivity.class);
                    intent.putExtra("model", "forward");
                    intent.putExtra("checked", false);
                    intent.putExtra("msg", sendMsg);
                    mContext.startActivity(intent);
                }
            });
            popupWindow.showAsDropDown(v, 0, y);
        } else if (sendMsg.getType() == 1 || sendMsg.getType() == 99) {
            // Image and face rows: button2 forwards and button7 adds the picture to the user's
            // favourite emoji.
            Button button1 = (Button) popupWindowView.findViewById(R.id.button2);
            button1.setVisibility(View.VISIBLE);
            LinearLayout l2 = (LinearLayout) popupWindowView.findViewById(R.id.l2);
            l2.setVisibility(View.VISIBLE);

            Button button2 = (Button) popupWindowView.findViewById(R.id.button7);
            button2.setVisibility(View.VISIBLE);
            LinearLayout l7 = (LinearLayout) popupWindowView.findViewById(R.id.l7);
            l7.setVisibility(View.VISIBLE);

            button1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(mContext, ForwardActivity.class);
                    intent.putExtra("model", "forward");
                    intent.putExtra("checked", false);
                    intent.putExtra("msg", sendMsg);
                    mContext.startActivity(intent);
                }
            });

            button2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    popupWindow.dismiss();
                    //添加到收藏
                    if (sendMsg instanceof ImageMsgItem) {
                        ImageMsgItem imgItem = (ImageMsgItem) sendMsg;
                        if (imgItem.getLocalPath() != null) {
                            final String imagePath = imgItem.getLocalPath();
                            // The thumbnail is made from the original before the copy; its size
                            // and path go into the record.
                            ImageLoaderPro.LocalThumb localThumb = ImageLoaderPro.createThumbImage(imagePath);
                            final String imgPath = FileUtil.favIamgePath(imagePath);
                            // A favourite whose path equals the destination already exists, so a
                            // toast shows and nothing is copied or saved.
                            final List<EmojiFavPojo> emojiDatas = new Select().from(EmojiFavPojo.class)
                                    .where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
                            for (EmojiFavPojo ef : emojiDatas) {
                                if (ef.getPath().equals(imgPath)) {
                                    // 表情已经存在
                                    ToastUtil.showMessage(mContext, "表情已经存在");
                                    return;
                                }
                            }
                            ChatEmojiMangeActivity.copyFile(imagePath, imgPath);
                            // The record stores key fav##fav, the company id as mid, the thumbnail
                            // size and path, and the current time in milliseconds as oneid; the
                            // gif flag comes from the local path holding the gif marker.
                            EmojiFavPojo efp = new EmojiFavPojo();
                            efp.setUserid(MyApp.getInstance().getAccount().getUserid());
                            efp.setKey("fav##fav");
                            efp.setMid(MyApp.getInstance().getAccount().getCid());
                            efp.setPath(imgPath);
                            efp.setThumbwidth(localThumb.w);
                            efp.setThumbheight(localThumb.h);
                            efp.setThumbPath(localThumb.thumbPath);
                            efp.setOneid(System.currentTimeMillis() + "");
                            // setGif
                            efp.setIsGif(imgItem.getLocalPath().contains("pl/droidsonroids/gif"));
                            efp.save();
                            Smilies.updateImojiList();
                            EventBus.getDefault().post(new EmojiEvent("gridview"));
                        } else {
                            // The local name is the big-image path after its first "/", so
                            // "dir/p1" gives "p1"; gif paths get the ".pl.droidsonroids.gif"
                            // suffix. The duplicate check here matches any favourite path that
                            // contains that name.
                            final String fileName = imgItem.getBigImg().substring(imgItem.getBigImg().indexOf("/") + 1);
                            String f = fileName;
                            if (imgItem.getBigImg().contains("pl/droidsonroids/gif")) {
                                f = imgItem.getBigImg().substring(imgItem.getBigImg().indexOf("/") + 1) + ".pl.droidsonroids.gif";
                            }
                            List<EmojiFavPojo> emojiDatas = new Select().from(EmojiFavPojo.class)
                                    .where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
                            for (EmojiFavPojo emoji : emojiDatas) {
                                if (emoji.getPath().contains(f)) {
                                    // 表情已经存在
                                    ToastUtil.showMessage(mContext, "表情已经存在");
                                    return;
                                }
                            }
                            // isInsideFolder refuses a name whose canonical path leaves the base
                            // folder, such as one with "../" segments; the add then stops with no
                            // message.
                            final File f2 = new File(FileUtil.getBasePath2(), f);
                            if (!isInsideFolder(new File(FileUtil.getBasePath2(), ""), f2)) {
                                return;
                            }
                            // The download runs off the UI thread; onPostExecute builds the record
                            // only when a file came back.
                            ExpandAsyncTask<Object, Void, File> loadTask = new ExpandAsyncTask<Object, Void, File>() {
                                @Override
                                protected File doInBackground(Object... params) {
                                    File file = null;
                                    // An existing file at the target is reused without
                                    // downloading.
                                    if (f2.exists()) {
                                        file = f2;
                                    } else {
                                        try {
                                            // The URL is the file base URL, then "postdata/", then
                                            // the big-image path; connect and read timeouts are
                                            // 30000 ms each and redirects are followed.
                                            URL imageUrl = new URL(String
                                                    .format(MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s",
                                                            imgItem.getBigImg()));
                                            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                                            conn.setConnectTimeout(30000);
                                            conn.setReadTimeout(30000);
                                            conn.setInstanceFollowRedirects(true);
                                            InputStream is = null;
                                            OutputStream os = null;
                                            try {
                                                is = conn.getInputStream();
                                                os = new FileOutputStream(f2);
                                                FileUtil.CopyStream(is, os);
                                            } finally {
                                                // Streams close and the connection drops even when
                                                // the copy fails; the error then reaches the outer
                                                // catch, which deletes any partial file and returns
                                                // null.
                                                if (os != null) {
                                                    os.close();
                                                }
                                                if (is != null) {
                                                    is.close();
                                                }
                                                conn.disconnect();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Logger.e(e.getMessage());
                                            f2.delete();
                                            return null;
                                        }
                                        // f2 is returned only when the download succeeded. A
                                        // failed download is removed and null is returned.
                                        file = f2;
                                    }
                                    return file;
                                }

                                @Override
                                protected void onPostExecute(File file) {
                                    super.onPostExecute(file);
                                    if (file == null) {
                                        ToastUtil.showMessage(mContext, "添加表情失败");
                                        return;
                                    }
                                    // Any failure while building the thumbnail or saving the
                                    // record is logged and reported to the user.
                                    try {
                                        // The thumbnail is made from the downloaded file, and the
                                        // record saves that file's absolute path.
                                        ImageLoaderPro.LocalThumb localThumb =
                                                ImageLoaderPro.createThumbImage(f2.getAbsolutePath());
                                        EmojiFavPojo efp = new EmojiFavPojo();
                                        efp.setUserid(MyApp.getInstance().getAccount().getUserid());
                                        efp.setKey("fav##fav");
                                        efp.setMid(MyApp.getInstance().getAccount().getCid());
                                        efp.setPath(f2.getAbsolutePath());
                                        efp.setThumbwidth(localThumb.w);
                                        efp.setThumbheight(localThumb.h);
                                        efp.setThumbPath(localThumb.thumbPath);
                                        efp.setOneid(System.currentTimeMillis() + "");
                                        // setGif
                                        efp.setIsGif(imgItem.getBigImg().contains("pl/droidsonroids/gif"));
                                        efp.save();
                                        Smilies.updateImojiList();
                                        EventBus.getDefault().post(new EmojiEvent("gridview"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtil.showMessage(mContext, "添加表情失败");
                                    }
                                }
                            };
                            loadTask.executeExpand();
                        }
                    }
                }
            });

            // Recall works as in the text menu, with the same time and sender conditions and the
            // same chat-type mapping.
            if (sendMsg.getIsSend() &&
                    (DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5) && !sendMsg.getSendTo()
                    .equals(MyApp.getInstance().getAccount().getUserid())) {
                Button button4 = (Button) popupWindowView.findViewById(cn.com.quarelor.word.R.id.button4);
                button4.setVisibility(View.VISIBLE);
                LinearLayout l4 = (LinearLayout) popupWindowView.findViewById(R.id.l4);
                l4.setVisibility(View.VISIBLE);

                button4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        MessagePojo mPojo = new Select().from(MessagePojo.class)
                                .where("Id=?", sendMsg.getId()).executeSingle();
                        ConversationPojo conversation = new Select().from(ConversationPojo.class)
                                .where("pid = ? and tid = ? and cid=?",
                                        MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(),
                                        MyApp.getInstance().getAccount().getCid()).executeSingle();
                        Method.ChatType msgtype = Method.ChatType.User_Chat;
                        if (conversation.getcType() == 0) {
                            msgtype = Method.ChatType.User_Chat;
                        } else if (conversation.getcType() == 1) {
                            msgtype = Method.ChatType.Group_Chat;
                        } else if (conversation.getcType() == 2) {
                            msgtype = Method.ChatType.Meet_Chat;
                        }
                        if (sendMsg.getSendTo() != null &&
                                mPojo.getServerId() != null) {
                            byte[] msgBody = SendRequest
                                    .RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(),
                                            sendMsg.getSendTo(),
                                            mPojo.getServerId(), msgtype);
                            PushSDK.getInstance().sendData(mContext, msgBody);
                        }
                        popupWindow.dismiss();
                    }
                });
            }

            popupWindow.showAsDropDown(v, 0, y);
        } else if (sendMsg.getType() == 2 || sendMsg.getType() == 3 || sendMsg.getType() == 9) {

            // Types 2, 3 and 9: button1 is relabelled to forward and button2 to open with another
            // app; type 2 hides the second entry again before the popup shows.
            Button button1 = (Button) popupWindowView.findViewById(R.id.button1);
            button1.setText(R.string.forward_str);
            button1.setVisibility(View.VISIBLE);
            LinearLayout l1 = (LinearLayout) popupWindowView.findViewById(R.id.l1);
            l1.setVisibility(View.VISIBLE);

            Button button2 = (Button) popupWindowView.findViewById(R.id.button2);
            button2.setVisibility(View.VISIBLE);
            LinearLayout l2 = (LinearLayout) popupWindowView.findViewById(R.id.l2);
            l2.setVisibility(View.VISIBLE);

            button1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(mContext, ForwardActivity.class);
                    intent.putExtra("model", "forward");
                    intent.putExtra("checked", false);
                    intent.putExtra("msg", sendMsg);
                    mContext.startActivity(intent);
                }
            });
            button2.setText(R.string.open_otherapp);
            button2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    popupWindow.dismiss();
                    // A missing local file shows a toast with the open-with label; otherwise a
                    // chooser is built from gettargetintent().
                    FileMsgItem item = (FileMsgItem) sendMsg;
                    if (!new File(item.getLocalFile()).exists()) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.open_otherapp),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The first intent of one gettargetintent() list is the chooser base and
                        // the rest are its initial intents; each carries the file.
                        List<Intent> targetintents = gettargetintent();
                        // Each target intent carries the file URI as EXTRA_STREAM before one of
                        // them becomes the chooser base.
                        Uri url = Uri.fromFile(new File(item.getLocalFile()));
                        for (Intent target : targetintents) {
                            target.putExtra(Intent.EXTRA_STREAM, url);
                        }
                        Intent chooserintent = targetintents.isEmpty() ? null : Intent.createChooser(
                                targetintents.remove(0), mContext.getResources().getString(R.string.sel_useapp));
                        // An empty intent list leaves no chooser, so the app-not-found toast shows
                        // and nothing starts.
                        if (chooserintent == null) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.app_notfind),
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (chooserintent != null) {
                            chooserintent
                                    .putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                            targetintents.toArray(new Parcelable[0]));
                            // A chooser with no matching activity is caught and reported with the
                            // same toast.
                            try {
                                mContext.startActivity(chooserintent);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.app_notfind),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
            if (sendMsg.getIsSend() &&
                    (DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5) && !sendMsg.getSendTo()
                    .equals(MyApp.getInstance().getAccount().getUserid())) {
                Button button4 = (Button) popupWindowView.findViewById(cn.com.quarelor.word.R.id.button4);
                button4.setVisibility(View.VISIBLE);
                LinearLayout l4 = (LinearLayout) popupWindowView.findViewById(R.id.l4);
                l4.setVisibility(View.VISIBLE);

                button4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        MessagePojo mPojo = new Select().from(MessagePojo.class)
                                .where("Id=?", sendMsg.getId()).executeSingle();
                        ConversationPojo conversation = new Select().from(ConversationPojo.class)
                                .where("pid = ? and tid = ? and cid=?",
                                        MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(),
                                        MyApp.getInstance().getAccount().getCid()).executeSingle();
                        Method.ChatType msgtype = Method.ChatType.User_Chat;
                        if (conversation.getcType() == 0) {
                            msgtype = Method.ChatType.User_Chat;
                        } else if (conversation.getcType() == 1) {
                            msgtype = Method.ChatType.Group_Chat;
                        } else if (conversation.getcType() == 2) {
                            msgtype = Method.ChatType.Meet_Chat;
                        }
                        if (sendMsg.getSendTo() != null &&
                                mPojo.getServerId() != null) {
                            byte[] msgBody = SendRequest
                                    .RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(),
                                            sendMsg.getSendTo(),
                                            mPojo.getServerId(), msgtype);
                            PushSDK.getInstance().sendData(mContext, msgBody);
                        }
                        popupWindow.dismiss();
                    }
                });
            }
            // Voice messages keep only forward, more actions and, when allowed, recall.
            if (sendMsg.getType() == 2) {
                button2.setVisibility(View.GONE);
                l2.setVisibility(View.GONE);
            }
            popupWindow.showAsDropDown(v, 0, y);

        } else if (sendMsg.getType() == 4 || sendMsg.getType() == 5) {

            // Map and video rows offer forward and, under the usual conditions, recall.
            Button button2 = (Button) popupWindowView.findViewById(R.id.button2);
            button2.setVisibility(View.VISIBLE);
            LinearLayout l2 = (LinearLayout) popupWindowView.findViewById(R.id.l2);
            l2.setVisibility(View.VISIBLE);

            button2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(mContext, ForwardActivity.class);
                    intent.putExtra("model", "forward");
                    intent.putExtra("checked", false);
                    intent.putExtra("msg", sendMsg);
                    mContext.startActivity(intent);
                }
            });

            if (sendMsg.getIsSend() &&
                    (DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5) && !sendMsg.getSendTo()
                    .equals(MyApp.getInstance().getAccount().getUserid())) {
                Button button4 = (Button) popupWindowView.findViewById(cn.com.quarelor.word.R.id.button4);
                button4.setVisibility(View.VISIBLE);
                LinearLayout l4 = (LinearLayout) popupWindowView.findViewById(R.id.l4);
                l4.setVisibility(View.VISIBLE);

                button4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        MessagePojo mPojo = new Select().from(MessagePojo.class)
                                .where("Id=?", sendMsg.getId()).executeSingle();
                        ConversationPojo conversation = new Select().from(ConversationPojo.class)
                                .where("pid = ? and tid = ? and cid=?",
                                        MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(),
                                        MyApp.getInstance().getAccount().getCid()).executeSingle();
                        Method.ChatType msgtype = Method.ChatType.User_Chat;
                        if (conversation.getcType() == 0) {
                            msgtype = Method.ChatType.User_Chat;
                        } else if (conversation.getcType() == 1) {
                            msgtype = Method.ChatType.Group_Chat;
                        } else if (conversation.getcType() == 2) {
                            msgtype = Method.ChatType.Meet_Chat;
                        }
                        if (sendMsg.getSendTo() != null &&
                                mPojo.getServerId() != null) {
                            byte[] msgBody = SendRequest
                                    .RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(),
                                            sendMsg.getSendTo(),
                                            mPojo.getServerId(), msgtype);
                            PushSDK.getInstance().sendData(mContext, msgBody);
                        }
                        popupWindow.dismiss();
                    }
                });
            }

            popupWindow.showAsDropDown(v, 0, y);
        } else if (sendMsg.getType() == 11) {
            // Type 11 relabels button1 to forward; no copy action is offered.
            Button button1 = (Button) popupWindowView.findViewById(R.id.button1);
            button1.setText(mContext.getString(R.string.forward));
            button1.setVisibility(View.VISIBLE);
            LinearLayout l1 = (LinearLayout) popupWindowView.findViewById(R.id.l1);
            l1.setVisibility(View.VISIBLE);

            button1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(mContext, ForwardActivity.class);
                    intent.putExtra("model", "forward");
                    intent.putExtra("checked", false);
                    intent.putExtra("msg", sendMsg);
                    mContext.startActivity(intent);
                }
            });

            if (sendMsg.getIsSend() &&
                    (DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5) && !sendMsg.getSendTo()
                    .equals(MyApp.getInstance().getAccount().getUserid())) {
                Button button4 = (Button) popupWindowView.findViewById(cn.com.quarelor.word.R.id.button4);
                button4.setVisibility(View.VISIBLE);
                LinearLayout l4 = (LinearLayout) popupWindowView.findViewById(R.id.l4);
                l4.setVisibility(View.VISIBLE);

                button4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        MessagePojo mPojo = new Select().from(MessagePojo.class)
                                .where("Id=?", sendMsg.getId()).executeSingle();
                        ConversationPojo conversation = new Select().from(ConversationPojo.class)
                                .where("pid = ? and tid = ? and cid=?",
                                        MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(),
                                        MyApp.getInstance().getAccount().getCid()).executeSingle();
                        Method.ChatType msgtype = Method.ChatType.User_Chat;
                        if (conversation.getcType() == 0) {
                            msgtype = Method.ChatType.User_Chat;
                        } else if (conversation.getcType() == 1) {
                            msgtype = Method.ChatType.Group_Chat;
                        } else if (conversation.getcType() == 2) {
                            msgtype = Method.ChatType.Meet_Chat;
                        }
                        if (sendMsg.getSendTo() != null &&
                                mPojo.getServerId() != null) {
                            byte[] msgBody = SendRequest
                                    .RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(),
                                            sendMsg.getSendTo(),
                                            mPojo.getServerId(), msgtype);
                            PushSDK.getInstance().sendData(mContext, msgBody);
                        }
                        popupWindow.dismiss();
                    }
                });
            }

            popupWindow.showAsDropDown(v, 0, y);
        }
    }

    /**
     * Handles taps on row frames and resend buttons, told apart by view id. A frame tap reads the
     * position tag and acts by message type: voice plays, files open or download, images open the
     * gif screen or the pager, video and map go to their screens, and merged messages open their
     * detail screen. A resend tap asks for confirmation first.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frame:
                // 消息点击事件
                int position = (Integer) v.getTag();
                SimpleMsgItem simpleItem = (SimpleMsgItem) getItem(position);
                // Voice playback animates the icon inside the tapped frame, picking the sent or
                // received animation for the row's side.
                if (simpleItem.getType() == 2) {// 语音
                    RecordMsgItem item = (RecordMsgItem) simpleItem;
                    ImageView viewNeedChange;
                    AnimationDrawable anim;
                    if (item.getIsSend()) {
                        viewNeedChange = (ImageView) v.findViewById(R.id.msg_user_voice);
                        anim = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.left_voice);
                    } else {
                        viewNeedChange = (ImageView) v.findViewById(R.id.msg_friend_voice);
                        anim = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.right_voice);

                    }
                    viewNeedChange.setImageDrawable(anim);

                    // The record path needs at least two "/"-separated parts; the second names the
                    // file for getRecordFile, so "voice/a1" gives "a1", and a path with no "/"
                    // plays nothing.
                    String[] s = item.getRecordFilePath().split("/");
                    if (s.length >= 2) {
                        MediaPlayService.getInstance()
                                .palyRecord(viewNeedChange, anim, item.getIsSend(),
                                        recorderLoader.getRecordFile(s[1]));
                    }
                } else if (simpleItem.getType() == 3) {// 附件
                    FileMsgItem msgItem = (FileMsgItem) simpleItem;
                    // A sent file still prefixed with "||" has not been uploaded and opens
                    // straight from its own path with every "||" removed, so "||/a/b.pdf" opens
                    // "/a/b.pdf".
                    if (msgItem.getIsSend()) {
                        // 发送的文件
                        if (msgItem.getFileUri().startsWith("||")) {
                            // 未点击上传的文件,直接打开
                            UtilsHelper.openFile(getContext(), msgItem.getFileName(),
                                    new File(msgItem.getFileUri().replaceAll("\\|\\|", "")));
                        } else {
                            // An uploaded sent file opens from its local copy when that exists;
                            // otherwise it is downloaded again.
                            if (TextUtils.isEmpty(msgItem.getLocalFile()) || !(new File(msgItem.getLocalFile()))
                                    .exists()) {
                                beginDownload(msgItem);
                            } else {
                                UtilsHelper.openFile(getContext(), msgItem.getFileName(),
                                        new File(msgItem.getLocalFile()));
                            }
                        }
                    } else {
                        // A received file already downloaded opens from the download folder by
                        // name, guarded by isInsideFolder so the name cannot point outside it;
                        // otherwise the download starts.
                        if (msgItem.isDownload()) {
                            String fileName = msgItem.getFileName();
                            File downloaded = new File(FileDownloadManager.getInstance().getBaseFile(), fileName);
                            if (isInsideFolder(new File(FileDownloadManager.getInstance().getBaseFile(), ""),
                                    downloaded)) {
                                UtilsHelper.openFile(getContext(), msgItem.getFileName(), downloaded);
                            }
                        } else {
                            beginDownload(msgItem);
                        }
                    }
                } else if ((simpleItem.getType() == 1 || simpleItem.getType() == 99)
                        && simpleItem instanceof ImageMsgItem) {
                    ImageMsgItem imgItem = (ImageMsgItem) simpleItem;
                    // 判断是否是gif动图，如果是跳转到gif详情界面
                    if (imgItem.getBigImg() != null && imgItem.getBigImg().contains("pl/droidsonroids/gif")) {
                        // Gif images open the gif screen, preferring the local path over the
                        // big-image path.
                        Intent intent = new Intent(mContext, GifViewActivity.class);
                        if(!TextUtils.isEmpty(imgItem.getLocalPath())){
                            intent.putExtra("img", imgItem.getLocalPath());
                        } else {
                            intent.putExtra("img", imgItem.getBigImg());
                        }
                        intent.putExtra("pid", personId);
                        mContext.startActivity(intent);
                    } else {
                        // Every type-1 message adds one entry: its local path with a "LocalPath"
                        // suffix, or its server file path when no local path is set.
                        imageList.clear();
                        for (int i = 0; i < source.size(); i++) {
                            MessagePojo messagePojo = source.get(i);
                            if (messagePojo.getMsgType() == 1) {
                                if (messagePojo.getLocalPath() != null) {
                                    imageList.add(messagePojo.getLocalPath() + "LocalPath");
                                } else {
                                    imageList.add(messagePojo.getFilePath());
                                }
                            } else if (messagePojo.getMsgType() == 6
                                    && messagePojo.getContent().contains("[")) {
                                // For type-6 content containing "[", the text between the first
                                // "[" and the first "]" loses its first and last characters and is
                                // split on "||". Element [1] is the image. "x[{a||b}]" gives
                                // "{a||b}", then "a||b", then "b". Content with "[" before "]" but
                                // no "||" inside adds nothing.
                                String getString = messagePojo.getContent()
                                        .substring(messagePojo.getContent().indexOf("[") + 1,
                                                messagePojo.getContent().indexOf("]"));
                                String imagepath = getString.substring(1, getString.length() - 1);
                                String[] imgs = imagepath.split("\\|\\|");
                                if (imgs.length > 1) {
                                    imageList.add(imgs[1]);
                                }
                            }
                        }

                        // The starting image is the local path, else the message text when the
                        // big-image path is empty, else the big-image path.
                        Intent intent = new Intent(mContext, ImageViewPagerActivity.class);
                        if (!TextUtils.isEmpty(imgItem.getLocalPath())) {
                            intent.putExtra("current", imgItem.getLocalPath());
                        } else {
                            if (TextUtils.isEmpty(imgItem.getBigImg())) {
                                intent.putExtra("current", imgItem.getMsg());
                            } else {
                                intent.putExtra("current", imgItem.getBigImg());
                            }
                        }
                        // The cast holds because the field is created as an ArrayList.
                        intent.putStringArrayListExtra("bigurl", (ArrayList<String>) imageList);
                        mContext.startActivity(intent);
                    }
                } else if (simpleItem.getType() == 5) {
                    VideoMsgItem videoItem = (VideoMsgItem) simpleItem;
                    playActivity(videoItem);
                } else if (simpleItem.getType() == 4) {
                    MapMsgItem mapItem = (MapMsgItem) simpleItem;
                    toNavicateActivity(mapItem);
                } else if (simpleItem.getType() == 11) {
                    // Type 11 rows that are not MergeMsgItem do nothing on a tap.
                    if (!(simpleItem instanceof MergeMsgItem)) {
                        return;
                    }
                    // merge界面进入
                    MergeMsgItem mergeItem = (MergeMsgItem) simpleItem;
                    // The detail screen receives the raw merged text, the sender, the speaker id
                    // and the chat type.
                    Intent intent = new Intent(mContext, MergedDetailsActivity.class);
                    intent.putExtra("mergedcontent", mergeItem.getMsg());
                    intent.putExtra("mergedsender", mergeItem.getSendTo());
                    intent.putExtra("mergedspeakid", mergeItem.getSpeckId());
                    intent.putExtra("mergedchattype", mChatType);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.iv_resend:
                // 重新发送
                TwDialogBuilder dialog = new TwDialogBuilder(mContext);
                dialog.setTitle(R.string.attention).setMessage(R.string.resend_tip)
                        .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The button's tag is the row item set by showChatItem or by the
                                // file branch of bindView.
                                SimpleMsgItem item = (SimpleMsgItem) v.getTag();
                                // A file message is first marked for upload in the database. If
                                // the row had not been uploaded yet, setting its flag and
                                // redrawing makes bindView start the upload, and uploadEnd then
                                // sends the message; only an already uploaded file goes on to
                                // resendMsg.
                                if (item instanceof FileMsgItem) {
                                    FileMsgItem fileMsg = (FileMsgItem) item;
                                    MessagePojo mPojo = new Select().from(MessagePojo.class)
                                            .where("Id=?", item.getId())
                                            .executeSingle();
                                    if (mPojo != null) {
                                        //设置数据库,需要进行上传
                                        mPojo.setUploadflag(true);
                                        mPojo.save();
                                    }

                                    if (!fileMsg.isUploadFlag()) {
                                        //还未上传,直接上传,上传成功后,会自动发送消息
                                        fileMsg.setUploadFlag(true);
                                        notifyDataSetChanged();
                                        return;
                                    }

                                }
                                // Non-file messages and already uploaded files are resent from
                                // their stored send body.
                                resendMsg(item);
                            }
                        }).setNegativeButton(R.string.soft_update_cancel, null).create().show();
                break;

            default:
                break;
        }
    }

    /**
     * Checks that the file URI still answers before handing the item to the download manager. The
     * probe runs on the shared executor: a non-200 status marks the URI expired on the UI thread,
     * which makes bindView show the expired label, and any connection error stops silently. On
     * success the download starts with the tip flag set, and the list is redrawn 500 ms later.
     */
    private void beginDownload(final FileMsgItem msgItem) {
        // 文件下载
        notifyDataSetChanged();
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reading the status makes the request; the connection is closed before the
                    // status is tested.
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(msgItem.getFileUri()).openConnection();
                    int responseCode;
                    try {
                        responseCode = urlConnection.getResponseCode();
                    } finally {
                        urlConnection.disconnect();
                    }
                    // A 404, for example, puts the URI in hashMap, so every row with that URI
                    // shows expired from then on.
                    if (responseCode != 200) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hashMap.put(msgItem.getFileUri(), true);
                                notifyDataSetChanged();
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.file_expired),
                                        Toast.LENGTH_SHORT
                                ).show();
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    // 无法连接时不下载
                    return;
                }
                msgItem.setNeedTip(true);
                // The download runs under the "0" key that display and setProgress also use.
                FileDownloadManager.getInstance().toDownload(msgItem, "0");
                // mHandler posts the redraw to its thread after 500 ms so the row can show the
                // started transfer.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 500);
            }
        });
    }

    /**
     * URIs found expired by beginDownload, each mapped to true. Entries are added only in
     * beginDownload and not removed in this class.
     */
    private Map<String, Boolean> hashMap;

    /**
     * Tells whether file lies inside base once both paths are canonical, which resolves "." and
     * ".." segments. The separator appended to the base stops a sibling such as "/data/files2"
     * from matching base "/data/files". Any IOException while resolving gives false.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds a tip saying fileName was downloaded and, while the nks flag is false, stores it
     * locally, announces it through broadcasts and sends it on the executor. A target equal to the
     * user's own id addresses the user's PC terminal from Android; any other target gets an
     * ordinary user message. The font settings are fixed values and a new time-based id names the
     * message.
     */
    private void sendDownloadSuccessMsg(String fileName, String target) {
        PersonModel account = MyApp.getInstance().getAccount();
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = mContext.getResources().getString(R.string.song_typeface);
        fontInfo.fontSize = 9;
        fontInfo.fontColor = 7237230;

        // The text is the download string, the file name in square brackets, the success string
        // and "!".
        String sendMsg = mContext.getResources().getString(R.string.download_files) + "[" + fileName + "]" + mContext
                .getResources().getString(R.string.success) + "!";
        String msgID = TimeBasedUUIDGenerator.generateId();
        if (target.equals(account.getUserid())) {
            // 发给自己的手机（消息的中转）
            successMsgBody = SendRequest
                    .UserDeviceMessage(account.getUserid(), Method.TerminalType.TerminalType_Android,
                            Method.TerminalType.TerminalType_PC, account.getName(),
                            Method.MessageType.MessageType_Tip, sendMsg,
                            fontInfo, msgID);
        } else {
            // 发给对方
            successMsgBody = SendRequest.UserMessage2(target, account.getUserid(), account.getName(),
                    Method.MessageType.MessageType_Tip, sendMsg, fontInfo, msgID);
        }
        // When the stored flag is true, the body is built but nothing is saved or sent.
        if (!nks.getBoolean("ISUPDATEISUPDATEISUPDATE")) {
            // saveTipMessage returns the local id, which the im_receive_msg broadcast carries.
            long messageID = MessagePojo.saveTipMessage(sendMsg, target, msgID);
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", messageID);
            getContext().sendBroadcast(intent);
            ConversationPojo conversation = new Select().
                    from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?",
                            MyApp.getInstance().getAccount().getUserid(), target,
                            MyApp.getInstance().getAccount().getCid()).executeSingle();
            // A conversation row for this target, if one exists, takes the tip as its last message
            // and a refresh broadcast follows.
            if (conversation != null) {
                conversation.setLastMsg(sendMsg);
                conversation.update(true, target);
                Intent intent2 = new Intent("zwtx_action_refersh_conversation");
                getContext().sendBroadcast(intent2);
            }
            // The body is sent from a background thread while the caller stays on the UI thread.
            // The runnable reads a local copy taken here, not the field.
            final byte[] tipBody = successMsgBody;
            MyApp.getInstance().getExcutorService().submit(new Runnable() {

                @Override
                public void run() {
                    PushSDK.getInstance().sendData(mContext, tipBody);
                }
            });
        }

    }

    /**
     * 重新发送
     */
    private void resendMsg(final SimpleMsgItem item) {
        // Resends a failed message using its stored send body. The message and the account must be
        // found; a target missing from the local directory is addressed by the item's sendTo.
        PersonPojo target = new Select().from(PersonPojo.class)
                .where("pid = ? and vid=? and cid=?", item.getSendTo(), MyApp.getInstance().getAccount().getVid(),
                        MyApp.getInstance().getAccount().getCid()).executeSingle();
        PersonModel account = MyApp.getInstance().getAccount();
        final MessagePojo message = new Select().from(MessagePojo.class).where("Id = ? and cid = ?", item.getId(),
                MyApp.getInstance().getAccount().getCid()).executeSingle();
        Method.MessageType messageType;
        // Message type 0 maps to text, 2 to sound, 3 to file, 99 to face and 11 to merged. Every
        // other type is sent as an image.
        if (item.getType() == 0) {
            messageType = Method.MessageType.MessageType_Text;
        } else if (item.getType() == 2) {
            messageType = Method.MessageType.MessageType_Sound;
        } else if (item.getType() == 3) {
            messageType = Method.MessageType.MessageType_File;
        } else if (item.getType() == 99) {
            messageType = Method.MessageType.MessageType_Face;
        } else if (item.getType() == 11) {
            messageType = Method.MessageType.MessageType_Merger;
        } else {
            messageType = Method.MessageType.MessageType_Image;
        }
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = "";
        fontInfo.fontColor = 0;
        // A target missing from the directory falls back to the item's sendTo; a value equal to
        // the user's own id sends to the user's PC terminal instead of a person.
        String targetId = target != null ? target.getPid() : item.getSendTo();
        if (targetId.equals(account.getUserid())) {
            msgBody = SendRequest
                    .UserDeviceMessage(account.getUserid(), Method.TerminalType.TerminalType_Android,
                            Method.TerminalType.TerminalType_PC, account.getName(), messageType, message.getSendBody(),
                            fontInfo, message.getServerId());
        } else {
            // The stored send body and server id are reused, so the resend carries the original
            // content under the original id.
            msgBody = SendRequest.UserMessage2(targetId, account.getUserid(), account.getName(), messageType,
                    message.getSendBody(), fontInfo, message.getServerId());
        }
        // The row is marked sent and redrawn before the send, so the resend button hides at once;
        // the database record is marked only after sendData returns on the executor.
        item.setSuccess(true);
        notifyDataSetChanged();

        // Only a body longer than one byte is tracked and sent.
        if (msgBody != null && msgBody.length > 1) {
            // Tracking starts before the send, with the message's server id and creation time.
            MessageTracker.getInstance().trackMsg(message.getServerId(), message.getCreateTime(), 0);

            final byte[] body = msgBody;
            MyApp.getInstance().getExcutorService().submit(new Runnable() {
                @Override
                public void run() {
                    PushSDK.getInstance().sendData(mContext, body);
                    message.setSuccess(true);
                    message.save();
                }
            });
        }
    }


    /**
     * Records the finished download for the "0" key on the calling thread, then moves the rest to
     * mHandler's thread: a received file from another person sends the download tip back to its
     * sender, the file's local path is set and the file opened when it lies inside the download
     * folder, and the list is redrawn.
     */
    @Override
    public void downloadSuccess(final FileMsgItem item) {
        FileDownloadManager.getInstance().setHadDownload(item, "0");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 接收的文件下载成功后，发送下载成功的提示消息
                if (!item.getIsSend() &&
                        !item.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                    // The tip goes only for received files whose sender is not the user's own
                    // device chat.
                    sendDownloadSuccessMsg(item.getFileName(), item.getSendTo());
                }

                String fileName = item.getFileName();
                File file = new File(FileDownloadManager.getInstance()
                        .getBaseFile(), fileName);
                // The path is checked against the download folder before it is stored on the item
                // and opened.
                if (isInsideFolder(new File(FileDownloadManager.getInstance().getBaseFile(), ""), file)) {
                    item.setLocalFile(file.getAbsolutePath());
                    UtilsHelper.openFile(getContext(), item.getFileName(), file);
                }

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void downloadFail(FileMsgItem item) {

    }


    /**
     * Progress is stored on mHandler's thread under the item's creation time with "0" appended, so
     * a creation time of 123 gives the key "1230".
     */
    @Override
    public void setProgress(final FileMsgItem item, final long progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FileDownloadManager.getInstance().setProgress(item.getCreateTime() + "0", progress);
            }
        });
    }

    /**
     * Passes upload progress straight to the upload manager on the calling thread.
     */
    @Override
    public void uploadProgress(FileMsgItem fileItem, long progress, long total) {
        FileUploadManager.getInstance().updateProgress(fileItem, progress, total);
    }

    /**
     * The upload manager's success handling and the redraw both run on mHandler's thread, in that
     * order.
     */
    @Override
    public void uploadSuccess(final FileMsgItem item) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FileUploadManager.getInstance().uploadSuccess(item);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Failure goes straight to the upload manager on the calling thread.
     */
    @Override
    public void uploadFail(FileMsgItem item) {
        FileUploadManager.getInstance().uploadFail(item);
    }

    /**
     * Removes this adapter as the download manager's listener.
     */
    @Override
    public void onDestory() {
        FileDownloadManager.getInstance().removeListener(this);
    }


    /**
     * Turns a finished upload into a file message. The response must split on "||" into at least
     * two parts, the first being the server path: "p/f1||x" stores "p/f1" as the file path and the
     * base URL plus "postdata/p/f1" as the URI. The whole response becomes the send body, the
     * record is saved, and the message body goes out in a RefreshConverEvent and is tracked.
     */
    @Override
    public void uploadEnd(FileMsgItem fileMsgItem, String response) {
        // The row keeps the resend option unless the response is usable and the file message is
        // sent below.
        fileMsgItem.setUploadFlag(false);

        final MessagePojo mPojo = new Select().from(MessagePojo.class)
                .where("Id=?", fileMsgItem.getId()).executeSingle();
        // A missing record skips everything except the flag reset above and the delayed redraw.
        if (null != mPojo) {
            String[] msgs = response.split("\\|\\|");
            if (msgs.length > 1) {
                fileMsgItem.setSuccess(true);
                fileMsgItem.setUploadFlag(true);
                // The local path, with its "||" marks removed, is copied into "files" under the
                // file name before the message is built.
                fileMsgItem.setDownload(2);
                //如果上传成功,就将文件copy到files目录下面,然后发送消息
                FileUtil.copyFile(fileMsgItem.getLocalFile().replaceAll("\\|\\|", ""), "files",
                        fileMsgItem.getFileName());

                String sendBody = response;

                String uri = MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", msgs[0]);
                mPojo.setFilePath(msgs[0]);
                fileMsgItem.setFileUri(uri);
                mPojo.setSendBody(sendBody);

                //将修改后的内容保存到数据库
                mPojo.save();

                String content = "[" + mContext.getResources().getString(R.string.file_info) + "]";
                Method.FontInfo fontInfo = new Method.FontInfo();
                fontInfo.szFontType = "";
                fontInfo.fontColor = 0;

                byte[] msgBody = null;
                PersonModel account = MyApp.getInstance().getAccount();
                // As elsewhere, a send to the user's own id goes to the PC terminal as a device
                // message.
                if (fileMsgItem.getSendTo().equals(account.getUserid())) {
                    // 发送给自己
                    msgBody = SendRequest
                            .UserDeviceMessage(account.getUserid(), Method.TerminalType.TerminalType_Android,
                                    Method.TerminalType.TerminalType_PC, account.getName(),
                                    Method.MessageType.MessageType_File,
                                    sendBody,
                                    fontInfo, mPojo.getServerId());
                } else {
                    // 发送给对方
                    msgBody = SendRequest
                            .UserMessage2(fileMsgItem.getSendTo(), account.getUserid(), account.getName(),
                                    Method.MessageType.MessageType_File, sendBody, fontInfo, mPojo.getServerId());
                }
                //发送后，刷新
                EventBus.getDefault().post(
                        new RefreshConverEvent(msgBody, fileMsgItem.getSendTo(), content, 0));
                // Tracking uses the record's server id and creation time, as resendMsg does.
                MessageTracker.getInstance().trackMsg(mPojo.getServerId(), mPojo.getCreateTime(), 0);
            }
        }
        // The delay lets the event subscriber and tracker run before the row is redrawn in its
        // new state.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 200);
    }
}
