/*
 * Carries one meeting id string. The no-argument constructor leaves meetingID null, which toString
 * prints as the text null.
 */
package cn.com.quarelor.ldbook.event;

public class RefershMeetingEvent extends BaseEvent {

    private String meetingID;

    public RefershMeetingEvent(String meetingID) {
        this.meetingID = meetingID;
    }

    public RefershMeetingEvent() {
    }

    public String getMeetingID() {
        return meetingID;
    }

    public void setMeetingID(String meetingID) {
        this.meetingID = meetingID;
    }

    @Override
    public String toString() {
        return "RefershMeetingEvent{" +
                "meetingID='" + meetingID + '\'' +
                '}';
    }
}
