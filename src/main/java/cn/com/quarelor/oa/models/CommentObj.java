/*
 * Serializable record of a comment: commentId, dairlyId and employeeId, plus employeeName,
 * content, createTime and type. All are strings and stay null until set. Nothing here converts or
 * checks them.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

public class CommentObj implements Serializable {
	private String commentId;
	private String dairlyId;
	private String employeeId;
	private String employeeName;
	private String content;
	/**
	 * Held as text; no date parsing happens here.
	 */
	private String createTime;
	/**
	 * A string, unlike the int type fields of the other models, so comparisons must be string
	 * comparisons.
	 */
	private String type;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getDairlyId() {
		return dairlyId;
	}

	public void setDairlyId(String dairlyId) {
		this.dairlyId = dairlyId;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
