/*
 * Serializable record of one note entry: eight text properties plus one boolean, filled through
 * setters and read back unchanged, with no checks or conversion. Dates and times are kept as plain
 * strings here, so any parsing or ordering has to happen in the callers.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

public class PersonalDiaryObj implements Serializable {
	private String noteId;
	private String noteTitle;
	private String noteContent;
	private String noteDate;
	private String submitTime;
	private String status;
	private String userName;
	private String formcontent;
	/**
	 * The only non-text field; as a primitive it reads false until setSubmint(true) is called,
	 * whereas every String property reads null when unset.
	 */
	private boolean submint;

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public String getNoteTitle() {
		return noteTitle;
	}

	public void setNoteTitle(String noteTitle) {
		this.noteTitle = noteTitle;
	}

	public String getNoteContent() {
		return noteContent;
	}

	public void setNoteContent(String noteContent) {
		this.noteContent = noteContent;
	}

	public String getNoteDate() {
		return noteDate;
	}

	public void setNoteDate(String noteDate) {
		this.noteDate = noteDate;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFormcontent() {
		return formcontent;
	}

	public void setFormcontent(String formcontent) {
		this.formcontent = formcontent;
	}

	public boolean isSubmint() {
		return submint;
	}

	public void setSubmint(boolean submint) {
		this.submint = submint;
	}
}
