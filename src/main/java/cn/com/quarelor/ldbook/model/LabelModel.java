/*
 * One expandable label category; flag holds the expanded state and starts false, and subList
 * starts empty so getSubList never returns null.
 */
package cn.com.quarelor.ldbook.model;

import java.util.ArrayList;

/**
 * 标签大类：名称、展开状态及其子标签
 */
public class LabelModel {

    private String name;
    private boolean flag;
    private ArrayList<SubLabelModel> subList = new ArrayList<SubLabelModel>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Returns the live list rather than a copy, and there is no setter, so sub-labels are added by
     * changing this list directly.
     */
    public ArrayList<SubLabelModel> getSubList() {
        return subList;
    }
}
