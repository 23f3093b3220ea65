/*
 * Runs as a long-lived Android service that keeps one socket link to the chat server and turns
 * each server callback into database writes, cache updates, notifications, broadcasts and EventBus
 * posts. Connection attempts come from onStartCommand, the binder's checkSocket, ConnectEvent,
 * reConnect and the heartbeat watchdog. Each one passes checkBeforeConn and then connect, whose
 * worker thread claims the shared connecting flag under a lock. After OnUserLoginSuccess the
 * service starts HeartThread and asks for the online list, and OnUserOnlineList then requests
 * groups, meetings, recent chats and last login times. Incoming messages are acknowledged, stored
 * and counted as unread, then either play a tone in the foreground or raise a notification;
 * disConnectIM clears all connection state.
 */
package cn.com.quarelor.ldbook.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.AddGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.AddMeetingMemberSuccessEvent;
import cn.com.quarelor.ldbook.event.ConnectEvent;
import cn.com.quarelor.ldbook.event.ConnectStatusEvent;
import cn.com.quarelor.ldbook.event.ConnectStatusEvent.ConnectStatus;
import cn.com.quarelor.ldbook.event.CreateGroupFailedEvent;
import cn.com.quarelor.ldbook.event.CreateGroupSuccessEvent;
import cn.com.quarelor.ldbook.event.CreateMeetingEvent;
import cn.com.quarelor.ldbook.event.DelGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.DelMeetingMemberEvent;
import cn.com.quarelor.ldbook.event.DeleteGroupHeadEvent;
import cn.com.quarelor.ldbook.event.DeleteMsgEvent;
import cn.com.quarelor.ldbook.event.DeleteMsgSuccessEvent;
import cn.com.quarelor.ldbook.event.DeleteSelfGroupEvent;
import cn.com.quarelor.ldbook.event.DisconnectEvent;
import cn.com.quarelor.ldbook.event.DismissMeetingevent;
import cn.com.quarelor.ldbook.event.EndMeetingSuccessEvent;
import cn.com.quarelor.ldbook.event.GetGroupInfoSuccessEvent;
import cn.com.quarelor.ldbook.event.GetPushListEvent;
import cn.com.quarelor.ldbook.event.GetRoleFailedEvent;
import cn.com.quarelor.ldbook.event.GetRoleSuccessEvent;
import cn.com.quarelor.ldbook.event.GroupHeadImageEvent;
import cn.com.quarelor.ldbook.event.GroupListEvent;
import cn.com.quarelor.ldbook.event.GroupNotifyEvent;
import cn.com.quarelor.ldbook.event.HomePushNumEvent;
import cn.com.quarelor.ldbook.event.ManagerGroupEvent;
import cn.com.quarelor.ldbook.event.MeetingFailEvent;
import cn.com.quarelor.ldbook.event.MyRouteEvent;
import cn.com.quarelor.ldbook.event.NewNotifyMsgEvent;
import cn.com.quarelor.ldbook.event.NewUserEvent;
import cn.com.quarelor.ldbook.event.NotifyEvent;
import cn.com.quarelor.ldbook.event.NotifyMsgEvent;
import cn.com.quarelor.ldbook.event.OnthirdEvent;
import cn.com.quarelor.ldbook.event.ReceiveMsgEvent;
import cn.com.quarelor.ldbook.event.RecvAVConnectStateEvent;
import cn.com.quarelor.ldbook.event.RedBagEvent;
import cn.com.quarelor.ldbook.event.RefershGroupEvent;
import cn.com.quarelor.ldbook.event.RefershMeetingEvent;
import cn.com.quarelor.ldbook.event.RenameGroupEvent;
import cn.com.quarelor.ldbook.event.RequestEvent;
import cn.com.quarelor.ldbook.event.RomaMsgSuccessEvent;
import cn.com.quarelor.ldbook.event.SendDataEvent;
import cn.com.quarelor.ldbook.event.SetPushStateSuccessEvent;
import cn.com.quarelor.ldbook.event.SystemEvent;
import cn.com.quarelor.ldbook.event.SystemNotificaEvent;
import cn.com.quarelor.ldbook.event.UserNotifyEvent;
import cn.com.quarelor.ldbook.event.UserOnlineEvent;
import cn.com.quarelor.ldbook.listener.FileRoamListener;
import cn.com.quarelor.ldbook.listener.MediaListener;
import cn.com.quarelor.ldbook.listener.MergedMsgListener;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.pedometer.PedometerMainActivity;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.PreferencesUtils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.BotConnection;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.Method.AttachFile;
import cn.com.quarelor.ldbook.web.Method.AttachFileList;
import cn.com.quarelor.ldbook.web.Method.ChatType;
import cn.com.quarelor.ldbook.web.Method.FontInfo;
import cn.com.quarelor.ldbook.web.Method.GroupInfo2;
import cn.com.quarelor.ldbook.web.Method.GroupInfoList2;
import cn.com.quarelor.ldbook.web.Method.GroupInfoList3;
import cn.com.quarelor.ldbook.web.Method.GroupMsgInfoList4;
import cn.com.quarelor.ldbook.web.Method.GroupMsgInfoList5;
import cn.com.quarelor.ldbook.web.Method.GroupRole;
import cn.com.quarelor.ldbook.web.Method.MeetingInfo;
import cn.com.quarelor.ldbook.web.Method.MeetingInfoList;
import cn.com.quarelor.ldbook.web.Method.MeetingState;
import cn.com.quarelor.ldbook.web.Method.MessageType;
import cn.com.quarelor.ldbook.web.Method.NoticeMsgInfo;
import cn.com.quarelor.ldbook.web.Method.NoticeMsgInfoList;
import cn.com.quarelor.ldbook.web.Method.PacketDetailList;
import cn.com.quarelor.ldbook.web.Method.StrList;
import cn.com.quarelor.ldbook.web.Method.SystemNotifyMsgList;
import cn.com.quarelor.ldbook.web.Method.SystemNotifyMsgList2;
import cn.com.quarelor.ldbook.web.Method.TerminalType;
import cn.com.quarelor.ldbook.web.Method.UserDeviceMsgList;
import cn.com.quarelor.ldbook.web.Method.UserLogInfoList;
import cn.com.quarelor.ldbook.web.Method.UserMsgInfoList2;
import cn.com.quarelor.ldbook.web.Method.UserRecentChatInfoList;
import cn.com.quarelor.ldbook.web.Method.UserRecentChatInfoList3;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.workgroup.utils.RedEvent;
import cn.com.quarelor.spbook.R;

import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed as both listener arguments of BotConnection.connect. The On... methods are callbacks
 * defined by the base class, and most of them call the super version before doing their own work.
 * Connection state lives in connecting, MyApp's connected flag and heartThread.
 */
