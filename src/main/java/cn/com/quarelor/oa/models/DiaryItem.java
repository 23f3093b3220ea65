/*
 * Serializable row record with id, title and time as strings and an int status. isSubmit and
 * fromMobile are kept as strings, not booleans.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

public class DiaryItem implements Serializable {
	private String id;
	private String title;
	private String time;
	/**
	 * 0 when never set.
	 */
	private int status;
	/**
	 * A string, so any test on it is a text comparison.
	 */
	private String isSubmit;
	private String fromMobile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getIsSubmit() {
		return isSubmit;
	}

	public void setIsSubmit(String isSubmit) {
		this.isSubmit = isSubmit;
	}

	public String getFromMobile() {
		return fromMobile;
	}

	public void setFromMobile(String fromMobile) {
		this.fromMobile = fromMobile;
	}
}
