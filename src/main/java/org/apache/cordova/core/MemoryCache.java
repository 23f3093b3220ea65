/*
 * A process-wide LRU of decoded bitmaps keyed by address. Its capacity is an eighth of the heap
 * limit in bytes (for example, 32 MB of a 256 MB limit). Each entry counts its bitmap's byte size,
 * so the least recently used bitmaps are evicted once the total passes that capacity.
 */
package org.apache.cordova.core;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 按地址缓存已解码的图片，占用不超过可用内存的八分之一
 */
public class MemoryCache {

	private static MemoryCache instance;
	private final LruCache<String, Bitmap> cache;

	private MemoryCache() {
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized MemoryCache getInstance() {
		if (instance == null) {
			instance = new MemoryCache();
		}
		return instance;
	}

	public Bitmap get(String url) {
		return cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
