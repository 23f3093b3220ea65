/*
 * Event sent when a meeting ends; getComment returns the conclusion given at construction.
 */
package cn.com.quarelor.ldbook.event;

/**
 * 会议已结束，conclusion 为会议纪要
 */
public class EndMeetingSuccessEvent extends BaseEvent {

	private String conclusion;

	public EndMeetingSuccessEvent(String conclusion) {
		this.conclusion = conclusion;
	}

	public String getComment() {
		return conclusion;
	}
}
