/*
 * Static helpers that keep no state apart from lastClickTime, which isFastClick reads and
 * overwrites on each call. Date helpers build a new SimpleDateFormat per call, and the parsers
 * turn failure into 0.
 */
package cn.com.quarelor.oa.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Small helpers of the OA screens: toasts, sizes, dates, network state. */
public class Utils {

	/**
	 * Shared by every caller of isFastClick in the process, so taps on two different buttons count
	 * as one stream.
	 */
	private static long lastClickTime;

	public static void showToast(String msg, Context context) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static int convertDIP2PX(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 10 dip at density 2.75 is 27.5, giving
		// 28.
		return (int) (dip * scale + 0.5f);
	}

	private static DisplayMetrics metrics(Context context) {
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

	/** 1023 gives "1023B", 2048 gives "2.00KB", then MB and GB. */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Thresholds use powers of 1024; 1536 gives "1.50KB" and 1048576 gives "1.00MB". A
		// negative size stays in the first branch, e.g. "-5B".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** Counts above 99 show as "99+". */
	public static String convertNum(int num) {
		return num > 99 ? "99+" : String.valueOf(num);
	}

	/** Now as "yyyy-MM-dd HH:mm:ss" (the list's refresh time). */
	public static String getTime() {
		return getFormatDateTime(System.currentTimeMillis());
	}

	public static String getFormatDateTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}

	/** Now as "yyyy-MM-dd HH:mm". */
	public static String currentTime() {
		return formatTimeNoSecond(System.currentTimeMillis());
	}

	public static String formatTimeNoSecond(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/** "yyyy-MM-dd HH:mm:ss" to milliseconds; 0 when it does not parse. */
	public static long getDateTime(String time) {
		try {
			// The text is read in the device's default time zone; a text naming the epoch instant
			// also yields 0, so callers cannot tell it from failure.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Date.toString() form ("EEE MMM dd HH:mm:ss zzz yyyy") to milliseconds; 0 when it does not parse. */
	public static long getCSTDateTime(String time) {
		try {
			return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(time).getTime();
		} catch (ParseException e) {
			// Texts not in Date.toString() form get a second try as "yyyy-MM-dd HH:mm:ss" through
			// getDateTime, which gives 0 if that fails too.
			return getDateTime(time);
		}
	}

	/** "yyyy-MM-dd" of the given day (month 1-12). */
	public static String getDate(int year, int month, int day) {
		// The month is printed as given, so a 0-based Calendar month needs 1 added first;
		// getDate(7, 3, 5) gives "0007-03-05".
		return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
	}

	/**
	 * Sunday first, so that Calendar.DAY_OF_WEEK minus 1 indexes it: Calendar.SUNDAY is 1 and
	 * gives entry 0.
	 */
	private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	public static String getWeek(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** Weekday of a "yyyy-MM-dd..." text. */
	public static String getWeek(String time) throws ParseException {
		// Only the first ten characters are parsed, so a shorter text throws
		// StringIndexOutOfBoundsException and any time part after the date is ignored.
		Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(time.substring(0, 10));
		return getWeek(date.getTime());
	}

	/** True when called again within half a second of the last call. */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// The first call compares against 0 and gives false; calls at t, t+300 and t+700 ms give
		// false, true, true, because every call, fast or not, moves the reference time.
		boolean fast = time - lastClickTime < 500;
		lastClickTime = time;
		return fast;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Unlike isNetworkAvailable this checks only the active network's type, not isConnected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Four bytes, high byte first. */
	public static byte[] int2Byte(int value) {
		// Arithmetic shifts then casts keep the low 8 bits of each: 258 gives {0, 0, 1, 2} and -1
		// gives four 0xff bytes.
		return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}

	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** File path behind a file: or content: uri. */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached when the query throws or finds no row; for a content: uri this is the uri's path
		// part, not necessarily a file path.
		return uri.getPath();
	}

	public static String getMIMEType(String name) {
		// A name without a dot makes lastIndexOf return -1, so the whole lower-cased name is
		// looked up as the extension.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "*/*" : type;
	}

	/** Opens the file in whatever app views its type. */
	public static void openFile(Context context, String name, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Lets a non-activity context start the viewer; without the flag such a context cannot
		// start an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMIMEType(name));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no installed app handles the type, the toast shows only the file name.
			showToast(name, context);
		}
	}
}
