/*
 * One lazily created map per process. getInstance and putValue are synchronized so threads can
 * share it, and a repeated key replaces its earlier value.
 */
package org.apache.cordova.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页插件的键值缓存：记下远程视频地址对应的本地副本路径
 */
public class JsCache {

	private static JsCache instance;
	private final Map<String, String> values = new HashMap<String, String>();

	public static synchronized JsCache getInstance() {
		if (instance == null) {
			instance = new JsCache();
		}
		return instance;
	}

	public synchronized void putValue(String key, String value) {
		values.put(key, value);
	}
}
