package cn.com.quarelor.ldbook.loader;

import android.view.View;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.spbook.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileDownloadManager {
	private static FileDownloadManager instance;
	/**
	 * One running tool per message creation time; an entry is removed on cancel, on completion
	 * through setHadDownload, or by clearAll.
	 */
	private Map<Long, FileDownloadTool> downloadTask;
	/**
	 * Cached state per creation time: true means downloading or downloaded, false means not
	 * downloaded, and a missing entry means the disk has not been checked yet.
	 */
	private Map<Long, Boolean> downloadFlag;
	/**
	 * Keyed by creation time concatenated with the sender id, so creation time 5 and sender "42"
	 * give "542".
	 */
	private Map<String, LineProgress> progressBar;
	private File baseFileFolder;
	/**
	 * The shared list handed to each new tool, so listeners added later are part of that list.
	 */
	private List<FileDownloadListener> listeners;

	private FileDownloadManager() {
		downloadTask = new HashMap<Long, FileDownloadTool>();
		downloadFlag = new HashMap<Long, Boolean>();
		progressBar = new HashMap<String, LineProgress>();
		// Downloads go to a "files" folder under the base path, created here if missing.
		baseFileFolder = new File(FileUtil.getBasePath(), "files");
		if (!baseFileFolder.exists()) {
			baseFileFolder.mkdirs();
		}
		listeners = new ArrayList<FileDownloadListener>();
	}

	// 获取下载到的文件在手机中的存储路径
	public File getBaseFile() {
		return baseFileFolder;
	}

	// 添加文件下载回调的监听
	public void setListener(FileDownloadListener listener) {
		listeners.add(listener);
	}

	// 获取文件下载的操作类的实例
	public static FileDownloadManager getInstance() {
		if (instance == null) {
			// Created on the first call and reused afterwards.
			instance = new FileDownloadManager();
		}
		return instance;
	}

	// 开始或取消文件下载
	public void toDownload(FileMsgItem item, String sendUserId) {
		// 点击操作如果是取消,取消此次下载
		if (downloadTask.containsKey(item.getCreateTime())) {
			// A second click on an active download cancels it and clears its task, flag and
			// progress view.
			downloadTask.get(item.getCreateTime()).cancelDownload();
			FileMsgItem fileMsgItem = downloadTask.get(item.getCreateTime())
					.getFileMsgItem();
			downloadTask.remove(fileMsgItem.getCreateTime());
			downloadFlag.remove(fileMsgItem.getCreateTime());
			progressBar.remove(fileMsgItem.getCreateTime() + "" + sendUserId);
		} else if (!downloadTask.containsKey(item.getCreateTime())) {
			// 点击操作是重新下载
			FileDownloadTool tool = new FileDownloadTool(listeners,
					baseFileFolder);
			// The item is marked with state 1 before the tool is started and registered.
			item.setDownload(1);
			tool.setDataSource(item);
			tool.startDownload();
			downloadTask.put(item.getCreateTime(), tool);
		} else {
			downloadTask.get(item.getCreateTime()).setDataSource(item);
			downloadTask.get(item.getCreateTime()).setListeners(listeners);
		}
	}

	// 显示文件下载状态的方法
	public void display(LineProgress progressView, TextView downloadView,
			FileMsgItem sendMsg, String sendUserId) {
		progressBar.put(sendMsg.getCreateTime() + "" + sendUserId, progressView);
		if (downloadTask.containsKey(sendMsg.getCreateTime())) {
			// A running task's item replaces the row's copy, so the label follows the live
			// download state.
			FileMsgItem fileMsgItem = downloadTask.get(sendMsg.getCreateTime())
					.getFileMsgItem();
			sendMsg = fileMsgItem;
			if (fileMsgItem.isDownloading()) {
				downloadFlag.put(sendMsg.getCreateTime(), true);
			}
		}
		// 当前正在下载中,记录下载标记
		if (sendMsg.isDownloading()) {
			downloadFlag.put(sendMsg.getCreateTime(), true);
		}
		progressView.setUpload(false);
		// Read after any downloading flag is set above, so a download in progress never reaches
		// the disk check.
		Boolean flag = downloadFlag.get(sendMsg.getCreateTime());
		// 已下载完成:显示已下载并隐藏进度条
		if (sendMsg.isDownload()) {
			downloadView.setText(R.string.downloaded);
			progressView.setVisibility(View.INVISIBLE);
			progressBar.remove(sendMsg.getCreateTime() + "" + sendUserId);
		} else if (flag == null) {
			// 判断文件本地存在的状况
			String fileName = sendMsg.getFileName();
			File file = new File(baseFileFolder, fileName);
			// A file name that resolves outside the download folder, for example "../x", is
			// treated as not downloaded.
			if (!isInsideBaseFolder(file) || !file.exists()) {
				downloadView.setText(R.string.undownloaded);
				downloadFlag.put(sendMsg.getCreateTime(), false);
			} else {
				long fileLength = file.length();
				// A size match counts as complete. The label reads "sent" instead when the current
				// user is the speaker and sendUserId is "0".
				if (fileLength == sendMsg.getFileSize()) {
					if (sendMsg.getSpeckId().equals(
							MyApp.getInstance().getAccount().getUserid())
							&& "0".equals(sendUserId)) {
						downloadView.setText(R.string.sended);
					} else {
						downloadView.setText(R.string.downloaded);
					}
					downloadFlag.put(sendMsg.getCreateTime(), true);
					sendMsg.setDownload(2);
				} else {
					downloadView.setText(R.string.undownloaded);
					downloadFlag.put(sendMsg.getCreateTime(), false);
					sendMsg.setDownload(0);
				}
			}
			progressView.setVisibility(View.INVISIBLE);
			progressBar.remove(sendMsg.getCreateTime() + "" + sendUserId);
		} else if (sendMsg.isDownloading()) {
			progressView.setVisibility(View.VISIBLE);
			downloadView.setText(R.string.cancel);
		} else {
			// flag is non-null in this branch, so unboxing it is safe; a false flag or an unsent
			// item gives the undownloaded label.
			if (!flag || !sendMsg.getIsSend()) {
				downloadView.setText(R.string.undownloaded);
				sendMsg.setDownload(0);
			} else {
				downloadView.setText(R.string.downloaded);
				sendMsg.setDownload(2);
			}
			progressView.setVisibility(View.INVISIBLE);
			progressBar.remove(sendMsg.getCreateTime() + "" + sendUserId);
		}
	}

	// 标记文件已下载完成并清除对应的缓存
	public void setHadDownload(FileMsgItem sendMsg, String sendUserId) {
		downloadFlag.remove(sendMsg.getCreateTime());
		downloadTask.remove(sendMsg.getCreateTime());
		progressBar.remove(sendMsg.getCreateTime() + "" + sendUserId);
		sendMsg.setDownload(2);
	}

	// 清除文件管理操作类的所有操作和缓存
	public void clearAll() {
		// Each running tool is cancelled before the maps are cleared. The listeners are cleared
		// too, so later tools start with none until setListener is called again.
		for (Long d_id : downloadTask.keySet()) {
			downloadTask.get(d_id).cancelDownload();
		}
		downloadTask.clear();
		downloadFlag.clear();
		progressBar.clear();
		listeners.clear();
	}

	// 设置文件下载的进度
	public void setProgress(String createTime, long progress) {
		// createTime here must be the combined creation-time-plus-sender key used in display, or
		// nothing is updated.
		if (progressBar.containsKey(createTime)) {
			progressBar.get(createTime).setProgress(progress);
		}
	}

	public void removeListener(FileDownloadListener listener) {
		listeners.remove(listener);
	}

	private boolean isInsideBaseFolder(File file) {
		try {
			String base = baseFileFolder.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The appended separator stops a sibling folder such as "files2" from matching
			// "files". If either path cannot be resolved, the file counts as outside.
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
