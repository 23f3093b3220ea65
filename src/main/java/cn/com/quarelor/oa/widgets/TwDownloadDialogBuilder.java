/*
 * Runs a download for a FileItem behind a dialog that cannot be dismissed with the back button and
 * shows a progress bar. setData creates the FileDownloadTool and registers this object as its
 * listener. create starts that download and returns the dialog for the caller to show. Progress
 * reaches the bar through a Handler, and success runs on the Activity's UI thread. When a
 * DownloadCallback is set, results go to it; otherwise a successful download opens the file
 * itself.
 */
package cn.com.quarelor.oa.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.loader.FileDownloadTool;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.FileUtil;

import java.io.File;

public class TwDownloadDialogBuilder implements FileDownloadTool.FileDownloadListener  , Callback{

	private FileDownloadTool downloadTool;

	private Context mContext;
	private LineProgress progressView;
	private final Dialog mD;
	private DownloadCallback callback;
	private Handler handler;
	public TwDownloadDialogBuilder(Context context) {
		mContext = context;
		// The Handler attaches to the Looper of the thread that runs the constructor, which is
		// where progress messages and failure handling run.
		handler = new Handler(this);
		mD = new Dialog(mContext, R.style.oa_IgDialog);
		mD.setContentView(R.layout.oa_download_dialog);
		mD.setCancelable(false);
		progressView = (LineProgress) mD.findViewById(R.id.progress);
		progressView.setUpload(false);
		setCancelButton(R.string.oa_cancel);
	}

	public TwDownloadDialogBuilder setTitle(int resId) {
		View view = mD.findViewById(R.id.alertTitle);
		((TextView) view).setText(resId);
		view.setVisibility(View.VISIBLE);
		return this;
	}

	public TwDownloadDialogBuilder setFinishListener(DownloadCallback callback) {
		this.callback = callback;
		return this;
	}

	public TwDownloadDialogBuilder setTitle(String title) {
		View view = mD.findViewById(R.id.alertTitle);
		((TextView) view).setText(title);
		view.setVisibility(View.VISIBLE);
		return this;
	}

	public TwDownloadDialogBuilder setData(FileItem item) {
		downloadTool = new FileDownloadTool();
		downloadTool.setDataSource(item);
		downloadTool.setDownloadListener(this);
		return this;
	}

	public void setCancelButton(int text) {
		View view = mD.findViewById(R.id.button1);
		((Button) view).setText(text);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback hears about a cancel only if setData was called. Errors from
				// dismissing are ignored either way, so the click always finishes.
				if (downloadTool != null) {
					downloadTool.cancelDownload();
					if (callback != null) {
						callback.cancelDownload();
					}
				}
				try {
					mD.dismiss();
				} catch (Exception e) {
				}
			}
		});

	}

	/** Starts the download, if data was set, and returns the dialog. */
	public Dialog create() {
		// setData must come before create; without it the dialog shows a bar that never moves.
		if (downloadTool != null) {
			downloadTool.startDownload();
		}
		return mD;
	}

	/**
	 * mContext must be an Activity, or the cast below throws ClassCastException when the download
	 * finishes.
	 */
	@Override
	public void downloadSuccess(final FileItem item) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					mD.dismiss();
				} catch (Exception e) {
				}
				if (callback != null) {
					callback.downloadFinish(item);
				} else {
					// Opens the file only for type 0 (a cloud file from the path) or type 2 (a
					// file in the base folder); any other type does nothing here.
					if (item.getFileType() == 0) {
						FileUtil.openFile(mContext, item.getTitle(),
								FileUtil.getCloudFile(item.getPath()), false);
					} else if (item.getFileType() == 2) {
						String fileName = item.getPath();
						// Keeps the text after the last slash. "a/b/c.pdf" gives "c.pdf", and a
						// path with no slash stays whole because lastIndexOf returns -1.
						String fileName2 = fileName.substring(
								fileName.lastIndexOf("/") + 1,
								fileName.length());
						FileUtil.openFile(mContext, item.getTitle(), new File(
								FileUtil.getBasePath(), fileName2), false);
					}
				}
			}
		});
	}

	@Override
	public void downloadFail(final FileItem item) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(mContext, R.string.oa_download_err, Toast.LENGTH_SHORT)
				.show();
				try {
					mD.dismiss();
				} catch (Exception e) {
				}
				if (callback != null) {
					callback.downloadFail(item);
				}
				
			}
		});
	}

	@Override
	public void setProgress(FileItem item, long progress) {
		// The progress is boxed as a Long in msg.obj, and handleMessage reads it back only for
		// what == 1.
		handler.obtainMessage(1, progress).sendToTarget();
	}

	@Override
	public void setFileLength(long fileLength) {
		// Unlike setProgress, this calls the bar directly on the thread the download tool calls
		// from.
		progressView.setTotalSize(fileLength);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == 1){
			progressView.setProgress((Long)msg.obj);
		}
		// Returning false lets the Handler's own handleMessage run afterward as well.
		return false;
	}

}
