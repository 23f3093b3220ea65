/*
 * Holds one document's ink per page and its attachments in memory; pages are keyed by their number
 * as text, so page 3 is stored under "3".
 */
package cn.com.quarelor.word.util;

import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.ShapesHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个文档的笔迹缓存: 每页一份 ShapesHistory(键为页码字符串), 以及文档的附件
 */
public class ShapeCache {
	private Map<String, ShapesHistory> histories = new HashMap<String, ShapesHistory>();
	private List<AttachObject> attachs = new ArrayList<AttachObject>();

	/** 页的笔迹, 没有时为 null */
	public ShapesHistory get(int page) {
		return histories.get(String.valueOf(page));
	}

	public void put(int page, ShapesHistory history) {
		histories.put(String.valueOf(page), history);
	}

	public void remove(int page) {
		histories.remove(String.valueOf(page));
	}

	/**
	 * Returns the live map, not a copy; changes made through it change the cache.
	 */
	public Map<String, ShapesHistory> findAll() {
		return histories;
	}

	public int getSize() {
		return histories.size();
	}

	public List<AttachObject> getAttachs() {
		return attachs;
	}

	public void addResource(AttachObject attach) {
		attachs.add(attach);
	}

	/**
	 * Removes only the first equal attachment.
	 */
	public void delResource(AttachObject attach) {
		attachs.remove(attach);
	}

	/** 清空全部笔迹与附件 */
	public void destory() {
		// Each page history is cleared before the map is emptied, so any other holder of that
		// history also sees it empty.
		for (ShapesHistory history : histories.values()) {
			if (history != null) {
				history.clearHistory();
			}
		}
		histories.clear();
		attachs.clear();
	}
}
