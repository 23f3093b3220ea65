/*
 * Event holding the MenuItem that was just added to the frequently used applications.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.oa.models.MenuItem;

/** 常用应用中添加了一项 */
public class ItemAddEvent extends BaseEvent {

    private final MenuItem item;

    public ItemAddEvent(MenuItem item) {
        this.item = item;
    }

    public MenuItem getItem() {
        return item;
    }
}
