/*
 * Holds the details of a file shared in a group, all as strings, and builds such objects from
 * server JSON. praseJson converts a list of entries and drops the malformed ones, while
 * praseGroupSharing reads the reply to an upload and returns null unless that reply reports
 * success.
 */
package cn.com.quarelor.ldbook.model;

import cn.com.quarelor.ldbook.tools.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群共享
 * 
 */

public class GroupSharingPojo implements Serializable {
	
	private static final long serialVersionUID = 6187842889701244871L;
	private String createtime;
	private String filepath;
	private String filesize;
	private String times;
	private String userid;
	private String filename;
	private String fileid;
	/**
	 * Read from the JSON key GroupId, which starts with a capital G unlike the other keys.
	 */
	private String GroupId;
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public String getFilesize() {
		return filesize;
	}
	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}
	public String getTimes() {
		return times;
	}
	public void setTimes(String times) {
		this.times = times;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getFileid() {
		return fileid;
	}
	public void setFileid(String fileid) {
		this.fileid = fileid;
	}
	public String getGroupId() {
		return GroupId;
	}
	public void setGroupId(String groupId) {
		this.GroupId = groupId;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public static List<GroupSharingPojo> praseJson(JSONArray jsonArray) {

		// Each entry must have all eight keys; a missing key or an entry that is not an object
		// throws inside the loop, so only that entry is skipped and the rest are kept. An empty
		// array gives an empty list.
		List<GroupSharingPojo> result = new ArrayList<GroupSharingPojo>();
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			GroupSharingPojo sharing = new GroupSharingPojo();
			try {
				JSONObject pojo = jsonArray.getJSONObject(i);
				sharing.setCreatetime(pojo.getString("createtime"));
				sharing.setFilepath(pojo.getString("filepath"));
				sharing.setFilesize(pojo.getString("filesize"));
				sharing.setTimes(pojo.getString("times"));
				sharing.setUserid(pojo.getString("userid"));
				sharing.setFilename(pojo.getString("filename"));
				sharing.setFileid(pojo.getString("fileid"));
				sharing.setGroupId(pojo.getString("GroupId"));
				result.add(sharing);
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		}
		return result;
	}
	//解析上传的群共享文件
	public static GroupSharingPojo praseGroupSharing(JSONObject jsonObject) {
		// Returns null when success is missing or not "true", or when message is absent. If a
		// field inside message is missing, the exception is swallowed and the object comes back
		// holding only the fields set before that key.
		GroupSharingPojo sharing = null;
		try {
			String success = jsonObject.getString("success");
			
			if ("true".equals(success)) {
				JSONObject jsonObject2 = jsonObject.getJSONObject("message");
				 sharing = new GroupSharingPojo();
				sharing.setCreatetime(jsonObject2.getString("createtime"));
				sharing.setFilepath(jsonObject2.getString("filepath"));
				sharing.setFilesize(jsonObject2.getString("filesize"));
				sharing.setTimes(jsonObject2.getString("times"));
				sharing.setUserid(jsonObject2.getString("userid"));
				sharing.setFilename(jsonObject2.getString("filename"));
				sharing.setFileid(jsonObject2.getString("fileid"));
				sharing.setGroupId(jsonObject2.getString("GroupId"));
			}
		} catch (JSONException e) {
			
		}
		return sharing;
	}
	
	
}
