/*
 * Immutable detail row: all three fields are set once in the constructor and only read afterwards,
 * with type using the codes listed below, name the row label and value its content.
 */
package cn.com.quarelor.ldbook.model;

/**
 * 联系人详情的一行：type 0 办公/家庭电话，1 手机，2 地址/QQ，3 邮箱
 */
public class ContactDetailItem {

    private int type;
    private String name;
    private String value;

    public ContactDetailItem(int type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
