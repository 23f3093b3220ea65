/*
 * A pen colour with a checked flag for the colour list; checked starts false, and the colour can
 * be changed.
 */
package cn.com.quarelor.word.model;

/**
 * 可选的画笔颜色
 */
public class ColorModel {
	private int color;
	private boolean checked;

	public ColorModel(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
