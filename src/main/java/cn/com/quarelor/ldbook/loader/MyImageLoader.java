/*
 * Creates the cache folder under the app's cache directory when built, and owns a two-thread pool.
 * shutDown interrupts that pool, and the pool takes no work after that.
 */
package cn.com.quarelor.ldbook.loader;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 大图查看的加载器：图片缓存在应用目录下的 folder 中，shutDown 结束加载线程
 */
public class MyImageLoader {

	private final File cacheDir;
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	public MyImageLoader(Context context, String folder) {
		cacheDir = new File(context.getCacheDir(), folder);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public void shutDown() {
		executor.shutdownNow();
	}
}
