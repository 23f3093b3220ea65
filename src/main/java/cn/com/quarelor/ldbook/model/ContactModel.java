/*
 * Maps one row of the gm_person_table SQLite table through ActiveAndroid, and gathers static
 * helpers that move contact data between server JSON, the app's own tables and the device contacts
 * provider. Server JSON enters through batch, which inserts rows straight into gm_person_table
 * inside one transaction. The department lists, the phone search and findContactsMap then read
 * those rows back, each filtered by the cid of the account returned by
 * MyApp.getInstance().getAccount(). Device contacts are read by selectLocalContact,
 * searchPersonBysortkey, lookupRawidByContactid and getLocalPerson, and getLocalPerson relies on
 * getInfo to file each 11-character number into a field by its prefix. saveToContact goes the
 * other way, turning each model into one raw contact plus its data rows.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.PublicMethod;
import cn.com.quarelor.spbook.R;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "gm_person_table")
public class ContactModel extends Model implements Serializable {
    /**
     * Holds the device contact _ID when built by selectLocalContact or searchPersonBysortkey;
     * batch never writes this column.
     */
    @Column(name = "pid")
    private int pid;
    @Column(name = "pguid")
    private String pguid;
    @Column(name = "pname")
    private String pname;
    /**
     * batch fills this from the optional departfour key, the same source as departFour, and writes
     * an empty string when the key is absent.
     */
    @Column(name = "pwork")
    private String pwork;
    @Column(name = "ppost")
    private String ppost;
    /**
     * batch copies departfourindex here as well as into departFourIndex, and writes 0 when the key
     * is absent.
     */
    @Column(name = "pdepartmenttabindex")
    private int pdepartmenttabindex;
    @Column(name = "psuperdepartmenttabindex")
    private int psuperdepartmenttabindex;
    /**
     * Ordering column for psecgroupname, named by THRID_DEPART_INDEX_FIELD and used as the sort
     * key by getThirdDepartList.
     */
    @Column(name = "ptabindex")
    private int ptabindex;
    /**
     * Ordering column for pgroupname, named by SECOND_DEPART_INDEX_FIELD and used as the sort key
     * by getSecondDepartList.
     */
    @Column(name = "pgroupindex")
    private int pgroupindex;
    /**
     * Filled from the JSON key Office on import. getLocalPerson puts here any device number of 8
     * or more characters that is not exactly 11, and saveToContact writes it as TYPE_WORK_MOBILE.
     */
    @Column(name = "pofficenumber")
    private String pofficenumber;
    /**
     * Filled from Mobile on import. getInfo fills it for numbers in the first prefix group or in
     * no group, saveToContact writes it as TYPE_MOBILE, and getTelepSearchContactList searches it.
     */
    @Column(name = "pphonenumber_1")
    private String pphonenumber_1;
    /**
     * Filled from NumberShort on import. On the device side it collects short numbers and every
     * number whose preferred field is already taken, and the last number written wins.
     */
    @Column(name = "pphonenumber_2")
    private String pphonenumber_2;
    /**
     * Column named by THRID_DEPART_FIELD, filled from the JSON key SuperDepartment. saveToContact
     * writes it as a TYPE_CUSTOM organization.
     */
    @Column(name = "psecgroupname")
    private String psecgroupname;
    /**
     * Column named by SECOND_DEPART_FIELD, filled from GroupName and grouped by
     * getSecondDepartList.
     */
    @Column(name = "pgroupname")
    private String pgroupname;
    /**
     * batch writes 0 here, and in pused, for every imported row, whatever the JSON holds.
     */
    @Column(name = "pfavorite")
    private int pfavorite;
    @Column(name = "pused")
    private int pused;
    /**
     * Filled from NameFirstLetter on import. For device contacts it holds the first character of
     * the provider's sort_key, or "#" when that key is null or empty.
     */
    @Column(name = "psort_key")
    private String psort_key;
    /**
     * Filled from Spell; getTelepSearchContactList matches the input anywhere in it.
     */
    @Column(name = "pspell")
    private String pspell;
    @Column(name = "palpha")
    private String palpha;
    @Column(name = "pleader")
    private String pleader;
    /**
     * The department queries and findContactsMap filter on this together with cid, so they read
     * the rows of only one version at a time.
     */
    @Column(name = "pversionnumber")
    private String pversionnumber;
    /**
     * Filled from LianTong on import. getInfo fills it from the second prefix group, and
     * saveToContact writes it as TYPE_TELEX.
     */
    @Column(name = "liantong")
    private String liantong;
    @Column(name = "liantongshort")
    private String liantongshort;
    @Column(name = "officelocation")
    private String officelocation;
    @Column(name = "email")
    private String email;
    @Column(name = "qq")
    private String qq;
    @Column(name = "employeehomephone")
    private String employeehomephone;
    @Column(name = "employeeofficeother")
    private String employeeofficeother;
    @Column(name = "employeeofficeshort")
    private String employeeofficeshort;
    @Column(name = "employeeofficeshortother")
    private String employeeofficeshortother;
    /**
     * Filled from TelecomPhone on import. getInfo fills it from the third prefix group, and the
     * phone search both matches on it and may display it.
     */
    @Column(name = "employeetelecomphone")
    private String employeetelecomphone;
    @Column(name = "employeetelecomphoneshort")
    private String employeetelecomphoneshort;
    /**
     * batch stores customerId here, or 0 when that key is missing or JSON null. Every
     * gm_person_table query below matches this column against the account's cid.
     */
    @Column(name = "cid")
    private String cid;
    @Column(name = "siteId")
    private String siteId;
    /**
     * batch reads level with getString, so a JSON number arrives here as its text form.
     */
    @Column(name = "level")
    private int level;
    /**
     * Key of findContactsMap. batch writes it only when the JSON object has uname, and otherwise
     * leaves the column out of the insert.
     */
    @Column(name = "uname")
    private String uname;
    /**
     * Written by batch only when departfour is present; FOURTH_DEPART_FIELD names this column.
     */
    @Column(name = "departFour")
    private String departFour;
    @Column(name = "departFourIndex")
    private int departFourIndex;
    /**
     * Passed to DiskCacheUtils.findInCache by saveToContact as the cache key. A cache miss simply
     * leaves the saved contact without a photo.
     */
    private String icon;
    private boolean isChecked;
    private String otherdepartId;
    /**
     * Column names for department levels two to four and their ordering columns. getDepartList
     * splices these into SQL text, so only real column names like these may be passed to it. batch
     * also uses the fourth-level pair as ContentValues keys.
     */
    public static final String SECOND_DEPART_FIELD = "pgroupname";
    public static final String THRID_DEPART_FIELD = "psecgroupname";
    public static final String FOURTH_DEPART_FIELD = "departFour";
    public static final String SECOND_DEPART_INDEX_FIELD = "pgroupindex";
    public static final String THRID_DEPART_INDEX_FIELD = "ptabindex";
    public static final String FOURTH_DEPART_INDEX_FIELD = "departFourIndex";
    /**
     * Not a column. It is set and read only through the synchronized accessors below, and nothing
     * in this class fills it.
     */
    private List<ContactModel> childrenContactModelList;
    private static final long serialVersionUID = 1L;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getOtherdepartId() {
        return otherdepartId;
    }

    public void setOtherdepartId(String otherdepartId) {
        this.otherdepartId = otherdepartId;
    }

    /**
     * synchronized orders only the reads and writes of this reference. The list is returned
     * exactly as stored, so changes to its contents are not guarded.
     */
    public synchronized List<ContactModel> getChildrenContactModelList() {
        return childrenContactModelList;
    }

    public synchronized void setChildrenContactModelList(List<ContactModel> childrenContactModelList) {
        this.childrenContactModelList = childrenContactModelList;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getPguid() {
        return pguid;
    }

    public void setPguid(String pguid) {
        this.pguid = pguid;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setPwork(String pwork) {
        this.pwork = pwork;
    }

    public String getPpost() {
        return ppost;
    }

    public void setPpost(String ppost) {
        this.ppost = ppost;
    }

    public int getPdepartmenttabindex() {
        return pdepartmenttabindex;
    }

    public void setPdepartmenttabindex(int pdepartmenttabindex) {
        this.pdepartmenttabindex = pdepartmenttabindex;
    }

    public int getPsuperdepartmenttabindex() {
        return psuperdepartmenttabindex;
    }

    public void setPsuperdepartmenttabindex(int psuperdepartmenttabindex) {
        this.psuperdepartmenttabindex = psuperdepartmenttabindex;
    }

    public int getPtabindex() {
        return ptabindex;
    }

    public void setPtabindex(int ptabindex) {
        this.ptabindex = ptabindex;
    }

    public int getPgroupindex() {
        return pgroupindex;
    }

    public void setPgroupindex(int pgroupindex) {
        this.pgroupindex = pgroupindex;
    }

    public String getPofficenumber() {
        return pofficenumber;
    }

    public void setPofficenumber(String pofficenumber) {
        this.pofficenumber = pofficenumber;
    }

    public String getPphonenumber_1() {
        return pphonenumber_1;
    }

    public void setPphonenumber_1(String pphonenumber_1) {
        this.pphonenumber_1 = pphonenumber_1;
    }

    public String getPphonenumber_2() {
        return pphonenumber_2;
    }

    public void setPphonenumber_2(String pphonenumber_2) {
        this.pphonenumber_2 = pphonenumber_2;
    }

    public String getPsecgroupname() {
        return psecgroupname;
    }

    public void setPsecgroupname(String psecgroupname) {
        this.psecgroupname = psecgroupname;
    }

    public String getPgroupname() {
        return pgroupname;
    }

    public void setPgroupname(String pgroupname) {
        this.pgroupname = pgroupname;
    }

    public int getPfavorite() {
        return pfavorite;
    }

    public void setPfavorite(int pfavorite) {
        this.pfavorite = pfavorite;
    }

    public int getPused() {
        return pused;
    }

    public void setPused(int pused) {
        this.pused = pused;
    }

    public String getPsort_key() {
        return psort_key;
    }

    public void setPsort_key(String psort_key) {
        this.psort_key = psort_key;
    }

    public String getPspell() {
        return pspell;
    }

    public void setPspell(String pspell) {
        this.pspell = pspell;
    }

    public String getPalpha() {
        return palpha;
    }

    public void setPalpha(String palpha) {
        this.palpha = palpha;
    }

    public String getPleader() {
        return pleader;
    }

    public void setPleader(String pleader) {
        this.pleader = pleader;
    }

    public String getPversionnumber() {
        return pversionnumber;
    }

    public void setPversionnumber(String pversionnumber) {
        this.pversionnumber = pversionnumber;
    }

    public String getLiantong() {
        return liantong;
    }

    public void setLiantong(String liantong) {
        this.liantong = liantong;
    }

    public String getLiantongshort() {
        return liantongshort;
    }

    public void setLiantongshort(String liantongshort) {
        this.liantongshort = liantongshort;
    }

    public String getOfficelocation() {
        return officelocation;
    }

    public void setOfficelocation(String officelocation) {
        this.officelocation = officelocation;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getEmployeehomephone() {
        return employeehomephone;
    }

    public void setEmployeehomephone(String employeehomephone) {
        this.employeehomephone = employeehomephone;
    }

    public String getEmployeeofficeother() {
        return employeeofficeother;
    }

    public void setEmployeeofficeother(String employeeofficeother) {
        this.employeeofficeother = employeeofficeother;
    }

    public String getEmployeeofficeshort() {
        return employeeofficeshort;
    }

    public void setEmployeeofficeshort(String employeeofficeshort) {
        this.employeeofficeshort = employeeofficeshort;
    }

    public String getEmployeeofficeshortother() {
        return employeeofficeshortother;
    }

    public void setEmployeeofficeshortother(String employeeofficeshortother) {
        this.employeeofficeshortother = employeeofficeshortother;
    }

    public String getEmployeetelecomphone() {
        return employeetelecomphone;
    }

    public void setEmployeetelecomphone(String employeetelecomphone) {
        this.employeetelecomphone = employeetelecomphone;
    }

    public String getEmployeetelecomphoneshort() {
        return employeetelecomphoneshort;
    }

    public void setEmployeetelecomphoneshort(String employeetelecomphoneshort) {
        this.employeetelecomphoneshort = employeetelecomphoneshort;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDepartFour() {
        return departFour;
    }

    public void setDepartFour(String departFour) {
        this.departFour = departFour;
    }

    public int getDepartFourIndex() {
        return departFourIndex;
    }

    public void setDepartFourIndex(int departFourIndex) {
        this.departFourIndex = departFourIndex;
    }

    /**
     * 自定义保存电话簿方法,不使用activeandroid自带的保存
     */
    public static void batch(JSONArray jsonArray) throws JSONException {
        // Inserts through the raw SQLiteDatabase, with every object of the array in one
        // transaction. A JSONException from any missing required key skips
        // setTransactionSuccessful, so the finally block rolls back every row of the array. An
        // empty array inserts nothing and commits an empty transaction.
        SQLiteDatabase dataBase = Cache.openDatabase();
        dataBase.beginTransaction();
        try {
        int size = jsonArray.length();
        // One ContentValues is reused for all rows and cleared after each insert. Without the
        // clear, optional keys such as departFour or uname put for one object would leak into the
        // next object that lacks them.
        ContentValues values = new ContentValues();
        for (int i = 0; i < size; i++) {
            JSONObject newJsonObject = jsonArray.getJSONObject(i);
            //如果从服务器端请求回来的json中没有该字段，则值指定为 0
            String pguid = newJsonObject.getString("employeeGuid");
            // departfourindex and departfour are optional. When absent, this row gets 0 and an
            // empty string for pdepartmenttabindex and pwork, and the departFour columns are
            // simply not written.
            int pdepartmenttabindex = 0;
            if (newJsonObject.has("departfourindex")) {
                pdepartmenttabindex = newJsonObject.getInt("departfourindex");
            }

            String pwork = "";
            if (newJsonObject.has("departfour")) {
                pwork = newJsonObject.getString("departfour");
            }
            // These keys are read with getString or getInt, which throw JSONException when a key
            // is missing, so every object must carry all of them. getString turns a JSON null into
            // the text "null", which isNotEmpty later treats as empty.
            String employeeEmail = newJsonObject.getString("Email");
            String pgroupname = newJsonObject.getString("GroupName");
            int pgroupindex = newJsonObject.getInt("GroupTabindex");
            String pleader = newJsonObject.getString("Isleader");
            String pname = newJsonObject.getString("Name");
            String psort_key = newJsonObject.getString("NameFirstLetter");
            String employeeOfficeLocation = newJsonObject.getString("Officeaddress");
            String ppost = newJsonObject.getString("Position");
            String employeeQQ = newJsonObject.getString("QQ");
            String pspell = newJsonObject.getString("Spell");
            String palpha = newJsonObject.getString("SpellL");
            String psecgroupname = newJsonObject.getString("SuperDepartment");
            int ptabindex = newJsonObject.getInt("Tabindex");
            int psuperdepartmenttabindex = newJsonObject.getInt("superDepartmentTabindex");
            String pversion = newJsonObject.getString("versionNumber");
            String pphonenumber_2 = newJsonObject.getString("NumberShort");
            String pofficenumber = newJsonObject.getString("Office");
            String employeeLianTong = newJsonObject.getString("LianTong");
            String employeeLianTongShort = newJsonObject.getString("LianTongShort");
            String pphonenumber_1 = newJsonObject.getString("Mobile");
            String employeeHomePhone = newJsonObject.getString("HomePhone");
            String employeeOfficeOther = newJsonObject.getString("OfficeOther");
            String employeeOfficeShort = newJsonObject.getString("OfficeShort");
            String employeeOfficeShortOther = newJsonObject.getString("OfficeShortOther");
            String employeeTelecomPhone = newJsonObject.getString("TelecomPhone");
            String employeeTelecomPhoneShort = newJsonObject.getString("TelecomPhoneShort");
            String level = newJsonObject.getString("level");
            if (newJsonObject.has("departfour")) {
                String departfour = newJsonObject.getString("departfour");
                values.put(FOURTH_DEPART_FIELD, departfour);
            }
            if (newJsonObject.has("departfourindex")) {
                values.put(FOURTH_DEPART_INDEX_FIELD, newJsonObject.getInt("departfourindex"));
            }
            int customerId = 0;
            // isNull is true both for a missing key and for a JSON null, so either case stores cid
            // 0.
            if (!newJsonObject.isNull("customerId")) {
                customerId = newJsonObject.getInt("customerId");
            }
            if (newJsonObject.has("uname")) {
                values.put("uname", newJsonObject.getString("uname"));
            }
            values.put("pguid", pguid);
            values.put("pname", pname);
            values.put("pwork", pwork);
            values.put("ppost", ppost);
            values.put("pdepartmenttabindex", pdepartmenttabindex);
            values.put("psuperdepartmenttabindex", psuperdepartmenttabindex);
            values.put("ptabindex", ptabindex);
            values.put("pgroupindex", pgroupindex);
            values.put("pofficenumber", pofficenumber);
            values.put("pphonenumber_1", pphonenumber_1);
            values.put("pphonenumber_2", pphonenumber_2);
            values.put("psecgroupname", psecgroupname);
            values.put("pgroupname", pgroupname);
            // Both counters are reset for each imported row rather than taken from the JSON.
            values.put("pfavorite", 0);
            values.put("pused", 0);
            values.put("psort_key", psort_key);
            values.put("pspell", pspell);
            values.put("palpha", palpha);
            values.put("pleader", pleader);
            values.put("pversionnumber", pversion);
            values.put("liantong", employeeLianTong);
            values.put("liantongshort", employeeLianTongShort);
            values.put("officelocation", employeeOfficeLocation);
            values.put("email", employeeEmail);
            values.put("qq", employeeQQ);
            values.put("employeehomephone", employeeHomePhone);
            values.put("employeeofficeother", employeeOfficeOther);
            values.put("employeeofficeshort", employeeOfficeShort);
            values.put("employeeofficeshortother", employeeOfficeShortOther);
            values.put("employeetelecomphone", employeeTelecomPhone);
            values.put("employeetelecomphoneshort", employeeTelecomPhoneShort);
            values.put("cid", customerId);
            values.put("level", level);
            // insert reports a rejected row by returning -1 instead of throwing. That row is
            // therefore skipped, and the remaining rows still commit.
            dataBase.insert("gm_person_table", null, values);
            values.clear();
        }
        // Reached only when every object parsed. Marking success here lets endTransaction commit
        // instead of roll back.
        dataBase.setTransactionSuccessful();
        } finally {
        dataBase.endTransaction();
        }
    }

    /**
     * Reads every device contact's _ID, display name and sort_key, ordered by sort_key with
     * localized collation. Each contact becomes a bare model holding pid, pname and a
     * one-character psort_key. Returns an empty list when the provider yields a null cursor or no
     * rows.
     */
    public static List<ContactModel> selectLocalContact(Context context) {
        List<ContactModel> personlist = new ArrayList<ContactModel>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, "sort_key"},
                null, null, "sort_key COLLATE LOCALIZED asc");
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ContactModel contactModel = new ContactModel();
                contactModel.setPid(cursor.getInt(0));
                contactModel.setPname(cursor.getString(1));
                // "#" is the section letter for contacts whose sort_key is null or empty.
                // Otherwise only the first character is kept, so a sort_key of "Li Lei" gives "L".
                String sort_key = "#";
                if (cursor.getString(2) != null
                        && cursor.getString(2).length() > 0) {
                    sort_key = cursor.getString(2).substring(0, 1);
                }
                contactModel.setPsort_key(sort_key);
                personlist.add(contactModel);
            }
        }
        // Closed outside the count check, so a cursor with zero rows is released as well.
        if (cursor != null) {
            cursor.close();
        }
        return personlist;
    }

    /**
     * Returns the same shape as selectLocalContact, limited to contacts whose display name or
     * sort_key matches the input.
     */
    public static List<ContactModel> searchPersonBysortkey(Context context, String str_input) {
        // '/', the LIKE wildcards % and _ and the characters ( and ) are each prefixed with '/', so
        // "a_b" becomes "a/_b".
        String str = str_input.replaceAll("/", "//").replaceAll("\\%", "/%").replaceAll("\\_", "/_").replaceAll("\\(", "/(").replaceAll("\\)", "/)");
        List<ContactModel> personlist = new ArrayList<ContactModel>();
        // Only the DISPLAY_NAME test declares '/' as its escape character. The trailing % makes
        // the name test a prefix match, so input "li" matches "lily" but not "ali". The sort_key
        // argument is whatever PublicMethod.getPYSearchRegExp builds from the escaped input with %
        // as its second argument, plus a trailing %.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, "sort_key"},
                ContactsContract.Contacts.DISPLAY_NAME + " like ? ESCAPE '/' or sort_key like ?",
                new String[]{str + "%", PublicMethod.getPYSearchRegExp(str, "%") + "%"},
                "sort_key COLLATE LOCALIZED asc");
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ContactModel contactModel = new ContactModel();
                contactModel.setPid(cursor.getInt(0));
                contactModel.setPname(cursor.getString(1));
                String sort_key = "#";
                if (cursor.getString(2) != null
                        && cursor.getString(2).length() > 0) {
                    sort_key = cursor.getString(2).substring(0, 1);
                }
                contactModel.setPsort_key(sort_key);
                personlist.add(contactModel);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return personlist;
    }

    /**
     * Returns the _ID of the first raw contact the provider lists for the given aggregate contact
     * id. Returns null when the query yields no cursor or no row. When several raw contacts are
     * merged into one contact, only the first is used.
     */
    public static String lookupRawidByContactid(Context context, String contact_id){
    	Cursor cursor_RawContacts = 
    		context.getContentResolver().query(
    				ContactsContract.RawContacts.CONTENT_URI, null,
    				"contact_id=?", 
    				new String[]{contact_id},
    				null);
    	String c_raw_id = null;
    	if (cursor_RawContacts==null) return null;
		try {
		    if (cursor_RawContacts.moveToFirst()) {
		    	c_raw_id = cursor_RawContacts.getString(cursor_RawContacts.getColumnIndex(ContactsContract.RawContacts._ID));
		    }
		}finally{
		    cursor_RawContacts.close();
		}
    	
    	return c_raw_id; 
    }

    /**
     * Builds a model from one raw contact: pname comes from its StructuredName row (DATA1), then
     * every phone number is filed into a field by its length and prefix. Numbers are handled in
     * cursor order, so a later number can overwrite an earlier one in the same field.
     */
    public static ContactModel getLocalPerson(Context context, String raw_id) {
        ContactModel contactModel = new ContactModel();
        Cursor cursor_name = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.DATA1},
                "raw_contact_id=? AND mimetype='"
                        + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'",
                new String[]{raw_id},
                null);
        try {
            // Only the first StructuredName row is read; without one, pname stays null.
            if (cursor_name.moveToFirst()) {
                String pname = cursor_name.getString(0);
                contactModel.setPname(pname);
            }
        } finally {
            cursor_name.close();
        }
        // take phone

        Cursor phones = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = " + raw_id,
                null, null);
        while (phones.moveToNext()) {
            String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // Any number containing '+' loses its first three characters, wherever the '+' sits.
            // For example "+8613812345678" becomes "13812345678".
            if (number.contains("+")) {
                number = number.substring(3, number.length());
            }

            // Numbers are classified by raw length, separators included. Exactly 11 characters go
            // to getInfo, fewer than 8 go to pphonenumber_2, and anything else goes to
            // pofficenumber. So "138-1234-5678", at 13 characters, lands in pofficenumber, and a
            // later short or office number replaces the earlier one.
            if (number.length() == 11) {
            	ContactModel.getInfo(number, contactModel); // 正则处理
            	
            }else if(number.length() < 8){
            	contactModel.setPphonenumber_2(number);
            }else{
            	 contactModel.setPofficenumber(number);
            }

        }
        phones.close();
        return contactModel;
    }

    //处理电话，联通，移动之类的
    public static void getInfo(String number, ContactModel contactModel) {
        // Files an 11-digit number by its three-digit prefix. The first pattern's prefixes fill
        // pphonenumber_1, the second's fill liantong, the third's fill employeetelecomphone, and
        // numbers matching none also go to pphonenumber_1. When the chosen field is already
        // filled, the number goes to pphonenumber_2 and replaces whatever was there, so of several
        // surplus numbers only the last survives.
        Pattern p = Pattern.compile("^((134)|(135)|(136)|(137)|(138)|(139)|(150)|(151)|(152)|(157)|(158)|(159)|(182)|(183)|(184)|(187)|(188))\\d{8}$");
        Pattern p1 = Pattern.compile("^((130)|(131)|(132)|(155)|(156)|(185)|(186)|(176)|(145))\\d{8}$");
        Pattern p2 = Pattern.compile("^((133)|(153)|(180)|(189)|(181)|(177))\\d{8}$");
        Matcher m = p.matcher(number);
        Matcher m1 = p1.matcher(number);
        Matcher m2 = p2.matcher(number);
        // The three prefix sets share no prefix, so at most one pattern can match. ^, $ and \d{8}
        // require exactly eleven digits: "13812345678" matches the first pattern, while the
        // ten-digit "1381234567" matches none and falls to the last branch.
        if (m.find()) {
            if (!TextUtils.isEmpty(contactModel.getPphonenumber_1())) {
                contactModel.setPphonenumber_2(number);
            } else {
                contactModel.setPphonenumber_1(number);
            }
        } else if (m1.find()) {
            if (!TextUtils.isEmpty(contactModel.getLiantong())) {
                contactModel.setPphonenumber_2(number);
            } else {
                contactModel.setLiantong(number);
            }
        } else if (m2.find()) {
            if (!TextUtils.isEmpty(contactModel.getEmployeetelecomphone())) {
                contactModel.setPphonenumber_2(number);
            } else {
                contactModel.setEmployeetelecomphone(number);
            }
        } else {
        	if (!TextUtils.isEmpty(contactModel.getPphonenumber_1())) {
                contactModel.setPphonenumber_2(number);
            } else {
                contactModel.setPphonenumber_1(number);
            }
        }
    }

    /**
     * Returns a localized label for the number's prefix group, or the R.string.mvideo text when no
     * group matches. These prefix lists are shorter than getInfo's, so 18212345678 or 17612345678
     * get the default label here. The groups are disjoint, so the separate if blocks never
     * overwrite one another.
     */
    public static String getOperatorName(String number) {
        String result = MyApp.getContext().getResources().getString(R.string.mvideo);
        Pattern p = Pattern.compile("^((134)|(135)|(136)|(137)|(138)|(139)|(150)|(151)|(152)|(157)|(158)|(159)|(187)|(188))\\d{8}$");
        Pattern p1 = Pattern.compile("^((130)|(131)|(132)|(155)|(156)|(185)|(186))\\d{8}$");
        Pattern p2 = Pattern.compile("^((133)|(153)|(180)|(189)|(181))\\d{8}$");
        Matcher m = p.matcher(number);
        Matcher m1 = p1.matcher(number);
        Matcher m2 = p2.matcher(number);
        if (m.find()) {
            result = MyApp.getContext().getResources().getString(R.string.yd_num);
        }
        if (m1.find()) {
            result = MyApp.getContext().getResources().getString(R.string.lt_num);
        }
        if (m2.find()) {
            result = MyApp.getContext().getResources().getString(R.string.dx_num);
        }

        return result;
    }


    /**
     * Delegates to saveToContact and returns its result unchanged.
     */
    public static boolean batchToLocal(List<ContactModel> ids, Context context) {
        return saveToContact(ids, context);
    }

    /**
     * 将personlist同步到local ContactDB
     *
     * @param persons
     */
    public static boolean saveToContact(List<ContactModel> persons, Context context) {
        // Writes to the device contacts go through applyBatch, one batch per person, separately
        // from the app database transaction begun here. When one person's batch throws, the
        // transaction is ended and false is returned. Persons already applied stay in the device
        // contacts, and the remaining persons are not attempted.
        SQLiteDatabase dataBase = Cache.openReadableDatabase();
        /** 开启事务 */
        dataBase.beginTransaction();
        for (ContactModel person : persons) {
            // Each person gets a fresh operation list, so the raw contact insert is always
            // operation 0.
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            // rawContactInsertIndex is 0. withValueBackReference on every later data row
            // substitutes the id produced by operation 0, which attaches the row to the raw
            // contact created in this same batch. Null ACCOUNT_TYPE and ACCOUNT_NAME create a raw
            // contact tied to no sync account.
            int rawContactInsertIndex = ops.size();
            ops.add(
                    ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                            .build()
            );
            // Name, post and psecgroupname are tested inline for null, the literal "null" and the
            // empty string, which are the same three checks isNotEmpty makes.
            if (person.getPname() != null && !"null".equals(person.getPname()) && !"".equals(person.getPname())) {
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, person.getPname())
                                .build()
                );
            }
            // ppost becomes an Organization COMPANY of TYPE_WORK, and psecgroupname below becomes
            // a second Organization row of TYPE_CUSTOM. A contact can therefore carry two
            // organization rows.
            if (person.getPpost() != null && !"null".equals(person.getPpost()) && !"".equals(person.getPpost())) {
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, person.getPpost())
                                .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                                .build()
                );
            }
            if (person.getPsecgroupname() != null && !"null".equals(person.getPsecgroupname()) && !"".equals(person.getPsecgroupname())) {
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, person.getPsecgroupname())
                                .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM)
                                .build()
                );
            }
            // Each phone field gets its own Phone TYPE: pofficenumber TYPE_WORK_MOBILE,
            // employeeofficeshort TYPE_WORK, employeeofficeother and employeeofficeshortother both
            // TYPE_FAX_WORK, and employeehomephone TYPE_HOME. pphonenumber_1 is TYPE_MOBILE,
            // pphonenumber_2 TYPE_OTHER, liantong TYPE_TELEX, liantongshort TYPE_OTHER_FAX,
            // employeetelecomphone TYPE_PAGER and employeetelecomphoneshort TYPE_RADIO. Changing a
            // type changes the label the device shows for that number.
            if (person.getPofficenumber() != null && !"null".equals(person.getPofficenumber()) && !"".equals(person.getPofficenumber())) {
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, person.getPofficenumber())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE)
                                .build()
                );
            }
            if (isNotEmpty(person.getEmployeeofficeshort())) {//办公短号
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, person.getEmployeeofficeshort())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                                .build()
                );
            }
            if (isNotEmpty(person.getEmployeeofficeother())) {//办公其它
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, person.getEmployeeofficeother())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
                                .build()
                );
            }
            if (isNotEmpty(person.getEmployeeofficeshortother())) {//办公短号其它
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, person.getEmployeeofficeshortother())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
                                .build()
                );
            }
            if (isNotEmpty(person.getEmployeehomephone())) {//家庭电话
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, person.getEmployeehomephone())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                                .build()
                );
            }
            if (isNotEmpty(person.getPphonenumber_1())) {//手机
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, person.getPphonenumber_1())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                .build()
                );
            }
            if (isNotEmpty(person.getPphonenumber_2())) {
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, person.getPphonenumber_2())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
                                .build()
                );
            }
            if (isNotEmpty(person.getLiantong())) {
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, person.getLiantong())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_TELEX)
                                .build()
                );
            }
            if (isNotEmpty(person.getLiantongshort())) {
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, person.getLiantongshort())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX)
                                .build()
                );
            }
            if (isNotEmpty(person.getEmployeetelecomphone())) {
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, person.getEmployeetelecomphone())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_PAGER)
                                .build()
                );
            }
            if (isNotEmpty(person.getEmployeetelecomphoneshort())) {
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, person.getEmployeetelecomphoneshort())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_RADIO)
                                .build()
                );
            }

            // Email.RAW_CONTACT_ID names the same column as Data.RAW_CONTACT_ID, so this back
            // reference attaches the row just as the phone rows do.
            if (isNotEmpty(person.getEmail())) {//邮箱
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, person.getEmail())
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                        .build());
            }
            // officelocation is stored as the CITY of a StructuredPostal row of TYPE_HOME.
            if (isNotEmpty(person.getOfficelocation())) {//办公地址
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, person.getOfficelocation())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME)
                        .build());
            }
            // qq is written into PHONETIC_GIVEN_NAME of a further StructuredName row, alongside
            // the one carrying pname. Its TYPE value is taken from Nickname with TYPE_MAIDEN_NAME.
            if (isNotEmpty(person.getQq())) {//QQ
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, person.getQq())
                        .withValue(ContactsContract.CommonDataKinds.Nickname.TYPE, ContactsContract.CommonDataKinds.Nickname.TYPE_MAIDEN_NAME)
                        .build());
            }
            // The avatar is read only from the image loader's disk cache and nothing is downloaded
            // here. A contact whose image was never cached gets no photo row.
            if (!TextUtils.isEmpty(person.getIcon())) {
                File file = DiskCacheUtils.findInCache(person.getIcon(), AvatarUtil.getImageLoader().getDiskCache());
                if (file != null) {
                    // Any exception in this block is swallowed. A failed read therefore drops only
                    // the photo, and the person's other rows are still applied.
                    try {
                        FileInputStream fos = new FileInputStream(file);
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        // Copies the file in 1024-byte chunks until read returns -1 at end of
                        // file.
                        byte[] b = new byte[1024];
                        int n;
                        while ((n = fos.read(b)) != -1) {
                            os.write(b, 0, n);
                        }
                        os.flush();
                        os.close();
                        fos.close();
                        // ByteArrayOutputStream.close has no effect, so toByteArray still returns
                        // the whole image after the close above.
                        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, os.toByteArray())
                                .build());
                        os.close();
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
            try {
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
                // Ending the transaction without marking it successful rolls it back before the
                // early false return.
                dataBase.endTransaction();
                return false;
            }
        }
        // An empty list reaches here without any provider call and still returns true. isSucess
        // turns true only if setting success, ending and closing all complete; an exception there
        // is logged and the method returns false.
        boolean isSucess = false;
        try {
            dataBase.setTransactionSuccessful();
            dataBase.endTransaction();
            dataBase.close();
            isSucess = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        return isSucess;
    }

    /**
     * Treats null, "" and the literal text "null" as empty. The last case covers values that
     * org.json's getString turned from JSON null into "null" during batch.
     */
    private static boolean isNotEmpty(String target) {
        return !TextUtils.isEmpty(target) && !"null".equals(target);
    }

    /**
     * 获取二级部门list
     */
    public static List<DepartMentItem> getSecondDepartList(String pversionnumber) {
        // Returns each distinct pgroupname for the account's cid and the given version, ordered by
        // pgroupindex. Under GROUP BY, SQLite sorts by the pgroupindex of one row from each group,
        // so the order is stable only when all rows of a department share one index. NULL names
        // form a single group and yield an item with a null name.
        SQLiteDatabase dataBase = Cache.openReadableDatabase();
        Cursor cursor =
                dataBase.rawQuery("select pgroupname from gm_person_table where cid = ? and pversionnumber = ? group by pgroupname order by pgroupindex", new String[]{MyApp.getInstance().getAccount().getCid(), pversionnumber});
        List<DepartMentItem> dapartItemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            DepartMentItem dapartItem = new DepartMentItem();
            dapartItem.setDepartName(cursor.getString(cursor.getColumnIndex("pgroupname")));
            dapartItemsList.add(dapartItem);
        }
        cursor.close();
        return dapartItemsList;
    }

    /**
     * 获取三级部门list
     */
    public static List<DepartMentItem> getThirdDepartList(String pversionnumber) {
        // Third-level counterpart of getSecondDepartList, listing psecgroupname ordered by
        // ptabindex. It gives the same result as getDepartList(v, THRID_DEPART_FIELD,
        // THRID_DEPART_INDEX_FIELD).
        SQLiteDatabase dataBase = Cache.openReadableDatabase();
        Cursor cursor =
                dataBase.rawQuery("select psecgroupname from gm_person_table where cid = ? and pversionnumber = ? group by psecgroupname order by ptabindex", new String[]{MyApp.getInstance().getAccount().getCid(), pversionnumber});
        List<DepartMentItem> dapartItemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            DepartMentItem dapartItem = new DepartMentItem();
            dapartItem.setDepartName(cursor.getString(cursor.getColumnIndex("psecgroupname")));
            dapartItemsList.add(dapartItem);
        }
        cursor.close();
        return dapartItemsList;
    }

    /**
     * 获取指定部门字段的全部部门
     */
    public static List<DepartMentItem> getDepartList(String pversionnumber, String departField, String departIndexField) {
        // departField and departIndexField are spliced into the SQL text, while only cid and the
        // version are bound. Passing anything other than a column name, such as the *_DEPART_FIELD
        // constants, breaks the query. The ordering rule of getSecondDepartList applies here too.
        SQLiteDatabase dataBase = Cache.openReadableDatabase();
        Cursor cursor =
                dataBase.rawQuery("select " + departField + " from gm_person_table where cid = ? and pversionnumber = ? group by " + departField + " order by " + departIndexField, new String[]{MyApp.getInstance().getAccount().getCid(), pversionnumber});
        List<DepartMentItem> dapartItemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            DepartMentItem dapartItem = new DepartMentItem();
            dapartItem.setDepartName(cursor.getString(cursor.getColumnIndex(departField)));
            dapartItemsList.add(dapartItem);
        }
        cursor.close();
        return dapartItemsList;
    }

    /**
     * 获取某部门的子部门
     */
    public static List<DepartMentItem> getDepartList(String pversionnumber, String departField, String departIndexField, String superDepartField, String superDepartName) {
        // Adds a parent filter, so only rows whose superDepartField equals the bound
        // superDepartName are grouped. For example, getDepartList(v, THRID_DEPART_FIELD,
        // THRID_DEPART_INDEX_FIELD, SECOND_DEPART_FIELD, "Sales") lists the distinct psecgroupname
        // values under pgroupname "Sales", ordered by ptabindex.
        SQLiteDatabase dataBase = Cache.openReadableDatabase();
        Cursor cursor =
                dataBase.rawQuery("select " + departField + " from gm_person_table where cid = ? and pversionnumber = ? and " + superDepartField + " = ? group by " + departField + " order by " + departIndexField, new String[]{MyApp.getInstance().getAccount().getCid(), pversionnumber, superDepartName});
        List<DepartMentItem> dapartItemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            DepartMentItem dapartItem = new DepartMentItem();
            dapartItem.setDepartName(cursor.getString(cursor.getColumnIndex(departField)));
            dapartItemsList.add(dapartItem);
        }
        cursor.close();
        return dapartItemsList;
    }

    /**
     * Searches the account's rows, across all versions, for the input anywhere in pphonenumber_1,
     * employeetelecomphone or pspell. It then orders the hits by where the input occurs in the
     * number chosen for display.
     */
    public static List<TelepSearchContact> getTelepSearchContactList(String str_input) {
        // Uses the same escaping as searchPersonBysortkey, and here all three LIKE tests declare
        // ESCAPE '/', so '%' and '_' in the input are matched literally.
        String str = str_input.replaceAll("/", "//").replaceAll("\\%", "/%").replaceAll("\\_", "/_").replaceAll("\\(", "/(").replaceAll("\\)", "/)");
        final List<TelepSearchContact> telepSearchContacts = new ArrayList<TelepSearchContact>();
        SQLiteDatabase dataBase = Cache.openReadableDatabase();
        String likeArg = "%" + str + "%";
        // DISTINCT applies to the whole selected tuple. Identical rows from several imported
        // versions collapse into one hit, while rows that differ in any selected column stay
        // separate.
        Cursor cursor =
                dataBase.rawQuery("select DISTINCT pid, pname,pphonenumber_1, employeetelecomphone, pspell,ppost from gm_person_table where cid = ? and (pphonenumber_1 like ? ESCAPE '/' or employeetelecomphone like ? ESCAPE '/' or pspell like ? ESCAPE '/')", new String[]{MyApp.getInstance().getAccount().getCid(), likeArg, likeArg, likeArg});
        while (cursor.moveToNext()) {
            TelepSearchContact telepSearchContact = new TelepSearchContact();
            telepSearchContact.setnidString(cursor.getString(cursor.getColumnIndex("pid")));
            telepSearchContact.setnnameString(cursor.getString(cursor.getColumnIndex("pname")));
            telepSearchContact.setnspell(cursor.getString(cursor.getColumnIndex("pspell")));
            telepSearchContact.setnpostString(cursor.getString(cursor.getColumnIndex("ppost")));
            String number1 = cursor.getString(cursor.getColumnIndex("pphonenumber_1"));
            String number2 = cursor.getString(cursor.getColumnIndex("employeetelecomphone"));
            String number;
            // When both numbers exist, the telecom number is shown only if it contains the search
            // text, and pphonenumber_1 otherwise. For example, with str "5678", pphonenumber_1
            // "13800000000" and employeetelecomphone "18912345678", the second is shown. With
            // either number missing, pphonenumber_1 is used as it is.
            if (!TextUtils.isEmpty(number1) && !TextUtils.isEmpty(number2)) {
                if (number2.contains(str)) {
                    number = number2;
                } else {
                    number = number1;
                }
            } else {
                number = number1;
            }
            telepSearchContact.setnnumberString(number);
            telepSearchContacts.add(telepSearchContact);
        }
        cursor.close();
        //排序
        final String mStr = str;
        // Sorts by the index of the search text within the chosen number, so earlier matches come
        // first. "5678" sits at index 7 of "18912345678", so that hit sorts after "13567800000",
        // where it starts at 2. Hits found only through pspell give -1 and sort before all others.
        // Both indexes lie between -1 and the string length, so the subtraction cannot overflow,
        // and Collections.sort is stable, so ties keep the query order.
        Comparator<TelepSearchContact> personComparator = new Comparator<TelepSearchContact>() {
            @Override
            public int compare(TelepSearchContact lhs, TelepSearchContact rhs) {
                return lhs.nnumberString.indexOf(mStr) - rhs.nnumberString.indexOf(mStr);
            }
        };
        Collections.sort(telepSearchContacts, personComparator);
        //排序完成
        return telepSearchContacts;
    }


    /**
     * Maps uname to ppost for rows with the account's cid and current vid. Rows with an empty
     * ppost are skipped. When a uname repeats, the last row read wins, and a null uname becomes
     * the HashMap's null key.
     */
    public static Map<String, String> findContactsMap() {
        SQLiteDatabase dataBase = Cache.openReadableDatabase();
        Cursor cursor = dataBase.rawQuery("SELECT uname,ppost from gm_person_table where cid = ? and pversionnumber=?",
                new String[]{MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()});
        Map<String, String> contactsMap = new HashMap<String, String>();
        while (cursor.moveToNext()) {
            if(!TextUtils.isEmpty(cursor.getString(1))){
                contactsMap.put(cursor.getString(0), cursor.getString(1));
            }
        }
        cursor.close();
        return contactsMap;
    }


    /**
     * Works like findContactsMap but reads uname and job from t_emps. Empty jobs are not skipped,
     * so a null job is stored as a null value.
     */
    public static Map<String, String> findEmpsMap() {
        SQLiteDatabase dataBase = Cache.openReadableDatabase();
        Cursor cursor = dataBase.rawQuery("SELECT uname,job from t_emps where cid=? and vid=?",
                new String[]{MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()});
        Map<String, String> contactsMap = new HashMap<String, String>();
        while (cursor.moveToNext()) {
            contactsMap.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return contactsMap;
    }


    /**
     * Same as findEmpsMap, but reads from t_employee.
     */
    public static Map<String, String> findEmployeeMap() {
        SQLiteDatabase dataBase = Cache.openReadableDatabase();
        Cursor cursor = dataBase.rawQuery("SELECT uname,job from t_employee where cid=? and vid=?",
                new String[]{MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()});
        Map<String, String> contactsMap = new HashMap<String, String>();
        while (cursor.moveToNext()) {
            contactsMap.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return contactsMap;
    }

    /**
     * @return the siteId
     */
    public String getSiteId() {
        return siteId;
    }

    /**
     * @param siteId the siteId to set
     */
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

}
