/*
 * Static helpers that each stand alone; the only shared state is the last click time used by
 * isFastClick. The time conversions delegate to the same-named methods of
 * cn.com.quarelor.ldbook.util.Utils. The other helpers call Android services directly or update
 * the local person table through ActiveAndroid's database.
 */
package cn.com.quarelor.ldbook.tools;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.activeandroid.Cache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 界面与设备的小工具：尺寸换算、屏幕大小、版本号、设备标识、时间格式、改名后同步本地库。
 */
public class Utils {

	private static long lastClickTime;

	public static int convertDIP2PX(Context context, float dip) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dip at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int convertPX2DIP(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static DisplayMetrics metrics(Context context) {
		// A fresh DisplayMetrics is filled on each call, so each call reads the display's current
		// size.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static int getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}

	public static long getServerTime(long localTime) {
		return cn.com.quarelor.ldbook.util.Utils.getServerTime(localTime);
	}

	public static long getTrueTime(long serverTime) {
		return cn.com.quarelor.ldbook.util.Utils.getTrueTime(serverTime);
	}

	public static long getDateTime(String time) {
		return cn.com.quarelor.ldbook.util.Utils.getDateTime(time);
	}

	public static long getCSTDateTime(String time) {
		return cn.com.quarelor.ldbook.util.Utils.getCSTDateTime(time);
	}

	public static String getFormatDateTime(long time) {
		return cn.com.quarelor.ldbook.util.Utils.getFormatDateTime(time);
	}

	public static String getWeek(long time) {
		return cn.com.quarelor.ldbook.util.Utils.getWeek(time);
	}

	public static String formatTimeNoSecond(long time) {
		// A new SimpleDateFormat is made per call, since that class is not thread-safe; it uses
		// the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/** 现在的 "yyyy-MM-dd HH:mm" */
	public static String currentTime() {
		return formatTimeNoSecond(System.currentTimeMillis());
	}

	/** 与上次点击相隔不到半秒时为 true */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// lastClickTime is shared by every caller and is updated even when a click is judged fast,
		// so taps 400 ms apart all count as fast. The first call compares against 0 and returns
		// false.
		boolean fast = time - lastClickTime < 500;
		lastClickTime = time;
		return fast;
	}

	/** 应用的版本号 (versionCode) */
	public static int packageCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getDeviceId();
			// Returns an empty string, never null, when there is no telephony service, no device
			// id, or the permission is denied.
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** 显示或隐藏软键盘 */
	public static void showKeyboard(Activity activity, boolean show) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (imm == null) return;
		// Nothing happens without a focused view, because both calls need it.
		if (show && view != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 用户改名后，本地人员表中的名字一并改掉 */
	public static void changeName(String userId, String name) {
		ContentValues values = new ContentValues();
		values.put("nick_name", name);
		// Rows whose pid matches userId get the new nick_name; if none match, nothing changes and
		// no error is raised.
		Cache.openDatabase().update("person", values, "pid=?", new String[]{userId});
	}
}
