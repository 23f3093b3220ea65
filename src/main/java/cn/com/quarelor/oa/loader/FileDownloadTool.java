/*
 * Call setDataSource and setDownloadListener before startDownload, because run reads both. run
 * writes into a sibling ".part" file and renames it over the target only after the whole body
 * arrived. So a failed or cancelled download never leaves partial data under the real name. A
 * cancel seen before the rename is silent: neither success nor failure is reported.
 */
package cn.com.quarelor.oa.loader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.FileUtil;

/**
 * Downloads one file on the shared thread pool and reports its length, progress and end to the
 * listener (on that thread). Where it lands depends on the item's file type: 0 cloud file,
 * 1 mail attachment, 4 office file for WPS, others the base folder; the local path is put in
 * the item's filePath.
 */
public class FileDownloadTool implements Runnable {

	public interface FileDownloadListener {
		void setFileLength(long fileLength);

		void setProgress(FileItem item, long progress);

		void downloadSuccess(FileItem item);

		void downloadFail(FileItem item);
	}

	private FileItem item;
	private FileDownloadListener listener;
	/**
	 * Volatile because cancelDownload is called from a thread other than the pool thread running
	 * run.
	 */
	private volatile boolean cancelled;

	public void setDataSource(FileItem item) {
		this.item = item;
	}

	public void setDownloadListener(FileDownloadListener listener) {
		this.listener = listener;
	}

	public void startDownload() {
		MyOAApp.getInstance().getExcutorService().execute(this);
	}

	public void cancelDownload() {
		cancelled = true;
	}

	private File target() {
		String path = item.getPath();
		// The name is the text after the last '/', e.g. "dir/report.pdf" gives "report.pdf"; a
		// path with no '/' is used whole.
		String name = path.substring(path.lastIndexOf('/') + 1);
		switch (item.getFileType()) {
			case 0:
				// Cloud files are placed from the whole path by FileUtil, not from the bare name.
				return FileUtil.getCloudFile(path);
			case 1:
				return new File(FileUtil.getMailFolder(), name);
			case 4:
				return new File(cn.com.quarelor.word.util.FileUtil.getWPSPath(), name);
			default:
				return new File(FileUtil.getBasePath(), name);
		}
	}

	@Override
	public void run() {
		File file = target();
		File part = new File(file.getPath() + ".part");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(item.getPath()).openConnection();
			// Any status other than 200 counts as a failure.
			if (conn.getResponseCode() != 200) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// getContentLength gives -1 when the length is unknown, and it is passed on unchanged.
			listener.setFileLength(conn.getContentLength());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int len;
				// The cancel flag is checked before each read. Progress is cumulative: reads of
				// 8192, 8192 and 1000 bytes report 8192, 16384 and 17384.
				while (!cancelled && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					listener.setProgress(item, done);
				}
			} finally {
				// The output is closed even when a read or write throws, so the .part file can
				// still be deleted in the catch.
				out.close();
			}
			in.close();
			if (cancelled) {
				part.delete();
				return;
			}
			if (file.exists()) {
				// Removes an older copy before the rename puts the new file in its place.
				file.delete();
			}
			if (!part.renameTo(file)) {
				throw new Exception("rename " + part);
			}
			// Set before the success callback, so the listener can open the file through the item.
			item.setFilePath(file.getAbsolutePath());
			listener.downloadSuccess(item);
		} catch (Exception e) {
			// Any failure, whether HTTP status, I/O or rename, removes the partial file.
			part.delete();
			if (!cancelled) {
				listener.downloadFail(item);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
