/*
 * Stores text in a cache directory, either under a file named by the MD5 hex of a request URL plus
 * .json or under a given name. Save methods build the path through createFilepath, which makes
 * sure the directory and file exist, then write through writeFile in overwrite or append mode.
 * readDate recomputes the same name from the URL and reads it back, so a URL saved once can be
 * read later without any index.
 */
package org.apache.cordova.core;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.com.quarelor.oa.activity.MyOAApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OffLineDataUtil {

	private static final String FILE_SUFF = ".json";

	/**
	 * 获取cache缓存目录
	 * 
	 * @return
	 */
	public static final String getCacheFile() {
		String path = "";
		// External storage is used when mounted, otherwise the app's cache directory; either way
		// the path ends with /data/cache/ and the directories are created before returning.
		boolean exists = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (exists) {
			path = Environment.getExternalStorageDirectory().toString() + "/data/cache/";
		} else {
			File catchDir = MyOAApp.getInstance().getAPP().getCacheDir();
			if (!catchDir.exists()) {
				catchDir.mkdir();
			}
			path = catchDir.getAbsolutePath() + "/data/cache/";
			new File(catchDir.getAbsolutePath() + "/data").mkdir();
		}
		if (!new File(path).exists()) {
			new File(path).mkdirs();
		}
		return path;
	}

	/**
	 * md5加密
	 * 
	 * @param str
	 * @return
	 */
	private static String Md5(String str) {
		String MD5 = null;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			// Each signed byte is shifted into 0–255 and padded to two hex digits, e.g. byte -1
			// becomes 255 and "ff", byte 10 becomes "0a", so the 16-byte digest yields 32
			// lowercase characters.
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
			MD5 = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

		}

		// null only when MD5 is unavailable; callers treat that as failure.
		return MD5;
	}

	private static void creatOfflineDir() {

		File file = new File(getCacheFile());
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 把数据写入文件
	 * 
	 * @param filePath
	 * @param data
	 * @param whether
	 *            追加数据
	 * @return
	 */
	private static boolean writeFile(String filePath, String data, boolean whether) {
		boolean isTrue = false;

		FileWriter writer = null;
		// whether selects append (true) or overwrite (false); true is returned only when write and
		// close both succeed.
		try {
			if (!whether) {
				writer = new FileWriter(filePath, false);
			} else {
				writer = new FileWriter(filePath, true);
			}
			writer.write(data);
			writer.close();
			isTrue = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isTrue;
	}

	private static String readFile(String filePath) {
		java.io.BufferedReader in = null;
		String result = "";
		File file = new File(filePath);
		if (!file.exists() || file.isDirectory()) {

			// A missing path or a directory gives null, as does any read error below.
			return null;
		}
		try {
			// 读取文件内容
			InputStreamReader read = new InputStreamReader(new FileInputStream(file), "UTF-8");
			in = new BufferedReader(read);
			String line;
			// Lines are joined without their line breaks, so a multi-line file comes back as one
			// line; an empty file gives "".
			while ((line = in.readLine()) != null) {
				result += line;
			}
			read.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static String filepath(String requestURL) {
		return requestURL;
	}

	/**
	 * 
	 * @param requestURL
	 *            url地址
	 * @return
	 */
	public static String createFilepath(String requestURL) {
		creatOfflineDir();
		String md5 = Md5(requestURL);
		if (md5 == null) {
			return null;
		}
		// json是json文件的路径
		String json = getCacheFile() + md5 + FILE_SUFF;

		try {
			File file = new File(json);
			if (!file.exists()) {
				// An empty file is created so the path exists even before anything is written.
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return json;

	}

	/**
	 * 以json数据写到文件中
	 * 
	 * @param requestURL
	 * @param jsonData
	 * @return
	 */
	public static boolean saveDate(String requestURL, String jsonData) {
		String filepath = createFilepath(requestURL);
		boolean flag = false;
		if (filepath != null && !"".equals(filepath)) {
			flag = writeFile(filepath, jsonData, false);
		}
		return flag;
	}

	/**
	 * 以json数据写到文件中
	 * 
	 * @param requestURL
	 * @param jsonData
	 * @return 返回文件路径
	 */
	public static String saveDataFile(String requestURL, String jsonData) {
		String filepath = createFilepath(requestURL);
		boolean flag = false;
		if (filepath != null && !"".equals(filepath)) {
			flag = writeFile(filepath, jsonData, false);
		}
		// A failed write is reported as an empty path rather than null.
		if (!flag)
			filepath = "";
		return filepath;
	}

	/**
	 * 以数据写到文件中
	 * 
	 * @param fileName
	 * @param data
	 * @return 返回文件路径
	 */
	public static String saveFile(String fileName, String data) {
		// fileName is appended to the cache directory as given, without hashing or the .json
		// suffix.
		String filepath = getCacheFile() + fileName;
		boolean flag = false;
		if (filepath != null && !"".equals(filepath)) {
			flag = writeFile(filepath, data, false);
		}
		if (!flag)
			filepath = "";
		return filepath;
	}

	/**
	 * 以json数据数据追加在文件后面
	 * 
	 * @param requestURL
	 * @param jsonData
	 * @return
	 */
	public static boolean saveDataByAppend(String requestURL, String jsonData) {
		String filepath = createFilepath(requestURL);
		boolean flag = false;
		if (filepath != null && !"".equals(filepath)) {
			flag = writeFile(filepath, jsonData, true);
		}
		return flag;
	}

	/**
	 * 以字符串的形式追加到文件
	 * 
	 * @param filepath
	 * @param msg
	 * @return
	 */
	public static boolean saveDataByFilepath(String filepath, String msg) {
		boolean flag = false;
		// Appends to a caller-supplied path; a null or empty path returns false without writing.
		if (!TextUtils.isEmpty(filepath)) {
			flag = writeFile(filepath, msg, true);
		}
		return flag;
	}

	/**
	 * 读取文件数据
	 * 
	 * @param context
	 * @param requestURL
	 * @return
	 */
	public static String readDate(Context context, String requestURL) {

		String md5 = Md5(requestURL);
		if (md5 == null) {
			return null;
		}
		// Unlike the save methods this does not create the file, so a URL never saved yields null
		// from readFile.
		String json = getCacheFile() + md5 + FILE_SUFF;
		String result = readFile(json);
		return result;
	}

}
