/*
 * Holds the app's shared constants: server addresses, relative request paths, format templates
 * with %s slots, broadcast and message keys, integer codes and local storage paths. Most fields
 * are plain literals. MY_BASE_URL, CHANGE_NAME, OA_PWD, OA_LOGIN, ATTACHMENTS_FILEPATH,
 * FROM_DEPART and FROM_CONTACTS are different: they are computed once, when the class initialises,
 * from the application object, the storage root, configuration values and string resources. So
 * those sources must be ready before any such field is first read, and later changes to them are
 * not seen. CONTACT_VERSION_OPERATE_TYPE is the one mutable field, shared across the process.
 */
package cn.com.quarelor.ldbook.util;

import android.os.Environment;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import java.io.File;

public class C {

    public static final String DEFAULT_CID = "1";
    // 是否在前台的标识
    public static final String CAN_CHANGE = "CAN_CHANGE";
    // 是否在登陆页面的标识
    public static final String LOGOUT_FLAG = "Login";

    /**
     * Contains the regular-expression metacharacters ^, * and $, so String.split needs
     * Pattern.quote to match it literally; MESSAGE_SPLIT below also contains $.
     */
    public static final String MSG_SPLIT = "#^&*!$$#";
    public static final String MESSAGE_SPLIT = "#!@$#";
    public static final String REPORT_EXCEPTION_URL = "http://service.example:26064/api/reportException";

    public static final String KEYWORD_REPLACE = "*";
    public static final String KEYWORD_UPDATE_TIME = "keyword_time";
    public static final String KEY_MODEL = "KEY_MODEL";

    // 我的密码
    public static final String MY_PWD = "CHANGE_ME_16BYTE";

    public static final String UPDATE_URL = "http://service.example:10001/static/update.xml";
    /**
     * Built at class initialisation from the value that Constant.getValue returns for "TrueIDS",
     * followed by a template with three %s slots: login name, old password and new password, in
     * that order.
     */
    public static final String OA_PWD = Constant.getValue("TrueIDS") + "user/modifyPwd?loginName=%s&oldPwd="
            + "%s&pwd=%s";

    // 新需求访问地址集合
    public static final String FIRST_LIST_URL = "yakxx_getYjyaLmy.do";
    /**
     * Nine list paths that line up index by index with DETAIL_URLS, each pair sharing the prefix
     * before the underscore (index 0 is yjgljg in both). Adding or removing an entry in one array
     * has to be mirrored in the other to keep that pairing.
     */
    public static final String[] LIST_URLS = new String[] {
            "yjgljg_getYjjgLmy.do",
            "emergencyPerson_getPersonLmy.do",
            "keyProtect_getKeyProtectionLmy.do",
            "keyDanger_getKeyDangerLmy.do",
            "expertGroup_getExpertGroupLmy.do",
            "expert_getExpertLmy.do",
            "rescueTeam_getRescueTeamLmy.do",
            "emergencySource_getEmergencySourceLmy.do",
            "shelter_getShelterLmy.do" };
    /**
     * For a public static final array only the reference is fixed, so any code can still overwrite
     * an element, and every reader sees the change.
     */
    public static final String[] DETAIL_URLS = new String[] {
            "yjgljg_toViewYjgljg.do",
            "emergencyPerson_toViewPerson.do",
            "keyProtect_toViewProtection.do",
            "keyDanger_toViewDanger.do",
            "expertGroup_toViewExpertGroup.do",
            "expert_toViewExpert.do",
            "rescueTeam_toViewRescueTeam.do",
            "emergencySource_toViewEmergencySource.do",
            "shelter_toViewShelter.do" };

    /**
     * These bases end in "/", so relative paths without a leading slash, such as FILE_REMOVE_URL,
     * can be appended directly.
     */
    public static final String FILE_BASE_URL = "http://service.example:26064/";
    public static final String NEW_BASE_URL = "http://service.example:3506/";
    public static final String NEW_APPLICATION_URL = "http://service.example:3506/";
    /**
     * Read once from MyApp.getInstance() when C initialises, so a base URL changed afterwards is
     * not picked up. Reading a plain literal such as DEFAULT_CID does not initialise C under
     * Java's rules, but reading this field does. CHANGE_NAME must stay below this line: static
     * fields initialise in textual order, and the qualified C.MY_BASE_URL would otherwise still be
     * null, giving "nullchange_name".
     */
    public static final String MY_BASE_URL = MyApp.getInstance().getHttpBaseUrl() + "api/";

