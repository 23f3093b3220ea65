/*
 * Event giving the index of the image tag to delete from the tag bar.
 */
package cn.com.quarelor.ldbook.event;

/**
 * 删除图片的第 position 个标签（标签栏上点了删除）
 */
public class RemoveTagEvent {

    private int position;

    public RemoveTagEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
