/*
 * Holds one department-level step record: the person and department IDs, an average step count, an
 * upload time string and a version ID. It is a plain mutable holder, built empty and filled by
 * setters or built with every field at once. No value is checked, so strings may be null and
 * counts may be any int.
 */
package cn.com.quarelor.ldbook.pedometer.models;

/**
 * 计步部门统计
 */
public class DeptModel {

	// 同same_days 里的 user_id
	private String psonId;

	// 同same_days 里的 depart_id
	private String deptId;

	// 全天平均步数
	private int walks;

	// 使用系统时间，上传时候的系统时间
	private String uploadTime;

	// 版本ID
	private int versionId;

	public DeptModel() {
		super();
	}

	/**
	 * Arguments are stored as given, in the order person, department, steps, upload time, version.
	 */
	public DeptModel(String psonId, String deptId, int walks, String uploadTime, int versionId) {
		super();
		this.psonId = psonId;
		this.deptId = deptId;
		this.walks = walks;
		this.uploadTime = uploadTime;
		this.versionId = versionId;
	}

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

}
