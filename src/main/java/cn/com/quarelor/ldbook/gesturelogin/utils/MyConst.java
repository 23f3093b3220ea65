/*
 * Key names handed to CacheUtils; the gesture-setting screen writes the stored key, the live flag
 * and the last-entry time under three of them.
 */
package cn.com.quarelor.ldbook.gesturelogin.utils;

public class MyConst {

	// 保存手势密码
	public static String GESTRUE_PWD_KEY = "gestrue_pwd_key";
	// 保存手势密码是否开启
	public static String GESTRUE_IS_LIVE = "gestrue_is_live";
	//标记手势密码是否是登录已经输入的密码
	public static String GESTRUE_HAS_INPUT_PWD = "gestrue_has_input_pwd";
	// 保存手势密码是最后一次输入密码的时间
	public static String NOW_TIME = "long_time";

	public static String MACADDRESS_ANDROID_ID = "macaddress_android_id";
	
	// 是否正在进行版本升级
	public static String APK_UPDATE_ING = "apk_audate_ing";

}
