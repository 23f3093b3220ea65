/*
 * Downloads an attachment's fileurl into folder/filename on MyApplication's executor;
 * attachDownBegin runs on the caller's thread before the work starts, and attachDownFinish is
 * posted to the main thread with the outcome.
 */
package cn.com.quarelor.word.util;

import android.os.Handler;
import android.os.Looper;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.shapes.AttachObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 附件下载: 从附件的 fileurl 下载到指定目录, 在主线程回调
 */
public class AttachDowner {

	public interface AttachDownerListener {
		void attachDownBegin();

		void attachDownFinish(boolean isSuccessed, String localPath);
	}

	public static void downloadAttach(final AttachDownerListener listener, final AttachObject attach,
									  final String folder) {
		// Created here so the result reaches the main looper whichever thread calls.
		final Handler handler = new Handler(Looper.getMainLooper());
		listener.attachDownBegin();
		MyApplication.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				File file = null;
				try {
					file = new File(folder, attach.getFilename());
					HttpURLConnection conn = (HttpURLConnection) new URL(attach.getFileurl()).openConnection();
					try {
						// Only HTTP 200 writes the file; any other code reports failure.
						if (conn.getResponseCode() == 200) {
							FileUtil.copy(conn.getInputStream(), new FileOutputStream(file));
							ok = true;
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = ok;
				// The path is given even on failure; it is null only when the File could not be
				// built.
				final String path = file == null ? null : file.getAbsolutePath();
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.attachDownFinish(success, path);
					}
				});
			}
		});
	}
}
