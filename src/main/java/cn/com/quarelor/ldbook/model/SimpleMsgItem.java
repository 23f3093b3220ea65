/*
 * A chat row holding message text and a recipient, built on ItemRow.
 */
package cn.com.quarelor.ldbook.model;

public class SimpleMsgItem extends ItemRow {
    private String msg;

    private String sendTo;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSendTo() {
        return sendTo;
    }

    public void setSendTo(String sendTo) {
        this.sendTo = sendTo;
    }

    public SimpleMsgItem(String msg, String sendTo, int isSend, int type) {
        // Only an isSend of exactly 1 passes true to ItemRow; 0, 2 or -1 all pass false.
        super(isSend == 1, type);
        this.msg = msg;
        this.sendTo = sendTo;
    }

    private static final long serialVersionUID = -6351340668907806978L;

    public SimpleMsgItem() {
        super();
    }

    @Override
    public String toString() {
        return "SimpleMsgItem{" +
                "msg='" + msg + '\'' +
                ", sendTo='" + sendTo + '\'' +
                '}';
    }
}
