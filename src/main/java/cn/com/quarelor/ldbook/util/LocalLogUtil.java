/*
 * Appends an entry to a named file under FileUtil's logs directory. The entry is wrapped in begin
 * and end markers, with a timestamp right after the begin marker, and followed by three blank
 * lines.
 */
package cn.com.quarelor.ldbook.util;

import cn.com.quarelor.ldbook.tools.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 此类将错误日志保存到本地。
 * 
 */

public class LocalLogUtil {
	public final static String defaultName = "crash.txt";

	public static void saveLog2SD(String name, String content) {

		FileWriter fw = null;
		try {
			File log = new File(FileUtil.getLogsPath(), name);
			SimpleDateFormat formater = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

			// The true flag appends, so earlier entries in the file are kept.
			fw = new FileWriter(log, true);
			fw.write("==================Log begin====================");
			// The timestamp and content are written with no separator between them or the markers.
			fw.write(formater.format(curDate));
			fw.write(content);
			fw.write("==================Log end====================");
			fw.write("\r\n");
			fw.write("\r\n");
			fw.write("\r\n");
			fw.flush();
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		} finally {
			try {
				if (fw != null) {
					// Closes the writer when an exception came before the close in the try block;
					// closing it again after a normal run has no effect.
					fw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		}
	}

	public static void formatLog() {
	}
}
