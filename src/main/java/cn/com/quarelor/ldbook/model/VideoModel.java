/*
 * Mutable bean for one local video in a selection list: path and file name, an int duration, and
 * time, name and size as strings, plus a selected flag.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * 本地视频（选择视频列表的一项）
 */
public class VideoModel implements Serializable {

	private String path;
	/**
	 * duration is an int that starts at 0, while size and time are strings stored as given, so any
	 * formatting happens before they are set.
	 */
	private int duration;
	private String time;
	private String name;
	private String size;
	private String fileName;
	private boolean selected;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
