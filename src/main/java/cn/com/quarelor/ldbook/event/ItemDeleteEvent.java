/*
 * Event holding the MenuItem that was just removed from the frequently used applications list.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.oa.models.MenuItem;

/** 常用应用中删除了一项 */
public class ItemDeleteEvent extends BaseEvent {

    private final MenuItem item;

    public ItemDeleteEvent(MenuItem item) {
        this.item = item;
    }

    public MenuItem getItem() {
        return item;
    }
}
