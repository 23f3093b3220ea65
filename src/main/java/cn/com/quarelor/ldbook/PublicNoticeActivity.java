/*
 * Lets the user compose a group notice to a set of people and keeps the conversation history on
 * the device. The people are held in targetNotice as a JSON array of ids. Text and voice clips go
 * through toForward, which saves the notice and a NoticeMsg, builds a multi-user payload and hands
 * it to the push layer on a worker thread. Images, drawings, recorded video and files come back
 * through onActivityResult and go to sendFile, which saves a typed NoticeMsg and adds it to the
 * list. The input bar switches between the text box, a hold-to-record button, a tool grid and an
 * emoji pager. In targetNotice, mId uses -1 for a notice not yet stored and is turned into null
 * before each save.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.EmojiPagerAdapter;
import cn.com.quarelor.ldbook.adapter.NoticeMsgAdapter;
import cn.com.quarelor.ldbook.adapter.ToolGridAdapter;
import cn.com.quarelor.ldbook.keyguard.KeyguardWrapper;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Md5;
import cn.com.quarelor.ldbook.util.SensitivewordFilter;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.ChatListView;
import cn.com.quarelor.ldbook.widget.CircleIndicator;
import cn.com.quarelor.ldbook.widget.RecordingView;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.widget.WaterMarkWidget;
import cn.com.quarelor.oa.write.activity.ChooseFileActivity;
import cn.com.quarelor.oa.write.activity.DrawActivity;
import cn.com.quarelor.spbook.R;
import cn.com.quarelor.word.model.FileObject;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Supplies its own title bar through ConfigureTitleBar, acts as the touch listener for the record
 * button, and loads older rows on swipe refresh.
 */
