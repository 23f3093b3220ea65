/*
 * Event reporting a completed message deletion. It has the same message and last-message fields as
 * DeleteMsgEvent, but no call-message flag and no last-message time. The single constructor takes
 * all eight values, so every field is set at creation, and setters allow later changes. There is
 * no toString override, so printing an instance gives Object's default class name and hash.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

public class DeleteMsgSuccessEvent extends BaseEvent{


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
     * 最后一条消息的msgid
     */
    private String szLastMsgID;


    /**
     * Parameters follow the order in which the fields are declared: msgId, szSrcUserID,
     * conversationId, eChatType, lastMsg, szLastMsgUserID, iMsgCount, szLastMsgID. Six of them are
     * Strings, so swapped arguments compile without error. iMsgCount has no range check, so a
     * negative count is stored as given.
     */
    public DeleteMsgSuccessEvent(String msgId, String szSrcUserID, String conversationId, Method.ChatType eChatType, String lastMsg, String szLastMsgUserID, int iMsgCount, String szLastMsgID) {
        this.msgId = msgId;
        this.szSrcUserID = szSrcUserID;
        this.conversationId = conversationId;
        this.eChatType = eChatType;
        this.lastMsg = lastMsg;
        this.szLastMsgUserID = szLastMsgUserID;
        this.iMsgCount = iMsgCount;
        this.szLastMsgID = szLastMsgID;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getSzSrcUserID() {
        return szSrcUserID;
    }

    public void setSzSrcUserID(String szSrcUserID) {
        this.szSrcUserID = szSrcUserID;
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


    public String getSzLastMsgID() {
        return szLastMsgID;
    }

    public void setSzLastMsgID(String szLastMsgID) {
        this.szLastMsgID = szLastMsgID;
    }
}
