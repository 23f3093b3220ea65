package cn.com.quarelor.ldbook.event;

/**
 * New last message of a conversation (targetID). A group's message may come in the stored
 * "$^$userId$^$text" form.
 */
public class RefershLastMsgEvent extends BaseEvent {

    private String targetID;
    private String msg;

    public RefershLastMsgEvent(String targetID, String msg) {
        this.targetID = targetID;
        this.msg = msg;
    }

    public String getTargetID() {
        return targetID;
    }

    public String getMsg() {
        return msg;
    }
}
