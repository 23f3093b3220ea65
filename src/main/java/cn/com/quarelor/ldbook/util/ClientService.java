/*
 * Fetches the app list for one user with a blocking HTTP GET and parses the whole body as a single
 * JSON object. Every failure ends in null, so callers test for null instead of catching: a bad
 * URL, a timeout, a non-200 status or unparsable text.
 */
package cn.com.quarelor.ldbook.util;

import cn.com.quarelor.ldbook.MyApp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 应用服务：取某用户可用的应用列表（{flag, apps:[...]}）。阻塞调用，须在子线程执行
 */
public class ClientService {

	/**
	 * 失败时返回 null
	 */
	public static JSONObject requestByGet(String userid) {
		try {
			// The base URL is joined as is, so it must end with a slash.
			URL url = new URL(MyApp.getInstance().getHttpBaseUrl() + "api/userapps?userid="
					+ URLEncoder.encode(userid, "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				conn.disconnect();
			}
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}
}
