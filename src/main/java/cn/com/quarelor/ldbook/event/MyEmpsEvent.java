/*
 * Carries a name, an EmpResult and a dpid string, all set together by the constructor.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.EmpResult;

public class MyEmpsEvent extends BaseEvent {

    /**
     * The fields are public as well as having getters and setters, so readers may change them
     * directly; both routes reach the same fields.
     */
    public String name;
    public EmpResult empResult ;
    public String dpid;

    public MyEmpsEvent(String name, EmpResult empResult, String dpid) {
        this.name = name;
        this.empResult = empResult;
        this.dpid = dpid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EmpResult getEmpResult() {
        return empResult;
    }

    public void setEmpResult(EmpResult empResult) {
        this.empResult = empResult;
    }

    public String getDpid() {
        return dpid;
    }

    public void setDpid(String dpid) {
        this.dpid = dpid;
    }
}
