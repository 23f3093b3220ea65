/*
 * Static helpers that start MyAlarmService within this app's package. startAlarm reschedules the
 * next alarm with ACTION_SET_ALARM, and stopAlarm ends a ringing alarm with ACTION_STOP_ALARM,
 * which also reschedules.
 */
package cn.com.quarelor.oa.clock;

import android.content.Context;
import android.content.Intent;

public class OAAlarmManager {

    public static void startAlarm(Context context) {
        Intent i = new Intent();
        i.setAction(MyAlarmService.ACTION_SET_ALARM);
        i.setPackage(context.getPackageName());
        context.startService(i);
    }

    public static void stopAlarm(Context context) {
        Intent i = new Intent();
        i.setAction(MyAlarmService.ACTION_STOP_ALARM);
        i.setPackage(context.getPackageName());
        context.startService(i);
    }
}
