/*
 * An event posted to the preview screen: "delete" removes the image, and any other text means a
 * tap.
 */
package cn.com.quarelor.ldbook.workgroup.utils;

/**
 * 待发布图片预览页的事件："delete" 为删除，其余为点击图片（切换标题栏）
 */
public class WorkGroupEvent {

    /**
     * Decides the meaning of the event, as the message text it was created with.
     */
    private String msg;

    public WorkGroupEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
