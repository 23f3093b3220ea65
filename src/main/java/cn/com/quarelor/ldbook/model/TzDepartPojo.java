/*
 * Maps the tz_t_depart department table through ActiveAndroid and gathers static lookups that turn
 * department and employee rows into EmpRow lists for a contact directory. batchJson rebuilds the
 * table from a JSON array in one transaction, and the query helpers then read it alongside the
 * EmpPojo and TzEmployeePojo tables. Most helpers filter by the cid and vid read from MyApp's
 * current account on each call, so they see only rows stored under that account. Employee rows are
 * built as EmpRow(0) and department rows as EmpRow(1), and EmpResult pairs the rows with a type
 * code describing that mix.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组织表
 */
@Table(name = "tz_t_depart")
public class TzDepartPojo extends Model {

    /**
     * 组织ID
     */
    @Column(name = "did")
    private String departId;
    /**
     * 组织名称
     */
    @Column(name = "dname")
    private String departName;
    /**
     * 组织上级ID
     */
    @Column(name = "dpid")
    private String departPid;
    /**
     * 排序
     */
    @Column(name = "mindex")
    private int departIndex;
    /**
     * 通讯录版本号
     */
    @Column(name = "vid")
    private int vid;
    /**
     * 企业id
     */
    @Column(name = "cid")
    private int cid;

    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    /**
     * Holds the parent department's did, filled from the JSON fatherId; child lookups match dpid
     * against the parent's id.
     */
    public String getDepartPid() {
        return departPid;
    }

    public void setDepartPid(String departPid) {
        this.departPid = departPid;
    }

    public int getDepartIndex() {
        return departIndex;
    }

