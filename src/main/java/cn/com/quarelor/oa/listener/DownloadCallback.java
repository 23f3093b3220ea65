package cn.com.quarelor.oa.listener;

import cn.com.quarelor.oa.models.FileItem;

/** End of a download started from a download dialog; failure and cancel are optional. */
public abstract class DownloadCallback {

	public abstract void downloadFinish(FileItem item);

	public void downloadFail(FileItem item) {
	}

	public void cancelDownload() {
	}
}
