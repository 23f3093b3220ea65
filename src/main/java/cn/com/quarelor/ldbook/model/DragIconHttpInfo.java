/*
 * Keeps a local SQLite table of icons built from a server JSON array. It reads through
 * ActiveAndroid selects and writes through direct SQLiteDatabase calls on the same table.
 * batchJson replaces every row in one transaction: it numbers rows by their array index into
 * position and marks each with type "0" and isswtich "0". Readers select type "0" rows;
 * getAllSwitch also filters on isswtich "0" and sorts by position. updateContent, updateSwitch and
 * updateType each rewrite one column on the rows whose pid matches. The raw calls use string
 * column names, so they must match the @Column names.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.event.ApplicationEvent;
import cn.com.quarelor.ldbook.tools.Logger;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "drgiconhttp")
public class DragIconHttpInfo extends Model {

    public final static int CATEGORY_EXPAND = 100;
    public final static int CATEGORY_ONLY = 300;

    /**
     * Row key for every update and lookup; batchJson fills it from appId, or from a generated name
     * when appId is empty.
     */
    @Column(name = "pid")
    private String pid;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResIconId() {
        return resIconId;
    }

    public void setResIconId(String resIconId) {
        this.resIconId = resIconId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getIosUrl() {
        return iosUrl;
    }

    public void setIosUrl(String iosUrl) {
        this.iosUrl = iosUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    @Column(name = "name")
    private String name;

    @Column(name = "resiconid")
    private String resIconId;

    @Column(name = "downloadurl")
    private String downloadUrl;

    @Column(name = "iosurl")
    private String iosUrl;

    @Column(name = "packagename")
    private String packageName;

    @Column(name = "time")
    private String createTime;

    /**
     * Held as a string; the queries compare it with "0", and batchJson writes "0" for every row.
     */
    @Column(name = "type")
    private String type;

    /**
     * Display order: batchJson stores the array index, updateContent rewrites it, and getAllSwitch
     * sorts by it.
     */
    @Column(name = "position")
    private int position;

    @Column(name = "apptype")
    private String appType;

    /**
     * Column spelled isswtich, and the raw ContentValues keys must use the same spelling;
     * batchJson and insert write "0" into it.
     */
    @Column(name = "isswtich")
    private String isSwtich;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getIsSwtich() {
        return isSwtich;
    }

    public void setIsSwtich(String isSwtich) {
        this.isSwtich = isSwtich;
    }

    /**
     * Returns only type "0" rows, in no set order.
     */
    public static List<DragIconHttpInfo> getAll() {
        return new Select().from(DragIconHttpInfo.class).where("type = ?", "0")
                .execute();
    }

    /**
     * Writes one row per list element, copying pid, resiconid, position, type and name. isswtich
     * is set to "0" whatever the element holds, and the url, package and apptype columns are left
     * unset.
     */
    public static void insert(List<DragIconHttpInfo> list) {

        for (int i = 0; i < list.size(); i++) {

            SQLiteDatabase db = Cache.openDatabase();
            ContentValues values = new ContentValues();
            values.put("pid", list.get(i).getPid());
            values.put("resiconid", list.get(i).getResIconId());
            values.put("position", list.get(i).getPosition());
            values.put("type", list.get(i).getType());
            values.put("name", list.get(i).getName());
            values.put("isswtich", "0");
            db.insert("drgiconhttp", null, values);
            values.clear();
        }

    }

    /**
     * Returns rows whose type and isswtich both equal "0", in ascending position; a row changed by
     * updateType or updateSwitch to another value drops out.
     */
    public static List<DragIconHttpInfo> getAllSwitch() {
        return new Select().from(DragIconHttpInfo.class).where("type = ? and isswtich= ?", "0", "0")
                .orderBy("position").execute();
    }

    /**
     * Replaces the whole table with one row per JSON object. An empty array posts an
     * ApplicationEvent and returns, so existing rows stay in place; a non-empty array posts no
     * event here.
     */
    public static void batchJson(JSONArray dsArr) {
        final int length = dsArr.length();
        if (length == 0) {
            EventBus.getDefault().post(new ApplicationEvent());
            return;
        }

        SQLiteDatabase db = Cache.openDatabase();
        // The delete and all the inserts share this transaction, so they take effect together.
        db.beginTransaction();
        try {
            // Clears every row, not only type "0" ones, before refilling.
            db.delete("drgiconhttp", null, null);
            ContentValues values = new ContentValues();
            for (int i = 0; i < length; i++) {
                // getJSONObject and getString throw JSONException when the element or key is
                // missing, so appId, imgUrl, name and appType must be present. androidUrl, iosUrl
                // and packageName may be absent.
                JSONObject o = dsArr.getJSONObject(i);

                String appId = o.getString("appId");
                if (TextUtils.isEmpty(appId)) {
                    // An empty appId still needs a unique pid. Index 3 gives "quarelor3".
                    values.put("pid", "quarelor" + String.valueOf(i));
                } else {
                    values.put("pid", o.getString("appId"));
                }
                String imgUrl = o.getString("imgUrl");
                if (!TextUtils.isEmpty(imgUrl)) {
                    imgUrl = imgUrl.replaceAll("\\\\", "");
                }
                values.put("resiconid", imgUrl);
                // The array index becomes the display order: the third object gets position 2.
                values.put("position", i);
                values.put("type", "0");
                values.put("name", o.getString("name"));
                values.put("isswtich", "0");
                values.put("apptype",o.getString("appType"));
                // androidUrl takes precedence over iosUrl, and either one is stored in the iosurl
                // column. When both are missing or JSON null, the column gets an empty string.
                // Example: androidUrl null and iosUrl "x" stores "x".
                if (o.isNull("androidUrl")) {
                    if (o.isNull("iosUrl")) {
                        values.put("iosurl", "");
                    } else {
                        String iosurl = o.getString("iosUrl");
                        values.put("iosurl", iosurl);
                    }
                } else {
                    values.put("iosurl", o.getString("androidUrl"));
                }
                // A missing or null packageName stores an empty string rather than SQL NULL.
                if (o.isNull("packageName")) {
                    values.put("packagename", "");
                } else {
                    values.put("packagename", o.getString("packageName"));
                }
                db.insert("drgiconhttp", null, values);
                values.clear();
            }
            // Reached only if every object parsed. On a JSONException the transaction is left
            // unmarked, so endTransaction rolls back the delete as well and the old rows remain.
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets position on the rows whose pid column equals resiconid.
     */
    public static void updateContent(int positon, String resiconid) {
        SQLiteDatabase db = Cache.openReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("position", positon);
        db.update("drgiconhttp", values, "pid = ?", new String[]{resiconid});
    }

    /**
     * Removes only type "0" rows; rows whose type was changed by updateType stay.
     */
    public static void deleteAll() {
        new Delete().from(DragIconHttpInfo.class).where("type = ?", "0").execute();
    }

    /**
     * Writes isswitch into the isswtich column for the matching pid; getAllSwitch returns only
     * rows where it is "0".
     */
    public static void updateSwitch(String isswitch, String pid) {
        SQLiteDatabase db = Cache.openReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("isswtich", isswitch);
        db.update("drgiconhttp", values, "pid = ?", new String[]{pid});
    }

    public static void updateType(String type, String pid) {
        SQLiteDatabase db = Cache.openReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", type);
        db.update("drgiconhttp", values, "pid = ?", new String[]{pid});
    }

    /**
     * Needs an existing row with this pid; returns its type string as stored, with no filter on
     * type or switch.
     */
    public static String getType(String pid) {
        DragIconHttpInfo depss = (DragIconHttpInfo) new Select().from(DragIconHttpInfo.class).where("pid=?", pid)
                .executeSingle();
        return depss.getType();
    }

    /**
     * Returns one row with this pid, or null when none matches, with no filter on type or switch.
     */
    public static DragIconHttpInfo getIconHttpInfo(String pid) {
        return new Select().from(DragIconHttpInfo.class).where("pid = ?", pid).executeSingle();
    }

}
