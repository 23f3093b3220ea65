/*
 * Carries a group id, a source user id and a Method.GroupMsgInfoList5. There is no constructor, so
 * every field starts null until its setter is called.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

public class MyRouteEvent extends BaseEvent {
    private String szGroupID;
    private String szSrcUserID;
    private Method.GroupMsgInfoList5 vGroupMsgInfoList;

    public String getSzSrcUserID() {
        return szSrcUserID;
    }

    public void setSzSrcUserID(String szSrcUserID) {
        this.szSrcUserID = szSrcUserID;
    }

    public String getSzGroupID() {
        return szGroupID;
    }

    public void setSzGroupID(String szGroupID) {
        this.szGroupID = szGroupID;
    }

    public Method.GroupMsgInfoList5 getvGroupMsgInfoList() {
        return vGroupMsgInfoList;
    }

    /**
     * The list is stored by reference, so changes made to it after setting show up for every
     * reader of this event.
     */
    public void setvGroupMsgInfoList(Method.GroupMsgInfoList5 vGroupMsgInfoList) {
        this.vGroupMsgInfoList = vGroupMsgInfoList;
    }

}