    // 更新修改部门和姓名的地址
    public static final String CHANGE_NAME = C.MY_BASE_URL + "change_name";

    public static final String ATTACHMENTS_FILEPATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + File.separator
            + "tzyjt"
            + File.separator
            + "todoAttachments";
    public static final String HTTP_URL = "http://service.example:10001/";
    // 手持机WIFI下的通道地址
    public static final String VPN = "VPN";
    public static final String FEEDBACK_URL = "http://api.vendor.example:26065/api/feedback";
    /**
     * The "api/..." templates already start with api/, so they need a base that does not end in
     * api/; joined to MY_BASE_URL they would give api/api/.
     */
    public static final String VERSION_URL = "api/versionslist?uid=%s";
    public static final String CONTACT_DEPART_URL = "api/contact_depart?vid=%s&level=%s";
    public static final String CONTACT_DEPART_URL_4 = "api/emps?vid=%s&uid=%s&all=true";
    public static final String PersonsRequest = "api/userlist?vid=%s&cid=%s&version="
            + "%s&username=%s&password=%s&all=true";
    public static final String VERSION_UPDATE_URL = "api/contactslist?uid=%s&vid=%s&level=%s";
    public static final String PersonRequest = "api/findims?vid=%s";
    public static final String LOGIN_URL = "api/userlogin?username=%s&password=%s&cid=%s";
    public static final String NEW_LOGIN_URL = "api/userNewLogin?username=%s&password=%s&cid=%s";
    public static final String KEYWORD_URL = "api/keyword?vid=%s&utime=%s";
    public static final String CHANGE_PASS_URL = "api/editpswd";
    public static final String AVATAR_URL = "api/savephoto";

    public static final String FILE_REMOVE_URL = "file/file_remove?filepath=%s";
    public static final String GROUP_FILE_URL = "file/files?groupid=%s&time=%s";
    // 下载路径
    public static final String REQUEST_DOWNLOG_URL = "files_download?fid=%s&userid=%s";
    // 请求文件路径
    public static final String REQUEST_FILE_URL = "postdata/%s";
    // 删除文件地址
    public static final String REQUEST_DELETE_URL = "deletefile?fid=%s";

    /**
     * Ends in an open query parameter, so the value is concatenated on rather than passed through
     * a %s slot; DB_NUMURL and YB_NUMURL work the same way.
     */
    public static final String CHECKING_URL = "http://203.0.113.10:10006/api/customer/info?code=";

    public static final String DB_NUMURL = "http://203.0.113.11:9095/trueWorkFlow/mobile_getMobileCount.do?type=0&mobileNum=";
    public static final String YB_NUMURL = "http://203.0.113.11:9095/trueWorkFlow/mobile_getAllFileCount.do?mobileNum=";

    // 上传语音或者图片
    public static final String POST_RECORD_URL = "postdata?type=%s&other=%s";
    public static final String POST_IMG_URL = "postdata?type=%s";
    public static final String POST_FILE_URL = "postdata?type=%s&other=%s";
    public static final String POST_GROUP_FILE_NEW_URL = "uploadGroup";
    public static final String NEED_REPLACE_URL = "postdata";
    public static final String VIDEO_FINISH = "video_finish";
    // 视频聊天，对方已接受通知
    public static final String VIDEO_MSG = "video_msg";
    // 视频聊天，包含通知以及视频画面
    public static final String IM_CALL_MSG = "trueim_call_msg";
    public static final String TMP_USERS_REGISTER_URL = "http://service.example:26064/api/tmp_user";
    // 删除临时用户地址
    public static final String TMP_USERS_REMOVE = "http://service.example:26064/api/remove_tmpuser?userid=%s";
    public static final String PANORAMA_URL = "http://720yun.com/t/e1123q88muf?pano_id=934586";

