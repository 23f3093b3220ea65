/*
 * Converts between device and server clocks, formats dates, weekdays, durations and file sizes,
 * and finds MIME types. The clock conversions use MyApp's time difference plus the time zone's raw
 * offset. Date patterns use fixed Chinese or US locales, so parsing does not depend on the device
 * language.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import cn.com.quarelor.ldbook.MyApp;

/**
 * 时间换算（本机时间与服务器时间）、日期格式、文件类型与大小。
 */
public class Utils {

	private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	private static long offset() {
		// The raw offset leaves out daylight saving, so the shift is the same all year.
		return MyApp.getInstance().getTimeDiff() + TimeZone.getDefault().getRawOffset();
	}

	/** 本机时间 -> 服务器时间（与 MyApp.getCurrentTime 相同的换算） */
	public static long getServerTime(long localTime) {
		// Example: with a time difference of 2000 and a raw offset of 28800000 (UTC+8), local
		// 100000000 maps to 100000000 - 28802000 = 71198000.
		return localTime - offset();
	}

	/** 服务器时间 -> 本机时间 */
	public static long getTrueTime(long serverTime) {
		return serverTime + offset();
	}

	public static int convertDIP2PX(Context context, float dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 7dp at density 1.5 gives 10.5
		// + 0.5 = 11 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** "yyyy-MM-dd HH:mm:ss" -> 毫秒，不能解析时为 0 */
	public static long getDateTime(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Date.toString() 的格式（EEE MMM dd HH:mm:ss zzz yyyy）-> 毫秒 */
	public static long getCSTDateTime(String time) {
		try {
			return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(time).getTime();
		} catch (Exception e) {
			// Falls back to the "yyyy-MM-dd HH:mm:ss" parser, so the result is 0 only when neither
			// format fits.
			return getDateTime(time);
		}
	}

	public static String getFormatDateTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}

	public static String getFormatDateTime2(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/** 某天的 "yyyy-MM-dd"（month 为 1-12） */
	public static String getDate(int year, int month, int day) {
		return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
	}

	public static String getWeek(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// DAY_OF_WEEK is 1 for Sunday, which matches index 0 of WEEKS.
		return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 时长（毫秒）-> "mm:ss"，一小时以上为 "HH:mm:ss" */
	public static String formatTime(long duration) {
		// Only whole seconds are kept: 3725000 ms gives "01:02:05" and 125000 ms gives "02:05".
		long s = duration / 1000;
		if (s >= 3600) {
			return String.format(Locale.CHINA, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
		}
		return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
	}

	/** 文件大小换算为指定单位：1 B，2 KB，3 MB，4 GB，保留两位小数 */
	public static String formetFileSize(long size, int sizeType) {
		DecimalFormat df = new DecimalFormat("0.00");
		switch (sizeType) {
			case 1:
				return df.format((double) size) + "B";
			case 2:
				return df.format(size / 1024.0) + "KB";
			case 3:
				return df.format(size / (1024.0 * 1024)) + "MB";
			// Any sizeType other than 1 to 3 falls through to GB.
			default:
				return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
		}
	}

	/** 按扩展名取 MIME 类型，未知时为任意类型 */
	public static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// A name without a dot looks up the empty extension.
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "*/*" : type;
	}
}
