/*
 * Holds intent keys, broadcast actions, request codes and server addresses for the OA client. Most
 * URL and feature-flag methods read the shared ConfigProperties instance myConfig on each call,
 * joining a configured base such as FUNCTIONS, WORKFLOW or RM with a fixed endpoint path. A %s
 * marks a part the caller fills in with String.format. myConfig is built during class
 * initialization from MyOAApp.getInstance().getAPP(), so that app instance must exist before
 * Constant is first touched.
 */
package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.text.TextUtils;

import cn.com.quarelor.oa.activity.MyOAApp;

public class Constant {
	
	public static final int DIST_VERSION_CODE = 1;
	public static final boolean DEBUG = false;
	/**
	 * Must stay above REQUEST_OA_ID and PASSWORD_URL: static fields initialize in text order, and
	 * both of those call myConfig during class initialization.
	 */
	private static IConfig myConfig = new ConfigProperties(MyOAApp.getInstance().getAPP());
	/**
	 * Mutable switch read by UPDATE_URL on every call; setting it to true makes update checks use
	 * APP_PAD_VERSION.
	 */
	public static boolean PAD_FLAG = false;
	public final static String  CLIENT_ID ="client_ID";
	public final static String  ACTION_ALARM = "cn.com.quarelor.oa.alarm";
	public final static String  CLIENT_STATE ="client_state";
	public final static String  CLIENT_TYPE ="client_type";
	public final static int REQUEST_READ_PHONE_STATE = 100;
	public final static String TITLE = "title";
	public final static String TYPE = "type";
	public final static String ID = "id";
	public final static String ALLDATA = "all_data";
	public final static String MEETING_FLAG = "meeting";
	public static final String DEVICE_ID = "device_id";
	//true id校验
	
	public static final String PASSWORD_URL = myConfig.getByKey("TRUEIDS") + "user/modifyPwd?loginName=%s&oldPwd=%s&pwd=%s&rePwd=%s";
	public static final String REQUEST_OA_ID = IP() + ":4681/ts/employee_getEmployeeByEmployeeMobile.do?EmployeeMobile=%s";
	
	public final static String SHARE_PER = "share_per";
	
	public static final String IP(){
		return myConfig.getByKey("IP");
	}

	public static final String SSO_URL(){
		// When RM is set, both the SSO success service and the failure page point at RM's
		// oa_mobileLogin endpoints; otherwise they use the FUNCTIONS base with
		// settings_mobileLogin paths. The two %s take username and password.
		String rm = getValue("RM");
		if (!TextUtils.isEmpty(rm)) {
			return myConfig.getByKey("SSO_URL")+"remoteLogin?username=%s&password=%s&service="
			+ rm + "oa_mobileLogin.do&loginUrl="
			+ rm + "oa_mobileLoginFailed.do&submit=true";
		}
		return myConfig.getByKey("SSO_URL")+"remoteLogin?username=%s&password=%s&service="
				+ FUNCTION_URL() + "settings_mobileLogin.do&loginUrl="
				+ FUNCTION_URL() + "settings_mobileLoginFailed.do&submit=true";
	}
	/**
	 * Base that most endpoint methods below append their paths to; an empty entry leaves just the
	 * relative path.
	 */
	public static final String  FUNCTION_URL(){
		return myConfig.getByKey("FUNCTIONS");
	}
	public static final String  WORKFLOW_URL(){
		return myConfig.getByKey("WORKFLOW");
	}
	public static final String  API_URL(){
		return myConfig.getByKey("API");
	}
	public static String localHtmlPath(Context context) {
		return "file://" + FileUtil.getHtmlFolder(context) +"/index.html#/";
	}
	
	public static final String  LOG_UPLOAD_URL(){
		return myConfig.getByKey("LOG_UPLOAD");
	}
	//门户地址
	public static String  PORTAL_URL(){
		return "";
	}
	public static String ICON_URL(){
		// Uses the RM base; when RM is missing the result is only bz_getPic.do.
		return getValue("RM") + "bz_getPic.do";
	}

	public static String FEEDBACK_RUL(){
		return FUNCTION_URL() + "employeeRight_addFeedBack.do";
	}
	//主题
	public static final String THEME_URL(){
		return FUNCTION_URL() + "settings_theme.do";
	}
	
	public static final String UPDATE_URL(){
		// Chooses between the pad and phone version addresses from PAD_FLAG at call time.
		return PAD_FLAG ? myConfig.getByKey("APP_PAD_VERSION") : myConfig.getByKey("APP_VERSION");
		}

	//头像下载
	public static final String AVATER_URL(){
		// PORTAL_URL returns an empty string, so this yields only the path and query with the user
		// id left for %s.
		return PORTAL_URL() + "portalInterface_getEmpImageInfoForMobile.do?userId=%s" ;
	}

