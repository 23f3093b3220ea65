/*
 * Base record for each row in a chat list, holding what every row shares. The constructor chosen
 * decides the row kind: the no-argument one for filling by setters, the time one for a separator
 * row where only time is set, and the (isSend, type) one for a message bubble. Every other field
 * starts at its default (false, 0 or null) until set. Being Serializable, rows can be written out
 * whole by Java serialization.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * 聊天界面中的一条消息（各类消息条目的基类）：是否自己发送、消息类型、显示时间、发送者及其头像、
 * 本地 id 与服务器消息 id、是否发送成功。
 */
public class ItemRow implements Serializable {

    /**
     * Pinned serialization version: changing it makes previously serialized rows fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private boolean isSend;
    private int type;
    private String time;
    /**
     * False by default, including for rows from the (isSend, type) constructor; only setSuccess
     * makes it true.
     */
    private boolean success;
    private String rName;
    private String headIcon;
    /**
     * Local numeric id, kept apart from the string serverId; 0 until setId runs.
     */
    private long id;
    private String speckId;
    private String serverId;
    private String senderName;
    private String mid;
    private boolean channel;

    public ItemRow() {
    }

    /** 时间分隔行 */
    public ItemRow(String time) {
        this.time = time;
    }

    public ItemRow(boolean isSend, int type) {
        this.isSend = isSend;
        this.type = type;
    }

    /**
     * Getter named getIsSend rather than isIsSend; bean-based tools see it as a property named
     * isSend.
     */
    public boolean getIsSend() {
        return isSend;
    }

    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getrName() {
        return rName;
    }

    public void setrName(String rName) {
        this.rName = rName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSpeckId() {
        return speckId;
    }

    public void setSpeckId(String speckId) {
        this.speckId = speckId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public boolean isChannel() {
        return channel;
    }

    public void setChannel(boolean channel) {
        this.channel = channel;
    }
}
