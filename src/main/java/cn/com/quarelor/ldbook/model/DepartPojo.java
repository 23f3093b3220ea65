/*
 * Maps the t_depart table, where each row is one department of a tree whose root id is "1", and
 * holds the static queries that turn departments and employees into EmpRow lists for the contact
 * book and its picker. batchJson fills the table inside one transaction and mirrors names and
 * parent ids into SharedPreferences. Every query is scoped to the cid and vid of MyApp's current
 * account. The picker methods read and write selection state in the shared IMCache singleton: full
 * checks through putdeptCheck and partial picks through the "second" set. getIMCacheDept climbs
 * from a person or department toward the root so that each parent's state is rebuilt from its
 * already updated children.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.MyEmpsEvent;
import cn.com.quarelor.ldbook.loader.IMCache;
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
 * 部门（列表）表映射实体
 * 
 */
@Table(name = "t_depart")
public class DepartPojo extends Model {

	/**
	 * Department id; employees point at it through their own did column, and child departments
	 * through dpid.
	 */
	@Column(name = "did")
	private String departId;
	/**
	 * Display name, also mirrored into the "dept_name" preferences by batchJson.
	 */
	@Column(name = "dname")
	private String departName;
	/**
	 * Parent department id; the value "1" means the department sits directly under the root, which
	 * several methods treat as the top level.
	 */
	@Column(name = "dpid")
	private String departPid;
	/**
	 * Sort key; listings of sub-departments are ordered by this mindex column.
	 */
	@Column(name = "mindex")
	private int departIndex;
	/**
	 * Account scope, together with cid; queries filter on both so rows from another account are
	 * never returned.
	 */
	@Column(name = "vid")
	private int vid;
	@Column(name = "cid")
	private int cid;
	// 部门唯一标识
	@Column(name = "siteid")
	private String siteid;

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
	 * 获取部门的唯一标识id
	 * 
	 * @return
	 */
	public String getSiteid() {
		return siteid;
	}

	/**
	 * 部门唯一标识
	 * 
	 * @param siteid
	 */
	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	/**
	 * Removes only the rows that belong to the current account's cid and vid, unlike batchJson,
	 * which empties the whole table.
	 */
	public static void deleteAll() {
		new Delete()
				.from(DepartPojo.class)
				.where("cid = ? and vid = ?",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid()).execute();

	}

