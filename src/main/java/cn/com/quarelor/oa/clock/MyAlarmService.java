/*
 * A started service that runs an alarm from start to end. ClockReceiver starts it with
 * ACTION_LAUNCH_ALARM, which opens the alarm activity, starts daemon threads that loop the
 * ringtone and vibration, and schedules an automatic stop after 60 seconds. ACTION_STOP_ALARM, or
 * that timeout, clears the loop flags and stops the service. onDestroy then calls setNextAlarm,
 * which reads every ScheduleModel row, deletes one-shot alarms that have passed, and sets one
 * RTC_WAKEUP alarm for the earliest upcoming time back to ClockReceiver. ACTION_SET_ALARM runs
 * that rescheduling directly.
 */
package cn.com.quarelor.oa.clock;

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

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.ScheduleModel;

import com.activeandroid.query.Select;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 闹钟提示service，此处在 {@link ClockReceiver#onReceive(Context, Intent)}的被启动
 */
public class MyAlarmService extends Service {
    /**
     * A layout resource id is reused as the notification id. The same value is used to post the
     * notification and to cancel it.
     */
    private static final int NOTIFY_ID = R.layout.word_activity_main_draw;
    private static final int NOTIFICATION_LED_COLOR = 0xff00ff00;
    private static final int NOTIFICATION_LED_ON_MS = 300;
    private static final int NOTIFICATION_LED_OFF_MS = 1000;

    private Handler mHandler;
    private Ringtone mRingtone;
    /**
     * These flags are shared between the service thread and the two worker loops. Setting them to
     * false is the only way the loops end.
     */
    private boolean mIsPlayingBackup, mIsVirbateBackup;
    private NotificationManager mNotificationManager;
    private PowerManager.WakeLock mPartialWakeLock;
    private PowerManager.WakeLock mFullWakeLock;
    private Vibrator vibrator;

    // runnable for start ringtone
    private Runnable mPlayRintoneTask = new Runnable() {
        @Override
        public void run() {
            try {
                // While the flag is set, the ringtone is restarted whenever it has finished,
                // checked once a second, so it repeats. A null ringtone is skipped each time.
                while (mIsPlayingBackup) {
                    if (mRingtone != null && !mRingtone.isPlaying()) {
                        mRingtone.play();
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    // runnable for start virbate
    private Runnable mPlayVirbateTask = new Runnable() {
        @Override
        public void run() {
            try {
                while (mIsVirbateBackup) {
                    // Each round vibrates for 1000 ms and then sleeps 2000 ms, which gives about 1
                    // s of vibration followed by 1 s of pause.
                    vibrator.vibrate(1000);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    // timeout runnnable for stop alarm
    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            // Posted from actionLaunchAlarm, so an alarm that nobody stops ends 60 seconds after
            // it starts.
            actionStopAlarm(false);
        }
    };

    private Ringtone getAlarmRingtone() {
        Ringtone bk = null;
        try {
            // If any step fails, the exception is swallowed and null is returned. The ringtone
            // loop tolerates a null ringtone.
            bk = RingtoneManager.getRingtone(getBaseContext(),
                    RingtoneManager.getValidRingtoneUri(getBaseContext()));
            // setRingtoneStreamType
            bk.setStreamType(AudioManager.STREAM_ALARM);
        } catch (Exception e) {
        }
        return bk;
    }

    /**
     * 提示时间到达
     */
    public static final String ACTION_LAUNCH_ALARM = "cn.com.quarelor.oa.launch_alarm";

    /**
     * 重置闹钟提醒
     */
    public static final String ACTION_SET_ALARM = "cn.com.quarelor.oa.set_alarm";

    /**
     * 停止闹钟提示service
     */
    public static final String ACTION_STOP_ALARM = "cn.com.quarelor.oa.stop_alarm";

    /**
     * 下一个将要提示的闹钟ID
     */
    public static final String PREF_KEY_NEXT_ALARM_ID = "next_alarm_id";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
        mPartialWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppAlarmTag");
        // The partial lock keeps the CPU awake from creation until onStart has dispatched the
        // first action, and onStart releases it after doAction.
        mPartialWakeLock.acquire();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mIsPlayingBackup = false;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        doAction(intent);
        try {
            mPartialWakeLock.release();
        } catch (Exception e) {
        }
    }

    private void doAction(Intent intent) {
        if (null == intent) {
            return;
        }

        String action = intent.getAction();
        if (action.equals(ACTION_LAUNCH_ALARM)) {
            actionLaunchAlarm();
        } else if (action.equals(ACTION_STOP_ALARM)) {
            // The false argument has no effect in actionStopAlarm.
            actionStopAlarm(false);// 关闭闹钟提示服务
        } else if (action.equals(ACTION_SET_ALARM)) {
            setNextAlarm();
        }
    }

    private void actionStopAlarm(boolean mustStop) {
        // Clearing the flags lets the worker loops exit after their current sleep, which takes up
        // to 1 s for the ringtone and 2 s for vibration.
        mIsPlayingBackup = false;
        mIsVirbateBackup = false;

        try {
            if (mRingtone != null) {
                mRingtone.stop();
                mRingtone = null;
            }
        } catch (Exception e) {
        }

        // stopSelf leads to onDestroy, which schedules the next alarm.
        stopSelf();// 关闭闹钟提示服务
    }

    private void actionLaunchAlarm() {
        mHandler.postDelayed(timeoutTask, 60 * 1000);// 最长60秒自动停止闹钟
        Intent intent = new Intent("cn.com.quarelor.oa.alarm");
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        // SINGLE_TOP reuses the activity if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getBaseContext().startActivity(intent);
        boolean ringOn = true;
        boolean vibrateOn = true;
        playBackupAlarm(ringOn, vibrateOn);// 开始闹钟提醒
    }

    private void playBackupAlarm(boolean ringOn, boolean vibrateOn) {
        if (ringOn) {
            mRingtone = getAlarmRingtone();
            mIsPlayingBackup = true;
            Thread rt = new Thread(mPlayRintoneTask);
            // Daemon threads do not keep the process alive on their own.
            rt.setDaemon(true);
            rt.start();
        }
        if (vibrateOn) {
            mIsVirbateBackup = true;
            Thread t = new Thread(mPlayVirbateTask);
            t.setDaemon(true);
            t.start();
        }
    }

    private void turnOnForeground(Notification notif) {
        mFullWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "AppAlarmTag");
        mFullWakeLock.acquire();
        try {
            // startForeground is looked up by reflection. If the lookup or the call fails, the
            // notification is simply posted instead.
            Method startForeground = Service.class.getMethod("startForeground",
                    new Class[]{int.class, Notification.class});
            startForeground.invoke(this, new Object[]{NOTIFY_ID, notif});
        } catch (Exception e) {
            mNotificationManager.notify(NOTIFY_ID, notif);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 设置下一个闹钟
        setNextAlarm();

        try {
            // The full wake lock is only created in turnOnForeground, so it may be null here. The
            // try block absorbs that.
            mFullWakeLock.release();
        } catch (Exception e) {
        }

        // clear notification
        try {
            mNotificationManager.cancel(NOTIFY_ID);
        } catch (Exception e) {
        }

    }

    private void setNextAlarm() {
        // The same request code 0 and the same ClockReceiver intent are used every time, so this
        // PendingIntent matches the one set earlier, and cancel removes the previously scheduled
        // alarm.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, new Intent(
                this, ClockReceiver.class), 0);
        AlarmManager am;
        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);

        List<ScheduleModel> alarms = new Select().from(ScheduleModel.class)
                .execute();
        if (alarms.size() > 0) {
            long nearTime = 0, alarmID = 0;
            for (ScheduleModel alarm : alarms) {

                // 闹钟如果已经过期并且只是一次性，则删除它
                // 闹钟如果是重复提示，那么下次提示就在明天或者其它天
                if (alarm.getCycle() == 0
                        && alarm.getRemindTime() < System.currentTimeMillis()) {
                    alarm.delete();
                    continue;
                }

                // A next-alarm value of -1 means the alarm will not fire again, and it becomes 0.
                // That keeps nearTime at 0, so the next alarm seeds it instead. For example, with
                // next times -1, 5000 and 3000, the first gives 0, the second seeds 5000, and the
                // third replaces it with 3000 and its id.
                if (nearTime == 0) {
                    alarmID = alarm.getId();
                    nearTime = alarm.getNextAlarm();

                    // 下一个闹钟不再提示，则将时间置为0，表明不再有提示
                    if (nearTime == -1) {
                        nearTime = 0;
                    }
                    continue;
                }

                // 找到时间最早的一个提示闹钟
                long time = alarm.getNextAlarm();
                if (time != -1
                        && nearTime > time) {
                    nearTime = time;
                    alarmID = alarm.getId();
                }
            }

            if (nearTime != 0) {
                // 将最近的一跳闹钟时间设为最近一条闹钟提示
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                System.out.println(getString(R.string.oa_time_alarm_next)
                        + formatter.format(new Date(nearTime)));
                // Only times at or after now are scheduled. If the earliest time has already
                // passed, no alarm is set at all.
                if (nearTime >= System.currentTimeMillis())// 如果闹钟时间小于当前时间，则不设置
                {
                    // RTC_WAKEUP fires at wall-clock time nearTime and wakes the device so
                    // ClockReceiver runs.
                    am.set(AlarmManager.RTC_WAKEUP, nearTime, sender);// 系统到点了会自己将PendingIntent取出激活

                    saveNextAlarmPref(alarmID);
                }
            }

        }
    }

    /**
     * Builds the notification shown for an alarm.
     */
    public Notification getNotification(String text, String contentText) {
        String messageText = text;
        NotificationCompat.Builder ncb = new NotificationCompat.Builder(this);
        ncb.setContentTitle(messageText);
        ncb.setAutoCancel(true);
        ncb.setContentText(contentText);
        ncb.setTicker(contentText);
        // The notification's content intent is built from an empty Intent passed through
        // TaskStackBuilder with FLAG_UPDATE_CURRENT.
        Intent notifyIntent = new Intent();

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(notifyIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        ncb.setContentIntent(resultPendingIntent);
        Notification n = ncb.build();
        n.ledARGB = NOTIFICATION_LED_COLOR;
        n.ledOnMS = NOTIFICATION_LED_ON_MS;
        n.ledOffMS = NOTIFICATION_LED_OFF_MS;
        // The LED fields take effect only when FLAG_SHOW_LIGHTS is set. DEFAULT_VIBRATE adds the
        // system's default vibration.
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        n.defaults |= Notification.DEFAULT_VIBRATE;
        return n;
    }

    private void saveNextAlarmPref(long alarmId) {
        saveNextAlarmPref(getBaseContext(), alarmId);
    }

    public static void saveNextAlarmPref(Context context, long alarmId) {
        SharedPreferences prefers = context.getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefers.edit();
        editor.putLong(PREF_KEY_NEXT_ALARM_ID, alarmId);
        // commit writes synchronously before returning.
        editor.commit();
    }


}
