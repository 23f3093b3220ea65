package cn.com.quarelor.ldbook.homepage;

import android.support.annotation.NonNull;

import cn.com.quarelor.ldbook.event.HomeNumEvent;
import cn.com.quarelor.ldbook.model.ModelEntity;
import cn.com.quarelor.oa.tools.ApiUtil;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDataHelper2 {

    @SuppressWarnings("unused")
    private static final String TAG = GroupDataHelper2.class.getSimpleName();

    private static ArrayList<GroupEntity2> sListGroup = new ArrayList<>();

    private static String[] arrKey = new String[] { "mainsite", "ptjobsite", "apps" };

    public static Map<String,String> sJsonKey2Key = new HashMap<>();
    public static Map<String,String> sJsonKey2Key2;

    static {
        sJsonKey2Key.put("mainsite","oaContent");
        sJsonKey2Key.put("ptjobsite","ptjobContent");
        sJsonKey2Key.put("apps","programContent");

        sJsonKey2Key2 = new HashMap<>();
        sJsonKey2Key2.put("oaContent", "oaType");
        sJsonKey2Key2.put("ptjobContent", "ptjobType");
        sJsonKey2Key2.put("programContent", "programType");
    }

    public static void clearData() {
        sListGroup = null;
        sListGroup = new ArrayList<>();
    }

    public static int getIndexByCount(int count){
        int index = 1;
        switch (count){
            case 8:
                index = 0;
                break;
            case 3:
                index = 2;
                break;
            default:
                break;
        }
        return index;
    }

    public static int getCountByIndex(int index){
        int count = 4;
        switch (index){
            case 0:
                count = 8;
                break;
            case 2:
                count = 3;
                break;
            default:
                break;
        }
        return count;
    }

    /**
     * 根据选择数据和布局类型重新设置 sListGroup
     */
    public static void initSelectGroup(Map<String,String[]> selected,Map<String,Integer> mapType){
        for (int i = 0; i < sListGroup.size(); i++) {
            GroupEntity2 groupEntity = sListGroup.get(i);
            String jsonKey = groupEntity.getKeyJson();

            groupEntity.setLayoutType(mapType.get(jsonKey));
            String[] arrSelect = selected.get(jsonKey);
            ArrayList<ModelEntity> listAll = groupEntity.getListAll();

            if (arrSelect.length == 0) {
                if (listAll.size() == 0) {
                    continue;
                }
                int max = groupEntity.getLayoutType();
                if (listAll.size() <= max) {
                    max = listAll.size();
                }
                arrSelect = new String[max];
                for (int j = 0; j < max; j++) {
                    arrSelect[j] = listAll.get(j).getId();
                }
            }

            ArrayList<ModelEntity> listSelected = new ArrayList<>();
            for (String anArrSelect : arrSelect) {
                for (ModelEntity entity : listAll) {
                    if (anArrSelect.equals(entity.getId())) {
                        listSelected.add(entity);
                    }
                }
            }
            groupEntity.setListSelected(listSelected);
        }
    }

    public static ArrayList<GroupEntity2> getGroupList() {
        return sListGroup;
    }

    /**
     * 解析所有数据
     */
    public static void parseAll(@NonNull JSONObject root) throws JSONException {
        clearData();
        Gson gson = new Gson();
        for (String jsonKey : arrKey) {
            if (jsonKey.equals("apps")) {
                String data = root.optString(jsonKey);
                if (data == null || "".equals(data)) {
                    continue;
                }
                parseAppData(data);
            } else {
                JSONObject jsonObj = root.optJSONObject(jsonKey);
                if (jsonObj == null || !jsonObj.getBoolean("success")) {
                    continue;
                }
                GroupEntity2 groupEntity = new GroupEntity2();
                groupEntity.setKeyJson(jsonKey);
                String siteId = jsonObj.optString("siteId");
                if (siteId != null) {
                    groupEntity.setSiteId(jsonObj.getString("siteId"));
                }
                groupEntity.setSiteName(jsonObj.getString("siteName"));

                JSONArray jsonArray = jsonObj.getJSONArray("columns");
                ApiUtil.getInstance().parseMainColumn1(jsonArray);
                ArrayList<ModelEntity> listChild = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    ModelEntity modelEntity = gson.fromJson(jsonArray.getString(i), ModelEntity.class);
                    if (siteId != null) {
                        modelEntity.setSiteId(groupEntity.getSiteId());
                    }
                    listChild.add(modelEntity);
                }
                groupEntity.setListAll(listChild);
                sListGroup.add(groupEntity);
            }
        }
    }

    /**
     * 解析分组和选择数据,使用后会调用 initSelectGroup 初始化 sListGroup 数据
     */
    public static void parseSelectData(@NonNull JSONObject rootObject) throws JSONException {
        Map<String,String[]> selected = new HashMap<>();
        Map<String,Integer> mapType = new HashMap<>();

        for (Map.Entry<String, String> entry : sJsonKey2Key.entrySet()) {

            String[] selectedArray = new String[0];
            selected.put(entry.getKey(), selectedArray);

            JSONArray jsonArray = rootObject.optJSONArray(entry.getValue());
            if (jsonArray != null) {
                selectedArray = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    // 对象格式的数据视为未选择
                    if(jsonArray.getString(i).startsWith("{\"id\":")){
                        selectedArray = new String[0];
                        selected.put(entry.getKey(), selectedArray);
                        break;
                    }
                    selectedArray[i] = jsonArray.getString(i);
                }
                selected.put(entry.getKey(), selectedArray);
            }

            String key2 = sJsonKey2Key2.get(entry.getValue());
            int type = rootObject.optInt(key2, 0);
            if(type == 0){
                type = 8;
            }
            mapType.put(entry.getKey(), type);
        }

        initSelectGroup(selected, mapType);
    }

    public static void parseUnreadData(@NonNull String root,boolean changeVpnStatus) throws JSONException {
        JSONObject rootObject = new JSONObject(root);
        int oa_num = 0;
        for (int i = 0; i < sListGroup.size(); i++) {
            GroupEntity2 groupEntity = sListGroup.get(i);
            JSONObject jsonObj = rootObject.optJSONObject(groupEntity.getKeyJson());
            if (jsonObj == null || !jsonObj.getBoolean("success")) {
                continue;
            }
            JSONArray jsonArray = jsonObj.getJSONArray("data");
            List<ModelEntity> listModel = groupEntity.getListAll();
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject itemObject = jsonArray.getJSONObject(j);
                listModel.get(j).setUnreadNum(itemObject.getInt("num"));
                oa_num += itemObject.getInt("num");
            }
        }
        EventBus.getDefault().post(new HomeNumEvent(oa_num,changeVpnStatus));
    }

    public static void parseAppData(@NonNull String root) throws JSONException {
        GroupEntity2 groupEntity = new GroupEntity2();
        groupEntity.setKeyJson("apps");
        groupEntity.setSiteName("其他");
        JSONArray jsonArray = new JSONArray(root);
        ArrayList<ModelEntity> listChild = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            ModelEntity modelEntity = new ModelEntity();
            modelEntity.setIcon(jsonObj.getString("imgUrl"));
            modelEntity.setId(jsonObj.getString("appId"));
            modelEntity.setActionurl(jsonObj.getString("androidUrl"));
            modelEntity.setColumnname(jsonObj.getString("name"));
            modelEntity.setSiteId(jsonObj.getString("appId"));
            modelEntity.setAppType(jsonObj.getInt("appType"));
            listChild.add(modelEntity);
        }
        groupEntity.setListAll(listChild);
        sListGroup.add(groupEntity);
    }

    /**
     * 获取上传用json数据
     */
    public static String getSelectedJsonData(List<ModelEntity> listSave) throws JSONException {
        JSONArray jsonRoot = new JSONArray();
        for (ModelEntity entity : listSave) {
            jsonRoot.put(entity.getId());
        }
        return jsonRoot.toString();
    }

    /**
     * 保存分组，返回其下标，未找到时返回 -1
     */
    public static int saveSelected(@NonNull GroupEntity2 group) {
        for (int i = 0; i < sListGroup.size(); i++) {
            GroupEntity2 temp = sListGroup.get(i);
            if (temp.getKeyJson().equals(group.getKeyJson())) {
                sListGroup.set(i, group);
                return i;
            }
        }
        return -1;
    }

    public static GroupEntity2 getGroupEntityByKey(String jsonKey) {
        GroupEntity2 groupEntity;
        for (int i = 0; i < sListGroup.size(); i++) {
            groupEntity = sListGroup.get(i);
            if (groupEntity.getKeyJson().equals(jsonKey)) {
                return groupEntity;
            }
        }
        return null;
    }
}
