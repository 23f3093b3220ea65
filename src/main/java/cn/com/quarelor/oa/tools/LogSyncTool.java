/*
 * Maintains the logs directory under FileUtil.getBasePath(). It can delete files older than 90
 * days, pack the other files into logs.zip inside the same directory, or remove everything through
 * FileUtil.deleteAllFile.
 */
package cn.com.quarelor.oa.tools;

import cn.com.quarelor.word.util.TrueZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipOutputStream;

public class LogSyncTool {
	public static void clearExpireLogs(){
		File logFile = new File(FileUtil.getBasePath(),"logs");
		if(logFile.exists()){
			for(File file : logFile.listFiles()){
				// This is 90 days in milliseconds, 90*24*60*60*1000 = 7,776,000,000. The L suffix
				// keeps the product in long, because the value is beyond the int range.
				long expireLogs = System.currentTimeMillis() - 90L * 24 * 60 * 60 * 1000;
				if(file.lastModified() < expireLogs){
					file.delete();
				}
			}
		}
		
	}
	
	public static void syncLogs(){
		File logFile = new File(FileUtil.getBasePath(),"logs");
		if(logFile.exists()){
			ZipOutputStream out = null;
			try{
				File targetZipFile = new File(logFile,"logs.zip");
				CheckedOutputStream cos = new CheckedOutputStream(new FileOutputStream(targetZipFile),new CRC32());
				// FileOutputStream without append truncates any earlier logs.zip before the new
				// entries are written.
				out = new ZipOutputStream(cos);
				byte[] buffer = new byte[4096];
				File[] listFile = logFile.listFiles();
				for (File file : listFile) {
					// Skips the archive being written, which sits in the same directory and would
					// otherwise be zipped into itself.
					if(file.equals(targetZipFile)){
						continue;
					}
					TrueZipUtil.zip(file, out,"",buffer);
				}
				out.closeEntry();
				out.flush();
				out.close();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(out != null){
					try{
						out.close();
					}catch(Exception e){}
				}
			}
		}
	}
	
	public static void clearLogs(){
		File logFile = new File(FileUtil.getBasePath(),"logs");
		FileUtil.deleteAllFile(logFile);
	}
	
}
