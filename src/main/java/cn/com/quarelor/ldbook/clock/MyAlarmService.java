/*
 * Runs the alarm as a started service. The launch action opens the alarm screen, then loops the
 * ringtone and vibration on two background threads until a stop action or a 60-second timeout
 * clears their flags. The service then stops itself. onDestroy reschedules the next alarm, so each
 * stop queues the next ClockReceiver broadcast. setNextAlarm reads this user's ScheduleModel rows,
 * deletes expired one-shot rows, and sets one RTC_WAKEUP alarm for the earliest upcoming time. It
 * saves that row's id in preferences.
 */
package cn.com.quarelor.ldbook.clock;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.ScheduleModel;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;

import java.lang.reflect.Method;
import java.util.List;

public class MyAlarmService extends Service {
  public static final String ACTION_LAUNCH_ALARM = "cn.com.quarelor.oa.launch_alarm";
  public static final String ACTION_STOP_ALARM = "cn.com.quarelor.oa.stop_alarm";
  public static final String ACTION_SET_ALARM = "cn.com.quarelor.oa.set_alarm";
  
  public static final String PREF_KEY_NEXT_ALARM_ID = "next_alarm_id";
  
  /**
   * Loop flags read by the worker threads. Clearing them ends each loop within one sleep period.
   */
  private boolean mIsPlayingBackup;
  
  private volatile boolean mIsVirbateBackup; 
  
  private PowerManager.WakeLock mPartialWakeLock;
  private PowerManager.WakeLock mFullWakeLock;
  private Handler mHandler;
  private NotificationManager mNotificationManager;
  private Vibrator vibrator;
  private Ringtone mRingtone;
  
  private Ringtone getAlarmRingtone() {
	  Ringtone ringtone = null;
	  try {
		  // Any failure while looking up the ringtone is swallowed, so the result may be null. The
		  // sound loop checks for null before playing.
		  ringtone = RingtoneManager.getRingtone(getBaseContext(), RingtoneManager.getValidRingtoneUri(getBaseContext()));
		  ringtone.setStreamType(AudioManager.STREAM_ALARM);
	  } catch(Exception e) {
		  
	  }
	  
	  return ringtone;
  }

  /**
   * 播放铃声
   */
  private Runnable mPlayRintoneTask = new Runnable() {
	  
    public void run() {
      try {
        while (mIsPlayingBackup) {
          // Restarts the ringtone whenever it has finished. The check runs once a second, so a
          // short tone repeats with at most about a one-second gap.
          if(mRingtone != null && !mRingtone.isPlaying())
        	  	mRingtone.play();
          try {
            // Give the sound some time to play to not excessively loop.
            Thread.sleep(1000);
          } catch (InterruptedException e) {
              // Do nothing
          }
        }
      } catch(Exception e) {
    	  
      }
    }
  };

  /**
   * 播放震动
   */
  private Runnable mPlayVirbateTask = new Runnable() {
    public void run() {
      try {
        while (mIsVirbateBackup) {
        	// vibrate() returns at once. A 1000 ms buzz followed by a 2000 ms sleep gives a cycle
        	// of one second on and one second off.
        	vibrator.vibrate(1000);
        	 try {
              // Give the vibrator some time to vibrate to not excessively loop.
              Thread.sleep(2000);
            } catch (InterruptedException e) {
                // Do nothing
            }
        }
      } catch(Exception e) {
    	  
      }
    }
  };
  
  
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    
    mHandler = new Handler();
    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
    // Held from creation until the first onStart has handled its intent, so the CPU stays awake
    // while the action runs.
    mPartialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppAlarmTag");
   
    mPartialWakeLock.acquire();
    mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
    
