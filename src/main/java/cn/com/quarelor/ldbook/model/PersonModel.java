/*
 * Plain mutable holder for the logged-in account: every field is a String that starts as null and
 * is read and written only through its getter and setter, with no validation or derived values. It
 * is Serializable with no declared serialVersionUID, so the runtime derives one from the class
 * structure. Adding, removing or retyping a field changes that identifier, and instances
 * serialized before such a change then fail to deserialize.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * 当前登录的账号：用户 id、姓名、单位 (cid)、通讯录版本 (vid)、权限级别及班级信息。
 */
public class PersonModel implements Serializable {

    /**
     * Identifiers such as userid, cid, vid and schoolId are kept as strings rather than numbers,
     * so they compare with equals and a missing value is null rather than zero.
     */
    private String userid;
    private String name;
    private String username;
    private String password;
    private String sipname;
    private String siphost;
    private String cid;
    private String csid;
    private String icon;
    private String vid;
    private String level;
    private String levels;
    private String olevels;
    private String g;
    private String classId;
    private String className;
    private String schoolId;
    private String semesterId;
    private String roletype;

    /**
     * No-argument constructor leaves every field null; callers fill it in through the setters.
     */
    public PersonModel() {
    }

    /**
     * Sets only userid and name; the other seventeen fields stay null.
     */
    public PersonModel(String userid, String name) {
        this.userid = userid;
        this.name = name;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSipname() {
        return sipname;
    }

    public void setSipname(String sipname) {
        this.sipname = sipname;
    }

    public String getSiphost() {
        return siphost;
    }

    public void setSiphost(String siphost) {
        this.siphost = siphost;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCsid() {
        return csid;
    }

    public void setCsid(String csid) {
        this.csid = csid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevels() {
        return levels;
    }

    public void setLevels(String levels) {
        this.levels = levels;
    }

    public String getOlevels() {
        return olevels;
    }

    public void setOlevels(String olevels) {
        this.olevels = olevels;
    }

    public String getG() {
        return g;
    }

    public void setG(String g) {
        this.g = g;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSemesterId() {
        return semesterId;
    }

    public void setSemesterId(String semesterId) {
        this.semesterId = semesterId;
    }

    public String getRoletype() {
        return roletype;
    }

    /**
     * Setters overwrite without checks, and passing null clears a field back to its initial state.
     */
    public void setRoletype(String roletype) {
        this.roletype = roletype;
    }
}
