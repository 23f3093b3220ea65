/*
 * Process-wide singleton that holds in memory which notice IDs have been read. Entries are lost on
 * clearAll or when the process ends.
 */
package cn.com.quarelor.oa.tools;

import java.util.HashMap;
import java.util.Map;

/**
 **描述： 与通知公告已读缓存模块
 *
 */
public class OACache {


	private static OACache instance;
	
	private Map<String, Boolean> readCache = new HashMap<String, Boolean>();
	
	private OACache() {
	}

	public static OACache getInstance() {
		if (instance == null) {
			instance = new OACache();
		}
		return instance;
	}
	
	public void addCache(String id){
		readCache.put(id, true);
	}
	public boolean hadRead(String id){
		// Only key presence matters; addCache always stores true.
		return readCache.containsKey(id);
	}
	
	public void clearAll(){
		readCache.clear();
	}
}
