/*
 * startDownload hands run to the app's shared executor. run reads the item given by setDataSource,
 * so that call must come first. Progress, success and failure reach every listener through notify,
 * which posts to the main looper. The item's download field becomes 2 on success and 0 after a
 * failure or a cancel.
 */
package cn.com.quarelor.ldbook.loader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.FileMsgItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载一条文件消息的文件（在公用线程池中），进度、完成和失败在主线程通知各监听者。
 * 文件存到消息的本地路径，没有时存到下载目录下的同名文件；先写 .part 文件，完成后改名。
 */
public class FileDownloadTool implements Runnable {

	private final File baseFolder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private List<FileDownloadListener> listeners;
	private FileMsgItem item;
	/**
	 * Volatile so that a cancel set on another thread is seen by run. The read loop checks it
	 * before each chunk.
	 */
	private volatile boolean cancelled;

	public FileDownloadTool(List<FileDownloadListener> listeners, File baseFolder) {
		this.listeners = listeners;
		this.baseFolder = baseFolder;
	}

	public void setDataSource(FileMsgItem item) {
		this.item = item;
	}

	public FileMsgItem getFileMsgItem() {
		return item;
	}

	public void setListeners(List<FileDownloadListener> listeners) {
		this.listeners = listeners;
	}

	public void startDownload() {
		MyApp.getInstance().getExcutorService().execute(this);
	}

	public void cancelDownload() {
		cancelled = true;
	}

	private File target() {
		// With no local path, the file goes into baseFolder under the last segment of the file
		// name; for example "docs/a.pdf" becomes baseFolder/a.pdf.
		return TextUtils.isEmpty(item.getLocalFile()) ? new File(baseFolder, new File(item.getFileName()).getName())
				: new File(item.getLocalFile());
	}

	@Override
	public void run() {
		// Kept in a final local so the callbacks report the item this run started with, even if
		// setDataSource is called again meanwhile.
		final FileMsgItem msg = item;
		File file = target();
		File part = new File(file.getPath() + ".part");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(msg.getFileUri()).openConnection();
			// Any status other than 200 becomes an exception, so the catch below deletes the part
			// file and notifies failure.
			if (conn.getResponseCode() != 200) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			long done = 0;
			int len;
			try {
				while (!cancelled && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					final long progress = done;
					// Posts one main-thread message per chunk read, each carrying the running byte
					// total at that moment.
					notify(new Call() {
						public void on(FileDownloadListener l) {
							l.setProgress(msg, progress);
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
			// A cancel ends quietly: the partial file is deleted and no listener is told.
			if (cancelled) {
				part.delete();
				msg.setDownload(0);
				return;
			}
			// An older file at the target is deleted first, because renameTo may fail when the
			// destination already exists.
			if (file.exists()) {
				file.delete();
			}
			if (!part.renameTo(file)) {
				throw new Exception("rename " + part);
			}
			msg.setDownload(2);
			notify(new Call() {
				public void on(FileDownloadListener l) {
					l.downloadSuccess(msg);
				}
			});
		} catch (Exception e) {
			part.delete();
			msg.setDownload(0);
			// Errors that follow a cancel stay unreported, just like the quiet return above.
			if (!cancelled) {
				notify(new Call() {
					public void on(FileDownloadListener l) {
						l.downloadFail(msg);
					}
				});
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private interface Call {
		void on(FileDownloadListener l);
	}

	private void notify(final Call call) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Loops over a copy, so a listener can add or remove listeners inside its callback
				// without breaking the loop.
				for (FileDownloadListener l : new ArrayList<FileDownloadListener>(listeners)) {
					call.on(l);
				}
			}
		});
	}
}
