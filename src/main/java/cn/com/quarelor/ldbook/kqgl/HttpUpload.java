/*
 * Posts a check-in form to a URL as one multipart/form-data request and reports the result through
 * UpBackInterface. upLoad writes every JSON field as a text part, then each listed file as a
 * binary part, then the closing boundary. Only after that does it read the response code. The call
 * blocks on file reads and on the network the whole time.
 */
package cn.com.quarelor.ldbook.kqgl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * 签到数据上传：表单字段与附件以 multipart/form-data 一次提交（阻塞，须在子线程调用）
 */
public class HttpUpload {

	public interface UpBackInterface {
		void upSuccess(String result);

		void upFailed(String result);
	}

	/**
	 * Every part opens with two dashes plus this value, and the body ends with it plus two
	 * trailing dashes, so the value must not occur inside any field or file.
	 */
	private static final String BOUNDARY = "----kqglFormBoundary";

	/**
	 * jo 的每个键作为表单字段，ja 的每项 {"path", "type"} 作为一个文件，字段名为其 type
	 */
	public static void upLoad(String uploadUrl, JSONObject jo, JSONArray ja, UpBackInterface callback) {
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(60 * 1000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			out = new DataOutputStream(conn.getOutputStream());
			for (Iterator<String> keys = jo.keys(); keys.hasNext();) {
				String key = keys.next();
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key
						+ "\"\r\n\r\n" + jo.get(key) + "\r\n").getBytes("UTF-8"));
			}
			for (int i = 0; i < ja.length(); i++) {
				JSONObject item = ja.getJSONObject(i);
				File file = new File(item.getString("path"));
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + item.optString("type")
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				// The file part carries only the last path segment as its filename, and the whole
				// file is read into memory by read before it is written out.
				out.write(read(new FileInputStream(file)));
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Reading the response code sends the finished body. Only 200 counts as success; any
			// other code goes to upFailed as its number, for example "500".
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				callback.upSuccess(new String(read(conn.getInputStream()), "UTF-8"));
			} else {
				callback.upFailed(String.valueOf(code));
			}
			conn.disconnect();
		} catch (Exception e) {
			// Any failure ends here, from a bad URL to a missing file or an array item with no
			// "path" key. String.valueOf turns a null message into the text "null".
			callback.upFailed(String.valueOf(e.getMessage()));
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Copies the stream into memory in 8 KB chunks, then closes it.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}
}
