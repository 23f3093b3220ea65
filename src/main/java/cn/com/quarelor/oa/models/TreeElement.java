/*
 * Serializable tree node that owns its child list; level, position and expanded are display state
 * set by callers, since the constructor leaves them 0, 0 and false.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TreeElement implements Serializable {
	private Long id;
	private String caption;
	private String subName;
	private boolean hasChild;
	private boolean hasParent;
	private int level;
	private int position;
	private boolean expanded;
	/**
	 * Starts empty and is never null; serializing a node also serializes every node below it.
	 */
	private ArrayList<TreeElement> childList = new ArrayList<TreeElement>();

	/**
	 * hasChild is taken as given, so a node may report children while its list is still empty.
	 */
	public TreeElement(Long id, String caption, boolean hasChild, boolean hasParent) {
		this.id = id;
		this.caption = caption;
		this.hasChild = hasChild;
		this.hasParent = hasParent;
	}

	public void addChild(TreeElement child) {
		childList.add(child);
		// Keeps the flag in step with the list after an add; nothing clears it again if children
		// are later removed.
		hasChild = true;
	}

	/**
	 * Returns the live list, not a copy: adding through it skips addChild and leaves hasChild
	 * unchanged.
	 */
	public ArrayList<TreeElement> getChildList() {
		return childList;
	}

	/** Indent of this row: one entry per level. */
	public List<String> getSpaceList() {
		List<String> list = new ArrayList<String>();
		// A level of 2 gives two three-space strings; 0 or any negative level gives an empty list.
		for (int i = 0; i < level; i++) {
			list.add("   ");
		}
		return list;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public boolean isHasParent() {
		return hasParent;
	}

	public void setHasParent(boolean hasParent) {
		this.hasParent = hasParent;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