    public static final String QUARELOR_MAIL = "http://mail.vendor.example";
    // IM新消息的通知
    public static final String IM_ONLINE_MSG = "im_online_msg";
    public static final String NOTICE_MSG = "im_notice_msg";
    // IM主页刷新
    public static final String REFERSH_MSG = "im_refersh_msg";
    // IM新消息
    public static final String RECEIVE_MSG = "im_receive_msg";
    // IM消息的发送
    public static final String SEND_MSG = "im_send_msg";
    // IM消息登录成功后续落地
    public static final String LOGIN_MSG = "LOGIN";
    // 消息不在线
    public static final String NEOFF = "NEOFF::";
    // 消息不在同一个线路上
    public static final String TOFF_MSG = "TOOFF::";
    // 所有消息
    public static final String ALLIF_MSG = "ALLIF::";
    // 设备编号
    public static final String DEVICE_ID = "device_id";
    // 终端类型
    public static final String CLIENT_ID = "client_id";
    // 操作CMD
    public static final String CMD = "cmd";
    public static final String MAC_ADDRESS = "mac_address";
    // 统一域名
    public static final String AD_ULR = "http://service.example:26064/api/adlist";
    public static final String LOGIN_YK_URL = "api/temp_user?method=apply&mac=%s";
    public static final String YK_VERIFICSTION_URL = "api/temp_user?method=check&uuid=%s&mac=%s";
    // 地图静态图
    public static final String URL_MAP_STATIC_IMG = "http://restapi.amap.com/v3/"
            + "staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=17&size=450*270";
    // 地图静态图采用默认大小
    public static final String URL_MAP_STATIC_IMG_SMALL = "http://restapi.amap.com/v3/"
            + "staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=14&size=360*195";
    /**
     * NAME_PREFERENCE and ICON_PREFERENCE hold the same text, so both name one preference store,
     * and keys written through either share one namespace.
     */
    public static final String NAME_PREFERENCE = "LOGIN_PREFERENCE";
    public static final String ICON_PREFERENCE = "LOGIN_PREFERENCE";
    // 呼叫类型区分
    public static final String CONNECT_CMD = "connect_cmd";
    public static final String CALL_TYPE = "call_type";
    // video 和 Audio 处理
    public static final int VIDEO = 0;
    /**
     * AUDIO is 1 and VIDEO is 0; SIP_CALL below is also 1, so these integers are unique only
     * within their own group. CALL_TYPE above has the same text as Contans.INTENT_CALL_TYPE, so
     * the two names refer to one key.
     */
    public static final int AUDIO = 1;

    public static final String RECEIVER_CALL = "android.SIP.INCOMING_CALL";
    // 定时更新的广播动作
    public static final String REPEAT_ACTION = "cn.com.quarelor.ldbook.update.alarm";

    /**
     * The codes from here down, together with NOTIFICATION (1001), are all different from one
     * another; a new code needs a value that is not already taken here or among the 100, 1002 and
     * 1003 in Contans.
     */
    public static final int CAMERA_WITH_DATA = 3023;
    public static final int PHOTO_PICKED_WITH_DATA = 3021;
    public static final int PHOTO_ONEPICKED_WITH_DATA = 3099;
    public static final int PHOTO_MULTIPICKED_WITH_DATA = 3040;
    public static final int PHOTO_DRAW = 3024;

    public static final int NOTIFICATION = 1001;
    public static final String NOTIFY_IMG = "notify_img";

    public static final int CHOOSE_PICTURE = 3046;
    public static final int CHOOSE_VIDEO = 3047;

    public static final int REFERSH_CURRENT_MSG = 3034;

    public static final int FILE_UPLOAD_DATA = 3025;
    public static final int IMAGE_CROP = 3026;
    public static final int PASSWORD_EDIT = 3027;
    // 附件类型
    public static final String TYPE_IMG = "image";
    public static final String TYPE_SOUND = "sound";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_STRING = "string";

    public static final int PAGE_ROWS = 8;
    public static final int PAGE_TOTAL = 8; // recent contact display count

