/*
 * Holds intent extra keys, result codes and three mutable static group names that any class can
 * read or overwrite; INTENT_CALL_TYPE has the same text as C.CALL_TYPE.
 */
package cn.com.quarelor.ldbook.util;

public class Contans {
    /**
     *  访问数据类型判断标识
     */
    public final static int CONTACT_IMPORT = 1; // 访问通讯录联系人

    public final static String CONTACT_TYPE =  "contact_type";
    
    /**
     * These three are plain, non-final statics: they start out null and hold whatever was written
     * last, process-wide.
     */
    public static String pgroupname;
    public static String psecgroupname;
    public static String pthridgroupname;
    public final static String HIDE_SEARCH_BAR =  "isHideSearchBar";

    public static final String INTENT_CALL_TYPE = "call_type";

    public static final String INTENT_MEDIA_DATA = "media_data";

    public static final String INTENT_NOTIF_DATA = "notif_data";
    
    public final static int MEDIA_ACCEPT = 1003; //音视频ACCEPT消息
    
    public final static int VIDEO_ACCEPT = 1002; //视频点击接受
    
    public final static String REJECT_MEDIA = "reject_data"; //拒绝音视频通话
    
    public final static int VIDEO_TRIM_REQUEST_CODE = 100;
}
