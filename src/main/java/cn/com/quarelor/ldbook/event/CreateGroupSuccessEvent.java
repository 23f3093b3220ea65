/*
 * Wraps one ChannelPojo as an event, and the no-argument constructor leaves it null. toString
 * joins the pojo into the output by concatenation, so the result depends on ChannelPojo's own
 * toString, and an unset pojo prints as "null".
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.ChannelPojo;

public class CreateGroupSuccessEvent extends BaseEvent {

    private ChannelPojo mChannelPojo;

    public CreateGroupSuccessEvent() {
    }

    public CreateGroupSuccessEvent(ChannelPojo mChannelPojo) {
        this.mChannelPojo = mChannelPojo;
    }

    public ChannelPojo getmChannelPojo() {
        return mChannelPojo;
    }

    public void setmChannelPojo(ChannelPojo mChannelPojo) {
        this.mChannelPojo = mChannelPojo;
    }

    @Override
    public String toString() {
        return "CreateGroupSuccessEvent{" +
                "mChannelPojo=" + mChannelPojo +
                '}';
    }
}
