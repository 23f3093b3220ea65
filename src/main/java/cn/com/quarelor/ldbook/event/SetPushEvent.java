package cn.com.quarelor.ldbook.event;

/**
 * A push-setting switch flipped: the row position and its new state (1 on, 0 off).
 */
public class SetPushEvent extends BaseEvent {

    private int position;
    private int state;

    public SetPushEvent(int position, int state) {
        this.position = position;
        this.state = state;
    }

    public int getPosition() {
        return position;
    }

    public int getState() {
        return state;
    }
}
