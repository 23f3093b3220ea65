/*
 * Turns a list of meeting (channel) chat messages into list rows and handles taps on them. newView
 * inflates one of four row layouts by view type and caches its child views in a MsgHolder stored
 * as the view tag. bindView fills that holder for a position, and showChatItem mirrors the row for
 * sent versus received messages. The adapter is the click and long-click listener for every row,
 * so onClick dispatches on the view id to resend a message, play a voice clip, open an image
 * viewer or navigation, or look up the sender. addItem keeps the inherited dataList and source
 * lists in step, so the same index refers to the same message in both.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.GifViewActivity;
import cn.com.quarelor.ldbook.ImageViewPagerActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.MapLoaderPro;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.oa.R;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat adapter for meeting conversations; row storage, view-type mapping and forwarding come from
 * BaseChatAdapter.
 */
public class MeetingAdapter extends BaseChatAdapter{

    /**
     * Rebuilt from source each time a non-GIF image is tapped, then handed to the pager activity
     * as the "bigurl" extra.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Holds the most recent payload built by resendMsg; each resend overwrites it.
     */
    byte[] msgBody = null;

    /**
     * Sets the inherited isChannel and mChatType flags so the base adapter treats these rows as a
     * channel conversation of chat type 2.
     */
    public MeetingAdapter(Context context, List<MessagePojo> result, String personId) {
        super(context, result, personId);
        isChannel = true;   
        mChatType = 2;
    }

    /**
     * Rows of type 1 or 99 are cast to ImageMsgItem, so any row with those types must be that
     * class. The big image URL is inserted at index 0, so bigUrl ends up in reverse order of
     * addition: adding A and then B gives [B, A].
     */
    @Override
    public void addItem(ItemRow row,MessagePojo pojo) {
        
        if (row.getType() == 1||row.getType() == 99) {
            bigUrl.add(0, ((ImageMsgItem)row).getBigImg());
        }
        // dataList and source are appended together so that index i in both lists describes the
        // same message.
        dataList.add(row);
        source.add(pojo);
    }

    /**
     * The pid argument is not used; the row is stored exactly as in the two-argument overload.
     */
    @Override
    public void addItem(ItemRow row,String pid,MessagePojo pojo) {
        if (row.getType() == 1||row.getType() == 99) {
            bigUrl.add(0, ((ImageMsgItem)row).getBigImg());
        }
        dataList.add(row);
        source.add(pojo);
    }

    @Override
    public void removeItem(ItemRow row) {

    }

