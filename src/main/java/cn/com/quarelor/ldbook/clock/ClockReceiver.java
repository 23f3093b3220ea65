/*
 * Wakes the device when the scheduled alarm broadcast arrives and passes the work to
 * MyAlarmService by starting it with the launch action. The LED constants repeat the values
 * MyAlarmService uses when it builds notifications.
 */
package cn.com.quarelor.ldbook.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class ClockReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context ctx, Intent intent) {

    PowerManager powerManager = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
    // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it
    // lit for a short time after the lock ends.
    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
        PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, 
        "AppAlarmReceiver");

    // The timed acquire (120000 ms) releases itself, so no release call is needed even though
    // onReceive returns at once.
    wakeLock.acquire(2 * 60 * 1000L); // Two minutes
    Intent alarmIntent = new Intent();
    alarmIntent.setAction(MyAlarmService.ACTION_LAUNCH_ALARM);
    // Setting the package makes this action-only intent resolve to this app's own service.
    alarmIntent.setPackage(ctx.getPackageName());
    ctx.startService(alarmIntent);
  }
  
  
  private static final int NOTIFICATION_LED_COLOR = 0xff00ff00;
  private static final int NOTIFICATION_LED_ON_MS = 300;
  private static final int NOTIFICATION_LED_OFF_MS = 1000;

  public static void updateNotification(String text, String contentText,
      boolean vibrate, boolean sound, boolean light, Context context) {
  }
}
