/*
 * Holds one person's pedometer entry: upload date and time, person and department IDs, step count,
 * version, like count, a champion's name and a sequence value. No constructor is declared, so the
 * default one leaves strings null and ints zero until the setters fill them.
 */
package cn.com.quarelor.ldbook.pedometer.models;

/**
 * 计步个人统计
 */
public class PedometerPersonModel {

	//上传日期，返回也是这样的格式
	private String date;
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	//上传时候的系统时间
	private String uploadTime;

	//同same_days 里的 user_id
	private String psonId;
	
	//同same_days 里的 depart_id
	private String deptId;
	
	//全天平均步数
	private int walks;
	
	//版本号
	private int versionId;
	
	//点赞数
	private int likeNum;
	
	private String champion_name;//冠军名字
	
	/**
	 * Has no comment here; it is read and written only through getUser_seq and setUser_seq.
	 */
	private int user_seq;
	public void setPsonId(String psonId) {
		this.psonId = psonId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public void setWalks(int walks) {
		this.walks = walks;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public void setVersionId(int versionId) {
		this.versionId = versionId;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public void setChampion_name(String champion_name) {
		this.champion_name = champion_name;
	}

	public void setUser_seq(int user_seq) {
		this.user_seq = user_seq;
	}

	
	

	public String getPsonId() {
		return psonId;
	}

	public String getDeptId() {
		return deptId;
	}

	public int getWalks() {
		return walks;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public int getVersionId() {
		return versionId;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public String getChampion_name() {
		return champion_name;
	}

	public int getUser_seq() {
		return user_seq;
	}

}
