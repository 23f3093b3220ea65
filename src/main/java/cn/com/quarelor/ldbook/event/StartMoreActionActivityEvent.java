/*
 * Carries a channel flag, a chat type, a pid, a long checkid and a query count. They are filled
 * either all at once by the five-argument constructor or piecemeal by setters after the empty one.
 */
package cn.com.quarelor.ldbook.event;

public class StartMoreActionActivityEvent extends BaseEvent {

    private boolean isChannel;
    private int chatType;
    private String pid;
    private long checkid;
    private int querycount;


    /**
     * Leaves isChannel false, chatType, checkid and querycount 0, and pid null.
     */
    public StartMoreActionActivityEvent() {
    }


    /**
     * checkid is a long placed between a string and an int, so an int passed there widens
     * silently; the order must match.
     */
    public StartMoreActionActivityEvent(boolean isChannel, int chatType, String pid, long checkid, int querycount) {
        this.isChannel = isChannel;
        this.chatType = chatType;
        this.pid = pid;
        this.checkid = checkid;
        this.querycount = querycount;
    }

    public boolean isChannel() {
        return isChannel;
    }

    public void setIsChannel(boolean isChannel) {
        this.isChannel = isChannel;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public long getCheckid() {
        return checkid;
    }

    public void setCheckid(long checkid) {
        this.checkid = checkid;
    }

    public int getQuerycount() {
        return querycount;
    }

    public void setQuerycount(int querycount) {
        this.querycount = querycount;
    }

    @Override
    public String toString() {
        // Lists all five fields in declaration order.
        return "StartMoreActionActivityEvent{" +
                ", isChannel=" + isChannel +
                ", chatType=" + chatType +
                ", pid='" + pid + '\'' +
                ", checkid=" + checkid +
                ", querycount=" + querycount +
                '}';
    }
}
