package cn.com.quarelor.oa.models;

import java.io.Serializable;

public class BaseItem implements Serializable {
	private String title;
	private int color;
	private boolean selected;

	/** One row of the leaders' overview: a title drawn in its colour, checked or not. */

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