    public static final int SYSTEM_PAGE_TOTAL = 15;
    public static final int CHANNEL_PAGE_TOTAL = 15;

    /**
     * The slot order is level then vid, the reverse of CONTACT_DEPART_URL, which takes vid then
     * level.
     */
    public static final String AUTHORITY_URL = "api/levelDetail?level=%s&vid=%s";
    // 紧急通道 - 创建通道
    public static final int CREATE_CHANNEL = 3028;
    // 紧急通道 - 显示通道信息
    public static final int CHANNEL_MUMBER = 3030;
    // 紧急通道 - 调用登陆页面
    public static final int TO_LOGIN = 3032;
    // 紧急通道 - 刷新聊天对象界面
    public static final int TO_CONTACT = 3033;
    // 视频会议 - 录制视频
    public static final int RECORD_VIDEO = 3035;
    // 视频会议 - 调用内部通讯人
    public static final int CREATE_MEETTING_EMPLOYEE = 3036;
    // 视频会议 - 调用外部通讯人
    public static final int CREATE_MEETTING_CONTACT = 3037;
    // 视频会议 - 添加附件
    public static final int FILE_UPLOAD_MEETING = 3038;
    // 呼吁和通知选人
    public static final int CHOOSE_PIDS = 3039;
    // 视频会议 - 创建会议
    public static final int CREATE_MEETING = 3041;
    // 呼吁和通知选人，回复@列表
    public static final int CHOOSE_AT_PERSONS = 3042;
    // 呼吁和通知选人，选择删人列表
    public static final int CHOOSE_DELETE_ITEMS = 3043;
    // 选择标签
    public static final int CHOOSE_LABEL_ITEMS = 3044;
    // 编辑标签
    public static final int EDIT_LABEL_ITEMS = 3045;
    // 客户定制版本需要更改此参数
    public static final String AREA_VERSION = "cn";

    public static final String head9Image = "api/groupIcon";

    /**
     * These notice addresses either end in an open userId= parameter or, for
     * NOTICE_DOTYDETAIL_SHXUAN, take three %s slots: user id, year and month.
     */
    public static final String NOTICE_DUTY_SH_XUAN = "http://192.168.5.33:8080/trueNoticeManager/duty_getTitle.do?userId=";
    public static final String NOTICE_DOTYDETAIL_SHXUAN = "http://192.168.5.33:8080/"
            + "trueNoticeManager/duty_getDutyListForApp.do?userId=%s&year=%s&month=%s";
    public static final String NOTICE_List_SH_XUAN = "http://203.0.113.30:9687/trueNoticeManager/"
            + "notice_getMobileNoticeList.do?userId=";
    public static final String NOTICE_UNREAD_SH_XUAN = "http://203.0.113.30:9687/"
            + "trueNoticeManager/notice_getUnreadNotice.do?userId=";
    /**
     * Six %s slots: id, sim, mac, username, password, cid. The trailing "%s" is joined on
     * separately but is still the sixth slot. REGISTER_URL_SH_XUAN takes the first four of these
     * in the same order.
     */
    public static final String LOGIN_URL_SH_XUAN = "api/idLogin"
            + "?id=%s&sim=%s&mac=%s&username=%s&password=%s&cid=" + "%s";
    // 注册上行身份信息
    public static final String REGISTER_URL_SH_XUAN = "api/idRegister?id=%s&sim=%s&mac=%s&username=%s";
    // 登陆前的核心信息交互验证返回用户名接口
    public static final String CHECK_URL_SH_XUAN = "http://service.example:26064/api/idCheck";
    public static final String TRAFFIC = "traffic";// 交通部分
    public static final String ZWTX = "zwtx";// 政务通讯
    /**
     * No slot: the concatenation fixes vid to 1, so the value is the finished path
     * api/resigning_list?vid=1.
     */
    public static final String DESERTJOB_URL = "api/resigning_list?vid="
            + "1";
    public static final String CHECK_URL = "http://service.example:26064/api/twlogin";
    public static final String NJ_TRAFFIC = "http://203.0.113.20:8989/njjtindex/static/";
    public static final String NJ_NJENVIRONMENTAL = "http://203.0.113.20:8989/njhbindex/";
    public static final String NJTX = "zwtx";
    public static final String XC_VIDEO = "http://203.0.113.10:10001/static/true.mp4";
    
