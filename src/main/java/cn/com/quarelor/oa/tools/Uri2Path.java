package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.net.Uri;

/** File path of a picked image or file uri. */
public class Uri2Path {

	public static String getImageAbsolutePath(Context context, Uri uri) {
		return Utils.getPath(context, uri);
	}
}
