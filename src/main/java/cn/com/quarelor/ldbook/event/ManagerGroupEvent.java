/*
 * Carries a group-admin change: the creator id, the group id, the admin user id and a boolean
 * flag, all set by the constructor and changeable through setters.
 */
package cn.com.quarelor.ldbook.event;

public class ManagerGroupEvent extends BaseEvent {
    private String szCreaterID;
    private String szAdminUserID;

    public String getSzGroupID() {
        return szGroupID;
    }

    public void setSzGroupID(String szGroupID) {
        this.szGroupID = szGroupID;
    }

    private String szGroupID;

    public String getSzCreaterID() {
        return szCreaterID;
    }

    public void setSzCreaterID(String szCreaterID) {
        this.szCreaterID = szCreaterID;
    }

    public String getSzAdminUserID() {
        return szAdminUserID;
    }

    public void setSzAdminUserID(String szAdminUserID) {
        this.szAdminUserID = szAdminUserID;
    }

    public boolean isSetFlag() {
        return setFlag;
    }

    public void setSetFlag(boolean setFlag) {
        this.setFlag = setFlag;
    }

    private boolean setFlag;

    /**
     * Parameter order is creator, group, admin, flag, which differs from the field declaration
     * order; the three ids are all strings, so a swapped argument still compiles.
     */
    public ManagerGroupEvent(String szCreaterID, String szGroupID, String szAdminUserID, boolean setFlag) {
        this.szCreaterID = szCreaterID;
        this.szAdminUserID = szAdminUserID;
        this.szGroupID = szGroupID;
        this.setFlag = setFlag;
    }

    @Override
    public String toString() {
        // Reports only szGroupID, so logged events do not show the creator, the admin or the flag.
        return "ManagerGroupEvent{" +
                "szGroupID='" + szGroupID + '\'' +
                '}';
    }
}
