/*
 * Reports the bytes sent plus received since boot for the app's own uid. The uid is found by
 * matching the current package name against the list of running processes, and zero is returned
 * when no process matches.
 */
package cn.com.quarelor.traffic;

import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;

import java.util.List;

/**
 *  流量工具类
 */
public class TrafficUtil {
    
    /**
     * 获得从开机到现在总流量
     */
    public static long getAllTraffic(Context context){
        long __spendTraffic = 0;
        int __uid = getUid(context);
        // getUid gives -1 when no running process has our package name, so the total stays 0 and
        // TrafficStats is never asked about that uid.
        if(__uid == -1){
            return __spendTraffic;
        }else{
            __spendTraffic = TrafficStats.getUidTxBytes(__uid)+TrafficStats.getUidRxBytes(__uid);
        }
        return __spendTraffic;
    }
    
    /*
     * 获取进程唯一标识的uid
     */
    private static int getUid(Context context) {
        int __uid = -1;
        ActivityManager __activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        //获取系统所有运行的进程信息
        List<ActivityManager.RunningAppProcessInfo> __appRrocessList = __activityManager
                .getRunningAppProcesses();
        //当前包名
        String __oursPackageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo __process : __appRrocessList) {
            // Only a process whose name equals the package name exactly counts; the first match
            // wins and ends the loop.
            if (__process.processName.equals(__oursPackageName)) {
                __uid = __process.uid;
                break;
            }

        }
        return __uid;
    }
    
    
}
