package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * My profile as ls_login.do returns it (parsed with Gson, so the fields carry the JSON names).
 * sex: "1" male, "0" female.
 */
public class PersonInfoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String teacherName;
    private String headPhoto;
    private String mobilephone;
    private String email;
    private String sex;
    private String birthday;

    public String getTeacherName() {
        return teacherName;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getEmail() {
        return email;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }
}
