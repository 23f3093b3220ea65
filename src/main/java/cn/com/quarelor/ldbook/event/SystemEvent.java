/*
 * Carries system notification messages for one user: the user id, a requested message count, a
 * total message count and a Method.SystemNotifyMsgList, all set by the constructor.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

public class SystemEvent extends BaseEvent {
    private String szUserID;
    private int iRequestMsgNum;
    private int iTotalMsgNum;
    private Method.SystemNotifyMsgList vSystemNotifyMsgInfoList;

    /**
     * The two int counts sit side by side, so swapping iRequestMsgNum and iTotalMsgNum still
     * compiles. No relation between them, or with the list's size, is checked here.
     */
    public SystemEvent(String szUserID, int iRequestMsgNum, int iTotalMsgNum, Method.SystemNotifyMsgList vSystemNotifyMsgInfoList) {
        this.szUserID = szUserID;
        this.iRequestMsgNum = iRequestMsgNum;
        this.iTotalMsgNum = iTotalMsgNum;
        // The list is kept by reference, not copied, so the caller's later changes to it show
        // through the getter.
        this.vSystemNotifyMsgInfoList = vSystemNotifyMsgInfoList;
    }

    public String getSzUserID() {
        return szUserID;
    }

    public void setSzUserID(String szUserID) {
        this.szUserID = szUserID;
    }

    public int getiRequestMsgNum() {
        return iRequestMsgNum;
    }

    public void setiRequestMsgNum(int iRequestMsgNum) {
        this.iRequestMsgNum = iRequestMsgNum;
    }

    public int getiTotalMsgNum() {
        return iTotalMsgNum;
    }

    public void setiTotalMsgNum(int iTotalMsgNum) {
        this.iTotalMsgNum = iTotalMsgNum;
    }

    public Method.SystemNotifyMsgList getvSystemNotifyMsgInfoList() {
        return vSystemNotifyMsgInfoList;
    }

    public void setvSystemNotifyMsgInfoList(Method.SystemNotifyMsgList vSystemNotifyMsgInfoList) {
        this.vSystemNotifyMsgInfoList = vSystemNotifyMsgInfoList;
    }
}
