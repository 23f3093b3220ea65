/*
 * Logs to logcat under one tag and, for errors and warnings, also appends timestamped lines to one
 * text file per day under the app's base path. Call init once at startup to create the logs
 * directory, and only if external storage is mounted. Each appendLog opens, writes and closes the
 * file, so no writer is held between calls.
 */
package cn.com.quarelor.ldbook.tools;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.com.quarelor.ldbook.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

	private static final String TAG = "Logger";

	// 日志文件在sdcard中的路径
	private static String LOG_PATH_SDCARD_DIR = FileUtil.getBasePath() + File.separator + "logs";

	/**
	 * 必须在程序启动时，调用，该方法调用成功后，才可以成功使用sdcard进行日志的输出和写入操作 需要写入sdcard的permission
	 * <uses-permission
	 * android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
	 */
	public static void init() {
		createLogDir();
	}

	public static void e(String text) {
		// Null or empty text is dropped on both paths, logcat and file.
		if (!TextUtils.isEmpty(text)) {
			Log.e("quarelor", "Exception: " + text);
			appendLog(text);
		}
	}

	public static void w(String text) {
		if (!TextUtils.isEmpty(text)) {
			Log.w("quarelor", text);
			appendLog(text);
		}
	}

	public static void i(String text) {
		if (!TextUtils.isEmpty(text)) {
			// Info messages go only to logcat and are never written to the log file.
			Log.i("quarelor", text);
		}
	}

	public static void appendLog(String text) {
		// The path is worked out again on every call from the current date, so writes go to a new
		// file after midnight.
		File logFile = new File(getLogPath());
		if (!logFile.exists()) {
			try {
				// If the logs directory was never created, this fails, and the error is only
				// logged, so the FileWriter below fails too and is logged the same way.
				logFile.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		try {
			// BufferedWriter for performance, true to set append to file flag
			SimpleDateFormat myLogSdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss:SSS");
			// The true flag opens the file in append mode, so each call adds one line of the form
			// "<timestamp>  <text>" at the end of earlier entries.
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,
					true));
			buf.append(myLogSdf.format(new Date()) + "  ");
			buf.append(text);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private static void createLogDir() {
		String status = Environment.getExternalStorageState();
		// 判断是否有SD卡
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(LOG_PATH_SDCARD_DIR);
			if (!file.exists()) {// 判断文件目录是否存在
				if (file.mkdirs()) {
					System.out.println("创建LOG文件夹成功");
				}
			} else {
				System.out.println("LOG文件夹已经存在 : " + LOG_PATH_SDCARD_DIR);
			}
		}
	}

	/**
	 * 获取日志文件路径
	 */
	public static String getLogPath() {
		// Uses the device's default time zone, so the file name has the form yyyy-MM-dd.txt in
		// local time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String logFileName = sdf.format(new Date()) + ".txt";
		return LOG_PATH_SDCARD_DIR + File.separator + logFileName;
	}
}
