/*
 * Stores typed values in the private share_data preferences file, which is separate from the login
 * file used by PreferencesUtils. Each getter returns the given default for an absent key.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置（语言、版本等）的读写
 */
public class ShareUtils {

    private static final String NAME = "share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String key, String value) {
        // commit writes synchronously on the calling thread, and its success flag is dropped.
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        // getInt throws ClassCastException if the key holds a value of another type.
        return prefs(context).getInt(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}
