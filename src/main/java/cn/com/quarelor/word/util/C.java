/*
 * Static, process-wide values read and written directly by other classes, with no synchronization;
 * the three document fields start null and fontMap starts empty.
 */
package cn.com.quarelor.word.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共常量与当前文档的共享数据
 */
public class C {
	/** 放大编辑条的高度(dip) */
	public static int BigHeight = 100;
	/** 当前流程的表单内容 */
	public static String trueform;
	/** 当前流程的数据 */
	public static JSONObject trueJson;
	/** 表单页内容(json) */
	public static String formPage;
	/** 字体键名 -> 字体文件名(不含扩展名) */
	public static Map<String, String> fontMap = new HashMap<String, String>();

	/** 阅读器模式 */
	public enum Mode {
		Viewing, Drawing, FORM_EDIT, KEYBOARD_EDIT, Big, SELECT
	}
}
