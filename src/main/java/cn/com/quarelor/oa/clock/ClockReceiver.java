/*
 * Receives the wake-up broadcast that MyAlarmService.setNextAlarm schedules with AlarmManager. It
 * wakes the device, then starts MyAlarmService with ACTION_LAUNCH_ALARM so the service plays the
 * alarm.
 */
package cn.com.quarelor.oa.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class ClockReceiver extends BroadcastReceiver {
    private static final int NOTIFICATION_LED_COLOR = 0xff00ff00;
    private static final int NOTIFICATION_LED_ON_MS = 300;
    private static final int NOTIFICATION_LED_OFF_MS = 1000;

    public ClockReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // It's necessary to make sure that the CPU stays on for a while when
        // the alarm first occurs.
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);

        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and ON_AFTER_RELEASE
        // keeps it on for a short while after the lock is released.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                "AppAlarmReceiver");
        // The lock is released automatically after 120000 ms (2 minutes), since nothing here
        // releases it.
        wl.acquire(2 * 60 * 1000);

        Intent i = new Intent();
        i.setAction(MyAlarmService.ACTION_LAUNCH_ALARM);
        // Setting the package limits the implicit intent to this app's own service.
        i.setPackage(context.getPackageName());
        context.startService(i);
    }

    public static void updateNotification(String text, String contentText,
                                          boolean vibrate, boolean sound, boolean light, Context context) {

    }
}
