/*
 * Event for a received group notice, holding the newest notice's title.
 */
package cn.com.quarelor.ldbook.event;

/**
 * 收到群公告，title 为最新一条公告的标题
 */
public class GroupNotifyEvent extends BaseEvent {

	private String title;

	public GroupNotifyEvent(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