    public static final String XM_TJFX = "http://203.0.113.40:8080/bpManage/"
            + "tjfx_appTjfx.do?empid={09A26CCC-0000-0000-5A43-A5A000000005}";
    
    public static final String PROJECT_CONTENT = "http://203.0.113.40:8080/bpManage"
    		+ "/xmgl_getAppList.do?empid={09A26CCC-0000-0000-5A43-A5A000000005}";
    
 
    public static final String MEETING_DOWNLOAD_URL = "http://service.example:26064/static/meeting_index.html";
    // 删除会议
    public static final String MEETING_DELETE_URL = "http://service.example:26064/api/delmeeting?meetingId=%s";
    public static final String MEETING_USERS_URL = "http://service.example:26064/api/meetingusers?meetingId=%s&cid=%s";
    public static final String PRESENTATION_APK_URL = "http://app.vendor.example/apk/wordpad/2.0.2/app.apk";

    // 南通政务
    public static final String NT_TRUEWORKFLOW = "http://203.0.113.11:1683/trueWorkFlow/products/showdemo/home.html";
    public static final String NT_CHILDLIB = "http://www.ntclib.org.cn/setsg/index.htm";
    public static final String ZWKJ_WEB = "http://www.vendor.example/";

    public static final long HEART_BEAT = 30000;

    public static final String YJT_BASE_URL = "http://203.0.113.12:2888/tzyj/";
    public static final String YJT_WORKFLOW_BASE_URL = "http://203.0.113.11:9095/trueWorkFlow/";

    public static final int SIP_CALL = 1;
    public static final int SIP_TAKE = 2;

    public static final int CONNECT_TIMEOUT = 5 * 1000;

    // 小米推送
    public static final String XIAOMI_APPID = "YOUR_XIAOMI_APP_ID";
    public static final String XIAOMI_APPKEY = "YOUR_XIAOMI_APP_KEY";

    /**
     * 通讯录、左边菜单、应用版本需要更新变量标记 0：都不更新 1：通讯录需要更新 2：左边菜单需要更新 3：应用版本需要更新 4：通讯录和左边菜单需要更新5：通讯录和应用版本需要更新
     */

    public static int CONTACT_VERSION_OPERATE_TYPE = 0;

    public enum TRANSFERTYPE {
        INIT_VALUE, DLG_SEND_FILE, DLG_RECV_FILE, DLG_SEND_VEDIO, DLG_RECV_VEDIO, DLG_SEND_AUDIO, DLG_RECV_AUDIO
    }

    public enum AVTYPE {
        AUDIO_RECVDATA, AUDIO_STOP, AUDIO_RECV, VIDEO_RECVDATA, VIDEO_STOP, VIDEO_RECV
    }

    // 工作-呼吁 点击通知呼吁的msg字段
    public static final String NOTICE_TAG = "$^$";
    public static final String NOTICE_TAG_SPLITE = "\\u0024\\u005E\\u0024";
    /**
     * Regex for the literal two-character separator "||"; unescaped, each | would mean
     * alternation.
     */
    public static final String TWO_SPLIT_LINE = "\\|\\|";
    /**
     *  OA常量信息
     */
    public static final String OA_LOGIN = Constant.getValue("API_TRUE_URL") + "user/loginOn?username=" +
            "%s&password=%s";
    /**
     * Resolved from string resources once, at class initialisation, in the locale active then,
     * with one "(%s)" slot appended; FROM_CONTACTS works the same way. OA_LOGIN above is built at
     * the same moment, from the API_TRUE_URL value plus slots for username and password.
     */
    public static final String FROM_DEPART = MyApp.getContext().
            getResources().getString(R.string.from_zzjg) + "(%s)";
	public static final String FROM_CONTACTS = MyApp.getContext().
            getResources().getString(R.string.from_contact) + "(%s)";

}
