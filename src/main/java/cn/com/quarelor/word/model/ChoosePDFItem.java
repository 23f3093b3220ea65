/*
 * Immutable row: its type and name are fixed when it is built.
 */
package cn.com.quarelor.word.model;

/**
 * 文件选择列表的一行: 上一级、目录或文件
 */
public class ChoosePDFItem {
	public enum Type {
		PARENT, DIR, DOC
	}

	public final Type type;
	public final String name;

	public ChoosePDFItem(Type type, String name) {
		this.type = type;
		this.name = name;
	}
}
