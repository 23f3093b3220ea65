/*
 * Mutable record of one person who has left, with every field a string and null until something
 * assigns it; userId, name and job each have both a getter and a setter.
 */
package cn.com.quarelor.ldbook.model;

/**
 * 离职人员
 */
public class DesertJobPojo {

    private String userId;
    private String name;
    private String uname;
    private String job;
    private String cid;
    private String vid;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUname() {
        return uname;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
