/*
 * Carries a meeting failure as an error message plus a failure type, both plain strings set by the
 * constructor and changeable by setters.
 */
package cn.com.quarelor.ldbook.event;

public class MeetingFailEvent extends BaseEvent {
    private String errmsg;
    private String  failtype;

    public MeetingFailEvent(String errmsg, String failtype) {
        this.errmsg = errmsg;
        this.failtype = failtype;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getFailtype() {
        return failtype;
    }

    public void setFailtype(String failtype) {
        this.failtype = failtype;
    }
}
