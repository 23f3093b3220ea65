/*
 * Shows the signed-in user's conversation list, built from one-to-one, channel, meeting and system
 * rows held in a ConversationAdapter, with conversationMap indexing the same row objects by talker
 * id so event handlers can find a row quickly. A full reload goes through refreshConversation,
 * which runs QueryTools.queryConversations on a background task; it is started by the first
 * onCreateView, by the refresh broadcasts caught in sendMsgBroacast (which onStart and several
 * actions send), and by some EventBus events. Other EventBus subscribers patch single rows for
 * sent, received, deleted and read messages, and also track connection status in the title bar.
 * Changes are written to ActiveAndroid ConversationPojo records and, for chat state and removal,
 * sent as byte messages over PushSDK. onCreate registers the bus and receiver, onCreateView binds
 * the views and attaches the adapter, onActivityCreated wires list clicks, and onDestroy
 * unregisters both.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.ChatActivity;
import cn.com.quarelor.ldbook.ChoosePostActivity;
import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.NetMeetingListActivity;
import cn.com.quarelor.ldbook.NoteActivity;
import cn.com.quarelor.ldbook.NotificationActivity;
import cn.com.quarelor.ldbook.QRcodeActivity;
import cn.com.quarelor.ldbook.SwitchClassActivity;
import cn.com.quarelor.ldbook.SystemNotificaActivity;
import cn.com.quarelor.ldbook.adapter.ConversationAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.ConnectEvent;
import cn.com.quarelor.ldbook.event.ConnectStatusEvent;
import cn.com.quarelor.ldbook.event.DeleteMsgEvent;
import cn.com.quarelor.ldbook.event.GetLastNoticeEvent;
import cn.com.quarelor.ldbook.event.GroupDisturbEvent;
import cn.com.quarelor.ldbook.event.IsReadEvent;
import cn.com.quarelor.ldbook.event.MoveTopEvent;
import cn.com.quarelor.ldbook.event.MsgCountEvent;
import cn.com.quarelor.ldbook.event.NewUserEvent;
import cn.com.quarelor.ldbook.event.ReceiveMsgEvent;
import cn.com.quarelor.ldbook.event.RefershGroupEvent;
import cn.com.quarelor.ldbook.event.RefershLastMsgEvent;
import cn.com.quarelor.ldbook.event.RefershMeetingEvent;
import cn.com.quarelor.ldbook.event.RefreshConverEvent;
import cn.com.quarelor.ldbook.event.SystemNotificaEvent;
import cn.com.quarelor.ldbook.event.UserNotifyEvent;
import cn.com.quarelor.ldbook.event.UserOnlineEvent;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.QueryTools;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.ShareUtils;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.AdBannerView;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ConversationFragment
 * 
 * 会话列表
 * 
 */
public class ConversationFragment extends ListFragment implements OnClickListener , OnItemLongClickListener{

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Created empty in onCreate and attached to the ListView in onCreateView; rows added here only
	 * show once notifyDataSetChanged runs on the main thread.
	 */
	private ConversationAdapter adapter;

	public static long COMPARE_LONG = 3000000000000L;
	/**
	 * Long-press menu views, rebuilt on every long press; the shared onClick dismisses popupWindow
	 * for the menu buttons routed to it.
	 */
	private View popupWindowView;
	private PopupWindow popupWindow;
	/**
	 * Read once in onCreateView: an empty "uid" entry switches the header to its not-logged-in
	 * state.
	 */
	private SharedPreferences loginshare;

	/**
	 * Set true in onCreate and cleared by the first onCreateView, so the initial load and unread
	 * check run once per fragment instance even if the view is inflated again.
	 */
	private boolean isFirst;

	/**
	 * Last status taken from a ConnectStatusEvent; the title bar and error bar are driven from it.
	 */
	private ConnectStatusEvent.ConnectStatus connectFlag;

	private RelativeLayout connecterror;
	private TextView connecterrtext;
	private Button reconnecybutton;

	/**
	 * Maps a talker, channel or meeting id to the same TalkerRow object the adapter shows, so a
	 * change made through the map shows after the next notify. Handlers that remove a row take it
	 * out of both the map and the adapter.
	 */
	private Map<String, TalkerRow> conversationMap;

	private Button notepad;

	private TextView mTitleView;

	private AdBannerView adView;
	/**
	 * Raw ad-list response kept from the request in onCreate; onStart, onResume and onCreateView
	 * show the banner again from it without a new request. It stays null until that request
	 * succeeds.
	 */
	private String adJson;

	/**
	 * Main-thread handler created in onCreate; it runs the delayed socket check, file-path check
	 * and unread refreshes, and is handed to the banner.
	 */
	private Handler mHandler;
	private View leftBtn;
	private Button spinnerBtn;
	private Button set_left_1;

	ListView listView;

	private LinearLayout notificaton;
	private TextView numView;
	private TextView timeView;
	private TextView contentView;

	// 离线消息数
	private int totalcount = 0;

