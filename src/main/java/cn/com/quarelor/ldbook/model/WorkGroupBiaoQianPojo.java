/*
 * ActiveAndroid table model: each @Column field is one column of workgroup_biaoqian. The inherited
 * Model supplies the row id and the save and delete calls, so values set here reach the database
 * only when the row is saved.
 */
package cn.com.quarelor.ldbook.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 工作圈可见范围标签：标签名、成员 id/姓名（逗号分隔），pid 为标签所属用户，cid 为标签编号
 */
@Table(name = "workgroup_biaoqian")
public class WorkGroupBiaoQianPojo extends Model {

    @Column(name = "cid")
    private String cid;
    @Column(name = "pid")
    private String pid;
    @Column(name = "name")
    private String name;
    @Column(name = "pids")
    private String pids;
    @Column(name = "pnames")
    private String pnames;
    /**
     * The Java field isSelected maps to the column named selected, and its setter is
     * setIsSelected, so a rename must touch all three names.
     */
    @Column(name = "selected")
    private boolean isSelected;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPids() {
        return pids;
    }

    public void setPids(String pids) {
        this.pids = pids;
    }

    public String getPnames() {
        return pnames;
    }

    public void setPnames(String pnames) {
        this.pnames = pnames;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