    public void setDepartIndex(int departIndex) {
        this.departIndex = departIndex;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    /**
     * Removes only the rows stored under the current account's cid and vid, leaving other
     * accounts' departments in place.
     */
    public static void deleteAll() {
        new Delete().from(TzDepartPojo.class).where("cid = ? and vid = ?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).execute();
    }

    /**
     * Replaces the table contents with the departments in the array, one JSON object per row,
     * reading the keys id, type_dep, indexNum and fatherId.
     */
    public static void batchJson(JSONArray array) {
        int len = array.length();
        // An empty array returns before the database is touched, so the existing rows survive
        // rather than being wiped.
        if (0 == len)
            return;
        // Every inserted row is stamped with these two account values, which is what lets the
        // cid/vid filters in the query helpers find them later.
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();

        try {
            // The delete and all inserts share one transaction: if anything throws,
            // setTransactionSuccessful is never reached and endTransaction rolls back, so the old
            // rows remain.
            SQLiteDatabase db = Cache.openDatabase();
            db.beginTransaction();
            try {
            // A null where clause deletes every row in the table, whatever its cid and vid, unlike
            // deleteAll.
            db.delete("tz_t_depart", null, null);
            // One ContentValues instance is reused for every insert, so it must be emptied after
            // each insert to keep one department's values out of the next.
            ContentValues values = new ContentValues();
            for (int i = 0; i < len; i++) {
                JSONObject depart = array.getJSONObject(i);
                // getString and getInt throw JSONException when a key is missing or getInt cannot
                // read a number; that aborts the whole batch through the rollback below.
                String depiar_id = depart.getString("id");
                String depart_name = depart.getString("type_dep");
                int mindex = depart.getInt("indexNum");
                String parent_id = depart.getString("fatherId");
                //过滤掉跟目录
                if (!depart.getString("fatherId").equals("-1")) {
                    values.put("did", depiar_id);
                    values.put("dname", depart_name);
                    values.put("dpid", parent_id);
                    values.put("mindex", mindex);
                    values.put("vid", vid);
                    values.put("cid", cid);
                    db.insert("tz_t_depart", null, values);
                    // Cleared only after an insert; rows skipped because fatherId is "-1" never
                    // fill it, so nothing leaks into the next row.
                    values.clear();
                }
            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            // The failure is logged and swallowed, so callers get no signal that the table was
            // left unchanged.
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * 获取用户最上一级部门的id
     *
     * @param id id参数为传入的部门id
     */
    public static String getBaseDepartId(String id) {
        // Descends from department id while the current department holds exactly one child, and
        // that child is a department, recursing into that child. Example: "1" has one child
        // department "5" and no employees, so the call recurses with "5"; if "5" has three
        // employees, the total is 3, so the result is "5". An id with no child departments and no
        // employees yields "", even when reached through recursion.
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<TzDepartPojo> departList = new Select().from(TzDepartPojo.class).where("dpid=? and cid=? and vid=?", id, cid, vid).execute();
        List<EmpPojo> employeeList = new Select().from(EmpPojo.class).where("did=? and cid=? and vid=?", id, cid, vid).execute();
        // Counts both child departments (rows whose dpid is id) and employees whose did is id;
        // both empty means nothing to show.
        if (departList.size() == 0 && employeeList.size() == 0) {
            id = "";
        } else if (departList.size() + employeeList.size() != 1 && id.equals("1")) {
            id = "1";
        } else if (departList.size() + employeeList.size() == 1 && departList.size() != 0) {
            String pid = departList.get(0).getDepartId();
            id = getBaseDepartId(pid);
        }
        return id;
    }

    /**
     * 获取用户最上一级部门的id
     *
     * @param id id参数为传入的部门id
     */
    public static String getBaseDepartId4(String id) {
        // Same descent as getBaseDepartId, except that employees are counted from TzEmployeePojo
        // instead of EmpPojo.
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<TzDepartPojo> departList = new Select().from(TzDepartPojo.class).where("dpid=? and cid=? and vid=?", id, cid, vid).execute();
        List<TzEmployeePojo> employeeList = new Select().from(TzEmployeePojo.class).where("did=? and cid=? and vid=?", id, cid, vid).execute();
        if (departList.size() == 0 && employeeList.size() == 0) {
            id = "";
        } else if (departList.size() + employeeList.size() != 1 && id.equals("1")) {
            id = "1";
        } else if (departList.size() + employeeList.size() == 1 && departList.size() != 0) {
            String pid = departList.get(0).getDepartId();
            id = getBaseDepartId4(pid);
        }
        return id;
    }

    public static EmpResult firstEmps() {
        // Starts the descent at "1", so the first screen opens at the first department with more
        // than one child or with any employee.
        String id = getBaseDepartId("1");
        // With nothing under the start, an EmpResult with an empty row list is returned and its
        // type is not set here.
        if (TextUtils.isEmpty(id)) {
            EmpResult result = new EmpResult();
            List<EmpRow> rows = new ArrayList<>();
            result.setRows(rows);
            return result;
        }
        return findEmpAndDep(id);
    }

    public static EmpResult firstEmp4() {
        // The empty string is passed, but the one-argument findEmployeeAndDep does not use its id,
        // so this lists all employees and all departments.
        return findEmployeeAndDep("");
    }

    /**
     * Builds one directory level for department id: its employees sorted by fletter, followed by
     * its child departments sorted by mindex.
     */
    public static EmpResult findEmpAndDep(String id) {
        EmpResult result = new EmpResult();
        // The type ends as 0 for employees only (or an empty list), 1 for departments only and 2
        // for both; for example, 3 employees and 2 departments give 2.
        int type = 0;//0员工的列表 1部门的列表 2既有员工又有部门的列表
        List<EmpRow> rows = new ArrayList<>();
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<EmpPojo> empList = new Select().from(EmpPojo.class).where("did=? and cid=? and vid=?", id, cid, vid).orderBy("fletter").execute();
        for (EmpPojo empPojo : empList) {
            EmpRow row = new EmpRow(0);
            row.setmId(empPojo.getId());
            row.setDepartId(empPojo.getDepartId());
            row.setName(empPojo.getName());
            row.setSubtitle(empPojo.getJob());
            row.setFax(empPojo.getFax());
            row.setMobile1(empPojo.getMobile1());
            row.setMobile2(empPojo.getMobile2());
            row.setMobileshort1(empPojo.getShortMobile1());
            row.setMobileshort2(empPojo.getShortMobile2());
            row.setOfficephone(empPojo.getOffficePhone());
            row.setHomephone(empPojo.getHomePhone());
            row.setMail(empPojo.getMail());
            row.setUname(empPojo.getUname());
            row.setFirstLetter(empPojo.getFletter());
            row.setAllLetter(empPojo.getAletter());
            row.setFlag(empPojo.getFlag());
            rows.add(row);
        }
        if (empList.size() > 0)
            type = 0;

        // Child departments are those whose dpid equals id, ordered by the mindex value taken from
        // indexNum in batchJson.
        List<TzDepartPojo> dpList = new Select().from(TzDepartPojo.class).where("dpid=? and cid=? and vid=?", id, cid, vid).orderBy("mindex").execute();
        for (TzDepartPojo dpPojo : dpList) {
            EmpRow row = new EmpRow(1);
            row.setDepartId(dpPojo.getDepartId());
            row.setmId(dpPojo.getId());
            row.setName(dpPojo.getDepartName());
            rows.add(row);
        }
        if (dpList.size() > 0)
            type = 1;
        // Checked last so that a level holding both kinds overrides the 1 set just above.
        if (empList.size() > 0 && dpList.size() > 0)
            type = 2;
        result.setRows(rows);
        result.setType(type);
        return result;
    }


    /**
     * Searches EmpPojo within the current account; a null id searches every department and any
     * other id restricts to did = id. The rows carry fewer fields than findEmpAndDep's, with no
     * all-letter or flag values.
     */
    public static List<EmpRow> findEmpAndDep(String id, String search) {
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<EmpRow> rows = new ArrayList<>();
        // 搜索词两端加上%，并在/、%、_、(、)前加上/
        search = "%" + search.replaceAll("/", "//").replaceAll("\\%", "/%").replaceAll("\\_", "/_").replaceAll("\\(", "/(").replaceAll("\\)", "/)") + "%";
        List<EmpPojo> empList;
        if (id == null) {
            // The same pattern is matched against name, aletter, mobile1, home_phone and
            // office_phone, so a hit in any one of these columns includes the employee.
            empList = new Select().from(EmpPojo.class).where("cid =? and vid=? and (name like ? escape '/' or aletter like ? escape '/' or mobile1 " +
                            "like ? escape '/' or home_phone like ? escape '/' or office_phone like ? escape '/') ", cid, vid,search ,
                    search , search ,
                    search , search ).orderBy("fletter").execute();
        } else {
            empList = new Select().from(EmpPojo.class).where("cid =? and vid=? and did=? and (name like ? escape '/' or aletter like ? escape '/' or mobile1 " +
                    "like ? escape '/' or home_phone like ? escape '/' or office_phone like ? escape '/' ) ", cid, vid, id, search, search
                    , search, search, search).orderBy("fletter").execute();
        }

        for (EmpPojo empPojo : empList) {
            EmpRow row = new EmpRow(0);
            row.setDepartId(empPojo.getDepartId());
            row.setmId(empPojo.getId());
            row.setName(empPojo.getName());
            row.setSubtitle(empPojo.getJob());
            row.setFax(empPojo.getFax());
            row.setMobile1(empPojo.getMobile1());
            row.setMobile2(empPojo.getMobile2());
            row.setMobileshort1(empPojo.getShortMobile1());
            row.setMobileshort2(empPojo.getShortMobile2());
            row.setOfficephone(empPojo.getOffficePhone());
            row.setHomephone(empPojo.getHomePhone());
            row.setMail(empPojo.getMail());
            row.setFirstLetter(empPojo.getFletter());
            row.setUname(empPojo.getUname());
            rows.add(row);
        }

        return rows;
    }

    /**
     * Looks up one EmpPojo by uname within the current account and returns null when none matches.
     */
    public static EmpRow findEmpRow(String unique) {
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        EmpRow row = null;
        // executeSingle returns a single record, so if several rows share a uname only one of them
        // is used.
        EmpPojo empPojo = (EmpPojo) new Select().from(EmpPojo.class).where("uname=? and cid=? and vid=?", unique, cid, vid).executeSingle();
        if (empPojo != null) {
            row = new EmpRow(0);
            row.setmId(empPojo.getId());
            row.setDepartId(empPojo.getDepartId());
            row.setName(empPojo.getName());
            row.setSubtitle(empPojo.getJob());
            row.setFax(empPojo.getFax());
            row.setMobile1(empPojo.getMobile1());
            row.setMobile2(empPojo.getMobile2());
            row.setMobileshort1(empPojo.getShortMobile1());
            row.setMobileshort2(empPojo.getShortMobile2());
            row.setOfficephone(empPojo.getOffficePhone());
            row.setHomephone(empPojo.getHomePhone());
            row.setMail(empPojo.getMail());
            row.setUname(empPojo.getUname());
            row.setFirstLetter(empPojo.getFletter());
        }
        return row;
    }

    /**
     * Same lookup as findEmpRow but on TzEmployeePojo, also copying the third mobile and the three
     * short numbers from its s_mobile columns.
     */
    public static EmpRow findEmployeeRow(String unique) {
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        EmpRow row = null;
        TzEmployeePojo empPojo = (TzEmployeePojo) new Select().from(TzEmployeePojo.class).where("uname=? and cid=? and vid=?", unique, cid, vid).executeSingle();
        if (empPojo != null) {
            row = new EmpRow(0);
            row.setmId(empPojo.getId());
            row.setDepartId(empPojo.getDepartId());
            row.setName(empPojo.getName());
            row.setSubtitle(empPojo.getJob());
            row.setFax(empPojo.getFax());
            row.setMobile1(empPojo.getMobile1());
            row.setMobile2(empPojo.getMobile2());
            row.setMobile3(empPojo.getMobile3());
            row.setMobileshort1(empPojo.getS_mobile1());
            row.setMobileshort2(empPojo.getS_mobile2());
            row.setMobileshort3(empPojo.getS_mobile3());
            row.setOfficephone(empPojo.getOffficePhone());
            row.setHomephone(empPojo.getHomePhone());
            row.setMail(empPojo.getMail());
            row.setUname(empPojo.getUname());
            row.setFirstLetter(empPojo.getFletter());
        }
        return row;
    }

    /**
     * 根据输入内容搜索
     */
    public static List<EmpRow> findEmployeeAndDep(String id, String search) {
        // Neither id nor the account's cid/vid narrows this query; every TzEmployeePojo row is
        // tested.
        List<EmpRow> rows = new ArrayList<>();
        // Uses the same escaping and % wrapping as the EmpPojo search above, so a null search
        // throws here too.
        search = "%" + search.replaceAll("/", "//").replaceAll("\\%", "/%").replaceAll("\\_", "/_").replaceAll("\\(", "/(").replaceAll("\\)", "/)") + "%";
        // Ten columns share one pattern, so ten identical arguments follow, one per placeholder.
        List<TzEmployeePojo> empList = new Select().from(TzEmployeePojo.class).where("name like ? escape '/' or aletter like ? escape '/' or mobile1 " +
                "like ? escape '/' or home_phone like ? escape '/' or office_phone like ? escape '/'  or mobile2 like ? escape '/' or mobile3 like ? escape '/' or s_mobile1 " +
                "like ? escape '/' or s_mobile2 like ? escape '/' or s_mobile3 like ? escape '/'", search, search, search, search, search, search,
                search, search, search, search).orderBy("fletter").execute();
        for (TzEmployeePojo empPojo : empList) {
            EmpRow row = new EmpRow(0);
            row.setDepartId(empPojo.getDepartId());
            row.setmId(empPojo.getId());
            row.setName(empPojo.getName());
            row.setSubtitle(empPojo.getJob());
            row.setFax(empPojo.getFax());
            row.setMobile1(empPojo.getMobile1());
            row.setMobile2(empPojo.getMobile2());
            row.setMobile3(empPojo.getMobile3());
            row.setMobileshort1(empPojo.getS_mobile1());
            row.setMobileshort2(empPojo.getS_mobile2());
            row.setMobileshort3(empPojo.getS_mobile3());
            row.setOfficephone(empPojo.getOffficePhone());
            row.setHomephone(empPojo.getHomePhone());
            row.setMail(empPojo.getMail());
            row.setFirstLetter(empPojo.getFletter());
            row.setUname(empPojo.getUname());
            rows.add(row);
        }
        return rows;
    }

    /**
     * 获取全部部门列表
     */
    public static EmpResult findEmployeeAndDep(String id) {
        // id is not read; the result holds every TzEmployeePojo row in storage order, then every
        // department sorted by mindex, with no cid/vid filter.
        EmpResult result = new EmpResult();
        List<EmpRow> rows = new ArrayList<>();
        List<TzEmployeePojo> empList = new Select().from(TzEmployeePojo.class).execute();
        int type = 0;//0员工的列表 1部门的列表 2既有员工又有部门的列表
        for (TzEmployeePojo empPojo : empList) {
            EmpRow row = new EmpRow(0);
            row.setmId(empPojo.getId());
            row.setDepartId(empPojo.getDepartId());
            row.setName(empPojo.getName());
            row.setSubtitle(empPojo.getJob());
            row.setFax(empPojo.getFax());
            row.setMobile1(empPojo.getMobile1());
            row.setMobile2(empPojo.getMobile2());
            row.setMobile3(empPojo.getMobile3());
            row.setMobileshort1(empPojo.getS_mobile1());
            row.setMobileshort2(empPojo.getS_mobile2());
            row.setMobileshort3(empPojo.getS_mobile3());
            row.setOfficephone(empPojo.getOffficePhone());
            row.setHomephone(empPojo.getHomePhone());
            row.setMail(empPojo.getMail());
            row.setUname(empPojo.getUname());
            row.setFirstLetter(empPojo.getFletter());
            row.setUserIndex(empPojo.getUserIndex());
            row.setAllLetter(empPojo.getAletter());
            row.setFlag(empPojo.getFlag());
            rows.add(row);
        }
        if (empList.size() > 0)
            type = 0;

        List<TzDepartPojo> dpList = new Select().from(TzDepartPojo.class).orderBy("mindex").execute();
        for (TzDepartPojo dpPojo : dpList) {
            EmpRow row = new EmpRow(1);
            row.setDepartId(dpPojo.getDepartId());
            row.setmId(dpPojo.getId());
            row.setName(dpPojo.getDepartName());
            // Department rows carry their departIndex as userIndex, next to the employees' own
            // userIndex values.
            row.setUserIndex(dpPojo.getDepartIndex());
            rows.add(row);
        }
        if (dpList.size() > 0)
            type = 1;
        // Same type rule as findEmpAndDep: both kinds present gives 2.
        if (empList.size() > 0 && dpList.size() > 0)
            type = 2;
        result.setRows(rows);
        result.setType(type);
        return result;
    }

    /**
     * 根据部门ID获取该部门下的员工
     */
    public static EmpResult findEmployeeAndDep2(String id) {
        // Lists the TzEmployeePojo rows whose did equals id, without ordering or a cid/vid filter.
        EmpResult result = new EmpResult();

        List<EmpRow> rows = new ArrayList<>();
        List<TzEmployeePojo> empList = new Select().from(TzEmployeePojo.class).where("did=?", id).execute();
        for (TzEmployeePojo empPojo : empList) {
            EmpRow row = new EmpRow(0);
            row.setmId(empPojo.getId());
            row.setDepartId(empPojo.getDepartId());
            row.setName(empPojo.getName());
            row.setSubtitle(empPojo.getJob());
            row.setFax(empPojo.getFax());
            row.setMobile1(empPojo.getMobile1());
            row.setMobile2(empPojo.getMobile2());
            row.setMobile3(empPojo.getMobile3());
            row.setMobileshort1(empPojo.getS_mobile1());
            row.setMobileshort2(empPojo.getS_mobile2());
            row.setMobileshort3(empPojo.getS_mobile3());
            row.setOfficephone(empPojo.getOffficePhone());
            row.setHomephone(empPojo.getHomePhone());
            row.setMail(empPojo.getMail());
            row.setUname(empPojo.getUname());
            row.setFirstLetter(empPojo.getFletter());
            row.setUserIndex(empPojo.getUserIndex());
            row.setAllLetter(empPojo.getAletter());
            row.setFlag(empPojo.getFlag());

            rows.add(row);
        }
        // The type is fixed at 1, whatever the rows contain, including an empty list.
        int type = 1;
        result.setRows(rows);
        result.setType(type);
        return result;
    }

    /**
     * 根据id获取领导人列表
     */
    public static List<EmpRow> findAllLeader(String id) {
        // Returns the employees of department id in the current account whose islead column is 1,
        // ordered by mindex.
        List<EmpRow> rows = new ArrayList<>();
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<TzEmployeePojo> empList = new Select().from(TzEmployeePojo.class).where("did=? and cid=? and vid=? and islead = 1", id, cid, vid).orderBy("mindex").execute();
        for (TzEmployeePojo empPojo : empList) {
            EmpRow row = new EmpRow(0);
            row.setmId(empPojo.getId());
            row.setDepartId(empPojo.getDepartId());
            row.setName(empPojo.getName());
            row.setSubtitle(empPojo.getJob());
            row.setFax(empPojo.getFax());
            row.setMobile1(empPojo.getMobile1());
            row.setMobile2(empPojo.getMobile2());
            row.setMobile3(empPojo.getMobile3());
            row.setMobileshort1(empPojo.getS_mobile1());
            row.setMobileshort2(empPojo.getS_mobile2());
            row.setMobileshort3(empPojo.getS_mobile3());
            row.setOfficephone(empPojo.getOffficePhone());
            row.setHomephone(empPojo.getHomePhone());
            row.setMail(empPojo.getMail());
            row.setUname(empPojo.getUname());
            row.setFirstLetter(empPojo.getFletter());
            row.setUserIndex(empPojo.getUserIndex());
            row.setFlag(empPojo.getFlag());
            rows.add(row);
        }
        return rows;
    }

    /**
     * Lists every TzEmployeePojo row of the current account sorted by fletter; no department rows
     * are added.
     */
    public static EmpResult findAllEmployee() {
        EmpResult result = new EmpResult();
        List<EmpRow> rows = new ArrayList<>();
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<TzEmployeePojo> empList = new Select().from(TzEmployeePojo.class).where("cid=? and vid=?", cid, vid).orderBy("fletter").execute();
        int type = 0;//0员工的列表 1部门的列表 2既有员工又有部门的列表
        for (TzEmployeePojo empPojo : empList) {
            EmpRow row = new EmpRow(0);
            row.setmId(empPojo.getId());
            row.setDepartId(empPojo.getDepartId());
            row.setName(empPojo.getName());
            row.setSubtitle(empPojo.getJob());
            row.setFax(empPojo.getFax());
            row.setMobile1(empPojo.getMobile1());
            row.setMobile2(empPojo.getMobile2());
            row.setMobile3(empPojo.getMobile3());
            row.setMobileshort1(empPojo.getS_mobile1());
            row.setMobileshort2(empPojo.getS_mobile2());
            row.setMobileshort3(empPojo.getS_mobile3());
            row.setOfficephone(empPojo.getOffficePhone());
            row.setHomephone(empPojo.getHomePhone());
            row.setMail(empPojo.getMail());
            row.setUname(empPojo.getUname());
            row.setFirstLetter(empPojo.getFletter());
            row.setUserIndex(empPojo.getUserIndex());
            row.setAllLetter(empPojo.getAletter());
            row.setFlag(empPojo.getFlag());

            rows.add(row);
        }
        // Only employee rows exist here, so the type stays 0 whether or not the list is empty.
        if (empList.size() > 0)
            type = 0;

        result.setRows(rows);
        result.setType(type);
        return result;
    }

}
