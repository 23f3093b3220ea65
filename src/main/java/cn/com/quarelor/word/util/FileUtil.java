/*
 * Keeps this module's files in a "word" folder under the app's external files dir, or under its
 * internal files dir when that gives none, and makes subfolders on first use. The copy, read and
 * write helpers stream through copy, which closes both streams when done, so callers do not close
 * them. Most methods print and swallow errors and give null, false or nothing, so callers must
 * check the result rather than catch.
 */
package cn.com.quarelor.word.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import cn.com.quarelor.word.activity.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 文件工具: 存储目录、复制、删除、读写文本
 */
public class FileUtil {

	/** 本模块的文件根目录 */
	public static File getBasePath() {
		Context context = MyApplication.getContext();
		// getExternalFilesDir gives null when shared storage isn't available; the fallback keeps
		// every path method working then.
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		return mkdirs(new File(root, "word"));
	}

	/** 手写(.true)文件目录 */
	public static File getTurePath() {
		return mkdirs(new File(getBasePath(), "true"));
	}

	/** 用 WPS 打开的办公文件目录 */
	public static File getWPSPath() {
		return mkdirs(new File(getBasePath(), "wps"));
	}

	/**
	 * Creates the folder with any missing parents and gives back the same File so calls can be
	 * chained; a failed mkdirs is not reported.
	 */
	private static File mkdirs(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 把 assets 中的文件复制到 dirPath 下(已存在则覆盖) */
	public static File getFileFromAsset(Context context, String dirPath, String name) {
		File file = new File(dirPath, name);
		try {
			// The asset name may hold subfolders, so the target's own parent is made, not just
			// dirPath.
			mkdirs(file.getParentFile());
			InputStream in = context.getAssets().open(name);
			OutputStream out;
			try {
				out = new FileOutputStream(file);
			} catch (Exception e) {
				// The asset stream is closed here because copy, which would close it, is never
				// reached when the output can't be opened.
				in.close();
				throw e;
			}
			copy(in, out);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}

	public static void copyFile(File source, File target) {
		try {
			if (target.getParentFile() != null) {
				mkdirs(target.getParentFile());
			}
			InputStream in = new FileInputStream(source);
			OutputStream out;
			try {
				out = new FileOutputStream(target);
			} catch (Exception e) {
				// Same as for assets: copy is skipped, so the source stream has to be closed here
				// before rethrowing.
				in.close();
				throw e;
			}
			copy(in, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 复制整个目录 */
	public static void copyDirectiory(String sourceDir, String targetDir) {
		// The target folder is made even when the source is missing or not a folder; listFiles
		// then gives null and nothing is copied.
		File target = mkdirs(new File(targetDir));
		File[] files = new File(sourceDir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Subfolders recurse, so the whole tree is mirrored; a file that fails to copy is
				// skipped, since copyFile swallows the error.
				copyDirectiory(f.getAbsolutePath(), new File(target, f.getName()).getAbsolutePath());
			} else {
				copyFile(f, new File(target, f.getName()));
			}
		}
	}

	/**
	 * Closes both streams in finally, so a read or write failure still propagates but leaves
	 * nothing open.
	 */
	static void copy(InputStream in, OutputStream out) throws Exception {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/** 删除文件或目录 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		// A folder is always reported as deleted, whatever deleteDir manages; a plain file gives
		// File.delete's result, which is also false when it doesn't exist.
		if (file.isDirectory()) {
			deleteDir(file);
			return true;
		}
		return file.delete();
	}

	public static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDir(f);
				} else {
					f.delete();
				}
			}
		}
		// Children go first because File.delete fails on a folder that isn't empty.
		dir.delete();
	}

	/** 文件大小, 如 1.5KB */
	public static String getFileLengthString(File file) {
		long length = file.length();
		DecimalFormat df = new DecimalFormat("#.##");
		// Example: 1536 bytes gives 1536 / 1024.0 = 1.5, so "1.5KB"; "#.##" drops trailing zeros,
		// so 2048 bytes gives "2KB", while 1000 bytes stays "1000B".
		if (length < 1024) {
			return length + "B";
		} else if (length < 1024 * 1024) {
			return df.format(length / 1024.0) + "KB";
		} else if (length < 1024L * 1024 * 1024) {
			return df.format(length / 1024.0 / 1024) + "MB";
		}
		return df.format(length / 1024.0 / 1024 / 1024) + "GB";
	}

	public static String readStringFromFile(String path) {
		try {
			return readStringFromInputStream(new FileInputStream(path));
		} catch (Exception e) {
			e.printStackTrace();
			// null, not an empty string, tells the caller the file couldn't be read.
			return null;
		}
	}

	public static String readStringFromInputStream(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		// Bytes are decoded as UTF-8 only once the whole stream is in memory, so characters split
		// across reads stay intact.
		return out.toString("UTF-8");
	}

	public static void writeStringToFile(String dir, String name, String content) {
		try {
			File file = new File(mkdirs(new File(dir)), name);
			OutputStream out = new FileOutputStream(file);
			try {
				// Overwrites any file of that name; a null content ends in the catch below.
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 相册等 content:// 地址对应的文件路径 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			// Without a cursor the uri's own path part is returned as is.
			return uri.getPath();
		}
		try {
			// A query with no rows gives null.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		} finally {
			cursor.close();
		}
	}

	/** 上传用的压缩图: 长宽不超过 1280 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image size without loading pixels; the sample size is
		// chosen from it and the second decode loads the shrunken image.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = DisplayUtil.calculateInSampleSize(options, 1280, 1280);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 读完数据流, 返回字节数 */
	public static long uploadFile(InputStream in) throws java.io.IOException {
		// Reads the stream to its end and counts the bytes without keeping them; the stream is not
		// closed here.
		byte[] buf = new byte[8192];
		long size = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			size += n;
		}
		return size;
	}
}
