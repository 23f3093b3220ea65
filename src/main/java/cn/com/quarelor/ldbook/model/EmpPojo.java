/*
 * Maps each employee of the address book to a row of the SQLite table t_emps through
 * ActiveAndroid, and turns the server's JSON list into those rows. batchJson replaces the whole
 * table inside one transaction, while deleteAll removes only the current account's rows. Both, and
 * the two search methods, take cid and vid from MyApp's current account. getEmps and getEmps4
 * escape the search key for LIKE, match it against the initials and phone columns, and turn each
 * hit into a TelepSearchContact carrying name, initials, job and one mobile number.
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

@Table(name = "t_emps")
public class EmpPojo extends Model {
	/**
	 * Department id, filled by batchJson from the JSON key deptId.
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
	@Column(name = "name")
	private String name;
	@Column(name = "office_phone")
	private String offficePhone;
	@Column(name = "uname")
	private String uname;
	/**
	 * Filled from the JSON key userindex and stored in column mindex.
	 */
	@Column(name = "mindex")
	private int userIndex;
	/**
	 * Filled by batchJson from the JSON key userId.
	 */
	@Column(name = "uuid")
	private int uuid;
	// 手机号为字段
	@Column(name = "mobile1")
	private String mobile1;
	/**
	 * Short number; batchJson writes it instead of mobile1 when the text before the dash has at
	 * most 8 characters.
	 */
	@Column(name = "shortmobile1")
	private String shortMobile1;
	/**
	 * batchJson never writes mobile2 or shortmobile2, so rows it inserts leave both empty.
	 */
	@Column(name = "mobile2")
	private String mobile2;
	@Column(name = "shortmobile2")
	private String shortmobile2;
	@Column(name = "level")
	private int level;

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

	/**
	 * cid and vid hold the account the row belongs to; deleteAll and both searches filter on both.
	 */
	@Column(name = "cid")
	private int cid;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	@Column(name = "vid")
	private int vid;

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	@Column(name = "fletter")
	private String fletter;
	@Column(name = "aletter")
	private String aletter;
	/**
	 * jletter is the column the searches match against; all three letter columns come from the
	 * JSON keys of the same name.
	 */
	@Column(name = "jletter")
	private String jletter;
	@Column(name = "flag")
	private int flag;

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

	public String getShortMobile1() {
		return shortMobile1;
	}

	public void setShortMobile1(String shortMobile1) {
		this.shortMobile1 = shortMobile1;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public String getShortMobile2() {
		return shortmobile2;
	}

	public void setShortmobile2(String shortmobile2) {
		this.shortmobile2 = shortmobile2;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Removes only the current account's rows, unlike batchJson, which empties the whole table.
	 */
	public static void deleteAll() {
		new Delete().from(EmpPojo.class)
				.where("cid = ? and vid = ?",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid()).execute();
	}

	/**
	 * Replaces the table with the rows in jsonArr within one transaction; an empty array returns
	 * early and leaves the existing rows untouched.
	 */
	public static void batchJson(JSONArray jsonArr) {
		int length = jsonArr.length();
		if (length == 0)
			return;
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		// Writes through ActiveAndroid's open database with ContentValues rather than saving Model
		// objects one by one.
		SQLiteDatabase database = Cache.openDatabase();
		database.beginTransaction();
		try {
			// 先整体删除
			database.delete("t_emps", null, null);
			ContentValues values = new ContentValues();
			for (int i = 0; i < length; i++) {
				// getString and getInt throw JSONException on a missing key; that skips
				// setTransactionSuccessful, so endTransaction rolls back the delete and every
				// insert.
				JSONObject obj = jsonArr.getJSONObject(i);
				values.put("did", obj.getString("deptId"));
				values.put("fax", obj.getString("fax"));
				values.put("home_phone", obj.getString("homephone"));
				values.put("job", obj.getString("job"));
				values.put("mail", obj.getString("mail"));
				String mobile = obj.getString("mobile");
				if (!TextUtils.isEmpty(mobile)) {
					// Example: 13800001111-1234 splits into two parts, and the first has 11
					// characters, over 8, so it goes to mobile1. 1234-5678 gives a 4-character
					// first part, stored in shortmobile1. The part after the dash is never stored,
					// and a split into more than two parts stores nothing.
					String[] splits = mobile.split("-");
					if (splits.length == 1) {
						values.put("mobile1", splits[0]);
					} else if (splits.length == 2) {
						if (splits[0].length() > 8) {
							values.put("mobile1", splits[0]);
						} else {
							values.put("shortmobile1", splits[0]);
						}
					}
				}
				values.put("name", obj.getString("name"));
				values.put("office_phone", obj.getString("officephone"));
				values.put("uname", obj.getString("uname"));
				values.put("mindex", obj.getInt("userindex"));
				// cid and vid are read once before the loop, so every inserted row belongs to the
				// current account.
				values.put("cid", cid);
				values.put("vid", vid);
				values.put("fletter", obj.getString("fletter"));
				values.put("aletter", obj.getString("aletter"));
				values.put("jletter", obj.getString("jletter"));
				values.put("level", obj.getInt("level"));
				values.put("uuid", obj.getString("userId"));
				database.insert("t_emps", null, values);
				// The single ContentValues is reused for every row; clearing it keeps one
				// employee's mobile fields from carrying over to the next.
				values.clear();
			}
			database.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * A null key throws from replaceAll. An empty key becomes %% and matches every row of the
	 * account whose jletter, mobile1 or shortmobile1 is not null.
	 */
	public static List<TelepSearchContact> getEmps(String key) {
		// Prefixes /, %, _, ( and ) with "/" and wraps the result in %, so "a_b" becomes "%a/_b%".
		String keyNow = new StringBuilder().append("%")
				.append(key.replaceAll("/", "//").replaceAll("\\%", "/%").replaceAll("\\_", "/_")
						.replaceAll("\\(", "/(").replaceAll("\\)", "/)"))
				.append("%").toString();
		List<TelepSearchContact> result = new ArrayList<TelepSearchContact>();
		// With escape '/', the escaped %, _ and / are matched literally, and the key may sit
		// anywhere within the initials, mobile1 or shortmobile1.
		List<EmpPojo> emps = new Select()
				.from(EmpPojo.class)
				.where("cid=? and vid=? and (jletter like ? escape '/' or mobile1 like ? escape '/' or shortmobile1 like ? escape '/')",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid(), keyNow,
						keyNow, keyNow).execute();
		for (EmpPojo pojo : emps) {
			TelepSearchContact tsc = new TelepSearchContact();
			tsc.setnnameString(pojo.getName());
			tsc.setnspell(pojo.getJletter());
			tsc.setnpostString(pojo.getJob());
			String num1 = pojo.getMobile1();
			String num2 = pojo.getMobile2();
			String num = null;
			// When both mobiles are set, mobile2 is shown only if it contains the string keyNow;
			// otherwise mobile1 is shown, and it may be null or empty.
			if (!TextUtils.isEmpty(num1) && !TextUtils.isEmpty(num2)) {
				if (num2.contains(keyNow)) {
					num = num2;
				} else {
					num = num1;
				}
			} else {
				num = num1;
			}
			tsc.setnnumberString(num);
			result.add(tsc);
		}
		return result;
	}

	/**
	 * Same escaping and conversion as getEmps, but it reads EmployeePojo rows and matches five
	 * columns: jletter, mobile1, mobile2, s_mobile2 and s_mobile1.
	 */
	public static List<TelepSearchContact> getEmps4(String key) {
		String keyNow = new StringBuilder().append("%")
				.append(key.replaceAll("/", "//").replaceAll("\\%", "/%").replaceAll("\\_", "/_")
						.replaceAll("\\(", "/(").replaceAll("\\)", "/)"))
				.append("%").toString();
		List<TelepSearchContact> result = new ArrayList<TelepSearchContact>();
		List<EmployeePojo> emps = new Select()
				.from(EmployeePojo.class)
				.where("cid=? and vid=? and (jletter like ? escape '/' or mobile1 like ? escape '/' or mobile2 like ? escape '/' or s_mobile2 like ? escape '/' or s_mobile1 like ? escape '/')",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid(), keyNow,
						keyNow, keyNow, keyNow, keyNow).execute();
		for (EmployeePojo pojo : emps) {
			TelepSearchContact tsc = new TelepSearchContact();
			tsc.setnnameString(pojo.getName());
			tsc.setnspell(pojo.getJletter());
			tsc.setnpostString(pojo.getJob());
			String num1 = pojo.getMobile1();
			String num2 = pojo.getMobile2();
			String num = null;
			if (!TextUtils.isEmpty(num1) && !TextUtils.isEmpty(num2)) {
				// Here mobile2 is tested against the raw key, so the key 1234 picks mobile2
				// whenever mobile2 contains 1234.
				if (num2.contains(key)) {
					num = num2;
				} else {
					num = num1;
				}
			} else {
				num = num1;
			}
			tsc.setnnumberString(num);
			result.add(tsc);
		}
		return result;
	}

	public int getUuid() {
		return uuid;
	}

	public void setUuid(int uuid) {
		this.uuid = uuid;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

}
