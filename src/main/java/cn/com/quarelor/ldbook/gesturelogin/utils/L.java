/*
 * Sends debug messages to the Android log, all under the one tag TAG.
 */
package cn.com.quarelor.ldbook.gesturelogin.utils;

import android.util.Log;

/**
 * 手势锁模块的日志
 */
public class L {

    private static final String TAG = "gesturelogin";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
