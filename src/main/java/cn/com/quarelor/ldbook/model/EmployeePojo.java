/*
 * Stores one employee contact row of the t_employee table through ActiveAndroid, with rows tagged
 * by the cid and vid of the logged-in account from MyApp. batchJson rebuilds the whole table from
 * a JSON array in one transaction, fills two SharedPreferences files (employ and employother) as
 * side lookups, and posts a UserPraseCompleteEvent with the record count once everything is
 * committed. The two search methods escape a keyword for SQL LIKE, query the current account's
 * rows and turn each hit into a TelepSearchContact with one chosen phone number. deleteAll and
 * updateEmployeePojoChoose change rows for a given account afterwards.
 */
package cn.com.quarelor.ldbook.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.UserPraseCompleteEvent;
import cn.com.quarelor.ldbook.tools.Logger;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通人员信息
 * 
 */

@Table(name = "t_employee")
public class EmployeePojo extends Model {

    /**
     * Filled from the JSON deptId key; batchJson also records it in the employ preferences, keyed
     * by the employee's JSON id.
     */
    @Column(name = "did")
    private String departId;

    @Column(name = "fax")
    private String fax;

    @Column(name = "home_phone")
    private String homePhone;

    @Column(name = "job")
    private String job;

    @Column(name = "mail")
    private String mail;

    /**
     * mobile1 to mobile3 are all searched by getTelepSearchContactList, while getEmps4 searches
     * only mobile1 and mobile2 of these three.
     */
    @Column(name = "mobile1")
    private String mobile1;

    @Column(name = "mobile2")
    private String mobile2;

    @Column(name = "mobile3")
    private String mobile3;

    // 短号码
    @Column(name = "s_mobile1")
    private String s_mobile1;

    @Column(name = "s_mobile2")
    private String s_mobile2;

    @Column(name = "s_mobile3")
    private String s_mobile3;

    @Column(name = "name")
    private String name;

    @Column(name = "office_phone")
    private String offficePhone;

    @Column(name = "uname")
    private String uname;

    /**
     * Read from the JSON userindex key with getInt, so a non-numeric value makes batchJson fail
     * for the whole array.
     */
    @Column(name = "mindex")
    private int userIndex;

    /**
     * cid and vid hold the account scope; batchJson writes the account's values into them, and
     * deleteAll, both searches and updateEmployeePojoChoose filter on both.
     */
    @Column(name = "cid")
    private int cid;

    @Column(name = "vid")
    private int vid;

    /**
     * Set by batchJson to the first character of aletter, and left unset when aletter is empty.
     */
    @Column(name = "fletter")
    private String fletter;

    /**
     * Taken from the JSON aletter key, with its first letter changed to Q or S for names that
     * start with one of two particular characters.
     */
    @Column(name = "aletter")
    private String aletter;

    /**
     * Searched by both keyword queries and copied into the contact's spell field.
     */
    @Column(name = "jletter")
    private String jletter;

    @Column(name = "level")
    private int level;

    /**
     * Holds the JSON userId; updateEmployeePojoChoose finds rows by this value.
     */
    @Column(name = "uuid")
    private String uuid;

    @Column(name = "flag")
    private int flag;

    /*
     * 是否是领导
     */
    @Column(name = "islead")
    private int isLeader;

    /*
     * 其他机构
     */
    @Column(name = "others")
    private String otherDeptIds;

    /*
     * 是否被选中
     */
    @Column(name = "ifchoose")
    private String Choose;

    /*
     * 组id
     */
    @Column(name = "groupid")
    private String groupId;

    /**
     * Copy of the JSON g value, stored as an empty string when g is JSON null; siteid is filled
     * from g without that null check.
     */
    @Column(name = "specialg")
    private String specialg;

    @Column(name = "siteid")
    private String siteid;

    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOffficePhone() {
        return offficePhone;
    }

