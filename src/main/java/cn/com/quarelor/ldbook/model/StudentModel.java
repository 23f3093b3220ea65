/*
 * Mutable bean for one student: id and name strings, an int type that starts at 0, and a selection
 * flag that starts false.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * 学生
 */
public class StudentModel implements Serializable {

    private String studentId;
    private String studentName;
    private int type;
    /**
     * Selection state lives on the model, so a selectable student list reads and sets it per item.
     */
    private boolean selected;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
