/*
 * Writes timestamped entries to per-day log files under TrueManager.getLogPath() and deletes files
 * whose last change is more than a given number of days old.
 */
package cn.com.quarelor.oa.tools;

import cn.com.quarelor.word.util.TrueManager;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.cordova.core.OffLineDataUtil;

public class LogsUtil {


	public static boolean saveLog(String logInfo ) throws IOException {

		boolean flag = true;
		
		// When Constant.LOG() is off, nothing is written and true is returned.
		if(!Constant.LOG()){
			return flag; 
		}
		String fileName = DateUtil.getDateDayFormat();
		File logFile = new File(TrueManager.getLogPath(),fileName);
		if(!logFile.exists()){
			logFile.createNewFile();
		}
		// The file is named by the current day and the text is passed to OffLineDataUtil, whose
		// result becomes the return value.
		flag = OffLineDataUtil.saveDataByFilepath(logFile.getPath(), DateUtil.getDateW3CFormat() + "\n" +logInfo+"\n\n\n\n");

		return flag;
	}
	public static void deleteLogs(int duration){
		
		// If the log directory is missing, listFiles returns null. The resulting exception is
		// swallowed here, so nothing is deleted.
		try{
			
	
		File[]	logs = new File(TrueManager.getLogPath()).listFiles();
		for(int i=logs.length-1;i>=0;i--){
			File file = logs[i];
			Date date = new Date(file.lastModified());
			// Days are whole days, so with duration 7 a file must be at least 8 full days old to
			// be deleted.
			if( date!=null && getBetweenDays(date, new Date())>duration){
				file.delete();
			}
		}
		}catch(Exception e){
			
		}
		
	}
	private static int getBetweenDays(Date beginDate, Date endDate) {
		//相隔天数
		int days = 0;
		
		long beginTime = beginDate.getTime();
		long endTime = endDate.getTime();
		
		// Integer division drops partial days: 47 hours gives 1.
		long usedTime = (endTime-beginTime)/1000;
		days = (int) (usedTime/60/60/24);
		
		return days;
	}


	
	
}
