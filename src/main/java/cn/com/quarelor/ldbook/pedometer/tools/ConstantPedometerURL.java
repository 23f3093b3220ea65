/*
 * Every URL is built once, when the class initializes, by appending fixed paths to the HTTP base
 * URL read from MyApp.
 */
package cn.com.quarelor.ldbook.pedometer.tools;

import cn.com.quarelor.ldbook.MyApp;

/**
 * 计步服务的接口地址，在登录时保存的 HTTP 服务器下
 */
public class ConstantPedometerURL {

	/**
	 * A base URL changed after this class has loaded is not picked up; the constants keep the
	 * earlier value.
	 */
	private static final String BASE_URL = MyApp.getInstance().getHttpBaseUrl() + "pedometer/";

	/** 上传当天步数 */
	public static final String STEP_UPLOAD_URL = BASE_URL + "upload";
	/** 我的步数 */
	public static final String MY_STEP_URL = BASE_URL + "mystep";
	/** 某人的步数详情 */
	public static final String SELF_INFO = BASE_URL + "selfinfo";
	/** 本日排行 */
	public static final String DAY_LIST_URL = BASE_URL + "daylist";
	/** 本周排行 */
	public static final String WEEK_LIST_URL = BASE_URL + "weeklist";
	/** 本部门排行 */
	public static final String DEPT_LIST_URL = BASE_URL + "deptlist";
}
