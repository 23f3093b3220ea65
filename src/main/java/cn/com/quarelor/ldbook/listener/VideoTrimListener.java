/*
 * Callbacks for the start, the finish (with a URL) and the cancelling of a video trim.
 */
package cn.com.quarelor.ldbook.listener;

public interface VideoTrimListener {
	void onStartTrim();
	void onFinishTrim(String url);
	void onCancel();
}
