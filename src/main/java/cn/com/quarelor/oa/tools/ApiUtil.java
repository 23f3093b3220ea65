/*
 * Turns a server JSON payload into menu lists and a map of per-module base addresses, then builds
 * service URLs by appending fixed endpoint paths to those bases. One lazily created instance holds
 * the address map and four menu lists. init fills them from the "columns", "tags" and "apps"
 * arrays, and the URL getters read either the map, keyed by a menu pid written as a decimal
 * string, or the base addresses from Constant. Getters that read the map need parseMainColumn or
 * parseMainColumn1 to have run first; otherwise the lookup is null and string concatenation puts
 * the text "null" at the start of the URL. Many URLs carry %s placeholders for the caller to fill.
 */
package cn.com.quarelor.oa.tools;

import android.text.TextUtils;
import android.util.Log;

import cn.com.quarelor.oa.models.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtil {
    /**
     * Menu ids. The URL getters below look up itemApi with String.valueOf of number literals, and
     * several of those literals (1, 2, 5, 6, 7, 8, 61, 91) equal values declared here.
     */
    public static final int FILE_MENU = 45;
    public static final int WCPH_MENU = 42;
    public static final int FXTJ_MENU = 41;
    public static final int MEETING_MENU = 44;
    public static final int RWJB_CONSTANT = 26;
    public static final int RWLR = 90;//任务拦人
    public static final int BGYP_CONSTANT = 25;
    public static final int BGYP_CONSTANT_JSJ = 89;
    public static final int BWSQ_CONSTANT = 19;
    public static final int BWDJ_CONSTANT = 18;
    public static final int GWJD_CONSTANT = 88;
    public static final int YGCC_CONSTANT = 87;
    public static final int LDDJ_CONSTANT = 86;
    public static final int SXFQ_CONSTANT = 40;
    public static final int WORKPLAN_CONSTANT = 13;
    public static final int ZDGZ_CONSTANT = 17;
    public static final int SXHB_CONSTANT = 28;
    public static final int DZJC_CONSTANT = 30;
    public static final int YCC_CONSTANT = 8;
    public static final int ZCGL_CONSTANT = 24;
    public static final int JDGL_CONSTANT = 23;
    public static final int PSFK_CONSTANT = 10;
    public static final int GPSKQ_CONSTANT = 11;
    public static final int QJSQ_CONSTANT = 14;
    public static final int QJGL_CONSTANT = 21;
    public static final int CLGL_CONSTANT = 22;
    public static final int RWZX_CONSTANT = 1;
    public static final int RWZX_KQDK = 43;
    public static final int TZGG_CONSTANT = 2;
    public static final int NBYJ_CONSTANT = 3;
    public static final int ZWDB_CONSTANT = 4;
    public static final int GZRZ_CONSTANT = 5;
    public static final int RCGL_CONSTANT = 6;
    public static final int TXL_CONSTANT = 7;
    public static final int HYGL_CONSTANT = 9;
    public static final int QUITAPP_CONSTANT = 12;
    public static final int WJK = 91;

    public static final int GZRJ_OLD = 61;
    public static final int GZAP_CONSTANT = 57;
    public static final int XXZL_CONSTANT = 56;
    public static final int LSGW_CONSTANT = 58;
    public static final int GZZD = 62;
    public static final int GSDT = 63;
    public static final int GLOBAL_SCHEDULE = 55;
    public static final int TO_MEET = 46;
    public static final int RWGL_MENU = 46;

    //内部邮件
    public static final int INNER_MAIL = 48;

    /**
     * Created on the first getInstance call and kept for the life of the process, so parsed lists
     * and addresses persist between screens.
     */
    private static ApiUtil instance;
    /**
     * 模块接口地址集合
     */
    private Map<String, String> itemApi;
    /**
     * 我的工作界面移动应用列表
     */
    private List<MenuItem> beginColumn;
    /**
     * Filled only by parseAppColumn, which clears it first, so it always reflects the most recent
     * "apps" array.
     */
    private List<MenuItem> appColumn;
    /**
     * 我的工作界面功能按钮
     */
    private List<MenuItem> mainColumn;

    /**
     * Filled from the "tags" array by parseSubTaskColumn, in the order the array gives.
     */
    private List<MenuItem> subTaskColumn;

    public static ApiUtil getInstance() {
        if (null == instance) {
            instance = new ApiUtil();
        }
        return instance;
    }

    /**
     * Every collection starts empty, so the getters never return null even before any parse.
     */
    private ApiUtil() {
        itemApi = new HashMap<String, String>();
        mainColumn = new ArrayList<MenuItem>();
        subTaskColumn = new ArrayList<MenuItem>();
        beginColumn = new ArrayList<MenuItem>();
        appColumn = new ArrayList<MenuItem>();
    }

    /**
     * Returns the live field rather than a copy, so a later parse clears and refills the same list
     * that callers already hold.
     */
    public List<MenuItem> getMainColumn() {
        return mainColumn;
    }

    public List<MenuItem> getAppColumn() {
        return appColumn;
    }

    /**
     * Two methods write this list, initBeginColumn and parseMainColumn. Each clears it first, so
     * whichever runs last decides its contents.
     */
    public List<MenuItem> getBeginColumn() {
        return beginColumn;
    }

    /**
     * Runs the three parsers in order and logs any failure. If "columns" is missing, the
     * "tags" and "apps" arrays are never read. A parser that throws partway leaves its list
     * cleared and only partly filled.
     */
    public void init(JSONObject jsonObject) {
        try {
            // Order matters here. parseMainColumn clears beginColumn, so any entries from an
            // earlier initBeginColumn call are lost.
            parseMainColumn(jsonObject.getJSONArray("columns"));
            parseSubTaskColumn(jsonObject.getJSONArray("tags"));
            parseAppColumn(jsonObject.getJSONArray("apps"));
        } catch (Exception e) {
            Log.e("ApiUtil", "parse menu failed", e);
        }
    }

    /**
     * Refreshes only appColumn; the address map and the other lists keep their current contents.
     */
    public void initApp(JSONObject jsonObject) {
        try {
            parseAppColumn(jsonObject.getJSONArray("apps"));
        } catch (Exception e) {
            Log.e("ApiUtil", "parse apps failed", e);
        }
    }

    /**
     * Each element needs icon, link, sort, title and type; a missing key makes getString or getInt
     * throw JSONException out to the caller after the clear, leaving the list partly filled.
     */
    public void initBeginColumn(JSONArray array) throws JSONException {
        beginColumn.clear();
        for (int i = 0; i < array.length(); i++) {
            MenuItem menuItem = new MenuItem();
            JSONObject itemObj = array.getJSONObject(i);
            menuItem.setIcon(itemObj.getString("icon"));
            // Every entry built here gets the fixed id "0", unlike the "8888" that parseMainColumn
            // gives hidden columns.
            menuItem.setId("0");
            menuItem.setLinkUrl(itemObj.getString("link"));
            menuItem.setIndex(itemObj.getInt("sort"));
            menuItem.setTitle(itemObj.getString("title"));
            menuItem.setBeginType(itemObj.getString("type"));
            beginColumn.add(menuItem);
        }
    }

    /**
     * 解析主菜单
     */
    private void parseMainColumn(JSONArray jsonArray) throws JSONException {

        // Only the two lists are cleared. itemApi is not, so pids from an earlier payload keep
        // their addresses unless this payload overwrites them.
        mainColumn.clear();
        beginColumn.clear();

        String name = Constant.APP();

        for (int i = 0; i < jsonArray.length(); i++) {
            MenuItem menuItem = new MenuItem();
            JSONObject itemObj = jsonArray.getJSONObject(i);
            String linkUrl = itemObj.getString("actionurl");
            if (!TextUtils.isEmpty(linkUrl) && linkUrl.length() < 30
                    && linkUrl.contains("http")) {
                itemApi.put(itemObj.getString("pid"), linkUrl + "/functions/");
            } else if (name.contains("中威") && itemObj.getString("pid").equals(1)) {
                itemApi.put(itemObj.getString("pid"),
                        linkUrl.substring(0, linkUrl.indexOf("/functions/") + "/functions/".length()));
            } else {
                itemApi.put(itemObj.getString("pid"), linkUrl);
            }
            // A missing or non-numeric "index" falls back to 100 instead of aborting the whole
            // parse.
            try {
                menuItem.setIndex(itemObj.getInt("index"));
            } catch (Exception e) {
                menuItem.setIndex(100);
            }
            boolean isNull;
            String pid = itemObj.getString("pid");
            menuItem.setTypeId(pid);
            String id = itemObj.getString("id");
            menuItem.setId(id);
            // isNull is true both for an absent key and for a JSON null, and in either case the
            // title stays unset; the icon check below works the same way.
            isNull = itemObj.isNull("columnname");
            if (!isNull) {
                menuItem.setTitle(itemObj.getString("columnname"));
            }
            isNull = itemObj.isNull("icon_yuan");
            if (!isNull) {
                String iconUrl = itemObj.getString("icon_yuan");
                menuItem.setIcon(iconUrl);
            }
            menuItem.setLinkUrl(linkUrl);
            // 控制栏目隐藏显示
            if (itemObj.has("isShow")) {
                if ("0".equals(itemObj.getString("isShow"))) {
                    menuItem.setId("8888");
                    beginColumn.add(menuItem);
                    continue;
                } else if ("2".equals(itemObj.getString("isShow"))) {
                    continue;
                }

            }
            mainColumn.add(menuItem);
        }


        if (name.contains("中威")) {
            itemApi.put(String.valueOf(1), itemApi.get(String.valueOf(1)));
        } else {
            // When pid "1" has no usable address (absent or empty), it borrows pid "2"'s, so
            // getters keyed on 1 still get a base.
            if (TextUtils.isEmpty(itemApi.get(String.valueOf(1)))) {
                itemApi.put(String.valueOf(1), itemApi.get(String.valueOf(2)));
            }
        }
        // A non-empty address under pid "91" replaces the one under "8", so the file getters keyed
        // on 8 (FILES_URL and the like) then use it.
        String workflow = itemApi.get(String.valueOf(91));
        if (!TextUtils.isEmpty(workflow)) {
            itemApi.put(String.valueOf(8), itemApi.get(String.valueOf(91)));
        }
    }


    /**
     * 解析主菜单
     */
    public void parseMainColumn1(JSONArray jsonArray) throws JSONException {

        // Updates itemApi only, with links stored exactly as given: no "/functions/" is appended
        // and no list is touched. The fallbacks after the loop match parseMainColumn.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemObj = jsonArray.getJSONObject(i);
            String linkUrl = itemObj.getString("actionurl");
            itemApi.put(itemObj.getString("pid"), linkUrl);
        }

        if (TextUtils.isEmpty(itemApi.get(String.valueOf(1)))) {
            itemApi.put(String.valueOf(1), itemApi.get(String.valueOf(2)));
        }

        String workflow = itemApi.get(String.valueOf(91));
        if (!TextUtils.isEmpty(workflow)) {
            itemApi.put(String.valueOf(8), itemApi.get(String.valueOf(91)));
        }
    }


    /**
     * 解析移动应用集合
     */
    public void parseAppColumn(JSONArray appList) throws JSONException {
        // Each element needs imgUrl and name; getString throws JSONException when either is
        // absent, leaving the list partly rebuilt.
        appColumn.clear();
        int length = appList.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = appList.getJSONObject(i);
            String imgUrl = item.getString("imgUrl");
            if (!TextUtils.isEmpty(imgUrl)) {
                imgUrl = imgUrl.replaceAll("\\\\", "");
            }
            MenuItem menuItem = new MenuItem();
            menuItem.setIcon(imgUrl);
            // The position is the item's index in the server array, kept regardless of any later
            // reordering.
            menuItem.setPosition(i);
            menuItem.setBeginType("0");
            menuItem.setTitle(item.getString("name"));

            String appId;

            // A missing or null appId gets a generated id from the array index. For example, the
            // third app becomes "quarelor2". Ids are unique within one parse only if server ids
            // never take that form.
            if (item.isNull("appId")) {
                appId = "quarelor" + String.valueOf(i);
            } else {
                appId = item.getString("appId");
            }
            menuItem.setId(appId);
            // Every app entry gets the same type 2, drawable 0 and begin type "0", set above.
            menuItem.setType(2);
            menuItem.setDrawable(0);
            appColumn.add(menuItem);
        }
    }

    public List<MenuItem> getSubTaskColumn() {
        return subTaskColumn;
    }

    /**
     * 任务中心tag标签
     */
    public void parseSubTaskColumn(JSONArray jsonArray) throws JSONException {
        // Each tag needs name, actionurl and a numeric index; getInt throws JSONException if index
        // is absent or not a number.
        subTaskColumn.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemObj = jsonArray.getJSONObject(i);
            MenuItem menuItem = new MenuItem();
            menuItem.setTitle(itemObj.getString("name"));
            menuItem.setLinkUrl(itemObj.getString("actionurl"));
            menuItem.setIndex(itemObj.getInt("index"));
            subTaskColumn.add(menuItem);
        }
    }

    /**
     * 任务中心子栏目地址
     */
    public String TASK_CENTER_COLUMN_URL() {
        // Built from Constant.FUNCTION_URL rather than itemApi, so it does not depend on the menu
        // having been parsed.
        return Constant.FUNCTION_URL()
                + "settings_secondColumn.do?columnId=10000001";
    }

    /**
     * 任务中心子栏目数量地址
     */
    public String TASK_CENTER_COLUMN_NUM() {
        // Two placeholders, filled in order: type, then userId.
        return Constant.WORKFLOW_URL()
                + "table_getItemsCountOfMoblie.do?type=%s&userId=%s";
    }

    /**
     * Same address as TO_FAV_URL; cancelFav likewise matches TO_UNFAV_URL.
     */
    public String toFav() {
        return Constant.WORKFLOW_URL() + "table_addFavouriteOfMobile.do";
    }

    public String cancelFav() {
        return Constant.WORKFLOW_URL() + "table_deletefavouriteOfMobile.do";
    }

    public String DOWNLOAD_DATA_URL() {
        return Constant.WORKFLOW_URL() + "table_getAllTrueJson.do";
    }

    public String DOWNLOAD_DATA_URL_NEW() {
        // The single placeholder takes the receiveId.
        return Constant.WORKFLOW_URL()
                + "table_getTrueJsonOfMobile.do?receiveId=%s";
    }

    /**
     * Same endpoint as SAVE_ELEMENT_URL.
     */
    public String DOWNLOAD_TRUE_URL() {
        return Constant.WORKFLOW_URL()
                + "table_saveElementAndSendNextForMobile.do";
    }

    public String ELIGIBLE_NODE_URL() {
        return Constant.WORKFLOW_URL() + "table_getEligibleNode.do";
    }

    public String ATTACHMENT_SERVER() {
        return Constant.WORKFLOW_URL() + "/table_getAttForMobile.do";
    }

    public String TO_FAV_URL() {
        return Constant.WORKFLOW_URL() + "table_addFavouriteOfMobile.do";
    }

    public String TO_UNFAV_URL() {
        return Constant.WORKFLOW_URL() + "table_deletefavouriteOfMobile.do";
    }

    public String PERSON_COMMENT_DATA_URL() {
        return Constant.WORKFLOW_URL()
                + "personComment_getPersonComment.do";
    }

    public String DEPARTMENT_URL() {
        // Four placeholders, in order: nodeId, routType, userId, siteId.
        return Constant.WORKFLOW_URL()
                + "table_toAndroidDepartmentJsp.do?nodeId=%s&routType=%s&userId=%s&siteId=%s";
    }

    public String ARRANGE_LIST_URL() {
        // Based on pid "2"'s address, which parseMainColumn may itself have copied to pid "1".
        return itemApi.get(String.valueOf(2))
                + "manage/mobile_getNoticesList.do";
    }

    /**
     * 收回接口
     */
    public String GETBACK_URL() {
        return Constant.WORKFLOW_URL() + "table_receiveLowerByMobile.do";
    }

    /**
     * 获取待办数量
     */
    public String getTaskCount() {
        // Three placeholders: type, userId, siteId. getTaskCount1 hits the same endpoint without a
        // query string, so its parameters must be sent another way.
        return Constant.WORKFLOW_URL()
                + "table_getTodoCountOfMobile.do?type=%s&userId=%s&siteId=%s";
    }

    /**
     * 获取待办类型
     */
    public String getTaskType() {
        return Constant.WORKFLOW_URL() + "item_getItemList4Mobile.do?siteId=%s";
    }

    /**
     * 获取待办数量
     */
    public String getTaskCount1() {
        return Constant.WORKFLOW_URL() + "table_getTodoCountOfMobile.do";
    }

    /**
     * 获取待办列表
     */
    public String getMainTodoList() {
        return Constant.WORKFLOW_URL() + "table_getTodoListOfMobile.do";
    }

    /**
     * 获取子流程首个节点
     */
    public String SAVE_FIRST_CHILD_ELEMENT_URL() {
        return Constant.WORKFLOW_URL() + "table_getChildFirstOfMoblie.do";
    }

    /**
     * 办结地址
     */
    public String END_ELEMENT_URL() {
        return Constant.WORKFLOW_URL() + "table_endForMobile.do";
    }

    /**
     * 点击转换pdf
     */
    public String TODO_URL() {
        // Ends with "pdfPath=", so the caller appends the path value directly.
        return Constant.WORKFLOW_URL() + "table_getPdfForMobile.do?pdfPath=";
    }

    /**
     * 保存处理地址
     */
    public String SAVE_ELEMENT_URL() {
        return Constant.WORKFLOW_URL()
                + "table_saveElementAndSendNextForMobile.do";
    }


    /**
     * 保存附属任务处理地址
     */
    public String EXTEND_SAVE_ELEMENT_URL() {
        return Constant.WORKFLOW_URL()
                + "table_saveForChildMoblie.do";
    }

    /**
     * 附属任务办结地址
     */
    public String EXTEND_END_ELEMENT_URL() {
        return Constant.WORKFLOW_URL() + "table_endForChildMobile.do";
    }

    public String requestMeeting() {
        // The userId placeholder is filled by the caller, and the fixed itemId selects which
        // workflow form the first step is fetched for; the three request methods below follow the
        // same pattern with different itemIds.
        return Constant.WORKFLOW_URL()
                + "table_getFirstOfMoblie.do?userId=%s"
                + "&itemId=2EA28CF8-5A03-4FF3-A471-040705452A6F&jsonType=new";
    }

    public String requestCar() {
        return Constant.WORKFLOW_URL()
                + "table_getFirstOfMoblie.do?userId=%s"
                + "&itemId=10B9A101-B0F0-4D38-9515-FCA9FAC26C55&jsonType=new";
    }

    public String requestWork() {
        return Constant.WORKFLOW_URL()
                + "table_getFirstOfMoblie.do?userId=%s"
                + "&itemId=E5D24935-2458-4E14-A09E-70B8B4D3B75C&jsonType=new";
    }

    public String requestHoliday() {
        return Constant.WORKFLOW_URL()
                + "table_getFirstOfMoblie.do?userId=%s"
                + "&itemId=A1F9962A-6CE1-4D5B-A4CF-D86157289121&jsonType=new";
    }

    public String requestHandler() {

        // Unlike the request methods above, it has no userId placeholder and asks with needFj=0.
        return Constant.WORKFLOW_URL()
                + "table_getFirstOfMoblie.do?itemId=BC67FAD1-8BB5-4187-8ADA-F012E62B5D1D&needFj=0";

    }

    /**
     * 自建联系人通讯录地址
     */
    public String SELF_CONTACT_URL() {
        // Both contact getters use pid "7"'s address. The personal one takes a userId placeholder,
        // while the department one takes no query at all.
        return itemApi.get(String.valueOf(7))
                + "employeeJson_searchForPersonal.do?userId=%s";
    }

    /**
     * 部门通讯录地址
     */
    public String DEPART_CONTACT_URL() {
        return itemApi.get(String.valueOf(7))
                + "employeeJson_searchForDepartment4New.do";
    }

    /**
     * 获取共享文件数量
     */
    public final String FILES_NUM_URL() {
        // Uses Constant.FUNCTION_URL, whereas the other file-cabinet getters use pid "8", which
        // may have been replaced by pid "91"'s address.
        return Constant.FUNCTION_URL()
                + "fileForJson_getShareFileNumber.do";
    }

    /**
     * 文件柜地址
     */
    public String FILES_URL() {
        // The four file-cabinet getters share pid "8"'s base and differ only in the endpoint name.
        return itemApi.get(String.valueOf(8))
                + "fileForJson_getFileFolder.do";
    }

    /**
     * 最近文件地址
     */
    public String FILES_LAST_URL() {
        return itemApi.get(String.valueOf(8))
                + "fileForJson_getNewFileNum.do";
    }

    /**
     * 文件柜下载地址
     */
    public String FILE_DOWNLOAD_URL() {
        return itemApi.get(String.valueOf(8))
                + "fileForJson_downLoad.do";
    }

    /**
     * 文件柜搜索地址
     */
    public String FILE_SEARCH_URL() {
        return itemApi.get(String.valueOf(8))
                + "fileForJson_getFileList.do";
    }

    /**
     * 通知公告地址
     */
    public String NOTIFY_LIST_URL() {
        // A NOTICE value of 0 selects the mobile_ endpoint; any other value selects the ns_
        // endpoint. NOTIFY_LIST_SEARCH_URL and NOTIFY_DETAIL_URL switch the same way.
        int type = Constant.getValue("NOTICE", 1);
        if (type == 0) {
            return Constant.FUNCTION_URL()
                    + "manage/mobile_getNoticeList.do";
        } else {
            return Constant.FUNCTION_URL()
                    + "manage/ns_getNoticeListForMobile.do";
        }

    }

    /**
     * 通知公告 未读列表
     */
    public String NOTIFY_LIST_UN_READ_URL() {
        // Unlike the list and detail getters, which use Constant.FUNCTION_URL, this one and the
        // search getter are based on pid "2".
        return itemApi.get(String.valueOf(2))
                + "manage/mobile_getNotReadNoticeList.do";
    }

    /**
     * 通知公告 检索地址
     */
    public String NOTIFY_LIST_SEARCH_URL() {
        int type = Constant.getValue("NOTICE", 1);
        if (type == 0) {
            return itemApi.get(String.valueOf(2))
                    + "manage/mobile_queryNotice.do";
        } else {
            return itemApi.get(String.valueOf(2))
                    + "manage/ns_getNoticeListForMobile.do";
        }

    }

    public String diaryEditUrl() {
        // The four diary page getters share pid "2"'s base; each takes one placeholder, either a
        // userId or a diary id.
        return itemApi.get(String.valueOf(2))
                + "mobile_toAddWorkDiary4Mobile.do" + "?userId=%s";
    }

    public String diaryDetailUrl() {
        return itemApi.get(String.valueOf(2))
                + "mobile_readWorkDiary.do" + "?id=%s";
    }

    public String diaryWorkEditUrl() {
        return itemApi.get(String.valueOf(2))
                + "mobile_toEditWorkDiary4Mobile.do" + "?id=%s";
    }

    public String diaryOtherUrl() {
        return itemApi.get(String.valueOf(2))
                + "mobile_getEmpByLeaderId.do" + "?userId=%s";
    }

    /**
     * 通知公告 获取通知详情
     */
    public String NOTIFY_DETAIL_URL() {
        int type = Constant.getValue("NOTICE", 1);
        if (type == 0) {
            return Constant.FUNCTION_URL()
                    + "manage/mobile_getOneNoticetoRead.do";
        } else {
            return Constant.FUNCTION_URL()
                    + "manage/ns_getOneNoticetoRead.do";
        }
    }

    /**
     * 日程管理 主页数据地址
     */
    public String SCHEDULE_DATA_URL() {
        // All schedule getters share pid "6"'s base and differ only in the endpoint.
        return itemApi.get(String.valueOf(6))
                + "remind_getJScheduleData.do";
    }

    /**
     * 修改日程事件状态
     */
    public String SCHEDULE_STATE_URL() {
        return itemApi.get(String.valueOf(6))
                + "remind_updateScheduleState.do";
    }

    /**
     * 添加日程事件
     */
    public String SCHEDULE_ADD_URL() {
        return itemApi.get(String.valueOf(6))
                + "remind_addJSchedule.do";
    }

    /**
     * 查看日程事件
     */
    public String SCHEDULE_QUERY_URL() {
        return itemApi.get(String.valueOf(6))
                + "remind_querySchedule.do";
    }

    /**
     * 日程列表
     */
    public String SCHEDULE_LIST_URL() {
        return itemApi.get(String.valueOf(6))
                + "remind_getScheduleList.do";
    }

    /**
     * 日程选择人员树
     */
    public String SCHEDULE_PERSON_TREE_URL() {
        // The placeholder fills the lowercase "userid" parameter.
        return itemApi.get(String.valueOf(6))
                + "settings_makeTreejump.do?userid=%s";
    }

    /**
     * 删除日程
     */
    public String SCHEDULE_DELETE_URL() {
        return itemApi.get(String.valueOf(6))
                + "remind_deleteSchedule.do";
    }

    public String SCHEDULE_DATA_MONTH() {
        return itemApi.get(String.valueOf(6))
                + "remind_getScheduleByMonth.do";
    }

    public String SCHEDULE_DATA_DAY() {
        return itemApi.get(String.valueOf(6))
                + "remind_getScheduleByDay.do";
    }

    /**
     * 获取个人工作日志
     */
    public String DIARY_LIST() {
        // These three use pid "5"'s base, while the DIARY_MY_ getters below call endpoints of the
        // same names on pid "61"'s base.
        return itemApi.get(String.valueOf(5))
                + "mobile_getWorkLogByUserId.do";
    }

    /**
     * 获取他人工作日志
     */
    public String DIARY_OTHER_LIST() {
        return itemApi.get(String.valueOf(5))
                + "mobile_getOtherWorkDiary.do";
    }

    /**
     * 日志检索
     */
    public String DIARY_SEARCH() {
        return itemApi.get(String.valueOf(5))
                + "mobile_searchWorkLog.do";
    }

    /**
     * 个人工作日志列表
     */
    public String DIARY_MY_LIST() {
        // All getters keyed on pid "61" return URLs starting with "null" when the menu payload had
        // no column with that pid.
        return itemApi.get(String.valueOf(61)) + "mobile_getWorkLogByUserId.do";
    }


    /**
     * 个人工作日志检索功能
     */
    public String DIARY_MY_SEARCH() {
        return itemApi.get(String.valueOf(61)) + "mobile_searchWorkLog.do";
    }


    /**
     * 发布个人工作日志
     */
    public String DIARY_ADD() {
        return itemApi.get(String.valueOf(61)) + "mobile_addWorkLogByUserId.do";
    }


    /**
     * 删除个人工作日志
     */
    public String DIARY_DELETE() {
        return itemApi.get(String.valueOf(61)) + "mobile_deleteWorkLogById.do";
    }


    /**
     * 个人日志查看评论
     */
    public String DIARY_COMMENT() {
        return itemApi.get(String.valueOf(61)) + "mobile_getCriticismForWorkLog.do";
    }

    public String DIARY_WORK_LIST() {
        return itemApi.get(String.valueOf(61)) + "mobile_getWorkLog.do";
    }


    public String DIARY_COMMENT_WORK() {
        return itemApi.get(String.valueOf(61)) + "mobile_addCriticismForWorkLog.do";
    }


    public String HANDLE_FORWARD_URL() {
        return Constant.WORKFLOW_URL()
                + "table_getPdfPathForChatMobile.do";
    }

    public String READ_FILE_URL() {
        return Constant.WORKFLOW_URL()
                + "table_removeToReadDofile.do";
    }

    public String UPLOAD_MEDIA() {
        return Constant.WORKFLOW_URL() + "attachment_uploadFile4M.do";
    }

    public String HAD_RECV_URL() {
        // The placeholder takes the userId.
        return Constant.WORKFLOW_URL() + "table_isToRecDoc.do?userId=%s";
    }

    public String TASK_RECV_URL() {
        return Constant.WORKFLOW_URL() + "toRecDoc_updateToRecDocOfMobile.do";
    }

    public String RECV_TO_DO_URL() {
        return Constant.WORKFLOW_URL() + "table_innerPendingOfMobile.do";
    }

    public String RECV_DETAIL_URL() {
        // The placeholder takes the recId.
        return Constant.WORKFLOW_URL() + "toRecDoc_getAllTrueJson.do?recId=%s";
    }

    public String TASK_REISSUE_URL() {
        return Constant.WORKFLOW_URL() + "tableExtend_doReissue.do";
    }

    public String TASK_FOLLOW_URL() {
        // Three placeholders, in order: instanceId, userId, type.
        return Constant.WORKFLOW_URL()
                + "tableExtend_followShip.do?instanceId=%s&userId=%s&type=%s";
    }

    public String HANDLE_MAIL_FORWARD_URL() {
        return Constant.WORKFLOW_URL()
                + "table_getPdfPathForMailMobile.do";
    }

    public String getMediaUrl() {
        // The placeholder is the file name that comes before the ".media" suffix.
        return Constant.WORKFLOW_URL()
                + "form/html/workflow/mobile/commentAtt/%s.media";
    }

    public String RECYCLE_TASK_URL() {
        // Four placeholders, in order: instanceId, stepIndex, userId, siteId.
        return Constant.WORKFLOW_URL()
                + "table_recycleTask.do?instanceId=%s&stepIndex=%s&userId=%s&siteId=%s";
    }

    public String BATCH_URL() {
        return Constant.WORKFLOW_URL() + "tableExtend_doSendAgain.do";
    }

    public String BACK_URL() {
        return Constant.WORKFLOW_URL() + "table_doSendBack.do";
    }

    /**
     * 获取自动操作的界面
     */
    public String AUTO_OPERATE_URL() {
        return Constant.WORKFLOW_URL() + "tableExtend_getAutoJson.do";
    }

    public String AUTO_OPERATE_URL2() {
        // Builds on Constant.WORKFLOW_URL like the other workflow getters, but points at the
        // save-only list endpoint rather than the auto-operation one.
        return Constant.WORKFLOW_URL() + "table_onlySave4List.do";
    }


}
