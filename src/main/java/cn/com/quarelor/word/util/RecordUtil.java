/*
 * Gives attachment folders and a camera temp path under the module's base folder, making folders
 * as needed.
 */
package cn.com.quarelor.word.util;

import java.io.File;

/**
 * 附件(录音、视频、图片)的存放路径
 */
public class RecordUtil {

	/** 某个文档的附件目录 */
	public static File getRecordBasePath(String folder) {
		// A null folder name maps to one shared "temp" folder.
		File dir = new File(new File(FileUtil.getBasePath(), "record"), folder == null ? "temp" : folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 拍照/裁剪用的临时图片路径(每次相同, 拍照结果从这里读) */
	public static String tempPicPath() {
		File dir = new File(FileUtil.getBasePath(), "pic");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The same path every call, so each new photo overwrites the last.
		return new File(dir, "temp_pic.jpg").getAbsolutePath();
	}
}
