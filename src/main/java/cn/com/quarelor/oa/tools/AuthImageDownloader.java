/*
 * Extends the image loader's connection setup by copying the OkHttp client's cookies for the URL
 * into a Cookie request header.
 */
package cn.com.quarelor.oa.tools;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Image loader downloads carrying the OA session's cookies, so images behind the login load. */
public class AuthImageDownloader extends BaseImageDownloader {

	public AuthImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		HttpURLConnection conn = super.createConnection(url, extra);
		HttpUrl httpUrl = HttpUrl.parse(url);
		// HttpUrl.parse returns null for non-http(s) addresses, which then get no header.
		if (httpUrl != null) {
			StringBuilder cookies = new StringBuilder();
			for (Cookie c : com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().cookieJar().loadForRequest(httpUrl)) {
				// Joins cookies as name=value pairs separated by "; ", e.g. a=1 and b=2 become
				// a=1; b=2; with no matching cookie the header is not set.
				cookies.append(cookies.length() == 0 ? "" : "; ").append(c.name()).append('=').append(c.value());
			}
			if (cookies.length() > 0) {
				conn.setRequestProperty("Cookie", cookies.toString());
			}
		}
		return conn;
	}
}
