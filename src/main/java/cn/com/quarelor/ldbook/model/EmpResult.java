/*
 * Serializable result of a department query; rows starts as an empty list, so getRows only returns
 * null after setRows is given null.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 部门查询结果：rows 为人员（EmpRow type 0）和子部门（type 1）；
 * type 0 只有人员，1 只有部门，2 两者都有
 */
public class EmpResult implements Serializable {

    private List<EmpRow> rows = new ArrayList<EmpRow>();
    /**
     * 0 (people only) until setType is called.
     */
    private int type;

    public List<EmpRow> getRows() {
        return rows;
    }

    public void setRows(List<EmpRow> rows) {
        this.rows = rows;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
