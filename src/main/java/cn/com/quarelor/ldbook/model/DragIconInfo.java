/*
 * Keeps a local table of icons with integer ids, written with raw SQLiteDatabase calls and read
 * through ActiveAndroid selects. insert writes the rows, and getAll returns the type 0 rows in
 * position order. updateContent, updateType and getType find rows by their resiconid column, not
 * by pid. resiconid therefore acts as the row key for every change after insertion, and rows that
 * share a value are changed together.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "drgicon")
public class DragIconInfo extends Model {

    public final static int CATEGORY_EXPAND = 100;
    public final static int CATEGORY_ONLY = 300;

    @Column(name = "pid")
    private int pid;

    public DragIconInfo() {
    }

    /**
     * Fills every column but does not write the row; insert or save() stores it.
     */
    public DragIconInfo(int pid, String name, int resiconid, int type, int position) {
        super();
        this.pid = pid;
        this.name = name;
        this.resIconId = resiconid;
        this.type = type;
        this.position = position;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResIconId() {
        return resIconId;
    }

    public void setResIconId(int resIconId) {
        this.resIconId = resIconId;
    }

    @Column(name = "name")
    private String name;

    /**
     * Integer icon id; the update and lookup methods match rows on this column.
     */
    @Column(name = "resiconid")
    private int resIconId;

    @Column(name = "type")
    private int type;

    @Column(name = "position")
    private int position;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns the type 0 rows sorted by position, so updateContent changes the order this list
     * comes back in.
     */
    public static List<DragIconInfo> getAll() {
        return new Select().from(DragIconInfo.class).where("type = ?", 0)
                .orderBy("position").execute();
    }

    /**
     * Inserts one row per element with all five columns, each insert run on its own.
     */
    public static void insert(List<DragIconInfo> list) {

        for (int i = 0; i < list.size(); i++) {

            SQLiteDatabase db = Cache.openDatabase();
            ContentValues values = new ContentValues();
            values.put("pid", list.get(i).getPid());
            values.put("resiconid", list.get(i).getResIconId());
            values.put("position", list.get(i).getPosition());
            values.put("type", list.get(i).getType());
            values.put("name", list.get(i).getName());
            db.insert("drgicon", null, values);
            values.clear();
        }

    }

    public static void updateContent(int positon, int resiconid) {
        SQLiteDatabase db = Cache.openReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("position", positon);
        // The int goes into the selection argument as its decimal string; for example, 7 becomes
        // "7".
        db.update("drgicon", values, "resiconid = ?", new String[]{resiconid + ""});
    }

    public static void updateType(int type, int resiconid) {
        SQLiteDatabase db = Cache.openReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", type);
        db.update("drgicon", values, "resiconid = ?", new String[]{String.valueOf(resiconid)});
    }

    /**
     * Needs a row with this resiconid; returns its type, where 0 marks the rows that getAll lists.
     */
    public static int getType(int resiconid) {
        DragIconInfo depss = (DragIconInfo) new Select().from(DragIconInfo.class).where("resiconid=?", resiconid)
                .executeSingle();
        return depss.getType();
    }

}
