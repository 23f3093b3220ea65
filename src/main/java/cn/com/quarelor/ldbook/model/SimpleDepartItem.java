/*
 * Holds one person in a department-grouped list and builds those lists from the local SQLite data.
 * Each query method joins person against a staff table and leaves out the current user. It keeps
 * only the account's cid and vid, and can also leave out pids the caller names. It walks the
 * cursor and groups people by department name in a HashMap. Department names go into keys in the
 * order first seen, which keeps the SQL ordering that the HashMap loses. The variants differ in
 * the tables joined, the ordering, and what they put in departName.
 */
package cn.com.quarelor.ldbook.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.quarelor.ldbook.MyApp;

import com.activeandroid.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleDepartItem {
    private String name;
    private String departName;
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

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * A selection flag for the caller; no query sets it, so it starts false.
     */
    private boolean isChecked;

    /**
     * keys lists department names in first-seen order, and map gives the people under each name.
     * Each key holds a list of at least one entry, and map has no name that is not in keys.
     */
    public static class DepartItem {
        public String[] keys;
        public Map<String, List<SimpleDepartItem>> map;
    }

    /**
     * Matches person to gm_person_table on uname, cid and version number. GROUP BY t1.pid gives
     * one row per person, and the rows sort by group index, then by super-department tab index.
     * Column 3, the group name, is the grouping key, and column 2, the secondary group, becomes
     * departName.
     */
    public static DepartItem queryByDepart(Map<String, Boolean> people) {
        Map<String, List<SimpleDepartItem>> map = new HashMap<String, List<SimpleDepartItem>>();

        SQLiteDatabase db = Cache.openReadableDatabase();
        // 返回结果
        String sql = "SELECT t1.pid,t1.nick_name,t2.psecgroupname,t2.pgroupname FROM person t1 INNER JOIN gm_person_table t2 ON t1.uname =t2.uname AND t1.cid=t2.cid AND t1.vid=t2.pversionnumber where t1.pid !=? and t1.cid=? and t1.vid=? GROUP BY t1.pid ORDER BY t2.pgroupindex,t2.psuperdepartmenttabindex";
        // The arguments bind in the order of the placeholders: the excluded own user id, then cid,
        // then vid.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(MyApp.getInstance().getAccount().getUserid()),
                MyApp.getInstance().getAccount().getCid(),MyApp.getInstance().getAccount().getVid()});

        DepartItem result = new DepartItem();
        List<String> keys = new ArrayList<String>();
        String key;
        // A null map means no one is left out; apart from that check, both loops do the same work.
        if (people != null) {
            // 排除
            while (cursor.moveToNext()) {
                // Only the keys of people are checked; a pid mapped to false is still left out.
                if (people.containsKey(cursor.getString(0))) {
                    continue;
                }
                key = cursor.getString(3);
                SimpleDepartItem p = new SimpleDepartItem();
                p.setName(cursor.getString(1));
                p.setPid(cursor.getString(0));
                // When the secondary group repeats the group name, departName is blank. For
                // example, "Sales"/"Sales" gives "", and "Sales"/"East" gives "East".
                if (key.equals(cursor.getString(2))) {
                    p.setDepartName("");
                } else {
                    p.setDepartName(cursor.getString(2));
                }
                // A department's first row creates its list and appends its name to keys. Later
                // rows only add to that list, so keys keeps the SQL order.
                if (map.containsKey(key)) {
                    map.get(key).add(p);
                } else {
                    List<SimpleDepartItem> temp = new ArrayList<SimpleDepartItem>();
                    temp.add(p);
                    map.put(key, temp);
                    keys.add(key);
                }
            }
        } else {
            // 不排除
            while (cursor.moveToNext()) {
                key = cursor.getString(3);
                SimpleDepartItem p = new SimpleDepartItem();
                p.setName(cursor.getString(1));
                p.setPid(cursor.getString(0));
                if (key.equals(cursor.getString(2))) {
                    p.setDepartName("");
                } else {
                    p.setDepartName(cursor.getString(2));
                }
                if (map.containsKey(key)) {
                    map.get(key).add(p);
                } else {
                    List<SimpleDepartItem> temp = new ArrayList<SimpleDepartItem>();
                    temp.add(p);
                    map.put(key, temp);
                    keys.add(key);
                }
            }
        }

        result.keys = keys.toArray(new String[0]);
        result.map = map;
        // Only the cursor is closed; the database handle stays open for other callers.
        cursor.close();
        return result;
    }



    /**
     * Joins person to t_emps on uname, then to t_depart on did, sorted by mindex. There is no
     * GROUP BY, so a person matched by several t_emps rows appears once per row. Departments
     * follow the mindex of their first member: A(X,1), B(Y,2), C(X,3) gives keys [X, Y], with X
     * holding [A, C].
     */
    public static DepartItem queryByDepart3(Map<String, Boolean> people) {
        Map<String, List<SimpleDepartItem>> map = new HashMap<String, List<SimpleDepartItem>>();

        SQLiteDatabase db = Cache.openReadableDatabase();
        // 返回结果
        String sql = "select t4.pid,t4.nick_name,t4.job,t3.dname from (SELECT t1.pid,t1.nick_name,t2.did,t2.mindex,t2.job from person t1 INNER JOIN t_emps t2 on  t1.uname =t2.uname where t1.pid !=? and t1.cid=? and t1.vid=?) t4 INNER JOIN t_depart t3 where t4.did=t3.did ORDER BY t4.mindex ";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(MyApp.getInstance().getAccount().getUserid()),
                MyApp.getInstance().getAccount().getCid(),MyApp.getInstance().getAccount().getVid()});

        DepartItem result = new DepartItem();
        List<String> keys = new ArrayList<String>();
        String key;


        if (people != null) {
            // 排除
            while (cursor.moveToNext()) {
                if (people.containsKey(cursor.getString(0))) {
                    continue;
                }
                key = cursor.getString(3);
                SimpleDepartItem p = new SimpleDepartItem();
                p.setName(cursor.getString(1));
                p.setPid(cursor.getString(0));

                // Here departName holds the job column, not a department name; the department is
                // the key.
                p.setDepartName(cursor.getString(2));

                if (map.containsKey(key)) {
                    map.get(key).add(p);
                } else {
                    List<SimpleDepartItem> temp = new ArrayList<SimpleDepartItem>();
                    temp.add(p);
                    map.put(key, temp);
                    keys.add(key);
                }
            }
        } else {
            // 不排除
            while (cursor.moveToNext()) {
                key = cursor.getString(3);
                SimpleDepartItem p = new SimpleDepartItem();
                p.setName(cursor.getString(1));
                p.setPid(cursor.getString(0));
                p.setDepartName(cursor.getString(2));

                if (map.containsKey(key)) {
                    map.get(key).add(p);
                } else {
                    List<SimpleDepartItem> temp = new ArrayList<SimpleDepartItem>();
                    temp.add(p);
                    map.put(key, temp);
                    keys.add(key);
                }
            }
        }

        result.keys = keys.toArray(new String[0]);
        result.map = map;
        cursor.close();
        return result;
    }

    /**
     * Same as queryByDepart3, except that it reads staff from t_employee when the app's version
     * type is 4 or 5, and from t_emps otherwise.
     */
    public static DepartItem queryByDepart4(Map<String, Boolean> people) {
        Map<String, List<SimpleDepartItem>> map = new HashMap<String, List<SimpleDepartItem>>();

        SQLiteDatabase db = Cache.openReadableDatabase();
        // 返回结果
        String sql;
        if(MyApp.getInstance().getVersionType()==4||MyApp.getInstance().getVersionType()==5) {
            sql = "select t4.pid,t4.nick_name,t4.job,t3.dname from (SELECT t1.pid,t1.nick_name,t2.did,t2.mindex,t2.job from person t1 INNER JOIN t_employee t2 on  t1.uname =t2.uname where t1.pid !=? and t1.cid=? and t1.vid=?) t4 INNER JOIN t_depart t3 where t4.did=t3.did ORDER BY t4.mindex ";

        }else{
            sql = "select t4.pid,t4.nick_name,t4.job,t3.dname from (SELECT t1.pid,t1.nick_name,t2.did,t2.mindex,t2.job from person t1 INNER JOIN t_emps t2 on  t1.uname =t2.uname where t1.pid !=? and t1.cid=? and t1.vid=?) t4 INNER JOIN t_depart t3 where t4.did=t3.did ORDER BY t4.mindex ";

        }
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(MyApp.getInstance().getAccount().getUserid()),
                MyApp.getInstance().getAccount().getCid(),MyApp.getInstance().getAccount().getVid()});
        DepartItem result = new DepartItem();
        List<String> keys = new ArrayList<String>();
        String key;


        if (people != null) {
            // 排除
            while (cursor.moveToNext()) {
                if (people.containsKey(cursor.getString(0))) {
                    continue;
                }
                key = cursor.getString(3);
                SimpleDepartItem p = new SimpleDepartItem();
                p.setName(cursor.getString(1));
                p.setPid(cursor.getString(0));
                p.setDepartName(cursor.getString(2));
                if (map.containsKey(key)) {
                    map.get(key).add(p);
                } else {
                    List<SimpleDepartItem> temp = new ArrayList<SimpleDepartItem>();
                    temp.add(p);
                    map.put(key, temp);
                    keys.add(key);
                }
            }
        } else {
            // 不排除
            while (cursor.moveToNext()) {
                key = cursor.getString(3);
                SimpleDepartItem p = new SimpleDepartItem();
                p.setName(cursor.getString(1));
                p.setPid(cursor.getString(0));
                p.setDepartName(cursor.getString(2));
                if (map.containsKey(key)) {
                    map.get(key).add(p);
                } else {
                    List<SimpleDepartItem> temp = new ArrayList<SimpleDepartItem>();
                    temp.add(p);
                    map.put(key, temp);
                    keys.add(key);
                }
            }
        }

        result.keys = keys.toArray(new String[0]);
        result.map = map;
        cursor.close();
        return result;
    }
}