    mIsPlayingBackup = false;
  }
  
  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    doAction(intent);
    
    try {
      // The lock is released after the first start. On later starts, releasing the
      // already-released lock can throw, and the catch absorbs that.
      mPartialWakeLock.release();
    } catch(Exception e) {
       // Do nothing
    }
  }

  private void doAction(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      // Each action string maps to one handler. Intents with other actions do nothing.
      if (action.equals(ACTION_LAUNCH_ALARM)) {
        actionLaunchAlarm();
      } else if (action.equals(ACTION_STOP_ALARM)) {
        actionStopAlarm(false);
      } else if (action.equals(ACTION_SET_ALARM)) { 
    	  // 检查并设置下一个闹钟
        setNextAlarm();
      }
    }
  }
  
  private void actionStopAlarm(boolean manual) {
    // Clearing both flags before stopSelf lets the worker loops end. stopSelf then leads to
    // onDestroy, which schedules the next alarm.
    mIsPlayingBackup = false;
    mIsVirbateBackup = false;
    try {
    	if(mRingtone != null){
    		mRingtone.stop();
    		mRingtone = null;
    	}
    } catch(Exception e) {
    }
    stopSelf();
  }
  
  /**
   * A layout resource id is reused as the notification id. The same id is cancelled in onDestroy.
   */
  private static final int NOTIFY_ID = R.layout.face_login;
  
  private void actionLaunchAlarm() {
    // If no stop action arrives first, the alarm stops itself after 60000 ms.
    mHandler.postDelayed(timeoutTask, 60 * 1000);

    Intent alarmIntent = new Intent("cn.com.quarelor.oa.alarm");
    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context. SINGLE_TOP
    // reuses an alarm screen that is already on top.
    alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    getBaseContext().startActivity(alarmIntent);

    boolean playSound = true;
    boolean isVibrating = true;
    playBackupAlarm(playSound, isVibrating);
  }
  
  private Runnable timeoutTask = new Runnable() {
    public void run() {
        actionStopAlarm(false);
    }
  };
  
  private void playBackupAlarm(boolean playSound, boolean playVirbate) {
    if (playSound) {
      mRingtone = getAlarmRingtone();
      mIsPlayingBackup = true;
      Thread soundThread = new Thread(mPlayRintoneTask);
      // Daemon threads do not keep the process alive by themselves.
      soundThread.setDaemon(true);
      soundThread.start();
    }
    if (playVirbate) {
      mIsVirbateBackup = true;
      Thread playThread = new Thread(mPlayVirbateTask);
      playThread.setDaemon(true);
      playThread.start();
    }
  }
  
  
  /**
   * 点亮屏幕并以前台服务方式显示通知，失败时直接发出通知
   * @param notif
   */
  private void turnOnForeground(Notification notif) {
    PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
    mFullWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | 
      PowerManager.ACQUIRE_CAUSES_WAKEUP |
      PowerManager.ON_AFTER_RELEASE, "AppAlarmTag");
    mFullWakeLock.acquire();
    try {
      // startForeground is looked up and called by reflection. If that throws, the notification is
      // posted as an ordinary one instead.
      Method startForegroundMethod = Service.class.getMethod("startForeground", int.class, Notification.class);
      startForegroundMethod.invoke(this, NOTIFY_ID, notif);
    } catch(Exception e) {
      mNotificationManager.notify(NOTIFY_ID, notif);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    
    // This will cause us to queue up the next alarms
    setNextAlarm();

    try {
      // mFullWakeLock is set only in turnOnForeground. When it is null or not held, the release
      // throws and is ignored.
      mFullWakeLock.release();
    } catch(Exception e) {
    }

    try {
      mNotificationManager.cancel(NOTIFY_ID); 
    } catch (Exception e) {
    }
  }  


  
  private void setNextAlarm() {
    // The same component with request code 0 matches any earlier PendingIntent, so the cancel
    // below clears the previously set alarm before a new one is chosen.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
            0, new Intent(this, cn.com.quarelor.ldbook.clock.ClockReceiver.class), 
            0);
   
    AlarmManager myAM = (AlarmManager)MyAlarmService.this.getSystemService(Service.ALARM_SERVICE);
    myAM.cancel(pendingIntent);
    
    List<ScheduleModel> list = new Select().from(ScheduleModel.class).where("myId=?", MyApp.getInstance().getAccount().getUserid()).execute();
    if(list.size() > 0){
	    long nearTime = 0;
	    long alarmID = 0;
	    for(ScheduleModel alarm : list){
	    	// One-shot rows (cycle 0) whose reminder time has already passed are deleted and not
	    	// considered.
	    	if(alarm.getCycle() == 0 && alarm.getRemindTime() < System.currentTimeMillis()){
	    		alarm.delete();
	    		continue;
	    	}
	    	
	    	// The first kept row seeds the search. If its next time is -1, nearTime goes back to
	    	// 0, so the following row seeds it instead.
	    	if(nearTime == 0){
	    		alarmID = alarm.getId();
	    		nearTime = alarm.getNextAlarm();
	    		if(nearTime == -1){
	    			nearTime = 0;
	    		}
	    		continue;
	    	}
	    	long time = alarm.getNextAlarm();
	    	// -1 marks a row with no next time. Example: next times 5000, -1 and 3000 give
	    	// nearTime 5000, then skip -1, then pick 3000 along with its id.
	    	if(time != -1 && nearTime > time ){
	    		nearTime = time;
	    		alarmID = alarm.getId();
	    	}
	    }
	    // Only a found time that is not in the past is scheduled, and its row id is saved.
	    if(nearTime != 0 && nearTime >= System.currentTimeMillis()){
	    	myAM.set(AlarmManager.RTC_WAKEUP,
	    	         nearTime, 
	    	         pendingIntent);
	    	saveNextAlarmPref(alarmID);
	    }
    }
  }
  
  public Notification getNotification(String tickerStr, String contentStr){
	  NotificationCompat.Builder ncb = new NotificationCompat.Builder(this);
	  
	  ncb.setContentTitle(tickerStr);
	  // Auto-cancel removes the notification when the user taps it.
	  ncb.setAutoCancel(true);
	  ncb.setSmallIcon(cn.com.quarelor.oa.R.drawable.ic_launcher);
	  ncb.setContentText(contentStr);
	  ncb.setTicker(contentStr);
	  
	  
	  Intent notifyIntent = new Intent();
	  TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
	  // Adds the Intent to the top of the stack
	  stackBuilder.addNextIntent(notifyIntent);
	  // Gets a PendingIntent containing the entire back stack
	  PendingIntent resultPendingIntent =
	          stackBuilder.getPendingIntent(
	              0,
	              PendingIntent.FLAG_UPDATE_CURRENT
	          );
	  ncb.setContentIntent(resultPendingIntent);
	  
	  Notification notification = ncb.build();
	  
	  // LED and vibrate fields are set on the built Notification. FLAG_SHOW_LIGHTS makes the
	  // ledARGB and on/off timings take effect.
	  notification.ledARGB = NOTIFICATION_LED_COLOR;
	  notification.ledOnMS = NOTIFICATION_LED_ON_MS;
	  notification.ledOffMS = NOTIFICATION_LED_OFF_MS;
	  notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
	  notification.defaults |= Notification.DEFAULT_VIBRATE;
	  
	  return notification;
  }

  //通知闪灯颜色
  private static final int NOTIFICATION_LED_COLOR = 0xff00ff00;
  //LED灯亮持续的时间
  private static final int NOTIFICATION_LED_ON_MS = 300;
  //LED灯暗持续的时间
  private static final int NOTIFICATION_LED_OFF_MS = 1000;

  public static void saveNextAlarmPref(Context context, long alarmID) {
	  SharedPreferences.Editor spe = context.getSharedPreferences("oa_preference", Context.MODE_PRIVATE).edit();
	  spe.putLong(PREF_KEY_NEXT_ALARM_ID, alarmID);
	  // commit() writes to disk synchronously, so the id is saved before the method returns.
	  spe.commit();
  }
  
  private void saveNextAlarmPref(long alarmID) {
	  saveNextAlarmPref(getBaseContext(), alarmID);
  }

}
