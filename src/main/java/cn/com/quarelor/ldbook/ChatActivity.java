/*
 * One conversation screen serves a person, a group or a meeting, chosen by the TalkerRow rowType,
 * with pid as the conversation id. onCreate builds the tool grid, the emoji pager, the recording
 * popup and the adapter for that type, and loads the newest page of local messages. It then
 * registers for broadcasts and EventBus events. Every outgoing message starts in newPojo and is
 * saved and appended by addRow. Text, voice and video then go through send, which packs the IM
 * body, posts it and reloads from the database, while images and files stop after addRow. While
 * the screen is in front, onResume and onPause publish pid as the app's current conversation id.
 */
package cn.com.quarelor.ldbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.BaseChatAdapter;
import cn.com.quarelor.ldbook.adapter.ChannelAdapter;
import cn.com.quarelor.ldbook.adapter.ChatAdapter;
import cn.com.quarelor.ldbook.adapter.EmojiPagerAdapter;
import cn.com.quarelor.ldbook.adapter.MeetingAdapter;
import cn.com.quarelor.ldbook.adapter.ToolGridAdapter;
import cn.com.quarelor.ldbook.event.DeleteMsgSuccessEvent;
import cn.com.quarelor.ldbook.event.DeleteSelfGroupEvent;
import cn.com.quarelor.ldbook.event.RedBagEvent;
import cn.com.quarelor.ldbook.event.RefreshConverEvent;
import cn.com.quarelor.ldbook.event.StartMoreActionActivityEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.RedBugInfo;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.model.VideoChatModel;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.EmojiEvent;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.tools.QueryTools;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.CircleIndicator;
import cn.com.quarelor.ldbook.widget.RecordingView;
import cn.com.quarelor.ldbook.zwhb.RedBagListActivity;
import cn.com.quarelor.ldbook.zwhb.RedBagSendActivity;
import cn.com.quarelor.oa.write.activity.ChooseFileActivity;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天界面：一对一（ChatAdapter）、群组（ChannelAdapter）、会议（MeetingAdapter）。
 * The "user" extra holds the TalkerRow (rowType 0 person, 1 group, 2 meeting); "imgPath" is a
 * shared file sent once the screen is up. Messages are saved locally first and the IM packet goes
 * out through RefreshConverEvent, the same way the adapters send theirs.
 */
