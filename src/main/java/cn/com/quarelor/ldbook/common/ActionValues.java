/*
 * Holds shared string constants in a class with no state or logic: action names that a sender and
 * a receiver must both match exactly, page and resource paths, and server request paths. Some
 * request paths are templates with %s slots that String.format fills. Changing a value here
 * changes it for every caller that uses the constant, but not for any code that writes the literal
 * out by hand.
 */
package cn.com.quarelor.ldbook.common;

public class ActionValues {

	/**
	 * Each action name below is compared as a whole string, so a change made on only one side,
	 * sender or receiver, stops the two from matching.
	 */
	public static final String ACTION_GEAR = "zwtx_gear_action";

	public static final String ACTION_USER = "zwtx_action_user";

	public static final String ACTION_DRAFT = "zwtx_action_draft";

	public static final String ACTION_REFERSH_CONVERSATION = "zwtx_action_refersh_conversation";

	/**
	 * Differs from ACTION_REFERSH_CONVERSATION only by its trailing "222", so the two are separate
	 * values and neither can stand in for the other.
	 */
	public static final String ACTION_REFERSH_CONVERSATION22 = "zwtx_action_refersh_conversation222";

	public static final String ACTION_REFERSH_CURRENT_MSG = "zwtx_action_refersh_current_msg";

	public static final String ACTION_REFERSH_DEPARTMENT = "zwtx_action_refersh_department";

	public static final String ACTION_DELETE_CHAT = "zwtx_action_delete_chat";

	public static final String ACTION_LOAD = "zwtx_action_load";

	public static final String ACTION_MSG_TIP = "zwtx_action_msg_tip";

	public static final String ACTION_REFERSH_GROUP_NAME = "zwtx_action_refersh_group_name";

	public static final String ACTION_SEND_NOTICE_SUCCESS = "zwtx_action_send_notice_success";
	
	public static final String ACTION_SEND_NOTICE_FAILED = "zwtx_action_send_notice_failed";
	
	public static final String ACTION_REFERSH_NOTICELIST = "zwtx_action_refersh_noticelist";
	
	/**
	 * Unlike its neighbours, this value has no shared prefix and must be matched exactly as
	 * written.
	 */
	public static final String ACTION_REFERSH_MEETING = "refersh_meeting";

	/**
	 * 连接成功
	 */
	public static final String ACTION_CONNECTED = "zwtx_action_connected";

	/**
	 * 重新连接
	 */
	public static final String ACTION_RECONNECT = "zwtx_action_reconnect";

	public static final String ACTION_NOTIFY_LISTVIEW = "zwtx_action_notify_listview";

	/**
	 * 会议详情刷新
	 */
	public static final String ACTION_REFERSH_MEETING_DETAIL = "zwtx_action_refersh_meeting_detail";
	
	public static final String ACTION_LOG_SERVER= "cn.com.quarelor.ldbook.push.LogServer";
	
	public static final String ACTION_UPDATE_ICON="zwtx_action_update_icon"; 
	

	public static final String ACTION_DISCONNECT = "zwtx_action_disconnect";

	/**
	 * LOGIN_ACTION and VPN_ACTION differ only in their middle segment and use the same dotted form
	 * as ACTION_LOG_SERVER.
	 */
	public static final String LOGIN_ACTION = "cn.com.quarelor.ldbook.action.DIALOG";

	public static final String VPN_ACTION = "cn.com.quarelor.ldbook.vpn.DIALOG";

	/** OA发送消息广播 */
	public static final String OA_ACTION_RESEND = "cn.com.quarelor.word.handle_forward";

	public static final String LOGIN_ACTION_SELF = "login_action_self";

	/**
	 * From here on the values are paths, not actions. Those that begin with "/" start from a root,
	 * and the rest are segments meant to be joined to a base.
	 */
	public final static String UPDATE_URL = "/app/wekids-teacher.xml";

	public final static String LOGS_URL = "logs";

	public final static String LOG_DETAIL_URL = "logdetail";

	public final static String SCHEDULE_URL = "schedule";

	public final static String COURSE_URL = "course";

	public final static String DYNAMIC_RESULT_LIST_URL = "dynamicResultList";// 动态结果列表

	/**
	 * Ends in "/" so an identifier can be appended directly: DYNAMIC_DETAIL + "42" gives
	 * "singleDynamic/42". DYNAMIC_DETAIL_1 works the same way.
	 */
	public final static String DYNAMIC_DETAIL = "singleDynamic/";// 动态详细详细
	
	public final static String DYNAMIC_DETAIL_1 = "dynamicDetail/";// 动态详细详细 2

