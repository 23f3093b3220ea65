/*
 * Mutable pair of strings for one duty row; state carries the shift as free text, so any value the
 * caller sets is kept without checks.
 */
package cn.com.quarelor.ldbook.model;

/**
 * 值班列表的一行：值班人和班次（上午、中午、下午）
 */
public class DutyEntity {

    private String name;
    private String state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
