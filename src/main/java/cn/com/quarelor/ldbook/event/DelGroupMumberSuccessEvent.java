/*
 * Event describing a group member removal: a group id plus optional creator id, admin user id and
 * a boolean flag. Three constructors fill different subsets of these. Ids that are not passed stay
 * null, and setFlag stays false.
 */
package cn.com.quarelor.ldbook.event;

public class DelGroupMumberSuccessEvent extends BaseEvent {

    private String szGroupID;

    private String szAdminUserID;

    private String szCreaterID;

    private boolean setFlag;

    public boolean isSetFlag() {
        return setFlag;
    }

    public void setSetFlag(boolean setFlag) {
        this.setFlag = setFlag;
    }

    public String getSzAdminUserID() {
        return szAdminUserID;
    }

    public void setSzAdminUserID(String szAdminUserID) {
        this.szAdminUserID = szAdminUserID;
    }

    public String getSzCreaterID() {
        return szCreaterID;
    }

    public void setSzCreaterID(String szCreaterID) {
        this.szCreaterID = szCreaterID;
    }

    public DelGroupMumberSuccessEvent() {

    }

    public DelGroupMumberSuccessEvent(String groupID) {
        this.szGroupID = groupID;
    }

    /**
     * Parameter order is creator, group, admin, flag, which differs from the order the fields are
     * declared in. All three ids are Strings, so passing them in field order compiles and silently
     * mixes them up.
     */
    public DelGroupMumberSuccessEvent(String szCreaterID, String szGroupID, String szAdminUserID, boolean setFlag) {
        this.szCreaterID = szCreaterID;
        this.szAdminUserID = szAdminUserID;
        this.szGroupID = szGroupID;
        this.setFlag = setFlag;
    }

    public String getSzGroupID() {
        return szGroupID;
    }

    public void setSzGroupID(String szGroupID) {
        this.szGroupID = szGroupID;
    }

    /**
     * Prints only the group id; the creator, admin and flag values do not appear.
     */
    @Override
    public String toString() {
        return "DelGroupMumberSuccessEvent{" +
                "szGroupID='" + szGroupID + '\'' +
                '}';
    }
}
