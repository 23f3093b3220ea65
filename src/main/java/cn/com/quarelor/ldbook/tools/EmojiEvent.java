/*
 * Event carrying one type string fixed at construction; it has no setter, so the string cannot
 * change afterwards.
 */
package cn.com.quarelor.ldbook.tools;

import cn.com.quarelor.ldbook.event.BaseEvent;

/**
 * 表情相关的刷新：type 为 "gridview"（收藏表情有增减，刷新表情面板）或 "notifychange"（聊天列表中的表情图已加载，刷新列表）
 */
public class EmojiEvent extends BaseEvent {

	private String type;

	public EmojiEvent(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
