/*
 * Keeps one shared manager that posts a message's local file through the app's HTTP client and
 * forwards progress and results to the current listener. uploadFile marks the message's creation
 * time in uploading and maps that time to its LineProgress. The HTTP callbacks clear the mark,
 * while updateProgress, uploadSuccess and uploadFail are separate entry points that update or hide
 * the bar. The bar's map entry stays until uploadSuccess or uploadFail is called.
 */
package cn.com.quarelor.ldbook.loader;

import android.view.View;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.widget.LineProgress;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 文件上传管理：把消息的本地文件传到文件服务器（postdata?type=file，other 为"文件名||大小"），
 * 进度显示在消息行的进度条上，结果交给当前界面的监听者（一次只有一个）
 */
public class FileUploadManager {

	private static FileUploadManager instance;

	/**
	 * Holds one listener at a time: setListener replaces the previous one, and callbacks that
	 * arrive while it is null are dropped.
	 */
	private FileUploadListener listener;
	/** 按消息的创建时间记录：正在上传的消息和显示它进度的进度条 */
	private final Set<Long> uploading = new HashSet<Long>();
	private final Map<Long, LineProgress> progressViews = new HashMap<Long, LineProgress>();

	private FileUploadManager() {
	}

	/**
	 * Created lazily under the class lock, so concurrent first calls still share one instance.
	 */
	public static synchronized FileUploadManager getInstance() {
		if (instance == null) {
			instance = new FileUploadManager();
		}
		return instance;
	}

	public void setListener(FileUploadListener listener) {
		this.listener = listener;
	}

	public void removeListener() {
		listener = null;
	}

	/**
	 * 开始上传；同一条消息正在上传时只更新显示进度的进度条
	 */
	public void uploadFile(final FileMsgItem item, LineProgress progressView) {
		final long key = item.getCreateTime();
		// The bar is registered even on a repeat call, so a second call for the same message moves
		// the display to the new bar while the first upload carries on.
		progressViews.put(key, progressView);
		progressView.setUpload(true);
		progressView.setTotalSize(item.getFileSize());
		progressView.setVisibility(View.VISIBLE);
		// Set.add returns false when the key is already present, and that is how a second upload
		// of the same message is refused.
		if (!uploading.add(key)) {
			return;
		}
		// Strips every "||" from the stored path before opening the file; for example "a.jpg||"
		// becomes "a.jpg".
		File file = new File(item.getLocalFile().replaceAll("\\|\\|", ""));
		// The other parameter joins the file name and size with "||" and is URL-encoded, so "a
		// b.txt||120" is sent as "a+b.txt%7C%7C120".
		String url = String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s", "file",
				URLEncoder.encode(item.getFileName() + "||" + item.getFileSize()));
		RequestParams params = new RequestParams();
		try {
			params.put("attachment", file);
		} catch (FileNotFoundException e) {
			// A missing file clears the mark again so that a later retry can start. It is reported
			// as a failure without any request being sent.
			uploading.remove(key);
			if (listener != null) {
				listener.uploadFail(item);
			}
			return;
		}
		MyApp.getInstance().getHttpClient().post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				if (listener != null) {
					listener.uploadProgress(item, bytesWritten, totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				uploading.remove(key);
				if (listener != null) {
					listener.uploadEnd(item, response);
					listener.uploadSuccess(item);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				// The mark is cleared before the listener is called, so a listener can start a
				// retry of the same message from uploadFail.
				uploading.remove(key);
				if (listener != null) {
					listener.uploadFail(item);
				}
			}
		});
	}

	/**
	 * Looks up the bar by creation time. It does nothing once hideProgress has removed the entry,
	 * or for a message that never went through uploadFile.
	 */
	public void updateProgress(FileMsgItem item, long progress, long total) {
		LineProgress progressView = progressViews.get(item.getCreateTime());
		if (progressView != null) {
			progressView.setProgress(progress, total);
		}
	}

	public void uploadSuccess(FileMsgItem item) {
		hideProgress(item);
	}

	/**
	 * 上传失败：消息行显示重发按钮（未上传标记），隐藏进度条
	 */
	public void uploadFail(FileMsgItem item) {
		item.setUploadFlag(false);
		hideProgress(item);
	}

	private void hideProgress(FileMsgItem item) {
		// Removing the entry ends progress display for this message, so later updateProgress calls
		// for it are ignored.
		LineProgress progressView = progressViews.remove(item.getCreateTime());
		if (progressView != null) {
			progressView.setVisibility(View.INVISIBLE);
		}
	}
}
