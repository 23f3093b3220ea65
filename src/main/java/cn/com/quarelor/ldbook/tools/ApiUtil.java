/*
 * Holds the server endpoint URLs, each made by appending an action path to BASE_URL. The fields
 * are static and not final, and each derived URL is built once at class load, so reassigning
 * BASE_URL later leaves them unchanged.
 */
package cn.com.quarelor.ldbook.tools;

public class ApiUtil {
	public static String BASE_URL = "http://203.0.113.10:9687/trueNoticeManager/";
	public static String SCHEDULE_QUERY_URL = BASE_URL + "remind_querySchedule.do";
	public static String SCHEDULE_ADD_URL = BASE_URL + "remind_addJSchedule.do";
	public static String SCHEDULE_DELETE_URL = BASE_URL + "remind_deleteSchedule.do";
	public static String SCHEDULE_DATA_MONTH = BASE_URL + "remind_getScheduleByMonth.do";
	public static String SCHEDULE_DATA_DAY = BASE_URL + "remind_getScheduleByDay.do";
	public static String SCHEDULE_DATA_URL = BASE_URL + "remind_getJScheduleData.do";
}
