/*
 * Event handing the newly created meeting's MeetingPojo to subscribers once creation succeeds.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.MeetingPojo;

/**
 * 会议创建成功
 */
public class CreateMeetingEvent extends BaseEvent {

	private MeetingPojo meetingPojo;

	public CreateMeetingEvent(MeetingPojo meetingPojo) {
		this.meetingPojo = meetingPojo;
	}

	public MeetingPojo getMeetingPojo() {
		return meetingPojo;
	}
}
