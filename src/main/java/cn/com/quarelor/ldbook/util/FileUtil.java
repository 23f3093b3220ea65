/*
 * Builds the app's folder and file paths, most of them under one root folder on external storage,
 * and offers small helpers to copy, read and write files and to show file types and sizes. Path
 * getters try to create missing folders as a side effect through dir. New file names in temp, fav
 * and fav/thumb come from the current millisecond. The stream helpers leave closing to the method
 * that opened the stream.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Locale;

import cn.com.quarelor.spbook.R;

/**
 * 文件与目录工具：应用的文件都放在外部存储的同一个根目录下。
 */
public class FileUtil {

	/**
	 * A mkdirs failure is not reported and the File is returned either way, so a caller that needs
	 * the folder checks isDirectory, as createMyAvatar does.
	 */
	private static File dir(File parent, String name) {
		File file = new File(parent, name);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static boolean checkExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 根目录 */
	public static File getBasePath() {
		return dir(Environment.getExternalStorageDirectory(), "quarelorIM");
	}

	/** 下载的图片目录 */
	public static File getBasePath2() {
		return dir(getBasePath(), "image");
	}

	public static File getVideoPath() {
		return dir(getBasePath(), "video");
	}

	public static File getLogsPath() {
		return dir(getBasePath(), "logs");
	}

	public static File getHtmlFolder(Context context) {
		// Unlike the other folders, this one is in the app's internal files area.
		return dir(context.getFilesDir(), "html");
	}

	public static File getCopyFolder(Context context) {
		return dir(getBasePath(), "copy");
	}

	/** 敏感词文件，不存在时为 null */
	public static File keywordPath() {
		File file = new File(getBasePath(), "keyword.txt");
		// Callers get null rather than a missing file and must check for it.
		return file.exists() ? file : null;
	}

	public static String getTempPicPath() {
		return dir(getBasePath(), "temp").getAbsolutePath();
	}

	/** 拍照用的新临时图片路径 */
	public static String tempPicPath() {
		// Two calls in the same millisecond return the same path.
		return new File(getTempPicPath(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	/** 收藏表情图片的保存路径 */
	public static String favIamgePath(String imagePath) {
		String ext = "";
		int dot = imagePath == null ? -1 : imagePath.lastIndexOf('.');
		// A dot only counts when it comes after the last slash, so "/a.b/c" gets no extension and
		// "/x/y.png" keeps ".png".
		if (dot >= 0 && dot > imagePath.lastIndexOf('/')) {
			ext = imagePath.substring(dot);
		}
		return new File(dir(getBasePath(), "fav"), System.currentTimeMillis() + ext).getAbsolutePath();
	}

	/** 收藏表情缩略图的新路径 */
	public static String favThumbPath() {
		return new File(dir(new File(getBasePath(), "fav"), "thumb"), System.currentTimeMillis() + ".jpg")
				.getAbsolutePath();
	}

	/** 自己头像的保存路径，不能建目录时为 null */
	public static String createMyAvatar(String userid) {
		File avatarDir = dir(getBasePath(), "avatar");
		if (!avatarDir.isDirectory()) {
			return null;
		}
		return new File(avatarDir, userid + ".jpg").getAbsolutePath();
	}

	/** 笔记文件 note/name */
	public static File createNoteFile(String name) {
		return new File(dir(getBasePath(), "note"), name);
	}

	/** 目录 parent 下名为 name 的文件 */
	public static File createFile(String name, String parent) {
		File folder = new File(parent);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return new File(folder, name);
	}

	public static boolean deleteFile(File file) {
		// Returns false for null, for a missing file and for a failed delete.
		return file != null && file.exists() && file.delete();
	}

	/**
	 * Neither stream is closed here; the caller that opened them owns them.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		try {
			byte[] bytes = new byte[8192];
			for (int n; (n = is.read(bytes)) != -1; ) {
				os.write(bytes, 0, n);
			}
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// The exception is rethrown after printing so the caller still sees the failure.
			throw e;
		}
	}

	/** 复制文件 */
	public static boolean toCopyFile121(String from, String to) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(from);
			// The target is created or truncated, and any IOException, including a missing source,
			// yields false.
			os = new FileOutputStream(to);
			CopyStream(is, os);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(is);
			close(os);
		}
	}

	/** 把文件复制到根目录下的 folder/name */
	public static boolean copyFile(String from, String folder, String name) {
		return toCopyFile121(from, new File(dir(getBasePath(), folder), name).getAbsolutePath());
	}

	public static String readStringFromFile(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
			CopyStream(in, bo);
			return bo.toString("UTF-8");
		} finally {
			close(in);
		}
	}

	public static void writeStringToFile(String path, String data) throws IOException {
		File file = new File(path);
		// getParentFile is null for a bare file name, and then no folder is created.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Any existing content is replaced; the text is stored as UTF-8, matching
			// readStringFromFile.
			out.write(data.getBytes("UTF-8"));
		} finally {
			close(out);
		}
	}

	/** 扩展名（小写，不带点），没有时为空串 */
	public static String getFileType(String path) {
		if (path == null) return "";
		int dot = path.lastIndexOf('.');
		// For example, "Doc.PDF" gives "pdf" and "a.tar.gz" gives "gz".
		return dot >= 0 && dot > path.lastIndexOf('/') ? path.substring(dot + 1).toLowerCase(Locale.US) : "";
	}

	/** 按扩展名选文件图标 */
	public static int getFileDrawable(String fileName) {
		String type = getFileType(fileName);
		// getFileType returns lower case, so "PDF" and "pdf" pick the same icon.
		if (type.equals("pdf")) return R.drawable.oa_mail_icon_pdf;
		if (type.equals("ppt") || type.equals("pptx")) return R.drawable.oa_mail_icon_ppt;
		if (type.equals("txt") || type.equals("doc") || type.equals("docx") || type.equals("wps"))
			return R.drawable.oa_mail_icon_txt;
		if (type.equals("zip") || type.equals("rar") || type.equals("7z")) return R.drawable.oa_mail_icon_zip;
		if (type.equals("mp4") || type.equals("3gp") || type.equals("avi")) return R.drawable.oa_mail_icon_video;
		if (type.equals("jpg") || type.equals("jpeg") || type.equals("png") || type.equals("gif"))
			return R.drawable.oa_mail_icon_img;
		return R.drawable.oa_mail_icon_unknown;
	}

	/** 文件大小文字，如 12.5KB */
	public static String getFileLengthString(long length) {
		// Unlike FileSizeUtil, "#.##" drops trailing zeros: 1536 gives "1.5KB" and 2048 gives
		// "2KB", while below 1024 the plain count is printed.
		DecimalFormat df = new DecimalFormat("#.##");
		if (length < 1024) return length + "B";
		if (length < 1024 * 1024) return df.format(length / 1024.0) + "KB";
		if (length < 1024L * 1024 * 1024) return df.format(length / (1024.0 * 1024)) + "MB";
		return df.format(length / (1024.0 * 1024 * 1024)) + "GB";
	}

	private static void close(java.io.Closeable c) {
		// Close errors are swallowed so they cannot hide an earlier result or exception.
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
