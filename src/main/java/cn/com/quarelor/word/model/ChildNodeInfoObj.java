/*
 * Plain holder of three string fields for a child flow; each getter returns what its setter
 * stored, and null before any set.
 */
package cn.com.quarelor.word.model;

/**
 * 子流程
 */
public class ChildNodeInfoObj {
	private String wfc_cid;
	private String wfc_cname;
	private String wfc_relation;

	public String getWfc_cid() {
		return wfc_cid;
	}

	public void setWfc_cid(String wfc_cid) {
		this.wfc_cid = wfc_cid;
	}

	public String getWfc_cname() {
		return wfc_cname;
	}

	public void setWfc_cname(String wfc_cname) {
		this.wfc_cname = wfc_cname;
	}

	public String getWfc_relation() {
		return wfc_relation;
	}

	public void setWfc_relation(String wfc_relation) {
		this.wfc_relation = wfc_relation;
	}
}
