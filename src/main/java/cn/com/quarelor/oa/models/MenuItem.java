/*
 * Serializable menu entry with a local form and a server form. The two-argument constructor gives
 * a drawable resource and a title. The setters fill id, typeId, linkUrl, icon text and the other
 * fields. The main menu reads title, typeId and linkUrl.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

public class MenuItem implements Serializable {
	private String id;
	private String title;
	private String text;
	/**
	 * Icon kept as text, separate from the int drawable resource.
	 */
	private String icon;
	private int drawable;
	private int index;
	private int num;
	private int position;
	private int type;
	private String linkUrl;
	private String beginType;
	/**
	 * Kept as a string, but the main menu parses it with Integer.parseInt, so it must be decimal
	 * integer text, e.g. "12" gives 12.
	 */
	private String typeId;
	private boolean selected;

	public MenuItem() {
	}

	/**
	 * Leaves id, typeId and linkUrl null, so an entry built this way opens nothing in the main
	 * menu's switch.
	 */
	public MenuItem(int drawable, String title) {
		this.drawable = drawable;
		this.title = title;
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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getBeginType() {
		return beginType;
	}

	public void setBeginType(String beginType) {
		this.beginType = beginType;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
