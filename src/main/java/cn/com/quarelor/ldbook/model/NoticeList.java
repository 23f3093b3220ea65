/*
 * ActiveAndroid table row for a notice list, holding a pid, the last message, a creation time and
 * two strings of tids and person names, all stored as text. It also implements Serializable so a
 * row can be passed as an object. The class has no queries of its own and relies on the base Model
 * for saving and loading.
 */
package cn.com.quarelor.ldbook.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "notice_list")
public class NoticeList extends Model implements Serializable{

	private static final long serialVersionUID = 6705822992675657037L;
	
	@Column(name = "pid")
	private String pid;
	
	@Column(name = "last_msg")
	private String lastMsg;

	@Column(name = "create_time")
	private String createTime;
	
	@Column(name = "tids")
	private String tids;
	
	@Column(name = "names")
	private String personNames;
	
	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTids() {
		return tids;
	}

	public void setTids(String tids) {
		this.tids = tids;
	}

	public String getPersonNames() {
		return personNames;
	}

	public void setPersonNames(String personNames) {
		this.personNames = personNames;
	}
}