	/**
	 * Position 0 and rows of type 3 get no menu. Any other row opens the menu with the pin or
	 * unpin choice picked by whether its topTime is non-zero. Returning true consumes the long
	 * press, so the item click listener does not also fire.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position ==0){//会话不用动
		}else{
			TalkerRow row = (TalkerRow) parent.getItemAtPosition(position);
			if(row.getRowType()==3){//系统会话不能动
			}else{
				longClick(row.getTopTime()==0?false:true,row);
			}
		}
		return true;
	}
	
	/**
	 * Builds a new full-screen, focusable popup from R.layout.pick_window on each call. button1
	 * pins and button2 unpins, and only the one that fits istop stays visible. button4 is shown
	 * and relabelled as remove, button5 is hidden, and button3 goes to this fragment's onClick,
	 * which only dismisses the popup.
	 */
	public void longClick(boolean istop,final TalkerRow row){
		popupWindowView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pick_window, null);
		popupWindow = new PopupWindow(popupWindowView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popupAnimation);//设置PopupWindow进入和退出动画
		Button button1 = (Button)popupWindowView.findViewById(R.id.button1);
		button1.setText(R.string.msg_top);
		Button button2 = (Button)popupWindowView.findViewById(R.id.button2);
		button2.setText(R.string.msg_cancel_top);
		Button button4 = (Button)popupWindowView.findViewById(R.id.button4);
		button4.setVisibility(View.VISIBLE);
		button4.setText(R.string.remove_talk);
		if(istop){//置顶了
			button1.setVisibility(View.GONE);
		}else{
			button2.setVisibility(View.GONE);
		}
		Button button3 = (Button)popupWindowView.findViewById(R.id.button3);
		Button button5 = (Button)popupWindowView.findViewById(R.id.button5);
		button5.setVisibility(View.GONE);
		button3.setOnClickListener(this);
		//置顶
		button1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Pinning stores the current time in milliseconds as the row's top time. The list
				// is then rebuilt from storage by the refresh broadcast, which this fragment's own
				// receiver handles.
				QueryTools.updateTopTimeConversation(System.currentTimeMillis()+"",row.getPid());
				// 处理界面显示状态，则发送“ 刷新会话列表”广播
				Intent inRefresh = new Intent("zwtx_action_refersh_conversation");
				getActivity().sendBroadcast(inRefresh);
			}
		});
		//取消置顶
		button2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Unpinning stores an empty string as the top time, which the long-press check
				// later reads back as not pinned (topTime 0).
				QueryTools.updateTopTimeConversation("",row.getPid());
				// 处理界面显示状态，则发送“ 刷新会话列表”广播
				Intent inRefresh = new Intent("zwtx_action_refersh_conversation");
				getActivity().sendBroadcast(inRefresh);
			}
		});
		
		//移除会话
		button4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
				// The row leaves the map and the adapter first so the screen changes at once; the
				// stored record and the server-side recent list are cleared after that.
				conversationMap.remove(row.getPid());
				adapter.removeAtRow(row);
				adapter.notifyDataSetChanged();
				
				// When nothing is left on screen and totalcount is 0, every ConversationPojo whose
				// pid is the current user is deleted, not only the one for this row.
				if(adapter.getCount()==0&&totalcount==0){
					new Delete().from(ConversationPojo.class).
					where("pid=?", MyApp.getInstance().getAccount().getUserid()).execute();
				}
				
				// Finds this user's record for the talker in the current cid; removing it keeps
				// the row from coming back on the reload broadcast below.
				ConversationPojo conversationPojo = new Select().from(ConversationPojo.class).
						where("pid = ? and tid = ? and cid=?",
			                    MyApp.getInstance().getAccount().getUserid(),
			                    row.getPid(),
			                    MyApp.getInstance().getAccount().getCid()).executeSingle();
				if (conversationPojo != null) {
					conversationPojo.delete();
				}
				
				// Sends a remove-recent-chat message for the current user and this talker over the
				// push connection.
				byte[] RemoveRecentMsg = SendRequest.RemoveRecentChatMsg(MyApp.getInstance().getAccount().getUserid(),
						row.getPid());
				PushSDK.getInstance().sendData(getActivity(), RemoveRecentMsg);
				
				((MainTabActivity) getActivity()).checkNotRead();
				
				// 处理界面显示状态，则发送“ 刷新会话列表”广播
				Intent inRefresh = new Intent("zwtx_action_refersh_conversation");
				getActivity().sendBroadcast(inRefresh);
			}
		});
		// Anchored to a view inside the popup; with Gravity.CENTER and zero offsets the popup is
		// centred on screen.
		popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button1),
				Gravity.CENTER, 0, 0);

	}

	@Override
	public void onStart() {
		// On every start the cached banner is shown, the push socket is checked one second later,
		// and a reload broadcast is sent, so the list is rebuilt from storage each time the
		// fragment becomes visible.
		super.onStart();

		if (MyApp.getInstance().isShowAD()) {
			adView.showAD(adJson);
		}

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Logger.w("== ConversationFragment --> checkSocket ==");
				// Runs 1000 ms after onStart on the main thread.
				PushSDK.getInstance().checkSocket();
			}
		}, 1000);

		// 处理界面显示状态，则发送“ 刷新会话列表”广播
		Intent inRefresh = new Intent("zwtx_action_refersh_conversation");
		getActivity().sendBroadcast(inRefresh);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The banner is torn down on every pause. onResume shows it again from the cached adJson.
		if (adView != null) {
			adView.onDestroy();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bus registration here and the receiver registration below are both undone in
		// onDestroy.
		EventBus.getDefault().register(this);
		mHandler = new Handler();
		conversationMap = new HashMap<String, TalkerRow>();
		isFirst = true;
		loginshare = getActivity().getSharedPreferences(
				"LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		
		// sendMsgBroacast only has branches for the refresh, group-name and load actions;
		// "im_send_msg" and "zwtx_action_draft" are received but match none of them.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("im_send_msg");
		intentFilter.addAction("zwtx_action_load");
		intentFilter.addAction("zwtx_action_draft");
		intentFilter.addAction("zwtx_action_refersh_group_name");
		intentFilter.addAction("zwtx_action_refersh_conversation");
		getActivity().registerReceiver(sendMsgBroacast, intentFilter);

		List<TalkerRow> conversation = new ArrayList<TalkerRow>();
		adapter = new ConversationAdapter(getActivity(), conversation);

		// 如果广告开关打开，则显示广告栏
		if (MyApp.getInstance().isShowAD()) {
			// 获取广告列表接口
			((MainTabActivity) getActivity()).getHttpClient().get(
					getActivity(),
					"http://ads.example:26064/api/adlist",
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// The body is kept as a string so later lifecycle calls can show it
							// again. If the banner view already exists it is shown right away;
							// otherwise onCreateView shows it from adJson.
							adJson = new String(responseBody);

							if (adView != null) {
								adView.showAD(new String(responseBody));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A failed ad request is only logged, and adJson stays as it was.
							Logger.e("== adlist onFailure == "
									+ error.getMessage());
						}
					});
		}

		// Runs 1.5 s after creation and does nothing if the fragment has been detached by then.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (getActivity() != null) {
					((MainTabActivity) getActivity()).checkFilePath();
				}
			}
		}, 1500);
	}

	@Override
	public void onResume() {
		// The notice summary is requested again on every resume, and the banner that onPause
		// destroyed is shown again from adJson.
		super.onResume();
		getMessage();
		if (MyApp.getInstance().isShowAD() && adView != null) {
			adView.showAD(adJson);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Row type 1 is a channel; if its local ChannelPojo has closed equal to 0, a toast names
		// the channel and the chat is not opened. Type 3 opens the system notice screen. Any other
		// type opens ChatActivity with request code 3030, which onActivityResult handles when the
		// chat returns.
		getListView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TalkerRow model = (TalkerRow) parent.getItemAtPosition(position);
				if (model.getRowType() == 1) {
					ChannelPojo channelPojo = new Select()
							.from(ChannelPojo.class)
							.where("cid=?", model.getPid()).executeSingle();
					// A channel missing from the local table does not block the chat; only a
					// stored channel with closed == 0 does.
					if (channelPojo != null
							&& channelPojo.getClosed() == 0) {
						Toast.makeText(
								getActivity(),
								"【"
										+ channelPojo.getChannelName()
										+ "】"
										+ getResources().getString(
												R.string.closed),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				if (model.getRowType() == 3) {
					Intent intent = new Intent(getActivity(),
							SystemNotificaActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					//判断网络状态
					if (MyApp.getInstance().isConnected()) {
						// 进入聊天界面的：客户端状态设置 消息(状态：聊天和退出聊天)
						byte[] ChatState = SendRequest.SetClientUserChatState(MyApp
								.getInstance().getAccount().getUserid(),
								model.getPid(), 1);
						PushSDK.getInstance().sendData(getActivity(), ChatState);
					}

					Intent intent = new Intent(getActivity(), ChatActivity.class);

					intent.putExtra("user", model);
					startActivityForResult(intent, 3030);

					getActivity().overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

					// For an unread row the stored record is marked read and its @-message flag is
					// cleared; createTime is set to its own value, so it keeps its stored value.
					// The row object is marked read at once, but the redraw and unread badge
					// recount wait 1.5 s.
					if (model.getIsRead() != 0) {// 替换isread
						ConversationPojo conversationPojo = new Select()
								.from(ConversationPojo.class)
								.where("pid = ? and tid = ? and cid=?",
										MyApp.getInstance().getAccount().getUserid(),
										model.getPid(),
										MyApp.getInstance().getAccount().getCid())
								.executeSingle();
						if (conversationPojo != null) {
							conversationPojo.setCreateTime(conversationPojo.getCreateTime());
							conversationPojo.setIsRead(0);
							conversationPojo.setIsatmsg(0);
							conversationPojo.update(false,
									conversationPojo.getTid());
						}
						model.setIsRead(0);
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								adapter.notifyDataSetChanged();
								((MainTabActivity) getActivity()).checkNotRead();
							}
						}, 1500);
					}
				}

			}
		});
		getListView().setOnItemLongClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Binds the header, connection-error bar, title and buttons, then attaches the adapter
		// built in onCreate to the list.
		View view = inflater.inflate(R.layout.listview, null);
		numView = (TextView) view.findViewById(R.id.numView);
		timeView = (TextView) view.findViewById(R.id.timeView);
		contentView = (TextView) view.findViewById(R.id.contentView);
		notificaton = (LinearLayout) view.findViewById(R.id.notificaton);
		mTitleView = (TextView) view.findViewById(R.id.tv);
		leftBtn = view.findViewById(R.id.btn_left);

		// The retry button only posts a ConnectEvent on the bus; it is shown only for the
		// NET_ERROR status.
		reconnecybutton = (Button) view.findViewById(R.id.btn_reconnect);
		reconnecybutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new ConnectEvent());
			}
		});
		connecterrtext = (TextView) view.findViewById(R.id.connecttext);
		// Hidden until a ConnectStatusEvent reports a network problem.
		connecterror = (RelativeLayout) view.findViewById(R.id.connecterror);
		connecterror.setVisibility(View.GONE);
		
		notificaton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),NotificationActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
		});

		// Tapping the error bar opens the system settings screen.
		connecterror.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentset = new Intent(Settings.ACTION_SETTINGS);
				// 跳转到系统设置
				getActivity().startActivity(intentset);

			}
		});

		// The notepad button is only looked up and wired when notes are enabled, and is then
		// hidden right away.
		if (MyApp.getInstance().isShowNotes()) {
			notepad = (Button) view.findViewById(R.id.btn_notepad);
			notepad.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), NoteActivity.class);
					getActivity().startActivity(intent);
				}
			});
			notepad.setVisibility(View.GONE);
		}
		spinnerBtn = (Button) view.findViewById(R.id.btn_switch);
		spinnerBtn.setBackgroundResource(R.drawable.phone_book);
		set_left_1 = (Button) view.findViewById(R.id.set_left_1);
		set_left_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SwitchClassActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		// MainTabActivity keeps this progress bar; connection events show or hide it through
		// showProcessBar.
		ProgressBar processBar = (ProgressBar) view.findViewById(R.id.btn_refersh);
		((MainTabActivity) getActivity()).setProcessBar(processBar);

		// Only the first view of this instance triggers the initial load and unread recount; later
		// views rely on the reload broadcasts.
		if (isFirst) {
			isFirst = false;
			refreshConversation();
			((MainTabActivity) getActivity()).checkNotRead();
		}
		// 如果广告开关打开，则显示广告栏
		if (MyApp.getInstance().isShowAD()) {
			// adView is only bound when ads are enabled; otherwise it stays null, which onPause,
			// onResume and the ad callback check for.
			adView = (AdBannerView) view.findViewById(R.id.topBar);
			adView.setHandler(mHandler);
			adView.showAD(adJson);
		}

		// With no stored uid the title gains the not-logged-in suffix and the left button finishes
		// this activity and opens LoginActivity.
		if (TextUtils.isEmpty(loginshare.getString("uid", ""))) {
			mTitleView.setText(getString(R.string.mess) + " ("
					+ getResources().getString(R.string.nologin) + ")");
			leftBtn.setVisibility(View.VISIBLE);
			spinnerBtn.setVisibility(View.VISIBLE);
			// findViewById on a view checks the view's own id first, so this returns leftBtn
			// itself.
			View leftview = leftBtn.findViewById(R.id.btn_left);
			leftview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					getActivity().finish();
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);

				}
			});

		}
		listView = (ListView) view.findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		
		// Routed to onClick's btn_switch case, which opens the contacts fragment in a new
		// activity.
		spinnerBtn.setOnClickListener(this);
		if (MyApp.getInstance().getShowPedometer()) {// 计步器

		}
		return view;
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(MsgCountEvent userEvent) {
		getMessage();
	}

	private void getMessage() {
		// The font type is "zh_cn" only when the stored language is "zh_cn", which is also the
		// default when none is stored; any other value sends "zh_tw".
		String language = "zh_tw";
        if(ShareUtils.getString(getActivity(), "language", "zh_cn").equals("zh_cn"))
        {
             language = "zh_cn";
        }

		// Requests the notice index for the current user id and font type; the reply drives the
		// notification header views.
		String url = String.format(Constant.API_URL()+"ls_getNoticeIndex.do?teacherId=%s&fontType=%s", MyApp
				.getInstance().getAccount().getUserid(),language);
		MyApp.getInstance()
				.getHttpClient()
				.get(getActivity(), url,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								try {
									JSONObject error = response.getJSONObject("error");//0为成功
									// errorID 0 means success. Any other value shows the server's
									// errorMessage as a toast, and the header views keep their old
									// content.
									if (error.getInt("errorID")==0) {
										JSONArray resultArray = response
												.getJSONArray("result");
										// An empty result array leaves the header unchanged; only
										// the first item is read.
										if (resultArray.length() > 0) {
											JSONObject item = resultArray
													.getJSONObject(0);
											// A count of 0 clears the number and time, shows the
											// no_data text and hides the number. For example,
											// count 3 shows "3" with that item's replyTime and
											// replyContent.
											if (item.getInt("count")==0) {
												numView.setText("");
												timeView.setText("");
												contentView.setText(getResources()
														.getString(R.string.no_data));
												numView.setVisibility(View.INVISIBLE);
											} else {
												numView.setText(item.getString("count"));
												timeView.setText(item.getString("replyTime"));
												contentView.setText(item.getString("replyContent"));
												numView.setVisibility(View.VISIBLE);
											}
										}
									}else{
										ToastUtil.showMessage(getActivity(), error.getString("errorMessage"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.showMessage(getActivity(), getResources().getString(R.string.request_fail));
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								// Any HTTP or parse failure at this level shows the network-error
								// toast.
								ToastUtil.showMessage(getActivity(), getResources().getString(R.string.net_error_reload));
							}
						});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering the bus here pairs with the registration in onCreate.
		EventBus.getDefault().unregister(this);
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; it is caught and logged so onDestroy finishes.
			getActivity().unregisterReceiver(sendMsgBroacast);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	/**
	 * Looks the person up by pid together with the account's cid and vid. If no match is stored,
	 * the row is named with the tourist string and has no icon, so this method always returns a
	 * row. The row type is not set here.
	 */
	private TalkerRow createTalkerRowByid(String userid) {

		PersonPojo dbPerson = new Select()
				.from(PersonPojo.class)
				.where("pid = ? and cid = ? and vid=?",
						userid,
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid())
				.executeSingle();

		if (dbPerson == null) {
			// 本地没有该用户时以游客显示
			TalkerRow talkerRow = new TalkerRow();
			talkerRow.setPid(userid);
			talkerRow.setName(getResources().getString(R.string.tourist));
			return talkerRow;
		} else {

			TalkerRow talkerRow = new TalkerRow();
			talkerRow.setPid(userid);
			talkerRow.setIcon(dbPerson.getIcon());
			talkerRow.setName(dbPerson.getName());

			return talkerRow;

		}

	}

	/**
	 * Builds a type 1 row from IMCache; returns null when the channel id is not cached, and
	 * callers then skip adding a row.
	 */
	private TalkerRow createTalkerRowByChannlId(String channelId) {
		TalkerRow talkerRow = null;
		if (IMCache.getInstance().containsByKey(channelId)) {
			ChannelPojo channelPojo = IMCache.getInstance().getByKey(channelId);
			talkerRow = new TalkerRow();
			talkerRow.setPid(channelId);
			talkerRow.setName(channelPojo.getChannelName());
			talkerRow.setRowType(1);
			talkerRow.setIcon(channelPojo.getIcon());
		}
		return talkerRow;
	}

	/**
	 * Builds a type 2 row from the stored MeetingPojo with no icon; returns null when the meeting
	 * id is not stored.
	 */
	private TalkerRow createTalkerRowByMeetingId(String meetingId) {
		MeetingPojo meetingPojo = new Select().from(MeetingPojo.class)
				.where("meetingId = ?", meetingId).executeSingle();
		TalkerRow talkerRow = null;
		if (meetingPojo != null) {
			talkerRow = new TalkerRow();
			talkerRow.setPid(meetingId);
			talkerRow.setName(meetingPojo.getMeetingName());
			talkerRow.setRowType(2);
		}
		return talkerRow;
	}

	/**
	 * 刷新会话列表
	 */
	private void refreshConversation() {
		// The query runs on the background thread; adapter.addAll hands its rows to the main thread. The
		// adapter is only notified on the main thread, and only when there are rows or offline messages.
		ExpandAsyncTask<Object, Void, Object> loadTask = new ExpandAsyncTask<Object, Void, Object>() {

			@Override
			protected Object doInBackground(Object... arg0) {

				// The map is passed to the query together with the adapter receiving its result,
				// so both are filled by the same load.
				adapter.addAll(QueryTools.queryConversations(conversationMap));
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				if (adapter.getCount() != 0 || totalcount != 0) {
					adapter.notifyDataSetChanged();
				}
			}
		};

		// Each call builds and starts a new task.
		loadTask.executeExpand();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 3030 comes from ChatActivity and 3028 from ForwardActivity or
		// ChoosePostActivity.
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_CANCELED the data intent is not read.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 3030:
			// For a non-cancelled result, data is read as carrying the "pid" extra. The returning
			// chat's row is taken out of the adapter but stays in the map; the "im_refersh_msg"
			// broadcast follows either way.
			String toString = data.getStringExtra("pid");
			if (conversationMap.containsKey(toString)) {
				TalkerRow model = conversationMap.get(toString);
				adapter.removeAtRow(model);
				adapter.notifyDataSetChanged();
			}
			Intent model = new Intent("im_refersh_msg");
			model.putExtra("model", "refersh");
			MyApp.getContext().sendBroadcast(model);
			break;

		case 3028:
			// Builds a type 1 row for the channel just created, with time set to now in
			// milliseconds and the last message copied from the stored record when there is one.
			TalkerRow row = new TalkerRow();
			ChannelPojo channelPojo = (ChannelPojo) data
					.getSerializableExtra("channel");
			
			row.setRowType(1);
			row.setName(channelPojo.getChannelName());
			row.setPid(channelPojo.getChannelId());
			row.setTime(System.currentTimeMillis() + "");
			
			ConversationPojo conversation = new Select().from(ConversationPojo.class)
					.where("pid = ? and tid = ? and cid = ?",
							MyApp.getInstance().getAccount().getUserid(),channelPojo.getChannelId(),
							MyApp.getInstance().getAccount().getCid()).executeSingle();
			if (conversation != null) {
				row.setLastMsg(conversation.getLastMsg());
			}
			// An existing map entry for this channel id is kept, but the new row is always added
			// to the adapter.
			if (!conversationMap.containsKey(channelPojo.getChannelId())) {
				conversationMap.put(channelPojo.getChannelId(), row);
			}
			adapter.addItem(row);
			adapter.notifyDataSetChanged();
			
			Intent itemintent = new Intent("im_refersh_msg");
			itemintent.putExtra("model", "refersh");
			MyApp.getContext().sendBroadcast(itemintent);

			break;

		default:
			break;
		}
	}
	BroadcastReceiver sendMsgBroacast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Broadcasts arriving after the fragment is detached are ignored, because every branch
			// needs the hosting activity.
			if (getActivity() == null) {
				return;
			}

			String action = arg1.getAction();
			// Refresh and load reload the list and recount unread messages; a group name change
			// only reloads the list.
			if ("zwtx_action_refersh_conversation".equals(action)) {
				refreshConversation();
				((MainTabActivity) getActivity()).checkNotRead();
			} else if ("zwtx_action_refersh_group_name".equals(action)) {
				refreshConversation();
			} else if ("zwtx_action_load".equals(action)) {
				refreshConversation();
				((MainTabActivity) getActivity()).checkNotRead();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Clicks routed here: button3 from the long-press menu and btn_switch from the header,
		// plus the other menu ids below. Every menu case dismisses popupWindow before acting.
		switch (v.getId()) {              
		
		case R.id.button1:
			// 拉人or建群
			popupWindow.dismiss();
			// Opens group creation; the created channel returns through onActivityResult as
			// request 3028.
			Intent intent = new Intent(getActivity(), ForwardActivity.class);
			intent.putExtra("checked", true);
			intent.putExtra("model", "createGroup");
			startActivityForResult(intent, 3028);
			break;
		case R.id.button4:
			//新建会议
			popupWindow.dismiss();
			startActivity(new Intent(getActivity(),NetMeetingListActivity.class));
			break;
		case R.id.button3:
			popupWindow.dismiss();
			break;
		case R.id.mass_message:
			popupWindow.dismiss();
			// Same request code and extras as button1, so onActivityResult handles both results
			// the same way.
			Intent intents = new Intent(getActivity(), ChoosePostActivity.class);
			intents.putExtra("checked", true);
			intents.putExtra("model", "createGroup");
			startActivityForResult(intents, 3028);
			break;
		case R.id.mass_sys:
			popupWindow.dismiss();
			Intent intent_code = new Intent(getActivity(), QRcodeActivity.class);
			getActivity().startActivity(intent_code);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.button5:
			popupWindow.dismiss();
			break;
		case R.id.btn_switch:
			FragmentUtil.navigateToInNewActivity(getActivity(),
					ContactsFragment.class, getString(R.string.txl), null);
			break;
		}
	}

	/**
	 * Does the same removal as the long-press remove action, keyed by pid and with the row found
	 * through adapter.findRow. The work is posted to the UI thread, so the caller can be on any
	 * thread, but the fragment must still be attached when it is called.
	 */
	public void updateconversation(final String pid) {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				conversationMap.remove(pid);
				adapter.removeAtRow(adapter.findRow(pid));

				adapter.notifyDataSetChanged();
				// The same rule as the long-press remove: with no rows left and totalcount 0, all
				// of this user's conversation records are deleted.
				if(adapter.getCount()==0&&totalcount==0){
					new Delete().from(ConversationPojo.class).
					where("pid=?", MyApp.getInstance().getAccount().getUserid()).execute();
				}
				
				ConversationPojo conversationPojo = new Select().from(ConversationPojo.class).
						where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(), pid,
								MyApp.getInstance().getAccount().getCid()).executeSingle();
				
				if (conversationPojo != null) {
					conversationPojo.delete();
				}
				
				byte[] RemoveRecentMsg = SendRequest.RemoveRecentChatMsg(MyApp.getInstance().getAccount().getUserid(),
						pid);
				PushSDK.getInstance().sendData(getActivity(), RemoveRecentMsg);
				
				((MainTabActivity) getActivity()).checkNotRead();
			}
		});

	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(RefreshConverEvent event) {
		
		Logger.e("-----------> check map msg bug : onUserEvent RefreshConverEvent<-------------");
		String content = event.getContent();
		String mTalkerId = event.getPid();
		int mType = event.getChannel();

		TalkerRow talker = conversationMap.get(mTalkerId);
		if (talker == null) {

			if (mType == 0) {
				talker = createTalkerRowByid(mTalkerId);
			} else if (mType == 1) {
				talker = createTalkerRowByChannlId(mTalkerId);
			} else if (mType == 2) { // 新增会议
				talker = createTalkerRowByMeetingId(mTalkerId);
			}
			if (talker != null) {
				adapter.addItem(talker);
				conversationMap.put(mTalkerId, talker);
			}
		}

		if (talker != null) {
			talker.setIsRead(0);
			talker.setTime(System.currentTimeMillis() + "");

			// Group types show the sender's own name before the text; for example, user name "A"
			// and content "hi" show "A:hi".
			if (mType == 0) {
				talker.setLastMsg(content);
			} else {
				talker.setLastMsg(MyApp.getInstance().getAccount().getName() + ":"
						+ content);
			}
		}
		Logger.e("-----------> check map msg bug : getMsgbody <-------------");
		final byte[] bytes = event.getMsgbody();
		// Payloads of one byte or less are not sent. Longer ones are sent on the shared executor,
		// off the main thread.
		if (bytes != null && bytes.length > 1) {
			MyApp.getInstance().getExcutorService()
					.submit(new Runnable() {

						@Override
						public void run() {
							Logger.e("-----------> check map msg bug : sendData <-------------");
							Logger.e("class ："+ConversationFragment.this);
							PushSDK.getInstance()
									.sendData(getActivity(), bytes);
							}
					});
		}

		// Updates the stored record for this user, talker and cid, or creates a new one when none
		// exists. It is marked read, and for group types the text is stored as the literal "$^$",
		// the user id, "$^$", then the content.
		ConversationPojo conversationPojo = new Select()
				.from(ConversationPojo.class)
				.where("pid = ? and tid = ? and cid=?",
						MyApp.getInstance().getAccount().getUserid(),
						mTalkerId,
						MyApp.getInstance().getAccount().getCid()).executeSingle();
		
		if (conversationPojo == null) {
			conversationPojo = new ConversationPojo();
			conversationPojo.setPid(MyApp.getInstance().getAccount().getUserid());
			conversationPojo.setTid(mTalkerId);
			conversationPojo.setCid(MyApp.getInstance().getAccount().getCid());
		}

		conversationPojo.setIsRead(0);
		if (mType == 0) {
			conversationPojo.setLastMsg(content);
		} else {
			conversationPojo.setLastMsg("$^$" + MyApp.getInstance().getAccount().getUserid()
					+ "$^$" + content);
		}

		conversationPojo.setcType(mType);
		conversationPojo.update(true, conversationPojo.getTid());
		// The row's timing is passed to the adapter before the single redraw at the end.
		if (talker != null) {
			adapter.getLastTime(talker);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * 通知刷新消息并刷新会话列表
	 * @param domEvent
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(UserNotifyEvent domEvent) {
		// Does nothing when detached. Otherwise it tells listeners to refresh messages and reloads
		// the list.
		if(getActivity()!=null){
			Intent imIntent = new Intent("im_refersh_msg");
			getActivity().sendBroadcast(imIntent);
			refreshConversation();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(UserOnlineEvent userEvent) {
		String szUserID = userEvent.getSzUserID();
		if (conversationMap.containsKey(szUserID)) {
			TalkerRow talker = conversationMap.get(userEvent.getSzUserID());
			adapter.getOnline(talker);// 如果在线
		}
	}
	
	/**
	 * Subscribed on a background thread, but takes no action.
	 */
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onUserEvent(GetLastNoticeEvent userEvent) {
	}
	
	/**
	 * Receives the event but takes no action.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(SystemNotificaEvent systemNotificaEvent) {
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(RefershGroupEvent refershGroupEvent) {
		if (refershGroupEvent.getGroupID() != null) {
			TalkerRow talker = conversationMap.get(refershGroupEvent.getGroupID());
			if (talker != null) {
				conversationMap.remove(refershGroupEvent.getGroupID());
				adapter.removeAtRow(talker);
				adapter.notifyDataSetChanged();
				((MainTabActivity) getActivity()).checkNotRead();
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(MoveTopEvent moveTopEvent) {
		getListView().setSelection(0);
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(RefershMeetingEvent refershMeetingEvent) {
		if (refershMeetingEvent.getMeetingID() != null) {
			TalkerRow talker = conversationMap.get(refershMeetingEvent.getMeetingID());
			if (talker != null) {
				conversationMap.remove(refershMeetingEvent.getMeetingID());
				adapter.removeAtRow(talker);
				adapter.notifyDataSetChanged();
				((MainTabActivity) getActivity()).checkNotRead();
			}
		} else {
			refreshConversation();
			((MainTabActivity) getActivity()).checkNotRead();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(GroupDisturbEvent groupDisturbEvent) {
		adapter.notifyDataSetChanged();
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(NewUserEvent newUserEvent) {
		StringBuffer sb = new StringBuffer();
		List<String> userList = newUserEvent.getUserList();
		for (String integer : userList) {
			sb.append(integer).append(",");
		}
		RequestParams params = new RequestParams();
		params.put("uid", sb.toString());

		String url = String.format(MyApp.getInstance().getHttpBaseUrl()
				+ "api/findims?vid=%s", MyApp.getInstance().getAccount().getVid());
		((MainTabActivity) getActivity()).getHttpClient().post(url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							boolean success = response.getBoolean("success");
							// People outside the current cid are skipped. Among the rest, only
							// those not already stored for this vid and cid are saved and added to
							// both caches; stored records are not updated.
							if (success && response.has("data")) {
								List<PersonPojo> list = PersonPojo.parse(response
										.getJSONArray("data"));

								for (PersonPojo personPojo : list) {
									if (!personPojo.getCid().equals(
											MyApp.getInstance().getAccount().getCid())) {
										// 只保存当前单位的用户
										continue;
									}

									PersonPojo person = new Select()
											.from(PersonPojo.class)
											.where("pid = ? and vid=? and cid=?",
													personPojo.getPid(), MyApp
															.getInstance()
															.getAccount()
															.getVid(), MyApp
															.getInstance()
															.getAccount()
															.getCid())
											.executeSingle();
									if (person == null) {
										personPojo.save();
										// 会话列表按缓存取名，新存的人同样记入缓存
										IMCache.getInstance().getPersonsCache().put(personPojo.getPid(), personPojo);
										IMCache.getInstance().getNickNameCache().put(personPojo.getPid(), personPojo.getName());
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Logger.e(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// Both failure forms are only logged; no row changes.
						Logger.e("== PersonRequest == " + throwable.getMessage());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Logger.e("== PersonRequest == " + throwable.getMessage());
					}
				});
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(RefershLastMsgEvent refershLastMsgEvent) {
		if (refershLastMsgEvent.getTargetID() != null) {
			String lastMsg = refershLastMsgEvent.getMsg();
			String[] strings = refershLastMsgEvent.getMsg().split("\\u0024\\u005E\\u0024");
			if (strings.length == 3) {
				PersonPojo dbPerson = new Select().from(PersonPojo.class)
						.where("pid = ? and cid = ? and vid=?", strings[1],
								MyApp.getInstance().getAccount().getCid(),
								MyApp.getInstance().getAccount().getVid()).executeSingle();
				String title = "";
				if (dbPerson == null) {
					title = getResources().getString(R.string.uknown);
				} else {
					title = dbPerson.getName() + ":";
				}
				lastMsg = title + strings[2];

			}

			TalkerRow talkerRow = conversationMap.get(refershLastMsgEvent
					.getTargetID());
			// Only acts when the target is already in the map. Both the map's row and the
			// adapter's row for that id get the new text, and then the list is redrawn.
			if (talkerRow != null) {
				talkerRow.setLastMsg(lastMsg);
				TalkerRow adaRow = adapter.findRow(refershLastMsgEvent.getTargetID());
				if (adaRow != null) {
					adaRow.setLastMsg(lastMsg);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(ReceiveMsgEvent receiveMsgEvent) {
		
		TalkerRow talker = conversationMap.get(receiveMsgEvent.getmPojo().getTalker());
		
		if (talker == null) {
			if (receiveMsgEvent.getGroupName() != null) {// 群聊
				talker = new TalkerRow();
				talker.setPid(receiveMsgEvent.getmPojo().getTalker());
				talker.setName(receiveMsgEvent.getGroupName());
			} else {
				talker = createTalkerRowByid(receiveMsgEvent.getmPojo().getTalker());
				if (talker == null) {
					return;// 不存在
				}
			}

			conversationMap.put(receiveMsgEvent.getmPojo().getTalker(),
					talker);

		} else {
			adapter.remove(talker);
		}
		talker.setLastMsg(receiveMsgEvent.getmPojo().getContent());
		talker.setRowType(receiveMsgEvent.getmType());
		talker.setIcon(receiveMsgEvent.getmPojo().getIcon());

		// When the message belongs to the conversation open right now, "im_receive_msg" carries
		// its id so the open chat can show it.
		if (receiveMsgEvent.getmPojo().getTalker().equals(MyApp.getInstance().getCurrentConversationId())) {
			Intent intent = new Intent("im_receive_msg");
			intent.putExtra("messageid", receiveMsgEvent.getmPojo().getId());
			getActivity().sendBroadcast(intent);
		}

		if (!TextUtils.isEmpty(String.valueOf(receiveMsgEvent.getTime()))) {
			talker.setTime(String.valueOf(receiveMsgEvent.getTime()));
		}
		// isRead holds the unread count taken from the event, and the @-message count is stored
		// beside it.
		talker.setIsRead(receiveMsgEvent.getReadNum());
		talker.setIsAtmessage(receiveMsgEvent.getAtNum());
		talker.setType(receiveMsgEvent.getmPojo().getMsgType());

		((MainTabActivity) getActivity()).checkNotRead();
		// The unread recount above happens before the row is added back to the adapter.
		adapter.addItem(talker);
		adapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(DeleteMsgEvent deleteMsgEvent) {
		 // An empty last message means nothing is left in the conversation. Otherwise the row
		 // takes the new last message and its time.
		 Method.ChatType eChatType = deleteMsgEvent.geteChatType();
		 String szSrcUserID = deleteMsgEvent.getSzLastMsgUserID();
		 String conversationId = deleteMsgEvent.getConversationId();
		 String lastMsg = deleteMsgEvent.getLastMsg();
		 long szLastMsgTime = deleteMsgEvent.getSzLastMsgTime();
		// Every stored record whose tid is the sender id is deleted, whichever user it belongs to.
		// The on-screen row is then removed by the sender id for one-to-one chats and by the
		// conversation id for other chat types, and a reload broadcast follows.
		if ("".equals(lastMsg)) {
			// 删除会话记录表中，当前好友的记录
            new Delete()
                    .from(ConversationPojo.class)
                    .where("tid=?", szSrcUserID)
                    .execute();
            
            // 处理界面显示状态，则发送“ 刷新会话列表”广播
			updateconversation(eChatType == Method.ChatType.User_Chat ? szSrcUserID : conversationId);
			getActivity().sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
		} else {

			// Otherwise the conversation's row gets that message's time and text.
			TalkerRow talker = conversationMap.get(conversationId);
			// The row is found by conversation id, and the time is stored as a string of
			// milliseconds.
			talker.setTime(String.valueOf(szLastMsgTime));
			talker.setLastMsg(deleteMsgEvent.getLastMsg());

			NameKeyStorage.getDateMMdd(szLastMsgTime);
			adapter.getLastTime(talker);// 计算时间
			adapter.notifyDataSetChanged();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(ConnectStatusEvent connectStatusEvent) {
		connectFlag = connectStatusEvent.getmConnectStatus();
		String msg = connectStatusEvent.getMsg();
		if (mTitleView == null) {
			return;
		}
		// NOMAL shows the plain title and hides both the error bar and the progress bar.
		if (connectFlag == ConnectStatusEvent.ConnectStatus.NOMAL) {
			mTitleView.setText(getString(R.string.mess));
			reconnecybutton.setVisibility(View.INVISIBLE);
			connecterror.setVisibility(View.GONE);
			((MainTabActivity) getActivity()).showProcessBar(View.GONE);
		} else if (connectFlag == ConnectStatusEvent.ConnectStatus.NET_ERROR) {
			// NET_ERROR shows the error bar with the retry button; NO_NETWORK below shows the same
			// bar without retry.
			mTitleView.setText(getString(R.string.mess)
					+ getString(R.string.no_client));
			
			connecterrtext.setText(getString(R.string.network_not_available));
			
			reconnecybutton.setVisibility(View.VISIBLE);
			connecterror.setVisibility(View.VISIBLE);
			
			((MainTabActivity) getActivity()).showProcessBar(View.GONE);
		} else if (connectFlag == ConnectStatusEvent.ConnectStatus.RETRYING) {
				// RETRYING uses the event's own message as the title and shows the progress bar.
				mTitleView.setText(msg);
				reconnecybutton.setVisibility(View.INVISIBLE);
				connecterror.setVisibility(View.GONE);
				((MainTabActivity) getActivity()).showProcessBar(View.VISIBLE);
		} else if (connectFlag == ConnectStatusEvent.ConnectStatus.NO_NETWORK) {
				mTitleView.setText(getString(R.string.mess)
						+ getString(R.string.no_client));
				connecterrtext.setText(getString(R.string.network_not_available));
				reconnecybutton.setVisibility(View.INVISIBLE);
				connecterror.setVisibility(View.VISIBLE);
				((MainTabActivity) getActivity()).showProcessBar(View.GONE);
		} else if (connectFlag == ConnectStatusEvent.ConnectStatus.RECEIVING) {
			// RECEIVING and CONNECTING set a fixed title and show the progress bar. Any other
			// status leaves the views as they were.
			mTitleView.setText(R.string.receiving);
			reconnecybutton.setVisibility(View.INVISIBLE);
			connecterror.setVisibility(View.GONE);
			((MainTabActivity) getActivity()).showProcessBar(View.VISIBLE);
		} else if (connectFlag == ConnectStatusEvent.ConnectStatus.CONNECTING) {
			mTitleView.setText(R.string.connecting);
			reconnecybutton.setVisibility(View.INVISIBLE);
			connecterror.setVisibility(View.GONE);
			((MainTabActivity) getActivity()).showProcessBar(View.VISIBLE);
			
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(IsReadEvent isReadEvent) throws JSONException {
		// Only the first stored record with conversation_type 3 is marked read and saved, and then
		// the list is reloaded from storage.
		ConversationPojo talker = new Select()
		.from(ConversationPojo.class).where("conversation_type = ?", 3)
		.executeSingle();
				
		if (talker != null) {
			talker.setIsRead(0);
			talker.save();
		}
		refreshConversation();
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(ActionUserEvent actionUserEvent) {
		if (actionUserEvent.getRow() != null) {
			
			TalkerRow model = conversationMap.get(actionUserEvent.getRow().getPid());
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("user", actionUserEvent.getRow());
			intent.putExtra("imgPath", actionUserEvent.getImgPath());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			TalkerRow row = actionUserEvent.getRow();

			// 进入聊天界面的：客户端状态设置 消息(状态：聊天和退出聊天)
			byte[] ChatState = SendRequest.SetClientUserChatState(
					MyApp.getInstance().getAccount().getUserid(), row.getPid(), 1);
			PushSDK.getInstance().sendData(getActivity(), ChatState);
			startActivityForResult(intent, 3030);
			
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// Unread handling is like the item click, with three differences: createTime is set to
			// the app's current time, the update passes true, and the redraw waits 1 s. A row
			// missing from the map skips this step.
			if (model != null&&model.getIsRead() != 0) {// 替换isread
				ConversationPojo conversationPojo = new Select()
						.from(ConversationPojo.class)
						.where("pid = ? and tid = ? and cid=?",
								MyApp.getInstance().getAccount().getUserid(),
								model.getPid(),
								MyApp.getInstance().getAccount().getCid()).executeSingle();
				if (conversationPojo != null) {
					conversationPojo.setCreateTime(MyApp.getInstance().getCurrentTime());
					conversationPojo.setIsRead(0);
					conversationPojo.setIsatmsg(0);
					conversationPojo.update(true,
							conversationPojo.getTid());
				}
				model.setIsRead(0);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						((MainTabActivity) getActivity()).checkNotRead();
					}
				}, 1000);

			}
		}
	}
}
