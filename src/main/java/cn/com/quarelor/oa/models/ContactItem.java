/*
 * Serializable row data: an int icon, title and subtitle text, and a count, defaulting to 0 or
 * null.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

public class ContactItem implements Serializable {
	/**
	 * An int here, while MenuItem keeps icon as a String.
	 */
	private int icon;
	private String title;
	private String subTitle;
	private int count;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
