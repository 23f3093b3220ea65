/*
 * Callbacks that a RecordView's host implements. RecordView asks currentPath for the folder of a
 * new recording and calls finishRecord once recording stops.
 */
package cn.com.quarelor.word.widget;

import java.io.File;

/**
 * 录音与播放的回调
 */
public interface RecordListener {
	/** 录音结束: 文件路径、文件名、时长 */
	void finishRecord(String path, String fileName, String time);

	void startPaly();

	void delete();

	void setCurrentRecord(RecordWidget record);

	boolean isPalying();

	boolean isFinish();

	boolean isPause();

	void pause();

	void continuePlay();

	void stop();

	/** 录音文件的存放目录 */
	File currentPath();
}
