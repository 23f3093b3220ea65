/*
 * Flat serializable record with one field per property of a task entry, filled through setters and
 * read back unchanged; no method here computes, checks or converts anything. Almost all values,
 * flags and ids included, are stored as text, so callers compare them as strings and must expect
 * null for anything not set. The boolean fields start false and the single int field starts 0.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field makes instances serialized before the change fail to read back.
 */
public class TaskModel implements Serializable {
	private String id;
	private String title;
	private String time;
	private String sendTime;
	/**
	 * The only numeric field: it reads 0 until set, so 0 cannot be told apart from an unset value;
	 * taskType is a separate, text-valued property.
	 */
	private int type;
	private String status;
	private String susStatus;
	/**
	 * isRead and isBack are Strings, not booleans, so test them with equals against a known
	 * constant rather than ==, which compares references; an unset value is null.
	 */
	private String isRead;
	private String isBack;
	private String stepIndex;
	private String instanceId;
	private String formId;
	private String workFlowId;
	private String processId;
	private String itemId;
	private String nodeId;
	private String messageId;
	private String message_type;
	private String taskType;
	private String postName;
	private String userId;
	private String stayuserId;
	private String owner;
	private String pid;
	private String allId;
	private String receiveType;
	private String over;
	private String extend;
	/**
	 * Holds JSON as raw text; nothing in this class parses or validates it, so it is stored
	 * exactly as set.
	 */
	private String commentJson;
	private String pdfPath;
	/**
	 * selected, fav and notUpload are primitives that start false; they are ordinary fields, so
	 * Java serialization carries them along with the rest of the record.
	 */
	private boolean selected;
	private boolean fav;
	private String master;
	private boolean notUpload;

	public boolean isFav() {
		return fav;
	}

	/**
	 * The writer for fav is named setIsFav while its reader is isFav; callers use these exact
	 * names, so renaming one side alone breaks them.
	 */
	public void setIsFav(boolean fav) {
		this.fav = fav;
	}

	/**
	 * Despite its is-prefix this returns the stored String, so an unset value gives null rather
	 * than false.
	 */
	public String isMaster() {
		return master;
	}

	public void setMaster(String master) {
		this.master = master;
	}

	public boolean isNotUpload() {
		return notUpload;
	}

	public void setNotUpload(boolean notUpload) {
		this.notUpload = notUpload;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSusStatus() {
		return susStatus;
	}

	public void setSusStatus(String susStatus) {
		this.susStatus = susStatus;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getIsBack() {
		return isBack;
	}

	public void setIsBack(String isBack) {
		this.isBack = isBack;
	}

	public String getStepIndex() {
		return stepIndex;
	}

	public void setStepIndex(String stepIndex) {
		this.stepIndex = stepIndex;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getWorkFlowId() {
		return workFlowId;
	}

	public void setWorkFlowId(String workFlowId) {
		this.workFlowId = workFlowId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getStayuserId() {
		return stayuserId;
	}

	public void setStayuserId(String stayuserId) {
		this.stayuserId = stayuserId;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getAllId() {
		return allId;
	}

	public void setAllId(String allId) {
		this.allId = allId;
	}

	public String getReceiveType() {
		return receiveType;
	}

	public void setReceiveType(String receiveType) {
		this.receiveType = receiveType;
	}

	public String getOver() {
		return over;
	}

	public void setOver(String over) {
		this.over = over;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public String getCommentJson() {
		return commentJson;
	}

	public void setCommentJson(String commentJson) {
		this.commentJson = commentJson;
	}

	public String getPdfPath() {
		return pdfPath;
	}

	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
