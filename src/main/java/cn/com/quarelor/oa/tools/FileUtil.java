package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import cn.com.quarelor.oa.models.FileItem;
import okio.BufferedSink;

/** Folders and file chores of the OA module; everything lives under one base folder. */
public class FileUtil {

	private static final String[] SIGN_TYPES = {".pdf", ".true", ".doc", ".docx", ".xls", ".xlsx",
			".ppt", ".pptx", ".txt", ".wps"};

	private static File dir(File parent, String name) {
		File file = new File(parent, name);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/** The same base folder as the PDF module's, so both find each other's files. */
	public static File getBasePath() {
		return cn.com.quarelor.word.util.FileUtil.getBasePath();
	}

	public static File getMailFolder() {
		return dir(getBasePath(), "mail");
	}

	/** Folder of the handwritten (.true) documents and notebook folders. */
	public static File getTurePath() {
		return dir(getBasePath(), "true");
	}

	public static File getPlugin() {
		return dir(getBasePath(), "plugin");
	}

	public static File getHtmlFile() {
		return dir(getBasePath(), "html");
	}

	public static String getHtmlFolder(Context context) {
		return dir(context.getFilesDir(), "html").getAbsolutePath();
	}

	/** Local copy of a cloud file, named after the last part of its server path. */
	public static File getCloudFile(String path) {
		return new File(dir(getBasePath(), "cloud"), path.substring(path.lastIndexOf('/') + 1));
	}

	public static boolean cloudFileExist(FileItem item) {
		return getCloudFile(item.getPath()).exists();
	}

	public static File getWebFile(String nid) {
		return new File(dir(getBasePath(), "web"), nid + ".html");
	}

	public static void saveWebFile(String content, String nid) {
		writeText(getWebFile(nid), content);
	}

	private static File tempTrueFile() {
		return new File(getBasePath(), "temp_true.json");
	}

	public static void saveTempTrueFile(String content) {
		writeText(tempTrueFile(), content);
	}

	public static String readTempTrueFile() {
		try {
			return new String(readStream(new FileInputStream(tempTrueFile())), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Path of the avatar file for this name (the folder is made if missing). */
	public static String createMyAvatar(String name) {
		return new File(dir(getBasePath(), "avatar"), name + ".jpg").getAbsolutePath();
	}

	private static void writeText(File file, String content) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content == null ? new byte[0] : content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	/** Copies the stream into the request body. */
	public static void uploadFile(InputStream in, BufferedSink sink) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			sink.write(buffer, 0, len);
		}
	}

	/** Downloads url into dir/name; true when it was saved. */
	public static boolean downFile(String url, String dir, String name) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != 200) {
				return false;
			}
			byte[] data = readStream(conn.getInputStream());
			File folder = new File(dir);
			folder.mkdirs();
			File target = new File(folder, name);
			OutputStream out = new FileOutputStream(target);
			try {
				out.write(data);
				out.close();
			} catch (IOException e) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
				target.delete();
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Files that can be opened for signing (office files are turned into PDF by the server). */
	public static boolean isSignFile(String name) {
		String lower = name.toLowerCase(Locale.US);
		for (String type : SIGN_TYPES) {
			if (lower.endsWith(type)) {
				return true;
			}
		}
		return false;
	}

	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/** Deletes the file or the folder with all it holds. */
	public static void deleteAllFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteAllFile(f);
			}
		}
		file.delete();
	}

	/**
	 * Opens a downloaded file: PDFs in the PDF module (landscape when turnPage), anything else in
	 * the app that views its type.
	 */
	public static void openFile(Context context, String name, File file, boolean turnPage) {
		if (file.getName().toLowerCase(Locale.US).endsWith(".pdf")) {
			Bundle bundle = new Bundle();
			bundle.putInt("mode", 8);
			bundle.putString("title", name);
			bundle.putString("url", file.getAbsolutePath());
			bundle.putBoolean("isLandscape", turnPage);
			WordTool.switchToWordPad(context, bundle);
		} else {
			Utils.openFile(context, name, file);
		}
	}
}
