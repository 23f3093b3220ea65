package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.widget.Toast;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import cn.com.quarelor.oa.R;

/**
 * Reads the version file on the server (XML: version, url, name, msg, mandatory) and hands it to
 * UpdateManager, which offers the download when the server's version is newer.
 */
public class UpdateApk {

	private final Context context;
	private final String url;

	public UpdateApk(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	/** needInfo: also tell the user when there is nothing newer or the file can't be read. */
	public void xmlCheckAPP(final boolean needInfo) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HashMap<String, String> map = read();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (map == null) {
							if (needInfo) {
								Toast.makeText(context, R.string.oa_connect_server_fail, Toast.LENGTH_SHORT).show();
							}
						} else {
							new UpdateManager(context, map).checkUpdate(needInfo);
						}
					}
				});
			}
		}).start();
	}

	private HashMap<String, String> read() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			HashMap<String, String> map = new HashMap<String, String>();
			String tag = null;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					tag = parser.getName();
				} else if (type == XmlPullParser.TEXT && tag != null && parser.getText().trim().length() > 0) {
					map.put(tag, parser.getText().trim());
				} else if (type == XmlPullParser.END_TAG) {
					tag = null;
				}
			}
			in.close();
			return map.containsKey("version") ? map : null;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
