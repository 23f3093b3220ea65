/*
 * Holds one string resource id; it is 0 until set.
 */
package cn.com.quarelor.word.model;

/**
 * 菜单项: 文字的资源 id
 */
public class RecordModel {
	private int stringId;

	public int getStringId() {
		return stringId;
	}

	public void setStringId(int stringId) {
		this.stringId = stringId;
	}
}
