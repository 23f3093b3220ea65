package cn.com.quarelor.oa.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date texts for folder and log names. */
public class DateUtil {

	/** Now as "yyyyMMddHHmmssSSS" (fit for a file name). */
	public static String currentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}

	/** Today as "yyyy-MM-dd" (one log file a day). */
	public static String getDateDayFormat() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** Now in W3C form, "yyyy-MM-dd'T'HH:mm:ssZ". */
	public static String getDateW3CFormat() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA).format(new Date());
	}
}
