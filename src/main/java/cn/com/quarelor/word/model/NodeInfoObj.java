/*
 * Plain holder for a flow node: id, name, route type, operate and form id as strings, plus a
 * selected flag for pick lists.
 */
package cn.com.quarelor.word.model;

/**
 * 流程节点(下一步或可退回的节点)
 */
public class NodeInfoObj {
	private String nodeId;
	private String nodeName;
	/**
	 * Kept as the raw string; nothing here interprets it.
	 */
	private String routeType;
	private String operate;
	private String formId;
	/**
	 * Starts false; only setSelected changes it, and nothing here clears other nodes' flags.
	 */
	private boolean selected;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getRouteType() {
		return routeType;
	}

	public void setRouteType(String routeType) {
		this.routeType = routeType;
	}

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
