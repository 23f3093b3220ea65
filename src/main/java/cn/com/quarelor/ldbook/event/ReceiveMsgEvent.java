/*
 * Carries one received message as a MessagePojo, together with its group name, read and at counts,
 * a type code and a long time value. A no-argument constructor is also provided, so the fields can
 * be filled in later through setters instead.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.MessagePojo;

/**
 * Desc 收到一条新消息
 */

public class ReceiveMsgEvent extends BaseEvent {

    private MessagePojo mPojo;
    private String groupName;
    private int readNum;
    private int atNum;
    private int mType;
    private long time;

    /**
     * Four numeric parameters follow one another (readNum, atNum and mType as ints, then time as a
     * long), so the argument order must match exactly.
     */
    public ReceiveMsgEvent(MessagePojo mPojo, String groupName, int readNum, int atNum, int mType, long time) {
        this.mPojo = mPojo;
        this.groupName = groupName;
        this.readNum = readNum;
        this.atNum = atNum;
        this.mType = mType;
        this.time = time;
    }

    /**
     * Leaves mPojo and groupName null and every number 0 until setters run.
     */
    public ReceiveMsgEvent() {
    }

    public MessagePojo getmPojo() {
        return mPojo;
    }

    public void setmPojo(MessagePojo mPojo) {
        this.mPojo = mPojo;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public int getAtNum() {
        return atNum;
    }

    public void setAtNum(int atNum) {
        this.atNum = atNum;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // time is left out of the string, and mPojo prints through its own toString.
        return "ReceiveMsgEvent{" +
                "mPojo=" + mPojo +
                ", groupName='" + groupName + '\'' +
                ", readNum=" + readNum +
                ", atNum=" + atNum +
                ", mType=" + mType +
                '}';
    }
}
