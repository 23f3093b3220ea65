/*
 * Serializable pair of a user id and a display name, both null until set.
 */
package cn.com.quarelor.oa.mail;

import java.io.Serializable;

public class PersonItem implements Serializable {
	private String userId;
	private String name;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
