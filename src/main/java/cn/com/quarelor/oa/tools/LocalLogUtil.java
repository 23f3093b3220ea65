/*
 * Appends timestamped log blocks to text files in a logs directory under FileUtil.getBasePath(),
 * creating that directory when it is absent. saveLog2SD appends to one fixed crash file and
 * returns it, or null when anything throws. saveTrue2SD appends to a file named by the current
 * date and returns nothing. Both write the same frame: a begin marker, the timestamp, the message,
 * an end marker, then three CRLF breaks.
 */
package cn.com.quarelor.oa.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * 错误日志本地记录工具
 */
public class LocalLogUtil {
	
   public static final String defaultName = "crash.txt";
   
  public static File getCrashFile(){
     File baseFile = new File(FileUtil.getBasePath(),"logs");
     if(!baseFile.exists()){
    	 baseFile.mkdir();
      }
     File crashFile = new File(baseFile,defaultName);
   	return crashFile;
  }
	/**
	 * 将异常信息保存到本地
	 * @param throwableMsg 需要保存的信息
	 * @return 日志文件，失败时为null
	 */
	public static File saveLog2SD(String title,String throwableMsg){
		File mFile = null;
		try {
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			mFile = getCrashFile();
			// createNewFile does nothing when the file already exists, so earlier crash entries
			// are kept.
			mFile.createNewFile();//创建新文件
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间
			// The true flag opens in append mode, so each call adds a block after the earlier
			// ones.
			FileWriter fw = new FileWriter(mFile, true);
			fw.write("==================Log begin====================");
			fw.write(formater.format(curDate));
			fw.write(throwableMsg);
			fw.write("==================Log end====================");
			fw.write("\r\n");
			fw.write("\r\n");
			fw.write("\r\n");
			fw.flush();
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A null return tells the caller the entry was not written.
			mFile = null;
		}
		return mFile;
	}
	
	/**
	 * 业务层log记录
	 * @param throwableMsg
	 */
	public static void saveTrue2SD(String throwableMsg){
		FileWriter fw = null;
		try {
			File baseFile = new File(FileUtil.getBasePath(),"logs");
			if(!baseFile.exists()){
				baseFile.mkdir();
			}
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
			// The yyyy-MM-dd date followed by _true.txt gives each calendar day its own file, so
			// entries from one day share a file.
			File file = new File(baseFile,dateFormater.format(new Date()) + "_true.txt");
			if(!file.exists()){
				file.createNewFile();
			}
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间
			fw = new FileWriter(file, true);
			fw.write("==================Log begin====================");
			fw.write(formater.format(curDate));
			fw.write(throwableMsg);
			fw.write("==================Log end====================");
			fw.write("\r\n");
			fw.write("\r\n");
			fw.write("\r\n");
			fw.flush();
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(fw != null){
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
