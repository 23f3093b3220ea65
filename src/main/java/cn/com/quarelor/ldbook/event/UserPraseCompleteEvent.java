/*
 * Carries a single int totle, set by the constructor and changeable by its setter.
 */
package cn.com.quarelor.ldbook.event;

public class UserPraseCompleteEvent extends BaseEvent {

    private int totle;

    public UserPraseCompleteEvent(int totle) {
        this.totle = totle;
    }

    public int getTotle() {
        return totle;
    }

    public void setTotle(int totle) {
        this.totle = totle;
    }
}