	/**
	 * Ends with the open query "?id=", so only the id value is appended: WARN_DETAIL + "7" gives
	 * "warnDetail?id=7".
	 */
	public final static String WARN_DETAIL = "warnDetail?id=";

	public final static String MY_CLASS_URL = "myclass";

	public final static String YHTK_TW_1 = "/app/ysqtw_jbt.html";

	public final static String YHTK_TW_2 = "/app/sygztw_jbt.html";

	public final static String YHTK_CN_1 = "/app/ysq_jbt.html";

	public final static String YHTK_CN_2 = "/app/sygz_jbt.html";

	/**
	 * Templates with %s slots are filled by String.format in slot order. Passing fewer arguments
	 * than slots throws MissingFormatArgumentException, and extra arguments are ignored.
	 */
	public static final String GET_NOTICE_INDEX = "ls_getNoticeIndex.do?teacherId=%s";// 获取通知主界面

	public static final String GET_PARENT_APPLICATION_LIST = "ls_getParentApplicationList.do?userId=%s&fontType=%s";// 获取家长申请列表

	/**
	 * Takes five arguments in order: teacherId, fontType, token, deviceType, deviceId. For
	 * example, String.format(LOGIN, "t1", "0", "k", "2", "d9") yields
	 * "ls_login.do?teacherId=t1&fontType=0&token=k&deviceType=2&deviceId=d9". Values are inserted
	 * unencoded.
	 */
	public static final String LOGIN = "ls_login.do?teacherId=%s&fontType=%s&token=%s&deviceType=%s&deviceId=%s";// 老师登录
	
	public static final String TO_TAG_LAYER="ls_toTagLayer.do";

	public static final String LOGINOUT = "ls_logout.do?teacherId=%s";

	/**
	 * The new password comes before the old one, so swapping the two arguments swaps the query
	 * values without any error.
	 */
	public static final String UPDATE_PASSWORD = "ls_updatePassword.do?teacherId=%s&newPassword=%s&oldPassword=%s";

	/**
	 * The paths from here on have no placeholders, and this class adds no parameters to them.
	 */
	public static final String GET_MY_CLASS = "ls_getMyClass.do";

	public static final String GET_STUDENT_LIST_BY_CLASS_ID = "ls_getStudentListByClassId.do";

	public static final String GET_SEMESTER_BY_SCHOOL_ID = "ls_getSemesterBySchoolId.do";

	public static final String GET_DYNAMIC_INFO = "ls_getDynamicInfo.do";

	public static final String GET_UNREAD_NOTIFICATION_BY_USER_ID = "ls_getUnReadNoticeByUserId.do";

	public static final String UPDATE_TEACHER_INFO = "ls_updateTeacherInfo.do";// 修改个人信息

	public static final String UPDATE_TEACHER_DEFAULT_CLASS = "ls_updateTeacherDefaultClass.do";// 修改老师默认班级

	public static final String MARK_IS_READ = "ls_markIsRead.do";

	public static final String UPLOAD = "ls_upload.do";

	public static final String GET_MY_SCHOOL = "ls_getMySchool.do";

	public static final String GET_PICTURES_BY_STUDENT_ID = "albumSys_getPicturesByStuIdAlbumId2.do";

	public static final String UPLOAD_JRDT = "ls_uploadJrdt.do";

	public static final String GET_STUDENT_LJRDT_PIC = "ls_getStudentJrdtPic.do";

	public static final String DELETE_JRDT_PIC_BY_STUDENT_ID = "ls_deleteJrdtPicByStudentId.do";

	public static final String SAVE_DYNAMIC = "ls_saveDynamic.do";

	public static final String SAVE_TAGS = "ls_saveTags.do";

	public static final String PIC_LIST = "ls_picList.do";

	public static final String UPLOAD_JK_PIC = "ls_uploadJkPic.do";

	public static final String ADD_PICTURE_TAGS = "ls_addPictrueTags.do";

	public static final String TO_PICTURE_MANAGE = "ls_toPictureManage.do";

	public static final String TO_FIND_PICTURE = "ls_toFindPicture.do";

	public static final String DELETE_PIC = "ls_deletePic.do";

	public static final String REMOVE_TAG_BG_ID = "ls_removeTagById2.do";

	public static final String UPLOAD_VIDEO_2 = "ls_uploadVideo2.do";
	
	/**
	 * These two are paths under album/teacher/ rather than .do requests. SINGLE_DYNAMIC_URL
	 * contains a '#', so anything appended after it becomes part of the fragment.
	 */
	public static final String HTML_JSON = "album/teacher/wekids-version.json";
	
	public static final String SINGLE_DYNAMIC_URL ="album/teacher/index.html#/singleDynamic";
	
	public static final String TO_UPDATE_TAG = "ls_toUpdateTag.do";// 修改时的tag
}
