/*
 * Carries a TalkerRow and an image path as one event; the constructor sets both, setters may
 * replace either, and nothing checks for null.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.TalkerRow;

public class ActionUserEvent extends BaseEvent {

	private TalkerRow row;

	private String imgPath;

	public ActionUserEvent(TalkerRow row, String imgPath) {
		this.row = row;
		this.imgPath = imgPath;
	}

	public TalkerRow getRow() {
		return row;
	}

	public void setRow(TalkerRow row) {
		this.row = row;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

}
