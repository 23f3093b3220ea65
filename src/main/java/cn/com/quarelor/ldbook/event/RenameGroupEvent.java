/*
 * Carries a group id, a new group name, a new head picture string and a success flag.
 */
package cn.com.quarelor.ldbook.event;

public class RenameGroupEvent extends BaseEvent {
    private String szGroupID;
    private String szNewGroupName;
    private String szNewGroupHeadPic;
    /**
     * success would default to false, but both constructors set it explicitly.
     */
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getSzGroupID() {
        return szGroupID;
    }

    public void setSzGroupID(String szGroupID) {
        this.szGroupID = szGroupID;
    }

    public String getSzNewGroupName() {
        return szNewGroupName;
    }

    public void setSzNewGroupName(String szNewGroupName) {
        this.szNewGroupName = szNewGroupName;
    }

    public String getSzNewGroupHeadPic() {
        return szNewGroupHeadPic;
    }

    public void setSzNewGroupHeadPic(String szNewGroupHeadPic) {
        this.szNewGroupHeadPic = szNewGroupHeadPic;
    }

    /**
     * The name and head picture are adjacent strings, so swapping them still compiles.
     */
    public RenameGroupEvent(String szGroupID, String szNewGroupName, String szNewGroupHeadPic, boolean success) {
        this.szGroupID = szGroupID;
        this.szNewGroupName = szNewGroupName;
        this.szNewGroupHeadPic = szNewGroupHeadPic;
        this.success = success;
    }

    /**
     * This shorter form sets only the id and the flag, leaving the new name and head picture null,
     * so readers must handle null for both.
     */
    public RenameGroupEvent(String szGroupID, boolean success) {
        this.szGroupID = szGroupID;
        this.success = success;
    }
}
