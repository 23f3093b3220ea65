/*
 * Immutable option for a school, term or class picker; defaultSelected stays a string, so checking
 * for the default means comparing text, not reading a boolean.
 */
package cn.com.quarelor.ldbook.model;

/**
 * 学校/学期/班级选项：id、名称、是否默认（"1"）
 */
public class DataModel {

    private String id;
    private String name;
    private String defaultSelected;

    public DataModel(String id, String name, String defaultSelected) {
        this.id = id;
        this.name = name;
        this.defaultSelected = defaultSelected;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDefaultSelected() {
        return defaultSelected;
    }
}
