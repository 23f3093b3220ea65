/*
 * Mutable record of one call-log row; every field, including type and time, is kept as the string
 * passed to the constructor, with no parsing or checks.
 */
package cn.com.quarelor.ldbook.model;

/**
 * 通话记录的一条：姓名、号码、类型（1 来电，2 去电，3 未接）、时间文本和通话记录的 _ID
 */
public class Call {

	public String name;
	public String number;
	public String type;
	public String time;
	public String _id;

	public Call(String name, String number, String type, String time, String _id) {
		this.name = name;
		this.number = number;
		this.type = type;
		this.time = time;
		this._id = _id;
	}
}
