/*
 * Plain bean holding the name, ID and state of a push project, with no storage or parsing of its
 * own; the state is an int despite its sz prefix.
 */
package cn.com.quarelor.ldbook.model;

/**
 * 推送对应的信息
 */
public class PushInfo {

	// 推送工程的名称
	private String szPushProjectName;
	
	// 推送工程的ID
	private String szPushProjectID;
	
	// 推送工程的状态
	private int szPushProjectState;
	
	public String getSzPushProjectName() {
		return szPushProjectName;
	}

	public void setSzPushProjectName(String szPushProjectName) {
		this.szPushProjectName = szPushProjectName;
	}

	public String getSzPushProjectID() {
		return szPushProjectID;
	}

	public void setSzPushProjectID(String szPushProjectID) {
		this.szPushProjectID = szPushProjectID;
	}

	public int getSzPushProjectState() {
		return szPushProjectState;
	}

	public void setSzPushProjectState(int szPushProjectState) {
		this.szPushProjectState = szPushProjectState;
	}

}
