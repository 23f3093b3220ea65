/*
 * Event telling subscribers that members were added to a meeting; carries that meeting's id.
 */
package cn.com.quarelor.ldbook.event;

/**
 * 会议成员添加成功
 */
public class AddMeetingMemberSuccessEvent extends BaseEvent {

	private String meetingId;

	public AddMeetingMemberSuccessEvent(String meetingId) {
		this.meetingId = meetingId;
	}

	public String getMeetId() {
		return meetingId;
	}
}
