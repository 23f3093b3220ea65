/*
 * Event describing a deleted message and its conversation afterwards: message, sender and
 * conversation ids, chat type, and the text, sender, id and time of the message that is now last,
 * plus a count and a call-message flag. The five-argument constructor fills only the chat type and
 * the last-message fields. msgId, szSrcUserID, conversationId, iMsgCount and bHasCallMsg stay
 * null, 0 or false unless their setters are called. The no-argument constructor leaves every field
 * at its default.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

public class DeleteMsgEvent extends BaseEvent {

    private String msgId;

    /**
     * 发送者的id
     */
    private String szSrcUserID;

    private String conversationId;

    /**
     * 消息类型
     */
    private Method.ChatType eChatType;

    /**
     * 最后一条消息内容
     */
    private String lastMsg;

    /**
     * 最后一条消息的发送者
     */
    private String szLastMsgUserID;

    /**
     * 消息总数
     */
    private int iMsgCount;


    /**
     * Starts false and changes only through setbHasCallMsg; within this class it is used only by
     * its getter and toString.
     */
    private boolean bHasCallMsg;

    /**
     * 最后一条消息的msgid
     */
    private String szLastMsgID;

    /**
     * 最后一条消息的时间
     */
    private long szLastMsgTime;

    /**
     * Despite its sz prefix, szLastMsgTime is a long. The szLastMsgText parameter is stored in the
     * lastMsg field.
     */
    public DeleteMsgEvent(Method.ChatType chatType, String szLastMsgText, String szLastMsgUserID, String szLastMsgID, long szLastMsgTime) {
        this.eChatType = chatType;
        this.lastMsg = szLastMsgText;
        this.szLastMsgUserID = szLastMsgUserID;
        this.szLastMsgID = szLastMsgID;
        this.szLastMsgTime = szLastMsgTime;
    }

    public DeleteMsgEvent() {
    }

    public long getSzLastMsgTime() {
        return szLastMsgTime;
    }

    public void setSzLastMsgTime(long szLastMsgTime) {
        this.szLastMsgTime = szLastMsgTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSzSrcUserID() {
        return szSrcUserID;
    }

    public void setSzSrcUserID(String szSrcUserID) {
        this.szSrcUserID = szSrcUserID;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public Method.ChatType geteChatType() {
        return eChatType;
    }

    public void seteChatType(Method.ChatType eChatType) {
        this.eChatType = eChatType;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public String getSzLastMsgUserID() {
        return szLastMsgUserID;
    }

    public void setSzLastMsgUserID(String szLastMsgUserID) {
        this.szLastMsgUserID = szLastMsgUserID;
    }

    public int getiMsgCount() {
        return iMsgCount;
    }

    public void setiMsgCount(int iMsgCount) {
        this.iMsgCount = iMsgCount;
    }

    public boolean isbHasCallMsg() {
        return bHasCallMsg;
    }

    public void setbHasCallMsg(boolean bHasCallMsg) {
        this.bHasCallMsg = bHasCallMsg;
    }

    public String getSzLastMsgID() {
        return szLastMsgID;
    }

    public void setSzLastMsgID(String szLastMsgID) {
        this.szLastMsgID = szLastMsgID;
    }

    /**
     * Prints every field. szLastMsgTime is wrapped in quotes even though it is a long, so a time
     * of 12345 appears as szLastMsgTime='12345'.
     */
    @Override
    public String toString() {
        return "DeleteMsgEvent{" +
                "msgId='" + msgId + '\'' +
                ", szSrcUserID='" + szSrcUserID + '\'' +
                ", conversationId='" + conversationId + '\'' +
                ", eChatType=" + eChatType +
                ", lastMsg='" + lastMsg + '\'' +
                ", szLastMsgUserID='" + szLastMsgUserID + '\'' +
                ", iMsgCount=" + iMsgCount +
                ", bHasCallMsg=" + bHasCallMsg +
                ", szLastMsgID='" + szLastMsgID + '\'' +
                ", szLastMsgTime='" + szLastMsgTime + '\'' +
                '}';
    }
}
