/*
 * Carries one system message between layers: message id, source and destination user ids, sender
 * name, content, time, title, type and image URL. It also carries action, process id, send time
 * and mail title. There is no logic: each accessor reads or writes its field directly.
 */
package cn.com.quarelor.ldbook.model;

public class SystemPojo {

	/**
	 * These fields are public and also have plain accessors, so writing a field directly and
	 * calling its setter have the same effect.
	 */
	public String szMsgID;
	public String szSrcUserID;
	public String szSrcUserName;
	public String szDstUserID;
	/**
	 * Keeps the time as a String, separate from aLongtime; no code here keeps the two in step.
	 */
	public String ulTime;
	public String szMsgContent;
	public long aLongtime;
	public String title;
	public int type;

	public String imageUrl;

	/**
	 * These four fields are private, so they can be reached only through their accessors.
	 */
	private String action;
	private String processId;


	private String sendtime;
	private String mailTitle;


	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSzSrcUserID() {
		return szSrcUserID;
	}

	public void setSzSrcUserID(String szSrcUserID) {
		this.szSrcUserID = szSrcUserID;
	}

	public String getSzSrcUserName() {
		return szSrcUserName;
	}

	public void setSzSrcUserName(String szSrcUserName) {
		this.szSrcUserName = szSrcUserName;
	}

	public String getSzDstUserID() {
		return szDstUserID;
	}

	public void setSzDstUserID(String szDstUserID) {
		this.szDstUserID = szDstUserID;
	}

	public String getUlTime() {
		return ulTime;
	}

	public void setUlTime(String ulTime) {
		this.ulTime = ulTime;
	}

	public String getSzMsgContent() {
		return szMsgContent;
	}

	public void setSzMsgContent(String szMsgContent) {
		this.szMsgContent = szMsgContent;
	}

	public String getSzMsgID() {
		return szMsgID;
	}

	public void setSzMsgID(String szMsgID) {
		this.szMsgID = szMsgID;
	}

	public long getaLongtime() {
		return aLongtime;
	}

	public void setaLongtime(long aLongtime) {
		this.aLongtime = aLongtime;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}


	public String getMailTitle() {
		return mailTitle;
	}

	public void setMailTitle(String mailTitle) {
		this.mailTitle = mailTitle;
	}
}
