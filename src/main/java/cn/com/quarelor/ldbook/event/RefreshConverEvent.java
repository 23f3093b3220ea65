package cn.com.quarelor.ldbook.event;

/**
 * A message I sent: its encoded request (sent on by the conversation list), the conversation id,
 * the text shown as last message and the channel (0 user, 1 group, 2 meeting).
 */
public class RefreshConverEvent extends BaseEvent {

    private byte[] msgbody;
    private String pid;
    private String content;
    private int channel;

    public RefreshConverEvent(byte[] msgbody, String pid, String content, int channel) {
        this.msgbody = msgbody;
        this.pid = pid;
        this.content = content;
        this.channel = channel;
    }

    public byte[] getMsgbody() {
        return msgbody;
    }

    public String getPid() {
        return pid;
    }

    public String getContent() {
        return content;
    }

    public int getChannel() {
        return channel;
    }
}
