package cn.com.quarelor.ldbook.event;

/**
 * A group changed. With an id, that group's conversation row goes; without one, the groups are
 * reloaded.
 */
public class RefershGroupEvent extends BaseEvent {

    private String groupID;
    private String groupName;

    public RefershGroupEvent() {
    }

    public RefershGroupEvent(String groupID) {
        this.groupID = groupID;
    }

    public RefershGroupEvent(String groupID, String groupName) {
        this.groupID = groupID;
        this.groupName = groupName;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }
}