    /**
     * Rows are recycled, so every branch sets both avatars' visibility, the name view, the gravity
     * and the background; a reused row would otherwise keep the previous message's side.
     */
    private void showChatItem(boolean isSend, MsgHolder holder, ItemRow row, int type) {
        if (isSend) {
            holder.leftHead.setVisibility(View.INVISIBLE);
            holder.rightHead.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.INVISIBLE);
            // Clears the name so a recycled row does not carry a previous sender's name.
            holder.nameView.setText("");
            holder.main.setGravity(Gravity.RIGHT);

            if (holder.msgView != null)
                holder.msgView.setTextColor(mContext.getResources().getColor(
                        R.color.white));

            // The account icon comes from the logged-in account held by MyApp; an empty icon falls
            // back to the bundled people_icon.
            if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())) {
                AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.rightHead);
            } else {
                AvatarUtil.displayAvatar(
                        MyApp.getInstance().getAccount().getIcon(),
                        holder.rightHead);
            }

            // Types 3, 4, 5 and 11 get the plain frame background instead of the bubble.
            if (type == 3 || type == 4 || type == 5
                    || type == 11) {
                holder.frame.setBackgroundResource(R.drawable.img_user_over);// 没有气泡
            } else {
                holder.frame.setBackgroundResource(R.drawable.aio_user_bg);// 气泡
            }
        } else {
            holder.leftHead.setVisibility(View.VISIBLE);
            // The row is stored on the left avatar so the button1 branch of onClick can read the
            // sender's speckId.
            holder.leftHead.setTag(row);
            holder.rightHead.setVisibility(View.INVISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            
            holder.main.setGravity(Gravity.LEFT);

            // Prefers the sender name and falls back to getrName when the sender name is null or
            // empty.
            if (row.getSenderName() != null && !TextUtils.isEmpty(row.getSenderName())) {
                holder.nameView.setText(row.getSenderName());
                
            } else {
                holder.nameView.setText(row.getrName());
            } 
            
            if(TextUtils.isEmpty(row.getHeadIcon())){
                AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.leftHead);
            } else {
                AvatarUtil.displayAvatar(row.getHeadIcon(), holder.leftHead);
            }
            

            // Image and map layouts have no msgView, so the colour is applied only to text rows.
            if (holder.msgView != null)
                holder.msgView.setTextColor(mContext.getResources().getColor(
                        R.color.person_name));

            if (type == 3 || type == 4 || type == 5
                    || type == 11) {
                holder.frame.setBackgroundResource(R.drawable.img_friend_over);// 没有气泡
            } else {
                holder.frame.setBackgroundResource(R.drawable.aio_friend_bg);// 气泡
            }
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        MsgHolder holder = (MsgHolder)view.getTag();
        // Clear the stored position so the row is always rebound for the given position
        if(holder.frame != null && holder.frame.getTag() != null) {
            holder.frame.setTag(null);
        }
        
        // The view type comes from the base class and selects the same layout that newView
        // inflated for this position.
        int type = getItemViewType(position);

        // Types 0 and 7 use the time_row layout; type 0 shows the item's time and type 7 shows its
        // message text.
        if (type == 0) {
            ItemRow itemRow = getItem(position);
            holder.titleView.setText(itemRow.getTime());

        } else if(type == 7){
            SimpleMsgItem itemRow = (SimpleMsgItem)getItem(position);
            holder.titleView.setText(itemRow.getMsg());

        } else {

            // Types 3 and 11 bind identically: an image row with a resend icon and a sender side.
            if(type == 3){
                if(holder.frame.getTag() == null){
                }else{
                    if(holder.frame.getTag() != null) {
                        if(((Integer)holder.frame.getTag()).intValue() == position) {
                            return;
                        }
                    }
                }
                
                ImageMsgItem imgItem = (ImageMsgItem)getItem(position); 
                // The position is stored on the frame so the R.id.frame branch of onClick can read
                // it back as an Integer and find the item.
                holder.frame.setTag(position);
                // Clears the old bitmap so a recycled row does not show the previous image while
                // the loader fetches the new one.
                holder.imgView.setImageDrawable(null);
                
                // The resend icon appears only for sent items that did not succeed; its tag
                // carries the item for the resend dialog.
                if (imgItem.getIsSend()) {
                    if (imgItem.isSuccess()) {
                        holder.iv_resend.setVisibility(View.GONE);
                    } else {
                        holder.iv_resend.setVisibility(View.VISIBLE);
                        holder.iv_resend.setTag(imgItem);
                    }
                } else {
                    holder.iv_resend.setVisibility(View.GONE);
                }
                // A big image path containing the droidsonroids gif package marks a GIF. Such
                // images get a fixed 140 dp square, converted to pixels for the current screen.
                if(imgItem.getBigImg()!=null && imgItem.getBigImg().contains("pl/droidsonroids/gif")){
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.convertDIP2PX(MyApp.getContext(), 140), Utils.convertDIP2PX(MyApp.getContext(), 140));
                    holder.imgView.setLayoutParams(params);
                }
                
                // Loads the image into imgView using the group name from the base class.
                ImageLoaderPro.getInstance().displayChatFavImg(imgItem, holder.imgView,
                        getGroupname(),2);

                showChatItem(imgItem.getIsSend(), holder, imgItem, type);
            }else if (type == 11) {
                if(holder.frame.getTag() == null){
                }else{
                    if(holder.frame.getTag() != null) {
                        if(((Integer)holder.frame.getTag()).intValue() == position) {
                            return;
                        }
                    }
                }
                
                ImageMsgItem imgItem = (ImageMsgItem)getItem(position); 
                holder.frame.setTag(position);
                holder.imgView.setImageDrawable(null);
                
                if (imgItem.getIsSend()) {
                    if (imgItem.isSuccess()) {
                        holder.iv_resend.setVisibility(View.GONE);
                    } else {
                        holder.iv_resend.setVisibility(View.VISIBLE);
                        holder.iv_resend.setTag(imgItem);
                    }
                } else {
                    holder.iv_resend.setVisibility(View.GONE);
                }
                if(imgItem.getBigImg()!=null && imgItem.getBigImg().contains("pl/droidsonroids/gif")){
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.convertDIP2PX(MyApp.getContext(), 140), Utils.convertDIP2PX(MyApp.getContext(), 140));
                    holder.imgView.setLayoutParams(params);
                }
                
                ImageLoaderPro.getInstance().displayChatFavImg(imgItem, holder.imgView,
                        getGroupname(),2);

                showChatItem(imgItem.getIsSend(), holder, imgItem, type);
            } else if (type == 4){
                if(holder.frame.getTag() == null){
                }else{
                    if(holder.frame.getTag() != null) {
                        if(((Integer)holder.frame.getTag()).intValue() == position) {
                            return;
                        }
                    }
                }
                
                MapMsgItem mapItem = (MapMsgItem)getItem(position); 
                holder.frame.setTag(position);
                holder.imgView.setImageDrawable(null);
                
                if (mapItem.getIsSend()) {
                    if (mapItem.isSuccess()) {
                        holder.iv_resend.setVisibility(View.GONE);
                    } else {
                        holder.iv_resend.setVisibility(View.VISIBLE);
                        holder.iv_resend.setTag(mapItem);
                    }
                } else {
                    holder.iv_resend.setVisibility(View.GONE);

                }
                // Requests a static map image with a single marker at the location text held in
                // getMsg(), at zoom 17 and 450*270 size.
                MapLoaderPro.getInstance().displayChatMap(
                        String.format("http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=17&size=450*270", 
                                mapItem.getMsg()),holder.imgView);
                
                showChatItem(mapItem.getIsSend(), holder, mapItem, type);
            } else {
                // All remaining types are bound as SimpleMsgItem text or voice rows in the
                // channel_msg_row layout.
                SimpleMsgItem sendMsg = (SimpleMsgItem)getItem(position);

                // Item type 2 is a voice record. Its file is loaded against voiceUser with the
                // speaker id, and only the icon for the message's side is shown.
                if (sendMsg.getType() == 2) {
                    recorderLoader.loadRecord(
                            ((RecordMsgItem)sendMsg).getRecordFilePath(),
                            holder.voiceUser, sendMsg.getSpeckId());
                    if (sendMsg.getIsSend()) {
                        holder.voiceUser.setVisibility(View.VISIBLE);
                        holder.voiceFriend.setVisibility(View.GONE);
                    } else {
                        holder.voiceUser.setVisibility(View.GONE);
                        holder.voiceFriend.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Non-voice rows hide both voice icons, because a recycled row may have been a
                    // voice row.
                    holder.voiceUser.setVisibility(View.GONE);
                    holder.voiceFriend.setVisibility(View.GONE);
                }
                
                // Unlike image and map rows, the resend icon here depends only on success,
                // whatever the direction.
                if (sendMsg.isSuccess()) {
                    holder.iv_resend.setVisibility(View.GONE);
                } else {
                    holder.iv_resend.setVisibility(View.VISIBLE);
                    holder.iv_resend.setTag(sendMsg);
                }
                 
                // The frame tag is the position that onClick uses to find this item and play voice
                // clips.
                holder.frame.setTag(position);
                showChatItem(sendMsg.getIsSend(), holder, sendMsg, type);
                // Links in received messages are drawn in black.
                if (!sendMsg.getIsSend() && holder.msgView != null)
                    holder.msgView.setLinkTextColor(Color.BLACK);

                holder.msgView.setTag(position);
                // setGifText renders the message text into the custom TextViewEx.
                holder.msgView.setGifText(sendMsg.getMsg());
            }
        }
    }

    /**
     * Layouts are inflated with a null parent. Types 0 and 7 share time_row with only a title,
     * types 3 and 11 share channel_img_row, type 4 uses channel_map_row, and every other type uses
     * channel_msg_row. The adapter registers itself as the listener on each holder's frame, resend
     * icon and left avatar, which is why onClick dispatches by view id.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = null;

        if (type == 0 || type == 7) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.time_row, null);
            MsgHolder timeHolder = new MsgHolder();
            timeHolder.titleView = (TextView)view.findViewById(R.id.title);
            view.setTag(timeHolder);
        } else {
            // The image and map holders leave msgView and the voice icons null, and showChatItem
            // and bindView check for that.
            if (type == 3 || type == 11) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.channel_img_row, null);
                MsgHolder msgHolder = new MsgHolder();
                msgHolder.imgView = (ImageView)view
                        .findViewById(R.id.img);
                msgHolder.frame = view.findViewById(R.id.frame);
                msgHolder.leftHead = (ImageView)view.findViewById(R.id.button1);
                msgHolder.rightHead = (ImageView)view.findViewById(R.id.button2);
                msgHolder.nameView = (TextView)view.findViewById(R.id.name);
                msgHolder.main = (LinearLayout)view.findViewById(R.id.main);

                msgHolder.iv_resend = (ImageView)view
                        .findViewById(R.id.iv_resend);
                msgHolder.iv_resend.setOnClickListener(this);
                msgHolder.frame.setOnClickListener(this);
                msgHolder.frame.setOnLongClickListener(this);
                msgHolder.leftHead.setOnClickListener(this);
                view.setTag(msgHolder);

            } else if (type == 4) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.channel_map_row, null);
                MsgHolder msgHolder = new MsgHolder();
                msgHolder.imgView = (ImageView)view
                        .findViewById(R.id.img);
                msgHolder.frame = view.findViewById(R.id.frame);
                msgHolder.leftHead = (ImageView)view.findViewById(R.id.button1);
                msgHolder.rightHead = (ImageView)view.findViewById(R.id.button2);
                msgHolder.nameView = (TextView)view.findViewById(R.id.name);
                msgHolder.main = (LinearLayout)view.findViewById(R.id.main);

                msgHolder.iv_resend = (ImageView)view
                        .findViewById(R.id.iv_resend);
                msgHolder.iv_resend.setOnClickListener(this);
                msgHolder.frame.setOnClickListener(this);
                msgHolder.frame.setOnLongClickListener(this);
                msgHolder.leftHead.setOnClickListener(this);
                view.setTag(msgHolder);

            } else {
                view = LayoutInflater.from(context).inflate(
                        R.layout.channel_msg_row, null);
                MsgHolder msgHolder = new MsgHolder();
                msgHolder.leftHead = (ImageView)view.findViewById(R.id.button1);
                msgHolder.rightHead = (ImageView)view.findViewById(R.id.button2);
                msgHolder.nameView = (TextView)view.findViewById(R.id.name);
                msgHolder.main = (LinearLayout)view.findViewById(R.id.main);
                msgHolder.msgView = (TextViewEx)view.findViewById(R.id.msg);
                msgHolder.frame = view.findViewById(R.id.frame);
                msgHolder.iv_resend = (ImageView)view
                        .findViewById(R.id.iv_resend);
                msgHolder.iv_resend.setOnClickListener(this);
                msgHolder.frame.setOnClickListener(this);
                msgHolder.frame.setOnLongClickListener(this);
                // Only text rows let the message text itself start a long-press forward.
                msgHolder.msgView.setOnLongClickListener(this);
                msgHolder.leftHead.setOnClickListener(this);

                msgHolder.voiceFriend = (ImageView)view
                        .findViewById(R.id.msg_friend_voice);
                msgHolder.voiceUser = (ImageView)view
                        .findViewById(R.id.msg_user_voice);

                view.setTag(msgHolder);

            }
        }

        return view;
    }

    @Override
    public boolean onLongClick(View v) {
         // Returning true consumes the long press, so the same touch does not reach onClick
         // after the forward action.
         toForword(v);
         return true;
    }
    
    /**
     * Dispatches on the clicked view's id; each case relies on the tag bindView or showChatItem
     * put on that view.
     */
    @Override
    public void onClick(View v) {
    
        ImageView viewNeedChange;
        AnimationDrawable anim;
    
        switch (v.getId()) {
            case R.id.iv_resend:
    
                // Asks for confirmation first. The positive button reads the item from the resend
                // icon's tag at the moment it is pressed.
                new TwDialogBuilder(mContext)
                .setTitle(R.string.attention)
                .setMessage(R.string.resend_tip)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
    
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                SimpleMsgItem item = (SimpleMsgItem)v.getTag();
                                resendMsg(item);
                            }
                        })
                        .setNegativeButton(R.string.soft_update_cancel, null).create().show();
    
                break;
            case R.id.frame:
    
                // The frame's tag is the Integer position set in bindView.
                int position = (Integer)v.getTag();
                SimpleMsgItem item = (SimpleMsgItem)getItem(position);
    
                // Voice items swap the matching side's icon for an animation drawable that the
                // media service plays while the record runs.
                if (item.getType() == 2) {
                    if (item.getIsSend()) {
                        viewNeedChange = (ImageView)v
                                .findViewById(R.id.msg_user_voice);
                        anim = (AnimationDrawable)mContext.getResources()
                                .getDrawable(R.drawable.left_voice);
                    } else {
                        viewNeedChange = (ImageView)v
                                .findViewById(R.id.msg_friend_voice);
                        anim = (AnimationDrawable)mContext.getResources()
                                .getDrawable(R.drawable.right_voice);
                    }
    
                    viewNeedChange.setImageDrawable(anim);
    
                    // The record file name is the second segment of the path split on "/":
                    // "rec/a.amr" gives "a.amr", so the path must contain a "/".
                    MediaPlayService.getInstance().palyRecord(viewNeedChange,
                            anim,
                            item.getIsSend(),
                            recorderLoader.getRecordFile(((RecordMsgItem)item)
                                    .getRecordFilePath().split("/")[1]));
    
                } else if (item.getType() == 1 || item.getType() == 4 || item.getType() == 99) {
                    
                    if (item instanceof ImageMsgItem) {
                        ImageMsgItem imgItem = (ImageMsgItem)item;
                        // A GIF opens GifViewActivity with the local path when one exists,
                        // otherwise with the big image path, plus the person id.
                        if(imgItem.getBigImg()!=null && imgItem.getBigImg().contains("pl/droidsonroids/gif")){
                            Intent intent = new Intent(mContext, GifViewActivity.class);
                            if (!TextUtils.isEmpty(imgItem.getLocalPath())) {
                                intent.putExtra("img",imgItem.getLocalPath());
                            } else {
                                intent.putExtra("img",imgItem.getBigImg());
                            }
                            intent.putExtra("pid",personId);
                            mContext.startActivity(intent);
                        }else{
                            // Collects every image in the conversation in source order. Type 1
                            // messages give their local path with a "LocalPath" suffix, or their
                            // file path when there is no local path. Type 6 messages with "[" are
                            // parsed in the next steps.
                            imageList.clear();
                            for (int i=0;i<source.size();i++) {
                                MessagePojo messagePojo = source.get(i);
                                if (messagePojo.getMsgType() == 1) {
                                    if (messagePojo.getLocalPath() != null) {
                                        imageList.add(messagePojo.getLocalPath()+"LocalPath");
                                    } else {
                                        imageList.add(messagePojo.getFilePath());
                                    }
                                } else if(messagePojo.getMsgType() == 6
                                        && messagePojo.getContent().contains("[")) {
                                    // For content "x[{a||b}]", the text between the first "[" and
                                    // the first "]" is "{a||b}". Dropping its first and last
                                    // characters leaves "a||b", and splitting on "||" gives ["a",
                                    // "b"], so "b" is added.
                                    String getString = messagePojo.getContent().substring(messagePojo.getContent().indexOf("[") + 1, messagePojo.getContent().indexOf("]"));
                                    String imagepath = getString.substring(1, getString.length()-1);
                                    String[] imgs = imagepath.split("\\|\\|");
                                    imageList.add(imgs[1]);
                                    
                                }
                            }
                            
                            Intent intent = new Intent(mContext, ImageViewPagerActivity.class);
                            // The current image is chosen in this order: the local path, then the
                            // message text when the big image is empty, then the big image.
                            if (!TextUtils.isEmpty(imgItem.getLocalPath())) {
                                intent.putExtra("current",imgItem.getLocalPath());
                            } else if(TextUtils.isEmpty(imgItem.getBigImg())) {
                                intent.putExtra("current",imgItem.getMsg());
                            } else {
                                intent.putExtra("current",imgItem.getBigImg());
                            }
                            // The cast holds because imageList is created as an ArrayList.
                            intent.putStringArrayListExtra("bigurl", (ArrayList<String>)imageList);
                            mContext.startActivity(intent);
                            
                        }
                    } else {
                        MapMsgItem mapItem = (MapMsgItem)item;
                        toNavicateActivity(mapItem);
                    }
                }
    
                break;
            case R.id.button1:
                // The avatar's tag is the row set in showChatItem.
                ItemRow row = (ItemRow)v.getTag();
                
                if(row!=null && row.getSpeckId()!=null){
                    // Looks up the sender by speckId within the account's cid and vid, then finds
                    // the employee row by user name and copies its name, post and phone numbers
                    // into a ContactModel.
                    PersonPojo personPojo = new Select().from(PersonPojo.class).where("pid=? and cid=? and vid=?", row.getSpeckId(), MyApp.getInstance().getAccount().getCid(),MyApp.getInstance().getAccount().getVid()).executeSingle();
                    if(personPojo!=null){
                        EmpRow rowItem = DepartPojo.findEmployeeRow(personPojo.getUname());
                        if (rowItem!=null) {
                            
                            ContactModel contactModel = new ContactModel();
                            contactModel.setPname(rowItem.getName());
                            contactModel.setPpost(rowItem.getSubtitle());
                            contactModel.setEmployeehomephone(rowItem.getHomephone());
                            contactModel.setUname(rowItem.getUname());
                            contactModel.setPofficenumber(rowItem.getOfficephone());
                            contactModel.setPphonenumber_1(rowItem.getMobile1());
                            contactModel.setPphonenumber_2(rowItem.getMobileshort1());
                            contactModel.setLiantong(rowItem.getMobile2());
                            contactModel.setLiantongshort(rowItem.getMobileshort2());
                            contactModel.setEmployeetelecomphone(rowItem.getMobile3());
                            contactModel.setEmployeetelecomphoneshort(rowItem.getMobileshort3());
                        }
                    }
                }
                
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds a meeting message from stored records: the meeting is found by the item's sendTo,
     * and the message by its id and the account's cid.
     */
    private void resendMsg(SimpleMsgItem item){
        
        MeetingPojo target = new Select().from(MeetingPojo.class).where("meetingId = ?", item.getSendTo()).executeSingle();
        
        PersonModel account = MyApp.getInstance().getAccount();
        
        MessagePojo message = new Select().from(MessagePojo.class).where("Id = ? and cid = ?", item.getId(),
                MyApp.getInstance().getAccount().getCid()).executeSingle();
        
        Method.MessageType messageType = null;
        // Maps item types to wire types: 0 is text, 2 sound, 3 file and 99 face; every other type
        // is sent as an image.
        if (item.getType() == 0) {
            messageType = Method.MessageType.MessageType_Text;
        } else if (item.getType() == 2) {
            messageType = Method.MessageType.MessageType_Sound;
        } else if (item.getType() == 3) {
            messageType = Method.MessageType.MessageType_File;
        } else if (item.getType() == 99) {
            messageType = Method.MessageType.MessageType_Face;
        } else {
            messageType = Method.MessageType.MessageType_Image;
        }
    
        // Sends with an empty font type and colour 0.
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = "";
        fontInfo.fontColor = 0;
        
        // Reuses the stored send body and server id, so the server receives the original message
        // id again.
        msgBody = SendRequest.MeetMessage(
                target.getMeetId(),
                target.getMeetingName(),
                account.getUserid(), account.getName(),
                messageType,
                message.getSendBody(),
                fontInfo,
                message.getServerId());
        // A payload of one byte or less is treated as a failed build and nothing is sent.
        if (msgBody != null && msgBody.length > 1) {
            //add to messagetracker
            MessageTracker.getInstance().trackMsg(message.getServerId(),
                    message.getCreateTime(), 0);

            // Captures the current payload so a later resendMsg that reassigns msgBody does not
            // change what this task sends.
            final byte[] body = msgBody;
            // Sending runs on the shared executor off the UI thread. The message is then marked
            // successful and saved, and a refresh broadcast tells the chat screen to redraw.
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

    /**
     * Caches a row's child views. Which fields are filled depends on the layout: titleView only
     * for time rows, imgView for image and map rows, msgView and the voice icons only for message
     * rows.
     */
    private static class MsgHolder {
        TextView titleView;
        ImageView imgView;
        ImageView leftHead;
        ImageView rightHead;
        TextView nameView;
        LinearLayout main;// mainframe

        /**
         * Click target whose tag holds the bound position.
         */
        View frame;
        TextViewEx msgView;

        /**
         * Voice icon shown on the received side.
         */
        ImageView voiceFriend;

        /**
         * Voice icon shown on the sent side.
         */
        ImageView voiceUser;

        /**
         * Resend icon whose tag holds the failed item.
         */
        ImageView iv_resend;
    }

}
