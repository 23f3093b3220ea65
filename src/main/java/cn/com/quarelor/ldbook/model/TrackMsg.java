/*
 * Identity of a tracked message rests on messageID alone: equals and hashCode ignore messageTime
 * and type. A hash set of these therefore finds an entry from a TrackMsg built with just the id.
 */
package cn.com.quarelor.ldbook.model;

/**
 * 等待服务器回执的已发消息：消息 id 与开始跟踪的时间。两个对象的消息 id 相同即相等。
 */
public class TrackMsg {

    private String messageID;
    private long messageTime;
    private int type;

    /**
     * Leaves messageTime and type at 0.
     */
    public TrackMsg(String messageID) {
        this.messageID = messageID;
    }

    public TrackMsg(String messageID, long messageTime) {
        this.messageID = messageID;
        this.messageTime = messageTime;
    }

    public String getMessageID() {
        return messageID;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TrackMsg && messageID != null && messageID.equals(((TrackMsg) o).messageID);
    }

    @Override
    public int hashCode() {
        return messageID == null ? 0 : messageID.hashCode();
    }
}
