/*
 * Plain serializable holder of six text properties about one person; each getter returns what its
 * setter last stored, or null before any set. Since every field is a String, a whole instance can
 * be put into an Intent or Bundle as one serializable extra.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

public class PersonModel implements Serializable {
	private String userId;
	private String userName;
	private String realName;
	private String departName;
	private String siteId;
	private String webId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getWebId() {
		return webId;
	}

	public void setWebId(String webId) {
		this.webId = webId;
	}
}
