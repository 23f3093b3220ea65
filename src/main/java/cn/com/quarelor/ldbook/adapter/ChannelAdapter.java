/*
 * Renders a group channel's chat history in a list and reacts to taps on its rows. newView
 * inflates one layout per view type and fills a MsgHolder with just the views that layout has,
 * wiring this adapter as click and long-click listener; bindView then fills those views from the
 * ItemRow at the position, and showChatItem places the bubble left or right with the sender's
 * avatar and background. Rows put their position, or their item, into view tags, which onClick and
 * onLongClick read back to open viewers, play voice, start downloads, resend or request red-packet
 * details. The adapter is also the listener of the upload and download manager singletons, whose
 * callbacks update the file message, its database row and the group notice, then refresh the list
 * through mHandler. dataList and source are appended together by addItem, so each index refers to
 * one message in both, and the image gallery in onClick is built from source.
 */
package cn.com.quarelor.ldbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.ContactDetailActivity;
import cn.com.quarelor.ldbook.GifViewActivity;
import cn.com.quarelor.ldbook.ImageViewPagerActivity;
import cn.com.quarelor.ldbook.MergedDetailsActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.NotifyActivity;
import cn.com.quarelor.ldbook.event.RefreshConverEvent;
import cn.com.quarelor.ldbook.loader.FileDownloadListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.loader.FileUploadListener;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.MapLoaderPro;
import cn.com.quarelor.ldbook.loader.VideoLoaderPro;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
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
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.oa.R;