    public void setOffficePhone(String offficePhone) {
        this.offficePhone = offficePhone;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public EmployeePojo() {

    }

    public String getFletter() {
        return fletter;
    }

    public void setFletter(String fletter) {
        this.fletter = fletter;
    }

    public String getAletter() {
        return aletter;
    }

    public void setAletter(String aletter) {
        this.aletter = aletter;
    }

    public String getJletter() {
        return jletter;
    }

    public void setJletter(String jletter) {
        this.jletter = jletter;
    }

    public String getMobile1() {
        return mobile1;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMobile3() {
        return mobile3;
    }

    public void setMobile3(String mobile3) {
        this.mobile3 = mobile3;
    }

    public String getS_mobile1() {
        return s_mobile1;
    }

    public void setS_mobile1(String s_mobile1) {
        this.s_mobile1 = s_mobile1;
    }

    public String getS_mobile2() {
        return s_mobile2;
    }

    public void setS_mobile2(String s_mobile2) {
        this.s_mobile2 = s_mobile2;
    }

    public String getS_mobile3() {
        return s_mobile3;
    }

    public void setS_mobile3(String s_mobile3) {
        this.s_mobile3 = s_mobile3;
    }

    public String getOtherDeptIds() {
        return otherDeptIds;
    }

    public void setOtherDeptIds(String otherDeptIds) {
        this.otherDeptIds = otherDeptIds;
    }

    public String getChoose() {
        return Choose;
    }

    public void setChoose(String ifchoose) {
        this.Choose = ifchoose;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupid) {
        this.groupId = groupid;
    }

    public String getSpecialg() {
        return specialg;
    }

    public void setSpecialg(String specialg) {
        this.specialg = specialg;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    /**
     * Removes only the logged-in account's rows, unlike batchJson, which empties the table
     * outright.
     */
    public static void deleteAll() {
        new Delete()
                .from(EmployeePojo.class)
                .where("cid = ? and vid = ?",
                        MyApp.getInstance().getAccount().getCid(), MyApp
                                .getInstance().getAccount().getVid()).execute();
    }

    /**
     * Replaces the employee table with the entries of jsonArray. An empty array returns before
     * anything is touched, leaving the old rows and both preference files as they were. A missing
     * key or wrong type raises JSONException, which ends the transaction without marking it
     * successful, so the wipe and the inserts are rolled back, the preference edits are never
     * committed and no event is posted.
     */
    @SuppressLint("CommitPrefEdits")
    public static void batchJson(JSONArray jsonArray) {

        // employ maps each JSON id to its deptId.
        SharedPreferences employ = MyApp.getContext().getSharedPreferences(
                "employ", MyApp.getContext().MODE_PRIVATE);
        Editor editor1 = employ.edit();

        // employother maps each userId to its non-empty otherDeptIds string.
        SharedPreferences employ_other = MyApp.getContext()
                .getSharedPreferences("employother",
                        MyApp.getContext().MODE_PRIVATE);
        Editor editor2 = employ_other.edit();

        int length = jsonArray.length();
        if (length == 0)
            return;
        // The clears only take effect at commit, so both files are rewritten from scratch only
        // after a successful import.
        editor1.clear();
        editor2.clear();

        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();

        SQLiteDatabase db = Cache.openDatabase();
        try {
            db.beginTransaction();
            // Deletes the rows of every account, not just this cid and vid, before the inserts.
            db.delete("t_employee", null, null);
            // One ContentValues is reused for all rows and cleared after each insert, so optional
            // columns such as groupid or others never carry over into the next row.
            ContentValues cv = new ContentValues();

            for (int i = 0; i < length; i++) {

                JSONObject employee = jsonArray.getJSONObject(i);
                cv.put("did", employee.getString("deptId"));
                cv.put("fax", employee.getString("fax"));
                cv.put("home_phone", employee.getString("hometel"));
                cv.put("job", employee.getString("job"));
                cv.put("mail", employee.getString("mail"));
                cv.put("mobile1", employee.getString("mobile1"));
                cv.put("mobile2", employee.getString("mobile2"));
                cv.put("mobile3", employee.getString("mobile3"));
                cv.put("s_mobile1", employee.getString("s_mobile1"));
                cv.put("s_mobile2", employee.getString("s_mobile2"));
                cv.put("s_mobile3", employee.getString("s_mobile3"));
                cv.put("name", employee.getString("name"));
                cv.put("office_phone", employee.getString("officetel"));
                cv.put("uname", employee.getString("uname"));
                // mindex, islead and level are read with getInt, so these keys must hold numbers.
                cv.put("mindex", employee.getInt("userindex"));
                cv.put("islead", employee.getInt("leader"));
                cv.put("siteid", employee.getString("g"));

                if (!TextUtils.isEmpty(employee.getString("g"))) {
                    Log.d("aaaaaaa", "g:" + employee.getString("g"));
                    Log.d("aaaaaaa", "name:" + employee.getString("name"));
                }
                if (!employee.isNull("g")) {
                    cv.put("specialg", employee.getString("g"));
                } else {
                    cv.put("specialg", "");
                }

                // otherDeptIds is optional: a JSON null leaves the others column unset and adds no
                // employother entry.
                if (!employee.isNull("otherDeptIds")) {
                    String othercontent = employee.getString("otherDeptIds");
                    cv.put("others", othercontent);

                    if (othercontent.length() > 0) {
                        editor2.putString(employee.getString("userId"),
                                employee.getString("otherDeptIds"));
                    }
                }
                // Every imported row starts as not chosen; updateEmployeePojoChoose changes this
                // later.
                cv.put("ifchoose", "0");
                if (!employee.isNull("groupId")) {
                    cv.put("groupid", employee.getString("groupId"));
                }

                cv.put("cid", cid);
                cv.put("vid", vid);

                // 多音字姓氏的首字母修正
                String Aletter = employee.getString("aletter");
                if (!employee.isNull("name")) {
                    String bb = employee.getString("name");
                    if (bb.length() > 0) {

                        // Example: aletter "XYZ" for a name starting with the first of these
                        // characters becomes "QYZ"; an empty aletter becomes just "Q", since
                        // Math.min(1, 0) keeps substring in range.
                        if (employee.getString("name").substring(0, 1)
                                .equals("\u77bf")) {
                            Aletter = "Q"
                                    + Aletter.substring(Math.min(1, Aletter.length()));
                        } else if (employee.getString("name").substring(0, 1)
                                .equals("\u5355")) {
                            Aletter = "S"
                                    + Aletter.substring(Math.min(1, Aletter.length()));
                        }
                    } else {
                        Aletter = "S" + Aletter;
                    }
                }

                cv.put("aletter", Aletter);
                // fletter is left out for an empty aletter, because substring(0, 1) would throw on
                // it.
                if (!TextUtils.isEmpty(Aletter)) {
                    cv.put("fletter", Aletter.substring(0, 1));
                }

                cv.put("jletter", employee.getString("jletter"));
                cv.put("level", employee.getInt("level"));
                cv.put("uuid", employee.getString("userId"));
                // A duplicate id overwrites the earlier deptId in employ, so the last row wins.
                editor1.putString(employee.getString("id"),
                        employee.getString("deptId"));

                // The insert result is not checked, so a row that SQLite rejects is skipped while
                // the rest still commit.
                db.insert("t_employee", null, cv);
                cv.clear();
            }
            // Marking success before endTransaction is what commits the wipe and all inserts
            // together.
            db.setTransactionSuccessful();
            db.endTransaction();
            editor1.commit();
            editor2.commit();
            // Listeners get the number of array entries, which is the number of rows attempted.
            EventBus.getDefault().post(new UserPraseCompleteEvent(length));
        } catch (JSONException e) {
            db.endTransaction();
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /*
     * 根据搜索条件查询数据
     */
    public static List<TelepSearchContact> getTelepSearchContactList(
            String keyword) {
        // Puts "/" in front of /, %, _, ( and ), e.g. "5_1" becomes "5/_1". The key is then wrapped
        // in % for a substring match.
        String key = keyword.replaceAll("/", "//").replaceAll("\\%", "/%").replaceAll("\\_", "/_")
                .replaceAll("\\(", "/(").replaceAll("\\)", "/)");
        // For example, keyword "138" gives k "%138%", which matches any column value containing
        // 138.
        String k = "%" + key + "%";

        List<TelepSearchContact> list = new ArrayList<TelepSearchContact>();
        // Matches the account's rows whose jletter or any of the six mobile and short-number
        // columns contains the keyword; '/' is declared as the LIKE escape, so the escaped
        // characters match literally.
        List<EmployeePojo> emps = new Select()
                .from(EmployeePojo.class)
                .where("cid=? and vid=? and (jletter like ? escape '/' or mobile1 like ? escape '/' or s_mobile1 like ? escape '/' or mobile2 like ? escape '/' or s_mobile2 like ? escape '/' or mobile3 like ? escape '/' or s_mobile3 like ? escape '/')",
                        MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid(), k, k, k, k, k, k, k)
                .execute();

        for (EmployeePojo employeePojo : emps) {
            TelepSearchContact contact = new TelepSearchContact();
            contact.setnnameString(employeePojo.getName());
            contact.setnspell(employeePojo.getJletter());
            contact.setnpostString(employeePojo.getJob());
            String mobile1 = employeePojo.getMobile1();
            String mobile2 = employeePojo.getMobile2();

            // mobile1 is shown unless both numbers exist and mobile2 contains the key: mobile1
            // "13900000000", mobile2 "13812345678" and keyword "138" give mobile2, while a hit
            // only in jletter or another column still shows mobile1.
            String nnnumber = mobile1;
            if(!TextUtils.isEmpty(mobile1) && !TextUtils.isEmpty(mobile2))
            {
                if(mobile2.contains(key))
                    nnnumber = mobile2;
            }
            contact.setnnumberString(nnnumber);
            list.add(contact);
        }
        return list;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /*
     * 根据搜索条件查询数据
     */
    public static List<TelepSearchContact> getEmps4(String keyword) {
        // Same escaping as getTelepSearchContactList: "/" is doubled first, then %, _, ( and )
        // each get a "/" in front.
        String key = keyword.replaceAll("/", "//").replaceAll("\\%", "/%").replaceAll("\\_", "/_")
                .replaceAll("\\(", "/(").replaceAll("\\)", "/)");
        String k = "%" + key + "%";

        List<TelepSearchContact> list = new ArrayList<TelepSearchContact>();
        // Unlike the other search, this one leaves out mobile3 and s_mobile3.
        List<EmployeePojo> emps = new Select()
                .from(EmployeePojo.class)
                .where("cid=? and vid=? and (jletter like ? escape '/' or mobile1 like ? escape '/' or mobile2 like ? escape '/' or s_mobile2 like ? escape '/' or s_mobile1 like ? escape '/')",
                        MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid(), k, k, k, k,
                        k)
                .execute();

        for (EmployeePojo employeePojo : emps) {
            TelepSearchContact contact = new TelepSearchContact();
            contact.setnnameString(employeePojo.getName());
            contact.setnspell(employeePojo.getJletter());
            contact.setnpostString(employeePojo.getJob());
           
            String mobile1 = employeePojo.getMobile1();
            String mobile2 = employeePojo.getMobile2();

            // Same number choice as the other search: mobile2 only when both numbers are set and
            // it contains the key.
            String nnnumber = mobile1;
            if(!TextUtils.isEmpty(mobile1) && !TextUtils.isEmpty(mobile2))
            {
                if(mobile2.contains(key))
                    nnnumber = mobile2;
            }
            contact.setnnumberString(nnnumber);
            list.add(contact);
        }
        return list;
    }

    /*
     * 更新是否被选中
     */

    public static void updateEmployeePojoChoose(String cid, String vid,
            String content, String pid) {

        // Sets ifchoose to content on the rows matching cid, vid and the uuid pid; when no row
        // matches, nothing changes and no error is raised.
        SQLiteDatabase db = Cache.openReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ifchoose", content);
        db.update("t_employee", cv, "cid = ? and vid= ? and uuid= ? ",
                new String[] { cid, vid, pid });

    }
}