	/**
	 * 原子操作批量添加
	 * 
	 * @param mContext
	 * @param jsonArray
	 */
	public static void batchJson(Context mContext,JSONArray jsonArray) {
		// Two preference files rebuilt from the array: "dept_name" maps department id to name and
		// "dept" maps department id to parent id.
		SharedPreferences deptname = MyApp.getContext().getSharedPreferences(
				"dept_name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editdept_name = deptname.edit();
		SharedPreferences dept = MyApp.getContext().getSharedPreferences(
				"dept", Context.MODE_PRIVATE);
		SharedPreferences.Editor editdept = dept.edit();

		// The login preferences receive "vname", the name of a department whose parent is "1".
		SharedPreferences loginshare = mContext
				.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		

		SharedPreferences.Editor editor = loginshare.edit();

		int len = jsonArray.length();
		// An empty array leaves the table and all three preference files untouched, so an empty
		// download cannot wipe cached data.
		if (len != 0) {
			// Cleared before refilling so ids missing from the new array do not linger; the clears
			// only take effect at the commits after the transaction.
			editdept_name.clear();
			editdept.clear();

			// Read once and stamped on every inserted row, so the table content follows the
			// account that is active during the download.
			String cid = MyApp.getInstance().getAccount().getCid();
			String vid = MyApp.getInstance().getAccount().getVid();

			try {

				// 原子操作,优化批量添加
				SQLiteDatabase db = Cache.openDatabase();
				// One transaction for the delete and all inserts: a JSONException skips
				// setTransactionSuccessful, and endTransaction then rolls back, restoring the old
				// rows.
				db.beginTransaction();
				try {
				// A null where clause deletes every row in the table, whatever account it belongs
				// to.
				db.delete("t_depart", null, null);
				// A single ContentValues object is reused for each row and cleared after each
				// insert, so no column leaks from one row into the next.
				ContentValues values = new ContentValues();
				for (int i = 0; i < len; i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					// Outside version types 4 and 5 these defaults are inserted unchanged, giving
					// one row per array element with null ids and names and index 0.
					String did = null;
					String dname = null;
					String dpid = null;
					int mindex = 0;
					String g = null;
					// 版本类型为4或5时才解析部门字段
					if (MyApp.getInstance().getVersionType() == 4
							|| MyApp.getInstance().getVersionType() == 5) {
						// getString and getInt throw JSONException on a missing key, which aborts
						// the whole batch through the rollback described above.
						did = json.getString("did");
						dname = json.getString("dname");
						mindex = json.getInt("mindex");
						dpid = json.getString("dpid");
						g = json.getString("g");
						
						
						if(!TextUtils.isEmpty(json.getString("g"))){
							Log.d("bbbbbb", "g:"+json.getString("g"));
							Log.d("bbbbbb", "dname:"+json.getString("dname"));
						}
						
						
						// Preference entries are keyed by department id, so a duplicate did in the
						// array keeps the last name and parent seen.
						editdept_name.putString(did, dname);
						editdept.putString(did, dpid);
						// When several departments have parent "1", the last one in array order
						// decides "vname".
						if (dpid.equals("1")) {
							editor.putString("vname", dname);
						}
					}


					// 原子操作优化批量添加
					values.put("did", did);
					values.put("dname", dname);
					values.put("dpid", dpid);
					values.put("mindex", mindex);
					values.put("vid", vid);
					values.put("cid", cid);
					values.put("siteid", g);

					db.insert("t_depart", null, values);
					// Clearing here is what makes the reuse of values above valid.
					values.clear();
				}
				// Marks the transaction for commit; it must stay after the loop so that a failure
				// on any row discards every insert.
				db.setTransactionSuccessful();
				} finally {
				db.endTransaction();
				}

				// The preference commits run only when the database commit succeeded, because a
				// JSONException jumps straight to the catch and skips them.
				editor.commit();
				editdept_name.commit();
				editdept.commit();
			}  catch (JSONException e) {
				// The failure is logged and swallowed; callers get no signal that the table was
				// restored to its previous contents.
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		}
	}

	/**************************************** 第四套分情况 开始 **********************************************/
	/**
	 * 递归找到第一个同时存在部门和联系人的部门
	 * 
	 * @param old_id
	 * @return
	 */
	public static String getBaseDepartId4(String old_id) {
		// Walks down a chain of departments that each hold only one sub-department and nothing
		// else, stopping at the first level that shows more than one entry.
		String newId ;
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		List<DepartPojo> deps = new Select()
				.from(DepartPojo.class)
				.where("dpid=? and cid=? and vid=?", old_id, cid, vid)
				.execute();
		List<EmployeePojo> emps = new Select()
				.from(EmployeePojo.class)
				.where("did=? and cid=? and vid=?", old_id, cid, vid).execute();
		int deps_len = deps.size(),emps_len = emps.size();
		// Nothing under this id at all yields "", which firstEmp4 and firstEmp5 turn into an empty
		// result.
		if(deps_len == 0 && emps_len == 0){
			newId = "";
		} else if((deps_len + emps_len) != 1 && old_id.equals("1")){
			newId = "1";
		} else if((deps_len + emps_len) == 1 && deps_len !=0){
			String id = deps.get(0).getDepartId();
			newId =  getBaseDepartId4(id);
		} else {
			// Covers a level with several entries, or with a single entry that is an employee, so
			// that person's level is shown instead of descending further.
			newId = old_id;
		}
		return newId;
	}
	
	/**
	 * 打开联系簿默认显示index第一个部门的导航和联系人
	 * 
	 * @return
	 */
	public static EmpResult firstEmp4(){
		// When the walk finds nothing, the result carries an empty row list and its type is left
		// at EmpResult's own default.
		EmpResult type = new EmpResult();
		List<EmpRow> empRows = new ArrayList<EmpRow>();
		String did = getBaseDepartId4("1");
		// getBaseDepartId4 never returns null, so this check only catches the "" it returns for an
		// empty level.
		if(TextUtils.isEmpty(did)){
			type.setRows(empRows);
			return type;
		} else {
			return findEmployeeAndDep(did);
		}
	}

	public static void getIMCacheDept5(String departId) {
		// Climbs until it reaches a department whose parent's parent is "1", then posts a
		// MyEmpsEvent for that department.
		DepartPojo departs = new Select()
				.from(DepartPojo.class)
				.where("cid = ? and vid = ? and did = ?",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid(), departId)
				.executeSingle();
		if (departs != null) {
			// Looks up the parent row; if no row has that parent id, the climb stops silently and
			// no event is posted.
			DepartPojo departss = new Select()
					.from(DepartPojo.class)
					.where("cid = ? and vid = ? and did = ?",
							MyApp.getInstance().getAccount().getCid(),
							MyApp.getInstance().getAccount().getVid(),
							departs.departPid).executeSingle();
			if (departss != null) {
				// Example: for the chain 1, 10, 20, 30, a call with "30" finds parent 20, whose
				// dpid is "10", so it recurses with "20"; that finds parent 10 with dpid "1" and
				// posts for department 20.
				if (departss.departPid.equals("1")) {
					EventBus.getDefault().post(
							new MyEmpsEvent(departs.departName, firstEmp5(departs.departId),departs.departId));
				} else {
					// Recursing on the parent id moves one level up, so the climb ends at the top
					// of the tree or at a missing row.
					getIMCacheDept5(departs.departPid);
				}

			}
		}
	}
	
	/**
	 * Same as firstEmp4, but the walk starts at the given department instead of the root.
	 */
	public static EmpResult firstEmp5(String dpid){
		EmpResult type = new EmpResult();
		List<EmpRow> empRows = new ArrayList<EmpRow>();
		// May descend below dpid through single-child levels, so the listing can be for a deeper
		// department than the one passed in.
		String did = getBaseDepartId4(dpid);
		if(TextUtils.isEmpty(did)){
			type.setRows(empRows);
			return type;
		} else {
			Logger.w("<<<<getIMCacheDept6<<<<3"+ did);
			return findEmployeeAndDep(did);
		}
	}
	
	
	/**
	 * Opens a specific department when specialg names an existing row; otherwise falls back to the
	 * climb in getIMCacheDept5 starting from mpid.
	 */
	public static void getIMCacheDept6(String specialg,String mpid) {
		if (!TextUtils.isEmpty(specialg)) {
			// specialg is used as a department id here.
			DepartPojo departs = new Select()
			.from(DepartPojo.class)
			.where("cid = ? and vid = ? and did = ?",
					MyApp.getInstance().getAccount().getCid(),
					MyApp.getInstance().getAccount().getVid(), specialg)
			.executeSingle();
			if (departs != null) {
			Logger.w("<<<<getIMCacheDept6<<<<"+ departs.departName+"<<<"+departs.departId+"<<<"+departs.departPid);
			EventBus.getDefault().post(
					new MyEmpsEvent(departs.departName, findEmployeeAndDep(departs.departId),departs.departId));
			} else {
				// The fallback also runs when specialg is non-empty but no department of this
				// account has that id.
				getIMCacheDept5(mpid);
		}
		} else {
			// An empty or null specialg goes straight to the climb.
			getIMCacheDept5(mpid);
		}
	}
	/*************************************** 第四套分情况 结束 **********************************************/
	
	/**
	 * 查询指定用户名的联系人详情
	 * @param did
	 * @return
	 */
	public static EmpRow findEmployeeRow(String did){
		// The parameter is matched against uname, not against a department id.
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		EmpRow empRow = null;
		// executeSingle returns null when no employee of this account has that uname, and the
		// method then returns null.
		EmployeePojo empPojo = new Select().from(EmployeePojo.class)
				.where("uname=? and cid=? and vid=?", did, cid, vid)
				.executeSingle();
		if(empPojo != null){
			empRow = new EmpRow(0);
			empRow.setmId(empPojo.getId());
			empRow.setDepartId(empPojo.getDepartId());
			empRow.setName(empPojo.getName());
			empRow.setSubtitle(empPojo.getJob());
			empRow.setFax(empPojo.getFax());
			empRow.setMobile1(empPojo.getMobile1());
			empRow.setMobile2(empPojo.getMobile2());
			empRow.setMobile3(empPojo.getMobile3());
			empRow.setMobileshort1(empPojo.getS_mobile1());
			empRow.setMobileshort2(empPojo.getS_mobile2());
			empRow.setMobileshort3(empPojo.getS_mobile3());
			empRow.setOfficephone(empPojo.getOffficePhone());
			empRow.setHomephone(empPojo.getHomePhone());
			empRow.setMail(empPojo.getMail());
			empRow.setUname(empPojo.getUname());
			empRow.setOtherDeptIds(empPojo.getOtherDeptIds());
			empRow.setFirstLetter(empPojo.getFletter());
			empRow.setLevel(empPojo.getLevel());
			empRow.setUuId(empPojo.getUuid());
			empRow.setSiteid(empPojo.getSiteid());
			empRow.setGroupId(empPojo.getGroupId());
		}
		return empRow;
	}
	
	/**
	 * 递归查询指定部门的所有子部门
	 * 
	 * @param did
	 * @param list
	 * @return
	 */
	public static List<DepartPojo> findSubDeparts(String did,
			List<DepartPojo> list) {
		// Collects every descendant of did into the caller's list and returns only the direct
		// children.
		List<DepartPojo> deps = new Select()
				.from(DepartPojo.class)
				.where("cid = ? and vid = ? and dpid = ?",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid(), did)
				.execute();
		// Direct children are appended first; each child's own subtree follows later, giving a
		// breadth-first first level and depth-first below.
		list.addAll(deps);
		if (deps != null && deps.size() > 0) {
			int len = deps.size();
			for (int i = 0; i < len; i++) {
				// Each recursive call adds that child's children; did itself is never added, and
				// the dpid links must form a tree for the recursion to end.
				findSubDeparts(deps.get(i).departId, list);
			}
		}
		// The accumulated list is the useful output; the returned list holds only the first level.
		return deps;
	}

	/**
	 * 模糊查询联系人
	 * 
	 * @param did
	 * @param queryStr
	 * @return
	 */
	public static List<EmpRow> findEmployeeAndDep(String did, String queryStr) {
		// Searches ten contact columns with one LIKE pattern, either across the whole account or
		// within did and all its sub-departments; queryStr must not be null.
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();

		List<EmpRow> empRows = new ArrayList<EmpRow>();
		// Escapes with '/' to match the ESCAPE '/' clauses: slashes are doubled first so that the
		// slashes added afterwards are not escaped again. Example: "50%_a" becomes "50/%/_a".
		String queryStr1 = queryStr.replaceAll("/", "//").replaceAll("\\%", "/%")
				.replaceAll("\\_", "/_").replaceAll("\\(", "/(")
				.replaceAll("\\)", "/)");
		// Wraps the escaped text for a substring match, e.g. "%50/%/_a%".
		String queryStr2 = "%" + queryStr1 + "%";

		List<EmployeePojo> empPojos = null;
		// 查询所有
		if (did == null) {
			// A null did searches the whole account, ordered by the fletter column.
			empPojos = new Select()
					.from(EmployeePojo.class)
					.where("cid =? and vid=? and (name like ? ESCAPE '/' or aletter like ? ESCAPE '/' or mobile1 like ? ESCAPE '/' or home_phone like ? ESCAPE '/' or office_phone like ? ESCAPE '/'  or mobile2 like ? ESCAPE '/' or mobile3 like ? ESCAPE '/' or s_mobile1 like ? ESCAPE '/' or s_mobile2 like ? ESCAPE '/' or s_mobile3 like ? ESCAPE '/')",
							cid, vid, queryStr2, queryStr2, queryStr2,
							queryStr2, queryStr2, queryStr2, queryStr2,
							queryStr2, queryStr2, queryStr2).orderBy("fletter").execute();

			// 查询指定部门联系人
		} else {
			// Gathers all descendants so that employees of nested departments are found, not only
			// those directly in did.
			List<DepartPojo> list = new ArrayList<DepartPojo>();
			findSubDeparts(did, list);
			int len = list.size();
			// Arguments follow the placeholder order in the SQL: cid, vid, the department ids,
			// then the ten patterns.
			List<Object> args = new ArrayList<Object>();
			args.add(cid);
			args.add(vid);
			args.add(did);
			for (int i = 0; i < len; i++) {
				args.add(list.get(i).departId);
			}
			// Exactly ten copies, one per LIKE in the where clause; changing the column list means
			// changing this count.
			for (int i = 0; i < 10; i++) {
				args.add(queryStr2);
			}
			// len + 1 places, one for did itself and one for each descendant. Example: did with 2
			// descendants gives "?, ?, ?".
			String ids = placeholders(len + 1);

			empPojos = new Select()
					.from(EmployeePojo.class)
					.where("cid =? and vid=? and did in ("
							+ ids
							+ ") and (name like ? ESCAPE '/' or aletter like ? ESCAPE '/' or mobile1 like ? ESCAPE '/' or home_phone like ? ESCAPE '/' or office_phone like ? ESCAPE '/'  or mobile2 like ? ESCAPE '/' or mobile3 like ? ESCAPE '/' or s_mobile1 like ? ESCAPE '/' or s_mobile2 like ? ESCAPE '/' or s_mobile3 like ? ESCAPE '/')",
							args.toArray()).orderBy("fletter")
					.execute();

		}

		// Results only hold employee rows (EmpRow type 0); departments never appear in a search
		// result.
		for (EmployeePojo empPojo : empPojos) {
			EmpRow empRow = new EmpRow(0);

			empRow.setDepartId(empPojo.getDepartId());
			empRow.setmId(empPojo.getId());
			empRow.setName(empPojo.getName());
			empRow.setSubtitle(empPojo.getJob());
			empRow.setFax(empPojo.getFax());
			empRow.setMobile1(empPojo.getMobile1());

			empRow.setMobile2(empPojo.getMobile2());
			empRow.setMobile3(empPojo.getMobile3());
			empRow.setMobileshort1(empPojo.getS_mobile1());
			empRow.setMobileshort2(empPojo.getS_mobile2());
			empRow.setMobileshort3(empPojo.getS_mobile3());

			empRow.setOfficephone(empPojo.getOffficePhone());
			empRow.setHomephone(empPojo.getHomePhone());
			empRow.setMail(empPojo.getMail());

			empRow.setOtherDeptIds(empPojo.getOtherDeptIds());
			empRow.setFirstLetter(empPojo.getFletter());
			empRow.setUname(empPojo.getUname());
			empRow.setLevel(empPojo.getLevel());
			empRow.setSiteid(empPojo.getSiteid());
			empRow.setUuId(empPojo.getUuid());
			empRow.setGroupId(empPojo.getGroupId());
			empRows.add(empRow);
		}

		return empRows;
	}

	/**
	 * 查询指定部门汇总底下所有联系人
	 * 
	 * @param did
	 * @return type:0联系人、1部门、2混合
	 */
	public static EmpResult findEmployeeAndDep(String did) {
		// Lists one level: the employees of did followed by its direct sub-departments, and
		// reports in type whether only employees (0), only departments (1) or both (2) were found.
		EmpResult result = new EmpResult();
		List<EmpRow> empRows = new ArrayList<EmpRow>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		MyApp.getInstance().getCustomizedID();
		SharedPreferences pref = MyApp.getContext().getSharedPreferences("zwtinfo",
				Context.MODE_PRIVATE);
		pref.getBoolean("specialPerson", true);
		List<EmployeePojo> empPojos = null;
		// The "specialPerson" flag defaults to true; only an explicit false hides employees whose
		// specialg is "0" and departments whose siteid is "0".
		if (!pref.getBoolean("specialPerson", true)) {
			// did must not be null. At the root only employees filed directly under "1" are
			// listed.
			if (did.equals("1")) {
				empPojos = new Select()
						.from(EmployeePojo.class)
						.where("cid=? and vid=? and did=? and specialg!=?", cid,
								vid, did, "0").orderBy("fletter").execute();
			} else {
				// Below the root an employee is also listed when the others column contains did
				// anywhere in its text.
				empPojos = new Select()
						.from(EmployeePojo.class)
						.where("cid=? and vid=? and (did=? or others like ?) and specialg!=?",
								cid, vid, did, "%" + did + "%", "0")
						.orderBy("fletter").execute();
			}
		} else {
			if (did.equals("1")) {
				empPojos = new Select()
						.from(EmployeePojo.class)
						.where("cid=? and vid=? and did=? ", cid, vid, did)
						.orderBy("fletter").execute();
			} else {
				empPojos = new Select()
						.from(EmployeePojo.class)
						.where("cid=? and vid=? and (did=? or others like ?)",
								cid, vid, did, "%" + did + "%").orderBy("fletter")
						.execute();
			}
		}

		// With no rows at all, type stays 0, the same value as an employees-only result.
		int type = 0;
		for (EmployeePojo empPojo : empPojos) {
			EmpRow empRow = new EmpRow(0);

			empRow.setmId(empPojo.getId());
			empRow.setDepartId(empPojo.getDepartId());
			empRow.setName(empPojo.getName());
			empRow.setSubtitle(empPojo.getJob());
			empRow.setFax(empPojo.getFax());

			empRow.setMobile1(empPojo.getMobile1());
			empRow.setMobile2(empPojo.getMobile2());
			empRow.setMobile3(empPojo.getMobile3());
			empRow.setMobileshort1(empPojo.getS_mobile1());
			empRow.setMobileshort2(empPojo.getS_mobile2());
			empRow.setMobileshort3(empPojo.getS_mobile3());

			empRow.setOfficephone(empPojo.getOffficePhone());
			empRow.setHomephone(empPojo.getHomePhone());
			empRow.setMail(empPojo.getMail());

			empRow.setUname(empPojo.getUname());
			empRow.setOtherDeptIds(empPojo.getOtherDeptIds());

			empRow.setFirstLetter(empPojo.getFletter());
			empRow.setUserIndex(empPojo.getUserIndex());
			empRow.setAllLetter(empPojo.getAletter());

			empRow.setFlag(empPojo.getFlag());
			empRow.setLevel(empPojo.getLevel());
			empRow.setSiteid(empPojo.getSiteid());
			empRow.setUuId(empPojo.getUuid());
			empRow.setGroupId(empPojo.getGroupId());
			empRows.add(empRow);
		}

		// Setting 0 again keeps type at 0; only the department checks below change it.
		if (empPojos.size() > 0) {
			type = 0;
		}

		List<DepartPojo> depPojos = null;
		// Same flag read again, so both lists are filtered under the same setting.
		if (!pref.getBoolean("specialPerson", true)) {
			depPojos = new Select()
					.from(DepartPojo.class)
					.where("dpid=? and cid=? and vid=? and siteid !=?", did,
							cid, vid, "0").orderBy("mindex").execute();
		} else {
			depPojos = new Select()
					.from(DepartPojo.class)
					.where("dpid=? and cid=? and vid=?", did, cid, vid)
					.orderBy("mindex").execute();
		}

		// Department rows are appended after all employee rows and use EmpRow type 1.
		for (DepartPojo depPojo : depPojos) {
			EmpRow empRow = new EmpRow(1);

			empRow.setDepartId(depPojo.getDepartId());
			empRow.setmId(depPojo.getId());
			empRow.setName(depPojo.getDepartName());
			empRow.setUserIndex(depPojo.getDepartIndex());
			empRows.add(empRow);
		}

		// Example: 3 employees and 0 departments gives 0; 0 employees and 2 departments gives 1; 3
		// and 2 gives 2 through the next check.
		if (depPojos.size() > 0) {
			type = 1;
		}

		if (empPojos.size() > 0 && depPojos.size() > 0) {
			type = 2;
		}

		result.setRows(empRows);
		result.setType(type);
		return result;
	}

	/**
	 * 查询指定部门下的所有领导
	 * @param departid
	 * @return
	 */
	public static List<EmpRow> findAllLeader(String departid) {
		// Returns only employees marked as leaders (islead = 1) whose own did is departid, ordered
		// by mindex; sub-departments and the others column are not searched.
		List<EmpRow> empRows = new ArrayList<EmpRow>();
		
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		
		List<EmployeePojo> empPojos = new Select()
				.from(EmployeePojo.class)
				.where("did=? and cid=? and vid=? and islead = 1", departid, cid, vid)
				.orderBy("mindex").execute();
		
		for (EmployeePojo empPojo : empPojos) {
			EmpRow empRow = new EmpRow(0);

			empRow.setmId(empPojo.getId());
			empRow.setDepartId(empPojo.getDepartId());
			empRow.setName(empPojo.getName());
			empRow.setSubtitle(empPojo.getJob());
			empRow.setFax(empPojo.getFax());

			empRow.setMobile1(empPojo.getMobile1());
			empRow.setMobile2(empPojo.getMobile2());
			empRow.setMobile3(empPojo.getMobile3());
			empRow.setMobileshort1(empPojo.getS_mobile1());
			empRow.setMobileshort2(empPojo.getS_mobile2());
			empRow.setMobileshort3(empPojo.getS_mobile3());

			empRow.setOfficephone(empPojo.getOffficePhone());
			empRow.setHomephone(empPojo.getHomePhone());
			empRow.setMail(empPojo.getMail());

			empRow.setUname(empPojo.getUname());
			empRow.setOtherDeptIds(empPojo.getOtherDeptIds());

			empRow.setFirstLetter(empPojo.getFletter());
			empRow.setUserIndex(empPojo.getUserIndex());

			empRow.setFlag(empPojo.getFlag());
			empRow.setLevel(empPojo.getLevel());
			empRow.setSiteid(empPojo.getSiteid());
			empRow.setUuId(empPojo.getUuid());
			empRow.setGroupId(empPojo.getGroupId());
			empRows.add(empRow);
		}
		
		return empRows;
	}
	
	
	/**
	 * 查询指定部门汇总底下所有联系人(单纯的查询联系人)
	 * 
	 * @param did
	 * @return
	 */
	public static EmpResult findEmployeeSecond(String did) {
		// Like findEmployeeAndDep(String) but without the specialPerson filter, with employees
		// ordered by mindex, and with siteid copied onto department rows.
		EmpResult result = new EmpResult();
		List<EmpRow> empRows = new ArrayList<EmpRow>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();

		List<EmployeePojo> empPojos = null;
		// For the root the others column is compared without wildcards, so it matches only an
		// exact "1".
		if ("1".equals(did)) {
			empPojos = new Select()
					.from(EmployeePojo.class)
					.where("cid=? and vid=? and (did=? or others like ?)", cid,
							vid, did, did).orderBy("mindex").execute();
		} else {
			// Below the root, did is matched anywhere inside the others text.
			empPojos = new Select()
					.from(EmployeePojo.class)
					.where("cid=? and vid=? and (did=? or others like ?)",
							cid, vid, did, "%" + did + "%").orderBy("mindex").execute();
		}

		// Type rules match findEmployeeAndDep: 0 for employees only or nothing, 1 for departments
		// only, 2 for both.
		int type = 0;
		for (EmployeePojo empPojo : empPojos) {
			EmpRow empRow = new EmpRow(0);

			empRow.setmId(empPojo.getId());
			empRow.setDepartId(empPojo.getDepartId());
			empRow.setName(empPojo.getName());
			empRow.setSubtitle(empPojo.getJob());
			empRow.setFax(empPojo.getFax());
			empRow.setMobile1(empPojo.getMobile1());
			empRow.setMobile2(empPojo.getMobile2());
			empRow.setMobile3(empPojo.getMobile3());
			empRow.setMobileshort1(empPojo.getS_mobile1());
			empRow.setMobileshort2(empPojo.getS_mobile2());
			empRow.setMobileshort3(empPojo.getS_mobile3());

			empRow.setOfficephone(empPojo.getOffficePhone());
			empRow.setHomephone(empPojo.getHomePhone());
			empRow.setMail(empPojo.getMail());

			empRow.setUname(empPojo.getUname());

			empRow.setFirstLetter(empPojo.getFletter());
			empRow.setUserIndex(empPojo.getUserIndex());
			empRow.setAllLetter(empPojo.getAletter());

			empRow.setFlag(empPojo.getFlag());
			empRow.setLevel(empPojo.getLevel());
			empRow.setOtherDeptIds(empPojo.getOtherDeptIds());
			empRow.setGroupId(empPojo.getGroupId());
			empRow.setSiteid(empPojo.getSiteid());
			empRow.setUuId(empPojo.getUuid());
			empRows.add(empRow);
		}

		if (empPojos.size() > 0) {
			type = 0;
		}

		List<DepartPojo> depPojos = null;


			// Sub-departments are read the same way in every case, including the root.
			depPojos = new Select().from(DepartPojo.class)
					.where("dpid=? and cid=? and vid=?", did, cid, vid)
					.orderBy("mindex").execute();

		// Department rows follow the employee rows and carry their siteid.
		for (DepartPojo depPojo : depPojos) {
			EmpRow empRow = new EmpRow(1);

			empRow.setDepartId(depPojo.getDepartId());
			empRow.setmId(depPojo.getId());
			empRow.setName(depPojo.getDepartName());
			empRow.setUserIndex(depPojo.getDepartIndex());
			empRow.setSiteid(depPojo.getSiteid());

			empRows.add(empRow);
		}

		if (depPojos.size() > 0) {
			type = 1;
		}

		// Both lists non-empty overrides the 1 set just above.
		if (empPojos.size() > 0 && depPojos.size() > 0) {
			type = 2;
		}

		result.setRows(empRows);
		result.setType(type);
		return result;
	}
	/**
	 * 查询所有联系人
	 * 
	 * @return
	 */
	public static EmpResult findAllEmployee() {
		// Lists every employee of the account without departments, ordered by fletter; type is
		// always 0.
		EmpResult result = new EmpResult();
		List<EmpRow> empRows = new ArrayList<EmpRow>();

		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		// No ifchoose or specialg filter, so people hidden from the picker still appear here.
		List<EmployeePojo> empPojos = new Select()
				.from(EmployeePojo.class)
				.where("cid=? and vid=?", cid, vid).orderBy("fletter")
				.execute();

		int type = 0;
		for (EmployeePojo empPojo : empPojos) {
			EmpRow empRow = new EmpRow(0);

			empRow.setmId(empPojo.getId());
			empRow.setDepartId(empPojo.getDepartId());
			empRow.setName(empPojo.getName());
			empRow.setSubtitle(empPojo.getJob());
			empRow.setFax(empPojo.getFax());

			empRow.setMobile1(empPojo.getMobile1());
			empRow.setMobile2(empPojo.getMobile2());
			empRow.setMobile3(empPojo.getMobile3());
			empRow.setMobileshort1(empPojo.getS_mobile1());
			empRow.setMobileshort2(empPojo.getS_mobile2());
			empRow.setMobileshort3(empPojo.getS_mobile3());

			empRow.setOfficephone(empPojo.getOffficePhone());
			empRow.setHomephone(empPojo.getHomePhone());
			empRow.setMail(empPojo.getMail());

			empRow.setUname(empPojo.getUname());
			empRow.setOtherDeptIds(empPojo.getOtherDeptIds());

			empRow.setFirstLetter(empPojo.getFletter());
			empRow.setUserIndex(empPojo.getUserIndex());
			empRow.setAllLetter(empPojo.getAletter());

			empRow.setFlag(empPojo.getFlag());
			empRow.setLevel(empPojo.getLevel());
			empRow.setUuId(empPojo.getUuid());
			empRow.setSiteid(empPojo.getSiteid());
			empRow.setGroupId(empPojo.getGroupId());
			empRows.add(empRow);
		}

		if (empPojos.size() > 0) {
			type = 0;
		}

		result.setRows(empRows);
		result.setType(type);
		return result;
	}

	/**
	 * 从指定人员或部门开始，逐级向上更新选择状态
	 * 
	 * @param departId
	 */
	public static void getIMCacheDept(String departId) {
		// Only employees with ifchoose 0 count as people here; the id is matched against uname.
		EmployeePojo employeePojo = new Select()
				.from(EmployeePojo.class)
				.where("cid = ? and vid = ? and ifchoose= 0 and uname = ?",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid(), departId)
				.executeSingle();
		// When the id names both a person and a department, the person branch wins.
		if (employeePojo != null) {
			// Rebuilds the state of the person's department from its people before climbing, so
			// the parent sees the updated child.
			ChooseEmployeePersons(employeePojo.getDepartId());
			getIMCacheDept(employeePojo.getDepartId());
		} else {
			// Otherwise the id is taken as a department id.
			DepartPojo departs = new Select()
					.from(DepartPojo.class)
					.where("cid = ? and vid = ? and did = ?",
							MyApp.getInstance().getAccount().getCid(),
							MyApp.getInstance().getAccount().getVid(), departId)
					.executeSingle();
			if (departs != null) {
				// Rebuilds this department's state from its sub-departments, then climbs to its
				// parent; the recursion ends when neither lookup finds a row.
				ChooseEmployeeUp(departs.departId);
				getIMCacheDept(departs.departPid);
			}
		}
	}

	/**
	 * 选择联系人2
	 * 
	 * @param did
	 * @return
	 */
	public static EmpResult ChooseEmployeeSecond(String did) {
		// Builds one picker level: sub-department rows first, then the unchosen people filed
		// directly under did, each with its cached check state.
		EmpResult result = new EmpResult();
		List<EmpRow> empRows = new ArrayList<EmpRow>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
        List<DepartPojo> depPojos = null;
		
		// At the root, the departments listed are the children of the root's first child by mindex
		// rather than the root's own children.
		if ("1".equals(did)) {
			// 根部门时取其第一个子部门下的部门
			DepartPojo depss = new Select()
					.from(DepartPojo.class)
					.where("dpid=? and cid=? and vid=?", did, cid, vid)
					.orderBy("mindex").executeSingle();
			// With no child under the root the department list is empty, which avoids
			// dereferencing a null depss.
			depPojos = depss == null ? new ArrayList<DepartPojo>() : new Select()
					.from(DepartPojo.class)
					.where("dpid=? and cid=? and vid=?", depss.departId, cid, vid)
					.orderBy("mindex").execute();
		} else {
			// Any other id lists its direct children by mindex.
			depPojos = new Select().from(DepartPojo.class)
				.where("dpid=? and cid=? and vid=?", did, cid, vid)
				.orderBy("mindex").execute();
		}
	
		
		// Rows without a cached state keep EmpRow's own default check value.
		for (DepartPojo depPojo : depPojos) {
			EmpRow empRow = new EmpRow(1);

			empRow.setDepartId(depPojo.getDepartId());
			empRow.setmId(depPojo.getId());
			empRow.setName(depPojo.getDepartName());
			empRow.setUserIndex(depPojo.getDepartIndex());
			
			
			//部门的选择
						if(IMCache.getInstance().isdeptCheck(depPojo.getDepartId())){
					    	empRow.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(depPojo.getDepartId()));
					    }
				
			//判断是否存在2分组中
				if(IMCache.getInstance().ischooseSecond(depPojo.getDepartId())){
					// Marks a department that is in IMCache's second set, which ChooseEmployeeUp
					// and ChooseEmployeePersons fill when only some children are checked.
					empRow.setSecond_choose("choose");
				}
			
			empRows.add(empRow);
		}
		

       
		List<EmployeePojo> empPojos = null;
		
		
	
			// Both branches run the same query: people whose did equals did and whose ifchoose is
			// 0.
			if ("1".equals(did)) {
				empPojos = new Select()
						.from(EmployeePojo.class)
						.where("cid=? and vid=? and did=? and ifchoose= 0",
								cid, vid, did).orderBy("mindex").execute();
			} else {
				empPojos = new Select().from(EmployeePojo.class)
						.where("cid=? and vid=? and did=? and ifchoose= 0",
								cid, vid, did).orderBy("mindex").execute();
			}
		
		

		// Type follows the same 0, 1, 2 rule as the other listings, here with departments counted
		// first in the rows.
		int type = 0;
		for (EmployeePojo empPojo : empPojos) {
			EmpRow empRow = new EmpRow(0);

			empRow.setmId(empPojo.getId());
			empRow.setDepartId(empPojo.getDepartId());
			empRow.setName(empPojo.getName());
			empRow.setSubtitle(empPojo.getJob());
			empRow.setFax(empPojo.getFax());
			empRow.setMobile1(empPojo.getMobile1());
			empRow.setMobile2(empPojo.getMobile2());
			empRow.setMobile3(empPojo.getMobile3());
			empRow.setMobileshort1(empPojo.getS_mobile1());
			empRow.setMobileshort2(empPojo.getS_mobile2());
			empRow.setMobileshort3(empPojo.getS_mobile3());

			empRow.setOfficephone(empPojo.getOffficePhone());
			empRow.setHomephone(empPojo.getHomePhone());
			empRow.setMail(empPojo.getMail());

			empRow.setUname(empPojo.getUname());

			empRow.setFirstLetter(empPojo.getFletter());
			empRow.setUserIndex(empPojo.getUserIndex());
			empRow.setAllLetter(empPojo.getAletter());

			empRow.setFlag(empPojo.getFlag());
			empRow.setLevel(empPojo.getLevel());
			empRow.setSiteid(empPojo.getSiteid());
			empRow.setUuId(empPojo.getUuid());
			empRow.setOtherDeptIds(empPojo.getOtherDeptIds());

			//人的选择
			if(IMCache.getInstance().isdeptCheck(empPojo.getUname())){
				// Person state is cached under the uname, in the same map that holds department
				// ids.
				empRow.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(empPojo.getUname()));
		    }

			empRow.setGroupId(empPojo.getGroupId());
			empRows.add(empRow);
		}

		if (empPojos.size() > 0) {
			type = 0;
		}
		

		// Department presence sets 1, and presence of both lists sets 2 below.
		if (depPojos.size() > 0) {
			type = 1;
		}

		if (empPojos.size() > 0 && depPojos.size() > 0) {
			type = 2;
		}

		result.setRows(empRows);
		result.setType(type);

		return result;
	}
	/**
	 * 子部门下上拉一级
	 * 
	 * @param did
	 * @return
	 */
	public static EmpResult ChooseEmployeeUp(String did) {
		// Recomputes the check state of did from its sub-departments' cached states and returns
		// those sub-department rows; the result type is not set.
		EmpResult result = new EmpResult();
		List<EmpRow> empRows = new ArrayList<EmpRow>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
        List<DepartPojo> depPojos = null;
		
		// Same root special case as ChooseEmployeeSecond, so the states aggregated for "1" come
		// from the children of the root's first child.
		if ("1".equals(did)) {
			// 根部门时取其第一个子部门下的部门
			DepartPojo depss = new Select()
					.from(DepartPojo.class)
					.where("dpid=? and cid=? and vid=?", did, cid, vid)
					.orderBy("mindex").executeSingle();
			// No child under the root leaves the row list empty, and the state of did is then left
			// as it was.
			depPojos = depss == null ? new ArrayList<DepartPojo>() : new Select()
					.from(DepartPojo.class)
					.where("dpid=? and cid=? and vid=?", depss.departId, cid, vid)
					.orderBy("mindex").execute();
			
		} else {
			depPojos = new Select().from(DepartPojo.class)
				.where("dpid=? and cid=? and vid=?", did, cid, vid)
				.orderBy("mindex").execute();
		}
		// Each row reads its state from IMCache before the aggregation loop below.
		for (DepartPojo depPojo : depPojos) {
			EmpRow empRow = new EmpRow(1);
			empRow.setDepartId(depPojo.getDepartId());
			empRow.setmId(depPojo.getId());
			empRow.setName(depPojo.getDepartName());
			empRow.setUserIndex(depPojo.getDepartIndex());
		
			//部门的选择
			if(IMCache.getInstance().isdeptCheck(depPojo.getDepartId())){
		    	empRow.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(depPojo.getDepartId()));
		    }
			
			empRows.add(empRow);
		}

