/*
 * Measures files and folder trees in bytes and turns a byte count into display text in B, KB, MB
 * or GB.
 */
package cn.com.quarelor.ldbook.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件和目录的大小，以及大小的显示文本（B/KB/MB/GB）
 */
public class FileSizeUtil {

	/** 单个文件的字节数，不存在为0 */
	public static long getFileSize(File file) {
		return file.exists() ? file.length() : 0;
	}

	/** 目录下所有文件的字节数之和（含子目录） */
	public static long getFileSizes(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		// listFiles gives null for a plain file or an unreadable folder, and that entry then
		// counts as its own length.
		if (files == null) {
			return getFileSize(dir);
		}
		for (File f : files) {
			size += f.isDirectory() ? getFileSizes(f) : f.length();
		}
		return size;
	}

	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		// Zero is handled on its own because the "#.00" pattern would print it as ".00"; for
		// comparison, 1536 prints as "1.50KB".
		if (size == 0) {
			return "0B";
		} else if (size < 1024) {
			return df.format((double) size) + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		}
		return df.format((double) size / 1073741824) + "GB";
	}
}
