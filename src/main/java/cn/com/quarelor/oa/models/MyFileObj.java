/*
 * Maps one row of the ActiveAndroid table my_file, where every column is a String, including ones
 * that read as flags or ids such as isMaster, isfavourite and uploadFlag. Each accessor only reads
 * or writes its own field, and ActiveAndroid persists the annotated fields when the object is
 * saved.
 */
package cn.com.quarelor.oa.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "my_file")
public class MyFileObj extends Model{
	//最终文件路径
	@Column(name = "filePath")
	private String filePath;
	//标题
	@Column(name = "title")
	private String title;
	//创建时间
	@Column(name = "file_time")
	private String fileTime;
	//真实的json字符串
	@Column(name = "trueJson")
	private String trueJson;
	
	/**
	 * Column trueForm is kept beside trueJson as a separate string, and nothing in this class ties
	 * the two together.
	 */
	@Column(name = "trueForm")
	private String trueForm;
	
	//标识user Id
	@Column(name="userId")
	private String userId;
	
	/**
	 * processId, formId, instanceId, nodeId, workFlowId and itemId are all plain strings, so
	 * callers convert any numeric id before storing it and after reading it.
	 */
	@Column(name = "processId")
	private String processId;
	
	@Column(name = "formId")
	private String formId;
	
	@Column(name = "instanceId")
	private String instanceId;
	
	/**
	 * isMaster holds its value as text, so checks on it are string comparisons rather than boolean
	 * tests, and an unset value is null.
	 */
	@Column(name = "isMaster")
	private String isMaster;
	
	@Column(name = "nodeId")
	private String nodeId;
	
	@Column(name = "itemType")
	private String itemType;
	
	@Column(name = "workFlowId")
	private String workFlowId;
	
	/**
	 * The column name isfavourite is all lower case, unlike the camel-case columns around it, and
	 * queries must use this exact spelling.
	 */
	@Column(name = "isfavourite")
	private String isfavourite;

	/**
	 * Column extend is a free-form string, with no format enforced here.
	 */
	@Column(name = "extend")
	private String extend;

	@Column(name = "itemId")
	private String itemId;

	/**
	 * uploadFlag is also text, and a newly constructed object holds null here until setUploadFlag
	 * is called.
	 */
	@Column(name = "uploadFlag")
	private String uploadFlag;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFileTime() {
		return fileTime;
	}

	public void setFileTime(String fileTime) {
		this.fileTime = fileTime;
	}

	public String getTrueJson() {
		return trueJson;
	}

	public void setTrueJson(String trueJson) {
		this.trueJson = trueJson;
	}

	public String getTrueForm() {
		return trueForm;
	}

	public void setTrueForm(String trueForm) {
		this.trueForm = trueForm;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getIsMaster() {
		return isMaster;
	}

	public void setIsMaster(String isMaster) {
		this.isMaster = isMaster;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getWorkFlowId() {
		return workFlowId;
	}

	public void setWorkFlowId(String workFlowId) {
		this.workFlowId = workFlowId;
	}

	public String getIsfavourite() {
		return isfavourite;
	}

	public void setIsfavourite(String isfavourite) {
		this.isfavourite = isfavourite;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setUploadFlag(String flag) {
		this.uploadFlag = flag;
	}

	public String getUploadFlag() {
		return uploadFlag;
	}
}
