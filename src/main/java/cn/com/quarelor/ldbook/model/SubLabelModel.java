/*
 * Mutable bean for one label, holding id, name and type name strings, an int type and a selection
 * flag.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * 子标签（学生、各类标签），id/name 由服务器 JSON 解析
 */
public class SubLabelModel implements Serializable {

    private String id;
    private String name;
    private String typeName;
    private int type;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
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

    /**
     * Returns the bare name, so anything that shows this object through toString displays the
     * label name; the result is null if no name was set.
     */
    @Override
    public String toString() {
        return name;
    }
}
