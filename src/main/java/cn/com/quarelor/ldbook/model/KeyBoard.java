/*
 * Immutable dial-pad key: key is the digit label and desc the letters shown with it, both fixed at
 * construction.
 */
package cn.com.quarelor.ldbook.model;

/**
 * 拨号键盘的一个键：数字和对应的字母
 */
public class KeyBoard {

	private String key;
	private String desc;

	public KeyBoard(String key, String desc) {
		this.key = key;
		this.desc = desc;
	}

	public String getKey() {
		return key;
	}

	public String getDesc() {
		return desc;
	}
}
