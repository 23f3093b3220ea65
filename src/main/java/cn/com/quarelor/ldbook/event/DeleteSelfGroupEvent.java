/*
 * Event naming a group id and whether the deletion concerns the current user. The one-argument and
 * no-argument constructors leave deleteSelf false, and the no-argument one also leaves groupID
 * null.
 */
package cn.com.quarelor.ldbook.event;

public class DeleteSelfGroupEvent extends BaseEvent {

	public boolean isDeleteSelf() {
		return deleteSelf;
	}

	public void setDeleteSelf(boolean deleteSelf) {
		this.deleteSelf = deleteSelf;
	}

	private String groupID;

	private boolean deleteSelf;

	public DeleteSelfGroupEvent(String groupID, boolean deleteSelf) {
		this.groupID = groupID;
		this.deleteSelf = deleteSelf;
	}

	public DeleteSelfGroupEvent(String groupID) {
		this.groupID = groupID;
	}

	public DeleteSelfGroupEvent() {

	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	/**
	 * Prints only groupID; deleteSelf is left out.
	 */
	@Override
	public String toString() {
		return "DeleteSelfGroupEvent{" + "groupID='" + groupID + '\'' + '}';
	}
}
