/*
 * Static helpers that start MyAlarmService inside this app with the set or stop action. Set
 * reschedules the next alarm, and stop silences a ringing one.
 */
package cn.com.quarelor.ldbook.clock;

import android.content.Context;
import android.content.Intent;

public class OAAlarmManager {
  // 开启闹铃
  public static void startAlarm(Context ctx) {
    Intent i = new Intent();
    i.setAction("cn.com.quarelor.oa.set_alarm");
    i.setPackage(ctx.getPackageName());
    ctx.startService(i);
  }
  
  // 关闭闹铃
  public static void stopAlarm(Context ctx) {
    Intent i = new Intent();
    i.setAction("cn.com.quarelor.oa.stop_alarm");
    i.setPackage(ctx.getPackageName());
    ctx.startService(i);
  } 
}
