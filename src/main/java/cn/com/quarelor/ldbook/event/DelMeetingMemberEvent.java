/*
 * Event carrying the MeetingPojo being acted on, a flag telling whether the acting party is the
 * current user, and an id string. The only constructor sets all three together, and the setters
 * replace them individually without checks.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.MeetingPojo;

public class DelMeetingMemberEvent extends BaseEvent {

	// 操作的meeting
	private MeetingPojo meetingPojo;

	// 是否是自己
	private boolean isMe;

	private String id;

	public DelMeetingMemberEvent(MeetingPojo meetingPojo, boolean isMe,
			String id) {
		this.meetingPojo = meetingPojo;
		this.isMe = isMe;
		this.id = id;
	}

	public MeetingPojo getMeetingPojo() {
		return meetingPojo;
	}

	public void setMeetingPojo(MeetingPojo meetingPojo) {
		this.meetingPojo = meetingPojo;
	}

	public boolean isMe() {
		return isMe;
	}

	public void setIsMe(boolean isMe) {
		this.isMe = isMe;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