public class AutostartServer extends AbstractCallBackServer implements
		SocketListener {

	/**
	 * Payload of every heartbeat packet, whether HeartThread or the binder's checkSocket sends it.
	 */
	private static final String HEART_MSG = "heart beat from android";
	/**
	 * One socket wrapper, built in onCreate and reused across reconnects. disConnectIM closes it
	 * and connect reopens it with the current host from MyApp.
	 */
	private BotConnection clientConnection;
	private static final String TAG = "AutostartServer";
	/**
	 * Built in onCreate, which runs on the main thread, so the handler is bound to the main
	 * looper. The heartbeat watchdog and the Toast runnables reach the main thread through it.
	 */
	private ServerHandler handler;
	/**
	 * Set by connect's worker when it claims an attempt, and cleared only by OnUserLoginSuccess or
	 * disConnectIM. While it is true, checkBeforeConn refuses every new attempt.
	 */
	private boolean connecting = false;
	private ISocketService.Stub mBinder = new ISocketService.Stub() {
		// Sends the raw bytes stored under key "data" without framing them again. It returns 1
		// when something was sent and 0 when the array is missing or empty, so the caller can tell
		// that nothing went out.
		@Override
		public int request(Bundle mBundle) throws RemoteException {
			byte[] data = mBundle.getByteArray("data");
			if (data != null && data.length > 0) {
				clientConnection.sendMessage(data);
				return 1;
			}
			return 0;
		}

		// Marks the link down before the exit request goes out, so checkBeforeConn already reports
		// connected false. The socket itself is closed later, by disConnectIM inside
		// OnUserExitForIosSuccess, once the server confirms.
		@Override
		public void logout() throws RemoteException {
			Logger.w("小米推送成功==退出登录，重置连接状态");
			MyApp.getInstance().setConnected(false);
			clientConnection.sendMessage(SendRequest.UserExitForIos(MyApp
					.getInstance().getAccount().getUserid(),
					TerminalType.TerminalType_Android));
		}

		// With no network it only reports NO_NETWORK. Otherwise it starts a connect when
		// checkBeforeConn allows one. On a live link it sends an extra heartbeat and counts it in
		// receiveFlag, so HeartThread's watchdog treats it as unanswered until OnHeartBeat resets
		// the count.
		@Override
		public void checkSocket() throws RemoteException {
			if (!UtilsHelper.haveInternet()) {
				EventBus.getDefault().post(
						new ConnectStatusEvent(ConnectStatus.NO_NETWORK, null));
				Logger.w("== No network,cancle retry ==");
				return;
			}
			Logger.w("== checkSocket --> checkBeforeConn ==");
			if (checkBeforeConn()) {
				connect();
			}else{
				if(MyApp.getInstance().isConnected()){
					byte[] heartBytes = SendRequest.HeartBeat(MyApp.getInstance().getAccount().getUserid(), HEART_MSG);
					clientConnection.sendMessage(heartBytes);
					// Example: the count is 0 and this send makes it 1. If no OnHeartBeat arrives
					// before HeartThread next wakes, the thread sees a non-zero count and triggers
					// disconnect and reconnect. In this class, connected is set true only after
					// startHeartBeat has created heartThread.
					heartThread.receiveFlag++;
				}
			}
		}
	};

	/**
	 * Registered for CONNECTIVITY_ACTION in onCreate and unregistered in onDestroy.
	 */
	private NetworkReceiver networkReceiver;
	/**
	 * Replaced by a fresh thread on each successful login. stopHeartBeat only clears the loop flag
	 * of the current one.
	 */
	private HeartThread heartThread;

	/**
	 * Called only from OnUserLoginSuccess in this class. A thread cannot be restarted, so each
	 * session gets a new one; the previous thread was stopped by disConnectIM.
	 */
	private void startHeartBeat() {
		heartThread = new HeartThread();
		heartThread.start();
	}

	private final static int VIDEO_NOTIFICATION = 2;
	private final static int FILE_NOTIFICATION = 3;
	/**
	 * One id is shared by chat and pedometer notifications, so each new notification replaces the
	 * last one. OnRevoCationUserMsgSuccess cancels id 1, which is this value, to remove it.
	 */
	public final static int FOREGROUND_NOTIFICATION = 1;
	public static int message = 0;
	/**
	 * LED pattern used when a caller asks for light: this ARGB color, 300 ms on and 1000 ms off.
	 */
	private static final int NOTIFICATION_LED_COLOR = 0xff00ff00;
	private static final int NOTIFICATION_LED_ON_MS = 300;
	private static final int NOTIFICATION_LED_OFF_MS = 1000;

	/**
	 * Only clears the loop flag. A thread inside its 30 s sleep finishes that sleep and then
	 * leaves the loop without sending again or firing the watchdog.
	 */
	private void stopHeartBeat() {
		if (heartThread != null) {
			heartThread.stopBeating();
		}
	}

	/**
	 * Decides whether a new connection may start, testing in order: network (posting NO_NETWORK
	 * when there is none), an attempt in progress or a live link, versionType 5, the logged-out
	 * state, and an empty socket host. It returns true only when all of these pass. It changes no
	 * state, so connect repeats the test under the lock before claiming the attempt.
	 */
	private boolean checkBeforeConn() {
		boolean result = false;
		if (!UtilsHelper.haveInternet()) {
			Logger.w("== checkBeforeConn : no network ==");
			EventBus.getDefault().post(
					new ConnectStatusEvent(ConnectStatus.NO_NETWORK, null));
		} else {
			if (connecting
					|| MyApp.getInstance().isConnected()) {
				Logger.w("== checkBeforeConn : connected ：" + MyApp.getInstance().isConnected()
						+ " connecting : " + connecting);
			} else {
				// The same versionType value also makes openAlarm skip the repeating alarm, so
				// such builds never connect or wake from here.
				if (MyApp.getInstance().getVersionType() == 5) {
					Logger.w("== checkBeforeConn : versionType is 5");
				} else {
					if (MyApp.getInstance().isLoginOut()) {
						Logger.w("== checkBeforeConn :  loginouted");
					} else {
						if (TextUtils.isEmpty(MyApp.getInstance()
								.getSocketHost())) {
							Logger.w("== checkBeforeConn :  host is empty");
						} else {
							result = true;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Runs the attempt on a new thread, so the caller (main thread, binder or EventBus background
	 * thread) never blocks on the socket. The thread first sleeps 500 ms. Callers have already
	 * passed checkBeforeConn once, but only the check inside the synchronized block decides.
	 */
	private void connect() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					Thread.sleep(500);
					Logger.w("== connect --> checkBeforeConn ==");
					boolean start;
					// Checked and set together, so that of two connects arriving at once (network
					// back, alarm) only one starts; any other caller's checkBeforeConn then refuses
					// a second connection. Cleared only by OnUserLoginSuccess or disConnectIM.
					synchronized (AutostartServer.this) {
						start = checkBeforeConn();
						if (start) {
							connecting = true;
						}
					}
					if (start) {

						// Defaults to true when the preference was never written. OnUserKickNotify
						// and OnUserExitForIosSuccess store false, OnUserLoginSuccess stores true,
						// and the DisconnectEvent handler stores the inverse of the logged-out
						// state. The value is passed to BotConnection unchanged.
						boolean isLoginFlag = PreferencesUtils.getBoolean(
								AutostartServer.this, "login_action_self",
								true);
						// Passes this service for both listener parameters, so every decoded
						// server packet comes back into the On... methods of this class.
						clientConnection.connect(
								MyApp.getInstance().getSocketHost(),
								AutostartServer.this, AutostartServer.this,isLoginFlag);
					} else {
						// Check failed with no live link and none being opened: resets all
						// connection state.
						if (!MyApp.getInstance().isConnected() && !connecting) {
							Logger.w("== connect --> disConnectIM ==");
							disConnectIM();
						}
					}
				} catch (Exception e) {
					// Interruption of the sleep or any failure inside connect ends up here and is
					// only logged.
					e.printStackTrace();
					Logger.e(e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Clears both flags first, so the next checkBeforeConn can allow an attempt at once. It then
	 * stops the heartbeat loop and closes the socket. Logout (through OnUserExitForIosSuccess),
	 * kick, account disable, heartbeat timeout, DisconnectEvent and onDestroy all end here.
	 */
	@Override
	public void disConnectIM() {
		connecting = false;
		MyApp.getInstance().setConnected(false);
		stopHeartBeat();
		if (clientConnection != null) {
			clientConnection.close();
		}
	}

	/**
	 * Builds the handler and clientConnection before registering the network receiver or setting
	 * the alarm. It forces connected to false, so checkBeforeConn allows the first attempt in a
	 * fresh process.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		handler = new ServerHandler();
		clientConnection = new BotConnection();
		networkReceiver = new NetworkReceiver();
		this.registerReceiver(networkReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		MyApp.getInstance().setConnected(false);
		openAlarm();
		EventBus.getDefault().register(this);
	}

	/**
	 * Android passes a null intent when it recreates a START_STICKY service after killing it, and
	 * then no attempt is started from here. START_STICKY asks the system to recreate the service
	 * after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.w("== onStartCommand ==");
		if (intent != null) {
			Logger.w("== onStartCommand --> checkBeforeConn ==");
			if (checkBeforeConn()) {
				connect();
			}
		}
		return START_STICKY;
	}

	/**
	 * Unregisters the push SDK and the network receiver, cancels the alarm, leaves EventBus and
	 * disconnects. The cancel works because the PendingIntent is rebuilt with the same action and
	 * request code 0 that openAlarm used, which Android matches as the same alarm.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		PushSDK.getInstance().unRegisterApp();
		if (networkReceiver != null) {
			this.unregisterReceiver(networkReceiver);
		}
		AlarmManager aManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent("AlarmTaskReceiver");
		PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		aManager.cancel(pIntent);

		EventBus.getDefault().unregister(this);
		disConnectIM();
	}

	/**
	 * Schedules a wake-up broadcast with action "AlarmTaskReceiver" every 60 000 ms, starting now,
	 * on wall-clock time. It is skipped for versionType 5. From API 19 on, setRepeating is
	 * inexact, so the system may batch or delay deliveries.
	 */
	private void openAlarm() {
		if (MyApp.getInstance().getVersionType() != 5) {
			Intent intent = new Intent("AlarmTaskReceiver");
			PendingIntent pIntent = PendingIntent.getBroadcast(this, 0,
							intent, 0);
			AlarmManager aManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			aManager.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis(), 60 * 1000, pIntent);
		}
	}

	/**
	 * Only an intent whose action equals this class's fully qualified name gets the binder. Any
	 * other bind receives null, and the client's onServiceConnected is then never called.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return (AutostartServer.class.getName().equals(intent.getAction()) ? mBinder
				: null);
	}

	/**
	 * Clears IMCache's request records and the online-user cache before asking checkBeforeConn, so
	 * the next session starts without them. ServerHandler calls this right after disConnectIM.
	 */
	@Override
	public void reConnect() {
		Logger.w("== reConnect ==");
		clearCache();
		Logger.w("== reConnect --> checkBeforeConn ==");
		if (checkBeforeConn()) {
			connect();
		}
	}

	private void clearCache() {
		Logger.w("== clearCache ==");
		IMCache.getInstance().clearRequest();
		OnlineCache.getInstance().clearOnLineCache();
	}

	/**
	 * Hands the push-project list to EventBus subscribers after the base class has handled it. The
	 * list is printed to stdout as well.
	 */
	public void GetPushProjectList(String szUserID,
			Method.PushProjectInfoList vPushProjectInfoList) {
		super.GetPushProjectList(szUserID, vPushProjectInfoList);
		System.out.println("推送设置的列表=================" + vPushProjectInfoList);
		EventBus.getDefault().post(
				new GetPushListEvent(szUserID, vPushProjectInfoList));
	};

	/**
	 * Success of the push-state change is signalled by an empty SetPushStateSuccessEvent. The ids
	 * and the state value are not forwarded.
	 */
	public void SetPushProjectStateSuccess(String szUserID,
			String szPushProjectID, int iPushState,
			TerminalType eTerminalType) {
		super.SetPushProjectStateSuccess(szUserID, szPushProjectID, iPushState,
				eTerminalType);
		EventBus.getDefault().post(new SetPushStateSuccessEvent());
	};

	/**
	 * Trims the text and cuts it to 50 characters, so a 72-character message shows its first 50 in
	 * both the body and the ticker. The builder starts from DEFAULT_ALL, and the flags then add or
	 * remove the vibrate and sound bits; light sets the custom LED. Tapping the notification opens
	 * LoginActivity. contentText must not be null.
	 */
	public void updateNotification(String title, String contentText,
			boolean vibrate, boolean sound, boolean light) {
		String s = contentText.trim();
		if (s.length() > 50) {
			s = s.substring(0, 50);
		}
		NotificationCompat.Builder ncb = null;
		ncb = new NotificationCompat.Builder(MyApp.getContext());
		ncb.setContentTitle(title);
		ncb.setAutoCancel(true);
		ncb.setSmallIcon(R.drawable.notification_icon_small);
		ncb.setLargeIcon(BitmapFactory.decodeResource(getResources(),
				R.drawable.notification_icon_large));
		ncb.setContentText(s);
		ncb.setDefaults(Notification.DEFAULT_ALL);
		ncb.setTicker(s);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		ncb.setContentIntent(resultPendingIntent);
		Notification notification = ncb.build();
		// These fields are set on the built Notification, after the builder has run, so they
		// override whatever the builder set for lights.
		if (light) {
			notification.ledARGB = NOTIFICATION_LED_COLOR;
			notification.ledOnMS = NOTIFICATION_LED_ON_MS;
			notification.ledOffMS = NOTIFICATION_LED_OFF_MS;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}
		if (vibrate) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		} else {
			notification.defaults &= ~Notification.DEFAULT_VIBRATE;
		}
		if (sound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		} else {
			notification.defaults &= ~Notification.DEFAULT_SOUND;
		}
		NotificationManager notificationManager = (NotificationManager) MyApp
				.getContext().getSystemService(
						Context.NOTIFICATION_SERVICE);
		// Posting under FOREGROUND_NOTIFICATION replaces any earlier chat notification instead of
		// stacking a new one.
		notificationManager.notify(FOREGROUND_NOTIFICATION, notification);
		// Every posted chat notification also wakes the screen through AcquireWakeLock.
		AcquireWakeLock();
	}

	/**
	 * FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired.
	 * ON_AFTER_RELEASE keeps it on for a short while after the release that follows. The 5000 ms
	 * timeout caps how long the lock can be held. This needs the WAKE_LOCK permission.
	 */
	private void AcquireWakeLock() {
		PowerManager m_powerMgr = null;
		PowerManager.WakeLock m_wakeObj = null;
		m_powerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		m_wakeObj = m_powerMgr.newWakeLock(
				PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE, "");
		m_wakeObj.acquire(5000);
		m_wakeObj.release();
	}

	/**
	 * Acts only on devices that DateUtil's device check accepts. It builds a JSON frame with cmd
	 * 1001 and a data object, and sends it as broadcast "zwtx_gear_action" under the extra "msg".
	 * The frame's msgType is the constant 1 and its time is the current clock, not the message
	 * time. JSON errors are swallowed.
	 */
	private void sendToGear(String fromId, String toId, String fromName,
			MessageType msgType, String msgContent) {
		if (DateUtil.isSamsungDevice()) {
			try {
				JSONObject frame = new JSONObject();
				frame.put("cmd", 1001);
				JSONObject data = new JSONObject();
				data.put("fromId", fromId);
				data.put("toId", toId);
				data.put("fromName", fromName);
				data.put("msgType", 1);
				data.put("msgContent", msgContent);
				data.put("time", System.currentTimeMillis());
				frame.put("data", data);

				Intent intent = new Intent("zwtx_gear_action");
				// setPackage limits delivery to receivers inside this app.
				intent.setPackage(getPackageName());
				intent.putExtra("msg", frame.toString());
				sendBroadcast(intent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Answers the UserOnlineList request that OnUserLoginSuccess sends. It fires the group,
	 * meeting and packet requests, empties IMCache's request records and contents, seeds
	 * OnlineCache from the list and posts UserNotifyEvent. It then asks for recent chats, whose
	 * reply in OnGetRecentChatMsgSuccess3 ends the receiving state.
	 */
	public void OnUserOnlineList(UserLogInfoList UserIDList) {
		super.OnUserOnlineList(UserIDList);
		MyApp.getInstance().setToLogin(false);
		String userId = MyApp.getInstance().getAccount().getUserid();
		// 拉取组织
		clientConnection.sendMessage(SendRequest.GroupDataList2(userId));
		// 拉取会议
		clientConnection.sendMessage(SendRequest.MeetingDataList(userId));
		clientConnection.sendMessage(SendRequest.GetUserPacket(userId));

		IMCache.getInstance().clearRequest();
		IMCache.getInstance().clearAll();

		SharedPreferences share = getSharedPreferences("LOGIN_PREFERENCE",
				MODE_PRIVATE);
		share.getString("client_id", "");
		OnlineCache.getInstance().initCache(UserIDList);

		EventBus.getDefault().post(new UserNotifyEvent());

		// 拉取最近联系人
		clientConnection.sendMessage(SendRequest.GetRecentChatMsg3(userId));
		// 拉取上次登录PC、IOS时间
		clientConnection.sendMessage(SendRequest.UserLastLoginTime(userId));
	}

	/**
	 * Stores the kicked flag, blanks the saved password and clears login_action_self. It then sets
	 * loginOut, so checkBeforeConn refuses every later attempt until loginOut is cleared again.
	 * The dialog activity starts only when this app is on top; otherwise nothing is shown. It ends
	 * with disConnectIM.
	 */
	public void OnUserKickNotify() {
		super.OnUserKickNotify();

		SharedPreferences loginshare = MyApp.getContext()
				.getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
		SharedPreferences.Editor editor = loginshare.edit();
		editor.putBoolean("isKick", true);
		editor.putString("pass", "");
		editor.putBoolean("login_action_self", false);
		// commit writes synchronously, so these values are on disk before the link is torn down.
		editor.commit();

		MyApp.getInstance().setLoginOut(true);
		if (isForeground()) {
			Intent intent = new Intent("cn.com.quarelor.ldbook.action.DIALOG");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivity(intent);
		}
		Logger.w("== OnUserKickNotify --> disConnectIM ==");
		disConnectIM();
	};

	/**
	 * Stores the group list in one batch, then asks group views to refresh.
	 */
	public void OnGroupDataList(Method.GroupInfoList vGroupInfoList) {
		super.OnGroupDataList(vGroupInfoList);
		ChannelPojo.groupUpdateBatch(vGroupInfoList);
		EventBus.getDefault().post(new RefershGroupEvent());
	} 

	/**
	 * Compares the package of the top activity in the most recent task with this app's package,
	 * ignoring case. An empty task list counts as background. getRunningTasks is deprecated since
	 * API 21 and on newer versions returns only the caller's own tasks.
	 */
	public boolean isForeground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list.isEmpty())
			return false;
		ComponentName cn = list.get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (currentPackageName.equalsIgnoreCase(getPackageName())) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the accessory alert broadcast: fixed notification id 1, current time, title as main
	 * text, msg as sub text, and this package as launch target. Unlike the five-argument form, it
	 * has no device check and sets no package on the intent.
	 */
	private void sendToGear(String title, String msg) {
		Intent intent = new Intent(
				"com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM");
		intent.putExtra("NOTIFICATION_PACKAGE_NAME", getPackageName());
		// notificationID
		intent.putExtra("NOTIFICATION_ID", 1);
		// timestamp
		intent.putExtra("NOTIFICATION_TIME", System.currentTimeMillis());
		// Main text to be displayed in the standard alert UI
		intent.putExtra("NOTIFICATION_MAIN_TEXT", title);
		// Sub text to be displayed in the standard alert UI
		intent.putExtra("NOTIFICATION_TEXT_MESSAGE", msg);
		// Data which can be passed to the application upon
		// selection of the notification on GEAR
		intent.putExtra("NOTIFICATION_LAUNCH_INTENT", getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * RenameGroupEvent carries success false here and true in OnSetGroupNameSuccess.
	 */
	public void OnSetGroupNameFailed(String szGroupID, String szErrMsg) {
		super.OnSetGroupNameFailed(szGroupID, szErrMsg);
		EventBus.getDefault().post(new RenameGroupEvent(szGroupID, false));
	};

	public void OnDelNoticeMessageByNoticeIDSuccess(String szDstGroupID,
			String szNoticeMsgID) {
		super.OnDelNoticeMessageByNoticeIDSuccess(szDstGroupID, szNoticeMsgID);
	}

	/**
	 * Ignores the own id, so logins on the user's other terminals change nothing. For anyone else
	 * it records the terminal in OnlineCache, broadcasts "im_online_msg", posts NewUserEvent with
	 * a one-item list when IMCache holds no person for that id, and then posts UserOnlineEvent.
	 * szUserID must not be null.
	 */
	public void OnUserOnlineNotify(String szUserID, TerminalType terminalType) {
		super.OnUserOnlineNotify(szUserID, terminalType);

		if (!szUserID.equals(MyApp.getInstance().getAccount().getUserid())) {
			OnlineCache.getInstance().putCache(szUserID, terminalType);
			sendBroadcast(new Intent("im_online_msg"));
			if (!IMCache.getInstance().getPersonsCache().containsKey(szUserID)) {
				List<String> list = new ArrayList<>();
				list.add(szUserID);
				EventBus.getDefault().post(new NewUserEvent(list));
			}
			EventBus.getDefault().post(new UserOnlineEvent(szUserID));
		}
	}

	/**
	 * Unlike the online path, there is no own-id check: any id is removed from OnlineCache and
	 * announced.
	 */
	public void OnUserOfflineNotify(String szUserID) {
		super.OnUserOfflineNotify(szUserID);
		sendBroadcast(new Intent("im_online_msg"));
		OnlineCache.getInstance().removeCache(szUserID);
		EventBus.getDefault().post(new UserOnlineEvent(szUserID));
	}

	/**
	 * Handles a one-to-one message. The acknowledgement is sent before any local work, so an
	 * exception while storing, which is caught and logged at the end, still leaves the message
	 * acknowledged to the server.
	 */
	public void OnUserMessage(final String szDstUserID,
			final String szSrcUserID, MessageType typeMsg, long ulMsgTime,
			String szText, FontInfo fontInfo, String iMsgID) {
		super.OnUserMessage(szDstUserID, szSrcUserID, typeMsg, ulMsgTime,
				szText, fontInfo, iMsgID);
		clientConnection.sendMessage(SendRequest.MsgHasRecved(szDstUserID,
				iMsgID));
		// A text that contains the true_health string is not stored as chat. It only raises the
		// pedometer notification with vibrate, sound and light.
		if (szText.contains(MyApp.getContext().getResources()
				.getString(R.string.true_health))) {
			pedometerNotification(true, true, true, 1);
		} else {
			try {
				MessagePojo dbPojo = MessagePojo.save(szText, typeMsg,
						szDstUserID, szSrcUserID, MyApp.getInstance()
								.getAccount().getCid(), MyApp.getInstance()
								.getAccount().getVid(), ulMsgTime, false,
						iMsgID);
				// save returns the stored row. When its content is empty the rest is skipped: no
				// unread count, no tone, no notification and no event.
				if (!TextUtils.isEmpty(dbPojo.getContent())) {
					PersonPojo dbPerson = new Select().from(PersonPojo.class)
							.where("pid = ? and cid = ? and vid=?", szSrcUserID,
									MyApp.getInstance().getAccount().getCid(),
									MyApp.getInstance().getAccount().getVid())
							.executeSingle();
					// The foreground check decides between the in-app tone and a system
					// notification. In this method one or the other happens, never both.
					boolean isforce = isForeground();
					if (isforce) {
						MediaPlayService.getInstance().playMsg();
					}
					ConversationPojo conversation = new Select()
							.from(ConversationPojo.class)
							.where("pid = ? and tid = ? and cid=?",
									szDstUserID,
									szSrcUserID,
									MyApp.getInstance().getAccount().getCid())
							.executeSingle();
					// Conversation key is pid = recipient, tid = sender, cid = account. A missing
					// row is created in memory with that key before the counters are set.
					if (conversation == null) {
						conversation = new ConversationPojo();
						conversation.setPid(szDstUserID);
						conversation.setTid(szSrcUserID);
						conversation.setCid(MyApp.getInstance().getAccount()
								.getCid());
					}
					// Unread count is reset to 0 while the user has this sender's chat open;
					// otherwise it goes up by one, so 3 becomes 4. The @ flag is always cleared
					// for one-to-one chats.
					if (szSrcUserID.equals(MyApp.getInstance()
							.getCurrentConversationId())) {
						conversation.setIsRead(0);
						conversation.setIsatmsg(0);
					} else {
						conversation.setIsRead(conversation.getIsRead() + 1);
						conversation.setIsatmsg(0);
					}
					conversation.setLastMsg(dbPojo.getContent());
					conversation.update(true, szSrcUserID);
					// In the background the sender name falls back to the tourist string for
					// unknown persons, and the body reads "[name]content". Failures are swallowed,
					// so the event below is still posted.
					if (!isforce) {
						try {
							String string = null;
							if (dbPerson == null) {
								string = MyApp.getContext().getResources()
										.getString(R.string.tourist);
							} else {
								string = dbPerson.getName();
							}

							sendToGear(szSrcUserID, szDstUserID, string,
									typeMsg, dbPojo.getContent());
							updateNotification(string, "[" + string + "]"
									+ dbPojo.getContent(), true, true, true);

						} catch (Exception e) {
						}
					}
					if (dbPerson != null) {
						dbPojo.setIcon(dbPerson.getIcon());
					}
					// The fifth argument is 0 here, 1 in the group handlers and 2 in
					// OnMeetMessage. The person's icon is copied onto the message only when the
					// sender is stored.
					EventBus.getDefault().post(
							new ReceiveMsgEvent(dbPojo, null, conversation
									.getIsRead(), 0, 0, ulMsgTime));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		}
	}

	public void OnUserMessageFailed(String szSrcUserID, String szErrMsg) {
		super.OnUserMessageFailed(szSrcUserID, szErrMsg);
	}

	/**
	 * Cuts the text at the first "#!@$#" and then at the first "$^$", so "hi#!@$#x" becomes "hi".
	 * The acknowledgement uses the own user id rather than the group id. Own messages are
	 * processed only when they are NoticeText; others' messages always are.
	 */
	public void OnGroupMessage(final String szDstGroupID,
			final String szSrcUserID, MessageType typeMsg, long ulMsgTime,
			String szText, FontInfo fontInfo, String iMsgID) {
		super.OnGroupMessage(szDstGroupID, szSrcUserID, typeMsg, ulMsgTime,
				szText, fontInfo, iMsgID);
		if (szText.contains("#!@$#")) {
			szText = szText.substring(0, szText.indexOf("#!@$#"));
		}
		if (szText.contains("$^$")) {
			szText = szText.substring(0, szText.indexOf("$^$"));
		}
		String mUserid = MyApp.getInstance().getAccount().getUserid();
		clientConnection.sendMessage(SendRequest.MsgHasRecved(mUserid, iMsgID));
		if (!mUserid.equals(szSrcUserID)
				|| typeMsg == MessageType.MessageType_NoticeText) {
			MessagePojo dbPojo;
			// Own notices go through saveNotifyMessage with code 9 for NoticeFile and 8 otherwise,
			// stamped with MyApp's current time. Others' messages go through save with the server
			// time.
			if (mUserid.equals(szSrcUserID)) {
				if (typeMsg == MessageType.MessageType_NoticeFile) {
					dbPojo = MessagePojo.saveNotifyMessage(szText, szDstGroupID,
							iMsgID, 9, "", MyApp.getInstance()
									.getCurrentTime());
				} else {
					dbPojo = MessagePojo.saveNotifyMessage(szText, szDstGroupID,
							iMsgID, 8, "", MyApp.getInstance()
									.getCurrentTime());
				}
			} else {
				dbPojo = MessagePojo.save(szText, typeMsg, szSrcUserID,
						szDstGroupID, MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid(), ulMsgTime,
						true, iMsgID);
			}
			if (!TextUtils.isEmpty(dbPojo.getContent())) {
				ChannelPojo channelPojo = new Select()
						.from(ChannelPojo.class).where("cid=?", szDstGroupID)
						.executeSingle();
				boolean isforce = isForeground();
				if (isforce) {
					// The tone plays for groups whose disturb state is 0, or that are not stored.
					if (channelPojo == null || channelPojo.getdisturb() == 0) {
						MediaPlayService.getInstance().playMsg();
					}
				}
				ConversationPojo conversation = new Select()
						.from(ConversationPojo.class)
						.where("pid = ? and tid = ? and cid = ?", MyApp
								.getInstance().getAccount().getUserid(),
								szDstGroupID, MyApp.getInstance().getAccount()
										.getCid()).executeSingle();
				if (conversation == null) {
					conversation = new ConversationPojo();
					conversation.setPid(MyApp.getInstance().getAccount()
							.getUserid());
					conversation.setTid(szDstGroupID);
					conversation.setCid(MyApp.getInstance().getAccount()
							.getCid());
				}
				// Same unread rule as OnUserMessage, keyed by the group id: reset while the group
				// chat is open, otherwise incremented. The @ flag is always cleared here.
				if (szDstGroupID.equals(MyApp.getInstance()
						.getCurrentConversationId())) {
					conversation.setIsRead(0);
					conversation.setIsatmsg(0);
				} else {
					conversation.setIsRead(conversation.getIsRead() + 1);
					conversation.setIsatmsg(0);
				}

				// senderId holds a display name, not an id: the person's stored name, or the
				// unknown string.
				String senderId = null;
				String message = "$^$" + szSrcUserID + "$^$";
				// 加$^$szSrcUserID$^$开头是用来在会话列表显示名字，正常只显示消息
				message = message + dbPojo.getContent();
				conversation.setLastMsg(message);
				conversation.setcType(1);
				conversation.update(true, conversation.getTid());

				PersonPojo dbPerson = new Select().from(PersonPojo.class)
						.where("pid = ? and cid = ? and vid=?", szSrcUserID,
								MyApp.getInstance().getAccount().getCid(),
								MyApp.getInstance().getAccount().getVid())
						.executeSingle();
				if (dbPerson == null) {
					senderId = MyApp.getContext().getResources()
							.getString(R.string.unknown);
				} else {
					senderId = dbPerson.getName();
				}
				// The background notification body reads "name (group) :content", e.g. "Ann
				// (Sales) :hi". The gear broadcast gets the group name as sender name and the
				// person's name as content.
				if (!isforce) {
					try {
						String gruopName = null;
						if (channelPojo == null) {
							gruopName = MyApp.getContext().getResources()
									.getString(R.string.unknown);
						} else {
							gruopName = channelPojo.getChannelName();
						}
						updateNotification(getResources().getString(
								R.string.push_title),
								senderId+ String.format(" (%s) :", gruopName) + dbPojo.getContent(), true, true,
								true);
						sendToGear(szSrcUserID, szDstGroupID, gruopName,
								typeMsg, senderId);
					} catch (Exception e) {
					}
				}
				// Only the event copy gets "name:content". The notification above used the content
				// without the prefix.
				dbPojo.setContent(senderId + ":" + dbPojo.getContent());
				if (channelPojo != null) {
					dbPojo.setIcon(channelPojo.getIcon());
				}
				// A group that is not stored appears under the unknown string in the event, and
				// its message carries no icon.
				EventBus.getDefault().post(
						new ReceiveMsgEvent(dbPojo, channelPojo == null ? getString(R.string.unknown) : channelPojo.getChannelName(),
								conversation.getIsRead(), 0, 1, ulMsgTime));
			}
		}
	};

	public void OnGroupMessageFailed(String szSrcUserID, String szErrMsg) {
		super.OnGroupMessageFailed(szSrcUserID, szErrMsg);
	}

	public void OnNoticeMessageSuccess(String szDstGroupID,
			String szSrcUserID, MessageType typeMsg, String szTitle,
			String szText, String szImgUrl, FontInfo fontInfo, String szNoticeID) {
		super.OnNoticeMessageSuccess(szDstGroupID, szSrcUserID, typeMsg,
				szTitle, szText, szImgUrl, fontInfo, szNoticeID);
		sendBroadcast(new Intent("zwtx_action_send_notice_success"));
	};

	public void OnNoticeMessageFailed(String szSrcUserID, String szGroupID,
			int errCode, String szErrMsg) {
		super.OnNoticeMessageFailed(szSrcUserID, szGroupID, errCode, szErrMsg);
		sendBroadcast(new Intent("zwtx_action_send_notice_failed"));
	}

	public void OnDelNoticeMessageByNoticeIDFailed(String szSrcUserID,
			String szGroupID, int errCode, String szErrMsg) {
		super.OnDelNoticeMessageByNoticeIDFailed(szSrcUserID, szGroupID,
				errCode, szErrMsg);
	}

	public void OnGroupInfoWithMobileFailed(String szSrcUserID, String szErrMsg) {
		super.OnGroupInfoWithMobileFailed(szSrcUserID, szErrMsg);
	}

	/**
	 * The title of the first notice goes out as GroupNotifyEvent. NewNotifyMsgEvent is posted only
	 * for page numbers below 1, so page 0 sends both it and NotifyMsgEvent, while page 2 sends
	 * only NotifyMsgEvent.
	 */
	public void OnGetNoticeMessageByGroupIDSuccess(String szSrcUserID,
			String szGroupID, int iPageNum, int iTotalMsgNum,
			NoticeMsgInfoList vNoticeMsgInfoList) {
		super.OnGetNoticeMessageByGroupIDSuccess(szSrcUserID, szGroupID,
				iPageNum, iTotalMsgNum, vNoticeMsgInfoList);
		if (vNoticeMsgInfoList.size() > 0) {
			NoticeMsgInfo noticeInfo = vNoticeMsgInfoList.get(0);
			String title = noticeInfo.szTitle;
			EventBus.getDefault().post(new GroupNotifyEvent(title));
		}
		if (iPageNum < 1) {
			EventBus.getDefault().post(
					new NewNotifyMsgEvent(iPageNum, iTotalMsgNum, szGroupID,
							vNoticeMsgInfoList));
		}
		System.out.println("刷新的第几页===============" + iPageNum);
		EventBus.getDefault().post(
				new NotifyMsgEvent(iPageNum, iTotalMsgNum, szGroupID,
						vNoticeMsgInfoList));
	}

	/**
	 * Every user notify raises the pedometer notification with all effects on, under the shared
	 * notification id.
	 */
	public void OnUserNotify(String szUserID, String szMsg) {
		super.OnUserNotify(szUserID, szMsg);
		pedometerNotification(true, true, true, 1);
	};

	/**
	 * Same layout as updateNotification but with a fixed app-name title and pedometer text, and no
	 * wake lock. For FOREGROUND_NOTIFICATION the tap opens PedometerMainActivity with extra
	 * notifiIntent true, with LoginActivity's parent stack behind it. FLAG_CANCEL_CURRENT replaces
	 * any earlier pending intent with request code 0. It always posts under
	 * FOREGROUND_NOTIFICATION, whatever id is passed.
	 */
	public void pedometerNotification(boolean vibrate, boolean sound,
			boolean light, int notificationId) {
		NotificationCompat.Builder ncb = null;
		ncb = new NotificationCompat.Builder(MyApp.getContext());
		ncb.setContentTitle(MyApp.getContext().getResources()
				.getString(cn.com.quarelor.oa.R.string.app_name));
		ncb.setAutoCancel(true);
		ncb.setSmallIcon(R.drawable.notification_icon_small);
		ncb.setLargeIcon(BitmapFactory.decodeResource(getResources(),
				R.drawable.notification_icon_large));
		ncb.setContentText(MyApp.getContext().getResources()
				.getString(R.string.true_health_pedometer));
		ncb.setDefaults(Notification.DEFAULT_ALL);
		ncb.setTicker(MyApp.getContext().getResources()
				.getString(R.string.true_health_pedometer));
		Intent notifyIntent = null;
		if (notificationId == FOREGROUND_NOTIFICATION) {
			notifyIntent = new Intent(MyApp.getContext(),
					PedometerMainActivity.class);
			notifyIntent.putExtra("notifiIntent", true);
		}
		TaskStackBuilder stackBuilder = TaskStackBuilder
				.create(MyApp.getContext());
		stackBuilder.addParentStack(LoginActivity.class);
		stackBuilder.addNextIntent(notifyIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_CANCEL_CURRENT);
		ncb.setContentIntent(resultPendingIntent);
		Notification notification = ncb.build();
		if (light) {
			notification.ledARGB = NOTIFICATION_LED_COLOR;
			notification.ledOnMS = NOTIFICATION_LED_ON_MS;
			notification.ledOffMS = NOTIFICATION_LED_OFF_MS;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}
		if (vibrate) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		} else {
			notification.defaults &= ~Notification.DEFAULT_VIBRATE;
		}
		if (sound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		} else {
			notification.defaults &= ~Notification.DEFAULT_SOUND;
		}
		NotificationManager notificationManager = (NotificationManager) MyApp
				.getContext().getSystemService(
						Context.NOTIFICATION_SERVICE);
		notificationManager.notify(FOREGROUND_NOTIFICATION, notification);
	}

	public void OnGetNoticeMessageByGroupIDFailed(String szSrcUserID,
			String szErrMsg) {
		super.OnGetNoticeMessageByGroupIDFailed(szSrcUserID, szErrMsg);
	}

	/**
	 * Any heartbeat reply resets the unanswered count to 0, so HeartThread's next wake sends again
	 * instead of firing the watchdog.
	 */
	public void OnHeartBeat(String szUserID, String szHeartMsg) {
		super.OnHeartBeat(szUserID, szHeartMsg);
		heartThread.receiveFlag = 0;
	}

	/**
	 * Setting and removing an admin share ManagerGroupEvent. The boolean is true here and false in
	 * OnRemoveGroupAdminSuccess, and both follow it with RequestEvent.
	 */
	public void OnSetGroupAdminSuccess(String szCreaterID, String szGroupID,
			String szAdminUserID) {
		super.OnSetGroupAdminSuccess(szCreaterID, szGroupID, szAdminUserID);
		boolean setFlag = true;
		EventBus.getDefault().post(
				new ManagerGroupEvent(szCreaterID, szGroupID, szAdminUserID,
						setFlag));
		EventBus.getDefault().post(new RequestEvent());
	}

	public void OnSetGroupAdminFailed(String szCreaterID, String szErrMsg) {
		super.OnSetGroupAdminFailed(szCreaterID, szErrMsg);
	};

	public void OnRemoveGroupAdminSuccess(String szCreaterID, String szGroupID,
			String szAdminUserID) {
		super.OnRemoveGroupAdminSuccess(szCreaterID, szGroupID, szAdminUserID);
		boolean setFlag = false;
		EventBus.getDefault().post(
				new ManagerGroupEvent(szCreaterID, szGroupID, szAdminUserID,
						setFlag));
		EventBus.getDefault().post(new RequestEvent());
	}

	public void OnRemoveGroupAdminFailed(String szCreaterID, String szErrMsg) {
		super.OnRemoveGroupAdminFailed(szCreaterID, szErrMsg);
	}

	public void OnAddGroupMemberFailed(String szSrcUserID, String szErrMsg) {
		super.OnAddGroupMemberFailed(szSrcUserID, szErrMsg);
	}

	/**
	 * Looks for the own id in the removed list. If found, it shows a toast on the main thread,
	 * deletes the group's channel, conversation and message rows in one transaction, broadcasts
	 * "im_receive_msg" with finish and "video_finish" with the group id, and stops scanning. The
	 * channel is read before the delete so the toast can still show its name.
	 */
	public void OnDelGroupMemberSuccess(String szSrcUserID,
			final String szGroupID, StrList szDeltedUserList) {
		super.OnDelGroupMemberSuccess(szSrcUserID, szGroupID, szDeltedUserList);
		final String szSrcUserID_F = szSrcUserID;
		final String mId = MyApp.getInstance().getAccount().getUserid();
		boolean deleteSelf = false;
		ChannelPojo channelPojo = new Select().from(ChannelPojo.class)
				.where("cid=?", szGroupID).executeSingle();
		final ChannelPojo channelPojo_f = channelPojo;
		SQLiteDatabase db = Cache.openDatabase();
		db.beginTransaction();
		for (int i = 0; i < szDeltedUserList.size(); ++i) {
			final String uid = szDeltedUserList.get(i);
			if (mId.equals(uid)) {
				handler.post(new Runnable() {
					public void run() {
						String title;
						if (channelPojo_f == null) {
							title = "";
						} else {
							title = channelPojo_f.getChannelName();
						}
						System.out.println("title is :" + title
								+ "channelPojo===" + channelPojo_f);
						String msg;
						// The existed wording is used when the remover is the removed own id, and
						// the manager_by wording otherwise. The group name fills "%s", or "" when
						// the group was not stored.
						if (szSrcUserID_F.equals(uid)) {
							msg = MyApp
									.getContext()
									.getResources()
									.getString(R.string.existed)
									+ "[%s]"
									+ MyApp.getContext().getResources()
											.getString(R.string.groups) + "！";
						} else {
							msg = MyApp
									.getContext()
									.getResources()
									.getString(R.string.manager_by)
									+ "[%s]"
									+ MyApp.getContext().getResources()
											.getString(R.string.group_remove);
						}
						Toast.makeText(getApplicationContext(),
								String.format(msg, title), Toast.LENGTH_SHORT)
								.show();
					}
				});
				db.delete("channel", "cid=?",
						new String[] { szGroupID });
				db.delete("conversation", "pid=? and tid=?",
						new String[] { String.valueOf(mId), szGroupID });
				db.delete("message", "talker=?",
						new String[] { szGroupID });
				deleteSelf = true;
				Intent intent = new Intent("im_receive_msg");
				intent.putExtra("finish", true);
				MyApp.getContext().sendBroadcast(intent);
				Intent mIntent = new Intent("video_finish");
				mIntent.putExtra("groupid", szGroupID);
				MyApp.getContext().sendBroadcast(mIntent);
				break;
			}
		}
		// The transaction is marked successful on every path. With no own id in the list it
		// commits no change.
		db.setTransactionSuccessful();
		db.endTransaction();

		// These events go out whether or not the own user was removed. RequestEvent is skipped
		// when the user removed themselves, because the group is gone locally.
		EventBus.getDefault().post(new DelGroupMumberSuccessEvent(szGroupID));
		EventBus.getDefault().post(new RefershGroupEvent(szGroupID));
		EventBus.getDefault().post(
				new DeleteSelfGroupEvent(szGroupID, deleteSelf));
		EventBus.getDefault().post(new GroupListEvent());
		if (!deleteSelf) {
			EventBus.getDefault().post(new RequestEvent());
		}
		EventBus.getDefault().post(
				new DeleteGroupHeadEvent(szGroupID, szDeltedUserList));
	}

	/**
	 * Stores the group with closed 1 and owner id set to the current user, then fills the group
	 * and nickname caches. CreateGroupSuccessEvent goes only to the creator; the refresh, list and
	 * head-image events go out for any creator.
	 */
	public void OnCreateGroupSuccess(String szCreaterID, String szGroupID,
			String szGroupName, StrList szMemberList) {
		super.OnCreateGroupSuccess(szCreaterID, szGroupID, szGroupName,
				szMemberList);
		ChannelPojo cpojo = new ChannelPojo();
		cpojo.setChannelId(szGroupID);
		cpojo.setChannelName(szGroupName);
		cpojo.setCreateId(szCreaterID);
		cpojo.setClosed(1);
		cpojo.setmId(MyApp.getInstance().getAccount().getUserid());
		cpojo.save();
		IMCache.getInstance().addGroupCache(szGroupID, cpojo);
		IMCache.getInstance().getNickNameCache().put(szGroupID, szGroupName);
		if (szCreaterID.equals(MyApp.getInstance().getAccount().getUserid())) {
			EventBus.getDefault().post(new CreateGroupSuccessEvent(cpojo));
		}
		EventBus.getDefault().post(
				new RefershGroupEvent(szGroupID, szGroupName));
		EventBus.getDefault().post(new GroupListEvent());
		EventBus.getDefault().post(
				new GroupHeadImageEvent(szGroupID, szMemberList));
	}

	public void OnGetRecentChatMsgSuccess(String szSrcUserID,
			UserRecentChatInfoList vUserRecentChatInfoList) {
		super.OnGetRecentChatMsgSuccess(szSrcUserID, vUserRecentChatInfoList);
	}

	public void OnCreateGroupFailed(String szCreaterID, String szErrMsg) {
		super.OnCreateGroupFailed(szCreaterID, szErrMsg);
		EventBus.getDefault().post(new CreateGroupFailedEvent());
	}

	/**
	 * The group row is read before the deletes below, so the toast runnable, which runs later on
	 * the main thread, still has the name.
	 */
	public void OnDismissGroupSuccess(String szCreaterID, final String szGroupID) {
		super.OnDismissGroupSuccess(szCreaterID, szGroupID);
		final ChannelPojo channelPojo = new Select().from(ChannelPojo.class)
				.where("cid=?", szGroupID).executeSingle();
		handler.post(new Runnable() {
			public void run() {
				String gruopName = channelPojo == null ? "" : channelPojo
						.getChannelName();
				String msg = "["
						+ "%s]"
						+ MyApp.getContext().getResources()
								.getString(R.string.group_dissolved);
				Toast.makeText(getApplicationContext(),
						String.format(msg, gruopName), Toast.LENGTH_SHORT)
						.show();
			}
		});
		// Deletes the group row, this account's conversation with it, and every stored message
		// whose talker is the group.
		new Delete().from(ChannelPojo.class).where("cid=?", szGroupID)
				.execute();
		new Delete()
				.from(ConversationPojo.class)
				.where("pid=? and tid=? and cid=?",
						MyApp.getInstance().getAccount().getUserid(), szGroupID,
						MyApp.getInstance().getAccount().getCid()).execute();
		new Delete().from(MessagePojo.class).where("talker=?", szGroupID)
				.execute();
		EventBus.getDefault().post(new RefershGroupEvent());
		EventBus.getDefault().post(new DeleteSelfGroupEvent(szGroupID, true));
		EventBus.getDefault().post(new GroupListEvent());
	};

	public void OnDelGroupMemberFailed(String szSrcUserID, String szErrMsg) {
		super.OnDelGroupMemberFailed(szSrcUserID, szErrMsg);
	}

	public void OnDismissGroupFailed(String szCreaterID, String szErrMsg) {
		super.OnDismissGroupFailed(szCreaterID, szErrMsg);
	}

	/**
	 * The server confirmed the exit request sent by the binder's logout. The link is torn down
	 * first, then login_action_self is stored as false.
	 */
	public void OnUserExitForIosSuccess(String szSrcUserID) {
		super.OnUserExitForIosSuccess(szSrcUserID);
		Logger.w("== OnUserExitForIosSuccess --> disConnectIM ==");
		disConnectIM();
		SharedPreferences loginshare = MyApp.getContext()
				.getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
		loginshare.edit().putBoolean("login_action_self", false).commit();
	};

	public void OnUserExitForIosFailed(String szCreaterID, String szErrMsg) {
		super.OnUserExitForIosFailed(szCreaterID, szErrMsg);
	}

	/**
	 * The server acknowledged an own message, so MessageTracker stops tracking that id. The group
	 * and device variants do the same; the multi variant does not.
	 */
	public void OnServHasRecvMsg(String szSrcUserID, String iMsgID,
			long ulMsgTime) {
		super.OnServHasRecvMsg(szSrcUserID, iMsgID, ulMsgTime);
		MessageTracker.getInstance().removeTrack(iMsgID);
	}

	public void OnServHasRecvGroupMsg(String szSrcUserID, String iMsgID,
			long ulMsgTime) {
		super.OnServHasRecvGroupMsg(szSrcUserID, iMsgID, ulMsgTime);
		MessageTracker.getInstance().removeTrack(iMsgID);
	}

	public void OnServHasRecvMultiMsg(String szSrcUserID, String iMsgID,
			long ulMsgTime) {
		super.OnServHasRecvMultiMsg(szSrcUserID, iMsgID, ulMsgTime);
	}

	/**
	 * Static slot set from outside. While it is null, the media callbacks below are dropped.
	 */
	public static MediaListener mediaCallback;

	public void OnRefuseVideoSuccess(String szSrcUserID, String szDstUserID,
			String strReserved) {
		super.OnRefuseVideoSuccess(szSrcUserID, szDstUserID, strReserved);
		if (mediaCallback != null) {
			mediaCallback.rejectChat(strReserved);
		}
	}

	public void OnRefuseVideoFailed(String szSrcUserID, String szErrMsg) {
		super.OnRefuseVideoFailed(szSrcUserID, szErrMsg);
	}

	public void OnMobileGetRoleInGroupSuccess(String szSrcUserID,
			String szGroupID, GroupRole eRole) {
		super.OnMobileGetRoleInGroupSuccess(szSrcUserID, szGroupID, eRole);
		EventBus.getDefault().post(new GetRoleSuccessEvent(eRole));
	};

	public void OnMobileGetRoleInGroupFailed(String szSrcUserID, String szErrMsg) {
		super.OnMobileGetRoleInGroupFailed(szSrcUserID, szErrMsg);
		EventBus.getDefault().post(new GetRoleFailedEvent());
	}

	public void OnCreateMeetingFailed(String szUserID, String szErrMsg) {
		super.OnCreateMeetingFailed(szUserID, szErrMsg);
		EventBus.getDefault().post(
				new MeetingFailEvent(szErrMsg, "creatmeetingfail"));
	}

	public void OnAddMeetingMemberFailed(String szSrcUserID, String szErrMsg) {
		super.OnAddMeetingMemberFailed(szSrcUserID, szErrMsg);

		EventBus.getDefault().post(
				new MeetingFailEvent(szErrMsg, "addmeetingfailed"));
	}

	/**
	 * A stored meeting keeps its member ids in three comma-separated strings. Each string is
	 * loaded into a map, the removed ids are taken out, and the strings are rebuilt with mapToId.
	 * Local entries are keyed by the part after the first "-", so "x-42" is removed by id 42.
	 * Unknown meetings are ignored.
	 */
	public void OnDelMeetingMemberSuccess(String szSrcUserID,
			final String szMeetingID, StrList szDeltedUserList) {
		super.OnDelMeetingMemberSuccess(szSrcUserID, szMeetingID,
				szDeltedUserList);
		MeetingPojo meetingPojo = new Select().from(MeetingPojo.class)
				.where("meetingId=?", szMeetingID).executeSingle();
		String myId = MyApp.getInstance().getAccount().getUserid();
		boolean isMe = false;
		if (meetingPojo != null) {
			Map<String, String> remoteMap = new HashMap<String, String>();
			Map<String, String> tmpMap = new HashMap<String, String>();
			Map<String, String> locanMap = new HashMap<String, String>();
			if (!TextUtils.isEmpty(meetingPojo.getEmployeeIDs())) {
				String[] employees = meetingPojo.getEmployeeIDs().split(",");
				for (int i = 0; i < employees.length; ++i) {
					if (!TextUtils.isEmpty(employees[i])) {
						remoteMap.put(employees[i], employees[i]);
					}
				}
			}
			if (!TextUtils.isEmpty(meetingPojo.getContactsIDs())) {
				String[] tmps = meetingPojo.getContactsIDs().split(",");
				for (int i = 0; i < tmps.length; ++i) {
					if (!TextUtils.isEmpty(tmps[i])) {
						tmpMap.put(tmps[i], tmps[i]);
					}
				}
			}
			if (!TextUtils.isEmpty(meetingPojo.getLocalIDs())) {
				String[] locals = meetingPojo.getLocalIDs().split(",");
				for (int i = 0; i < locals.length; ++i) {
					if (!TextUtils.isEmpty(locals[i])) {
						locanMap.put(locals[i].split("-")[1], locals[i]);
					}
				}
			}

			for (int i = 0; i < szDeltedUserList.size(); ++i) {
				String id = szDeltedUserList.get(i);
				if (id.equals(myId)) {
					isMe = true;
				}
				remoteMap.remove(id);
				tmpMap.remove(id);
				locanMap.remove(id);
			}

			meetingPojo.setEmployeeIDs(mapToId(remoteMap));
			meetingPojo.setContactsIDs(mapToId(tmpMap));
			meetingPojo.setLocalIDs(mapToId(locanMap));
			meetingPojo.save();
			// The event is posted with the first removed id. isMe tells listeners whether the own
			// user was among those removed.
			EventBus.getDefault().post(
					new DelMeetingMemberEvent(meetingPojo, isMe, szDeltedUserList.get(0)));
			final String title = meetingPojo.getMeetingName();
			// When the own user was removed, the meeting, its conversation and the own messages in
			// it are deleted. The finish, video_finish and refersh_meeting broadcasts and
			// RefershMeetingEvent follow, and a main-thread toast shows the meeting name with
			// meet_dissolved.
			if (isMe) {
				new Delete().from(MeetingPojo.class).where("meetingId=?", szMeetingID).execute();
				new Delete().from(ConversationPojo.class).where("tid=? and pid=?", szMeetingID, myId).execute();
				new Delete().from(MessagePojo.class).where("talker=? and sender=?", szMeetingID, myId).execute();
				Intent	 intent = new Intent("im_receive_msg");
				intent.putExtra("finish", true);
				MyApp.getContext().sendBroadcast(intent);
				Intent mIntent = new Intent("video_finish");
				mIntent.putExtra("groupid", szMeetingID);
				MyApp.getContext().sendBroadcast(mIntent);
				Intent intent3 = new Intent("refersh_meeting");
				sendBroadcast(intent3);
				EventBus.getDefault()
						.post(new RefershMeetingEvent(szMeetingID));
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								title
										+ MyApp.getContext().getResources()
												.getString(R.string.meet_dissolved), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	/**
	 * Joins the values, each followed by a comma: {a, b} gives "a,b," and an empty map gives "".
	 * Order follows HashMap iteration, not the original string order.
	 */
	private String mapToId(Map<String, String> map) {
		String ids = "";
		for (String value : map.values()) {
			ids += value + ",";
		}
		return ids;
	}

	public void OnDelMeetingMemberFailed(String szSrcUserID, String szErrMsg) {
		super.OnDelMeetingMemberFailed(szSrcUserID, szErrMsg);
	}

	public void OnEndMeetingFailed(String szCreaterID, String szErrMsg) {
		super.OnEndMeetingFailed(szCreaterID, szErrMsg);
		EventBus.getDefault().post(
				new MeetingFailEvent(szErrMsg, "endmeetingfail"));
	}

	/**
	 * Removes the meeting row, its cache entry and every conversation of type 2 with this tid.
	 * DismissMeetingevent and the "del" broadcast go out only when this meeting is the current
	 * conversation.
	 */
	public void OnDismissMeetingSuccess(String szCreaterID,
			final String szMeetingID) {
		super.OnDismissMeetingSuccess(szCreaterID, szMeetingID);
		new Delete().from(MeetingPojo.class).where("meetingId=?", szMeetingID)
				.execute();
		IMCache.getInstance().removeMeetingCache(szMeetingID);
		new Delete().from(ConversationPojo.class)
				.where("conversation_type=? and tid=?", 2, szMeetingID)
				.execute();
		if (szMeetingID.equals(MyApp.getInstance().getCurrentConversationId())) {
			EventBus.getDefault().post(new DismissMeetingevent());
		}
		if (szMeetingID.equals(MyApp.getInstance().getCurrentConversationId())) {
			Intent intent = new Intent("zwtx_action_refersh_meeting_detail");
			intent.putExtra("model", "del");
			sendBroadcast(intent);
		}
		Intent intent = new Intent("refersh_meeting");
		sendBroadcast(intent);
		EventBus.getDefault().post(new RefershMeetingEvent(szMeetingID));
	};

	public void OnDismissMeetingFailed(String szCreaterID, String szErrMsg) {
		super.OnDismissMeetingFailed(szCreaterID, szErrMsg);
	}

	/**
	 * A non-empty list is stored in one batch. An empty list deletes every meeting row owned by
	 * the current user.
	 */
	public void OnMeetingDataList(MeetingInfoList vMeetingInfoList) {
		super.OnMeetingDataList(vMeetingInfoList);
		if (vMeetingInfoList.size() > 0) {
			MeetingPojo.groupUpdateBatch(vMeetingInfoList);
		} else {
			new Delete()
					.from(MeetingPojo.class)
					.where("mId=?",
							MyApp.getInstance().getAccount().getUserid())
					.execute();
		}
	}

	public void OnNewNoticeMessageSuccess(String szDstGroupID,
			String szSrcUserID, MessageType typeMsg, String szTitle,
			String szText, String szImgUrl, FontInfo fontInfo, String szNoticeID) {
		super.OnNewNoticeMessageSuccess(szDstGroupID, szSrcUserID, typeMsg,
				szTitle, szText, szImgUrl, fontInfo, szNoticeID);
	}

	/**
	 * The status is 1 while the state is Meeting_Doing and 0 otherwise, mirrored in OnlineCache.
	 * The attachment list is cached even when the meeting is not stored, and the refresh broadcast
	 * goes out only for the current conversation.
	 */
	public void OnGetMeetingDetailInfo(String szSrcUserID, String szMeetingID,
			AttachFileList szFileList, MeetingState szState, long ulStartTime,
			long ulEndTime, String szMeetingTitle, String szConclusion) {
		super.OnGetMeetingDetailInfo(szSrcUserID, szMeetingID, szFileList,
				szState, ulStartTime, ulEndTime, szMeetingTitle, szConclusion);
		MeetingPojo meetingPojo = new Select().from(MeetingPojo.class)
				.where("meetingId=?", szMeetingID).executeSingle();
		if (meetingPojo != null) {
			meetingPojo.setComment(szConclusion);
			if (szState == MeetingState.Meeting_Doing) {
				meetingPojo.setStatus(1);
				OnlineCache.getInstance().putMeeting(szMeetingID);
			} else {
				meetingPojo.setStatus(0);
				OnlineCache.getInstance().removeMeeting(szMeetingID);
			}
			meetingPojo.save();
		}
		IMCache.getInstance().addMeetingDetail(szMeetingID, szFileList);
		if (szMeetingID.equals(MyApp.getInstance().getCurrentConversationId())) {
			Intent intent = new Intent("zwtx_action_refersh_meeting_detail");
			intent.putExtra("model", "detail");
			intent.putExtra("refersh", true);
			sendBroadcast(intent);
		}
	};

	public void OnGetMeetingDetailInfoFailed(String szSrcUserID, String szErrMsg) {
		super.OnGetMeetingDetailInfoFailed(szSrcUserID, szErrMsg);
	}

	public void OnUpFileFinishInMeetSuccess(String szMeetingID,
			AttachFile stAttachFile) {
		super.OnUpFileFinishInMeetSuccess(szMeetingID, stAttachFile);
		IMCache.getInstance().addMeetingDetail(szMeetingID, stAttachFile);
		Intent intent = new Intent("zwtx_action_refersh_meeting_detail");
		intent.putExtra("model", "detail");
		sendBroadcast(intent);
	};

	public void OnUpFileFinishInMeetFailed(String szSrcUserID, String szErrMsg) {
		super.OnUpFileFinishInMeetFailed(szSrcUserID, szErrMsg);
	}

	/**
	 * Always acknowledges with the own id and stores the message, even when the sender is the own
	 * user. The conversation is keyed by own id, meeting id and account, with type 2.
	 */
	public void OnMeetMessage(String szDstMeetID, final String szSrcUserID,
			MessageType typeMsg, long ulMsgTime, String szText,
			FontInfo fontInfo, String iMsgID) {
		super.OnMeetMessage(szDstMeetID, szSrcUserID, typeMsg, ulMsgTime,
				szText, fontInfo, iMsgID);
		String userid = MyApp.getInstance().getAccount().getUserid();
		clientConnection.sendMessage(SendRequest.MsgHasRecved(userid, iMsgID));
		MessagePojo dbPojo = MessagePojo.save(szText, typeMsg, szSrcUserID,
				szDstMeetID, MyApp.getInstance().getAccount().getCid(),
				MyApp.getInstance().getAccount().getVid(), ulMsgTime, true,
				iMsgID);
		if (!TextUtils.isEmpty(dbPojo.getContent())) {
			boolean isforce = isForeground();
			if (isforce) {
				MediaPlayService.getInstance().playMsg();
			}
			ConversationPojo conversation = new Select()
					.from(ConversationPojo.class)
					.where("pid = ? and tid = ? and cid = ?",
							MyApp.getInstance().getAccount().getUserid(),
							szDstMeetID, MyApp.getInstance().getAccount()
									.getCid()).executeSingle();
			if (conversation == null) {
				conversation = new ConversationPojo();
				conversation.setPid(MyApp.getInstance().getAccount()
						.getUserid());
				conversation.setTid(szDstMeetID);
				conversation.setCid(MyApp.getInstance().getAccount().getCid());
			}
			if (szDstMeetID.equals(MyApp.getInstance()
					.getCurrentConversationId())) {
				conversation.setIsRead(0);
				conversation.setIsatmsg(0);
			} else {
				conversation.setIsRead(conversation.getIsRead() + 1);
				conversation.setIsatmsg(0);
			}

			String senderId = null;
			String message = "";
			// For text starting with the marker, the stored content is split on the marker
			// pattern. Exactly three parts give a last message "[part1]part2"; anything else
			// leaves it "". In this case the stored content stays unchanged and senderId stays
			// null.
			if (szText.startsWith("$^$")) {
				String[] array = dbPojo.getContent().split("\\u0024\\u005E\\u0024");
				if (array.length == 3) {
					message = "[" + array[1] + "]" + array[2];
				}
				conversation.setLastMsg(message);
				conversation.setcType(2);
				conversation.update(true, conversation.getTid());
			} else {
				// Otherwise the last message is "$^$id$^$content", as in the group path. The event
				// copy becomes "Name:content", or the uknown_ii string followed directly by the
				// content when the person is not stored.
				message = "$^$" + szSrcUserID + "$^$";
				message = message + dbPojo.getContent();
				conversation.setLastMsg(message);
				conversation.setcType(2);
				conversation.update(true, conversation.getTid());
				PersonPojo dbPerson = new Select().from(PersonPojo.class)
						.where("pid = ? and cid = ? and vid=?", szSrcUserID,
								MyApp.getInstance().getAccount().getCid(),
								MyApp.getInstance().getAccount().getVid())
						.executeSingle();
				if (dbPerson == null) {
					senderId = MyApp.getContext().getResources()
							.getString(R.string.uknown_ii);
				} else {
					senderId = dbPerson.getName() + ":";
				}
				message = senderId + dbPojo.getContent();
				dbPojo.setContent(message);
			}
			// The background notification is titled with the meeting name, or uknown if it is not
			// stored. Its body is message, which in the marker case is the bracketed form or "".
			if (!isforce) {
				try {
					MeetingPojo MeetingPojo = new Select()
							.from(MeetingPojo.class).where("meetingId=?",
									szDstMeetID).executeSingle();
					String gruopName = null;
					if (MeetingPojo == null) {
						gruopName = MyApp.getContext().getResources()
								.getString(R.string.uknown);
					} else {
						gruopName = MeetingPojo.getMeetingName();
					}
					updateNotification(gruopName, message, true, true, true);
					sendToGear(szSrcUserID, szDstMeetID, gruopName, typeMsg,
							message);
				} catch (Exception e) {
				}
			}
			// The meeting is queried again for the event name, so a missing meeting shows the
			// unknown string here and the uknown string above.
			MeetingPojo channelPojo = new Select().from(MeetingPojo.class)
					.where("meetingId=?", szDstMeetID).executeSingle();
			EventBus.getDefault().post(
					new ReceiveMsgEvent(dbPojo, channelPojo == null ? getString(R.string.unknown) : channelPojo.getMeetingName(),
							conversation.getIsRead(), 0, 2, ulMsgTime));

		}
	}

	public void OnMeetMsgFailed(String szSrcUserID, String szErrMsg) {
		super.OnMeetMsgFailed(szSrcUserID, szErrMsg);
	}

	public void OnDelFileInMeetSuccess(String szSrcUserID, String szMeetingID,
			String szFileID) {
		super.OnDelFileInMeetSuccess(szSrcUserID, szMeetingID, szFileID);
		IMCache.getInstance().removeFileById(szMeetingID, szFileID);
		Intent intent = new Intent("zwtx_action_refersh_meeting_detail");
		intent.putExtra("model", "detail");
		sendBroadcast(intent);
	}

	public void OnDelFileInMeetFailed(String szSrcUserID, String szErrMsg) {
		super.OnDelFileInMeetFailed(szSrcUserID, szErrMsg);
	}

	/**
	 * Marks the meeting running and writes every member into the employee string as "a,b,c,",
	 * without separating "#" ids as OnAddMeetingMemberSuccess does. CreateMeetingEvent goes only
	 * to the creator.
	 */
	public void OnCreateMeetingSuccess(String szCreaterID, String szMeetingID,
			String szMeetingTitle, StrList szMemberList, long ulStartTime,
			String szMeetintStartTime) {
		super.OnCreateMeetingSuccess(szCreaterID, szMeetingID, szMeetingTitle,
				szMemberList, ulStartTime, szMeetintStartTime);
		IMCache.getInstance().getNickNameCache().put(szMeetingID, szMeetingTitle);
		MeetingPojo meetingPojo = new MeetingPojo();
		meetingPojo.setStatus(1);
		OnlineCache.getInstance().putMeeting(szMeetingID);
		meetingPojo.setCreaterId(szCreaterID);
		meetingPojo.setMeetingName(szMeetingTitle);
		meetingPojo.setStartTime(ulStartTime);
		String ids = "";
		int len = szMemberList.size();
		for (int i = 0; i < len; ++i) {
			ids += szMemberList.get(i) + ",";
		}
		meetingPojo.setEmployeeIDs(ids);
		meetingPojo.setMeetId(szMeetingID);
		meetingPojo.setmId(MyApp.getInstance().getAccount().getUserid());
		meetingPojo.save();
		if (szCreaterID.equals(MyApp.getInstance().getAccount().getUserid())) {
			EventBus.getDefault().post(new CreateMeetingEvent(meetingPojo));
		}
		Intent intent = new Intent("refersh_meeting");
		sendBroadcast(intent);
		EventBus.getDefault().post(new RefershMeetingEvent(szMeetingID));
	}

	/**
	 * Ids that begin with "#" go to the contacts string and the rest to employees, so "#7" goes to
	 * contacts and "7" to employees. A stored meeting gets only the added ids appended. An unknown
	 * meeting is built from the full member list in meetingInfo, together with its state and start
	 * time.
	 */
	public void OnAddMeetingMemberSuccess(String szSrcUserID,
			MeetingInfo meetingInfo, StrList szAddedUserList) {
		super.OnAddMeetingMemberSuccess(szSrcUserID, meetingInfo,
				szAddedUserList);
		MeetingPojo meetingPojo = new Select().from(MeetingPojo.class)
				.where("meetingId=?", meetingInfo.szMeetingID).executeSingle();
		if (meetingPojo != null) {
			// Replacing null with "" first keeps the appends below from producing "null7,", since
			// Java concatenation turns null into "null".
			if (TextUtils.isEmpty(meetingPojo.getContactsIDs())) {
				meetingPojo.setContactsIDs("");

			}
			if (TextUtils.isEmpty(meetingPojo.getEmployeeIDs())) {
				meetingPojo.setEmployeeIDs("");

			}
			for (int j = 0; j < szAddedUserList.size(); ++j) {
				String id = szAddedUserList.get(j);
				if (id.startsWith("#")) {
					meetingPojo.setContactsIDs(meetingPojo.getContactsIDs() + id
							+ ",");
				} else {
					meetingPojo.setEmployeeIDs(meetingPojo.getEmployeeIDs() + id
							+ ",");
				}
			}
			meetingPojo.save();
		} else {
			meetingPojo = new MeetingPojo();
			meetingPojo.setMeetId(meetingInfo.szMeetingID);
			String tmpID = "";
			String employeeID = "";
			StrList idList = meetingInfo.szMemberList;
			if (idList != null && idList.size() > 0) {
				int len = idList.size();
				for (int index = 0; index < len; ++index) {
					String id = idList.get(index);
					if (id.startsWith("#")) {
						tmpID += id + ",";
					} else {
						employeeID += id + ",";
					}
				}
			}
			meetingPojo.setEmployeeIDs(employeeID);
			meetingPojo.setContactsIDs(tmpID);

			meetingPojo.setMeetingName(meetingInfo.szMeetingTitle);
			meetingPojo.setCreaterId(meetingInfo.szCreaterID);
			if (meetingInfo.eState == MeetingState.Meeting_Doing) {
				meetingPojo.setStatus(1);
				OnlineCache.getInstance().putMeeting(meetingInfo.szMeetingID);
			} else {
				meetingPojo.setStatus(0);
				OnlineCache.getInstance().removeMeeting(meetingInfo.szMeetingID);
			}
			meetingPojo.setStartTime(meetingInfo.ulStartTime);
			meetingPojo.setmId(MyApp.getInstance().getAccount().getUserid());
			meetingPojo.save();
		}
		// Only the user who added the members gets AddMeetingMemberSuccessEvent; every receiver
		// gets the refersh_meeting broadcast.
		if (szSrcUserID.equals(MyApp.getInstance().getAccount().getUserid())) {
			EventBus.getDefault().post(
					new AddMeetingMemberSuccessEvent(meetingPojo.getMeetId()));
		}
		Intent intent = new Intent("refersh_meeting");
		sendBroadcast(intent);

	};

	/**
	 * Stores the conclusion and status 0 and drops the meeting from OnlineCache.
	 * EndMeetingSuccessEvent and the "end" broadcast go out only for the current conversation, and
	 * UserOnlineEvent carries the meeting id.
	 */
	public void OnEndMeetingSuccess(String szCreaterID, String szMeetingID,
			String szConclusion, long ulEndTime) {
		super.OnEndMeetingSuccess(szCreaterID, szMeetingID, szConclusion,
				ulEndTime);
		MeetingPojo meetingPojo = new Select().from(MeetingPojo.class)
				.where("meetingId=?", szMeetingID).executeSingle();
		if (meetingPojo != null) {
			meetingPojo.setComment(szConclusion);
			meetingPojo.setStatus(0);
			OnlineCache.getInstance().removeCache(szMeetingID);
			meetingPojo.save();
		}
		OnlineCache.getInstance().removeMeeting(szMeetingID);
		if (szMeetingID.equals(MyApp.getInstance().getCurrentConversationId())) {
			EventBus.getDefault().post(new EndMeetingSuccessEvent(szConclusion));
		}
		if (szMeetingID.equals(MyApp.getInstance().getCurrentConversationId())) {
			Intent intent = new Intent("zwtx_action_refersh_meeting_detail");
			intent.putExtra("model", "end");
			sendBroadcast(intent);
		}
		Intent intent = new Intent("refersh_meeting");
		sendBroadcast(intent);
		EventBus.getDefault().post(new UserOnlineEvent(szMeetingID));
	}

	/**
	 * Stores local time minus (server time + raw zone offset). Example: zone offset 28 800 000 ms,
	 * server time 71 000 000 and local clock 100 000 000 give a difference of 200 000 ms.
	 * getRawOffset ignores daylight saving.
	 */
	public void OnGetServTimeSuccess(String szSrcUserID, long ulCurSysTime) {
		super.OnGetServTimeSuccess(szSrcUserID, ulCurSysTime);
		String tzId = TimeZone.getDefault().getID();
		MyApp.getInstance().setTimeDiff(
				System.currentTimeMillis()
						- (TimeZone.getTimeZone(tzId).getRawOffset() + ulCurSysTime));
	}

	public void OnRequestAVSuccess(String szSrcUserID, String szDstUserID,
			int avFlag) {
		super.OnRequestAVSuccess(szSrcUserID, szDstUserID, avFlag);
	}

	public void OnRequestAVFailed(String szSrcUserID, String szErrMsg) {
		super.OnRequestAVFailed(szSrcUserID, szErrMsg);
	}

	/**
	 * The SDP is kept in MyApp whether or not a listener is set, then forwarded to mediaCallback
	 * if one is.
	 */
	public void OnSendLocalSdpToRemoteSuccess(String szSrcUserID,
			String szDstUserID, String szSdp) {
		super.OnSendLocalSdpToRemoteSuccess(szSrcUserID, szDstUserID, szSdp);
		MyApp.getInstance().setLastSdb(szSdp);
		if (mediaCallback != null) {
			mediaCallback.recSdp(szSdp);
		}
	}

	public void OnSendLocalSdpToRemoteFailed(String szSrcUserID, String szErrMsg) {
		super.OnSendLocalSdpToRemoteFailed(szSrcUserID, szErrMsg);
	}

	/**
	 * The first reply per chat since IMCache's request records were cleared is flagged as a
	 * reload, and setChatRequest marks the chat so later pages are not. The batch is stored every
	 * time, but the event goes out only for the chat that is currently open.
	 */
	public void OnUserRoamMessage2Success(String szSrcUserID,
			String szChatedUserID, int iTotalMsgNum, int iRequestMsgNum,
			int iBeforeOrAfter, UserMsgInfoList2 vUserMsgInfoList) {
		super.OnUserRoamMessage2Success(szSrcUserID, szChatedUserID,
				iTotalMsgNum, iRequestMsgNum, iBeforeOrAfter, vUserMsgInfoList);
		boolean reload = false;
		if (!IMCache.getInstance().hadChatRequest(szChatedUserID)) {
			reload = true;
			IMCache.getInstance().setChatRequest(szChatedUserID);
		}
		MessagePojo.roamMessageBatch2(vUserMsgInfoList, iTotalMsgNum,
				szChatedUserID);
		if (szChatedUserID.equals(MyApp.getInstance()
				.getCurrentConversationId())) {
			EventBus.getDefault().post(
					new RomaMsgSuccessEvent(reload, vUserMsgInfoList.size(),
							iTotalMsgNum));
		}
	}

	public void OnUserRoamMessage2Failed(String szSrcUserID, String szErrMsg) {
		super.OnUserRoamMessage2Failed(szSrcUserID, szErrMsg);
	}

	public static FileRoamListener fileListener;

	/**
	 * login_action_self is stored as true even when isSuccess is false. False is handled like a
	 * kick: the dialog starts and the link is torn down. On success the heartbeat starts before
	 * connected becomes true, connecting is released, and RECEIVING is posted until
	 * OnGetRecentChatMsgSuccess3 posts NOMAL. The online-list and server-time requests go out,
	 * followed by the reconnect broadcast.
	 */
	public void OnUserLoginSuccess(boolean isSuccess) {
		super.OnUserLoginSuccess(isSuccess);
		SharedPreferences loginshare = MyApp.getContext()
				.getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
		loginshare.edit().putBoolean("login_action_self", true).commit();
		Logger.w("== OnUserLoginSuccess   登录TCP_Server成功 ==");
		if (!isSuccess) {
			Logger.w("== OnUserLoginSuccess  kick off ==");
			Intent intent = new Intent("cn.com.quarelor.ldbook.action.DIALOG");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivity(intent);
			Logger.w("== OnUserLoginSuccess : kick off --> disConnectIM ==");
			disConnectIM();
		} else {
			startHeartBeat();
			MyApp.getInstance().setConnected(true);
			connecting = false;
			EventBus.getDefault().post(
					new ConnectStatusEvent(ConnectStatus.RECEIVING, "收取中..."));
			clientConnection.sendMessage(SendRequest.UserOnlineList(MyApp
					.getInstance().getAccount().getUserid(),
					TerminalType.TerminalType_Android));
			String userid = MyApp.getInstance().getAccount().getUserid();
			byte[] bytes = SendRequest.GetServTime(userid);
			clientConnection.sendMessage(bytes);
			Intent i = new Intent("zwtx_action_reconnect");
			sendBroadcast(i);
		}
	}

	/**
	 * Failures and successes of file listing reach the UI only through the static fileListener;
	 * with no listener set they are dropped.
	 */
	public void OnUserFileMsgFailed(String szSrcUserID, String szErrMsg) {
		super.OnUserFileMsgFailed(szSrcUserID, szErrMsg);
		if (fileListener != null) {
			fileListener.OnUserFileMsgFailed(szErrMsg);
		}
	}

	public void OnUserFileMsgSuccess(String szSrcUserID, String szDstUserID,
			int iTotalMsgNum, int iFilePage, int iRequestMsgNum,
			UserMsgInfoList2 vUserMsgInfoList) {
		super.OnUserFileMsgSuccess(szSrcUserID, szDstUserID, iTotalMsgNum,
				iFilePage, iRequestMsgNum, vUserMsgInfoList);
		if (fileListener != null) {
			fileListener.OnUserFileMsgSuccess(iTotalMsgNum, vUserMsgInfoList);
		}
	}

	/**
	 * The name and icon are updated only when non-empty. The nickname cache is overwritten only
	 * when it already holds the group, so this path never adds entries. The broadcast carries the
	 * new name and the group id.
	 */
	public void OnSetGroupNameSuccess(String szGroupID,
			String szNewGroupName, String szNewGroupHeadPic) {
		super.OnSetGroupNameSuccess(szGroupID, szNewGroupName, szNewGroupHeadPic);
		if (!TextUtils.isEmpty(szNewGroupName)) {
			ChannelPojo.updateGroupName(szGroupID, szNewGroupName);
		}
		if (!TextUtils.isEmpty(szNewGroupHeadPic)) {
			ChannelPojo.updateGroupIcon(szGroupID, szNewGroupHeadPic);
		}
		if (IMCache.getInstance().getNickNameCache().containsKey(szGroupID)) {
			IMCache.getInstance().getNickNameCache().put(szGroupID, szNewGroupName);
		}
		EventBus.getDefault().post(
				new RenameGroupEvent(szGroupID, szNewGroupName, szNewGroupHeadPic, true));
		Intent intent = new Intent("zwtx_action_refersh_group_name");
		intent.putExtra("newName", szNewGroupName);
		intent.putExtra("groupid", szGroupID);
		sendBroadcast(intent);
		EventBus.getDefault().post(new GroupListEvent());
	}

	public void OnRemoveRecentChatMsgSuccess(String szSrcUserID,
			String szDstUserID) {
		super.OnRemoveRecentChatMsgSuccess(szSrcUserID, szDstUserID);
	}

	public void OnRemoveRecentChatMsgFailed(String szSrcUserID, String szErrMsg) {
		super.OnRemoveRecentChatMsgFailed(szSrcUserID, szErrMsg);
	}

	public void OnSetClientUserChatStateSuccess(String szSrcUserID,
			String szDstUserID, int iState) {
		super.OnSetClientUserChatStateSuccess(szSrcUserID, szDstUserID, iState);
	}

	public void OnDeleteOfficialGroupSuccess(String szSrcUserID,
			String szGroupID) {
		super.OnDeleteOfficialGroupSuccess(szSrcUserID, szGroupID);
	}

	public void OnDeleteOfficialGroupFailed(String szSrcUserID, String szGroupID) {
		super.OnDeleteOfficialGroupFailed(szSrcUserID, szGroupID);
	}

	/**
	 * For the own account: kicked flag, loginOut, the dialog with im_closed_tip when this app is
	 * on top, then disconnect. For another user: that person's rows and every conversation with
	 * them are deleted, and the group-name refresh broadcast tells views to reload.
	 */
	public void OnUserEnableSuccess(String szSrcUserID, String szDescUserID,
			boolean bDisable) {
		super.OnUserEnableSuccess(szSrcUserID, szDescUserID, bDisable);
		if (szDescUserID.equals(MyApp.getInstance().getAccount().getUserid())) {
			SharedPreferences loginshare = MyApp.getContext()
					.getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
			SharedPreferences.Editor editor = loginshare.edit();
			editor.putBoolean("isKick", true);
			editor.commit();
			MyApp.getInstance().setLoginOut(true);
			if (isForeground()) {
				Intent intent = new Intent(
						"cn.com.quarelor.ldbook.action.DIALOG");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("model",getString(R.string.im_closed_tip));
				this.startActivity(intent);
			}
			Logger.w("== OnUserEnableSuccess --> disConnectIM ==");
			disConnectIM();
		} else {
			new Delete().from(PersonPojo.class).where("pid=?", szDescUserID)
					.execute();
			new Delete().from(ConversationPojo.class).where("tid=?", szDescUserID)
					.execute();
			Intent intent = new Intent("zwtx_action_refersh_group_name");
			sendBroadcast(intent);
		}
	}

	public void OnPublishNoticeSuccess(String szSrcUserID, int iNoticeType,
			String szNoticeTitle, String szNoticeTime, String szNoticeSummery) {
		super.OnPublishNoticeSuccess(szSrcUserID, iNoticeType, szNoticeTitle,
				szNoticeTime, szNoticeSummery);
	}

	/**
	 * When the deleted id is the own account, it sets the kicked flag and loginOut, which makes
	 * checkBeforeConn refuse later attempts. The dialog with account_noexist shows only when this
	 * app is on top.
	 */
	public void OnServerDeleteUserSuccess(String szLogID, final String szDelUserID) {
		super.OnServerDeleteUserSuccess(szLogID, szDelUserID);
		if (szDelUserID.equals(MyApp.getInstance().getAccount().getUserid())) {
			SharedPreferences loginshare = MyApp.getContext()
					.getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
			SharedPreferences.Editor editor = loginshare.edit();
			editor.putBoolean("isKick", true);
			editor.commit();
			MyApp.getInstance().setLoginOut(true);
			if (isForeground()) {
				Intent intent = new Intent(
						"cn.com.quarelor.ldbook.action.DIALOG");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("model",MyApp.getContext()
										.getResources()
										.getString(R.string.account_noexist));
				this.startActivity(intent);
			}
		}
	}

	/**
	 * Any working-cycle push raises a bare RedEvent; content and type are not passed on.
	 */
	public void OnWorkingCyclePushDataMsg(String szContent, int iType) {
		EventBus.getDefault().post(new RedEvent());
	}

	public void OnSetSystemNoticeHasOpen(String szUserID, int iType,
			String szSystemNoticeID) {

	}

	public void OnThirdForwardSuccess(String szUserID, String szContent) {
		EventBus.getDefault().post(new OnthirdEvent(szContent));
	}

	/**
	 * Strips the markers except for packet types, whose text is needed below. Own messages other
	 * than NoticeText are acknowledged here; others' messages are not acknowledged in this method.
	 * Storage and display then branch on the type, and bCallMsg marks the stored row as an @
	 * message.
	 */
	public void OnGroupMessage3(String szDstGroupID, String szSrcUserID,
			MessageType typeMsg, long ulMsgTime, String szText,
			FontInfo fontInfo, String szMsgID, boolean bCallMsg) {
		super.OnGroupMessage3(szDstGroupID, szSrcUserID, typeMsg, ulMsgTime,
				szText, fontInfo, szMsgID, bCallMsg);
		if (typeMsg != MessageType.MessageType_Packet && typeMsg != MessageType.MessageType_PacketTip) {
			if (szText.contains("#!@$#")) {
				szText = szText.substring(0, szText.indexOf("#!@$#"));
			}
			if (szText.contains("$^$")) {
				szText = szText.substring(0, szText.indexOf("$^$"));
			}
		}
		String mUserid = MyApp.getInstance().getAccount().getUserid();

		if (mUserid.equals(szSrcUserID)
				&& typeMsg != MessageType.MessageType_NoticeText) {
			clientConnection
					.sendMessage(SendRequest.MsgHasRecved(mUserid, szMsgID));
			
			// An own packet is stored with code 10 and MyApp's current time, shown through
			// saveContent, and the method returns before the @ and notice handling.
			if(typeMsg == MessageType.MessageType_Packet){
				
				MessagePojo dbPojo = MessagePojo
						.savePacketMessage(szText, szDstGroupID, szMsgID, 10, "", MyApp 
								.getInstance().getCurrentTime());
				saveContent(dbPojo, szDstGroupID, typeMsg, bCallMsg, szSrcUserID, ulMsgTime);
				
				return;
			
			}
			if(typeMsg == MessageType.MessageType_PacketTip){
				
			}
			
		}

		// Own messages go through saveNotifyMessage with code 9 for NoticeFile, 12 for PacketTip
		// and 8 otherwise. Others' messages go through save with the server time.
		MessagePojo dbPojo;
		if (mUserid.equals(szSrcUserID)) {
			if (typeMsg == MessageType.MessageType_NoticeFile) {
				dbPojo = MessagePojo.saveNotifyMessage(szText, szDstGroupID,
						szMsgID, 9, "", MyApp.getInstance().getCurrentTime());
			}else if (typeMsg == MessageType.MessageType_PacketTip) {
				//红包提醒
				dbPojo = MessagePojo.saveNotifyMessage(szText, szDstGroupID,
						szMsgID, 12, "", MyApp.getInstance().getCurrentTime());
			} else {
				dbPojo = MessagePojo.saveNotifyMessage(szText, szDstGroupID,
						szMsgID, 8, "", MyApp.getInstance().getCurrentTime());
			}
		} else {
			dbPojo = MessagePojo.save(szText, typeMsg, szSrcUserID,
					szDstGroupID, MyApp.getInstance().getAccount().getCid(),
					MyApp.getInstance().getAccount().getVid(), ulMsgTime, true,
					szMsgID);
		}

		// bCallMsg sets atmessage = 1 on the row whose server_id is this message id, in a
		// transaction of its own. Failures are logged and processing continues.
		if (bCallMsg) {
			System.out.println("the values of bCallMsg is true:" + bCallMsg);
			try {
				SQLiteDatabase db = Cache.openDatabase();
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("atmessage", 1);
				db.update("message", values,
						"server_id=?", new String[] { szMsgID });
				db.setTransactionSuccessful();
				db.endTransaction();
				values.clear();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		}
		// Keeps the text after the first "#!@$#" (5 characters), so "a#!@$#b" becomes "b". Without
		// the marker, indexOf gives -1 and the substring starts at 4, so "abcdefg" becomes "efg".
		// The row's type is then set to 13 and it is handled by saveContent2.
		if(typeMsg == MessageType.MessageType_PacketTip){
			
			//截取字符串 如下方法所示。
			szText = szText.substring((szText.indexOf("#!@$#")+5) , szText.length());
	
			dbPojo.setContent(szText);
			//红包领取提醒
			dbPojo.setMsgType(13);
			

			saveContent2(dbPojo, szDstGroupID, typeMsg, bCallMsg, szSrcUserID, ulMsgTime);
		}else{
			
			
			saveContent(dbPojo, szDstGroupID, typeMsg, bCallMsg, szSrcUserID, ulMsgTime);
		}

		// NoticeText additionally posts NotifyEvent after the message has been stored and shown.
		if (typeMsg == MessageType.MessageType_NoticeText) {
			EventBus.getDefault().post(new NotifyEvent());
		}
	}
	
	
	/**
	 * Same display steps as saveContent, used for packet-tip rows. It skips everything when the
	 * content is empty. The tone and notification are suppressed when the group's disturb state is
	 * 1, so a state of 2 still plays here, while OnGroupMessage plays only for 0.
	 */
	private void saveContent2(MessagePojo dbPojo, final String szDstGroupID,
			MessageType typeMsg, boolean bCallMsg, final String szSrcUserID, long ulMsgTime) {
		if (!TextUtils.isEmpty(dbPojo.getContent())) {
			ChannelPojo channelPojo = new Select()
					.from(ChannelPojo.class).where("cid=?", szDstGroupID)
					.executeSingle();
			boolean isforce = isForeground();
			if (isforce) {
				if (channelPojo == null || channelPojo.getdisturb() != 1) {
					MediaPlayService.getInstance().playMsg();
				}
			}
			ConversationPojo conversation = new Select()
					.from(ConversationPojo.class)
					.where("pid = ? and tid = ? and cid = ?", MyApp
							.getInstance().getAccount().getUserid(),
							szDstGroupID, MyApp.getInstance().getAccount()
									.getCid()).executeSingle();
			if (conversation == null) {
				conversation = new ConversationPojo();
				conversation.setPid(MyApp.getInstance().getAccount()
						.getUserid());
				conversation.setTid(szDstGroupID);
				conversation.setCid(MyApp.getInstance().getAccount().getCid());
			}
			if (szDstGroupID.equals(MyApp.getInstance()
					.getCurrentConversationId())) {
				conversation.setIsRead(0);
				conversation.setIsatmsg(0);
			} else {
				// Example: with 2 unread, an @ text on a closed chat makes 3 and sets the flag to
				// 1. A later plain text makes 4 and leaves the flag at 1 until the chat is opened.
				// The == 0 branch is reached only when the count was -1 before the increment.
				conversation.setIsRead(conversation.getIsRead() + 1);
				if (typeMsg == MessageType.MessageType_Text) {
					if (bCallMsg && conversation.getIsRead() > 0) {
						conversation.setIsatmsg(1);
					} else if (conversation.getIsRead() == 0) {
						conversation.setIsatmsg(0);
					}
				}
			}

			String message = "$^$" + szSrcUserID + "$^$";
			message = message + dbPojo.getContent();
			System.out.println(message + "----------" + message);
			conversation.setLastMsg(message);
			conversation.setcType(1);
			conversation.update(true, conversation.getTid());

			PersonPojo dbPerson = new Select().from(PersonPojo.class)
					.where("pid = ? and cid = ? and vid=?", szSrcUserID,
							MyApp.getInstance().getAccount().getCid(),
							MyApp.getInstance().getAccount().getVid())
					.executeSingle();
			String senderId = null;
			if (dbPerson == null) {
				senderId = MyApp.getContext().getResources()
						.getString(R.string.unknown);
			} else {
				senderId = dbPerson.getName();
			}
			if (!isforce) {
				try {
					String gruopName = null;
					if (channelPojo == null) {
						gruopName = MyApp.getContext().getResources()
								.getString(R.string.unknown);
					} else {
						gruopName = channelPojo.getChannelName();
					}
					// Only the notification honours disturb state 1. sendToGear below still runs
					// for muted groups.
					if (channelPojo == null || channelPojo.getdisturb() != 1) {
						updateNotification(
								MyApp.getContext()
										.getResources()
										.getString(cn.com.quarelor.oa.R.string.app_name),
								senderId
										+ String.format(" (%s) :" , gruopName)
										+ dbPojo.getContent(), true, true,
								true);
					}
					sendToGear(szSrcUserID, szDstGroupID, gruopName, typeMsg,
							senderId);
				} catch (Exception e) {
				}
			}
			dbPojo.setContent(senderId + ":" + dbPojo.getContent());
			if (channelPojo != null) {
				dbPojo.setIcon(channelPojo.getIcon());
			}
			EventBus.getDefault().post(
					new ReceiveMsgEvent(dbPojo, channelPojo == null ? getString(R.string.unknown) : channelPojo.getChannelName(), conversation
							.getIsRead(), conversation.getIsatmsg(), 1, ulMsgTime));
		}
	}
	
	
	/**
	 * Shared display step for group messages from OnGroupMessage3: conversation unread and @
	 * bookkeeping, a tone or notification that respects disturb state 1, and a ReceiveMsgEvent
	 * with kind 1 whose content is "name:content". It skips everything when the stored content is
	 * empty.
	 */
	private void saveContent(MessagePojo dbPojo, final String szDstGroupID,
			MessageType typeMsg, boolean bCallMsg, final String szSrcUserID, long ulMsgTime) {
		if (!TextUtils.isEmpty(dbPojo.getContent())) {
			ChannelPojo channelPojo = new Select()
					.from(ChannelPojo.class).where("cid=?", szDstGroupID)
					.executeSingle();
			boolean isforce = isForeground();
			if (isforce) {
				if (channelPojo == null || channelPojo.getdisturb() != 1) {
					MediaPlayService.getInstance().playMsg();
				}
			}
			ConversationPojo conversation = new Select()
					.from(ConversationPojo.class)
					.where("pid = ? and tid = ? and cid = ?", MyApp
							.getInstance().getAccount().getUserid(),
							szDstGroupID, MyApp.getInstance().getAccount()
									.getCid()).executeSingle();
			if (conversation == null) {
				conversation = new ConversationPojo();
				conversation.setPid(MyApp.getInstance().getAccount()
						.getUserid());
				conversation.setTid(szDstGroupID);
				conversation.setCid(MyApp.getInstance().getAccount().getCid());
			}
			if (szDstGroupID.equals(MyApp.getInstance()
					.getCurrentConversationId())) {
				conversation.setIsRead(0);
				conversation.setIsatmsg(0);
			} else {
				conversation.setIsRead(conversation.getIsRead() + 1);
				// The @ flag changes only for Text messages. Other types leave whatever flag the
				// conversation already had.
				if (typeMsg == MessageType.MessageType_Text) {
					if (bCallMsg && conversation.getIsRead() > 0) {
						conversation.setIsatmsg(1);
					} else if (conversation.getIsRead() == 0) {
						conversation.setIsatmsg(0);
					}
				}
			}

			String message = "$^$" + szSrcUserID + "$^$";
			message = message + dbPojo.getContent();
			System.out.println(message + "----------" + message);
			conversation.setLastMsg(message);
			conversation.setcType(1);
			conversation.update(true, conversation.getTid());

			PersonPojo dbPerson = new Select().from(PersonPojo.class)
					.where("pid = ? and cid = ? and vid=?", szSrcUserID,
							MyApp.getInstance().getAccount().getCid(),
							MyApp.getInstance().getAccount().getVid())
					.executeSingle();
			String senderId = null;
			if (dbPerson == null) {
				senderId = MyApp.getContext().getResources()
						.getString(R.string.unknown);
			} else {
				senderId = dbPerson.getName();
			}
			if (!isforce) {
				try {
					String gruopName = null;
					if (channelPojo == null) {
						gruopName = MyApp.getContext().getResources()
								.getString(R.string.unknown);
					} else {
						gruopName = channelPojo.getChannelName();
					}
					// Muted groups (disturb 1) get no notification, but sendToGear still runs.
					if (channelPojo == null || channelPojo.getdisturb() != 1) {
						updateNotification(
								MyApp.getContext()
										.getResources()
										.getString(cn.com.quarelor.oa.R.string.app_name),
								senderId
										+ String.format(" (%s) :" , gruopName)
										+ dbPojo.getContent(), true, true,
								true);
					}
					sendToGear(szSrcUserID, szDstGroupID, gruopName, typeMsg,
							senderId);
				} catch (Exception e) {
				}
			}
			dbPojo.setContent(senderId + ":" + dbPojo.getContent());
			if (channelPojo != null) {
				dbPojo.setIcon(channelPojo.getIcon());
			}
			EventBus.getDefault().post(
					new ReceiveMsgEvent(dbPojo, channelPojo == null ? getString(R.string.unknown) : channelPojo.getChannelName(), conversation
							.getIsRead(), conversation.getIsatmsg(), 1, ulMsgTime));
		}
	}

	/**
	 * When the member list is present, its size is broadcast under "count" for the red-bag screen,
	 * then the full info goes out as GetGroupInfoSuccessEvent.
	 */
	public void OnGroupInfoWithMobileSuccess2(GroupInfo2 groupInfo2) {
		super.OnGroupInfoWithMobileSuccess2(groupInfo2);
		if (groupInfo2.szGroupUserList != null) {
			int size = groupInfo2.szGroupUserList.size();
			Intent intent = new Intent("cn.com.quarelor.ldbook.send_red_bag_action");
			intent.putExtra("count", size);
			sendBroadcast(intent);
		}
			
		EventBus.getDefault().post(new GetGroupInfoSuccessEvent(groupInfo2));
	}

	/**
	 * Updates the stored group or creates it, taking name, creator, disturb state and icon from
	 * the server, with delFlag "1", closed 1 and the current user as owner.
	 */
	public void OnAddGroupMemberSuccess2(String szSrcUserID,
			GroupInfo2 groupInfo2) {
		super.OnAddGroupMemberSuccess2(szSrcUserID, groupInfo2);
		ChannelPojo pojo = new Select().from(ChannelPojo.class).where("cid=?", groupInfo2.szGroupID).executeSingle();
		if(pojo == null){
			pojo = new ChannelPojo();
		}
		pojo.setChannelId(groupInfo2.szGroupID);
		pojo.setChannelName(groupInfo2.szGroupName);
		pojo.setCreateId(groupInfo2.szCreaterID);
		pojo.setmId(MyApp.getInstance().getAccount().getUserid());
		pojo.setDelFlag(String.valueOf(1));
		pojo.setClosed(1);
		pojo.setdisturb(groupInfo2.iGroupDisturbState);
		pojo.setIcon(groupInfo2.szGroupHeadPic);
		pojo.save();
		
		EventBus.getDefault().post(new GroupHeadImageEvent(groupInfo2.szGroupID, groupInfo2.szGroupUserList));
		EventBus.getDefault().post(new AddGroupMumberSuccessEvent(groupInfo2.szGroupID));
		EventBus.getDefault().post(new RefershGroupEvent());
		EventBus.getDefault().post(new GetGroupInfoSuccessEvent(groupInfo2));
	};

	public void OnGroupDataList2(GroupInfoList2 vGroupInfoList) {
		super.OnGroupDataList2(vGroupInfoList);
		ChannelPojo.groupUpdateBatch2(vGroupInfoList);
		EventBus.getDefault().post(new RefershGroupEvent());
	}

	public void OnGroupRoamMessage5Success(String szSrcUserID,
			String szGroupID, int iTotalMsgNum, int iRequestMsgNum,
			int iBeforeOrAfter, GroupMsgInfoList5 vGroupMsgInfoList) {
		super.OnGroupRoamMessage5Success(szSrcUserID, szGroupID, iTotalMsgNum,
				iRequestMsgNum, iBeforeOrAfter, vGroupMsgInfoList);
		boolean reload = false;
		if (!IMCache.getInstance().hadChatRequest(szGroupID)) {
			reload = true;
			IMCache.getInstance().setChatRequest(szGroupID);
		}
		MessagePojo.roamMessageGroupBatch5(vGroupMsgInfoList, iTotalMsgNum,
				szGroupID);
		System.out.println("群组消息的长度vGroupMsgInfoList=="
				+ vGroupMsgInfoList.size());
		if (szGroupID.equals(MyApp.getInstance().getCurrentConversationId())) {
			EventBus.getDefault().post(
					new RomaMsgSuccessEvent(reload, vGroupMsgInfoList.size(),
							iTotalMsgNum));
		}
	}

	/**
	 * The disturb state is saved only when the group row belongs to the current user. The raw
	 * Integer is posted to EventBus, so only subscribers to Integer receive it.
	 */
	public void OnSetGroupDisturbStateSuccess(String szSrcUserID,
			String szGroupID, int iDisturbState) {
		super.OnSetGroupDisturbStateSuccess(szSrcUserID, szGroupID,
				iDisturbState);
		ChannelPojo pojos = new Select()
				.from(ChannelPojo.class)
				.where("mid = ? and cid = ?",
						MyApp.getInstance().getAccount().getUserid(), szGroupID)
				.executeSingle();
		if(pojos != null){
			pojos.setdisturb(iDisturbState);
			pojos.save();
		}
		EventBus.getDefault().post(iDisturbState);
		Intent intent = new Intent("zwtx_action_update_icon");
		sendBroadcast(intent);
		EventBus.getDefault().post(new GroupListEvent());
	}

	/**
	 * Picks the affected chat: in a one-to-one chat revoked by the peer, the peer is the sender,
	 * otherwise the destination is. Example: B revokes to A, so tid is B; A revokes to B, so tid
	 * is still B. For groups the destination is the group. Unread is set to iMsgCount, and the
	 * last message, @ flag and time are rewritten from the server's values.
	 */
	public void OnRevoCationUserMsgSuccess(String szSrcUserID,
			String szDstUserID, String szMsgID, ChatType eChatType,
			int iMsgCount, String szLastMsg, String szLastMsgUserID,
			MessageType szLastMsgType, boolean bHasCallMsg, boolean bLastMessage,
			String szLastMsgID, long szLastMsgTime) {
		super.OnRevoCationUserMsgSuccess(szSrcUserID, szDstUserID, szMsgID,
				eChatType, iMsgCount, szLastMsg, szLastMsgUserID,
				szLastMsgType, bHasCallMsg, bLastMessage, szLastMsgID, szLastMsgTime);
		// The local message row is deleted only while the app is not in the foreground.
		if (!isForeground()) {
			new Delete().from(MessagePojo.class)
					.where("server_id=?", szMsgID).execute();
		}
		ConversationPojo conversation = new Select()
				.from(ConversationPojo.class)
				.where("pid = ? and tid = ? and cid=?",
						MyApp.getInstance().getAccount().getUserid(),
						eChatType == ChatType.User_Chat&& !szSrcUserID.equals(MyApp.getInstance().getAccount().getUserid())? szSrcUserID : szDstUserID,
						MyApp.getInstance().getAccount().getCid())
				.executeSingle();
		if (conversation != null) {
			conversation.setIsRead(iMsgCount);
			conversation.setIsatmsg(bHasCallMsg ? 1 : 0);
		}
		// An empty szLastMsg deletes every conversation row with this tid, whatever its pid, and
		// the later updates are skipped.
		if ("".equals(szLastMsg)) {
			new Delete()
			.from(ConversationPojo.class)
			.where("tid=?",
					eChatType == ChatType.User_Chat&& !szSrcUserID.equals(MyApp.getInstance().getAccount().getUserid())? szSrcUserID
							: szDstUserID).execute();
			conversation = null;
		}
		if (eChatType == ChatType.User_Chat) {
			if (conversation != null) {
				conversation.setLastMsg(szLastMsg);
			}
		} else {
			// Group chats show "Name:text" when the last sender is stored locally, and the bare
			// text otherwise.
			PersonPojo personPojo = new Select().from(PersonPojo.class)
					.where("pid=?", szLastMsgUserID).executeSingle();
			if (personPojo != null) {
				szLastMsg = personPojo.getName() + ":" + szLastMsg;
			}
			if (conversation != null) {
				conversation.setLastMsg(szLastMsg);
			}
		}
		if (conversation != null) {
			if (eChatType == ChatType.Group_Chat) {
				if (bHasCallMsg) {
					conversation.setIsatmsg(1);
				}
			}
			conversation.update(true, conversation.getTid());
		}
		sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
		
		// The notification under id 1 is cancelled only when the stored lastmessageid equals the
		// revoked id. An empty stored value never matches.
		SharedPreferences currentPreferences = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
		String lastmessageid = currentPreferences.getString("lastmessageid", "");
		if(!"".equals(lastmessageid)&&lastmessageid.equals(szMsgID)){
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(1);
		}
		
		// update is followed by updateTime, so the conversation's time moves to the new last
		// message's time.
		if (conversation != null) {
			conversation.setLastMsg(szLastMsg);
			conversation.setCreateTime(szLastMsgTime);
			if (eChatType == ChatType.Group_Chat) {
				if (bHasCallMsg) {
					conversation.setIsatmsg(1);
				}
			}
			conversation.updateTime(true, conversation.getTid(), szLastMsgTime);
		}
		EventBus.getDefault().post(
				new DeleteMsgSuccessEvent(szMsgID, szSrcUserID, szDstUserID,
						eChatType, szLastMsg, szLastMsgUserID, iMsgCount,
						szLastMsgID));
	}

	/**
	 * Ends the receiving phase by posting NOMAL, syncs the recent-chat list, and broadcasts
	 * "zwtx_action_load" when the sync reports a change.
	 */
	public void OnGetRecentChatMsgSuccess3(String szSrcUserID,
			UserRecentChatInfoList3 vUserRecentChatInfoList3) {
		super.OnGetRecentChatMsgSuccess3(szSrcUserID, vUserRecentChatInfoList3);
		EventBus.getDefault().post(
				new ConnectStatusEvent(ConnectStatus.NOMAL, null));
		IMCache.getInstance().getNickNameCache();
		IMCache.getInstance().getIconCache();
		MyApp.getInstance().setToLogin(false);
		if (ConversationPojo.syncRecentMsg3(vUserRecentChatInfoList3)) {
			sendBroadcast(new Intent("zwtx_action_load"));
		}
		// 给出统计长度
		int totleUnread = SQLiteUtils
				.countQuery(
						"select count(pid) from conversation"
								+ " where pid=? and is_read>= 1 and cid=? and conversation_type!=3",
						new String[] {
								MyApp.getInstance().getAccount().getUserid(),
								String.valueOf(MyApp.getInstance().getAccount().getCid())
								// 过滤掉系统消息
						});
		// Counts this account's conversations with is_read >= 1, excluding type 3, the type
		// OnSystemNotifyMsg writes. Example: three unread chats plus one unread system row give 3,
		// which plays a tone when in the foreground.
		if (totleUnread > 0) {
			boolean isforce = isForeground();
			if (isforce) {
				MediaPlayService.getInstance().playMsg();
			}
		}
	}

	public void OnDeleteUserMsgSuccess(String szUserID, String szChatID,
			StrList szMsgIDList, ChatType eChatType, boolean bLastMsg,
			String szLastMsgText, String szLastMsgID, String szLastMsgUserID, long szLastMsgTime) {
		super.OnDeleteUserMsgSuccess(szUserID, szChatID, szMsgIDList, eChatType,
				bLastMsg, szLastMsgText, szLastMsgID, szLastMsgUserID, szLastMsgTime);
		// Acts only when a last message remains: MyApp keeps its text, chat id and time, then the
		// broadcast and DeleteMsgEvent follow. An empty text does nothing.
		if (!TextUtils.isEmpty(szLastMsgText)) {
			MyApp.getInstance().setLastMsgTmpStr(szLastMsgText);
			MyApp.getInstance().setSzChatIdTMPStr(szChatID);
			MyApp.getInstance().setLastMsgTime(szLastMsgTime);

			Intent intent = new Intent("zwtx_action_refersh_conversation222");
			MyApp.getContext().sendBroadcast(intent);
			DeleteMsgEvent deleteMsgEvent = new DeleteMsgEvent(eChatType, szLastMsgText,
					szLastMsgUserID, szLastMsgID, szLastMsgTime);
			deleteMsgEvent.setConversationId(szChatID);
			EventBus.getDefault().post(deleteMsgEvent);

		}
	}

	public static MergedMsgListener mergedMsgListener;

	public void OnGetMergerTransMsgSuccess(String szSrcUserID,
			String szDstUserID, ChatType eChatType,
			UserMsgInfoList2 vUserMsgInfoList,
			GroupMsgInfoList4 vGroupMsgInfoList4) {
		super.OnGetMergerTransMsgSuccess(szSrcUserID, szDstUserID, eChatType,
				vUserMsgInfoList, vGroupMsgInfoList4);
		if (mergedMsgListener != null) {
			mergedMsgListener.getMergedMsgSuccess(szSrcUserID, szDstUserID,
					eChatType, vUserMsgInfoList, vGroupMsgInfoList4);
		}
	}

	public void OnGetMergerTransMsgFailed(String szSrcUserID, String szErrorMsg) {
		super.OnGetMergerTransMsgFailed(szSrcUserID, szErrorMsg);
	}

	public void OnServHasRecvDeviceMsg(String szSrcUserID, String szMsgID,
			long ulMsgTime) {
		super.OnServHasRecvDeviceMsg(szSrcUserID, szMsgID, ulMsgTime);
		MessageTracker.getInstance().removeTrack(szMsgID);
	}

	public void OnUserRoamDeviceMessageSuccess(String szUserID,
			int iTotalMsgNum, int iRequestMsgNum, int iBeforeOrAfter,
			UserDeviceMsgList vUserMsgList) {
		super.OnUserRoamDeviceMessageSuccess(szUserID, iTotalMsgNum,
				iRequestMsgNum, iBeforeOrAfter, vUserMsgList);
		boolean reload = false;
		if (!IMCache.getInstance().hadChatRequest(szUserID)) {
			reload = true;
			IMCache.getInstance().setChatRequest(szUserID);
		}
		MessagePojo.roamDeviceMessageBatch(vUserMsgList, iTotalMsgNum);
		if (szUserID.equals(MyApp.getInstance().getCurrentConversationId())) {
			EventBus.getDefault().post(
					new RomaMsgSuccessEvent(reload, vUserMsgList.size(),
							iTotalMsgNum));
		}
	}

	public void OnUserRoamDeviceMessageFailed(String szSrcUserID,
			String szErrMsg) {
		super.OnUserRoamDeviceMessageFailed(szSrcUserID, szErrMsg);
	}

	public void OnUserDeviceFileMsgSuccess(String szUserID, int iTotalMsgNum,
			int iFilePage, int iRequestMsgNum,
			UserDeviceMsgList vUserDeivceMsgInfoList) {
		super.OnUserDeviceFileMsgSuccess(szUserID, iTotalMsgNum, iFilePage,
				iRequestMsgNum, vUserDeivceMsgInfoList);
		if (fileListener != null) {
			fileListener.OnUserDeviceFileMsgSuccess(iTotalMsgNum,
					vUserDeivceMsgInfoList);
		}
	}

	public void OnUserDeviceFileMsgFailed(String szSrcUserID, String szErrMsg) {
		super.OnUserDeviceFileMsgFailed(szSrcUserID, szErrMsg);
	}

	public void OnUserLastLoginTimeSuccess(String szUserID, long ulAndroidTime,
			long ulIOSTime, long ulPCTime) {
		super.OnUserLastLoginTimeSuccess(szUserID, ulAndroidTime, ulIOSTime,
				ulPCTime);
		SharedPreferences loginshare = MyApp.getContext()
				.getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
		SharedPreferences.Editor editor = loginshare.edit();
		editor.putLong("pc_lastlogin_time", ulPCTime);
		editor.commit();
	}

	public void OnUserLastLoginTimeFailed(String szUserID, String szError) {
		super.OnUserLastLoginTimeFailed(szUserID, szError);
	}

	public void OnUserChatWave(String szSrcUserID, String szDstUserID) {
	}

	public void OnChangeUserNameSuccess(String szUserID, String szUserName) {
		Utils.changeName(szUserID, szUserName);
		MyApp.getContext().sendBroadcast(
				new Intent("zwtx_action_refersh_group_name"));
	}

	public void OnGetUserPacketSuccess(String szUserID, int iPacketData) {
		saveMoney(iPacketData);
	}

	/**
	 * The server's total balance is saved before the success broadcast goes out.
	 */
	public void OnSendRedPacketSuccess(String szUserID, int iPacketMoney,
			int iPacketTotalMoney) {
		Intent intent = new Intent("cn.com.quarelor.ldbook.send_red_bag_action");
		intent.putExtra("flag", true);
		saveMoney(iPacketTotalMoney);
		sendBroadcast(intent);
	}

	/**
	 * Stores the balance under "money" in LOGIN_PREFERENCE, synchronously. Each caller passes the
	 * server's figure, which replaces the old value rather than adding to it.
	 */
	private void saveMoney(int iPacketTotalMoney) {
		SharedPreferences loginshare = MyApp.getContext()
				.getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
		SharedPreferences.Editor editor = loginshare.edit();
		editor.putInt("money", iPacketTotalMoney);
		editor.commit();
	}

	/**
	 * The user's packet money from the detail reply is saved as the balance before RedBagEvent is
	 * posted.
	 */
	public void OnGetPacketDetailInfoSuccess(String szUserID, String szSendID,
			String szPacketID, String szPacketText, int iPacketMenoy,
			int iPacketCount, int iPacketType, int iUserPacketMenoy,
			int iCurPacketMenoy, PacketDetailList vPacketDetailList) {
		saveMoney(iUserPacketMenoy);
		EventBus.getDefault().post(
				new RedBagEvent(szSendID, iPacketMenoy, iPacketCount,
						iPacketType, iUserPacketMenoy, vPacketDetailList,
						szPacketText, szPacketID, iCurPacketMenoy));
	}

	/**
	 * Failure broadcasts flag false and leaves the stored balance as it was.
	 */
	public void OnSendRedPacketFailed(String szUserID, int iPacketMoney,
			int iPacketTotalMoney) {
		Intent intent = new Intent("cn.com.quarelor.ldbook.send_red_bag_action");
		intent.putExtra("flag", false);
		sendBroadcast(intent);
	}

	public void OnGroupDataList3(GroupInfoList3 vGroupInfoList3) {
	}

	/**
	 * Plays a tone in the foreground. In the background it shows a notification built from the
	 * JSON field "text" when present; parse errors are logged. The conversation row is the first
	 * one of type 3, matched by type alone, and each message raises its unread count by one and
	 * stores the raw text and time.
	 */
	public void OnSystemNotifyMsg(String szSrcUserID, String szSrcUserName,
			String szDstUserID, String szText, long ulMsgTime, String szMsgID) {
		super.OnSystemNotifyMsg(szSrcUserID, szSrcUserName, szDstUserID,
				szText, ulMsgTime, szMsgID);
		boolean isforce = isForeground();
		if (isforce) {
			MediaPlayService.getInstance().playMsg();
		}
		if (!isforce) {
			try {
				JSONObject jsonObject = new JSONObject(szText);
				if (!jsonObject.isNull("text")) {
					updateNotification(MyApp.getContext().getResources()
							.getString(R.string.system_msg), jsonObject.getString("text"), true, true, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ConversationPojo conversation = new Select()
				.from(ConversationPojo.class)
				.where("conversation_type = ?",
						3).executeSingle();
		if (conversation == null) {
			conversation = new ConversationPojo();
			conversation.setPid(szDstUserID);
			conversation.setTid(szSrcUserID);
			conversation.setCid(MyApp.getInstance().getAccount().getCid());
		}
		conversation.setIsRead(conversation.getIsRead() + 1);
		conversation.setIsatmsg(0);
		conversation.setCreateTime(ulMsgTime);
		conversation.setLastMsg(szText);
		conversation.setcType(3);
		conversation.update(true, szSrcUserID);
		EventBus.getDefault().post(new HomePushNumEvent());
		EventBus.getDefault()
				.post(new SystemNotificaEvent(szSrcUserID, szSrcUserName, szDstUserID, szText, ulMsgTime, szMsgID));
	}

	public void OnGetSystemNotifyMsgSuccess(String szUserID,
			int iRequestMsgNum, int iTotalMsgNum,
			SystemNotifyMsgList vSystemNotifyMsgInfoList) {
		super.OnGetSystemNotifyMsgSuccess(szUserID, iRequestMsgNum,
				iTotalMsgNum, vSystemNotifyMsgInfoList);
		EventBus.getDefault().post(
				new SystemEvent(szUserID, iRequestMsgNum, iTotalMsgNum,
						vSystemNotifyMsgInfoList));
	}

	public void OnGetSystemNotifyMsgSuccess2(String szUserID,
			int iRequestMsgNum, int iTotalMsgNum,
			SystemNotifyMsgList2 vSystemNotifyMsgInfoList) {
	}

	public void OnGetSystemNotifyMsgSuccess2_PC(String szUserID,
			int iPageNum, int iTotalMsgNum,
			SystemNotifyMsgList2 vSystemNotifyMsgInfoList) {
	}

	public void OnDeleteSystemNotifyMsgSuccess(String szUserID,
			String szMsgID) {
	}

	public void OnCleanSystemNotifyMsgSuccess(String szUserID) {
	}

	public void OnRecvAVConnectState(String szSrcUserID, String szDstUserID,
			int avFlag, int avConnectState) {
		super.OnRecvAVConnectState(szSrcUserID, szDstUserID, avFlag,
				avConnectState);
		EventBus.getDefault().post(
				new RecvAVConnectStateEvent(szSrcUserID, szDstUserID, avFlag,
						avConnectState));
	}

	public void OnUserOffRequestAVResult(String szSrcUserID,
			String szSrcUserName, String szDstUserID, String szResultInfo,
			int iResultCode) {
	}

	public void OnThirdUserFileMessage(String szSrcUserID, String szDstUserID,
			long ulMsgTime, String szText, FontInfo fontInfo, String szMsgID) {
	}

	public void OnThirdGroupFileMessage(String szSrcUserID,
			String szGroupID, long ulMsgTime, String szText, FontInfo fontInfo,
			String szMsgID) {
	}
	
	/**
	 * Packs the three arguments into a MyRouteEvent for EventBus subscribers; the base class is
	 * not called.
	 */
	public void OnGetUserSignedMsgSuccess(String szSrcUserID, String szGroupID,
			GroupMsgInfoList5 vGroupMsgInfoList) {
		MyRouteEvent mm = new MyRouteEvent();
		mm.setSzSrcUserID(szSrcUserID);
		mm.setSzGroupID(szGroupID);
		mm.setvGroupMsgInfoList(vGroupMsgInfoList);
		EventBus.getDefault().post(mm);
	}

	public void OnSetAndoridDeviceTypeSuccess(String szUserID, String szDeviceID,
			int iAndroidType) {
	}

	/**
	 * Watchdog loop: every 30 s it sends a heartbeat, unless the previous one is still unanswered,
	 * in which case it asks ServerHandler to reset the link and ends.
	 */
	private class HeartThread extends Thread {
		private boolean beating;
		/**
		 * Number of heartbeats sent without a reply. HeartThread and checkSocket add to it, and
		 * OnHeartBeat sets it to 0.
		 */
		public int receiveFlag;
		public void run() {
			super.run();
			beating = true;
			try {
				while (beating) {
					// A non-zero count at wake-up means no reply came within the 30 s sleep.
					// Trace: send, count 1, sleep; OnHeartBeat sets 0, so the next pass sends
					// again. Without a reply the count stays 1, message 0 goes to the handler, and
					// the thread returns.
					if (receiveFlag != 0) {
						handler.sendEmptyMessage(0);
						return;
					}
					byte[] heartBytes = SendRequest.HeartBeat(MyApp.getInstance().getAccount().getUserid(), HEART_MSG);
					clientConnection.sendMessage(heartBytes);
					receiveFlag++;
					Thread.sleep(30 * 1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		public void stopBeating() {
			beating = false;
		}
	}

	/**
	 * Any message, and only the watchdog sends one, tears the link down and reconnects on the main
	 * thread.
	 */
	private class ServerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logger.w("== not received heartbeat from server over 30s --> disConnectIM ==");
			disConnectIM();
			// Called after disConnectIM has cleared both flags, so checkBeforeConn can let this
			// attempt through.
			reConnect();
		}
	}

	/**
	 * Stores login_action_self as the inverse of loggedOut, so a disconnect while still logged in
	 * stores true. Runs on an EventBus background thread.
	 */
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onUserEvent(DisconnectEvent event) {
		PreferencesUtils.putBoolean(this, "login_action_self",
				!MyApp.getInstance().isLoginOut());
		Logger.w("== onUserEvent --> disConnectIM ==");
		Logger.w("成功==tcp断开连接");
		disConnectIM();
	}

	/**
	 * Runs on an EventBus background thread; connect then does the real work on its own thread.
	 */
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onUserEvent(ConnectEvent event) {
		Logger.w("== onUserEvent --> checkBeforeConn ==");
		if (checkBeforeConn()) {
			connect();
		}
	}

	/**
	 * Sends the event's bytes straight to the socket, without the empty check that the binder's
	 * request method makes.
	 */
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onUserEvent(SendDataEvent event) {
		byte[] data = event.getData();
		clientConnection.sendMessage(data);
	}
}
