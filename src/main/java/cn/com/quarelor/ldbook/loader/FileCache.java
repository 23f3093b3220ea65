/*
 * Maps file URLs or names to files in a subfolder of the app's base path; both the base path and
 * the subfolder are created on construction if missing.
 */
package cn.com.quarelor.ldbook.loader;

import android.content.Context;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.util.FileUtil;

import java.io.File;

public class FileCache {

	private File cacheDir;

	public FileCache(Context context, String currentpath) {
		cacheDir = FileUtil.getBasePath();
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		cacheDir = new File(cacheDir, currentpath);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public File getFile(String url) {
		File f = null;
		// A slash-containing URL that lacks the configured base URL plus "postdata" is taken as a
		// local path. A "postdata" URL keeps only its last segment under the cache folder, and a
		// bare name like "a.jpg" becomes cacheDir/a.jpg.
		if (url.contains("/")
				&& !url.contains(MyApp.getInstance().getFileBaseUrl(0)
						+ "postdata")) {
			f = new File(url);
		} else if (url.contains("postdata")) {
			int lastIndex = url.lastIndexOf("/");
			f = new File(cacheDir, url.substring(lastIndex + 1, url.length()));
		} else {
			f = new File(cacheDir, url);
		}
		return f;

	}

	public File getMapFile(String url) {
		File f = new File(cacheDir, url);
		return f;

	}

	public void clear() {
		// Deletes only the direct entries of the folder; File.delete fails on a subfolder that is
		// not empty. A null listing, such as for a missing folder, returns at once.
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			f.delete();
		}
	}

	public File getCacheDir() {
		return cacheDir;
	}
}
