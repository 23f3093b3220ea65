/*
 * Backs a chat message list in which rows can be checked for multi-select. newView inflates a
 * layout per view type and caches its child views in a MsgHolder, and bindView fills them through
 * showChatItem or showChatItem2. The checked state of checkable rows lives in the static
 * isCheckMap, keyed by list position. Clicks open voice, file, image, map or video content, or
 * rebuild and push a failed message. The constructor registers the adapter with the download and
 * upload managers and onDestory removes it; those callbacks move background results onto the UI
 * thread through mHandler before refreshing.
 */
package cn.com.quarelor.ldbook.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.GifViewActivity;
import cn.com.quarelor.ldbook.ImageViewPagerActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.RefreshConverEvent;
import cn.com.quarelor.ldbook.loader.FileDownloadListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.loader.FileUploadListener;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.MapLoaderPro;
import cn.com.quarelor.ldbook.loader.VideoLoaderPro;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ConversationPojo;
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
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.Method.MessageType;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseMoreAdapter extends BaseChatAdapter implements FileDownloadListener, FileUploadListener{
	/**
	 * File URIs that beginDownload found to answer with a status other than 200; bindView shows
	 * such files as expired. Only the value true is ever stored.
	 */
	private Map<String,Boolean> hashMap;
	private long checkid;
	private HashMap<Integer, View> mView;
	/**
	 * Static, so all instances share it, and each constructor call replaces it with an empty map.
	 * bindView lazily adds false for positions it has not seen yet, and configCheckMap overwrites
	 * them.
	 */
	public static HashMap<Integer, Boolean> isCheckMap;
	
	private HashMap<Integer,Integer> visiblecheck;
	private long size;
	/**
	 * The adapter stays registered as the download and upload listener until onDestory runs, so
	 * each instance created here needs a matching onDestory call.
	 */
	public ChooseMoreAdapter(Context context, List<MessagePojo> pojos,
			String personId,long checkid,Boolean ischannel,long size) {
		super(context, pojos, personId);
		this.isChannel = ischannel;
		this.checkid = checkid;
		this.size = size;
		hashMap = new HashMap<String,Boolean>();
		mView = new HashMap<Integer, View>();
		this.visiblecheck = new HashMap<Integer,Integer>();
		this.isCheckMap = new HashMap<Integer, Boolean>();
		// 注册监听文件下载的服务
		FileDownloadManager.getInstance().setListener(this);
		// Upload progress, success, failure and end are reported to the matching callbacks below.
		FileUploadManager.getInstance().setListener(this);
	}
	
	@Override
	public void configCheckMap(int id,Boolean iswhat){
		isCheckMap.put(id, iswhat);
	}
	
	@Override
	public void addItem(ItemRow _row,MessagePojo pojo) {
		this.dataList.add(_row);
		source.add(pojo);
	}
	
	
	
	@Override
	public void addItem(ItemRow _row, String pid, MessagePojo pojo) {
		this.dataList.add(_row);
		source.add(pojo);
	}

	@Override
	public void removeItem(ItemRow _row) {
	}


	/**
	 * Lays out a row as sent (myChat true: right avatar, right gravity, no name) or received (left
	 * avatar, sender name, left gravity). btype picks the bubble: 3, 4, 5 and 11 get the
	 * image-style frame, 12 the sign-style frame, and anything else the plain text bubble. msgView
	 * exists only in the default text layout, hence the null checks.
	 */
	private void showChatItem(boolean myChat, MsgHolder holder, SimpleMsgItem item,int btype) {
        if (myChat) {
        	holder.leftHead.setVisibility(View.INVISIBLE);
        	holder.rightHead.setVisibility(View.VISIBLE);
        	// When the message's peer id equals the logged-in user's id, a fixed local device icon
        	// replaces the account avatar.
        	if(item.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())){
        		AvatarUtil.displayLoaclAvatar(R.drawable.my_phone, holder.rightHead);
        	}
        	else{
        		if(TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())){
        			AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.rightHead);
        		}
        		else{
        			AvatarUtil.displayAvatar(MyApp.getInstance().getAccount().getIcon(), holder.rightHead);
        		}
        	}
        	
			holder.nameView.setText("");
			holder.mainView.setGravity(Gravity.RIGHT);
			// For example, a map row (btype 4) sent by the user gets img_user_over, a text row
			// (btype 1) gets aio_user_bg.
			if(btype == 3 || btype == 4 || btype == 5 || btype==11){
				holder.frame.setBackgroundResource(R.drawable.img_user_over);
			}else if(btype==12){
				holder.frame.setBackgroundResource(R.drawable.sign_right_bgd);
			}else{
				holder.frame.setBackgroundResource(R.drawable.aio_user_bg);
			}
			// Only the video layout binds holder.play; its left margin is set to 23dp on both
			// sides, so the play button sits at the same offset for sent and received videos.
			if(btype==5){
				RelativeLayout.LayoutParams pparams=(RelativeLayout.LayoutParams)holder.play.getLayoutParams();
				pparams.leftMargin=DisplayUtil.convertDIP2PX(23);
			}
			// 设置已发送消息
			if (item.isSuccess()) {
				holder.iv_resend.setVisibility(View.GONE);
			} else {
				holder.iv_resend.setVisibility(View.VISIBLE);
				holder.iv_resend.setTag(item);
			}
			if (holder.msgView != null) {
				holder.msgView.setTextColor(mContext.getResources().getColor(R.color.white));
			}
		} else {
			// Received rows never show the resend icon, whatever their success flag.
			holder.nameView.setText(item.getrName());
			holder.mainView.setGravity(Gravity.LEFT);
			if (btype == 3 || btype == 4 || btype == 5 || btype==11) {
				holder.frame.setBackgroundResource(R.drawable.img_friend_over);
			} else if(btype == 12){
				holder.frame.setBackgroundResource(R.drawable.sign_left_bg);
			}else {
				holder.frame.setBackgroundResource(R.drawable.aio_friend_bg);
			}
			if (btype == 5) {
				RelativeLayout.LayoutParams pparams = (RelativeLayout.LayoutParams) holder.play.getLayoutParams();
				pparams.leftMargin = DisplayUtil.convertDIP2PX(23);
			}
			holder.iv_resend.setVisibility(View.GONE);
			holder.leftHead.setVisibility(View.VISIBLE);
        	holder.rightHead.setVisibility(View.INVISIBLE);
        	if(item.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())){
        		AvatarUtil.displayLoaclAvatar(R.drawable.my_pc, holder.leftHead);
        	}
        	else{
        		if(TextUtils.isEmpty(item.getHeadIcon())){
        			AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.leftHead);
        		}
        		else{
        			AvatarUtil.displayAvatar(item.getHeadIcon(), holder.leftHead);
        		}
        		
        		// For non-channel messages, a local PersonPojo found by sender id overrides the
        		// head icon set just above. This runs a database query on every bind of such a
        		// row.
        		if(!item.isChannel()){
        			PersonPojo mperson=new Select().from(PersonPojo.class).where("pid=?", item.getSendTo()).executeSingle();
	        		if(mperson!=null){
	        			AvatarUtil.displayAvatar(mperson.getIcon(), holder.leftHead);
	        		}
        		}
        		
        	}
			if (holder.msgView != null) {
				holder.msgView.setTextColor(mContext.getResources().getColor(R.color.person_name));
			}
		}
	}

	/**
	 * Used by type 9 rows. It works on holder.main rather than mainView and hides the name for
	 * sent rows. bindView sets the frame background again right after calling this.
	 */
	private void showChatItem2(boolean myChat, MsgHolder holder, ItemRow item) {
        if (myChat) {
			holder.frame.setBackgroundResource(R.drawable.aio_user_bg);
			holder.leftHead.setVisibility(View.INVISIBLE);
			holder.rightHead.setVisibility(View.VISIBLE);
			holder.nameView.setVisibility(View.INVISIBLE);
			holder.nameView.setText("");
			holder.main.setGravity(Gravity.RIGHT);
			if (holder.msgView != null) {
				holder.msgView.setTextColor(mContext.getResources().getColor(R.color.white));
			}
			if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())) {
				AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.rightHead);
			} else {
				AvatarUtil.displayAvatar(MyApp.getInstance().getAccount().getIcon(), holder.rightHead);
			}
		}else{
			// Looks up the stored message by row id and the account's cid. If it is missing, the
			// plain friend bubble is used; if atmessage is 1, the at-mention bubble is used.
			MessagePojo mPojo=new Select().from(MessagePojo.class).where("Id = ? and cid = ?", item.getId(),MyApp.getInstance().getAccount().getCid()).executeSingle();
			holder.leftHead.setVisibility(View.VISIBLE);
			// The row itself is kept on the left avatar so a click handler can find whose avatar
			// was tapped.
			holder.leftHead.setTag(item);
			holder.rightHead.setVisibility(View.INVISIBLE);
			holder.nameView.setVisibility(View.VISIBLE);
			holder.main.setGravity(Gravity.LEFT);
			if(mPojo!=null){
				if(mPojo.getatmessage()==1){
					holder.frame.setBackgroundResource(R.drawable.aio_atfriend_bg);
				}else{
					holder.frame.setBackgroundResource(R.drawable.aio_friend_bg);
				}	
			}else{
				holder.frame.setBackgroundResource(R.drawable.aio_friend_bg);
			}
			
			holder.nameView.setText(item.getrName());
			if (TextUtils.isEmpty(item.getHeadIcon())) {
				AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.leftHead);
			} else {
				AvatarUtil.displayAvatar(item.getHeadIcon(), holder.leftHead);
			}
			if (holder.msgView != null) {
				holder.msgView.setTextColor(mContext.getResources().getColor(R.color.person_name));
			}
		}
	}
	/**
	 * Fills a recycled or new row for a position. The numeric view types must match those used in
	 * newView: 0 is a time label, 7 a plain title, 3 and 11 images, 4 a map, 5 a video, 6 a file,
	 * 8 merged messages, 9 and 10 redbag layouts, 12 a sign-in card, and every other type the text
	 * or voice row.
	 */
	@Override
	protected void bindView(View view, Context context, int position) {
		ImageMsgItem imgItem=null;MapMsgItem mapItem=null;SimpleMsgItem simpleItem=null;FileMsgItem sendMsg=null;
		int type = getItemViewType(position);
		MsgHolder holder = (MsgHolder) view.getTag();
		if (type == 0) {
			ItemRow row = getItem(position);
			if (row != null) {
				holder.titleView.setText(row.getTime());
			}
		} else if (type == 7) {
			// Type 7 shows the message text in the same time_row layout that type 0 uses.
			simpleItem = (SimpleMsgItem) getItem(position);
			holder.titleView.setText(simpleItem.getMsg());
		}else {
			if (type == 3 || type == 11) {
				// The frame tag holds the last bound position. Rebinding is skipped when the tag
				// already equals this position, so images are not reloaded on every refresh. For
				// example, a view last used for position 4 and now asked for position 9 is
				// rebound, while a second bind of position 9 does nothing.
				if(holder.frame.getTag()==null || (holder.frame.getTag() != null&&(Integer)holder.frame.getTag()!=position)){
					imgItem = (ImageMsgItem) getItem(position);
					holder.frame.setTag(position);
					showChatItem(imgItem.getIsSend(), holder, imgItem,type);
					// Defaulting to false keeps setChecked from unboxing a null Boolean, which
					// would throw.
					if(isCheckMap.get(position)==null){
						isCheckMap.put(position, false);
					}
					holder.checkview.setChecked(isCheckMap.get(position));
					// The old bitmap is cleared before the asynchronous load so a recycled view
					// does not briefly show the previous row's picture.
					holder.imgView.setImageDrawable(null);
					ImageLoaderPro.getInstance().displayChatImg(imgItem,holder.imgView, "", 0);
				}
				
			} else if (type == 4) {
				if(holder.frame.getTag()==null || (holder.frame.getTag() != null&&(Integer)holder.frame.getTag()!=position)){
					mapItem = (MapMsgItem) getItem(position);
					holder.frame.setTag(position);
					if(isCheckMap.get(position)==null){
						isCheckMap.put(position, false);
					}
					holder.checkview.setChecked(isCheckMap.get(position));
					holder.imgView.setImageDrawable(null);
					// The message text is inserted as the marker position of a static map image
					// request, at zoom 17 and size 450*270.
					MapLoaderPro.getInstance().displayChatMap(String.format(
							"http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=17&size=450*270",
							mapItem.getMsg()), holder.imgView);
					showChatItem(mapItem.getIsSend(), holder, mapItem,type);
				}
			} else if (type == 5) {
				if(holder.frame.getTag()==null || (holder.frame.getTag() != null&&(Integer)holder.frame.getTag()!=position)){
					VideoMsgItem item = (VideoMsgItem) getItem(position);
					holder.frame.setTag(position);
					if(isCheckMap.get(position)==null){
						isCheckMap.put(position, false);
					}
					holder.checkview.setChecked(isCheckMap.get(position));
					holder.imagVideo.setImageDrawable(null);
					VideoLoaderPro.getInstance().displayChatVedio(item, holder.imagVideo, "", 0);
					showChatItem(item.getIsSend(), holder, item,type);
				}
			} else if (type == 6) {
				 // File rows have no position guard, so every refresh updates their upload,
				 // download and progress state.
				 sendMsg = (FileMsgItem) getItem(position);
				 holder.frame.setTag(position);
				 if(isCheckMap.get(position)==null){
						isCheckMap.put(position, false);
				 }
				 holder.checkview.setChecked(isCheckMap.get(position));
				 showChatItem(sendMsg.getIsSend(), holder, sendMsg,type);
				 holder.fileIconView.setImageResource(FileUtil.getFileDrawable(sendMsg.getFileName()));
				 holder.fileNameView.setText(sendMsg.getMsg());
				 holder.fileSizeView.setText(FileUtil.getFileLengthString(sendMsg.getFileSize()));
				 holder.progressView.setTotalSize(sendMsg.getFileSize());
				 // A file URI starting with "||" marks a sent file that still refers to a local
				 // path; onClick strips the "||" to open it. If the upload flag is set, the upload
				 // continues, drawn into progressView; if not, the resend icon is shown.
				 if (sendMsg.getIsSend() && sendMsg.getFileUri().startsWith("||")) {
						// 发送的文件，显示同文件上传状态
						if (sendMsg.isUploadFlag()) {
							holder.iv_resend.setVisibility(View.GONE);
							FileUploadManager.getInstance().uploadFile(sendMsg,holder.progressView);
						} else {
							holder.iv_resend.setVisibility(View.VISIBLE);
							holder.iv_resend.setTag(sendMsg);
							holder.progressView.setVisibility(View.INVISIBLE);
						}
						holder.downloadView.setVisibility(View.GONE);
						holder.fileNameView.setTextColor(getContext().getResources().getColor(R.color.white));
						holder.fileSizeView.setTextColor(getContext().getResources().getColor(R.color.white));
					} else {
						holder.downloadView.setVisibility(View.VISIBLE);
						// A URI recorded by beginDownload as not returning 200 shows the expired
						// label in gray and hides the progress bar.
						if (hashMap.containsKey(sendMsg.getFileUri())) {
							holder.downloadView.setText(R.string.expired);
							holder.progressView.setVisibility(View.INVISIBLE);
							holder.downloadView.setTextColor(getContext().getResources().getColor(R.color.gray));
						} else {
							if (sendMsg.getIsSend()) {
								holder.downloadView.setTextColor(getContext().getResources().getColor(R.color.white));
								holder.fileNameView.setTextColor(getContext().getResources().getColor(R.color.white));
								holder.fileSizeView.setTextColor(getContext().getResources().getColor(R.color.white));
								// For a sent file without a usable local copy, the download
								// manager is asked to draw its state; otherwise the progress bar
								// is hidden.
								if(TextUtils.isEmpty(sendMsg.getLocalFile())||!new File(sendMsg.getLocalFile()).exists()){
									holder.progressView.setVisibility(View.VISIBLE);
									FileDownloadManager.getInstance().display(holder.progressView,holder.downloadView,sendMsg, "0");
								}else{
									holder.progressView.setVisibility(View.INVISIBLE);
								}
								holder.downloadView.setText(R.string.sended);
							} else {
								holder.fileSizeView.setTextColor(getContext().getResources().getColor(R.color.gray));
								holder.downloadView.setTextColor(getContext().getResources().getColor(R.color.color_file_button));
								holder.fileNameView.setTextColor(getContext().getResources().getColor(R.color.person_name));
								holder.progressView.setVisibility(View.VISIBLE);
								FileDownloadManager.getInstance().display(holder.progressView,holder.downloadView,sendMsg, "0");
							}
						}
				}
			} else if(type==8){
				MergeMsgItem item = (MergeMsgItem) getItem(position);
				holder.frame.setTag(position);
				showChatItem(item.getIsSend(), holder, item,type);
				// Merged content is split on "||" and needs at least three parts. Part 0 is the
				// title and part 2 lists merged ids separated by ";". For example "T||x||a;b;c"
				// shows title "T" and a count of 3. With fewer parts the texts are cleared.
				String[] contents = item.getMsg().split("\\|\\|");
				if (contents != null && contents.length > 2) {
					holder.mergemsgtitle.setTextColor(mContext.getResources().getColor(R.color.black));
					holder.mergemsgbottom.setTextColor(mContext.getResources().getColor(R.color.black));
					String[] msgids = contents[2].split(";");
					String title2 = mContext.getResources().getString(R.string.look) + msgids.length + mContext.getResources().getString(R.string.forward_msg);
					holder.mergemsgtitle.setText(contents[0]);
					holder.mergemsgbottom.setText(title2);
				} else {
					holder.mergemsgtitle.setText("");
					holder.mergemsgbottom.setText("");
				}
				if(isCheckMap.get(position)==null){
					isCheckMap.put(position, false);
				}
				holder.checkview.setChecked(isCheckMap.get(position));
			} else if(type==9){
				simpleItem = (SimpleMsgItem) getItem(position);
				String msgs="";
				// The text after the first "#!@$#" marker is shown, and the text is empty when the
				// marker is absent. For example, "abc#!@$#Hi" shows "Hi".
				if(simpleItem.getMsg().contains("#!@$#")){
					msgs=simpleItem.getMsg().substring(simpleItem.getMsg().indexOf("#!@$#")+"#!@$#".length(),simpleItem.getMsg().length());
				}
				holder.titleView.setText(msgs);
				showChatItem2(simpleItem.getIsSend(), holder, simpleItem);
				if(simpleItem.getIsSend()){
					holder.frame.setBackgroundResource(R.drawable.redbg_right);
				}else{
					holder.frame.setBackgroundResource(R.drawable.redbg_left);
				}
				holder.frame.setTag(position);
			} else if(type==10){
				simpleItem = (SimpleMsgItem) getItem(position);
				// The position is kept on the title view's tag so a click handler can locate the
				// row.
				holder.titleView.setTag(position);
				String msgs="";
				if(simpleItem.getMsg().contains("#!@$#")){
					msgs=simpleItem.getMsg().substring(simpleItem.getMsg().indexOf("#!@$#")+"#!@$#".length(),simpleItem.getMsg().length());
				}
				holder.titleView.setText(msgs);
			} else if (type == 12) {
				// Same position guard as the image rows; sign-in cards are only rebuilt when the
				// view moves to another position.
				if (holder.frame.getTag() == null
						|| (holder.frame.getTag() != null && (Integer) holder.frame.getTag() != position)) {
					simpleItem = (SimpleMsgItem) getItem(position);
					holder.frame.setTag(position);
					holder.imgView.setImageDrawable(null);
					if (simpleItem.getIsSend()) {
						if (simpleItem.isSuccess()) {
							holder.iv_resend.setVisibility(View.GONE);
						} else {
							holder.iv_resend.setVisibility(View.VISIBLE);
							holder.iv_resend.setTag(simpleItem);
						}
					} else {
						holder.iv_resend.setVisibility(View.GONE);
					}
					try {
						// The message is a JSON object with longitude, latitude, location, remark,
						// time and files. A parse error or a missing key jumps to the catch and
						// leaves the remaining labels untouched, but showChatItem still runs
						// afterwards.
						JSONObject jsonObject = new JSONObject(simpleItem.getMsg());
						MapLoaderPro.getInstance().displayChatMap(String.format(
								"http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=14&size=360*195",
								jsonObject.getString("longitude") + "," + jsonObject.getString("latitude")),
								holder.imgView);
						if (simpleItem.getIsSend()) {
							holder.qdusername.setText(MyApp.getInstance().getAccount().getName() + " ");
						} else {
							if (simpleItem.getSenderName() != null && !TextUtils.isEmpty(simpleItem.getSenderName())) {
								holder.qdusername.setText(simpleItem.getSenderName() + " ");
							} else {
								holder.qdusername.setText(simpleItem.getrName());
							}
						}

						holder.qddd.setText("在" + (jsonObject.getString("location")) + "签到");
						holder.qdbz.setText(jsonObject.getString("remark"));
						holder.qdtime.setText(jsonObject.getString("time"));
						// "files" holds a JSON array as a string, and only its length is shown.
						// For example, ["a","b"] gives "2个附件".
						holder.fjdesc.setText(new JSONArray(jsonObject.getString("files")).length() + "个附件");
					} catch (Exception e) {
						e.printStackTrace();
					}

					showChatItem(simpleItem.getIsSend(), holder, simpleItem, type);
				}
			} else {
				 // The default branch handles text, voice and any other type; voice rows (type 2)
				 // also load the record and show the user or friend voice icon.
				 simpleItem= (SimpleMsgItem) getItem(position);
				 holder.frame.setTag(position);
				 // Both voice icons are hidden for non-voice rows because the same layout is
				 // recycled between text and voice messages.
				 if(type==2){
					 recorderLoader.loadRecord(((RecordMsgItem) simpleItem).getRecordFilePath(),
								holder.voiceUser, simpleItem.getSendTo());
					if(simpleItem.getIsSend()){
						holder.voiceUser.setVisibility(View.VISIBLE);
						holder.voiceFriend.setVisibility(View.GONE);
					}else{
						holder.voiceUser.setVisibility(View.GONE);
						holder.voiceFriend.setVisibility(View.VISIBLE);
					}
				}else{
					holder.voiceUser.setVisibility(View.GONE);
					holder.voiceFriend.setVisibility(View.GONE);
				}
				 showChatItem(simpleItem.getIsSend(), holder, simpleItem,type);
				 // setGifText renders the message text through TextViewEx rather than plain
				 // setText.
				 holder.msgView.setGifText(simpleItem.getMsg());
				 if(isCheckMap.get(position)==null){
					isCheckMap.put(position, false);
				 }
				 holder.checkview.setChecked(isCheckMap.get(position));
			}
		}
	}

	/**
	 * Inflates the layout for a view type and stores a MsgHolder as the view's tag, which bindView
	 * relies on. Each branch fills only the holder fields its layout has, and the rest stay null.
	 * Click listeners are attached only for types 5, 9 and 12, so onClick receives events only
	 * from those rows.
	 */
	@Override
	protected View newView(Context context, int position, ViewGroup pt) {
		View view = null;
		MsgHolder holder = null;
		int type = getItemViewType(position);
		 // Types 0 and 7 share the time_row layout and use only titleView.
		 if (type == 0 || type==7) {
			view = LayoutInflater.from(context).inflate(R.layout.time_row, null);
			holder = new MsgHolder();
			holder.titleView = (TextView) view.findViewById(R.id.title);
			view.setTag(holder);
		} else if (type == 3 || type==11) {
			view = LayoutInflater.from(context).inflate(R.layout.img_msg_row_check, null);
			holder = new MsgHolder();
			holder.nameView = (TextView)view.findViewById(R.id.name);
			holder.leftHead = (ImageView) view.findViewById(R.id.button1);
			holder.rightHead = (ImageView) view.findViewById(R.id.button2);
			holder.imgView = (ImageView) view.findViewById(R.id.img);
			holder.frame = view.findViewById(R.id.frame);
			holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
	        holder.mainView = (LinearLayout) view.findViewById(R.id.main);
	        holder.checkview=(CheckBox)view.findViewById(R.id.check);
			view.setTag(holder);
		} else if (type == 4) {
			view = LayoutInflater.from(context).inflate(R.layout.img_msg_row_check, null);
			holder = new MsgHolder();
			holder.nameView = (TextView)view.findViewById(R.id.name);
			holder.frame = view.findViewById(R.id.frame);
			holder.rightHead = (ImageView) view.findViewById(R.id.button2);
			holder.leftHead = (ImageView) view.findViewById(R.id.button1);
			holder.imgView = (ImageView) view.findViewById(R.id.img);
			holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
	        holder.mainView = (LinearLayout) view.findViewById(R.id.main);
	        holder.checkview=(CheckBox)view.findViewById(R.id.check);
			view.setTag(holder);
		} else if (type == 5) {
			view = LayoutInflater.from(context).inflate(R.layout.video_msg_row_check, null);
			holder = new MsgHolder();
			holder.nameView = (TextView)view.findViewById(R.id.name);
			holder.leftHead = (ImageView) view.findViewById(R.id.button1);
			holder.rightHead = (ImageView) view.findViewById(R.id.button2);
			holder.imagVideo = (SimpleDraweeView) view.findViewById(R.id.img);
			holder.frame = view.findViewById(R.id.frame);
			holder.play = view.findViewById(R.id.play);
			holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
			// The resend icon and the frame report to onClick; the frame's tag is set to the
			// position in bindView, which onClick reads.
			holder.iv_resend.setOnClickListener(this);
			holder.frame.setOnClickListener(this);
	        holder.frame.setOnLongClickListener(this);
	        holder.mainView = (LinearLayout) view.findViewById(R.id.main);
	        holder.checkview=(CheckBox)view.findViewById(R.id.check);
			view.setTag(holder);
		} else if (type == 6) {
			view = LayoutInflater.from(context).inflate(R.layout.file_msg_row_check, null);
			holder = new MsgHolder();
			holder.nameView = (TextView)view.findViewById(R.id.name);
			holder.mainView = (LinearLayout) view.findViewById(R.id.main);
			holder.leftHead = (ImageView) view.findViewById(R.id.button1);
			holder.rightHead = (ImageView) view.findViewById(R.id.button2);
			holder.imgView = (ImageView) view.findViewById(R.id.img);
			holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
			holder.frame = view.findViewById(R.id.frame);
			holder.progressView = (LineProgress) view.findViewById(R.id.progress);
			holder.downloadView = (TextView) view.findViewById(R.id.download);
			holder.fileIconView = (ImageView) view.findViewById(R.id.icon);
			holder.fileNameView = (TextView) view.findViewById(R.id.title);
			holder.fileSizeView = (TextView) view.findViewById(R.id.subTitle);
	        holder.checkview=(CheckBox)view.findViewById(R.id.check);
			view.setTag(holder);
		}else if(type==8){
			view = LayoutInflater.from(context).inflate(R.layout.merge_msg_row_check, null);
			holder = new MsgHolder();
			holder.nameView = (TextView)view.findViewById(R.id.name);
			holder.mainView = (LinearLayout) view.findViewById(R.id.main);
			holder.leftHead = (ImageView) view.findViewById(R.id.button1);
			holder.rightHead = (ImageView) view.findViewById(R.id.button2);
			holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
			holder.frame = view.findViewById(R.id.frame);
			holder.mergemsgtitle = (TextView) view.findViewById(R.id.mergemsg_title);
			holder.mergemsgbottom = (TextView) view.findViewById(R.id.mergemsg_bottom);
	        holder.checkview=(CheckBox)view.findViewById(R.id.check);
			view.setTag(holder);
		} else if(type == 9){
			view = LayoutInflater.from(context).inflate(R.layout.redbag_msg_row, null);
			holder = new MsgHolder();
			holder.main = (LinearLayout)view.findViewById(R.id.main);
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.leftHead = (ImageView) view.findViewById(R.id.button1);
			holder.rightHead = (ImageView) view.findViewById(R.id.button2);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.frame = view.findViewById(R.id.frame);
			holder.frame.setOnClickListener(this);
	        holder.frame.setOnLongClickListener(this);
	        holder.leftHead.setOnClickListener(this);
	        holder.leftHead.setOnLongClickListener(this);
			view.setTag(holder);
		} else if(type == 10){
			view = LayoutInflater.from(context).inflate(R.layout.redbag_tip_msg_row, null);
			holder = new MsgHolder();
			holder.titleView = (TextView) view.findViewById(R.id.title);
			view.setTag(holder);
		}else if (type == 12) {
			view = LayoutInflater.from(context).inflate(R.layout.channel_map_new_row, null);
			holder = new MsgHolder();
			holder.qdusername = (TextView) view.findViewById(R.id.qdusername);
			holder.qddd = (TextView) view.findViewById(R.id.qddd);
			holder.qdtime = (TextView) view.findViewById(R.id.qdtime);
			holder.qdbz = (TextView) view.findViewById(R.id.qdbz);
			holder.fjdesc = (TextView) view.findViewById(R.id.fjdesc);
			holder.imgView = (ImageView) view.findViewById(R.id.img);
			holder.frame = view.findViewById(R.id.frame);
			holder.leftHead = (ImageView) view.findViewById(R.id.button1);
			holder.rightHead = (ImageView) view.findViewById(R.id.button2);
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.mainView = (LinearLayout) view.findViewById(R.id.main);
			holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
			 holder.iv_resend.setOnClickListener(this);
			 holder.frame.setOnClickListener(this);
		     holder.frame.setOnLongClickListener(this);
		     holder.leftHead.setOnLongClickListener(this);
			 holder.leftHead.setOnClickListener(this);
			view.setTag(holder);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.msg_row_check, null);
			holder = new MsgHolder();
			holder.nameView = (TextView)view.findViewById(R.id.name);
			holder.mainView = (LinearLayout) view.findViewById(R.id.main);
			holder.leftHead = (ImageView) view.findViewById(R.id.button1);
			holder.rightHead = (ImageView) view.findViewById(R.id.button2);
			holder.msgView = (TextViewEx) view.findViewById(R.id.msg);
			// In the default text layout, the bubble frame is looked up under R.id.framezzz rather
			// than R.id.frame.
			holder.frame = view.findViewById(R.id.framezzz);
			holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
			holder.voiceFriend=(ImageView)view.findViewById(R.id.msg_friend_voice);
			holder.voiceUser=(ImageView)view.findViewById(R.id.msg_user_voice);
	        holder.checkview=(CheckBox)view.findViewById(R.id.check);
			view.setTag(holder);
		}
		return view;
	}

	/**
	 * Returning false leaves the long press unconsumed, so the view's normal long-click handling
	 * still applies.
	 */
	@Override
	public boolean onLongClick(final View v) {
		return false;
	}
	
	
	/**
	 * Returns null when no person matches pid in the account's cid and vid, when the version type
	 * is not 4 or 5, or when no employee row is found for the person's uname. Otherwise it copies
	 * the employee row's name, post, phone numbers and department into a new ContactModel.
	 */
	public ContactModel getContactModel(String pid) {
		PersonPojo person = new Select().from(PersonPojo.class)
				.where("pid=? and cid=? and vid=?", pid, MyApp.getInstance().getAccount().getCid(),
				MyApp.getInstance().getAccount().getVid())
				.executeSingle();
		ContactModel contactModel = null;
		if (person != null) {
			EmpRow rowItem = null;
			// Employee details come from DepartPojo only for version types 4 and 5; for other
			// types rowItem stays null and the method returns null.
			if(MyApp.getInstance().getVersionType()==4 || MyApp.getInstance().getVersionType()==5){
				rowItem = DepartPojo.findEmployeeRow(person.getUname());
			}
			if (rowItem != null) {
				contactModel = new ContactModel();
				contactModel.setPname(rowItem.getName());
				contactModel.setPpost(rowItem.getSubtitle());
				contactModel.setEmployeehomephone(rowItem.getHomephone());
				contactModel.setUname(rowItem.getUname());
				contactModel.setPofficenumber(rowItem.getOfficephone());
				contactModel.setPphonenumber_1(rowItem.getMobile1());
				contactModel.setPphonenumber_2(rowItem.getMobileshort1());
				contactModel.setEmployeetelecomphone(rowItem.getMobile3());
				contactModel.setEmployeetelecomphoneshort(rowItem.getMobileshort3());
				contactModel.setLiantong(rowItem.getMobile2());
				contactModel.setLiantongshort(rowItem.getMobileshort2());
				contactModel.setPsecgroupname(rowItem.getDepartId());
			}
		}
		return contactModel;
	}
	
	/**
	 * Shows a list of phone numbers and, on selection, opens the platform's SMS composer addressed
	 * by an "smsto:" URI with the given text in the "sms_body" extra.
	 */
	private void ChoosenumberDialog(ArrayList<String> smsnumbers,final String smscontext){
		
		final boolean isDialog = false;
		Dialog picPickDialog = null;
	    final String[] smsnumber=new String[smsnumbers.size()];
	    for(int i=0;i<smsnumbers.size();i++){
	    	smsnumber[i] = smsnumbers.get(i);
	    }
	    // isDialog is a constant false, so the dialog is always built before show() is called.
	    if (!isDialog) {
	    	picPickDialog = new TwDialogBuilder(mContext)
	        .setItems(smsnumber, new DialogInterface.OnClickListener() {
	                             public void onClick(DialogInterface dialog, int which) {
	                       	            Uri smstoUri = Uri.parse("smsto:"+smsnumber[which]);
		                                //创建发送短信的Intent
		                           	    Intent mIntent = new Intent(Intent.ACTION_SENDTO, smstoUri);
		                                //设置短信内容
	                                    mIntent.putExtra("sms_body", smscontext);
		                                //启动发送短信的Activity
		                                mContext.startActivity(mIntent);
	                                 }
                                  }).setTitle(R.string.choose).create();
	    }
	    picPickDialog.show();
		
	}
	
	@Override
	public void toForword(View v) {
		
	}
	
	/**
	 * Dispatches by view id. The frame case reads the row's position from its tag and then
	 * branches on the message type, which is not the view type: 2 is voice, 3 is a file, and 1, 4,
	 * 5 and 99 are image, map, video or face messages handled by their item class.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frame:
			int position = (Integer) v.getTag();
			SimpleMsgItem row = (SimpleMsgItem) getItem(position);
			// The animation drawable chosen depends on the sender side and is attached before
			// playback so MediaPlayService can run it while playing.
			if (row.getType() == 2) {
				RecordMsgItem item = (RecordMsgItem) row;
				ImageView changeImg;
				AnimationDrawable changeAnima;
				if (item.getIsSend()) {
					changeImg = (ImageView) v.findViewById(R.id.msg_user_voice);
					changeAnima = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.left_voice);
				} else {
					changeImg = (ImageView) v.findViewById(R.id.msg_friend_voice);
					changeAnima = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.right_voice);
				}
				changeImg.setImageDrawable(changeAnima);
				// Playback needs at least one "/" in the record path; the second segment is used
				// as the record file name. For example, "rec/a.amr" yields "a.amr".
				String[] s = item.getRecordFilePath().split("/");
				if(s.length>=2){
					MediaPlayService.getInstance().palyRecord(changeImg, changeAnima, item.getIsSend(), 
							recorderLoader.getRecordFile(item.getRecordFilePath().split("/")[1]));
				}
			} else if (row.getType() == 3) {
				FileMsgItem item = (FileMsgItem) row;
				if (item.getIsSend()) {
					// A sent file whose URI starts with "||" is opened straight from its local
					// path, with every "||" removed. For example, "||/sdcard/x.pdf" opens
					// "/sdcard/x.pdf".
					if (item.getFileUri().startsWith("||")) {
						UtilsHelper.openFile(getContext(), item.getFileName(),new File(item.getFileUri().replaceAll("\\|\\|", "")));
					} else {
						if (!TextUtils.isEmpty(item.getLocalFile())
								&& new File(item.getLocalFile()).exists()) {
							UtilsHelper.openFile(getContext(),item.getFileName(), new File(item.getLocalFile()));
						} else {
							beginDownload(item);
						}
					}
				} else {
					// A received, downloaded file is opened only if resolveDownloadFile places it
					// inside the download base directory; otherwise nothing happens.
					if (item.isDownload()) {
						String fileName = item.getFileName();
						File downloaded = resolveDownloadFile(fileName);
						if (downloaded != null) {
							UtilsHelper.openFile(getContext(), item.getFileName(), downloaded);
						}
					} else {
						beginDownload(item);
					}
				}
			} else if (row.getType() == 1 || row.getType() == 4 || row.getType() == 5 || row.getType() == 99) {
				if (row instanceof ImageMsgItem) {
					ImageMsgItem imgItem = (ImageMsgItem) row;
					// Big-image URLs containing the gif viewer marker open GifViewActivity, with a
					// local path preferred over the remote one.
					if(imgItem.getBigImg()!=null && imgItem.getBigImg().contains("pl/droidsonroids/gif")){
						Intent intent = new Intent(mContext, GifViewActivity.class);
						if(!TextUtils.isEmpty(imgItem.getLocalPath())){
							intent.putExtra("img", imgItem.getLocalPath());
						}else{
							intent.putExtra("img", imgItem.getBigImg());
						}
						intent.putExtra("pid", personId);
						mContext.startActivity(intent);
					}else{
						// The gallery list is rebuilt from source on every click. Type 1 messages
						// add their local path suffixed with "LocalPath", or the file path if
						// there is none. Type 6 messages take the text between the first "[" and
						// "]", drop its first and last characters, split on "||" and add part 1.
						// For example, content ["p||q"] adds q.
						imageList.clear();
						for(int i=0;i<source.size();i++){
							MessagePojo messagePojo=source.get(i);
							if(messagePojo.getMsgType()==1){
								if(messagePojo.getLocalPath()!=null){
									imageList.add(messagePojo.getLocalPath()+"LocalPath");
								}
								else{
									imageList.add(messagePojo.getFilePath());
								}
							}
							else if(messagePojo.getMsgType()==6){
								if(messagePojo.getContent().contains("[")){
									String getString = messagePojo.getContent().substring(messagePojo.getContent().indexOf("[")+1, messagePojo.getContent().indexOf("]"));
									String imagepath = getString.substring(1, getString.length()-1);
									String[] imgs = imagepath.split("\\|\\|");
									imageList.add(imgs[1]);
								}
							}
						}
						Intent intent = new Intent(mContext, ImageViewPagerActivity.class);
						// The page to show first is the local path if present, then the big image,
						// then the message text.
						if(!TextUtils.isEmpty(imgItem.getLocalPath())){
							intent.putExtra("current", imgItem.getLocalPath());
						}else{
							if (TextUtils.isEmpty(imgItem.getBigImg())) {
								intent.putExtra("current", imgItem.getMsg());
							} else {
								intent.putExtra("current", imgItem.getBigImg());
							}
						}
						intent.putStringArrayListExtra("bigurl", (ArrayList<String>)imageList);
						mContext.startActivity(intent);
					}
				} else if (row instanceof MapMsgItem) {
					MapMsgItem mapItem = (MapMsgItem) row;
					toNavicateActivity(mapItem);
				} else if (row instanceof VideoMsgItem) {
					VideoMsgItem videoItem = (VideoMsgItem) row;
					playActivity(videoItem);
				}
			}
			break;
		// Asks for confirmation before resending; the failed item comes from the resend icon's
		// tag, set in showChatItem or bindView.
		case R.id.iv_resend:
			new TwDialogBuilder(mContext)
					.setTitle(R.string.attention)
					.setMessage(R.string.resend_tip)
					.setPositiveButton(
							R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									SimpleMsgItem item = (SimpleMsgItem) v.getTag();
									if (item instanceof FileMsgItem) {
										FileMsgItem fileMsg = (FileMsgItem) item;
										MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", item.getId()).executeSingle();
										if (mPojo != null) {
											mPojo.setUploadflag(true);
											mPojo.save();
										}
										// For file messages, the stored upload flag is set to true
										// first. If the in-memory flag was false, it is only
										// switched on and the list refreshed, so bindView starts
										// the upload instead of resendMsg sending a message.
										if (!fileMsg.isUploadFlag()) {
											fileMsg.setUploadFlag(true);
											notifyDataSetChanged();
											return;
										}
									}
									resendMsg(item);
								}
							})
					.setNegativeButton(R.string.soft_update_cancel, null)
					.create().show();
			break;
		}
	}
	
	/**
	 * Gallery paths for ImageViewPagerActivity, cleared and refilled on each image click.
	 */
	private List<String> imageList=new ArrayList<String>();

	/**
	 * Canonicalizes both the download base directory and the requested name. The file is returned
	 * only if its canonical path lies strictly below the base. For example, with base /d, "a.txt"
	 * gives /d/a.txt, while "../x" resolves to /x and gives null; any exception also gives null.
	 */
	private File resolveDownloadFile(String fileName) {
		try {
			File base = new File(FileDownloadManager.getInstance().getBaseFile(), "").getCanonicalFile();
			File file = new File(FileDownloadManager.getInstance().getBaseFile(), fileName).getCanonicalFile();
			if (!file.getPath().startsWith(base.getPath() + File.separator)) {
				return null;
			}
			return file;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Refreshes the list at once, then checks the file URI's HTTP status on the app executor. A
	 * status other than 200 marks the URI expired on the UI thread and shows a toast; this
	 * requires mContext to be an Activity. A connection failure returns silently without
	 * downloading. On 200, the download is started and the list is refreshed again 500 ms later
	 * through mHandler.
	 */
	private void beginDownload(final FileMsgItem msgItem) {
		notifyDataSetChanged();
		MyApp.getInstance().getExcutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The connection is disconnected in the finally block, so it is closed even
					// when reading the response code throws.
					URL url = new URL(msgItem.getFileUri());
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					int responseCode;
					try {
						responseCode = urlConnection.getResponseCode();
					} finally {
						urlConnection.disconnect();
					}
					if (responseCode != 200) {
						// 文件已过期，标记并提示
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hashMap.put(msgItem.getFileUri(), true);
								notifyDataSetChanged();
								Toast.makeText(mContext,
										mContext.getResources().getString(R.string.file_expired), Toast.LENGTH_SHORT)
										.show();
							}
						});
						return;
					}
				} catch (Exception e) {
					return;
				}
				msgItem.setNeedTip(true);
				FileDownloadManager.getInstance().toDownload(msgItem, "0");
				mHandler.postDelayed(new Runnable() {
					public void run() {
						notifyDataSetChanged();
					};
				}, 500);
			}
		});
	}

	/**
	 * Backs the boolean flag checked in sendDownloadSuccessMsg.
	 */
	NameKeyStorage nks = new NameKeyStorage();
	byte[] successMsgBody=null;
	/**
	 * Builds a tip message for a completed download in the named typeface at size 9. When the
	 * stored flag under that key is false, it saves the tip locally, broadcasts its id, updates
	 * and saves the matching conversation's last message, broadcasts a conversation refresh and
	 * pushes the encoded tip on the executor.
	 */
	private void sendDownloadSuccessMsg(String fileName, String target) {
        PersonModel account = MyApp.getInstance().getAccount();
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = mContext.getResources().getString(R.string.song_typeface);
        fontInfo.fontSize = 9;
        fontInfo.fontColor = 0x6E6E6E;
        String sendMsg = mContext.getResources().getString(R.string.download_files) + "[" + fileName + "]" + mContext.getResources().getString(R.string.success) + "!";
        String msgID = TimeBasedUUIDGenerator.generateId();
        successMsgBody = SendRequest.UserMessage2(target, account.getUserid(),
                account.getName(), MessageType.MessageType_Tip, sendMsg,
                fontInfo, msgID);
        if (!nks.getBoolean("ISUPDATEISUPDATEISUPDATE")) {
            long messageID = MessagePojo.saveTipMessage(sendMsg, target, msgID);
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", messageID);
            getContext().sendBroadcast(intent);
            ConversationPojo conver = new Select()
                    .from(ConversationPojo.class)
                    .where("pid = ? and tid = ? and cid = ?",
                            MyApp.getInstance().getAccount().getUserid(),
                            target,
                            MyApp.getInstance().getAccount().getCid())
                    .executeSingle();
            if (conver != null) {
                conver.setLastMsg(sendMsg);
                conver.save();
                conver.update(true, conver.getTid());
                Intent refersh = new Intent(
                        "zwtx_action_refersh_conversation");
                getContext().sendBroadcast(refersh);
            }
            // The field is copied to a final local so the background task sends the body built by
            // this call even if the field is reassigned later.
            final byte[] tipBody = successMsgBody;
            MyApp.getInstance().getExcutorService()
                    .submit(new Runnable() {
                        @Override
                        public void run() {
                            PushSDK.getInstance().sendData(
                                    mContext, tipBody);
                        }
                    });
        }
    }

	/**
	 * Holds the most recently encoded resend body; resendMsg hands a final copy to its background
	 * task.
	 */
	byte[] msgBody=null;
	/**
	 * Re-encodes a failed message from its stored send body and server id, then pushes it. The
	 * stored MessagePojo must exist for this row and account cid, because its send body and server
	 * id are read without a null check. The recipient is the matching PersonPojo's pid when one is
	 * found, otherwise the row's sendTo.
	 */
	private void resendMsg(SimpleMsgItem rItemRow) {
		PersonPojo target = null;
		target = new Select().from(PersonPojo.class)
				.where("pid = ? and vid=? and cid=?", rItemRow.getSendTo(), MyApp
				.getInstance().getAccount().getVid(),
				MyApp.getInstance().getAccount()
				.getCid()).executeSingle();
		final PersonModel account = MyApp.getInstance().getAccount();
		MessageType type;
		final MessagePojo mPojo=new Select().from(MessagePojo.class).where("Id = ? and cid = ?", rItemRow.getId(),MyApp.getInstance().getAccount().getCid()).executeSingle();
		// Message type mapping: 0 is text, 2 sound, 3 file, 99 face, and any other value is sent
		// as an image.
		if (rItemRow.getType() == 0) {
			type = MessageType.MessageType_Text;
		} else if (rItemRow.getType() == 2) {
			type = MessageType.MessageType_Sound;
		} else if (rItemRow.getType() == 3) {
			type = MessageType.MessageType_File;
		} else if (rItemRow.getType() == 99) {
			type = MessageType.MessageType_Face;
		}  else {
			type = MessageType.MessageType_Image;
		}
		Method.FontInfo fontInfo=new Method.FontInfo();
		fontInfo.szFontType="";
		fontInfo.fontColor=0;
		msgBody=SendRequest.UserMessage2(target != null ? target.getPid() : rItemRow.getSendTo(), account.getUserid(),
				account.getName(), type, mPojo.getSendBody(), fontInfo,mPojo.getServerId());
		// The row is marked successful and refreshed before the push happens, so its resend icon
		// disappears immediately; the stored record is only marked successful after sendData runs
		// on the executor.
		rItemRow.setSuccess(true);
		this.notifyDataSetChanged();
        // Bodies of length 0 or 1 are not tracked or sent.
        if (msgBody != null && msgBody.length > 1) {
			MessageTracker.getInstance().trackMsg(mPojo.getServerId(),mPojo.getCreateTime(), 0);
			final byte[] sendBody = msgBody;
			MyApp.getInstance().getExcutorService().submit(new Runnable() {
				@Override
				public void run() {
					PushSDK.getInstance().sendData(mContext, sendBody);
					mPojo.setSuccess(true);
					mPojo.save();
				}
			});
		}
	}

	/**
	 * Marks the item as downloaded under key "0", then on the UI thread records the resolved local
	 * path and opens the file. A name that resolves outside the download directory is neither
	 * recorded nor opened, but the list is still refreshed.
	 */
	@Override
	public void downloadSuccess(final FileMsgItem item) {
		FileDownloadManager.getInstance().setHadDownload(item,"0");
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				String fileName = item.getFileName();
				File file = resolveDownloadFile(fileName);
				if (file != null) {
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
	 * Progress is forwarded on the UI thread under the key createTime followed by "0"; for
	 * example, createTime 1234 gives key "12340".
	 */
	@Override
	public void setProgress(final FileMsgItem item, final long progress) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				FileDownloadManager.getInstance().setProgress(item.getCreateTime()+"0", progress);
			}
		});
	}

	/**
	 * Unlike the other callbacks, progress is forwarded to the upload manager on the calling
	 * thread without posting to mHandler.
	 */
	@Override
	public void uploadProgress(FileMsgItem fileItem, long progress, long total) {
		FileUploadManager.getInstance().updateProgress(fileItem, progress, total);
	}

	/**
	 * The manager is told of success and the list refreshed on the UI thread.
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

	@Override
	public void uploadFail(FileMsgItem item) {
		FileUploadManager.getInstance().uploadFail(item);
	}

	/**
	 * Counterpart of the constructor's registration; both managers must drop this adapter before
	 * it is discarded.
	 */
	@Override
	public void onDestory() {
		// 取消注册监听文件下载的服务
				FileDownloadManager.getInstance().removeListener(this);
				FileUploadManager.getInstance().removeListener();
	}

	/**
	 * Marks the item sent, uploaded and with download state 2. If the stored record exists and the
	 * server response, split on "||", has at least two parts, part 0 becomes the server file path.
	 * The local file is copied into "files", and the file message is rebuilt and announced through
	 * EventBus. The list refreshes 200 ms later in every case.
	 */
	@Override
	public void uploadEnd(final FileMsgItem fileMsgItem, final String response) {
		fileMsgItem.setSuccess(true);
		fileMsgItem.setUploadFlag(true);
		fileMsgItem.setDownload(2);
		// 将数据持久化
		MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", fileMsgItem.getId())
				.executeSingle();
		if (mPojo != null) {
			// For example, the response "abc.pdf||x" stores "abc.pdf" as the file path and sets
			// the URI to the base URL plus "postdata/abc.pdf".
			final String[] msgs = response.split("\\|\\|");
			if (msgs.length > 1) {
				
				// The local path may still carry the "||" marker, so every "||" is removed before
				// copying.
				FileUtil.copyFile(fileMsgItem.getLocalFile().replaceAll("\\|\\|", ""), "files", fileMsgItem.getFileName());
				
				String sendBody=response;
				final String uri = MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", msgs[0]);
				mPojo.setFilePath(msgs[0]);
				fileMsgItem.setFileUri(uri);
				mPojo.setSendBody(sendBody);
				mPojo.save();
				final String content = "[" + mContext.getResources().getString(R.string.file_info) + "]";
				Method.FontInfo fontInfo = new Method.FontInfo();
				fontInfo.szFontType = "";
				fontInfo.fontColor = 0;
				PersonModel account = MyApp.getInstance().getAccount();
				// The whole server response becomes the send body, both stored on the record and
				// encoded into the message.
				final byte[] msgBody = SendRequest.UserMessage2(fileMsgItem.getSendTo(), account.getUserid(), account.getName(), MessageType.MessageType_File,
						sendBody, fontInfo, mPojo.getServerId());
				// RefreshConverEvent carries the encoded body, the recipient and the "[file]"
				// display text to whoever subscribes on the default EventBus.
				EventBus.getDefault().post(new RefreshConverEvent(msgBody,fileMsgItem.getSendTo(),content,0));
				MessageTracker.getInstance().trackMsg(mPojo.getServerId(),mPojo.getCreateTime(), 0);
			}
		}

		mHandler.postDelayed(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			};
		}, 200);
	}
	
	/**
	 * View cache stored as each row view's tag. newView fills only the fields its layout has, so
	 * bindView and onClick must touch only the fields that belong to that row's view type.
	 */
	public static class MsgHolder {
		
		public List<Long> deleteitems;
		View frame;
		TextView nameView;
		TextView titleView;
		ImageView leftHead;
		ImageView rightHead;
		ImageView imgView;
		TextViewEx msgView;
		SimpleDraweeView imagVideo;
	    LineProgress progressView;
		TextView downloadView;
		ImageView fileIconView;
		TextView fileNameView;
		TextView fileSizeView;
		ImageView iv_resend;

		TextView qdusername;
		TextView qddd;
		TextView qdtime;
		TextView qdbz;
		TextView fjdesc;
		
		ImageView voiceUser;
		ImageView voiceFriend;
		
		LinearLayout mainView;
		LinearLayout main;
		View play;
		TextView mergemsgtitle;
		TextView mergemsgbottom;
		
		/**
		 * The multi-select box, set from isCheckMap in bindView for checkable row types.
		 */
		public CheckBox checkview;
	}

}
