/*
 * Measures and clears the app's media and file folders under quarelorIM on external storage. Each
 * size getter passes one group of subfolders (temp and image, files, or record, video and note, or
 * all six) to getFolderSize, sums the byte counts and hands the total to getFormatSize for
 * display. getSDPerSize sets the six-folder total against the volume's capacity. clearCaches
 * deletes a tree recursively but keeps log entries.
 */
package cn.com.quarelor.ldbook.util;

import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CacheClearUtils {

	public static String getImageSize() {
		File file = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/temp");
		File file2 = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/image");
		long folderSize = getFolderSize(file);
		long folderSize2 = getFolderSize(file2);
		long size = folderSize + folderSize2;
		return getFormatSize(size);
	}
	
	public static String getFilesSize() {
		File file = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/files");
		long folderSize = getFolderSize(file);
		return getFormatSize(folderSize);
	}
	
	/**
	 * Sums the same six folders as getAllFilesSizeLong, which returns the raw total; keep the two
	 * lists in step.
	 */
	public static String getAllFilesSize() {
		File file = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/temp");
		File file2 = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/image");
		File file3 = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/files");
		File otherSize1 = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/record");
		File otherSize2 = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/video");
		File otherSize3 = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/note");
		long folderSize = getFolderSize(file);
		long folderSize2 = getFolderSize(file2);
		long folderSize3 = getFolderSize(file3);
		long folderSizeO1 = getFolderSize(otherSize1);
		long folderSizeO2 = getFolderSize(otherSize2);
		long folderSizeO3 = getFolderSize(otherSize3);
		long size = folderSize + folderSize2 + folderSize3 + folderSizeO1 + folderSizeO2 + folderSizeO3;
		return getFormatSize(size);
	}
	
	public static String getOtherSize() {
		File otherSize1 = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/record");
		File otherSize2 = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/video");
		File otherSize3 = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/note");
		long folderSize1 = getFolderSize(otherSize1);
		long folderSize2 = getFolderSize(otherSize2);
		long folderSize3 = getFolderSize(otherSize3);
		long size = folderSize1 + folderSize2 + folderSize3;
		return getFormatSize(size);
	}
	
	/**
	 * The handler gets an empty message with what 0 only when the path passed in, at any recursion
	 * level, does not exist; a finished deletion posts nothing, and delete results are never
	 * checked.
	 */
	public static void clearCaches(File file, Handler handler) {
		if (!file.exists()) {
			handler.sendEmptyMessage(0);
		} else {
			if (file.isFile()) {
				file.delete();
				return;
			}
			if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				// A null listing (unreadable directory) or an empty one means the directory itself
				// is deleted straight away.
				if (childFile == null || childFile.length == 0) {
					file.delete();
				} else {
					// A skipped logs child leaves its parent non-empty, so the parent's delete at
					// the end fails and the parent stays too. Any name ending in those letters,
					// for example "blogs", is kept as well.
					for (File f : childFile) {
					    
					    // 日志目录保留
					    if (f.getAbsolutePath().endsWith("logs") ||
					            f.getAbsolutePath().endsWith("logs\\")) {
					        continue;
					    }
					    
						clearCaches(f, handler);
					}
					file.delete();
				}
			}
		}
	}

	/**
	 * Returns 0 for a missing path. Called on a plain file, listFiles returns null, the resulting
	 * exception is caught, and the result is 0 rather than the file's length. A failure part-way
	 * through keeps the bytes counted so far.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		if(file.exists()){
			try {
				File[] fileList = file.listFiles();
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].isDirectory()) {
						size = size + getFolderSize(fileList[i]);
					} else {
						size = size + fileList[i].length();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return size;
	}

	/**
	 * Divides by 1024 until the value drops below 1 in the next unit, then rounds half-up to two
	 * places. For example, 1536 gives "1.50KB", 5368709120 gives "5.00GB", and 512 stays raw as
	 * "512.0B".
	 */
	@SuppressWarnings("deprecation")
	public static String getFormatSize(double size) {
		String sizeStr;
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			sizeStr = size + "B";
			return sizeStr;
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			sizeStr = result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
			return sizeStr;
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			sizeStr = result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
			return sizeStr;
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			sizeStr = result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
			return sizeStr;
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		sizeStr = result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";
		return sizeStr;
	}

	/**
	 * Capacity is block size times block count. The ratio is cut to two decimals and then scaled,
	 * so the result is a whole percent printed as a double: 300 MB used of 10000 MB gives 0.03,
	 * then "3.0%". Anything under 0.005 rounds to 0 and is shown as "1%".
	 */
	@SuppressWarnings("deprecation")
	public static String getSDPerSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		long allFileSize = getAllFilesSizeLong();
		double per = (double) allFileSize / (totalBlocks * blockSize);
		DecimalFormat df = new DecimalFormat("######0.00");
		double percent = Math.round(Double.valueOf((df.format(per))).doubleValue() * 100);
		return percent == 0 ?"1%": percent + "%";
	}
	
	public static long getAllFilesSizeLong() {
		File file = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/temp");
		File file2 = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/image");
		File file3 = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/files");
		File otherSize1 = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/record");
		File otherSize2 = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/video");
		File otherSize3 = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/note");
		long folderSize = getFolderSize(file);
		long folderSize2 = getFolderSize(file2);
		long folderSize3 = getFolderSize(file3);
		long folderSizeO1 = getFolderSize(otherSize1);
		long folderSizeO2 = getFolderSize(otherSize2);
		long folderSizeO3 = getFolderSize(otherSize3);
		long size = folderSize + folderSize2 + folderSize3 + folderSizeO1 + folderSizeO2 + folderSizeO3;
		return size;
	}
}
