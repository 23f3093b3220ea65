package cn.com.quarelor.ldbook.event;

/**
 * A user (or meeting) whose online state changed; the new state is in OnlineCache.
 */
public class UserOnlineEvent extends BaseEvent {

    private String szUserID;

    public UserOnlineEvent(String szUserID) {
        this.szUserID = szUserID;
    }

    public String getSzUserID() {
        return szUserID;
    }
}