	public static String ATTACHMENT_SERVER_D(){
		return FUNCTION_URL() + "mobileTrue_messageTrueSubmit_App.do";
	}
	public static String DOWNLOAD_DATA_URL_D(){
		return FUNCTION_URL() + "mobileTrue_messageTrueShow_App.do";
	}

	public static final String UPLOAD_USER_LOG_URL(){
		return FUNCTION_URL() + "mobileLog/log_addLoginLog.do";
	}

	public static final String PUSH_ADD(){
		// The push endpoints build on the WORKFLOW base rather than FUNCTIONS.
		return WORKFLOW_URL() + "push_addPush.do";
	}

	public static final String PUSH_DEL(){
		return WORKFLOW_URL() + "push_delPush.do";
	}

	public static String MAIN_UNREAD(){
		return FUNCTION_URL() + "settings_getUnreadCount4Nj.do?userId=%s";
	}

	public static String MAIN_UNREAD_NUM(){
		return FUNCTION_URL() + "mobileApp_getApps4MobileNum.do?userId=%s";
	}
	public static final String DEPART_USER_URL(){
		return FUNCTION_URL() + "manage/mobile_toLoginForApp.do";
	}
	
	public static final String MAIN_COLUMN(){
		return FUNCTION_URL() + "settings_getNjColumn.do?userId=%s";
	}

	public static final String SEGMENT_URL(){
		return FUNCTION_URL() + "module_moduleInterface.do?userId=%s&siteId=%s";
	}

	public static final String MAIN_COLUMN_PAD(){
		return FUNCTION_URL() + "settings_column.do?userId=%s";
	}

	public static final String BEGIN_COLUMN(){
		return FUNCTION_URL() + "portalInterface_getModuleJsonForMobile.do?isadd=1&type=1&userId=%s";
	}
	
	public static String CAR_STATE_URL(){
		// Ends with userId= and has no %s, so the caller appends the id directly.
		return FUNCTION_URL() + "carmanage_toCarStateMob.do?userId=";
	}

	public static String MEETING_ROOM_STATE_URL(){
		return FUNCTION_URL() + "meeting_toMeetingRoomStateMob.do";
	}
	public static final String PERSON_CHECK_URL(){
		return FUNCTION_URL() + "eattence_getButtonState.do?userId=%s";
	}

	public static final String PERSON_GO_CHECK_URL(){
		return FUNCTION_URL() + "eattence_personCheckCard.do?userId=%s&state=%s";
	}
	public static final String SERVER_MAC_URL(){
		return FUNCTION_URL() + "setup_getServerMac4Mobile.do";
	}

	public static final String SOCK_ORIGIN(){
		// Reads the SOCKET_SYNC entry.
		return myConfig.getByKey("SOCKET_SYNC");
	}

	public static final String MAIL_BASE_URL(){
		return myConfig.getByKey("MAIL_URL");
	}


	public static final String APP(){
		return myConfig.getByKey("APP_NAME");
	}
	//字体大小拖动条数值的最值
	public static final int TEXT_SIZE(){
		// Int getters return the default shown when the entry is missing or empty, so TEXT_SIZE is
		// 16 without a config value; a non-numeric entry throws NumberFormatException from
		// ConfigProperties.
		return myConfig.getByKey("TEXT_SIZE", 16);
	}
	//日期格式
	public static final int TEXT_DATE(){
		return myConfig.getByKey("TEXT_DATE", 0);
	}
	//是否有收藏
	public static final int FAV_FALG(){
		return myConfig.getByKey("FAV_FALG", 1);
	}
	//会签
	public static final int SIGN_NEXT_LINE(){
		return myConfig.getByKey("SIGN_NEXT_LINE", 0);
	}
	//我的主页流程显示
	public static final int PROCESSES_SHOW(){
		return myConfig.getByKey("PROCESSES_SHOW", 0);
	}

	//在走与新公文处理两处的意见输入流转方式支持语音输入，手写输入，拍照输入
	public static final int INPUT_TYPE_TRUE(){
		return myConfig.getByKey("INPUT_TYPE_TRUE", 0);
	}
	
	//人脸识别类型
	public static final int TYPE_FACE(){
		return myConfig.getByKey("TYPE_FACE", 0);
	}
	
	//聊天IP
	public static final String SOCKET_URL(){
		return myConfig.getByKey("SOCKET_URL");
	}

	public static final String SOCKET_IP(){
		return "";
	}

	public static int SOCKET_PORT(){
		return 0;
	}
	
