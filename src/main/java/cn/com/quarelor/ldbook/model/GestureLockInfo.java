/*
 * Keeps one gesture password per user id in the gesturelock table through ActiveAndroid, with
 * static helpers that read, add, change and remove a user's entry. insert does not look for an
 * existing row, so Doesitexist is what tells a caller whether to use insert or updatePassword.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/*
 * 手势密码存储表
 */
@Table(name = "gesturelock")
public class GestureLockInfo extends Model {

    /*
     * 用户id
     */
    @Column(name = "userid")
    private String userid;

    /*
     * 手势密码
     */
    @Column(name = "gesturepassword")
    private String gesturepassword;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getGesturepassword() {
        return gesturepassword;
    }

    public void setGesturepassword(String password) {
        this.gesturepassword = password;
    }

    /**
     * Changes the password on every row with this userid; if no row exists nothing is written, so
     * a new user needs insert.
     */
    public static void updatePassword(String userid, String pass) {
        SQLiteDatabase db = Cache.openReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("gesturepassword", pass);
        db.update("gesturelock", cv, "userid=?", new String[] { userid });

    }

    /*
     * 查询是否存在记录
     */
    public static boolean Doesitexist(String userid) {
        // Becomes true when at least one row has this userid.
        boolean isExist = false;
        List<GestureLockInfo> emps = new Select().from(GestureLockInfo.class)
                .where("userid =? ", userid).execute();
        if (emps.size() > 0) {
            isExist = true;
        }
        return isExist;
    }

    /*
     * 插入认证信息，（userid，password）
     */
    public static void insert(String userid, String password) {
        // Adds a row unconditionally, so calling it twice for one userid leaves two rows.
        SQLiteDatabase db = Cache.openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("userid", userid);
        cv.put("gesturepassword", password);
        db.insert("gesturelock", null, cv);
        cv.clear();

    }

    /*
     * 删除
     */
    public static void delete(String userid) {

        new Delete().from(GestureLockInfo.class).where("userid = ? ", userid)
                .executeSingle();

    }

    /*
     * 根据userid，返回手势密码
     */
    public static String getPass(String userid) {
        // An unknown userid yields an empty string rather than null; with several matching rows
        // only the first one returned is used.
        String pass = "";
        GestureLockInfo emps = new Select().from(GestureLockInfo.class)
                .where("userid =? ", userid).executeSingle();
        if (emps != null) {
            pass = emps.getGesturepassword();
        }

        return pass;

    }

}
