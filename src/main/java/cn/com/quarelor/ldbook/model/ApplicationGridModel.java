/*
 * Holds one titled group on the applications page: a type string naming the group and the list of
 * ApplicationModel entries shown under it.
 */
package cn.com.quarelor.ldbook.model;

import java.util.List;

/**
 * 应用页中的一组应用：分组名称 (type) 与其中的应用
 */
public class ApplicationGridModel {

    private String type;
    /**
     * Stored by reference, not copied; null until setList runs.
     */
    private List<ApplicationModel> list;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<ApplicationModel> getList() {
        return list;
    }

    public void setList(List<ApplicationModel> list) {
        this.list = list;
    }
}
