/*
 * Serializable notice news entry with a title, a content url, a date kept as a string and an
 * in-memory delete check mark, all behind plain getters and setters with no checks.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

public class NoticNewsItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String contenturl;
	private String date;
	private boolean delChecked;

	public String getTitle() {
		return title;
	}

	public String getContenturl() {
		return contenturl;
	}

	public String getDate() {
		return date;
	}


	public boolean isDelChecked() {
		return delChecked;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContenturl(String contenturl) {
		this.contenturl = contenturl;
	}

	public void setDate(String date) {
		this.date = date;
	}


	public void setDelChecked(boolean delChecked) {
		this.delChecked = delChecked;
	}

}
