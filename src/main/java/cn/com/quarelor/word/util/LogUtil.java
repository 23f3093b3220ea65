/*
 * Thin wrappers over android.util.Log, plus a toast that can be shown from any thread.
 */
package cn.com.quarelor.word.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.com.quarelor.word.activity.MyApplication;

/**
 * 日志与提示
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into "null".
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/** 在主线程弹出提示 */
	public static void showToast(final String msg) {
		// Posting to the main looper lets background threads call this; the toast uses the
		// application context.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