		//遍历，看是否全部勾上，从而勾上父
		for (int k = 0; k < empRows.size(); k++) {
			// Example: [A checked, B unchecked] ends with did false and in the second set; [A, B
			// both checked] ends with did true and out of the second set.
			int size_t2 = 0;
			//判断单个的
			if (empRows.get(k).isCheckd()) {
				//判断所有的
				for (int t = 0; t < empRows.size(); t++) {
					// The first unchecked sibling marks did as partial: added to the second set
					// and cached as unchecked.
					if(!(empRows.get(t).isCheckd())){
						IMCache.getInstance().putdeptSecond(did);
						//添加到最后集合就不需要checked
						if(IMCache.getInstance().isdeptCheck(did)){
						IMCache.getInstance().removedeptCheckCache(did);
						IMCache.getInstance().putdeptCheck(did, false);
					    }else{
						IMCache.getInstance().putdeptCheck(did, false);}
				    break;  
				}
					// Counts the checked siblings seen so far; when the count reaches the row
					// total, every child is checked.
					size_t2++;
					// All children checked makes did fully checked.
					if (size_t2 == empRows.size()) {
						IMCache.getInstance().putdeptCheck(did, true);
					} 

					//从2中移除
					 if(IMCache.getInstance().ischooseSecond(did)){
		                // Runs for each checked sibling, so a full check leaves did out of the
		                // second set; a later unchecked sibling adds it back.
		                IMCache.getInstance().removedeptSecond(did);
					 }
				}
			} else {
				//从最后选择里面也要去掉
				    if(IMCache.getInstance().isdeptCheck(did)){
					// An unchecked child forces did to unchecked whatever its earlier state.
					IMCache.getInstance().removedeptCheckCache(did);
					IMCache.getInstance().putdeptCheck(did, false);
				    }else{
					IMCache.getInstance().putdeptCheck(did, false);}
				
				//添加到2当中来
				if(IMCache.getInstance().ischooseSecond(empRows.get(k).getDepartId())){
					// A partial child makes did partial too, carrying the second-set mark one
					// level up.
					IMCache.getInstance().putdeptSecond(did);
                  }
		     }
		}
			
