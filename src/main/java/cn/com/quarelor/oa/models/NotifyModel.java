/*
 * ActiveAndroid entity stored in table t_notify, with each annotated field a column of the same
 * name. Extending Model brings save and delete and a Model-managed id. So the notice's own id is
 * kept apart in nid.
 */
package cn.com.quarelor.oa.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/** A notice; the ones the user marks as favourite are stored locally. */
@Table(name = "t_notify")
public class NotifyModel extends Model implements Serializable {
	@Column(name = "nid")
	private String nid;
	@Column(name = "title")
	private String title;
	@Column(name = "author")
	private String author;
	@Column(name = "time")
	private String time;
	/**
	 * Stored as an int column; 0 until set.
	 */
	@Column(name = "isRead")
	private int isRead;

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
