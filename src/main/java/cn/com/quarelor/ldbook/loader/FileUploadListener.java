/*
 * FileUploadManager calls these on the listener it holds at that moment. uploadProgress gets the
 * bytes written so far and the total request size.
 */
package cn.com.quarelor.ldbook.loader;

import cn.com.quarelor.ldbook.model.FileMsgItem;

/**
 * 文件上传的回调：进度、服务器应答（uploadEnd，随后 uploadSuccess）和失败
 */
public interface FileUploadListener {

	void uploadProgress(FileMsgItem item, long progress, long total);

	void uploadSuccess(FileMsgItem item);

	void uploadFail(FileMsgItem item);

	void uploadEnd(FileMsgItem item, String response);
}
