/*
 * Carries a list of SettingItem with an int type code, through public fields and matching getters
 * and setters.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.SettingItem;

import java.util.ArrayList;
import java.util.List;

public class SettingPOsEvent extends BaseEvent {

    /**
     * The empty ArrayList here is always replaced by the constructor's argument, so passing null
     * leaves the field null.
     */
    public List<SettingItem> settingItem = new ArrayList<SettingItem>();
    public int type;

    public SettingPOsEvent(List<SettingItem> settingItem, int type) {
        this.settingItem = settingItem;
        this.type = type;
    }

    public List<SettingItem> getSettingItem() {
        return settingItem;
    }

    public void setSettingItem(List<SettingItem> settingItem) {
        this.settingItem = settingItem;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
