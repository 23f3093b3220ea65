/*
 * Reads and writes boolean, string and int values in one private SharedPreferences file named by
 * NAME, which is opened from the given context on every call. The setters use commit, so each call
 * blocks until the value is written and the next read sees it. A missing boolean key reads as
 * false, while the string and int getters return the caller's default.
 */
package cn.com.quarelor.ldbook.gesturelogin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 手势锁相关的缓存（SharedPreferences）
 */
public class CacheUtils {

    private static final String NAME = "gesture_cache";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }
}
