/*
 * Event carrying how many people are currently chosen on the picker.
 */
package cn.com.quarelor.ldbook.event;

/**
 * 选人页面已选人数变化
 */
public class ChoosePostEvent {

    private int num;

    public ChoosePostEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
