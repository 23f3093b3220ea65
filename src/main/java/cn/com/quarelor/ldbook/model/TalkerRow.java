/*
 * Mutable, serializable bean for one conversation row, filled through its setters and holding no
 * logic. The fixed serialVersionUID of 1 keeps the stream identifier the same across compatible
 * class changes, so adding fields does not by itself make older serialized rows unreadable.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * 会话列表中的一行：对方 (pid)、名称、头像、最后一条消息、时间、未读数、置顶时间；rowType 为会话类型（0 单聊，1 群组）。
 */
public class TalkerRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pid;
    private String name;
    private String icon;
    /**
     * Conversation kind as an int; 0 and 1 are the values the class comment names, and any other
     * value is stored unchecked.
     */
    private int rowType;
    private String uname;
    private String lastMsg;
    /**
     * time is held as a String, while topTime and specialSort below are longs; no conversion
     * between them happens here.
     */
    private String time;
    private int type;
    /**
     * checked and channel are plain flags, both false on a new row.
     */
    private boolean checked;
    private boolean channel;
    private long topTime;
    /**
     * isRead and isAtmessage are ints rather than booleans and start at 0; the class imposes no
     * range on them.
     */
    private int isRead;
    private int isAtmessage;
    private long specialSort;
    private String firstLatter;

    /**
     * Empty constructor only; every field is assigned afterwards through its setter.
     */
    public TalkerRow() {
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getRowType() {
        return rowType;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChannel() {
        return channel;
    }

    public void setChannel(boolean channel) {
        this.channel = channel;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getIsAtmessage() {
        return isAtmessage;
    }

    public void setIsAtmessage(int isAtmessage) {
        this.isAtmessage = isAtmessage;
    }

    public long getSpecialSort() {
        return specialSort;
    }

    public void setSpecialSort(long specialSort) {
        this.specialSort = specialSort;
    }

    public String getFirstLatter() {
        return firstLatter;
    }

    public void setFirstLatter(String firstLatter) {
        this.firstLatter = firstLatter;
    }
}
