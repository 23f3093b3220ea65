/*
 * Stores one duty row per call in the duty table: a day plus a person id and a person name for
 * each of three slots, AM, NT and PM. insert writes a row with a raw SQLiteDatabase call using the
 * same column names as the fields below. deletes empties the table through ActiveAndroid.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

@Table(name = "duty")
public class DutyInfo extends Model {

    @Column(name = "day")
    private String day;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getPersonIdAM() {
        return personIdAM;
    }

    public void setPersonIdAM(String personIdAM) {
        this.personIdAM = personIdAM;
    }

    public String getPersonIdNT() {
        return personIdNT;
    }

    public void setPersonIdNT(String personIdNT) {
        this.personIdNT = personIdNT;
    }

    public String getPersonIdPM() {
        return personIdPM;
    }

    public void setPersonIdPM(String personIdPM) {
        this.personIdPM = personIdPM;
    }

    public String getPersonNameAM() {
        return personNameAM;
    }

    public void setPersonNameAM(String personNameAM) {
        this.personNameAM = personNameAM;
    }

    public String getPersonNameNT() {
        return personNameNT;
    }

    public void setPersonNameNT(String personNameNT) {
        this.personNameNT = personNameNT;
    }

    public String getPersonNamePM() {
        return personNamePM;
    }

    public void setPersonNamePM(String personNamePM) {
        this.personNamePM = personNamePM;
    }

    /**
     * insert writes these columns by the same names, so renaming a column here needs the same
     * change there.
     */
    @Column(name = "personIdam")
    private String personIdAM;

    @Column(name = "personIdnt")
    private String personIdNT;

    @Column(name = "personIdpm")
    private String personIdPM;

    @Column(name = "personnameam")
    private String personNameAM;

    @Column(name = "personnament")
    private String personNameNT;

    @Column(name = "personnamepm")
    private String personNamePM;

    /**
     * Arguments are positional: pn1, pn2 and pn3 are the names for AM, NT and PM, matching
     * personIdam, personIdnt and personIdpm. There is no check for an existing row with the same
     * day, so two calls for one day store two rows.
     */
    public static void insert(String day, String personIdam, String personIdnt, String personIdpm, String pn1,
                              String pn2, String pn3) {
        SQLiteDatabase db = Cache.openDatabase();
        ContentValues values = new ContentValues();
        values.put("day", day);
        values.put("personIdam", personIdam);
        values.put("personIdnt", personIdnt);
        values.put("personIdpm", personIdpm);
        values.put("personnameam", pn1);
        values.put("personnament", pn2);
        values.put("personnamepm", pn3);
        db.insert("duty", null, values);
        values.clear();
    }

    /**
     * Removes every row, whatever its day.
     */
    public static void deletes() {
        new Delete().from(DutyInfo.class).execute();
    }
}
