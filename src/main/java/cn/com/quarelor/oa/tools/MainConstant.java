/*
 * Shared constants: a toast broadcast action string and a local-web switch that is set to off.
 */
package cn.com.quarelor.oa.tools;

public interface MainConstant {

	public static final String TOAST_ACTION = "cn.com.quarelor.oa.toast";

	 public static final boolean OPEN_WEB_FLAG = false;//本地Web开关
}
