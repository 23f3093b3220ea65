/*
 * Has the same four fields and constructor as NewNotifyMsgEvent but is a separate type, so code
 * testing for one type does not match the other.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

public class NotifyMsgEvent extends BaseEvent {

    private int mNum;
    private int totalNum;
    private String groupId;
    private Method.NoticeMsgInfoList infoList;


    /**
     * The two int counts are positional and adjacent, so swapping mNum and totalNum still
     * compiles; the list is kept by reference, not copied.
     */
    public NotifyMsgEvent(int mNum, int totalNum, String groupId, Method.NoticeMsgInfoList infoList) {
        this.mNum = mNum;
        this.totalNum = totalNum;
        this.groupId = groupId;
        this.infoList = infoList;
    }

    public int getmNum() {
        return mNum;
    }

    public void setmNum(int mNum) {
        this.mNum = mNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Method.NoticeMsgInfoList getInfoList() {
        return infoList;
    }

    public void setInfoList(Method.NoticeMsgInfoList infoList) {
        this.infoList = infoList;
    }
}