			// Only rows are set; callers that climb through getIMCacheDept ignore the returned
			// value.
			result.setRows(empRows);
		return result;
	}

	/**
	 * 上拉列表只显示联系人,通知全选
	 * 
	 * @param did
	 * @return
	 */
	public static EmpResult ChooseEmployeePersons(String did) {
		// Recomputes the check state of did from the people filed directly under it, and returns
		// those people as rows.
		EmpResult result = new EmpResult();
		List<EmpRow> empRows = new ArrayList<EmpRow>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
	
		List<EmployeePojo> empPojos = null;
		// Both branches run the same query, so the root gets no special case here.
		if ("1".equals(did)) {
			empPojos = new Select()
					.from(EmployeePojo.class)
					.where("cid=? and vid=? and did=? and ifchoose= 0",
							cid, vid, did).orderBy("mindex").execute();
		} else {
			empPojos = new Select().from(EmployeePojo.class)
					.where("cid=? and vid=? and did=? and ifchoose= 0",
							cid, vid, did).orderBy("mindex").execute();
		}
	

		// type is set to 0 in every case, since only person rows are built.
		int type = 0;
		for (EmployeePojo empPojo : empPojos) {
			EmpRow empRow = new EmpRow(0);
			empRow.setmId(empPojo.getId());
			empRow.setDepartId(empPojo.getDepartId());
			empRow.setName(empPojo.getName());
			empRow.setSubtitle(empPojo.getJob());
			empRow.setFax(empPojo.getFax());
			empRow.setMobile1(empPojo.getMobile1());
			empRow.setMobile2(empPojo.getMobile2());
			empRow.setMobile3(empPojo.getMobile3());
			empRow.setMobileshort1(empPojo.getS_mobile1());
			empRow.setMobileshort2(empPojo.getS_mobile2());
			empRow.setMobileshort3(empPojo.getS_mobile3());

			empRow.setOfficephone(empPojo.getOffficePhone());
			empRow.setHomephone(empPojo.getHomePhone());
			empRow.setMail(empPojo.getMail());

			empRow.setUname(empPojo.getUname());

			empRow.setFirstLetter(empPojo.getFletter());
			empRow.setUserIndex(empPojo.getUserIndex());
			empRow.setAllLetter(empPojo.getAletter());

			empRow.setFlag(empPojo.getFlag());
			empRow.setLevel(empPojo.getLevel());
			empRow.setSiteid(empPojo.getSiteid());
			empRow.setUuId(empPojo.getUuid());
			empRow.setOtherDeptIds(empPojo.getOtherDeptIds());

			if(IMCache.getInstance().isdeptCheck(empPojo.getUname())){
				empRow.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(empPojo.getUname()));
		    }

			empRow.setGroupId(empPojo.getGroupId());
			empRows.add(empRow);
		}

		if (empPojos.size() > 0) {
			type = 0;
		}

		//人的全选
		for (int k = 0; k < empRows.size(); k++) {
			//判断单个的
			if (empRows.get(k).isCheckd()) {
				// Example: [A, B both checked] caches did true and removes it from the second set;
				// [A unchecked, B checked] leaves did false and in the second set; none checked
				// leaves it false and out.
				int size_t2 = 0;
				for (int t = 0; t < empRows.size(); t++) {
					// The first unchecked person marks did partial and stops the inner scan.
					if(!(empRows.get(t).isCheckd())){
						IMCache.getInstance().putdeptSecond(did);
						//添加到最后集合就不需要checked
						if(IMCache.getInstance().isdeptCheck(did)){
						IMCache.getInstance().removedeptCheckCache(did);
						IMCache.getInstance().putdeptCheck(did, false);
					    }else{
						IMCache.getInstance().putdeptCheck(did, false);}
				    break;
				}
					 size_t2++;
					if (size_t2 == empRows.size()) {
						IMCache.getInstance().putdeptCheck(did, true);
					}
					 if(IMCache.getInstance().ischooseSecond(did)){
		                IMCache.getInstance().removedeptSecond(did);
					 }
				}
			} else {
				// For an unchecked person, the scan puts did into the second set as soon as any
				// person is checked.
				for (int z = 0; z < empRows.size(); z++) {
					// A checked person found anywhere in the list makes did partial and ends this
					// scan.
					if(empRows.get(z).isCheckd()){
						IMCache.getInstance().putdeptSecond(did);
						break;}
						    // Each unchecked person passed before a checked one sets did unchecked
						    // and out of the second set; a later checked one adds it back.
						    if(IMCache.getInstance().isdeptCheck(did)){
							IMCache.getInstance().removedeptCheckCache(did);
							IMCache.getInstance().putdeptCheck(did, false);
						    }else{
							IMCache.getInstance().putdeptCheck(did, false);}
						
						//从2中移除
						if(IMCache.getInstance().ischooseSecond(did)){
							IMCache.getInstance().removedeptSecond(did);
		                  }
					 }
			}
		}

		// An empty list skips the loop, leaving the cached state of did unchanged.
		result.setRows(empRows);
		result.setType(type);
		return result;
	}
	
	
	/**
	 * 递归查询指定部门的所有子部门，并设置选择状态
	 * 
	 * @param did
	 * @param list
	 * @param check
	 * @return
	 */
	public static List<DepartPojo> PostSubDepartschoosecheck(String did,
			List<DepartPojo> list,boolean check) {
		//上层
		if(IMCache.getInstance().isdeptCheck(did)){
			// Sets did and every department below it to the same check value, and drops each from
			// the second set, since a whole subtree picked at once is never partial.
			IMCache.getInstance().removedeptCheckCache(did);
			IMCache.getInstance().putdeptCheck(did, check);
	    }else{
		IMCache.getInstance().putdeptCheck(did, check);}
		//从2分组中移除
		if(IMCache.getInstance().ischooseSecond(did)){
			IMCache.getInstance().removedeptSecond(did);}
		// Reads the direct children; the descendants are reached by the recursion below, as in
		// findSubDeparts.
		List<DepartPojo> deps = new Select()
				.from(DepartPojo.class)
				.where("cid = ? and vid = ? and dpid = ?",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid(), did)
				.execute();
		// Collects the descendants into the caller's list, which PostChooseAndPerson uses to find
		// their people.
		list.addAll(deps);
		if (deps != null && deps.size() > 0) {
			int len = deps.size();
			for (int i = 0; i < len; i++) {
				//底下层
				if(IMCache.getInstance().isdeptCheck(deps.get(i).departId)){
					// Each child is set here and again at the start of its own recursive call,
					// with the same value.
					IMCache.getInstance().removedeptCheckCache(deps.get(i).departId);
				IMCache.getInstance().putdeptCheck(deps.get(i).departId, check);
		    }else{
			IMCache.getInstance().putdeptCheck(deps.get(i).departId, check);}
				
				//从2分组中移除
				if(IMCache.getInstance().ischooseSecond(deps.get(i).departId)){
                    IMCache.getInstance().removedeptSecond(deps.get(i).departId);}
				
				// Recursing on each child covers every descendant, so the subtree must not contain
				// a cycle.
				PostSubDepartschoosecheck(deps.get(i).departId, list,check);
			}
		}
		// Only the direct children are returned; the full set is in list.
		return deps;
	}

	/**
	 * 查询指定部门汇总底下所有联系人(带着部门和人员一起的)
	 * 
	 * @param did
	 * @param check
	 * @return
	 */
	public static List<EmpRow> PostChooseAndPerson(String did,boolean check) {
		// Checks or unchecks a department, its whole subtree and all unchosen people in it, and
		// returns those people as rows already marked with check.
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		List<EmpRow> empRows = new ArrayList<EmpRow>();

		List<DepartPojo> list = new ArrayList<DepartPojo>();
		/**
		 * 返回部门集合
		 */
		PostSubDepartschoosecheck(did, list,check);

		// list now holds every descendant department of did.
		int len = list.size();
		String ids;
		// With no descendants the query below binds did directly as its single id.
		if (len == 0) {
			ids = did;
		} else {
			ids = "'" + did + "'";
		}

		List<EmployeePojo> empPojos = null;
		// With descendants, one placeholder per id plus one for did itself. Example: 3 descendants
		// give 4 placeholders.
		if (len > 0) {
			List<Object> args = new ArrayList<Object>();
			args.add(cid);
			args.add(vid);
			args.add(did);
			for (int i = 0; i < len; i++) {
				args.add(list.get(i).departId);
			}
			// Argument order cid, vid, did, descendants matches the placeholders in the where
			// clause.
			empPojos = new Select()
					.from(EmployeePojo.class)
					.where("cid =? and vid=? and ifchoose= 0 and did in ("
							+ placeholders(len + 1) + ")", args.toArray()).orderBy("mindex").execute();
		} else {
			// Only people whose ifchoose is 0 are included, as in the picker listings.
			empPojos = new Select()
					.from(EmployeePojo.class)
					.where("cid =? and vid=? and did =? and ifchoose= 0",
							cid, vid, ids).orderBy("mindex").execute();
		}
		
		for (EmployeePojo empPojo : empPojos) {
			EmpRow empRow = new EmpRow(0);

			empRow.setDepartId(empPojo.getDepartId());
			empRow.setmId(empPojo.getId());
			empRow.setName(empPojo.getName());
			empRow.setSubtitle(empPojo.getJob());
			empRow.setFax(empPojo.getFax());

			empRow.setMobile1(empPojo.getMobile1());
			empRow.setMobile2(empPojo.getMobile2());
			empRow.setMobile3(empPojo.getMobile3());
			empRow.setMobileshort1(empPojo.getS_mobile1());
			empRow.setMobileshort2(empPojo.getS_mobile2());
			empRow.setMobileshort3(empPojo.getS_mobile3());

			empRow.setOfficephone(empPojo.getOffficePhone());
			empRow.setHomephone(empPojo.getHomePhone());
			empRow.setMail(empPojo.getMail());

			empRow.setFirstLetter(empPojo.getFletter());
			empRow.setUname(empPojo.getUname());
			empRow.setLevel(empPojo.getLevel());
			empRow.setSiteid(empPojo.getSiteid());
			empRow.setOtherDeptIds(empPojo.getOtherDeptIds());
			empRow.setUuId(empPojo.getUuid());
			empRow.setGroupId(empPojo.getGroupId());
			
			// Each person's cached state is overwritten with check, keeping people in line with
			// their department.
			if(IMCache.getInstance().isdeptCheck(empPojo.getUname())){
		    	IMCache.getInstance().removedeptCheckCache(empPojo.getUname());
		    	IMCache.getInstance().putdeptCheck(empPojo.getUname(),check);
		    }else{
		    	IMCache.getInstance().putdeptCheck(empPojo.getUname(),check);}
			
			// The row carries the same value, so the caller can show it without reading IMCache.
			empRow.setCheckd(check);
			empRows.add(empRow);
		}
		
		return empRows;
	}

	/**
	 * 模糊查询联系人,一层一层查询
	 * 
	 * @param did
	 * @param queryStr
	 * @return
	 */
	public static List<EmpRow> PostEmployeeAndDep(String did, String queryStr) {
		// Finds departments whose names match queryStr and returns the unchosen people of those
		// departments and all their descendants; people's own names are not searched.
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		List<EmpRow> empRows = new ArrayList<EmpRow>();
		// Same '/' escaping as findEmployeeAndDep, for the LIKE ... ESCAPE '/' in PostSubDeparts
		// and PostSubDepartsnull.
		String queryStr1 = queryStr.replaceAll("/", "//").replaceAll("\\%", "/%")
				.replaceAll("\\_", "/_").replaceAll("\\(", "/(")
				.replaceAll("\\)", "/)");
		String queryStr2 = "%" + queryStr1 + "%";

		List<EmployeePojo> empPojos = null;
		// 查询所有
		if (did == null) {
			// A null did searches matching departments across the whole account, except those
			// directly under "1".
			List<DepartPojo> list = new ArrayList<DepartPojo>();
			PostSubDepartsnull(did, list, queryStr2);
			int len = list.size();
			List<Object> args = new ArrayList<Object>();
			args.add(cid);
			args.add(vid);
			// String.valueOf(null) yields the text "null", which is bound as the first id in the
			// in-list.
			args.add(String.valueOf(did));
			for (int i = 0; i < len; i++) {
				args.add(list.get(i).departId);
			}
			// len + 1 placeholders for that first id plus each matched department and descendant.
			String ids = placeholders(len + 1);

			empPojos = new Select()
					.from(EmployeePojo.class)
					.where("cid =? and vid=? and ifchoose=0 and did in ("
							+ ids + ")", args.toArray()) .orderBy("mindex").execute();

			// 查询指定部门联系人
		} else {
			// With a did, only its direct children whose names match, plus their descendants, are
			// considered.
			List<DepartPojo> list = new ArrayList<DepartPojo>();
			PostSubDeparts(did, list, queryStr2);
			int len = list.size();
			List<Object> args = new ArrayList<Object>();
			args.add(cid);
			args.add(vid);
			String ids;
			// When nothing matches, the in-list becomes (null), and since a comparison with SQL
			// NULL is never true, the query returns no rows.
			if (len == 0) {
				List<DepartPojo> list1 = new ArrayList<DepartPojo>();
				findSubDeparts(did, list1);
				// The text null is written into the SQL, so only cid and vid are bound, matching
				// the two remaining placeholders.
				ids = "null";
			} else {
				// did itself is included once something matched, so its own people appear
				// alongside those of the matched children.
				args.add(did);
				ids = placeholders(len + 1);
			}

			for (int i = 0; i < len; i++) {
				args.add(list.get(i).departId);
			}

			// Arguments are cid, vid, then did and the matched ids when present, in placeholder
			// order.
			empPojos = new Select().from(EmployeePojo.class).where(
					"cid =? and vid=? and ifchoose=0 and did in (" + ids + ")",
					args.toArray())            .orderBy("mindex").execute();
		}

		for (EmployeePojo empPojo : empPojos) {
			EmpRow empRow = new EmpRow(0);

			empRow.setDepartId(empPojo.getDepartId());
			empRow.setmId(empPojo.getId());
			empRow.setName(empPojo.getName());
			empRow.setSubtitle(empPojo.getJob());
			empRow.setFax(empPojo.getFax());

			empRow.setMobile1(empPojo.getMobile1());
			empRow.setMobile2(empPojo.getMobile2());
			empRow.setMobile3(empPojo.getMobile3());
			empRow.setMobileshort1(empPojo.getS_mobile1());
			empRow.setMobileshort2(empPojo.getS_mobile2());
			empRow.setMobileshort3(empPojo.getS_mobile3());

			empRow.setOfficephone(empPojo.getOffficePhone());
			empRow.setHomephone(empPojo.getHomePhone());
			empRow.setMail(empPojo.getMail());

			empRow.setFirstLetter(empPojo.getFletter());
			empRow.setUname(empPojo.getUname());
			empRow.setLevel(empPojo.getLevel());
			empRow.setSiteid(empPojo.getSiteid());
			empRow.setUuId(empPojo.getUuid());
			empRow.setOtherDeptIds(empPojo.getOtherDeptIds());
			
			// State is read from IMCache, not written, so searching never changes a selection.
			if(IMCache.getInstance().isdeptCheck(empPojo.getUname())){
		    	empRow.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(empPojo.getUname()));
		    }
			empRow.setGroupId(empPojo.getGroupId());
				
			
			
			
			empRows.add(empRow);
		}

		return empRows;
	}

	/**
	 * 查询指定部门下名称匹配的子部门及其所有子部门
	 * 
	 * @param did
	 * @param list
	 * @param post
	 * @return
	 */
	public static List<DepartPojo> PostSubDeparts(String did,
			List<DepartPojo> list, String post) {
		// Only direct children of did are tested against the pattern; their descendants are added
		// without any name check.
		List<DepartPojo> deps = new Select()
				.from(DepartPojo.class)
				.where("cid = ? and vid = ? and dpid = ? and dname like ? ESCAPE '/'",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid(), did, post)
				.execute();
		// Matched children first, then each one's subtree through findSubDeparts.
		list.addAll(deps);
		if (deps != null && deps.size() > 0) {
			int len = deps.size();
			for (int i = 0; i < len; i++) {
				findSubDeparts(deps.get(i).departId, list);
			}
		}
		return deps;
	}

	/**
	 * 查询名称匹配且上级不是根部门的部门及其所有子部门
	 * 
	 * @param did
	 * @param list
	 * @param post
	 * @return
	 */
	public static List<DepartPojo> PostSubDepartsnull(String did,
			List<DepartPojo> list, String post) {
		// Tests every department of the account except those whose parent is "1"; the did argument
		// does not enter the query.
		List<DepartPojo> deps = new Select()
				.from(DepartPojo.class)
				.where("cid = ? and vid = ? and dname like ? ESCAPE '/' and dpid !=?",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid(), post, "1")
				.execute();
		list.addAll(deps);
		if (deps != null && deps.size() > 0) {
			int len = deps.size();
			for (int i = 0; i < len; i++) {
				findSubDeparts(deps.get(i).departId, list);
			}
		}
		return deps;
	}

	/**
	 * 按级别列表查询可选的联系人
	 * 
	 * @param where
	 * @return
	 */
	public static List<EmployeePojo> getLookOther(String where) {
		// People whose level is in the given list and whose ifchoose is 0, ordered by mindex.
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		
		// where is pasted into the SQL text as it stands, so it must already be valid in-list
		// content such as 1,2,3; an empty string produces "in ()".
		return new Select().from(EmployeePojo.class)
				.where("cid =? and vid=? and ifchoose= 0 and level in (" + where + ")",
						cid, vid).orderBy("mindex").execute();					
		
	}

	/**
	 * Builds the bound-parameter list for an in (...) clause. Example: 3 gives "?, ?, ?" and 0
	 * gives "".
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append('?');
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// siteid is not part of the output.
		return "DepartPojo{" +
				"departId='" + departId + '\'' +
				", departName='" + departName + '\'' +
				", departPid='" + departPid + '\'' +
				", departIndex=" + departIndex +
				", vid=" + vid +
				", cid=" + cid +
				'}';
	}
}
