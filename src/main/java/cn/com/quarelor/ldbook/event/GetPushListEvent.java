/*
 * Pairs a user id with a Method.PushProjectInfoList. The only constructor takes both, though
 * either may be null, and setters can replace each one later. There is no toString override.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/***
 *   推送列表数据
 */


public class GetPushListEvent extends BaseEvent {

    private String szUserID;

    private Method.PushProjectInfoList vPushProjectInfoList;

    public String getSzUserID() {
        return szUserID;
    }

    public void setSzUserID(String szUserID) {
        this.szUserID = szUserID;
    }

    public Method.PushProjectInfoList getvPushProjectInfoList() {
        return vPushProjectInfoList;
    }

    public void setvPushProjectInfoList(Method.PushProjectInfoList vPushProjectInfoList) {
        this.vPushProjectInfoList = vPushProjectInfoList;
    }

    /**
     * Both arguments are stored by reference as given, with no copying or validation.
     */
    public GetPushListEvent(String szUserID, Method.PushProjectInfoList vPushProjectInfoList) {
        this.szUserID = szUserID;
        this.vPushProjectInfoList = vPushProjectInfoList;
    }
}