public class PublicNoticeActivity extends BaseActivity implements ConfigureTitleBar, View.OnTouchListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Intent extra key that is read from the multi-image selector's result under request code
	 * 3040.
	 */
	public static final String EXTRA_RESULT = "select_result";
	private static final String IMAGE_JPEG = "image/jpeg";
	/**
	 * Created in onCreate with a 30 second timeout and used by sendRecordMsg to post voice clips.
	 */
	private AsyncHttpClient httpClient;
	/**
	 * Comes from the "tid" extra, or is new when that extra is absent. Its mId is then overwritten
	 * from the "nid" extra, and getTids returns the JSON array of target person ids that every
	 * send parses.
	 */
	private NoticeList targetNotice;
	private View inputEditView;
	private SwipeRefreshLayout swipeLayout;
	private EditText msgText;
	private NoticeMsgAdapter adapter;
	/**
	 * Last multi-image selection, passed back to the selector as the default list and cleared once
	 * its images have been sent.
	 */
	private ArrayList<String> mSelectPaths;
	/**
	 * Path resolved from the latest image result. It is set just before sendFile is called with
	 * flag 0.
	 */
	private String imagePath;
	private RelativeLayout emojiLinearLayout;
	private GridView gridView;
	/**
	 * Empty file created by doTakePhoto for the camera to write into. It is read back when the
	 * camera result carries no data Uri.
	 */
	private String tempImgPath;
	/**
	 * Set to true on ACTION_DOWN on the record button. Set to false while a move event has a
	 * negative x or y relative to the button.
	 */
	private boolean isSend;
	private RecordingView recordingView;
	private KeyguardWrapper keyguardManager;
	private PowerManager.WakeLock mWakeLock;
	private PowerManager powerManager;
	private File videoFile;
	/**
	 * Spinner dialog for the video upload chain, dismissed when the second upload completes.
	 */
	private Dialog mDialog;
	private Dialog uploadDialog;
	private String imgPath;
	/**
	 * Created only when the keyword type is 1. While it is null, text is sent unfiltered.
	 */
	private SensitivewordFilter wordFilter;
	/**
	 * Same view as inputEditView. Its top position is watched to detect when the input bar moves.
	 */
	private View bottomBar;
	/**
	 * -1 means the bar has not been laid out yet. The first layout pass stores its top as the
	 * baseline.
	 */
	private int originTop = -1;
	/**
	 * Thumbnail of the latest chosen image. sendFile attaches it to image messages, so it must be
	 * set before sendFile is called with flag 0.
	 */
	private ImageLoaderPro.LocalThumb localThumb = null;
	/**
	 * Runs when the recording popup is dismissed, which happens when the finger lifts in onTouch.
	 * The checks run in order: still recording, network present, record info present, file not
	 * empty. Only then do isSend and the counted seconds decide whether the clip is sent or
	 * deleted.
	 */
	private View.OnClickListener dismissListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (recordingView.isRecording()) {
				if (recordingView.isAutoFlag()) {
					Toast.makeText(PublicNoticeActivity.this, getString(R.string.audio_outtime), Toast.LENGTH_SHORT)
							.show();
				}
				// Recording is stopped before the record info is read, so the file and its time
				// count are final.
				recordingView.stopRecording();
				if (!UtilsHelper.haveInternet()) {
					ToastUtil.showMessage(PublicNoticeActivity.this, R.string.network_not_available);
				} else {
					Bundle recordInfo = recordingView.getRecordInfo();
					// A null record info is treated the same as a clip that is too short.
					if (recordInfo == null) {
						Toast.makeText(PublicNoticeActivity.this, getString(R.string.audio_short), Toast.LENGTH_SHORT)
								.show();
					} else {
						File recordFile = (File) recordInfo.getSerializable("record_file");
						if (recordFile.length() == 0) {
							Toast.makeText(PublicNoticeActivity.this, getString(R.string.audio_author), Toast.LENGTH_SHORT)
									.show();
						} else {
							// "time_count" holds whole counted seconds. DateUtil.formatTimeByS
							// turns this count into the text shown on the message.
							int recordTime = recordInfo.getInt("time_count");
							if (recordFile != null) {
								// isSend is set on press and updated by move events. A true value sends the clip
								// when it lasted at least one counted second. Otherwise the file
								// is deleted and only the delete result is logged.
								if (isSend) {
									if (recordTime > 0) {
										RecordMsgItem sendMsg = new RecordMsgItem();
										sendMsg.setIsSend(true);
										sendMsg.setMsg(DateUtil.formatTimeByS(recordTime));
										sendMsg.setRecordFilePath(recordFile.getName());
										sendMsg.setRecordTime(recordTime);
										sendMsg.setTime(DateUtil.currentTime());
										// Type 2 selects the voice branch in toForward once the
										// upload reply arrives.
										sendMsg.setType(2);

										// The clip is uploaded first. The message is forwarded
										// only from recordResponseHandler, after the server
										// replies.
										sendRecordMsg(sendMsg);
									} else {
										Log.e("PublicNoticeActivity", getString(R.string.wjtdscwjsfcg)
												+ FileUtil.deleteFile(recordFile));
										Toast.makeText(PublicNoticeActivity.this,
												getString(R.string.audio_short), Toast.LENGTH_SHORT).show();
									}
								} else {
									Log.e("PublicNoticeActivity",
											getString(R.string.qxfsscwjsfcg) + FileUtil.deleteFile(recordFile));
								}
							}
						}
					}
				}
			}
		}

	};

	/**
	 * Handles the server reply to sendRecordMsg for the clip held in mSendMsg. A reply "x||y" is
	 * split on "||": x becomes the record file path and y the message text. The updated item is
	 * then sent through toForward.
	 */
	private AsyncHttpResponseHandler recordResponseHandler = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String response) {
			try {
				if (uploadDialog != null)
					uploadDialog.dismiss();
			} catch (Exception e) {
			}
			// Replies of zero or one character count as a failed send and only show a toast.
			if (response.length() > 1) {
				String[] record = response.split("\\|\\|");
				mSendMsg.setMsg(record[1]);
				mSendMsg.setRecordFilePath(record[0]);
				toForward(mSendMsg);
			} else {
				Toast.makeText(PublicNoticeActivity.this, getString(R.string.audio_send_fail), Toast.LENGTH_SHORT).show();
			}
		}

		// Both failure overloads only close the upload dialog and print the error. No message is
		// saved and the user sees no toast.
		public void onFailure(Throwable error, String responseString) {
			try {
				if (uploadDialog != null)
					uploadDialog.dismiss();
			} catch (Exception e) {
			}
			error.printStackTrace();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			try {
				if (uploadDialog != null)
					uploadDialog.dismiss();
			} catch (Exception e) {
			}
			throwable.printStackTrace();
		}
	};
	/**
	 * The one voice clip waiting for its upload reply. Starting another upload before the reply
	 * arrives replaces it.
	 */
	private RecordMsgItem mSendMsg;
	/**
	 * Registered in onCreate and unregistered in onDestroy. On the refresh action it reloads the
	 * first page of this notice's messages on a background task.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("zwtx_action_refersh_current_msg".equals(intent.getAction())) {
				ExpandAsyncTask<Object, Void, List<NoticeMsg>> queryTask = new ExpandAsyncTask<Object, Void, List<NoticeMsg>>() {

					@Override
					protected List<NoticeMsg> doInBackground(Object... params) {
						// A notice without a stored id is queried with -1.
						if (targetNotice.getId() != null) {
							return NoticeMsg.queryNoticeMsg(String.valueOf(targetNotice.getId()), 0);
						} else {
							return NoticeMsg.queryNoticeMsg(String.valueOf(-1), 0);
						}
					}

					@Override
					protected void onPostExecute(List<NoticeMsg> result) {
						super.onPostExecute(result);
						// The adapter is cleared before the rows are added, so a reload replaces
						// the list instead of duplicating it. The list then scrolls to the last
						// row.
						adapter.clear();
						adapter.addLoadContents(result);
						adapter.notifyDataSetChanged();
						listView.setSelection(adapter.getCount() - 1);
					}
				};
				queryTask.executeExpand();
			}
		}
	};

	private ChatListView listView;

	/**
	 * The emoji_del value acts as a backspace. It removes a whole smiley token through
	 * Smilies.delEditText and moves the caret to the end. Any other emoji key is inserted at the
	 * caret.
	 */
	private EmojiListener emojiListener = new EmojiListener() {
		@Override
		public void addEmoji(Emoji emoji) {
			if (emoji.value == R.drawable.emoji_del) {
				// 点击了表情框的退格键
				msgText.setText(Smilies.delEditText(msgText.getText().toString()));
				Selection.setSelection(msgText.getText(), msgText.getText().length());
				msgText.requestFocus();
			} else {
				int index = msgText.getSelectionStart();
				Editable editable = msgText.getText();
				editable.insert(index, emoji.key);
				// A key without a leading "/" triggers sendMsgClick at once, which sends the whole
				// content of the text box, not only the emoji.
				if (!emoji.key.startsWith("/")) {
					// 点击表情编辑框中不存在的表情，直接发送
					sendMsgClick(null);
				}
			}
		}
	};

	/**
	 * Dispatches on the drawable id of the tapped BarItem, not on its position. Each tool opens an
	 * activity whose request code onActivityResult handles: file 3025, image pick 3040, camera
	 * 3023, video 3035, drawing 3024.
	 */
	private AdapterView.OnItemClickListener toolClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BarItem barItem = (BarItem) parent.getItemAtPosition(position);
			switch (barItem.drawable) {
			case R.drawable.emoji:
				gridView.setVisibility(View.GONE);
				emojiLinearLayout.setVisibility(View.VISIBLE);
				break;
			case R.drawable.file:
				chooseFile();
				break;
			case R.drawable.image:
				MainTabActivity.KEEPFLAG = true;
				PublicNoticeActivity.this.doSelectMultiPhoto();
				break;
			case R.drawable.photo:
				MainTabActivity.KEEPFLAG = true;
				PublicNoticeActivity.this.doTakePhoto();
				break;
			case R.drawable.video_play:
				PublicNoticeActivity.this.toRecordVideo();
				break;
			case R.drawable.darw:
				Intent intent = new Intent(PublicNoticeActivity.this, DrawActivity.class);

				// The drawing target is a file under the base path's image folder, named by the
				// MD5 of the current milliseconds. Its path is passed as the "img" extra.
				File personFile = new File(FileUtil.getBasePath(), "image");

				File imgFile = new File(personFile, Md5.encode("" + System.currentTimeMillis()));
				FileObject fileObj = new FileObject();
				fileObj.setMode(3);
				fileObj.setFileTitle(getString(R.string.suibituya));
				intent.putExtra("img", imgFile.getAbsolutePath());
				intent.putExtra("fileobj", fileObj);
				PublicNoticeActivity.this.startActivityForResult(intent, 3024);
				break;
			}

		}
	};

	/**
	 * Builds the upload URL with type "sound" and the clip's seconds as "other". It posts the raw
	 * clip file, which the recorder loader resolves from the stored file name. mSendMsg is set
	 * before the post so the response handler can finish the send. Any exception, such as a
	 * missing file, is only logged and nothing is sent.
	 */
	private void sendRecordMsg(RecordMsgItem sendMsg) {
		String url = String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s", "sound",
				sendMsg.getRecordTime());
		try {
			HttpEntity entity = new FileEntity(new File(adapter.getRecorderLoader().getRecordFile(sendMsg.getRecordFilePath())),
					"binary/octet-stream");
			mSendMsg = sendMsg;
			httpClient.post(this, url, entity, null, recordResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = cn.com.quarelor.word.R.drawable.back;
		item.listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent("im_notice_msg");
				sendBroadcast(intent);

				//隐藏虚拟键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
			}
		};
		return item;
	}

	@Override
	public String getBarTitle() {
		return getString(R.string.groups_send);
	}

	@Override
	public BarItem getRight() {
		BarItem item = new BarItem();
		item.title = getString(R.string.renyuan);
		item.listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublicNoticeActivity.this, PersonActivity.class);
				intent.putExtra("pids", targetNotice.getTids());
				startActivityForResult(intent, 3039);
			}
		};
		return item;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_chat);
		// When this extra is present, the file it names is sent automatically about one second
		// after creation.
		imgPath = getIntent().getStringExtra("imgPath");

		WaterMarkWidget markWidget = (WaterMarkWidget) findViewById(R.id.mark);
		// A mark type of 1 overlays the account's username as a watermark.
		if (MyApp.getInstance().getMarkType() == 1) {
			markWidget.setVisibility(View.VISIBLE);
			markWidget.setMark(MyApp.getInstance().getAccount().getUsername());
		}

		if (MyApp.getInstance().getKeywordType() == 1) {
			wordFilter = new SensitivewordFilter();
		}
		// 设置刷新加载监听事件
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(PublicNoticeActivity.this);
		inputEditView = findViewById(cn.com.quarelor.word.R.id.input_edit);
		bottomBar = findViewById(cn.com.quarelor.word.R.id.input_edit);
		// 输入栏位置变化（如软键盘弹出）时滚动到列表底部
		bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Any later layout whose top differs from the baseline, as when the keyboard or a
				// panel opens, scrolls the list to its last item. The baseline is never updated.
				if (originTop == -1)
					originTop = bottomBar.getTop();
				else {
					if (originTop != bottomBar.getTop()) {
						listView.smoothScrollToPosition(listView.getCount() - 1);
					}
				}
			}
		});
		// The keyguard wrapper is unlocked in onStart and locked in onStop. The wake lock is not
		// reference counted, so a single release in onDestroy frees it, and the window flag keeps
		// the screen on while this activity is shown.
		keyguardManager = KeyguardWrapper.getKeyguardManager(this);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "com.csipsimple.onIncomingCall");
		mWakeLock.setReferenceCounted(false);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Video folder under the base path, created here if it is missing.
		File baseFile = FileUtil.getBasePath();
		videoFile = new File(baseFile, "video");
		if (!videoFile.exists()) {
			videoFile.mkdir();
		}

		targetNotice = (NoticeList) getIntent().getSerializableExtra("tid");
		if (targetNotice == null) {
			targetNotice = new NoticeList();
		}
		// -1 when no "nid" is given, which marks a notice that has not been stored yet.
		targetNotice.mId = getIntent().getLongExtra("nid", -1);
		httpClient = new AsyncHttpClient();
		httpClient.setTimeout(30000);
		msgText = (EditText) findViewById(R.id.msg_box);
		// On key down, DEL is consumed and deletes a whole smiley token, and other keys are passed
		// through. Every event that is not key down is consumed, including key up for other keys.
		msgText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						msgText.setText(Smilies.delEditText(msgText.getText().toString()));
						Selection.setSelection(msgText.getText(), msgText.getText().length());
						msgText.requestFocus();
					} else {
						return false;
					}
					return true;
				}
				return true;
			}
		});
		// The record button is driven by this activity's onTouch.
		findViewById(R.id.record_btn).setOnTouchListener(this);
		listView = (ChatListView) findViewById(android.R.id.list);
		// Touching the list closes the emoji and tool panels and hides the keyboard. It returns
		// false so the list still scrolls.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (emojiLinearLayout.getVisibility() == View.VISIBLE) {
						emojiLinearLayout.setVisibility(View.GONE);
					}
					if (gridView.getVisibility() == View.VISIBLE) {
						gridView.setVisibility(View.GONE);
					}
					//隐藏虚拟键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
				}
				return false;
			}
		});
		// Touching the text box closes the panels but leaves the keyboard free to open.
		msgText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (emojiLinearLayout.getVisibility() == View.VISIBLE) {
						emojiLinearLayout.setVisibility(View.GONE);
					}
					if (gridView.getVisibility() == View.VISIBLE) {
						gridView.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});

		View popupWindow_view = getLayoutInflater().inflate(R.layout.recording_view, null, false);
		recordingView = new RecordingView(this, popupWindow_view, DisplayUtil.dip2px(150), DisplayUtil.dip2px(150), true);
		// Dismissing the popup runs dismissListener, which decides whether the clip is sent.
		recordingView.setListener(dismissListener);
		gridView = (GridView) findViewById(R.id.menu_gridView);
		// Grid order is emoji, photo, image, draw, video, file. The click handler switches on the
		// drawable, so this order can change freely.
		ToolGridAdapter gridAdapter = new ToolGridAdapter(this);
		BarItem emojiItem = new BarItem();
		emojiItem.drawable = R.drawable.emoji;
		emojiItem.title = getString(R.string.bq);

		BarItem imageItem = new BarItem();
		imageItem.drawable = R.drawable.image;
		imageItem.title = getString(R.string.image);

		BarItem takePhoto = new BarItem();
		takePhoto.drawable = R.drawable.photo;
		takePhoto.title = getString(R.string.takephoto);
		gridAdapter.addItem(emojiItem);
		gridAdapter.addItem(takePhoto);
		gridAdapter.addItem(imageItem);

		BarItem drawBtn = new BarItem();
		drawBtn.drawable = R.drawable.darw;
		drawBtn.title = getString(R.string.tuya);
		gridAdapter.addItem(drawBtn);
		BarItem videoBtn = new BarItem();
		videoBtn.drawable = R.drawable.video_play;
		videoBtn.title = getString(R.string.mvideo);
		gridAdapter.addItem(videoBtn);
		BarItem fileBtn = new BarItem();
		fileBtn.drawable = R.drawable.file;
		fileBtn.title = getString(R.string.file);
		gridAdapter.addItem(fileBtn);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(toolClickListener);

		emojiLinearLayout = (RelativeLayout) findViewById(R.id.emoji);
		ViewPager mPager = (ViewPager) findViewById(cn.com.quarelor.oa.R.id.pager);
		EmojiPagerAdapter mAdapter = new EmojiPagerAdapter(getSupportFragmentManager(), emojiListener, mPager,
				(LinearLayout) findViewById(R.id.emoji_tab), (CircleIndicator) findViewById(R.id.circle), 0);
		mPager.setAdapter(mAdapter);
		// 显示消息列表
		if (targetNotice != null) {
			adapter = new NoticeMsgAdapter(this);
			listView.setAdapter(adapter);
			// The recorder loader is shared with the recording view, so sendRecordMsg can resolve
			// a clip file from its name.
			recordingView.setLoader(adapter.getRecorderLoader());

			ExpandAsyncTask<Object, Void, List<NoticeMsg>> queryTask = new ExpandAsyncTask<Object, Void, List<NoticeMsg>>() {

				@Override
				protected List<NoticeMsg> doInBackground(Object... params) {
					// Loads the first page (offset 0) using the "nid" extra directly. -1 is used
					// when there is none.
					return NoticeMsg.queryNoticeMsg(String.valueOf(getIntent().getLongExtra("nid", -1)), 0);
				}

				@Override
				protected void onPostExecute(List<NoticeMsg> result) {
					super.onPostExecute(result);
					adapter.addLoadContents(result);
					adapter.notifyDataSetChanged();
				}
			};
			queryTask.executeExpand();
		}
		// The receiver must be registered here because onDestroy unregisters it unconditionally.
		registerReceiver(receiver, new IntentFilter("zwtx_action_refersh_current_msg"));
		if (!TextUtils.isEmpty(imgPath)) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					imgPath = URLDecoder.decode(imgPath);
					File file = new File(imgPath);
					// The size limit is checked before existence. An oversized file is rejected,
					// then a missing or empty file, then a missing network; otherwise the file
					// goes to sendFile as flag 2.
					if (file != null && file.length() > MyApp.defaultLimitSize) {
						ToastUtil.showMessage(PublicNoticeActivity.this, R.string.file_size_limit_tip);
						return;
					}
					if (file.exists() && file.length() != 0) {

						if (!UtilsHelper.haveInternet()) {
							ToastUtil.showMessage(PublicNoticeActivity.this, R.string.network_not_available);
						} else {
							sendFile(file.getAbsolutePath(), 2, "");
						}

					} else {

						ToastUtil.showMessage(PublicNoticeActivity.this, R.string.file_empty_err);

					}
				}
			}, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver, hides the keyboard, stops playback and releases the wake lock
		// if it is held.
		unregisterReceiver(receiver);

		msgText.requestFocus();
		//隐藏虚拟键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);

		super.onDestroy();

		MediaPlayService.getInstance().stopPlay();

		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();

	}

	/**
	 * Creates an empty file at a fresh temp path and passes it to the camera as EXTRA_OUTPUT under
	 * request code 3023. If createNewFile fails, the error is only logged and the camera still
	 * starts.
	 */
	protected void doTakePhoto() {
		Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		tempImgPath = FileUtil.tempPicPath();
		File photo = new File(tempImgPath);
		try {
			photo.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		PublicNoticeActivity.this.startActivityForResult(picIntent, 3023);

	}

	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		return intent;
	}

	/**
	 * Opens the selector in multi-select mode for up to five images without the camera. Any
	 * previous selection is preselected, and the result returns under request code 3040.
	 */
	protected void doSelectMultiPhoto() {
		// 0单选，1多选
		int selectedMode = 1;
		// 是否显示相机
		boolean showCamera = false;
		// 最大选择图片数量
		int maxNum = 5;

		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra("show_camera", showCamera);
		// 最大可选择图片数量
		intent.putExtra("max_select_count", maxNum);
		// 选择模式
		intent.putExtra("select_count_mode", selectedMode);
		// 默认选择
		if (mSelectPaths != null && mSelectPaths.size() > 0) {
			intent.putExtra("default_list", mSelectPaths);
		}
		startActivityForResult(intent, 3040);
	}

	// 打开文件夹
	public void chooseFile() {
		Intent intent = new Intent(PublicNoticeActivity.this, ChooseFileActivity.class);
		startActivityForResult(intent, 3025);
	}

	private void uploadFile(final File file) {
		String url = String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s", "file",
				URLEncoder.encode(file.getName() + "||" + file.length()));

		TwDialogBuilder builder = new TwDialogBuilder(this);
		final Dialog progressDialog = builder.setTitle(R.string.attention).setMessage(R.string.upload_file)
				.setCancelable(false).showProgress().setPositiveButton(R.string.canel_upload, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						stringFuture.cancel();
						stringFuture = null;
					}
				}).create();

		progressDialog.show();
		ProgressBar progressbar = builder.getProgressBar();
		progressbar.setProgress(0);
		stringFuture = Ion.with(MyApp.getInstance().getApplicationContext()).load(url).uploadProgressBar(progressbar)
				.setMultipartFile("attachment", file).asString();
		stringFuture.setCallback(new FutureCallback<String>() {

			@Override
			public void onCompleted(Exception e, String response) {
				progressDialog.dismiss();
				if (e == null) {
					toSendMsg(response, file);
				} else {
					Toast.makeText(PublicNoticeActivity.this, getString(R.string.upload_fail_retry), Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	private void toSendMsg(String response, File file) {
		String[] msgs = response.split("\\|\\|");
		if (msgs.length > 1) {

			FileMsgItem msgItem = new FileMsgItem();

			msgItem.setFileName(msgs[1]);
			msgItem.setFileUri(msgs[0]);
			msgItem.setFileSize(Long.parseLong(msgs[2]));
			msgItem.setLocalFile(file.getAbsolutePath());
			msgItem.setType(3);

			toForward(msgItem);
		} else {
			Toast.makeText(this, getString(R.string.upload_fail_retry), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Switches to text input and closes the emoji panel, then toggles the tool grid. The keyboard
	 * is hidden only when the grid opens.
	 */
	public void showToolClick(View view) {
		msgText.setVisibility(View.VISIBLE);
		findViewById(R.id.record_btn).setVisibility(View.GONE);
		findViewById(R.id.send).setVisibility(View.VISIBLE);
		msgText.setCursorVisible(true);
		msgText.requestFocus();
		// 如果表情框打开了，先隐藏表情框
		if (emojiLinearLayout.getVisibility() == View.VISIBLE) {
			emojiLinearLayout.setVisibility(View.GONE);
		}
		if (gridView.getVisibility() == View.VISIBLE) {
			gridView.setVisibility(View.GONE);
		} else {
			gridView.setVisibility(View.VISIBLE);
			//隐藏虚拟键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
		}
	}

	/**
	 * Toggles between the text box with its send button and the hold-to-record button. The button
	 * background shows the icon of the mode the next tap will switch to.
	 */
	public void changeInputClick(View view) {
		emojiLinearLayout.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);

		if (msgText.getVisibility() == View.VISIBLE) {
			msgText.setVisibility(View.GONE);
			findViewById(R.id.record_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.send).setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.btn_keyboard);
		} else {
			msgText.setVisibility(View.VISIBLE);
			msgText.setCursorVisible(true);
			msgText.requestFocus();
			findViewById(R.id.record_btn).setVisibility(View.GONE);
			findViewById(R.id.send).setVisibility(View.VISIBLE);
			view.setBackgroundResource(R.drawable.skin_aio_voice_nor);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (emojiLinearLayout.getVisibility() == View.VISIBLE) {
				emojiLinearLayout.setVisibility(View.GONE);
				return true;
			}
			if (gridView.getVisibility() == View.VISIBLE) {
				gridView.setVisibility(View.GONE);
				return true;
			}
			Intent intent = new Intent("im_notice_msg");
			sendBroadcast(intent);
			finish();

			//隐藏虚拟键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);

			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the DATA column of the first row that the content resolver gives for the Uri. It
	 * throws a RuntimeException when the query returns no cursor.
	 */
	public String getPath(Uri uri) {
		Cursor cursor = this.getContentResolver().query(uri, new String[] { android.provider.MediaStore.Images.Media.DATA },
				null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			String ret = cursor.getString(0);
			cursor.close();
			return ret;
		}
		throw new RuntimeException(String.format("Could not resolve file name for url: %s", uri.toString()));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled result is ignored for every request code, so none of the cases below run.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {
		case 3025:
			// The file chooser result goes through the same size, content and network checks as
			// the "imgPath" extra before sendFile is called with flag 2.
			String path = data.getStringExtra("path");
			File file = new File(path);

			if (file != null && file.length() > MyApp.defaultLimitSize) {
				ToastUtil.showMessage(PublicNoticeActivity.this, R.string.file_size_limit_tip);
				return;
			}

			if (file.exists() && file.length() != 0) {
				if (!UtilsHelper.haveInternet()) {
					ToastUtil.showMessage(this, R.string.network_not_available);
				} else {
					sendFile(file.getAbsolutePath(), 2, "");
				}
			} else {
				ToastUtil.showMessage(this, R.string.file_empty_err);
			}
			break;
		case 3023:
		case 3024:
		case 3021:
			// Data is used when it carries a Uri, or for any request code other than the camera's.
			// A camera result with null data or no Uri falls back to the file at tempImgPath.
			if (data != null && (data.getData() != null || requestCode != 3023)) {
				Uri temp = data.getData();
				boolean drawFlag = data.getBooleanExtra("drawFlag", false);
				// For drawings, the Uri string is used as the image path unchanged.
				if (drawFlag) {
					imagePath = temp.toString();
					localThumb = ImageLoaderPro.createThumbImage(imagePath);
				} else {
					String start = "file:///";
					if (temp == null)
						break;
					if (temp.toString().startsWith(start)) {
						imagePath = temp.toString().substring(start.length() - 1);
					} else {
						imagePath = getPath(temp);
					}
				}
			} else {
				localThumb = ImageLoaderPro.createThumbImage(tempImgPath);
				if (localThumb == null) {
					ToastUtil.showMessage(this, getString(R.string.cjsltsb));
					return;
				}
				this.imagePath = tempImgPath;
			}
			String type = null;
			if (imagePath != null) {
				File f = new File(imagePath);
				type = Utils.getMIMEType(f);
			}

			// && binds tighter than ||, so drawings are always sent, and other results are sent
			// only when the MIME type starts with "image".
			if (data != null && data.getBooleanExtra("drawFlag", false) || type != null && type.startsWith("image")) {
				this.sendFile(imagePath, 0, "");
			} else {
				ToastUtil.showMessage(this, R.string.chose_img_tip);
			}
			break;
		case 3035:
			if (!UtilsHelper.haveInternet()) {
				ToastUtil.showMessage(this, R.string.network_not_available);
			} else {
				// The recorded video's path is sent as flag 1, with its thumbnail image from the
				// "imgfile" extra as the extra content.
				this.sendFile(data.getStringExtra("videofile"), 1, data.getStringExtra("imgfile"));
			}
			break;
		case 3039:
			// The picked ids replace the targets. Ids missing from the person cache give an empty
			// name in the joined list.
			targetNotice.setTids(data.getStringExtra("pids"));
			Map<String, PersonPojo> cache = IMCache.getInstance().getPersonsCache();
			String names = "";
			try {
				JSONArray targets = new JSONArray(targetNotice.getTids());
				for (int i = 0; i < targets.length(); i++) {
					String pName;
					if (cache.containsKey(targets.getString(i))) {
						pName = cache.get(targets.getString(i)).getName();
					} else {
						pName = "";
					}
					// At most four names are joined, and "..." is added once there are more than
					// four targets. Targets A to E give "A,B,C,D...".
					if (i < 4) {
						if (names.length() == 0) {
							names = pName;
						} else {
							names = names + "," + pName;
						}
					} else {
						break;
					}
				}
				if (targets.length() > 4) {
					names = names + "...";
				}
				targetNotice.setPersonNames(names);
				// Only an already stored notice is saved and announced here. A new notice keeps
				// its targets in memory until the first send saves it.
				if (targetNotice.mId == -1) {
					targetNotice.mId = null;
				}
				if (targetNotice.mId != null) {
					targetNotice.save();
					Intent intent = new Intent("im_notice_msg");
					sendBroadcast(intent);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
			break;
		case 3040:

			if (data != null) {
				mSelectPaths = data.getStringArrayListExtra(EXTRA_RESULT);
				// Each image gets its thumbnail and is sent in turn. A failed thumbnail returns at
				// once: images before it stay sent, and later ones are not sent.
				for (String selectPath : mSelectPaths) {
					if (selectPath != null) {
						this.imagePath = selectPath;
						localThumb = ImageLoaderPro.createThumbImage(imagePath);
						if (localThumb == null) {
							ToastUtil.showMessage(this, getString(R.string.cjsltsb));
							return;
						}
						this.sendFile(imagePath, 0, "");
					}
				}

				if (mSelectPaths != null && mSelectPaths.size() > 0) {
					mSelectPaths.clear();
				}
			}

			break;
		}
	}

	// flag: 0 图片, 1 视频, 2 文件
	private void sendFile(String filePath, int flag, String other) {
		try {
			// An empty path does nothing. The targets are parsed before anything is saved, so a
			// bad JSON id list ends in the catch with a send_fail toast and no stored rows.
			if (!TextUtils.isEmpty(filePath)) {
				String tids = targetNotice.getTids();
				Method.StrList targets = new Method.StrList();
				JSONArray jsonArray = new JSONArray(tids);
				for (int i = 0; i < jsonArray.length(); i++) {
					targets.add(jsonArray.getString(i));
				}
				if (targetNotice.mId == -1) {
					targetNotice.mId = null;
				}
				File file = new File(filePath);
				NoticeMsg noticeMsg = new NoticeMsg();
				targetNotice.setCreateTime(DateUtil.msgCurrentTime());
				if (flag == 0) {
					targetNotice.setLastMsg(getString(R.string.image_info));
					// Content layouts differ by flag. An image is "||path". A video is "thumb||"
					// with file path "path||". A file is "name||size", so a 2048-byte "a.pdf"
					// gives "a.pdf||2048".
					noticeMsg.setContent("||" + filePath);
					noticeMsg.setLocalThumb(localThumb);
					noticeMsg.setLocalPath(filePath);
				} else if (flag == 1) {
					targetNotice.setLastMsg(getString(R.string.mvideo));
					noticeMsg.setContent(other + "||");
					noticeMsg.setFilePath(filePath + "||");
					noticeMsg.setLocalPath(filePath);
				} else if (flag == 2) {
					targetNotice.setLastMsg(getString(R.string.mfileinfo));
					noticeMsg.setContent(file.getName() + "||" + file.length());
					noticeMsg.setFilePath(filePath);
					noticeMsg.setLocalPath(filePath);
					noticeMsg.setUploadFlag(true);
				}
				// Message types are 1 for an image, 5 for a video and 3 for a file. The upload
				// flag is set only for files.
				if (flag == 0) {
					noticeMsg.setMsgType(1);

				} else if (flag == 1) {
					noticeMsg.setMsgType(5);

				} else if (flag == 2) {
					noticeMsg.setMsgType(3);

				}
				noticeMsg.setCreateTime(Utils.getTrueTime(MyApp.getInstance().getCurrentTime()));
				// The notice is saved before the message so a newly created notice has an id to
				// store as the message's nid.
				targetNotice.save();
				noticeMsg.setNid(targetNotice.getId());
				noticeMsg.setTargets(targets);
				noticeMsg.save();
				adapter.addItem(noticeMsg);
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
			Toast.makeText(this, getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sending is refused with a toast for an empty box, more than 1000 characters, or no network.
	 * The box is cleared only after toForward, so refused text stays in place.
	 */
	public void sendMsgClick(View view) {
		if (TextUtils.isEmpty(msgText.getText())) {
			Toast.makeText(this, getString(R.string.qsrnr), Toast.LENGTH_SHORT).show();
		} else if (msgText.getText().length() > 1000) {
			Toast.makeText(this, getString(R.string.fszfbncgyqzf), Toast.LENGTH_SHORT).show();
		} else {
			if (!UtilsHelper.haveInternet()) {
				ToastUtil.showMessage(this, R.string.network_not_available);
			} else {
				SimpleMsgItem sendMsg = new SimpleMsgItem();
				if (wordFilter != null) {
					// When filtering is on, sensitive words are masked with "*" before the text is
					// sent.
					sendMsg.setMsg(wordFilter.replaceSensitiveWord(msgText.getText().toString(), 1, "*")); // 文本消息
				} else {
					sendMsg.setMsg(msgText.getText().toString());
				}
				sendMsg.setIsSend(true);
				sendMsg.setTime(DateUtil.currentTime());
				sendMsg.setType(0);

				toForward(sendMsg);

				msgText.setText("");
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.record_btn:
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				isSend = true;
				MediaPlayService.getInstance().stopPlay();
				recordingView.showAtLocation((View) findViewById(R.id.chat_layout), Gravity.CENTER, 0, 0);
			} else if (action == MotionEvent.ACTION_UP) {
				if (recordingView.isShowing()) {
					try {
						recordingView.dismiss();
					} catch (Exception e) {
					}
				}
			} else if (action == MotionEvent.ACTION_MOVE) {
				if (!(event.getX() < 0 || event.getY() < 0)) {
					isSend = true;
					recordingView.changRecordInfo(getString(R.string.cancel_send_nor), false);
				} else {
					isSend = false;
					recordingView.changRecordInfo(getString(R.string.cancel_send_up), true);
				}
			}

			break;
		}
		return false;
	}

	/**
	 * A target list that fails to parse is only logged, and sending continues with no targets.
	 * Only types 0 and 2 set a body and a message type; any other type keeps an empty body and a
	 * null type.
	 */
	private void toForward(SimpleMsgItem msgItem) {
		String tids = targetNotice.getTids();
		Method.StrList targets = new Method.StrList();
		try {
			JSONArray jsonArray = new JSONArray(tids);
			for (int i = 0; i < jsonArray.length(); i++) {
				targets.add(jsonArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

		MessagePojo messagePojo = new MessagePojo();
		messagePojo.setIssend(1);
		messagePojo.setCreateTime(MyApp.getInstance().getCurrentTime());
		messagePojo.setSender(MyApp.getInstance().getAccount().getUserid() + "");
		messagePojo.setMsgType(msgItem.getType());
		String sendBody = "";
		Method.MessageType messageType = null;
		String lastMsg = "";
		if (msgItem.getType() == 0) { // 文本消息
			messagePojo.setContent(msgItem.getMsg());
			sendBody = msgItem.getMsg();
			messageType = Method.MessageType.MessageType_Text;
			lastMsg = sendBody;
		} else if (msgItem.getType() == 2) { // 语音消息
			RecordMsgItem sendMsg = (RecordMsgItem) msgItem;
			messagePojo.setContent(sendMsg.getMsg());
			messagePojo.setFilePath(sendMsg.getRecordFilePath());
			// The voice body is "path||text", the same layout as the upload reply it came from.
			sendBody = sendMsg.getRecordFilePath() + "||" + sendMsg.getMsg();
			messageType = Method.MessageType.MessageType_Sound;
			lastMsg = getString(R.string.audio_info);
		}

		// The notice is saved first with the new last message and time, so the NoticeMsg below can
		// take its id.
		if (targetNotice.mId == -1) {
			targetNotice.mId = null;
		}
		targetNotice.setCreateTime(DateUtil.msgCurrentTime());
		targetNotice.setLastMsg(lastMsg);
		targetNotice.save();
		PersonModel account = MyApp.getInstance().getAccount();
		Method.FontInfo fontInfo = new Method.FontInfo();
		fontInfo.fontColor = 0;
		fontInfo.szFontType = "";
		NoticeMsg noticeMsg = new NoticeMsg();
		noticeMsg.setNid(targetNotice.getId());
		noticeMsg.setContent(messagePojo.getContent());
		// For type 3, the stored path is the local file rather than the message's file path.
		if (msgItem.getType() == 3) {
			FileMsgItem sendMsg = (FileMsgItem) msgItem;
			noticeMsg.setFilePath(sendMsg.getLocalFile());
		} else {
			noticeMsg.setFilePath(messagePojo.getFilePath());
		}

		noticeMsg.setMsgType(messagePojo.getMsgType());
		noticeMsg.setCreateTime(Utils.getTrueTime(messagePojo.getCreateTime()));
		noticeMsg.setSendBody(sendBody);
		// The row is saved before its id is read, and that id is the one MessageTracker follows.
		noticeMsg.save();
		final int id = noticeMsg.getId().intValue();
		// A time-based UUID is passed as the message id used to track delivery.
		final byte[] msg = SendRequest.MultipleUsersMessage2(
		// 消息发送者的用户ID，就是自己的userid
				account.getUserid(),
				// 发送者name
				account.getName(),
				// 消息类型
				messageType,
				// 消息内容
				sendBody,
				// 消息内容为文字时的字体信息
				fontInfo,
				// 消息的接收人列表
				targets,
				// 消息id,用于跟踪消息传递路径
				TimeBasedUUIDGenerator.generateId().toString()

		);

		// An empty or null payload finishes the activity with a send_fail toast. The notice and
		// message rows were already saved before this check.
		if (msg != null && msg.length != 0) {
			MessageTracker.getInstance().trackMsg(String.valueOf(id), noticeMsg.getCreateTime(), 1);
			// Pushing runs on the app's executor. The list, conversation rows and broadcasts are
			// updated without waiting for the result.
			MyApp.getInstance().getExcutorService().submit(new Runnable() {

				@Override
				public void run() {
					PushSDK.getInstance().sendData(getApplication(), msg);
				}
			});

			adapter.addItem(noticeMsg);
			adapter.notifyDataSetChanged();
			listView.setSelection(adapter.getCount() - 1);
			// 更新会话列表，增加对应用户或者群组名称
			ConversationPojo.saveBatch2(targets, lastMsg, Utils.getServerTime(System.currentTimeMillis()));

			// 发送会话列表更新广播
			sendBroadcast(new Intent("zwtx_action_load"));
			Intent intent = new Intent("im_notice_msg");
			sendBroadcast(intent);

			//隐藏虚拟键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
		} else {
			finish();

			//隐藏虚拟键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
			Toast.makeText(this, getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Recording stops when the activity is paused, so a hold cut short by leaving the screen
		// does not keep recording.
		if (recordingView != null && recordingView.isRecording()) {
			recordingView.stopRecording();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onStop, so the keyguard is unlocked only while this activity is visible.
		keyguardManager.unlock();
	}

	@Override
	protected void onStop() {
		super.onStop();
		keyguardManager.lock();
	}

	private void toRecordVideo() {
		// VideoRecordingActivity returns "videofile" and "imgfile" extras under request code 3035.
		Intent intent = new Intent(PublicNoticeActivity.this, VideoRecordingActivity.class);
		PublicNoticeActivity.this.startActivityForResult(intent, 3035);
	}

	private void uploadVideo(final Intent data) {
		String filename = data.getStringExtra("videofile");
		if (!TextUtils.isEmpty(filename)) {
			final VideoMsgItem mFileMsg = new VideoMsgItem();
			mFileMsg.setIsSend(true);
			mFileMsg.setMsg(data.getStringExtra("imgfile"));
			mFileMsg.setVideoUrl(filename);
			mFileMsg.setTime(DateUtil.currentTime());
			mFileMsg.setType(5);
			mDialog = new TwDialogBuilder(PublicNoticeActivity.this).setTitle(R.string.attention)
					.setMessage(cn.com.quarelor.oa.R.string.word_submit).setRotate().create();
			mDialog.show();
			final File file = new File(videoFile + "/" + mFileMsg.getMsg());
			String url = String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s", "file", "1");
			Ion.with(this).load(url).setMultipartFile("attachment", file).asString().setCallback(new FutureCallback<String>() {

				@Override
				public void onCompleted(Exception e, String response) {
					if (e == null) {
						if (response.split("\\|\\|").length > 0) {
							mFileMsg.setMsg(response.split("\\|\\|")[0]);
							iconVideoUpload(mFileMsg, data);
						} else {
							toReSendVideo(data);
						}
					} else {
						toReSendVideo(data);
					}

				}
			});
		} else {
			Toast.makeText(this, getString(R.string.splzsb), Toast.LENGTH_SHORT).show();
		}
	}

	private void iconVideoUpload(final VideoMsgItem videoItem, final Intent data) {
		final File file = new File(videoFile + "/" + videoItem.getVideoUrl());
		String url = String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s", "file", "1");
		Ion.with(this).load(url).setMultipartFile("attachment", file).asString().setCallback(new FutureCallback<String>() {

			@Override
			public void onCompleted(Exception e, String response) {
				if (e == null) {
					try {
						mDialog.dismiss();
					} catch (Exception ex) {
					}
					String[] strs = response.split("\\|\\|");
					if (strs.length > 0) {
						String videoUrl = strs[0];
						videoItem.setVideoUrl(videoUrl);
						String fileUrl = String.format(MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s", videoUrl);
						String filename = Md5.encode(fileUrl);
						file.renameTo(new File(videoFile, filename));
						file.delete();
						toForward(videoItem);
					} else {
						toReSendVideo(data);
					}
				} else {
					try {
						mDialog.dismiss();
					} catch (Exception er) {
					}
					toReSendVideo(data);
				}

			}

		});

	}

	private void toReSendVideo(final Intent data) {
		new TwDialogBuilder(PublicNoticeActivity.this).setTitle(R.string.attention).setMessage(getString(R.string.wspfssb))
				.setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						uploadVideo(data);

					}
				}).setNegativeButton(R.string.cancel, null).create().show();

	}

	@Override
	public void onRefresh() {
		// The current row count is used as the query offset, so each pull loads the next page.
		// With 20 rows shown and 10 returned, the offset is 20 and position 10 is selected. The
		// query runs synchronously in this callback.
		int itemCount = adapter.getCount();
		List<NoticeMsg> rows = NoticeMsg.queryNoticeMsg(String.valueOf(targetNotice.getId()), itemCount);
		if (rows != null && rows.size() > 0) {
			adapter.addLoadContents(rows);
			int index = rows.size();
			adapter.notifyDataSetChanged();
			listView.setSelection(index);
		}
		// The spinner is stopped even when no further rows are found.
		swipeLayout.setRefreshing(false);
	}

	private Future<String> stringFuture = null;
}
