/*
 * Lazily created, lock-guarded singleton whose only work is passing a map image URL to the shared
 * Universal Image Loader.
 */
package cn.com.quarelor.ldbook.loader;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 位置消息的地图截图：按静态地图网址显示
 */
public class MapLoaderPro {

	private static MapLoaderPro instance;

	public static synchronized MapLoaderPro getInstance() {
		if (instance == null) {
			instance = new MapLoaderPro();
		}
		return instance;
	}

	public void displayChatMap(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}
}