	public final static int PAGE_SIZE = 10;
	public final static  int MODE_TODO =4;
	public static final String LOGIN_ACTION = "login_action";
	public static final String WPS_URL = "";
	public final static String REFRESH = "cn.com.quarelor.pro.ui.REFRESH_LISTVIEW";
	public final static String REFRESH_HOME="cn.com.quarelor.pro.ui.REFRESH_HOME";
	public final static String OA_PREFERENCE = "oa_preference";	
	public final static String QUIT_ACTION="cn.com.quarelor.pro.ui.quit_action";
	//广播
	public final static String PUSH_ACTION = "cn.com.quarelor.oa.tools.push_action";
	public final static String LOGOUT_FLAG="login_flag";
	public final static String KEY_REMOTEVALUE = "key_remotevalue";
	public static final int PAGE_TOTAL = 15;
	//设置socket连接时的测试时间
	public static int SOCKET_SPACE_TIME = 20 * 1000;
	//定时任务日程类型转换
	public static int SCHDULE_TYPE_POST(){
		
		// Reads SCHEDULE_TYPE_POST, spelled differently from the method name.
		return myConfig.getByKey("SCHEDULE_TYPE_POST", 0);
	}

	/**
	 * Regex for String.split that matches a literal "||", since both pipes are escaped.
	 */
	public static final String TWO_SPLIT_LINE = "\\|\\|";

	//附件上传支持数量
	public static int FILE_NUM(){
		return myConfig.getByKey("FILE_NUM", 0);
	}

	//草稿箱附件附加签章附件
	public static int DRAW_ATTACH(){
		return myConfig.getByKey("DRAW_ATTACH", 1);
	}

	//草稿箱是否支持短信提醒
	public static int SMS_REMIND(){
		return myConfig.getByKey("SMS_REMIND", 0);
	}

	//附件截屏签章
	public static int DRAW_CUT(){
		return myConfig.getByKey("DRAW_CUT", 1);
	}

	//待办，在办，办结，个人，系统消息显示icon
	public static int ITEM_ICON(){
		return myConfig.getByKey("ITEM_ICON", 1);
	}

	//是否使用及时推送
	public static boolean PUSH(){
		// Only the value 1 turns push on; 0, 2 or an absent key all give false.
		return myConfig.getByKey("PUSH", 0) == 1;
	}

	//退出上一节点选择方式
	public static int BACK_MODEL(){
		return myConfig.getByKey("BACK_MODEL", 0);
	}

	//草稿箱是否有暂存功能
	public static int TEMP_SAVE(){
		return myConfig.getByKey("TEMP_SAVE", 0);
	}
	//是否记录日志
	public static int DURATION_LOG(){
		return myConfig.getByKey("DURATION_LOG", 0);
	}

	//处理页面中不显示转交/提交方式
	public static int HANDLE_FORWARD(){
		return myConfig.getByKey("HANDLE_FORWARD", 0);
	}

	/**
	 * Raw access for keys without a dedicated method; a missing key gives the empty string.
	 */
	public static String getValue(String key) {
		return myConfig.getByKey(key);
	}

	public static int getValue(String key,int defaultValue) {
		return myConfig.getByKey(key,defaultValue);
	}

	/**
	 * App badge | 应用角标
	 * 0--不显示和后台显示；1--后台显示；2--应用角标显示；3--显示和后台显示
	 */
	public static int APP_BADGER(){
		return myConfig.getByKey("APP_BADGER", 1);
	}

	public final static String MODE = "mode";
	
	/**提交时是否需要云签章*/
	public static int CLOUD_SHARE(){
		return myConfig.getByKey("CLOUD_SHARE", 1);
	}

	public static boolean LOG(){
		// Returns false whatever the configuration says.
		return false;
	}

	
	public static int LAUNCHER(){
		return myConfig.getByKey("LAUNCHER", 0);
	}
	
	public static int THEME_COLOR(){
		return myConfig.getByKey("THEME_COLOR", 0);
	}
	/**是否支持修改密码*/
	public static int PASSWORD(){
		// Reads the PASSWORD_EDIT entry.
		return myConfig.getByKey("PASSWORD_EDIT", 0);
	}
	/**是否支持音视频（即时通讯流程附件的选择，是否显示音视频选项）*/
	public final static int MEDIA(){
		// Reads the MEDIA_SUPPORT entry.
		return myConfig.getByKey("MEDIA_SUPPORT", 0);
	}
	
	public static final String PHOTO_MESSAGE(){
		// The page size is fixed at 4 in the query; only the user id is formatted in.
		return FUNCTION_URL()+"photoMessage_toViewImagenews.do?pageSize=4&userId=%s";
	}
	
	public static final int FILE_UPLOAD_DATA = 3025;
	public static final int FILE_UPLOAD_MEETING = 3038;
	public static final int CAMERA_WITH_DATA = 3023;
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int IMAGE_CROP = 3022;
	public static final int CREATE_MEETTING_EMPLOYEE = 3036;
	public static final String HTML_VERSION_URL = "version/version_info.do?%s";
	/**
	 * The %s follows .do directly, so any query separator has to come from the formatted text,
	 * unlike HTML_VERSION_URL.
	 */
	public static final String HTML_FILE_URL = "version/html_file.do%s";
	public static final String RECEIVE_MSG = "im_receive_msg";
	
	public static final String TIME_KEY = "time_key";
}
