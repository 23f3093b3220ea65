/*
 * Each put commits synchronously and returns whether the write reached storage, and getString
 * returns null for an absent key.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录相关设置，存在 LOGIN_PREFERENCE 中（与登录界面写入的是同一份）。
 */
public class PreferencesUtils {

    public static final String PREFERENCE_NAME = "LOGIN_PREFERENCE";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        // commit writes before returning, and its result is false if the write failed.
        return prefs(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        // Absent keys give null, so callers should test the result before use.
        return prefs(context).getString(key, null);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return prefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }
}
