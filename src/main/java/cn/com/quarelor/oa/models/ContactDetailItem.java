/*
 * Serializable triple of an int type, a name and a value.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

public class ContactDetailItem implements Serializable {
	private int type;
	private String name;
	private String value;

	/**
	 * The only constructor takes all three values; the setters can change them later.
	 */
	public ContactDetailItem(int type, String name, String value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
