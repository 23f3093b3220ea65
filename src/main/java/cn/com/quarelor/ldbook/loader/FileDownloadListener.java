/*
 * FileDownloadTool calls these on the main thread, and calls setProgress after every chunk it
 * reads.
 */
package cn.com.quarelor.ldbook.loader;

import cn.com.quarelor.ldbook.model.FileMsgItem;

/**
 * 文件下载的回调：完成、失败和进度（已下载字节数）
 */
public interface FileDownloadListener {

	void downloadSuccess(FileMsgItem item);

	void downloadFail(FileMsgItem item);

	void setProgress(FileMsgItem item, long progress);
}
