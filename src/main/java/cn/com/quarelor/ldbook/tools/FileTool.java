/*
 * Reads text from a file path or an input stream and joins all lines into one string. Both methods
 * close their reader in a finally block, so the source is released even when reading throws, and
 * the IOException still reaches the caller.
 */
package cn.com.quarelor.ldbook.tools;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileTool {
	
	/**
	 * 逐行读取文件内容，拼接为一个字符串（不含换行符）
	 */
	public static String readStringFromFile(String path) throws IOException {
		BufferedReader reader = null;
		StringBuffer str = new StringBuffer("");
		try {
			// FileReader decodes with the platform default charset.
			reader = new BufferedReader(new FileReader(path));
			String tempStr;
			// readLine strips line terminators, so a file holding "ab", then a newline, then "cd"
			// gives "abcd". An empty file gives "".
			while ((tempStr = reader.readLine()) != null) {
				str.append(tempStr);
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return str.toString();
	}
	
	public static String readStringFromInputStream(InputStream in) throws IOException{
		BufferedReader reader = null;
		StringBuffer str = new StringBuffer("");
		try{
			reader = new BufferedReader(new InputStreamReader(in));
			String tempStr;
			while((tempStr = reader.readLine()) != null){
				str.append(tempStr);
			}
		}finally{
			if(reader != null){
				// Closing the wrapping reader also closes the InputStream that was passed in.
				reader.close();
			}
		}
		return str.toString();
	}
}
