/*
 * Receives a downloaded attachment list, each file's download result with a success flag, and
 * addAttachs.
 */
package cn.com.quarelor.word.listener;

import cn.com.quarelor.word.shapes.AttachObject;

import java.util.List;

/**
 * 附件数据的接收者
 */
public interface AttachDataListener {
	void addAttachs();

	void attachDataDownloaded(List<AttachObject> attachs);

	void attachFileDownLoaded(AttachObject attach, boolean isSuccess);
}