import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelAdapter extends BaseChatAdapter implements FileUploadListener, FileDownloadListener {
    /**
     * Recipient id list handed to every SendRequest.GroupMessage3 call here, both for resends and
     * for the file notice after an upload; setuserids swaps in a whole new list rather than
     * copying into this one.
     */
    private Method.StrList userIds = new Method.StrList();

    /**
     * Gallery paths, cleared and rebuilt from source each time a non-GIF image row is tapped, then
     * passed to the image pager as the "bigurl" extra.
     */
    private List<String> imageList = new ArrayList<String>();

    /**
     * The handler passed in is kept as mhandler and used only for avatar long presses; list
     * refreshes go through the separate mHandler. Registering with both manager singletons routes
     * upload and download callbacks to the listener methods below.
     */
    public ChannelAdapter(Context context, List<MessagePojo> rows, String personId, Handler handler) {
        super(context, rows, personId);
        isChannel = true;
        mChatType = 1;
        mhandler = handler;
        isChannel = true;
        FileUploadManager.getInstance().setListener(this);
        FileDownloadManager.getInstance().setListener(this);
    }

    /**
     * Replaces the recipient list by reference, so later resends and upload notices use whatever
     * list was set last, and a caller that keeps changing the passed list changes what is sent.
     */
    public void setuserids(Method.StrList listset) {
        userIds = listset;
    }

    /**
     * Appends one message to both parallel lists, keeping dataList and source aligned by index.
     * For image and face rows (types 1 and 99) the item must be an ImageMsgItem, and its big image
     * URL goes to the front of bigUrl, so adding images A then B leaves bigUrl as [B, A]. Setting
     * the listeners again makes this adapter the managers' listener once more whenever a row is
     * added.
     */
    @Override
    public void addItem(ItemRow item, MessagePojo pojo) {
        FileUploadManager.getInstance().setListener(this);
        FileDownloadManager.getInstance().setListener(this);
        if (item.getType() == 1 || item.getType() == 99) {
            bigUrl.add(0, ((ImageMsgItem) item).getBigImg());
        }
        dataList.add(item);
        source.add(pojo);
    }

    /**
     * Same append as the two-argument form, but the pid argument is not used and the manager
     * listeners are not set again.
     */
    @Override
    public void addItem(ItemRow item, String pid, MessagePojo pojo) {
        if (item.getType() == 1 || item.getType() == 99) {
            bigUrl.add(0, ((ImageMsgItem) item).getBigImg());
        }
        dataList.add(item);
        source.add(pojo);
    }

    @Override
    public void removeItem(ItemRow item) {

    }

    /**
     * Lays out a bubble for its side. A sent message puts the account avatar on the right, hides
     * the name and uses white text; a received one shows the left avatar tagged with the item, the
     * sender's name and darker text. The background follows the type: 3, 4, 5 and 11 get the media
     * frame, 12 the sign-in frame, anything else a plain bubble, except that a received message
     * whose stored row has atmessage 1 gets the mention bubble. So a received type 6 row flagged
     * as a mention gets aio_atfriend_bg, while a flagged type 3 row still gets img_friend_over
     * because the media check comes first.
     */
    private void showChatItem(boolean send, MsgHolder holder, ItemRow item, int type) {
        if (send) {
            holder.leftHead.setVisibility(View.INVISIBLE);
            holder.rightHead.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.GONE);
            holder.nameView.setText("");
            holder.main.setGravity(Gravity.RIGHT);
            if (holder.msgView != null)
                holder.msgView.setTextColor(mContext.getResources().getColor(R.color.white));
            // With no account icon, the right avatar ends up as a 250-size bitmap drawn from the
            // account name in the title colour, because setImageBitmap runs after the local
            // placeholder is shown.
            if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())) {
                AvatarUtil.displayLoaclAvatar(R.drawable.people_icon1, holder.rightHead);
                holder.rightHead.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, MyApp.getInstance().getAccount().getName(), 250));
            } else {
                AvatarUtil.displayAvatar(MyApp.getInstance().getAccount().getIcon(), holder.rightHead);
            }
            if (type == 3 || type == 4 || type == 5 || type == 11) {
                holder.frame.setBackgroundResource(R.drawable.img_user_over);
            } else if (type == 12) {
                holder.frame.setBackgroundResource(R.drawable.sign_right_bgd);
            } else {
                holder.frame.setBackgroundResource(R.drawable.aio_user_bg);
            }
            // Video rows set the play icon's left margin to 23 dp; the received branch makes the
            // same adjustment.
            if (type == 5) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.play.getLayoutParams();
                lp.leftMargin = DisplayUtil.convertDIP2PX(23);
            }
        } else {
            // Reads the stored message row by id and the account's cid on each bind of a received
            // row; it is used only to pick the mention background, and a missing row simply means
            // no mention.
            MessagePojo mPojo = new Select()
                    .from(MessagePojo.class)
                    .where("Id = ? and cid = ?", item.getId(),
                            MyApp.getInstance().getAccount().getCid()).executeSingle();
            holder.leftHead.setVisibility(View.VISIBLE);
            // The item in the left avatar's tag is what onClick and onLongClick read for button1;
            // sent rows never set it, but their left avatar is invisible and takes no touches.
            holder.leftHead.setTag(item);
            holder.rightHead.setVisibility(View.INVISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.main.setGravity(Gravity.LEFT);
            String name = "";
            // The sender name is preferred; when it is null or empty, rName is shown instead and
            // also feeds the initials bitmap used when the item has no head icon.
            if (item.getSenderName() != null && !TextUtils.isEmpty(item.getSenderName())) {
                holder.nameView.setText(item.getSenderName());
                name = item.getSenderName();
            } else {
                holder.nameView.setText(item.getrName());
                name = item.getrName();
            }
            if (TextUtils.isEmpty(item.getHeadIcon())) {
                holder.leftHead.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, name, 250));
            } else {
                AvatarUtil.displayAvatar(item.getHeadIcon(), holder.leftHead);
            }
            if (holder.msgView != null)
                holder.msgView.setTextColor(mContext.getResources().getColor(R.color.person_name));
            if (type == 3 || type == 4 || type == 5 || type == 11) {
                holder.frame.setBackgroundResource(R.drawable.img_friend_over);
            } else if (type == 12) {
                holder.frame.setBackgroundResource(R.drawable.sign_left_bg);
            } else if (mPojo != null && mPojo.getatmessage() == 1) {
                holder.frame.setBackgroundResource(R.drawable.aio_atfriend_bg);
            } else {
                holder.frame.setBackgroundResource(R.drawable.aio_friend_bg);
            }
            if (type == 5) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.play.getLayoutParams();
                lp.leftMargin = DisplayUtil.convertDIP2PX(23);
            }
        }
    }

    /**
     * Fills a row that newView built for the same view type, taking the holder from the view's
     * tag. The branch taken must match the one newView used, since each branch touches only views
     * its layout has. Types 0 and 7 are single-line rows showing the item's time or its message
     * text.
     */
    @Override
    protected void bindView(View view, Context context, int position) {
        MsgHolder holder = (MsgHolder) view.getTag();
        int type = getItemViewType(position);
        if (type == 0) {
            ItemRow item = getItem(position);
            holder.titleView.setText(item.getTime());
        } else if (type == 7) {
            SimpleMsgItem item = (SimpleMsgItem) getItem(position);
            holder.titleView.setText(item.getMsg());
        } else if (type == 3 || type == 11) {
            // Media rows are rebound only when the recycled view last showed a different item,
            // which is kept in the main view's tag; the frame tag always holds the position.
            // Repeated notifyDataSetChanged calls therefore do not reload the same image. An item
            // changed in place is not redrawn until the view shows another item.
            holder.frame.setTag(position);
            if (holder.main.getTag() != getItem(position)) {
                ImageMsgItem item = (ImageMsgItem) getItem(position);
                holder.main.setTag(item);
                holder.imgView.setImageDrawable(null);
                // Only a sent message that did not succeed shows the resend icon, and that icon
                // carries the item so the resend dialog can read it back.
                if (item.getIsSend()) {
                    if (item.isSuccess()) {
                        holder.iv_resend.setVisibility(View.GONE);
                    } else {
                        holder.iv_resend.setVisibility(View.VISIBLE);
                        holder.iv_resend.setTag(item);
                    }
                } else {
                    holder.iv_resend.setVisibility(View.GONE);
                }
                // A big image URL containing the marker path gets a fixed 140 by 140 dp box before
                // loading; other rows keep whatever layout params the view already has.
                if (item.getBigImg() != null && item.getBigImg().contains("pl/droidsonroids/gif")) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.convertDIP2PX(MyApp.getContext(), 140), Utils.convertDIP2PX(MyApp.getContext(), 140));
                    holder.imgView.setLayoutParams(params);
                }
                ImageLoaderPro.getInstance().displayChatFavImg(item, holder.imgView, getGroupname(), 1);
                showChatItem(item.getIsSend(), holder, item, type);
            }
        } else if (type == 5) {
            // Video rows use the same main-view tag check as image rows, so the thumbnail reloads
            // only when the view moves to another item.
            holder.frame.setTag(position);
            if (holder.main.getTag() != getItem(position)) {
                VideoMsgItem item = (VideoMsgItem) getItem(position);
                holder.main.setTag(item);
                holder.imagVideo.setImageDrawable(null);
                if (item.getIsSend()) {
                    if (item.isSuccess()) {
                        holder.iv_resend.setVisibility(View.GONE);
                    } else {
                        holder.iv_resend.setVisibility(View.VISIBLE);
                        holder.iv_resend.setTag(item);
                    }
                } else {
                    holder.iv_resend.setVisibility(View.GONE);
                }
                // Video thumbnails load into the SimpleDraweeView held in imagVideo, which only
                // the type 5 layout provides.
                VideoLoaderPro.getInstance().displayChatVedio(item, holder.imagVideo, getGroupname(), 1);
                showChatItem(item.getIsSend(), holder, item, type);
            }
        } else if (type == 4) {
            holder.frame.setTag(position);
            if (holder.main.getTag() != getItem(position)) {
                MapMsgItem item = (MapMsgItem) getItem(position);
                holder.main.setTag(item);
                holder.imgView.setImageDrawable(null);
                if (item.getIsSend()) {
                    if (item.isSuccess()) {
                        holder.iv_resend.setVisibility(View.GONE);
                    } else {
                        holder.iv_resend.setVisibility(View.VISIBLE);
                        holder.iv_resend.setTag(item);
                    }
                } else {
                    holder.iv_resend.setVisibility(View.GONE);
                }
                // The message text goes in as the marker location of a static map URL at zoom 17
                // and size 450 by 270; a message of "116.39,39.90" yields
                // markers=mid,,:116.39,39.90.
                MapLoaderPro.getInstance().displayChatMap(String.format("http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=17&size=450*270", item.getMsg()), holder.imgView);
                showChatItem(item.getIsSend(), holder, item, type);
            }
        } else if (type == 12) {
            holder.frame.setTag(position);
            if (holder.main.getTag() != getItem(position)) {
                SimpleMsgItem item = (SimpleMsgItem) getItem(position);
                holder.main.setTag(item);
                holder.imgView.setImageDrawable(null);
                if (item.getIsSend()) {
                    if (item.isSuccess()) {
                        holder.iv_resend.setVisibility(View.GONE);
                    } else {
                        holder.iv_resend.setVisibility(View.VISIBLE);
                        holder.iv_resend.setTag(item);
                    }
                } else {
                    holder.iv_resend.setVisibility(View.GONE);
                }
                // Sign-in messages are JSON with longitude, latitude, location, remark, time and
                // files. A missing key other than files ends the fill early and leaves the rest of
                // the card's text empty. showChatItem still runs afterwards.
                holder.qdusername.setText("");
                holder.qddd.setText("");
                holder.qdbz.setText("");
                holder.qdtime.setText("");
                holder.fjdesc.setText("");
                try {
                    JSONObject msg = new JSONObject(item.getMsg());
                    // Here the marker is built as longitude then latitude joined by a comma, with
                    // zoom 14 and size 360 by 195. getString throws when a key is absent, so a
                    // card whose JSON has no longitude shows neither map nor text.
                    MapLoaderPro.getInstance().displayChatMap(String.format("http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=14&size=360*195", msg.getString("longitude") + "," + msg.getString("latitude")), holder.imgView);
                    if (item.getIsSend()) {
                        // The name on a sent card is the account name with a trailing space; a
                        // received card uses the sender name with a space, or rName without one.
                        holder.qdusername.setText(MyApp.getInstance().getAccount().getName() + " ");
                    } else {
                        if (item.getSenderName() != null && !TextUtils.isEmpty(item.getSenderName())) {
                            holder.qdusername.setText(item.getSenderName() + " ");
                        } else {
                            holder.qdusername.setText(item.getrName());
                        }
                    }
                    // The location is wrapped in fixed text before display; remark and time are
                    // shown exactly as stored.
                    holder.qddd.setText("在" + msg.getString("location") + "签到");
                    holder.qdbz.setText(msg.getString("remark"));
                    holder.qdtime.setText(msg.getString("time"));
                    try {
                        // The files value is a JSON array stored as a string, and its length is
                        // shown as the attachment count, so ["a","b"] shows 2. A missing or
                        // unparseable files value shows 0 and does not stop the rest of the card.
                        JSONArray fjs = new JSONArray(msg.getString("files"));
                        holder.fjdesc.setText(fjs.length() + "个附件");
                    } catch (Exception e) {
                        holder.fjdesc.setText("0个附件");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showChatItem(item.getIsSend(), holder, item, type);
            }
        } else if (type == 6) {
            // File rows have no item check and are refilled on each bind, so each bind re-reads
            // upload or download state from the managers. Three cases follow: a sent file whose
            // URI still starts with "||", any other sent file, and a received file.
            FileMsgItem item = (FileMsgItem) getItem(position);
            holder.frame.setTag(position);
            showChatItem(item.getIsSend(), holder, item, type);
            holder.fileIconView.setImageResource(FileUtil
                    .getFileDrawable(item.getFileName()));
            holder.fileNameView.setText(item.getMsg());
            holder.fileSizeView.setText(FileUtil.getFileLengthString(item
                    .getFileSize()));
            holder.frame.setOnClickListener(this);
            holder.progressView.setTotalSize(item.getFileSize());
            if (item.getIsSend()
                    && item.getFileUri().startsWith("||")) {
                holder.fileNameView.setTextColor(getContext().getResources()
                        .getColor(R.color.white));
                holder.fileSizeView.setTextColor(getContext().getResources()
                        .getColor(R.color.white));
                holder.downloadView.setVisibility(View.VISIBLE);
                // While the upload flag is set, the manager is asked to upload the item and draw
                // progress into the bar; otherwise the row shows the resend icon tagged with the
                // item.
                if (item.isUploadFlag() && item.getFileUri().startsWith("||")) {
                    holder.iv_resend.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    FileUploadManager.getInstance().uploadFile(item, holder.progressView);
                    holder.downloadView.setText("");
                } else {
                    holder.iv_resend.setVisibility(View.VISIBLE);
                    holder.iv_resend.setTag(item);
                    holder.progressView.setVisibility(View.INVISIBLE);
                    holder.downloadView.setText(R.string.uploaded);
                }
            } else if (item.getIsSend()) {
                holder.downloadView.setVisibility(View.VISIBLE);
                holder.downloadView.setTextColor(getContext().getResources()
                        .getColor(R.color.white));
                holder.fileNameView.setTextColor(getContext().getResources()
                        .getColor(R.color.white));
                holder.fileSizeView.setTextColor(getContext().getResources()
                        .getColor(R.color.white));
                holder.iv_resend.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                FileDownloadManager.getInstance().display(holder.progressView, holder.downloadView, item, "0");
                holder.downloadView.setText(R.string.uploaded);
            } else {
                // Received files use the list's darker text colours instead of white and never
                // show the resend icon.
                holder.downloadView.setTextColor(getContext().getResources()
                        .getColor(R.color.color_file_button));
                holder.fileSizeView.setTextColor(getContext().getResources()
                        .getColor(R.color.gray));
                holder.fileNameView.setTextColor(getContext().getResources()
                        .getColor(R.color.person_name));
                holder.iv_resend.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                FileDownloadManager.getInstance().display(holder.progressView, holder.downloadView, item, "0");
            }
        } else if (type == 8) {
            // Merged-forward text is split on "||". Part 0 is the title and part 2 is a
            // ";"-separated id list whose count fills the footer. For "Chat||x||a;b;c" the title
            // is "Chat" and the footer is the look string, 3, then the forward_msg string. With
            // fewer than three parts, the text views are cleared.
            MergeMsgItem item = (MergeMsgItem) getItem(position);
            holder.frame.setTag(position);
            String[] str = item.getMsg().split("\\|\\|");
            if (str != null && str.length > 2) {
                holder.mergemsgtitle.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.mergemsgbottom.setTextColor(mContext.getResources().getColor(R.color.black));
                String[] ids = str[2].split(";");
                String c = mContext.getResources().getString(R.string.look) + ids.length + mContext.getResources().getString(R.string.forward_msg);
                holder.mergemsgtitle.setText(str[0]);
                holder.mergemsgbottom.setText(c);
            } else {
                holder.mergemsgtitle.setText("");
                holder.mergemsgbottom.setText("");
            }
            // Unlike media rows, the resend icon here depends only on success, not on whether this
            // account sent the message.
            if (item.isSuccess()) {
                holder.iv_resend.setVisibility(View.GONE);
            } else {
                holder.iv_resend.setVisibility(View.VISIBLE);
                holder.iv_resend.setTag(item);
            }
            showChatItem(item.getIsSend(), holder, item, type);
        } else if (type == 9) {
            SimpleMsgItem item = (SimpleMsgItem) getItem(position);

            // red packet messages carry "<packetId>#!@$#<text>"
            String msg = "";
            // Everything after the first separator is shown, so "p1#!@$#Best wishes" gives the
            // title "Best wishes"; without a separator the title is empty.
            if (item.getMsg().contains("#!@$#")) {
                msg = item.getMsg().substring(
                        item.getMsg().indexOf("#!@$#")
                                + "#!@$#".length(), item.getMsg().length());
            }

            holder.titleView.setText(msg);
            showChatItem(item.getIsSend(), holder, item, type);

            // The red backgrounds are set after showChatItem so they replace the bubble it chose.
            if (item.getIsSend()) {
                holder.frame.setBackgroundResource(R.drawable.redbg_right);
            } else {
                holder.frame.setBackgroundResource(R.drawable.redbg_left);
            }
            // The position in the frame tag is how onClick finds this item again.
            holder.frame.setTag(position);
        } else if (type == 10) {
            SimpleMsgItem item = (SimpleMsgItem) getItem(position);
            // The type 10 layout registers its title as the click target, so the position goes on
            // the title's tag, which the R.id.title case in onClick reads.
            holder.titleView.setTag(position);
            String msg = "";
            if (item.getMsg().contains("#!@$#")) {
                msg = item.getMsg().substring(
                        item.getMsg().indexOf("#!@$#")
                                + "#!@$#".length(), item.getMsg().length());
            }
            holder.titleView.setText(msg);
        } else {
            SimpleMsgItem item = (SimpleMsgItem) getItem(position);
            // Anything else is a text or voice row from channel_msg_row. Voice messages (item type
            // 2) load their record through recorderLoader and show the voice icon on the sender's
            // side; other rows hide both icons.
            if (item.getType() == 2) {
                recorderLoader.loadRecord(((RecordMsgItem) item).getRecordFilePath(),
                        holder.voiceUser, item.getSpeckId());
                if (item.getIsSend()) {
                    holder.voiceUser.setVisibility(View.VISIBLE);
                    holder.voiceFriend.setVisibility(View.GONE);
                } else {
                    holder.voiceUser.setVisibility(View.GONE);
                    holder.voiceFriend.setVisibility(View.VISIBLE);
                }
            } else {
                holder.voiceUser.setVisibility(View.GONE);
                holder.voiceFriend.setVisibility(View.GONE);
            }
            if (item.isSuccess()) {
                holder.iv_resend.setVisibility(View.GONE);
            } else {
                holder.iv_resend.setVisibility(View.VISIBLE);
                holder.iv_resend.setTag(item);
            }
            // Both the frame and the message text carry the position; the frame tag is the one
            // onClick reads.
            holder.frame.setTag(position);
            showChatItem(item.getIsSend(), holder, item, type);
            holder.msgView.setTag(position);
            holder.msgView.setGifText(item.getMsg());
            if (!item.getIsSend())
                holder.msgView.setLinkTextColor(MyApp.getContext().getResources().getColor(R.color.text_dark));
        }
    }

    /**
     * Inflates one layout per view type with no parent and stores a MsgHolder in the view's tag.
     * Only views that layout has are looked up, so the other holder fields stay null: image rows
     * have no msgView, which is why showChatItem checks it, and only the video row fills play.
     * Interactive views get this adapter as click and long-click listener, so row events arrive in
     * onClick and onLongClick.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        int type = getItemViewType(position);
        View view;
        // Time rows and type 7 rows share one layout and use only titleView.
        if (type == 0 || type == 7) {
            view = LayoutInflater.from(context).inflate(R.layout.time_row,
                    null);
            MsgHolder timeHolder = new MsgHolder();
            timeHolder.titleView = (TextView) view
                    .findViewById(R.id.title);
            view.setTag(timeHolder);
        } else if (type == 3 || type == 11) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.channel_img_row, null);
            MsgHolder msgHolder = new MsgHolder();
            msgHolder.imgView = (ImageView) view.findViewById(R.id.img);
            msgHolder.frame = view.findViewById(R.id.frame);
            msgHolder.leftHead = (ImageView) view.findViewById(R.id.button1);
            msgHolder.rightHead = (ImageView) view.findViewById(R.id.button2);
            msgHolder.nameView = (TextView) view.findViewById(R.id.name);
            msgHolder.main = (LinearLayout) view.findViewById(R.id.main);
            msgHolder.iv_resend = (ImageView) view
                    .findViewById(R.id.iv_resend);
            msgHolder.iv_resend.setOnClickListener(this);
            msgHolder.frame.setOnClickListener(this);
            msgHolder.frame.setOnLongClickListener(this);
            msgHolder.leftHead.setOnLongClickListener(this);
            msgHolder.leftHead.setOnClickListener(this);
            view.setTag(msgHolder);
        } else if (type == 5) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.channel_video_row, null);
            MsgHolder msgHolder = new MsgHolder();
            msgHolder.imagVideo = (SimpleDraweeView) view.findViewById(R.id.img);
            msgHolder.frame = view.findViewById(R.id.frame);
            msgHolder.play = view.findViewById(R.id.play);
            msgHolder.leftHead = (ImageView) view.findViewById(R.id.button1);
            msgHolder.rightHead = (ImageView) view.findViewById(R.id.button2);
            msgHolder.nameView = (TextView) view.findViewById(R.id.name);
            msgHolder.main = (LinearLayout) view.findViewById(R.id.main);
            msgHolder.iv_resend = (ImageView) view
                    .findViewById(R.id.iv_resend);
            msgHolder.iv_resend.setOnClickListener(this);
            msgHolder.frame.setOnClickListener(this);
            msgHolder.frame.setOnLongClickListener(this);
            msgHolder.leftHead.setOnLongClickListener(this);
            msgHolder.leftHead.setOnClickListener(this);
            view.setTag(msgHolder);
        } else if (type == 4) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.channel_map_row, null);
            MsgHolder msgHolder = new MsgHolder();
            msgHolder.imgView = (ImageView) view.findViewById(R.id.img);
            msgHolder.frame = view.findViewById(R.id.frame);
            msgHolder.leftHead = (ImageView) view.findViewById(R.id.button1);
            msgHolder.rightHead = (ImageView) view.findViewById(R.id.button2);
            msgHolder.nameView = (TextView) view.findViewById(R.id.name);
            msgHolder.main = (LinearLayout) view.findViewById(R.id.main);
            msgHolder.iv_resend = (ImageView) view
                    .findViewById(R.id.iv_resend);
            msgHolder.iv_resend.setOnClickListener(this);
            msgHolder.frame.setOnClickListener(this);
            msgHolder.frame.setOnLongClickListener(this);
            msgHolder.leftHead.setOnLongClickListener(this);
            msgHolder.leftHead.setOnClickListener(this);
            view.setTag(msgHolder);
        } else if (type == 12) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.channel_map_new_row, null);
            MsgHolder msgHolder = new MsgHolder();
            msgHolder.qdusername = (TextView) view.findViewById(R.id.qdusername);
            msgHolder.qddd = (TextView) view.findViewById(R.id.qddd);
            msgHolder.qdtime = (TextView) view.findViewById(R.id.qdtime);
            msgHolder.qdbz = (TextView) view.findViewById(R.id.qdbz);
            msgHolder.fjdesc = (TextView) view.findViewById(R.id.fjdesc);
            msgHolder.imgView = (ImageView) view.findViewById(R.id.img);
            msgHolder.frame = view.findViewById(R.id.frame);
            msgHolder.leftHead = (ImageView) view.findViewById(R.id.button1);
            msgHolder.rightHead = (ImageView) view.findViewById(R.id.button2);
            msgHolder.nameView = (TextView) view.findViewById(R.id.name);
            msgHolder.main = (LinearLayout) view.findViewById(R.id.main);
            msgHolder.iv_resend = (ImageView) view
                    .findViewById(R.id.iv_resend);
            msgHolder.iv_resend.setOnClickListener(this);
            msgHolder.frame.setOnClickListener(this);
            msgHolder.frame.setOnLongClickListener(this);
            msgHolder.leftHead.setOnLongClickListener(this);
            msgHolder.leftHead.setOnClickListener(this);
            view.setTag(msgHolder);
        } else if (type == 6) {
            view = LayoutInflater.from(context).inflate(R.layout.file_msg_row,
                    null);
            MsgHolder msgHolder = new MsgHolder();
            msgHolder.main = (LinearLayout) view.findViewById(R.id.main);
            msgHolder.nameView = (TextView) view.findViewById(R.id.name);
            msgHolder.leftHead = (ImageView) view.findViewById(R.id.button1);
            msgHolder.rightHead = (ImageView) view.findViewById(R.id.button2);
            msgHolder.imgView = (ImageView) view.findViewById(R.id.img);
            msgHolder.iv_resend = (ImageView) view
                    .findViewById(R.id.iv_resend);
            msgHolder.iv_resend.setOnClickListener(this);
            // The file row's resend icon starts hidden; bindView shows it for a sent file with no
            // upload in progress.
            msgHolder.iv_resend.setVisibility(View.GONE);
            msgHolder.frame = view.findViewById(R.id.frame);
            msgHolder.frame.setOnClickListener(this);
            msgHolder.frame.setOnLongClickListener(this);
            msgHolder.downloadView = (TextView) view
                    .findViewById(R.id.download);
            msgHolder.fileIconView = (ImageView) view
                    .findViewById(R.id.icon);
            msgHolder.fileNameView = (TextView) view
                    .findViewById(R.id.title);
            msgHolder.fileSizeView = (TextView) view
                    .findViewById(R.id.subTitle);
            msgHolder.progressView = (LineProgress) view.findViewById(R.id.progress);
            msgHolder.leftHead.setOnClickListener(this);
            msgHolder.leftHead.setOnLongClickListener(this);
            view.setTag(msgHolder);

        } else if (type == 8) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.channel_merge_msg_row, null);
            MsgHolder msgHolder = new MsgHolder();
            msgHolder.main = (LinearLayout) view.findViewById(R.id.main);
            msgHolder.nameView = (TextView) view.findViewById(R.id.name);
            msgHolder.leftHead = (ImageView) view.findViewById(R.id.button1);
            msgHolder.rightHead = (ImageView) view.findViewById(R.id.button2);
            msgHolder.iv_resend = (ImageView) view
                    .findViewById(R.id.iv_resend);
            msgHolder.iv_resend.setOnClickListener(this);
            msgHolder.frame = view.findViewById(R.id.frame);
            msgHolder.frame.setOnClickListener(this);
            msgHolder.frame.setOnLongClickListener(this);
            msgHolder.mergemsgtitle = (TextView) view.findViewById(R.id.mergemsg_title);
            msgHolder.mergemsgbottom = (TextView) view.findViewById(R.id.mergemsg_bottom);
            view.setTag(msgHolder);
        } else if (type == 9) {
            view = LayoutInflater.from(context).inflate(R.layout.redbag_msg_row, null);
            MsgHolder msgHolder = new MsgHolder();
            msgHolder.main = (LinearLayout) view.findViewById(R.id.main);
            msgHolder.nameView = (TextView) view.findViewById(R.id.name);
            msgHolder.leftHead = (ImageView) view.findViewById(R.id.button1);
            msgHolder.rightHead = (ImageView) view.findViewById(R.id.button2);
            msgHolder.titleView = (TextView) view
                    .findViewById(R.id.title);
            msgHolder.frame = view.findViewById(R.id.frame);
            msgHolder.frame.setOnClickListener(this);
            msgHolder.frame.setOnLongClickListener(this);
            msgHolder.leftHead.setOnClickListener(this);
            msgHolder.leftHead.setOnLongClickListener(this);
            view.setTag(msgHolder);
        } else if (type == 10) {
            view = LayoutInflater.from(context).inflate(R.layout.redbag_tip_msg_row, null);
            MsgHolder msgHolder = new MsgHolder();
            msgHolder.titleView = (TextView) view
                    .findViewById(R.id.title);
            // The title is this row's only listener target, so a tap lands in onClick's R.id.title
            // case.
            msgHolder.titleView.setOnClickListener(this);
            view.setTag(msgHolder);
        } else {
            view = LayoutInflater.from(context).inflate(
                    R.layout.channel_msg_row, null);
            MsgHolder msgHolder = new MsgHolder();

            msgHolder.leftHead = (ImageView) view.findViewById(R.id.button1);
            msgHolder.rightHead = (ImageView) view.findViewById(R.id.button2);
            msgHolder.nameView = (TextView) view.findViewById(R.id.name);
            msgHolder.main = (LinearLayout) view.findViewById(R.id.main);
            msgHolder.msgView = (TextViewEx) view.findViewById(R.id.msg);
            msgHolder.frame = view.findViewById(R.id.frame);
            msgHolder.iv_resend = (ImageView) view
                    .findViewById(R.id.iv_resend);
            msgHolder.iv_resend.setOnClickListener(this);
            msgHolder.frame.setOnClickListener(this);
            msgHolder.frame.setOnLongClickListener(this);
            // Long-pressing the message text goes to toForword, the same as a long press on the
            // frame.
            msgHolder.msgView.setOnLongClickListener(this);

            msgHolder.voiceFriend = (ImageView) view
                    .findViewById(R.id.msg_friend_voice);
            msgHolder.voiceUser = (ImageView) view
                    .findViewById(R.id.msg_user_voice);
            view.setTag(msgHolder);
            msgHolder.leftHead.setOnClickListener(this);
            msgHolder.leftHead.setOnLongClickListener(this);
        }
        return view;
    }

    /**
     * A long press on the left avatar passes the sender's name and id to the owner's handler as
     * what = 1. Every other view goes to toForword. Either way the event is consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean isLongClick = true;
        if (v.getId() == R.id.button1) {
            // The tag is the ItemRow that showChatItem put on a received row's left avatar; the
            // owner's handler receives its rName, not the sender name shown above the bubble.
            ItemRow row = (ItemRow) v.getTag();
            String mname = row.getrName();
            String userid = row.getSpeckId();
            Message msg = new Message();
            msg.what = 1;
            Bundle b = new Bundle();
            b.putString("name", mname);
            b.putString("userid", userid);
            msg.setData(b);
            mhandler.sendMessage(msg);
        } else {
            // The long press stays consumed, so no click follows it when the finger lifts.
            toForword(v);
        }
        return isLongClick;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view. Row views carry their position in the tag,
        // except the left avatar and the resend icon, which carry the item itself.
        switch (v.getId()) {
            case R.id.title: {
                // Tip rows hold "<packetId>#!@$#<text>", so "p1#!@$#hi" gives pkId "p1" and msg
                // "hi". The detail request carries the item's speaker id and goes out through
                // PushSDK.
                int position = (int) v.getTag();
                SimpleMsgItem item = (SimpleMsgItem) getItem(position);
                String pkId = item.getMsg().substring(0, item.getMsg().indexOf("#!@$#"));
                String msg = item.getMsg().substring(
                        pkId.length() + "#!@$#".length(),
                        item.getMsg().length());
                byte[] response = SendRequest.GetPacketDetailInfo(item.getSpeckId(), pkId, msg);
                PushSDK.getInstance().sendData(mContext, response);
                break;
            }
            case R.id.frame: {
                int position = (int) v.getTag();
                // The item's own type, not the view type, picks the action: 2 plays voice, 1, 4, 5
                // and 99 open a viewer, 3 and 9 handle files, 8 opens notices, 11 merged messages
                // and 10 red-packet details.
                SimpleMsgItem item = (SimpleMsgItem) getItem(position);
                if (item.getType() == 2) {
                    ImageView viewNeedChange;
                    AnimationDrawable anim;
                    if (item.getIsSend()) {
                        viewNeedChange = (ImageView) v
                                .findViewById(R.id.msg_user_voice);
                        anim = (AnimationDrawable) mContext.getResources()
                                .getDrawable(R.drawable.left_voice);
                    } else {
                        viewNeedChange = (ImageView) v
                                .findViewById(R.id.msg_friend_voice);
                        anim = (AnimationDrawable) mContext.getResources()
                                .getDrawable(R.drawable.right_voice);
                    }
                    viewNeedChange.setImageDrawable(anim);
                    // The record file name is the second "/"-separated segment of the stored path,
                    // so "rec/abc.amr" plays "abc.amr" from recorderLoader. The animation is put
                    // into the voice view first and handed to the player with the side.
                    MediaPlayService.getInstance().palyRecord(viewNeedChange, anim, item.getIsSend(),
                            recorderLoader.getRecordFile(((RecordMsgItem) item).getRecordFilePath().split("/")[1]));
                } else if (item.getType() == 1
                        || item.getType() == 4
                        || item.getType() == 5
                        || item.getType() == 99) {
                    if (item instanceof ImageMsgItem) {
                        ImageMsgItem imgItem = (ImageMsgItem) item;
                        // A GIF opens in its own viewer with the local path when present, else the
                        // big image URL; any other image opens the pager over all images found in
                        // source.
                        if (imgItem.getBigImg() != null && imgItem.getBigImg().contains("pl/droidsonroids/gif")) {
                            Intent intent = new Intent(mContext, GifViewActivity.class);
                            if (!TextUtils.isEmpty(imgItem.getLocalPath())) {
                                intent.putExtra("img", imgItem.getLocalPath());
                            } else {
                                intent.putExtra("img", imgItem.getBigImg());
                            }
                            intent.putExtra("pid", personId);
                            mContext.startActivity(intent);
                        } else {
                            // The gallery is rebuilt from source: message type 1 adds its local
                            // path with "LocalPath" appended, or its file path when there is none;
                            // type 6 adds a path taken from bracketed content. For content
                            // x["a||b.png"] the text between the first [ and ] is "a||b.png" with
                            // its quotes, trimming one character at each end leaves a||b.png, and
                            // part 1 after splitting on "||" is b.png.
                            imageList.clear();
                            for (int i = 0; i < source.size(); i++) {
                                MessagePojo messagePojo = source.get(i);
                                if (messagePojo.getMsgType() == 1) {
                                    if (messagePojo.getLocalPath() != null) {
                                        imageList.add(messagePojo.getLocalPath() + "LocalPath");
                                    } else {
                                        imageList.add(messagePojo.getFilePath());
                                    }
                                } else if (messagePojo.getMsgType() == 6) {
                                    if (messagePojo.getContent().contains("[")) {
                                        String getString = messagePojo.getContent().substring(
                                                messagePojo.getContent().indexOf("[") + 1,
                                                messagePojo.getContent().indexOf("]"));
                                        String imagepath = getString.substring(1, getString.length() - 1);
                                        String[] imgs = imagepath.split("\\|\\|");
                                        imageList.add(imgs[1]);
                                    }
                                }
                            }
                            Intent intent = new Intent(mContext,
                                    ImageViewPagerActivity.class);
                            // The image to open first is chosen by local path, then big image URL,
                            // then the message text.
                            if (!TextUtils.isEmpty(imgItem.getLocalPath())) {
                                intent.putExtra("current", imgItem.getLocalPath());
                            } else {
                                if (TextUtils.isEmpty(imgItem.getBigImg())) {
                                    intent.putExtra("current", imgItem.getMsg());
                                } else {
                                    intent.putExtra("current", imgItem.getBigImg());
                                }
                            }
                            intent.putStringArrayListExtra("bigurl", (ArrayList<String>) imageList);
                            mContext.startActivity(intent);
                        }
                    } else if (item instanceof VideoMsgItem) {
                        VideoMsgItem videoItem = (VideoMsgItem) item;
                        playActivity(videoItem);
                    } else {
                        MapMsgItem mapItem = (MapMsgItem) item;
                        toNavicateActivity(mapItem);
                    }
                } else if (item.getType() == 3 || item.getType() == 9) {
                    // A file sent from this device opens from its local copy when that still
                    // exists; a received file opens from the download folder once isDownload is
                    // true, and nothing opens when resolveDownloadFile returns null. Otherwise
                    // beginDownload fetches it.
                    FileMsgItem msg = (FileMsgItem) item;
                    if (msg.getIsSend()) {
                        if (!TextUtils.isEmpty(msg.getLocalFile()) && new File(msg.getLocalFile()).exists()) {
                            UtilsHelper.openFile(getContext(),
                                    msg.getFileName(),
                                    new File(msg.getLocalFile()));
                        } else {
                            beginDownload(msg);
                        }
                    } else {
                        if (msg.isDownload()) {
                            File target = resolveDownloadFile(msg.getFileName());
                            if (target != null) {
                                UtilsHelper.openFile(getContext(), msg.getFileName(), target);
                            }
                        } else {
                            beginDownload(msg);
                        }
                    }
                } else if (item.getType() == 8) {
                    Intent intent = new Intent(mContext, NotifyActivity.class);
                    TalkerRow user_info = new TalkerRow();
                    // Notice rows open the notice screen for this channel, passed as a TalkerRow
                    // holding the adapter's personId and group name.
                    user_info.setPid(personId);
                    user_info.setName(getGroupname());
                    intent.putExtra("user", user_info);
                    mContext.startActivity(intent);
                } else if (item.getType() == 11) {
                    if (item instanceof MergeMsgItem) {
                        MergeMsgItem msg = (MergeMsgItem) item;
                        Intent intent = new Intent(mContext, MergedDetailsActivity.class);
                        // The merged screen receives the raw merged text, the recipient, the
                        // speaker id and mChatType, which this adapter sets to 1.
                        intent.putExtra("mergedcontent", msg.getMsg());
                        intent.putExtra("mergedsender", msg.getSendTo());
                        intent.putExtra("mergedspeakid", msg.getSpeckId());
                        intent.putExtra("mergedchattype", mChatType);
                        mContext.startActivity(intent);
                    }
                } else if (item.getType() == 10) {
                    String pkId = item.getMsg().substring(0, item.getMsg().indexOf("#!@$#"));
                    String msg = item.getMsg().substring(
                            pkId.length() + "#!@$#".length(),
                            item.getMsg().length());
                    // Unlike the tip row, this request uses the account's own user id rather than
                    // the item's speaker id.
                    byte[] response = SendRequest.GetPacketDetailInfo(MyApp.getInstance().getAccount().getUserid(), pkId, msg);
                    PushSDK.getInstance().sendData(mContext, response);
                }
                break;
            }
            // The resend icon's tag holds the failed item set in bindView; resending starts only
            // after the user confirms the dialog.
            case R.id.iv_resend:
                new TwDialogBuilder(mContext)
                        .setTitle(R.string.attention)
                        .setMessage(R.string.resend_tip)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        SimpleMsgItem msg = (SimpleMsgItem) v.getTag();
                                        resendMsg(msg);
                                    }
                                }).setNegativeButton(R.string.soft_update_cancel, null)
                        .create().show();
                break;
            case R.id.button1:
                // Opening a contact takes two lookups: the person row by speaker id with the
                // account's cid and vid, then the employee row by that person's uname. If either
                // comes back null, the tap does nothing. Phone, post and department fields are
                // copied one by one from the employee row into the ContactModel.
                ItemRow row = (ItemRow) v.getTag();
                if (row != null) {
                    PersonPojo person = new Select().from(PersonPojo.class).where("pid=? and cid=? and vid=?", row.getSpeckId(), MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
                    if (person != null) {
                        EmpRow rowItem = DepartPojo.findEmployeeRow(person.getUname());
                        if (rowItem != null) {
                            ContactModel contact = new ContactModel();
                            contact.setPname(rowItem.getName());
                            contact.setPpost(rowItem.getSubtitle());
                            contact.setEmployeehomephone(rowItem.getHomephone());
                            contact.setUname(rowItem.getUname());
                            contact.setPofficenumber(rowItem.getOfficephone());
                            contact.setPphonenumber_1(rowItem.getMobile1());
                            contact.setPphonenumber_2(rowItem.getMobileshort1());
                            contact.setLiantong(rowItem.getMobile2());
                            contact.setLiantongshort(rowItem.getMobileshort2());
                            contact.setEmployeetelecomphone(rowItem.getMobile3());
                            contact.setEmployeetelecomphoneshort(rowItem.getMobileshort3());
                            contact.setPsecgroupname(rowItem.getDepartId());
                            Intent intent = new Intent(mContext, ContactDetailActivity.class);
                            intent.putExtra("obj", contact);
                            intent.putExtra("pid", row.getSpeckId());
                            intent.putExtra("showChatBotton", true);
                            mContext.startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Holds the last resend packet that was built.
     */
    byte[] msgBody = null;

    /**
     * Sends a failed message again as a group packet. The channel row is found by the item's
     * sendTo as cid, the stored message row by id and account cid, and the item type picks the
     * packet type: 0 text, 2 sound, 3 file, 9 notice file, 99 face, 59 signed, 11 merged, anything
     * else image, so a type 1 item goes out as an image. The stored send body and stored server id
     * are reused.
     */
    private void resendMsg(final SimpleMsgItem item) {
        final ChannelPojo chan = new Select().from(ChannelPojo.class).where("cid = ?", item.getSendTo()).executeSingle();
        PersonModel model = MyApp.getInstance().getAccount();
        final MessagePojo message = new Select()
                .from(MessagePojo.class)
                .where("Id = ? and cid = ?", item.getId(),
                        MyApp.getInstance().getAccount().getCid()).executeSingle();
        Method.MessageType MessageType;
        if (item.getType() == 0) {
            MessageType = Method.MessageType.MessageType_Text;
        } else if (item.getType() == 2) {
            MessageType = Method.MessageType.MessageType_Sound;
        } else if (item.getType() == 3) {
            MessageType = Method.MessageType.MessageType_File;
        } else if (item.getType() == 9) {
            MessageType = Method.MessageType.MessageType_NoticeFile;
        } else if (item.getType() == 99) {
            MessageType = Method.MessageType.MessageType_Face;
        } else if (item.getType() == 59) {
            MessageType = Method.MessageType.MessageType_Signed;
        } else if (item.getType() == 11) {
            MessageType = Method.MessageType.MessageType_Merger;
        } else {
            MessageType = Method.MessageType.MessageType_Image;
        }
        // The font info is left empty: no font type and colour 0.
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = "";
        fontInfo.fontColor = 0;
        final byte[] body = SendRequest.GroupMessage3(chan.getChannelId(),
                chan.getChannelName(), model.getUserid(), model.getName(),
                MessageType, message.getSendBody(),
                fontInfo, message.getServerId(), userIds);
        msgBody = body;

        // Nothing is sent when the builder returns null or a single byte, and the stored success
        // flag is left as it was.
        if (body != null && body.length > 1) {
            // The server id and creation time are handed to MessageTracker before the packet is
            // sent.
            MessageTracker.getInstance().trackMsg(message.getServerId(), message.getCreateTime(), 0);

            // The send runs on the app's executor. The row is marked successful and saved right
            // after sendData returns, then the refresh broadcast is sent.
            MyApp.getInstance().getExcutorService().submit(new Runnable() {
                @Override
                public void run() {
                    PushSDK.getInstance().sendData(mContext, body);
                    message.setSuccess(true);
                    message.save();
                    Intent intent = new Intent("zwtx_action_refersh_current_msg");
                    MyApp.getContext().sendBroadcast(intent);
                }
            });
        }
    }

    @Override
    public void uploadProgress(FileMsgItem fileItem, long progress, long total) {
        // Progress is forwarded straight to the upload manager on the calling thread.
        FileUploadManager.getInstance().updateProgress(fileItem, progress, total);
    }

    @Override
    public void uploadSuccess(final FileMsgItem item) {
        // The manager update and the list refresh are posted to mHandler so both run on its
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FileUploadManager.getInstance().uploadSuccess(item);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void uploadFail(FileMsgItem item) {

    }

    @Override
    public void uploadEnd(final FileMsgItem fileMsgItem, String response) {
        fileMsgItem.setSuccess(true);
        fileMsgItem.setUploadFlag(true);
        fileMsgItem.setDownload(2);
        final MessagePojo mPojo = new Select()
                .from(MessagePojo.class)
                .where("Id=?", fileMsgItem.getId())
                .executeSingle();
        if (mPojo != null) {
            final String[] msgs = response.split("\\|\\|");
            if (msgs.length > 1) {
                // The local path has its "||" marks removed before copying, so "||/data/a.pdf" is
                // copied from "/data/a.pdf" into the files folder under the item's file name.
                FileUtil.copyFile(fileMsgItem.getLocalFile().replaceAll("\\|\\|", ""), "files", fileMsgItem.getFileName());
                final String mSendBody = response;
                final String uri = MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", msgs[0]);
                mPojo.setFilePath(msgs[0]);
                fileMsgItem.setFileUri(uri);
                mPojo.setSendBody(mSendBody);
                mPojo.save();

                String url = MyApp.getInstance().getFileBaseUrl(1) + "uploadGroup";
                final PersonModel account = MyApp.getInstance().getAccount();
                RequestParams param = new RequestParams();
                param.put("groupid", fileMsgItem.getSendTo());
                param.put("filename", fileMsgItem.getFileName());
                param.put("userid", account.getUserid());
                param.put("attachment", msgs[0]);
                // filesize is the second "||" part of the stored content, so content "a.pdf||2048"
                // sends 2048.
                param.put("filesize", mPojo.getContent().split("\\|\\|")[1]);
                param.put("create_time", DateUtil.formatTimes(fileMsgItem.getCreateTime()));
                MyApp.getInstance().getHttpClient().post(mContext, url, param, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Method.FontInfo fontInfo = new Method.FontInfo();
                        fontInfo.szFontType = "";
                        fontInfo.fontColor = 0;
                        // The notice packet reuses the upload response as its body and the stored
                        // server id, and is handed to EventBus as a RefreshConverEvent with the
                        // share-file text rather than being sent here.
                        byte[] msgBody = SendRequest.GroupMessage3(fileMsgItem.getSendTo(), getGroupname(), account.getUserid(), account.getName(),
                                Method.MessageType.MessageType_NoticeFile, mSendBody, fontInfo, mPojo.getServerId(), userIds);
                        EventBus.getDefault().post(new RefreshConverEvent(msgBody, fileMsgItem.getSendTo(),
                                mContext.getResources().getString(R.string.sharefile), 1));
                        MessageTracker.getInstance().trackMsg(mPojo.getServerId(), mPojo.getCreateTime(), 0);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // A failed group registration only shows a toast; the item stays marked as
                        // uploaded.
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.file_upload_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        // The list is refreshed 200 ms later whether or not the response had the expected form.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 200);
    }

    @Override
    public void downloadSuccess(final FileMsgItem item) {
        FileDownloadManager.getInstance().setHadDownload(item, "0");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                File target = resolveDownloadFile(item.getFileName());
                if (target != null) {
                    item.setLocalFile(target.getAbsolutePath());
                    UtilsHelper.openFile(getContext(), item.getFileName(), target);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void downloadFail(FileMsgItem item) {

    }

    @Override
    public void setProgress(final FileMsgItem item, final long progress) {
        // Progress is posted to mHandler and keyed by the creation time followed by "0", so an
        // item created at 42 reports under "420".
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FileDownloadManager.getInstance().setProgress(item.getCreateTime() + "0", progress);
            }
        });
    }

    /**
     * The owner's handler from the constructor; only the avatar long press sends to it.
     */
    private Handler mhandler;

    /**
     * Joins the file name onto the download base folder and returns it only when its canonical
     * path lies inside that folder. With base /d/files, "a.pdf" gives /d/files/a.pdf, while "../x"
     * resolves to /d/x and gives null. Adding the separator to the prefix keeps /d/files2/x from
     * passing as inside /d/files. Any IOException from canonicalisation also gives null.
     */
    private File resolveDownloadFile(String name) {
        File base = new File(String.valueOf(FileDownloadManager.getInstance().getBaseFile()));
        File target = new File(base, name);
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (targetPath.startsWith(prefix)) {
                return target;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * Starts downloading a file message. The list is refreshed first, and a name resolving outside
     * the download folder stops here. On the executor the file URI is probed with a plain
     * connection: any status but 200 refreshes and shows the expired-file toast on the UI thread,
     * and an exception ends the task with no message. The probe is closed in finally before the
     * manager's own download, run under the "0" key with the tip turned off; a second refresh
     * follows 500 ms later.
     */
    private void beginDownload(final FileMsgItem msgItem) {
        notifyDataSetChanged();
        if (resolveDownloadFile(msgItem.getFileName()) == null) {
            return;
        }
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(msgItem.getFileUri()).openConnection();
                    int code = conn.getResponseCode();
                    // runOnUiThread needs mContext to be an Activity; the cast throws for any
                    // other Context.
                    if (code != 200) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.file_expired), Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    return;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                msgItem.setNeedTip(false);
                FileDownloadManager.getInstance().toDownload(msgItem, "0");
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onDestory() {
        FileDownloadManager.getInstance().removeListener(this);
        FileUploadManager.getInstance().removeListener();
    }

    /**
     * One holder type serves every row layout; each newView branch fills only its own subset of
     * these fields, and bindView must read the same subset for that view type.
     */
    private static class MsgHolder {
        TextViewEx msgView;
        TextView titleView, nameView, fileNameView, fileSizeView,
                downloadView, qdusername, qddd, qdtime, qdbz, fjdesc;
        ImageView imgView, leftHead, rightHead, voiceFriend,
                voiceUser, iv_resend, fileIconView;
        View frame, play;
        LinearLayout main;
        LineProgress progressView;
        TextView mergemsgtitle, mergemsgbottom;
        SimpleDraweeView imagVideo;
    }
}
