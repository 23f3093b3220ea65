/*
 * Carries one notification message: the source user id and name, the text, the destination user
 * id, a long message time and a message id, all set by the constructor.
 */
package cn.com.quarelor.ldbook.event;

public class SystemNotificaEvent extends BaseEvent {
    private String szSrcUserID;
    private String szSrcUserName;
    private String szText;
    private String szDstUserID;
    private long ulMsgTime;
    private String szMsgID;

    /**
     * Five parameters are strings and only ulMsgTime is a long, so swapping any two strings, such
     * as szText and szDstUserID, still compiles. The order is source id, source name, text,
     * destination id, time, then message id.
     */
    public SystemNotificaEvent(String szSrcUserID, String szSrcUserName, String szText, String szDstUserID, long ulMsgTime, String szMsgID) {
        this.szSrcUserID = szSrcUserID;
        this.szSrcUserName = szSrcUserName;
        this.szText = szText;
        this.szDstUserID = szDstUserID;
        this.ulMsgTime = ulMsgTime;
        this.szMsgID = szMsgID;
    }

    public String getSzSrcUserID() {
        return szSrcUserID;
    }

    public void setSzSrcUserID(String szSrcUserID) {
        this.szSrcUserID = szSrcUserID;
    }

    public String getSzSrcUserName() {
        return szSrcUserName;
    }

    public void setSzSrcUserName(String szSrcUserName) {
        this.szSrcUserName = szSrcUserName;
    }

    public String getSzDstUserID() {
        return szDstUserID;
    }

    public void setSzDstUserID(String szDstUserID) {
        this.szDstUserID = szDstUserID;
    }

    public String getSzText() {
        return szText;
    }

    public void setSzText(String szText) {
        this.szText = szText;
    }

    public long getUlMsgTime() {
        return ulMsgTime;
    }

    public void setUlMsgTime(long ulMsgTime) {
        this.ulMsgTime = ulMsgTime;
    }

    public String getSzMsgID() {
        return szMsgID;
    }

    public void setSzMsgID(String szMsgID) {
        this.szMsgID = szMsgID;
    }
}
