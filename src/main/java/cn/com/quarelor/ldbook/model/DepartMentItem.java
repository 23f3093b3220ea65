/*
 * Mutable holder of one department's name, which stays null until setDepartName is called.
 */
package cn.com.quarelor.ldbook.model;

/**
 * 部门
 */
public class DepartMentItem {

    private String departName;

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }
}
