/*
 * Keeps voice message files in a record folder under the app base path and creates that folder on
 * construction. createFile and getRecordFile build local paths inside it. loadRecord downloads a
 * server file into the folder, named by its second path segment, when no file of that name exists
 * yet.
 */
package cn.com.quarelor.ldbook.loader;

import android.os.Handler;
import android.view.View;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.util.FileUtil;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;

/**
 * 语音消息的本地文件：录音文件放在 record 目录；服务器路径为"目录/文件名"，本地同名文件不存在时
 * 从文件服务器下载
 */
public class RecordLoader {

	private final File recordDir;

	public RecordLoader(Handler handler) {
		recordDir = new File(FileUtil.getBasePath(), "record");
		if (!recordDir.exists()) {
			recordDir.mkdirs();
		}
	}

	/** 新录音的文件 */
	public File createFile() {
		// Named by the current time in milliseconds with an .amr suffix.
		return new File(recordDir, System.currentTimeMillis() + ".amr");
	}

	/** 录音文件名对应的本地路径 */
	public String getRecordFile(String name) {
		return new File(recordDir, name).getAbsolutePath();
	}

	public void loadRecord(String recordFilePath, View view, String sendTo) {
		if (recordFilePath == null) {
			return;
		}
		// Only the segment after the first slash names the local file, so "voice/a.amr" is stored
		// as record/a.amr. A path with no slash is skipped.
		String[] parts = recordFilePath.split("/");
		if (parts.length < 2) {
			return;
		}
		File file = new File(recordDir, parts[1]);
		// An existing local file is taken as already downloaded, so it is not fetched again.
		if (file.exists()) {
			return;
		}
		MyApp.getInstance().getHttpClient().get(
				MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", recordFilePath),
				new FileAsyncHttpResponseHandler(file) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, File response) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
						// A failed download deletes the partly written target, so the exists check
						// above will not mistake it for a finished file later.
						response.delete();
					}
				});
	}
}
