/*
 * Plain data holder pairing an integer event type with a file path.
 */
package cn.com.quarelor.oa.office;

public class OfficeEvent {
	public int type;
	/** 文件路径 */
	public String filepath;
}
