/*
 * Event holding a single group id. The no-argument constructor leaves it null until setSzGroupID
 * is called, and toString then prints szGroupID='null'.
 */
package cn.com.quarelor.ldbook.event;

public class AddGroupMumberSuccessEvent extends BaseEvent {

    private String szGroupID;

    public AddGroupMumberSuccessEvent() {

    }

    public AddGroupMumberSuccessEvent(String groupID) {
        this.szGroupID = groupID;
    }

    public String getSzGroupID() {
        return szGroupID;
    }

    public void setSzGroupID(String szGroupID) {
        this.szGroupID = szGroupID;
    }

    @Override
    public String toString() {
        return "AddGroupMumberSuccessEvent{" +
                "szGroupID='" + szGroupID + '\'' +
                '}';
    }
}
