/*
 * Stores employee contact rows in the ActiveAndroid table tzt_employee, where each row is tagged
 * with the cid and vid of the account held by MyApp. batchJson loads a server JSON array into the
 * table in one transaction. deleteAll clears one account's rows. getTelepSearchContactList runs a
 * contains search over the pinyin letters and phone columns and turns each hit into a
 * TelepSearchContact. Every query reads the account from MyApp, so that account must be set before
 * any static method here is called.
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
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "tzt_employee")
public class TzEmployeePojo extends Model {

	/**
	 * Stored in column did; batchJson fills it from the JSON key type, not from a key named after
	 * the field.
	 */
	@Column(name = "did")
	private String departId;
	// uuid
	@Column(name = "uuid")
	private String uuid;
	@Column(name = "fax")
	private String fax;
	@Column(name = "home_phone")
	private String homePhone;
	@Column(name = "job")
	private String job;
	@Column(name = "mail")
	private String mail;
	@Column(name = "name")
	private String name;
	/**
	 * Mapped to column office_phone; the getter and setter keep the field's spelling with three
	 * f's.
	 */
	@Column(name = "office_phone")
	private String offficePhone;
	@Column(name = "uname")
	private String uname;
	/**
	 * Stored as mindex; batchJson never writes it, so rows it inserts take the column default.
	 */
	@Column(name = "mindex")
	private int userIndex;
	/**
	 * cid and vid scope deleteAll and the search to the current account. The delete inside
	 * batchJson ignores them.
	 */
	@Column(name = "cid")
	private int cid;
	@Column(name = "vid")
	private int vid;
	/**
	 * batchJson writes none of the three letter columns; of these, only jletter is used by the
	 * search.
	 */
	@Column(name = "fletter")
	private String fletter;
	@Column(name = "aletter")
	private String aletter;
	@Column(name = "jletter")
	private String jletter;
	@Column(name = "mobile1")
	private String mobile1;
	@Column(name = "mobile2")
	private String mobile2;
	@Column(name = "level")
	private int level;
	@Column(name = "islead")
	private int isLeader;
	@Column(name = "flag")
	private int flag;
	/**
	 * batchJson sets neither mobile3 nor the three s_mobile columns, yet the search still matches
	 * against all of them.
	 */
	@Column(name = "mobile3")
	private String mobile3;
	@Column(name = "s_mobile1")
	private String s_mobile1;
	@Column(name = "s_mobile2")
	private String s_mobile2;
	@Column(name = "s_mobile3")
	private String s_mobile3;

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

	/**
	 * Deletes only rows whose cid and vid match the current account, so rows stored under other
	 * accounts stay.
	 */
	public static void deleteAll() {
		new Delete().from(TzEmployeePojo.class).where("cid = ? and vid = ?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).execute();
	}

	/**
	 * Replaces the table content with the array's rows in a single transaction. An empty array
	 * returns before the transaction opens, so the existing rows are kept.
	 */
	public static void batchJson(JSONArray array) {
		int length = array.length();
		if (length == 0)
			return;
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		SQLiteDatabase db = Cache.openDatabase();
		db.beginTransaction();
		try {
			// This delete has no where clause, so it clears rows for every cid and vid, not only
			// the current account's.
			db.delete("tzt_employee", null, null);
			// One ContentValues is reused for every row and cleared after each insert, so no value
			// from one row carries into the next.
			ContentValues values = new ContentValues();
			for (int i = 0; i < length; i++) {
				JSONObject object = array.getJSONObject(i);
				// getString throws JSONException when a key is missing. That skips
				// setTransactionSuccessful, and endTransaction then rolls back every insert and
				// the delete above, leaving the old rows in place.
				values.put("did", object.getString("type"));
				values.put("fax", object.getString("officefax"));
				// Both home_phone and mobile1 are filled from the same JSON key mobile.
				values.put("home_phone", object.getString("mobile"));
				values.put("job", object.getString("jobtitles"));
				values.put("mail", object.getString("email"));
				values.put("mobile1", object.getString("mobile"));
				values.put("mobile2", object.getString("mobile2"));
				values.put("name", object.getString("name"));
				values.put("office_phone", object.getString("officephone"));
				// Columns not put here, such as uuid, level, flag and islead, take their column
				// defaults in the new row.
				values.put("cid", cid);
				values.put("vid", vid);
				db.insert("tzt_employee", null, values);
				values.clear();
			}
			db.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 给TelepSearchContact赋值
	 *
	 * @param query
	 */
	public static List<TelepSearchContact> getTelepSearchContactList(String query) {
		// Builds a LIKE pattern with '/' as the escape character. Slashes are doubled first, so
		// the slashes added before %, _ and the parentheses are not doubled again; the result is
		// then wrapped in % for a contains match. For example, 1_3 becomes %1/_3%. query must not
		// be null.
		String queryArgs = "%" + query.replaceAll("/", "//").replaceAll("\\%", "/%").replaceAll("\\_", "/_").replaceAll("\\(", "/(").replaceAll("\\)", "/)") + "%";
		List<TelepSearchContact> telepSearchContacts = new ArrayList<TelepSearchContact>();
		// Matches the current account's rows where jletter or any of the six mobile columns
		// contains the query. The same pattern is bound seven times, once for each LIKE.
		List<TzEmployeePojo> employeePojos = new Select().from(TzEmployeePojo.class)
				.where("cid=? and vid=? and (jletter like ? escape '/' or mobile1 like ? escape '/' or s_mobile1 like ? escape '/' or mobile2 like ? escape '/' or s_mobile2 like ? escape '/' or mobile3 like ? escape '/' or s_mobile3 like ? escape '/')", MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid(), queryArgs, queryArgs, queryArgs, queryArgs, queryArgs, queryArgs, queryArgs)
				.execute();
		for (TzEmployeePojo employeePojo : employeePojos) {
			TelepSearchContact contact = new TelepSearchContact();
			contact.setnnameString(employeePojo.getName());
			contact.setnspell(employeePojo.getJletter());
			contact.setnpostString(employeePojo.getJob());
			// 将匹配的最新数据set到联系人的手机号码
			String mobile1 = employeePojo.getMobile1();
			String mobile2 = employeePojo.getMobile2();
			// Shows mobile1 unless both numbers are non-empty and mobile2 contains the raw,
			// unescaped query. For example, query 139 with mobile1 13800 and mobile2 13912 shows
			// 13912. A row found only through mobile3 or an s_mobile column still shows mobile1,
			// even if that is empty.
			String mobile = mobile1;
			if (!TextUtils.isEmpty(mobile1) && !TextUtils.isEmpty(mobile2)) {
				if (mobile2.contains(query)) {
					mobile = mobile2;
				}
			}
			contact.setnnumberString(mobile);
			telepSearchContacts.add(contact);
		}
		return telepSearchContacts;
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
}