public class ChatActivity extends BaseActivity implements ConfigureTitleBar, View.OnTouchListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * This is the extra key under which the image picker started on request 3040 returns the
	 * chosen paths.
	 */
	public static final String EXTRA_RESULT = "select_result";

	/**
	 * Holds the conversation passed in as "user". Its name is changed in place when a rename
	 * broadcast arrives for this group, and getBarTitle reads it from here.
	 */
	private TalkerRow target;
	/**
	 * Holds the user id for a person chat, the group id for a group or the meetingId for a
	 * meeting. It is compared with the account's own user id to detect the chat with oneself.
	 */
	private String pid;
	/**
	 * The value is 0 for a person, 1 for a group and 2 for a meeting. queryMsg treats any non-zero
	 * value as a channel, while the adapter choice and send treat any value other than 1 or 2 as a
	 * person.
	 */
	private int rowType;
	private BaseChatAdapter adapter;
	private ListView listView;
	private SwipeRefreshLayout swipeLayout;
	private EditText msgText;
	private GridView gridView;
	private RelativeLayout emojiLinearLayout;
	private EmojiPagerAdapter emojiAdapter;
	private RecordingView recordingView;
	/**
	 * Set to true on each press of the record button and to false while the finger is dragged
	 * above or left of it. dismissListener deletes the recording instead of sending it when this
	 * is false.
	 */
	private boolean isSend;
	/**
	 * Holds the file handed to the camera in doTakePhoto. It is read back only when request 3023
	 * returns, so it must survive until then.
	 */
	private String tempImgPath;
	/**
	 * Points to the "video" folder under FileUtil.getBasePath(), created in onCreate. The clip and
	 * thumbnail names returned on request 3035 are resolved against it.
	 */
	private File videoFile;
	/**
	 * Created with the activity on the main thread. It runs the delayed send of a shared file and
	 * is handed to the person and group adapters.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Holds the member ids picked after typing "@" (request 3034). They go into every group
	 * message packed by send and are reset only after a text message is sent.
	 */
	private Method.StrList atList = new Method.StrList();

	/**
	 * Registered at the end of onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// im_receive_msg: 会话列表告知当前会话收到的消息（已存库），按库中内容刷新
			if ("zwtx_action_refersh_current_msg".equals(intent.getAction())
					|| "im_receive_msg".equals(intent.getAction())) {
				// Both actions rebuild the list from the database instead of inserting data from
				// the broadcast, so the list shows what is stored.
				reload();
			} else if ("zwtx_action_refersh_group_name".equals(intent.getAction())) {
				// Only group chats react to a rename, and only when the broadcast row carries this
				// pid.
				TalkerRow row = rowType == 1 ? (TalkerRow) intent.getSerializableExtra("user") : null;
				if (row != null && pid.equals(row.getPid())) {
					target.setName(row.getName());
				}
			}
		}
	};

	/**
	 * The branches are tested in order, so the delete key is handled before the add key, saved
	 * emoji and ordinary emoji.
	 */
	private EmojiListener emojiListener = new EmojiListener() {
		@Override
		public void addEmoji(Emoji emoji) {
			if (emoji.value == R.drawable.emoji_del) {
				// The whole text is replaced by what Smilies.delEditText returns, so the cursor is
				// moved to the end afterwards.
				msgText.setText(Smilies.delEditText(msgText.getText().toString()));
				Selection.setSelection(msgText.getText(), msgText.getText().length());
			} else if ("add##add".equals(emoji.key)) {
				// 收藏表情的"添加"键：打开表情管理
				startActivityForResult(new Intent(ChatActivity.this, ChatEmojiMangeActivity.class), 3033);
			} else if (emoji.value == 2) {
				// 收藏的表情图片，作为表情消息发送
				sendImage(emoji.value2, 99);
			} else {
				// The key is inserted at the cursor. For keys that do not start with "/",
				// sendMsgClick then sends the whole box, including any text typed before.
				int index = msgText.getSelectionStart();
				Editable editable = msgText.getText();
				editable.insert(index, emoji.key);
				if (!emoji.key.startsWith("/")) {
					// 编辑框中不能显示的表情，直接发送
					sendMsgClick(null);
				}
			}
		}
	};

	/**
	 * Each tapped grid item is identified by its drawable, so every drawable added in onCreate
	 * must be unique in the grid.
	 */
	private AdapterView.OnItemClickListener toolClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BarItem barItem = (BarItem) parent.getItemAtPosition(position);
			if (barItem.drawable == R.drawable.emoji) {
				gridView.setVisibility(View.GONE);
				emojiLinearLayout.setVisibility(View.VISIBLE);
			} else if (barItem.drawable == R.drawable.image) {
				Intent intent = new Intent(ChatActivity.this, MultiImageSelectorActivity.class);
				intent.putExtra("show_camera", false);
				// Up to nine images can be picked, without the camera tile; the paths come back on
				// request 3040.
				intent.putExtra("max_select_count", 9);
				intent.putExtra("select_count_mode", 1);
				startActivityForResult(intent, 3040);
			} else if (barItem.drawable == R.drawable.photo) {
				doTakePhoto();
			} else if (barItem.drawable == R.drawable.file) {
				startActivityForResult(new Intent(ChatActivity.this, ChooseFileActivity.class), 3025);
			} else if (barItem.drawable == R.drawable.video_play) {
				startActivityForResult(new Intent(ChatActivity.this, VideoRecordingActivity.class), 3035);
			} else if (barItem.drawable == R.drawable.chat_audio || barItem.drawable == R.drawable.chat_video) {
				// Audio and video calls share one model, in which only the media flag differs. The
				// request id is the peer's pid, and these two items exist only in person chats
				// with someone other than oneself.
				VideoChatModel model = new VideoChatModel();
				model.setRequestID(pid);
				model.setMediaFlag(barItem.drawable == R.drawable.chat_video ? VideoChatModel.Media.VIDEO
						: VideoChatModel.Media.AUDIO);
				Intent intent = new Intent(ChatActivity.this, VideoChatActivity.class);
				intent.putExtra("media_data", model);
				startActivity(intent);
			} else if (barItem.drawable == R.drawable.chat_redbag) {
				Intent intent = new Intent(ChatActivity.this, RedBagSendActivity.class);
				// The whole TalkerRow is handed to the red-packet screen; this item is added only
				// in group chats.
				intent.putExtra("user", target);
				startActivity(intent);
			} else if (barItem.drawable == R.drawable.chat_files) {
				Intent intent = new Intent(ChatActivity.this, FileListActivity.class);
				intent.putExtra("targetId", pid);
				intent.putExtra("targetName", target.getName());
				startActivity(intent);
			}
		}
	};

	/**
	 * 录音弹窗关闭：停止录音，上移取消，否则上传后发送语音消息
	 */
	private View.OnClickListener dismissListener = new View.OnClickListener() {

		// Runs when the popup closes. If recording has already stopped it does nothing, and
		// otherwise it stops recording before reading the record info.
		@Override
		public void onClick(View v) {
			if (!recordingView.isRecording()) {
				return;
			}
			recordingView.stopRecording();
			Bundle recordInfo = recordingView.getRecordInfo();
			// A null info is reported with the "too short" message, and nothing is sent.
			if (recordInfo == null) {
				Toast.makeText(ChatActivity.this, getString(R.string.audio_short), Toast.LENGTH_SHORT).show();
				return;
			}
			File recordFile = (File) recordInfo.getSerializable("record_file");
			int recordTime = recordInfo.getInt("time_count");
			// A recording cancelled by sliding away, or one with a time of zero or less, is
			// deleted and never uploaded.
			if (!isSend || recordTime <= 0) {
				FileUtil.deleteFile(recordFile);
				return;
			}
			// When offline, the recording is neither uploaded nor deleted; only a message is
			// shown.
			if (!UtilsHelper.haveInternet()) {
				ToastUtil.showMessage(ChatActivity.this, R.string.network_not_available);
				return;
			}
			uploadRecord(recordFile, recordTime);
		}
	};

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = cn.com.quarelor.word.R.drawable.back;
		item.listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the screen closes.
				hideKeyboard();
				finish();
			}
		};
		return item;
	}

	@Override
	public String getBarTitle() {
		// Chatting with one's own user id is titled as "my computer", which matches the
		// UserDeviceMessage branch in send.
		if (pid.equals(MyApp.getInstance().getAccount().getUserid())) {
			return getString(R.string.mycomputer);
		}
		return target.getName();
	}

	@Override
	public BarItem getRight() {
		// Person chats have no right item. Groups open the member list for a result on 3032.
		// Meetings look up the local MeetingPojo by meetingId and open its details only if one is
		// found.
		if (rowType == 0) {
			return null;
		}
		BarItem item = new BarItem();
		item.drawable = R.drawable.group_icon;
		item.listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rowType == 1) {
					Intent intent = new Intent(ChatActivity.this, ChannelMemberActivity.class);
					intent.putExtra("user", target);
					startActivityForResult(intent, 3032);
				} else {
					MeetingPojo meeting = new Select().from(MeetingPojo.class).where("meetingId = ?", pid)
							.executeSingle();
					if (meeting != null) {
						Intent intent = new Intent(ChatActivity.this, MeetingDetailActivity.class);
						intent.putExtra("isCreate", false);
						intent.putExtra("mId", meeting.getId());
						startActivity(intent);
					}
				}
			}
		};
		return item;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		// The "user" extra is a precondition: target, pid and rowType are all taken from it with
		// no null check.
		target = (TalkerRow) getIntent().getSerializableExtra("user");
		pid = target.getPid();
		rowType = target.getRowType();
		// Makes sure the video folder exists before the recorder or request 3035 refers to files
		// in it.
		videoFile = new File(FileUtil.getBasePath(), "video");
		if (!videoFile.exists()) {
			videoFile.mkdir();
		}

		msgText = (EditText) findViewById(R.id.msg_box);
		listView = (ListView) findViewById(android.R.id.list);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(this);
		gridView = (GridView) findViewById(R.id.menu_gridView);
		emojiLinearLayout = (RelativeLayout) findViewById(R.id.emoji);
		findViewById(R.id.record_btn).setOnTouchListener(this);
		// A touch on the message list closes both panels and the keyboard. Returning false lets
		// the list still scroll and receive clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					emojiLinearLayout.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
					hideKeyboard();
				}
				return false;
			}
		});
		if (rowType == 1) {
			// 群聊输入"@"时选择提醒的成员
			msgText.addTextChangedListener(new android.text.TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// A count of 1 means a single typed character. Pasted text containing "@", and
					// the names inserted on 3034 as one multi-character edit, do not reopen the
					// picker.
					if (count == 1 && s.charAt(start) == '@') {
						Intent intent = new Intent(ChatActivity.this, ForwardActivity.class);
						intent.putExtra("model", "atperson");
						intent.putExtra("pid", pid);
						startActivityForResult(intent, 3034);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}

		View recordView = getLayoutInflater().inflate(R.layout.recording_view, null, false);
		// The recording popup is 150 dp square.
		recordingView = new RecordingView(this, recordView, DisplayUtil.dip2px(150), DisplayUtil.dip2px(150), true);
		recordingView.setListener(dismissListener);

		// Every chat gets emoji, camera, images, video and file. Person chats add audio and video
		// calls (not with oneself) and file management, groups add the red packet, and meetings
		// get nothing more.
		ToolGridAdapter gridAdapter = new ToolGridAdapter(this);
		gridAdapter.addItem(barItem(R.drawable.emoji, R.string.bq));
		gridAdapter.addItem(barItem(R.drawable.photo, R.string.takephoto));
		gridAdapter.addItem(barItem(R.drawable.image, R.string.image));
		gridAdapter.addItem(barItem(R.drawable.video_play, R.string.mvideo));
		gridAdapter.addItem(barItem(R.drawable.file, R.string.file));
		if (rowType == 0) {
			if (!pid.equals(MyApp.getInstance().getAccount().getUserid())) {
				gridAdapter.addItem(barItem(R.drawable.chat_audio, R.string.audio));
				gridAdapter.addItem(barItem(R.drawable.chat_video, R.string.video));
			}
			gridAdapter.addItem(barItem(R.drawable.chat_files, R.string.file_manage));
		} else if (rowType == 1) {
			gridAdapter.addItem(barItem(R.drawable.chat_redbag, R.string.quarelor_redbg));
		}
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(toolClickListener);

		ViewPager mPager = (ViewPager) findViewById(cn.com.quarelor.oa.R.id.pager);
		emojiAdapter = new EmojiPagerAdapter(getSupportFragmentManager(), emojiListener, mPager,
				(LinearLayout) findViewById(R.id.emoji_tab), (CircleIndicator) findViewById(R.id.circle), 0);
		mPager.setAdapter(emojiAdapter);

		// The first page is read from offset 0 and becomes the adapter's initial data.
		List<MessagePojo> rows = queryMsg(0);
		if (rowType == 1) {
			adapter = new ChannelAdapter(this, rows, pid, mHandler);
		} else if (rowType == 2) {
			adapter = new MeetingAdapter(this, rows, pid);
		} else {
			adapter = new ChatAdapter(this, rows, pid, mHandler);
		}
		adapter.setGroupname(target.getName());
		adapter.setOtherIcon(target.getIcon());
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		// Scrolls to the last row, so the newest stored message is in view.
		listView.setSelection(adapter.getCount() - 1);
		// The recorder shares the adapter's loader, which uploadRecord also uses to find the local
		// name of an uploaded voice file.
		recordingView.setLoader(adapter.getRecorderLoader());

		// Receivers and EventBus are registered only once the adapter exists, because reload and
		// the subscribers all use it.
		IntentFilter filter = new IntentFilter("zwtx_action_refersh_current_msg");
		filter.addAction("zwtx_action_refersh_group_name");
		filter.addAction("im_receive_msg");
		registerReceiver(receiver, filter);
		EventBus.getDefault().register(this);

		// A shared path arrives URL-encoded and is decoded before use. After a one-second delay it
		// goes through sendFile's usual size, empty and network checks.
		final String imgPath = getIntent().getStringExtra("imgPath");
		if (!TextUtils.isEmpty(imgPath)) {
			// 分享进来的文件，界面显示后发送
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					sendFile(new File(URLDecoder.decode(imgPath)));
				}
			}, 1000);
		}
	}

	/**
	 * Builds a tool-grid item from a drawable and a string resource. The drawable doubles as the
	 * item's identity in toolClickListener.
	 */
	private BarItem barItem(int drawable, int title) {
		BarItem item = new BarItem();
		item.drawable = drawable;
		item.title = getString(title);
		return item;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The conversation counts as current only while the screen is in front; onPause sets it
		// back to null.
		MyApp.getInstance().setCurrentConversationId(pid);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApp.getInstance().setCurrentConversationId(null);
		// A recording still running when the screen is left is stopped.
		if (recordingView != null && recordingView.isRecording()) {
			recordingView.stopRecording();
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes onCreate's registrations and releases the adapter before super.onDestroy, then
		// stops any audio that is still playing.
		unregisterReceiver(receiver);
		EventBus.getDefault().unregister(this);
		adapter.onDestory();
		super.onDestroy();
		MediaPlayService.getInstance().stopPlay();
	}

	/**
	 * 分页查询本地聊天记录，每页8条，offset为已显示条数
	 */
	private List<MessagePojo> queryMsg(int offset) {
		// Person chats query by the own user id and pid, while groups and meetings both use
		// queryChannelMsg with pid. The -1 is passed through unchanged.
		if (rowType == 0) {
			return QueryTools.queryChatMsg(MyApp.getInstance().getAccount().getUserid(), pid, offset, -1);
		}
		return QueryTools.queryChannelMsg(pid, offset, -1);
	}

	private void reload() {
		// Rebuilds the list from the database with at least as many messages as are shown now.
		// With 13 shown, count is 13, so pages at offsets 0 and 8 are read, which is up to 16
		// rows. Each later page is put in front of the rows so far. A page shorter than 8 means
		// nothing further is stored, so the loop stops early, and an empty chat costs one query.
		int count = Math.max(adapter.getCurrentCount(), 8);
		List<MessagePojo> rows = new ArrayList<MessagePojo>();
		for (int offset = 0; offset < count; offset += 8) {
			List<MessagePojo> page = queryMsg(offset);
			rows.addAll(0, page);
			if (page.size() < 8) {
				break;
			}
		}
		adapter.clear();
		adapter.addLastContents(rows);
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void onRefresh() {
		// Reads the next page after the messages already loaded. Selecting getCount() - before
		// keeps the old top row in place: with 8 rows shown and 8 more loaded, position 8 is
		// selected. The refresh indicator is stopped even when nothing new is found.
		List<MessagePojo> rows = queryMsg(adapter.getCurrentCount());
		if (rows.size() > 0) {
			int before = adapter.getCount();
			adapter.addLoadContents(rows);
			adapter.notifyDataSetChanged();
			listView.setSelection(adapter.getCount() - before);
		}
		swipeLayout.setRefreshing(false);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
	}

	public void showToolClick(View view) {
		emojiLinearLayout.setVisibility(View.GONE);
		// Toggles only the tool grid, and always closes the emoji panel and the keyboard.
		gridView.setVisibility(gridView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		hideKeyboard();
	}

	public void changeInputClick(View view) {
		emojiLinearLayout.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		// The mode is read from the text box's visibility. Switching to voice hides the box and
		// the send button and shows the record button; switching back does the reverse.
		boolean toVoice = msgText.getVisibility() == View.VISIBLE;
		msgText.setVisibility(toVoice ? View.GONE : View.VISIBLE);
		findViewById(R.id.record_btn).setVisibility(toVoice ? View.VISIBLE : View.GONE);
		findViewById(R.id.send).setVisibility(toVoice ? View.GONE : View.VISIBLE);
	}

	public void sendMsgClick(View view) {
		// The checks run in order: empty, over 1000 characters, then offline. A message is built
		// only after all three pass. The view can be null, as when emojiListener calls this.
		if (TextUtils.isEmpty(msgText.getText())) {
			Toast.makeText(this, getString(R.string.qsrnr), Toast.LENGTH_SHORT).show();
		} else if (msgText.getText().length() > 1000) {
			Toast.makeText(this, getString(R.string.fszfbncgyqzf), Toast.LENGTH_SHORT).show();
		} else if (!UtilsHelper.haveInternet()) {
			ToastUtil.showMessage(this, R.string.network_not_available);
		} else {
			String text = msgText.getText().toString();
			MessagePojo pojo = newPojo(0, text);
			// For text, the body sent on the wire is the same as the content shown.
			pojo.setSendBody(text);
			pojo.save();
			addRow(pojo);
			send(pojo, Method.MessageType.MessageType_Text, text);
			// The box and the @ list are both reset after sending, so picked members are not
			// mentioned again in the next message.
			msgText.setText("");
			atList = new Method.StrList();
		}
	}

	private MessagePojo newPojo(int msgType, String content) {
		// Fills the fields every outgoing message shares, with issend set to 1. The serverId is a
		// new time-based UUID; it is the id tracked in send and the one matched when a recalled
		// message is deleted. Callers pass type 0 for text, 1 for an image, 2 for voice, 3 for a
		// file, 5 for video and 99 for a saved emoji.
		PersonModel account = MyApp.getInstance().getAccount();
		MessagePojo pojo = new MessagePojo();
		pojo.setCreateTime(MyApp.getInstance().getCurrentTime());
		pojo.setSender(account.getUserid());
		pojo.setTalker(pid);
		pojo.setCid(account.getCid());
		pojo.setIssend(1);
		pojo.setMsgType(msgType);
		pojo.setContent(content);
		pojo.setServerId(TimeBasedUUIDGenerator.generateId().toString());
		return pojo;
	}

	private void addRow(MessagePojo pojo) {
		// Appends one row and scrolls to it; the list is not re-read from the database here.
		adapter.addLastContents(Collections.singletonList(pojo));
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * 按会话类型组包：自己（我的电脑）UserDeviceMessage，个人 UserMessage2，群 GroupMessage3，
	 * 会议 MeetMessage；发送交给 RefreshConverEvent 的订阅者
	 */
	private void send(MessagePojo pojo, Method.MessageType type, String lastMsg) {
		PersonModel account = MyApp.getInstance().getAccount();
		Method.FontInfo fontInfo = new Method.FontInfo();
		// Every message carries an empty font type and colour 0.
		fontInfo.szFontType = "";
		fontInfo.fontColor = 0;
		byte[] body;
		// Group and meeting are checked before the self case, so pid equal to the own user id
		// matters only in person chats.
		if (rowType == 1) {
			body = SendRequest.GroupMessage3(pid, target.getName(), account.getUserid(), account.getName(), type,
					pojo.getSendBody(), fontInfo, pojo.getServerId(), atList);
		} else if (rowType == 2) {
			body = SendRequest.MeetMessage(pid, target.getName(), account.getUserid(), account.getName(), type,
					pojo.getSendBody(), fontInfo, pojo.getServerId());
		} else if (pid.equals(account.getUserid())) {
			body = SendRequest.UserDeviceMessage(account.getUserid(), Method.TerminalType.TerminalType_Android,
					Method.TerminalType.TerminalType_PC, account.getName(), type, pojo.getSendBody(), fontInfo,
					pojo.getServerId());
		} else {
			body = SendRequest.UserMessage2(pid, account.getUserid(), account.getName(), type, pojo.getSendBody(),
					fontInfo, pojo.getServerId());
		}
		// The message is tracked by serverId and creation time before the event is posted.
		MessageTracker.getInstance().trackMsg(pojo.getServerId(), pojo.getCreateTime(), 0);
		EventBus.getDefault().post(new RefreshConverEvent(body, pid, lastMsg, rowType));
		// The message is marked successful right after posting and saved again. The reload then
		// replaces the row that addRow appended with the stored version.
		pojo.setSuccess(true);
		pojo.save();
		reload();
	}

	/**
	 * 图片（1）或收藏表情（99）：先存本地路径，列表显示时由 ImageLoaderPro 上传后发送
	 */
	private void sendImage(String path, int msgType) {
		// An empty path, or a file that does not exist, stops with a message and nothing is saved.
		// The content stays empty and only the local path is stored.
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			ToastUtil.showMessage(this, getString(R.string.cjsltsb));
			return;
		}
		MessagePojo pojo = newPojo(msgType, "");
		pojo.setLocalPath(path);
		pojo.save();
		addRow(pojo);
	}

	/**
	 * 文件：内容为"文件名||大小"，路径以"||"开头表示未上传，由适配器交给 FileUploadManager
	 */
	private void sendFile(File file) {
		// The size limit is tested first. A missing file has length 0, so it fails at the empty
		// check. For a 2048-byte "a.pdf" the content becomes "a.pdf||2048".
		if (file.length() > MyApp.defaultLimitSize) {
			ToastUtil.showMessage(this, R.string.file_size_limit_tip);
		} else if (!file.exists() || file.length() == 0) {
			ToastUtil.showMessage(this, R.string.file_empty_err);
		} else if (!UtilsHelper.haveInternet()) {
			ToastUtil.showMessage(this, R.string.network_not_available);
		} else {
			MessagePojo pojo = newPojo(3, file.getName() + "||" + file.length());
			pojo.setFilePath("||" + file.getAbsolutePath());
			pojo.setLocalPath(file.getAbsolutePath());
			pojo.setUploadflag(true);
			pojo.save();
			addRow(pojo);
		}
	}

	/**
	 * 上传文件到文件服务器（multipart "attachment"），回复为"路径||..."
	 */
	private void upload(String type, Object other, File file, TextHttpResponseHandler handler) {
		// The value of other is formatted with %s, so a voice length of 5 gives "other=5", and
		// video calls pass "1".
		String url = String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s", type, other);
		RequestParams params = new RequestParams();
		// If the file cannot be opened, a message is shown and the handler is never called.
		try {
			params.put("attachment", file);
		} catch (FileNotFoundException e) {
			ToastUtil.showMessage(this, getString(R.string.upload_fail));
			return;
		}
		MyApp.getInstance().getHttpClient().post(url, params, handler);
	}

	private void uploadRecord(final File recordFile, final int recordTime) {
		// The voice length in seconds goes into the upload URL as other.
		upload("sound", recordTime, recordFile, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				// 服务器返回"路径||时长"
				if (response != null && response.contains("||")) {
					// A reply "dir/x.amr||5" gives record[0] "dir/x.amr" and record[1] "5". The
					// local file is renamed to getRecordFile("x.amr"), the content becomes "5",
					// the file path becomes "dir/x.amr" and the body rejoins both.
					String[] record = response.split("\\|\\|");
					// 本地录音改用服务器给的文件名，播放时按"目录/文件名"找到它
					recordFile.renameTo(new File(adapter.getRecorderLoader()
							.getRecordFile(record[0].substring(record[0].lastIndexOf('/') + 1))));
					MessagePojo pojo = newPojo(2, record[1]);
					pojo.setFilePath(record[0]);
					pojo.setSendBody(record[0] + "||" + record[1]);
					pojo.save();
					addRow(pojo);
					send(pojo, Method.MessageType.MessageType_Sound, getString(R.string.audio_info));
				} else {
					// A reply without "||" is treated like a failed request: the same message is
					// shown and the recording is kept.
					onFailure(statusCode, headers, response, null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				Toast.makeText(ChatActivity.this, getString(R.string.audio_send_fail), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 视频：先传缩略图，再传视频，消息体为"缩略图||视频"
	 */
	private void uploadVideo(final File imgFile, final File video) {
		// The video is uploaded only after the thumbnail succeeds. Either failure shows the
		// upload-fail message and saves nothing.
		upload("file", "1", imgFile, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, final String imgResponse) {
				upload("file", "1", video, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						// Each reply's part before the first "||" is taken as the server path. The
						// thumbnail path becomes the content, and the body joins both paths.
						String img = imgResponse.split("\\|\\|")[0];
						String videoUrl = response.split("\\|\\|")[0];
						MessagePojo pojo = newPojo(5, img);
						pojo.setFilePath(videoUrl);
						pojo.setLocalPath(video.getAbsolutePath());
						pojo.setSendBody(img + "||" + videoUrl);
						pojo.save();
						addRow(pojo);
						send(pojo, Method.MessageType.MessageType_Video, getString(R.string.mvideo));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
						ToastUtil.showMessage(ChatActivity.this, getString(R.string.upload_fail));
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				ToastUtil.showMessage(ChatActivity.this, getString(R.string.upload_fail));
			}
		});
	}

	protected void doTakePhoto() {
		Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera is told to write to a fresh temp file, which is created empty first. A
		// failure to create it is only logged, and the path is kept for request 3023.
		tempImgPath = FileUtil.tempPicPath();
		File photo = new File(tempImgPath);
		try {
			photo.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(picIntent, 3023);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any cancel returns before the switch, so each case sees only other result codes. Case
		// 3031 additionally needs code 1.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 3023:
			// The returned data is not used; the photo is the file at tempImgPath.
			sendImage(tempImgPath, 1);
			break;
		case 3040:
			if (data != null) {
				ArrayList<String> paths = data.getStringArrayListExtra(EXTRA_RESULT);
				if (paths != null) {
					// Each picked image becomes its own message, in the order returned.
					for (String path : paths) {
						sendImage(path, 1);
					}
				}
			}
			break;
		case 3025:
			if (data != null && data.getStringExtra("path") != null) {
				sendFile(new File(data.getStringExtra("path")));
			}
			break;
		case 3035:
			// 录像返回码为1，videofile/imgfile 为 video 目录下的文件名
			if (data != null && !TextUtils.isEmpty(data.getStringExtra("videofile"))) {
				// Both names are resolved inside the video folder before uploadVideo runs.
				uploadVideo(new File(videoFile, data.getStringExtra("imgfile")),
						new File(videoFile, data.getStringExtra("videofile")));
			}
			break;
		case 3031:
			// 多选删除返回
			if (resultCode == 1 && data != null) {
				reload();
			}
			break;
		case 3032:
			// 群成员界面：解散/退出群时返回pid，结束聊天并交给会话列表
			if (data != null && data.getStringExtra("pid") != null) {
				// A returned pid, which the member screen gives after leaving or disbanding the
				// group, is passed on unchanged as result 1. A true "model" flag closes the screen
				// without a result.
				setResult(1, data);
				finish();
			} else if (data != null && data.getBooleanExtra("model", false)) {
				finish();
			}
			break;
		case 3033:
			// Refreshes the emoji pager so that changes made in emoji management show up.
			emojiAdapter.notifyDataSetChanged();
			break;
		case 3034:
			if (data != null && data.getStringArrayListExtra("names") != null) {
				ArrayList<String> names = data.getStringArrayListExtra("names");
				// The ids are appended, so several "@" rounds add up until the message is sent.
				atList.addAll(data.getStringArrayListExtra("personids"));
				StringBuilder sb = new StringBuilder();
				// For names A and B, the text "A @B " is inserted at the cursor. The first name
				// has no "@" because the typed "@" that opened the picker is already in the box.
				for (int i = 0; i < names.size(); i++) {
					sb.append(i == 0 ? "" : "@").append(names.get(i)).append(' ');
				}
				msgText.getText().insert(msgText.getSelectionStart(), sb.toString());
			}
			break;
		}
	}

	/** 撤回（自己或对方）：删去本地这条并刷新 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(DeleteMsgSuccessEvent event) {
		// The recall applies when either the conversation id or the sending user matches pid. The
		// row is deleted by serverId and the list is rebuilt.
		if (pid.equals(event.getConversationId()) || pid.equals(event.getSzSrcUserID())) {
			new Delete().from(MessagePojo.class).where("server_id=?", event.getMsgId()).execute();
			reload();
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(EmojiEvent event) {
		// The "gridview" type refreshes the emoji pager, and any other type refreshes the message
		// list.
		if ("gridview".equals(event.getType())) {
			emojiAdapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(StartMoreActionActivityEvent event) {
		// Opens multi-select for this chat. Its result returns on 3031, where code 1 triggers a
		// reload.
		Intent intent = new Intent(this, ChooseMoreActivity.class);
		intent.putExtra("ischannel", event.isChannel());
		intent.putExtra("chattype", event.getChatType());
		intent.putExtra("pid", pid);
		intent.putExtra("checkid", event.getCheckid());
		intent.putExtra("querycount", event.getQuerycount());
		intent.putExtra("moretitle", target.getName());
		startActivityForResult(intent, 3031);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(DeleteSelfGroupEvent event) {
		// Reacts only when this group is the one affected and the removed member is oneself. It
		// returns the same pid result that case 3032 passes on.
		if (pid.equals(event.getGroupID()) && event.isDeleteSelf()) {
			ToastUtil.showMessage(this, getString(R.string.chat_group_removed));
			Intent intent = new Intent();
			intent.putExtra("pid", pid);
			setResult(1, intent);
			finish();
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(RedBagEvent event) {
		ArrayList<RedBugInfo> list = new ArrayList<RedBugInfo>();
		// A null detail list yields an empty list. Each entry is wrapped in RedBugInfo so it can
		// travel as a Parcelable extra.
		if (event.getvPacketDetailList() != null) {
			for (Method.PacketDetailInfo info : event.getvPacketDetailList()) {
				list.add(new RedBugInfo(info));
			}
		}
		Intent intent = new Intent(this, RedBagListActivity.class);
		intent.putExtra("senderId", event.getSzSendID());
		intent.putExtra("szPacketText", event.getSzPacketText());
		intent.putExtra("iPacketMenoy", event.getiPacketMenoy());
		intent.putExtra("count", event.getiPacketCount());
		intent.putExtra("curRedBarTotalMonel", event.getCurRedBarTotalMonel());
		intent.putExtra("total", event.getiPacketTotalMenoy());
		intent.putParcelableArrayListExtra("list", list);
		startActivity(intent);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.record_btn) {
			int action = event.getAction();
			// Pressing down stops playback, arms sending and shows the popup centred on the chat
			// layout. Lifting up closes the popup, after which dismissListener decides what
			// happens to the recording.
			if (action == MotionEvent.ACTION_DOWN) {
				MediaPlayService.getInstance().stopPlay();
				isSend = true;
				recordingView.showAtLocation((View) findViewById(R.id.chat_layout), Gravity.CENTER, 0, 0);
			} else if (action == MotionEvent.ACTION_UP) {
				if (recordingView.isShowing()) {
					recordingView.dismiss();
				}
			} else if (action == MotionEvent.ACTION_MOVE) {
				// 手指移出按钮上方/左侧时松开取消发送
				isSend = !(event.getX() < 0 || event.getY() < 0);
				recordingView.changRecordInfo(getString(isSend ? R.string.cancel_send_nor : R.string.cancel_send_up),
						!isSend);
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the emoji panel, then the tool grid, each consuming the press.
			// Only when both are closed does it hide the keyboard and pass the key on.
			if (emojiLinearLayout.getVisibility() == View.VISIBLE) {
				emojiLinearLayout.setVisibility(View.GONE);
				return true;
			}
			if (gridView.getVisibility() == View.VISIBLE) {
				gridView.setVisibility(View.GONE);
				return true;
			}
			hideKeyboard();
		}
		return super.onKeyDown(keyCode, event);
	}
}
